package com.dianping.titansmodel.apimodel;

/**
 * The arguments of share: channel flags (0 all), image, url, content, title, cid; for a WeChat
 * mini program its id, its path and its image.
 */
public class ShareArgs {

    public int channel;
    public String image;
    public String url;
    public String content;
    public String title;
    public String cid;
    public String miniProgramId;
    public String path;
    public String miniProgramImage;
}
