package com.dianping.agentsdk.framework;

import java.util.ArrayList;

/**
 * The cells of a page, section by section and row by row.
 */
public class CellManager {
    public final DataHolder dataHolder = new DataHolder();

    public static class DataHolder {
        public final ArrayList<SectionData> sections = new ArrayList<>();

        public SectionData getSection(int section) {
            return sections.get(section);
        }
    }

    public static class SectionData {
        public final ArrayList<Object> rows = new ArrayList<>();
    }
}
