package com.dianping.titansmodel.apimodel;

/**
 * The arguments of chooseImage: how many, the source ("camera" or the gallery), whether to
 * correct the orientation from EXIF, JPEG quality, the height limits (maxHeight, height),
 * the width limits (maxWidth, width), the form of the answer ("base64" or local ids).
 */
public class ChooseImageArgs {

    public int count;
    public String source;
    public boolean correctOrientation;
    public int quality;
    public int maxHeight;
    public int height;
    public int maxWidth;
    public int width;
    public String returnType;
}
