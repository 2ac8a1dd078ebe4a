package com.meituan.passport.pojo;

/**
 * A phone number with its country calling code ("86" for China).
 */
public class Mobile {
    public String number;
    public String countryCode;

    public Mobile(String number, String countryCode) {
        this.number = number;
        this.countryCode = countryCode;
    }
}
