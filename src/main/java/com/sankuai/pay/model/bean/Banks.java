/*
 * Bank list result split into credit and debit lists. It exposes the success field inherited from
 * BaseRpcResult through a getter and setter.
 */
package com.sankuai.pay.model.bean;

import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.BaseRpcResult;

import java.util.List;

@JsonBean
public class Banks extends BaseRpcResult {
    private List<BankCard> credit;
    private List<BankCard> debit;
    /**
     * Transient, so neither Gson nor Java serialization carries it; it holds only what setMsg
     * stored.
     */
    private transient String message;

    public List<BankCard> getCredit() {
        return credit;
    }

    public List<BankCard> getDebit() {
        return debit;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }
}
