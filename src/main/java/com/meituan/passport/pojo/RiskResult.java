package com.meituan.passport.pojo;

/**
 * The risk-control values the server assigns to this app install.
 */
public class RiskResult {
    public int riskApp;
    public int riskPartner;
    public int riskPlatform;
}
