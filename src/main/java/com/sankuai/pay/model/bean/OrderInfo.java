/*
 * Holds the server's reply for one order: its id, amounts, credit and voucher state, payment
 * methods, points, campaign discount and the items of a combined order. It is read from JSON
 * through @SerializedName keys that often differ from the field names. Warning access returns ""
 * and 0 when no message is set. Unlike BuyInfo, it is not Serializable.
 */
package com.sankuai.pay.model.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.BaseRpcResult;

import java.util.List;

@JsonBean
public class OrderInfo extends BaseRpcResult {
    private Warning warning;
    /**
     * Comes from the JSON key "orderid" and stays 0 when the key is absent, as do the other
     * numeric fields.
     */
    @SerializedName("orderid")
    private long orderId;
    /**
     * Amounts are doubles taken straight from JSON, so sums such as 0.1 + 0.2 are not exact; no
     * rounding is done here.
     */
    @SerializedName("totalfee")
    private double total;
    @SerializedName("deliveryfee")
    private double deliveryFreight;
    private double credit;
    /**
     * "usecredit" fills canUseCredit, which is read through canUseCredit() rather than an is or
     * get accessor.
     */
    @SerializedName("usecredit")
    private boolean canUseCredit;

    /**
     * The voucher code and value come from the "cardcode" and "cardvalue" keys.
     */
    @SerializedName("cardcode")
    private String voucherCode;
    @SerializedName("cardvalue")
    private double voucherValue;
    /**
     * Set from the JSON key "needverify"; false when that key is absent.
     */
    @SerializedName("needverify")
    private boolean needVerifyPhone;
    /**
     * "nocredit" is parsed separately from "usecredit", and this class does not combine them, so
     * both flags can be true at once.
     */
    @SerializedName("nocredit")
    private boolean creditDisabled;
    /**
     * Payment method id from the key "defaultpay"; 0 when the key is absent.
     */
    @SerializedName("defaultpay")
    private int defaultPayId;

    @SerializedName("pay")
    private List<Payment> payments;

    // 免费抽奖结果
    @SerializedName("code")
    private String lotteryCode;

    @SerializedName("pointtotal")
    private int pointTotal;
    @SerializedName("pointtips")
    private String pointTips;
    @SerializedName("pointchoice")
    private List<PointChoice> pointChoices;

    /**
     * The campaign keys map to discount names: campaignid to discountId, campaignmoney to discount
     * and campaigndesc to discountDesc.
     */
    @SerializedName("campaignid")
    private int discountId;
    @SerializedName("campaignmoney")
    private double discount;
    @SerializedName("campaigndesc")
    private String discountDesc;

    /**
     * "bigorderid" together with the items list describes a combined order made of BigOrderItem
     * entries; bigOrderId is 0 when its key is absent.
     */
    @SerializedName("bigorderid")
    private long bigOrderId;
    private List<BigOrderItem> items;

    public boolean hasWarning() {
        // Both a missing Warning and one with an empty message yield no warning here.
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

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDeliveryFreight() {
        return deliveryFreight;
    }

    public void setDeliveryFreight(double deliveryFreight) {
        this.deliveryFreight = deliveryFreight;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    /**
     * Returns the parsed "usecredit" flag alone; creditDisabled is not consulted.
     */
    public boolean canUseCredit() {
        return canUseCredit;
    }

    public void setCanUseCredit(boolean canUseCredit) {
        this.canUseCredit = canUseCredit;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public double getVoucherValue() {
        return voucherValue;
    }

    public void setVoucherValue(double voucherValue) {
        this.voucherValue = voucherValue;
    }

    public boolean isNeedVerifyPhone() {
        return needVerifyPhone;
    }

    public void setNeedVerifyPhone(boolean needVerifyPhone) {
        this.needVerifyPhone = needVerifyPhone;
    }

    public boolean isCreditDisabled() {
        return creditDisabled;
    }

    public void setCreditDisabled(boolean creditDisabled) {
        this.creditDisabled = creditDisabled;
    }

    public int getDefaultPayId() {
        return defaultPayId;
    }

    public void setDefaultPayId(int defaultPayId) {
        this.defaultPayId = defaultPayId;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    public String getLotteryCode() {
        return lotteryCode;
    }

    public void setLotteryCode(String lotteryCode) {
        this.lotteryCode = lotteryCode;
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

    public int getDiscountId() {
        return discountId;
    }

    public void setDiscountId(int discountId) {
        this.discountId = discountId;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public long getBigOrderId() {
        return bigOrderId;
    }

    public void setBigOrderId(long bigOrderId) {
        this.bigOrderId = bigOrderId;
    }

    public List<BigOrderItem> getItems() {
        return items;
    }

    public void setItems(List<BigOrderItem> items) {
        this.items = items;
    }
}
