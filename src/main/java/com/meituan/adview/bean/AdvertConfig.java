package com.meituan.adview.bean;

/**
 * Plain holder for an advert type's id, description and play intervals.
 */
public class AdvertConfig {
    private String type = "";
    private int id;
    private String typeDescription = "";
    private int loopInterval;
    private int playInterval;
}
