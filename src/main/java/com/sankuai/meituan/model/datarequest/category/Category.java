package com.sankuai.meituan.model.datarequest.category;

import java.util.List;

/** A deal category: its id, name, the number of deals in it and its sub-categories. */
public class Category {
    private long id;
    private String name;
    private int count = -1;
    private List<Category> list;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** -1 when unknown. */
    public int getCount() {
        return count;
    }

    public List<Category> getList() {
        return list;
    }
}
