package com.dianping.picasso.preload.model;

import android.support.annotation.Keep;

/**
 * One entry of a bundle's groupJsNames.json: a group and its script names.
 */
@Keep
public class GroupModel {
    public String group;
    public String[] value;
}
