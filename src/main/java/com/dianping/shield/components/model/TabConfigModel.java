package com.dianping.shield.components.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a tab agent: its id, the module keys of its agents and the keys of all agents
 * placed under it (its own and the extra ones).
 */
public class TabConfigModel {
    public final String id;
    public List<ArrayList<String>> moduleKeys = new ArrayList<>();
    public List<ArrayList<String>> allModuleKeys = new ArrayList<>();

    public TabConfigModel(String id) {
        this.id = id;
    }
}
