/*
 * Holds the reply to a payment call: the inherited success status, a paid flag, a URL and a code.
 * Its warning helpers return "" and 0 when no message is set.
 */
package com.sankuai.pay.model.bean;

import android.text.TextUtils;

import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.BaseRpcResult;

@JsonBean
public class PayResult extends BaseRpcResult {

    private Warning warning;
    /**
     * An int rather than a boolean; only 1 counts as paid, so 0, 2 or a missing key all make
     * isPayed() return false.
     */
    private int isPayed;
    private String url;
    private int code;

    public boolean hasWarning() {
        return warning != null && !TextUtils.isEmpty(warning.getMsg());
    }

    public String getWarningMsg() {
        return hasWarning() ? warning.getMsg() : "";
    }

    public int getWarningCode() {
        return hasWarning() ? warning.getCode() : 0;
    }

    public void setWarning(Warning warning) {
        this.warning = warning;
    }

    /**
     * success is declared in BaseRpcResult; this class only reads it.
     */
    public int getSuccess() {
        return success;
    }

    public int getPayed() {
        return isPayed;
    }

    public void setPayed(int payed) {
        isPayed = payed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCheckCodeError() {
        // Only a success value of exactly 2 is treated as a check-code error.
        return success == 2;
    }

    /**
     * 已经付款了
     */
    public boolean isPayed() {
        return isPayed == 1;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
