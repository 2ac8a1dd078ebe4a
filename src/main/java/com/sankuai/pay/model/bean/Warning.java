/*
 * Warning bean with a code and message; with no setters, only deserialization fills them.
 */
package com.sankuai.pay.model.bean;

import com.sankuai.model.JsonBean;

import java.io.Serializable;

@JsonBean
public class Warning implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
