/*
 * Mutable holder of one pay URL string, null until set.
 */
package com.sankuai.pay.seating.bean;

public class PayInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
