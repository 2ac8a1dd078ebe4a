package com.dianping.agentsdk.sectionrecycler.section;

/**
 * The model of a sectioned list.
 */
public class SectionModel {

    /** One section of the model. */
    public static class SectionInfo {
    }
}
