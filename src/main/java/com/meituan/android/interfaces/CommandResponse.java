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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getInnerData() {
        return innerData;
    }

    public void setInnerData(Object innerData) {
        this.innerData = innerData;
    }
}
