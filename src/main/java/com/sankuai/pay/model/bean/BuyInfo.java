/*
 * Holds the server's answer for buying one deal, read from JSON by field name or by the
 * @SerializedName key. A numeric type selects the kind of purchase, which the isX predicates test.
 * The warning is read through hasWarning, getWarningCode and getWarningMsg, which return 0 and ""
 * when no message is present. The other fields carry the deal, the last order, delivery, lottery,
 * goods, the order phone and the point options.
 */
package com.sankuai.pay.model.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.BaseRpcResult;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also needs every non-null nested object, such as the Deal or
 * the list elements, to be Serializable.
 */
@JsonBean
public class BuyInfo extends BaseRpcResult implements Serializable {
    /**
     * Starts at -1, so before a type is set, or when the JSON has no "type" key and Gson keeps the
     * default, none of isCoupon through isLottery is true.
     */
    private int type = -1;
    private Warning warning;
    private Deal deal;
    private LastOrder order;
    /**
     * The JSON key "logistics" fills the delivery field.
     */
    @SerializedName("logistics")
    private Delivery delivery;
    private Lottery lottery;
    // 可为 null
    @SerializedName("goods")
    private List<GoodsItem> goodsList;
    // 可为 null
    @SerializedName("mobile")
    private String orderMobile;
    /**
     * The point fields come from the lower-case keys pointtotal, pointtips and pointchoice;
     * pointTotal stays 0 when its key is absent.
     */
    @SerializedName("pointtotal")
    private int pointTotal;
    @SerializedName("pointtips")
    private String pointTips;
    @SerializedName("pointchoice")
    private List<PointChoice> pointChoices;

    public boolean hasWarning() {
        // A warning counts only if its message is non-empty; a Warning with code 5 and message ""
        // makes hasWarning false, so getWarningCode returns 0 and getWarningMsg returns "".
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

    /**
     * The type codes are 0 coupon, 1 delivery, 2 promocode, 3 mms and 4 lottery; any other value,
     * including the default -1, matches none of them.
     */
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

    public Deal getDeal() {
        return deal;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public LastOrder getOrder() {
        return order;
    }

    public void setOrder(LastOrder order) {
        this.order = order;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    public Lottery getLottery() {
        return lottery;
    }

    public void setLottery(Lottery lottery) {
        this.lottery = lottery;
    }

    public List<GoodsItem> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsItem> goodsList) {
        this.goodsList = goodsList;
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
