package com.meituan.android.common.dfingerprint.collection.models;

import java.util.List;

/** The first audio files of the device and how many there are. */
public class AudioCollection {
    public final List<AudioFileInfo> list;
    public final int total;

    public AudioCollection(List<AudioFileInfo> list, int total) {
        this.list = list;
        this.total = total;
    }
}
