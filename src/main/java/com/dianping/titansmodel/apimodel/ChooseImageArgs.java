package com.dianping.titansmodel.apimodel;

/**
 * The arguments of chooseImage: a how many (count), c the source ("camera" or the gallery),
 * d correct the orientation from EXIF, e JPEG quality, f/g the height limits (maxHeight, height),
 * h/i the width limits (maxWidth, width), j the form of the answer ("base64" or local ids).
 */
public class ChooseImageArgs {

    public int a;
    public String c;
    public boolean d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
    public String j;
}
