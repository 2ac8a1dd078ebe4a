package com.meituan.android.mtnb;

/**
 * The plain answer of a command: a status (0 ok) and a message.
 */
public class CommonResponse {
    public int status;
    public String message;
}
