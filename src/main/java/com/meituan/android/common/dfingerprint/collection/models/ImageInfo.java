package com.meituan.android.common.dfingerprint.collection.models;

/** A camera picture: hashed name, sizes, dates and its EXIF camera values. */
public class ImageInfo {
    public String name;
    public long size;
    public long dateAdded;
    public long dateModified;
    public String hash;
    public String resolution;
    public String focalLength;
    public String exposureTime;
    public String make;
    public String model;
    public String aperture;
    public String iso;
}
