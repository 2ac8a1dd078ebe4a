package com.dianping.model;

/**
 * The message of a failed API call: HTTP or server status code, a title and text for the user,
 * a flag and optional data.
 */
public class SimpleMsg {
    private final int statusCode;
    private final String title;
    private final String content;
    private final int flag;
    private final String data;

    public SimpleMsg(String title, String content, int flag, int statusCode, String data) {
        this.title = title;
        this.content = content;
        this.flag = flag;
        this.statusCode = statusCode;
        this.data = data;
    }

    public int statusCode() {
        return statusCode;
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public int flag() {
        return flag;
    }

    public String data() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getFlag() {
        return flag;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return statusCode + " " + title + ": " + content;
    }
}
