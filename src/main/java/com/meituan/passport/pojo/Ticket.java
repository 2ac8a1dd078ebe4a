package com.meituan.passport.pojo;

/**
 * What the risk check of a phone change gives: the ticket of the change and, when the server asks
 * for a security verification first, its request code.
 */
public class Ticket {
    public String ticket;
    public String requestCode;
}
