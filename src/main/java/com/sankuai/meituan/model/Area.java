package com.sankuai.meituan.model;

/** A district of a city, chosen to narrow what is shown. */
public class Area {
    private long id;
    private String name;

    public Area(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
