/*
 * Serializable data holder for one advertisement: display window, placement slot ids, type codes,
 * a string-to-string content map, image URL and flags. The loaded image File is transient, so
 * serialization drops it.
 */
package com.meituan.adview.bean;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Advert implements Serializable {

    public static final int ADVERT_TYPE_DIANPING = 10000;
    private String app = "";
    private List<Integer> standIdList;
    //开始显示时间
    private long startTime;
    //结束显示时间
    private long endTime;
    private String commonTitle = "";
    private String play;

    private int type;
    private int contentType;

    private String typeDesc = "";
    private Map<String, String> content = new HashMap<String, String>();


    private String name = "";
    private long id;
    private int level;
    private String imgUrl = "";
    private transient File image;
    private int closable;

    private String adMark;
    private int newUser;
}
