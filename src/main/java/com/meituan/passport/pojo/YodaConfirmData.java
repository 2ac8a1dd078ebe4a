package com.meituan.passport.pojo;

/**
 * Data of a risky-login answer (code 101157): the verification page and the ticket to log in
 * with once verified.
 */
public class YodaConfirmData {
    public String jumpUrl;
    public String param;
    public String succCallbackUrl;
    public String userTicket;
}
