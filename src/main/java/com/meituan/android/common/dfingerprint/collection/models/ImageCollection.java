package com.meituan.android.common.dfingerprint.collection.models;

import java.util.List;

/** The first camera pictures of the device and how many there are. */
public class ImageCollection {
    private List<ImageInfo> list;
    private int count;

    public ImageCollection(List<ImageInfo> list, int count) {
        this.list = list;
        this.count = count;
    }

    public void setList(List<ImageInfo> list) {
        this.list = list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ImageInfo> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}
