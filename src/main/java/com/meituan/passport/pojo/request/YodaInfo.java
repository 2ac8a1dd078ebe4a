package com.meituan.passport.pojo.request;

/**
 * What the verification page of a phone login needs: the page address and the phone it is for.
 */
public class YodaInfo {
    public String url;
    public String mobile;
    public String countryCode;

    public String getUrl() {
        return url;
    }
}
