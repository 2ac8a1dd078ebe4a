package com.dianping.titansmodel.apimodel;

/**
 * The arguments of share: a channel flags (0 all), b image, c url, e content, f title, g cid;
 * for a WeChat mini program i its id, j its path and k its image.
 */
public class ShareArgs {

    public int a;
    public String b;
    public String c;
    public String e;
    public String f;
    public String g;
    public String i;
    public String j;
    public String k;
}
