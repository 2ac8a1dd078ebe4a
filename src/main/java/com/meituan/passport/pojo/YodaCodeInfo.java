package com.meituan.passport.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * What a passed SMS verification gives: the response code that vouches for it.
 */
public class YodaCodeInfo {
    @SerializedName("responseCode")
    public String code;
}
