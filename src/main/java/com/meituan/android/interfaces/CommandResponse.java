package com.meituan.android.interfaces;

/**
 * The result of a command: a code (10 send to the page, 11 error, 12 pending), the callback id,
 * the data for the page and the inner data kept on the native side.
 */
public class CommandResponse {
    private int code;
    private String id;
    private Object data;
    private transient Object innerData;

    public int a() {
        return code;
    }

    public void a(int code) {
        this.code = code;
    }

    public String b() {
        return id;
    }

    public void a(String id) {
        this.id = id;
    }

    public Object c() {
        return data;
    }

    public void a(Object data) {
        this.data = data;
    }

    public Object d() {
        return innerData;
    }

    public void b(Object innerData) {
        this.innerData = innerData;
    }
}
