/*
 * Holds the server's answer for buying several deals, read from JSON in the same way as BuyInfo.
 * It has the same type codes, warning helpers and point fields. In place of a single deal with
 * delivery, lottery and goods data, it carries a list of deals and a list of PriceCalendar items.
 */
package com.sankuai.pay.model.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.BaseRpcResult;

import java.io.Serializable;
import java.util.List;

/**
 * As a Serializable class, each non-null nested value, such as the Deal and PriceCalendar
 * elements, must also be Serializable for Java serialization to succeed.
 */
@JsonBean
public class MultiBuyInfo extends BaseRpcResult implements Serializable {
    /**
     * The -1 default means no isX predicate is true until a type from 0 to 4 is read or set.
     */
    private int type = -1;
    private Warning warning;
    /**
     * items and deals map to JSON keys of the same names and stay null when those keys are absent.
     */
    private List<PriceCalendar> items;
    private List<Deal> deals;
    // 可为 null
    @SerializedName("mobile")
    private String orderMobile;
    @SerializedName("pointtotal")
    private int pointTotal;
    @SerializedName("pointtips")
    private String pointTips;
    @SerializedName("pointchoice")
    private List<PointChoice> pointChoices;

    public boolean hasWarning() {
        // A non-null Warning with an empty message counts as no warning, and the code getter then
        // yields 0 instead of the Warning's own code.
        return warning != null && !TextUtils.isEmpty(warning.getMsg());
    }

    public int getWarningCode() {
        return hasWarning() ? warning.getCode() : 0;
    }

    public String getWarningMsg() {
        return hasWarning() ? warning.getMsg() : "";
    }

    public void setWarning(Warning warning) {
        this.warning = warning;
    }

    public boolean isCoupon() {
        return type == 0;
    }

    public boolean isDelivery() {
        return type == 1;
    }

    public boolean isPromocode() {
        return type == 2;
    }

    public boolean isMms() {
        return type == 3;
    }

    public boolean isLottery() {
        return type == 4;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PriceCalendar> getItems() {
        return items;
    }

    public void setItems(List<PriceCalendar> items) {
        this.items = items;
    }

    public List<Deal> getDeals() {
        return deals;
    }

    public void setDeals(List<Deal> deals) {
        this.deals = deals;
    }

    public String getOrderMobile() {
        return orderMobile;
    }

    public void setOrderMobile(String orderMobile) {
        this.orderMobile = orderMobile;
    }

    public int getPointTotal() {
        return pointTotal;
    }

    public void setPointTotal(int pointTotal) {
        this.pointTotal = pointTotal;
    }

    public String getPointTips() {
        return pointTips;
    }

    public void setPointTips(String pointTips) {
        this.pointTips = pointTips;
    }

    public List<PointChoice> getPointChoices() {
        return pointChoices;
    }

    public void setPointChoices(List<PointChoice> pointChoices) {
        this.pointChoices = pointChoices;
    }
}
