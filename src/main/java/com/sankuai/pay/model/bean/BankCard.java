package com.sankuai.pay.model.bean;

import com.sankuai.model.JsonBean;

import java.io.Serializable;

/** A bank of the bank list; type 1 for a credit card bank, 0 for a debit card bank. */
@JsonBean
public class BankCard implements Serializable {
    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
