package com.meituan.android.common.dfingerprint.collection.models;

/** A recent audio file, by hash of its name, size and date. */
public class AudioFileInfo {
    public final String hash;
    public final long dateModified;

    public AudioFileInfo(String hash, long dateModified) {
        this.hash = hash;
        this.dateModified = dateModified;
    }
}
