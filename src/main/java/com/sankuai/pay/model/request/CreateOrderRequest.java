/*
 * Builds the "createorder" request. Chained setters store the deal slug and count, plus optional
 * goods, delivery, sku, mobile, payment-channel flags, location, discount and fingerprint.
 * appendParams, run by BasePayRequest.genRpcBuilder before the common parameters, maps these to
 * RPC parameters. otherParams returns the fingerprint as a separate name-value pair.
 * CreateBigOrderRequest extends this class and reuses appendParams. GoodsItem is the element type
 * of the goods list; its count field is named "num" through the Gson annotation.
 */
package com.sankuai.pay.model.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.pay.model.bean.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CreateOrderRequest extends BasePayRequest<OrderInfo> {

    @JsonBean
    public static class GoodsItem {
        public long id;
        @SerializedName("num")
        public int count;
    }

    private static final String CREATE_ORDER_METHOD = "createorder";
    private String dealSlug;
    /**
     * Set only by lastOrderId; it stays 0 otherwise and is still sent as "orderid".
     */
    private long orderId;
    /**
     * A count of -1, as CreateBigOrderRequest passes, leaves "quantity" out, while a count of 0 is
     * still sent as 0.
     */
    private int count;
    private List<GoodsItem> goodsList;
    private String mobile;
    private long skuId;
    private long addressId;
    private int deliveryTime;
    private String deliveryComment;
    private String comment;
    /**
     * This deprecated flag sends "supportunionpay", while enableUPPay2 sends "supportupoppay";
     * both can be set, and then both are sent.
     */
    @Deprecated
    private boolean enableUPPay;
    private boolean enableUPPay2;
    private boolean enableTencentWapPay;
    private boolean enableWeixinPay;
    private boolean enableTencentQuickPay;
    private boolean enableBankPay;
    /**
     * Zero, the default, keeps "supportpaytypes" out; only positive values are sent.
     */
    private int supportPayTypes = 0;
    /**
     * Defaults to true, so "check"=1 is sent unless disableCheck was called; when false, no
     * "check" key is sent at all.
     */
    private boolean enableCheck = true;
    private String location;
    private int discountId;
    private String fingerprint;

    public CreateOrderRequest(String dealSlug, int count) {
        super();
        this.dealSlug = dealSlug;
        this.count = count;
    }

    public CreateOrderRequest lastOrderId(long orderId) {
        this.orderId = orderId;
        return this;
    }

    public CreateOrderRequest goodsList(List<GoodsItem> goodsList) {
        this.goodsList = goodsList;
        return this;
    }

    /**
     * deliverTime is stored as deliveryTime and sent under the key "deliveryType". These values
     * reach the request only when addressId is positive.
     */
    public CreateOrderRequest deliveryInfo(long addressId, int deliverTime, String deliveryComment, String comment) {
        this.addressId = addressId;
        this.deliveryTime = deliverTime;
        this.deliveryComment = deliveryComment;
        this.comment = comment;
        return this;
    }

    public CreateOrderRequest appendSkuId(long skuId) {
        this.skuId = skuId;
        return this;
    }

    @Deprecated
    public CreateOrderRequest enableUPPay() {
        this.enableUPPay = true;
        return this;
    }

    @Deprecated
    public boolean isUPPayEnabled() {
        return enableUPPay;
    }

    public CreateOrderRequest enableUPPay2() {
        this.enableUPPay2 = true;
        return this;
    }

    public boolean isUPPay2Enabled() {
        return enableUPPay2;
    }

    public CreateOrderRequest enableTencentWapPay() {
        this.enableTencentWapPay = true;
        return this;
    }

    public boolean isTencentWapPayEnabled() {
        return enableTencentWapPay;
    }

    public CreateOrderRequest enableWeixinPay() {
        this.enableWeixinPay = true;
        return this;
    }

    public boolean isWeixinPayEnabled() {
        return enableWeixinPay;
    }

    public CreateOrderRequest enableTencentQuickPay() {
        this.enableTencentQuickPay = true;
        return this;
    }

    public boolean isTencentQuickPayEnabled() {
        return enableTencentQuickPay;
    }

    public CreateOrderRequest enableBankPay() {
        this.enableBankPay = true;
        return this;
    }

    public boolean isBankPayEnabled() {
        return enableBankPay;
    }

    public CreateOrderRequest supportPayTypes(int supportPayTypes) {
        this.supportPayTypes = supportPayTypes;
        return this;
    }

    public int getSupportPayTypes() {
        return supportPayTypes;
    }

    public long getSkuId() {
        return skuId;
    }

    public CreateOrderRequest disableCheck() {
        enableCheck = false;
        return this;
    }

    public CreateOrderRequest setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public boolean isCheckEnabled() {
        return enableCheck;
    }

    public CreateOrderRequest setLocation(String location) {
        this.location = location;
        return this;
    }

    public CreateOrderRequest setDiscountId(int discountId) {
        this.discountId = discountId;
        return this;
    }

    public CreateOrderRequest setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
        return this;
    }

    @Override
    protected void appendParams(RpcBuilder param) {

        if (!TextUtils.isEmpty(dealSlug)) {
            param.addParam("dealid", dealSlug);
        }
        // Always sent, as 0 when lastOrderId was never called.
        param.addParam("orderid", orderId);
        if (count >= 0) {
            param.addParam("quantity", count);
        }
        // Added whether or not setMobile was called, so it may carry null.
        param.addParam("mobile", mobile);
        if (skuId > 0) {
            param.addParam("calendarid", skuId);
        }
        if (goodsList != null) {
            param.addParam("goods", goodsList);
        }
        // The four delivery parameters go together: with addressId 0 none of them is sent, even
        // when a comment was set.
        if (addressId > 0) {
            param.addParam("addressid", addressId);  //送货地址id
            param.addParam("deliveryType", deliveryTime);
            param.addParam("deliveryComment", deliveryComment);
            param.addParam("comment", comment);
        }

        if (enableUPPay) {
            param.addParam("supportunionpay", true);  //银联支付
        }

        if (enableUPPay2) {
            param.addParam("supportupoppay", true);  //银联支付
        }
        if (enableTencentWapPay) {
            param.addParam("supporttenpaywap", true);  //腾讯Wap支付
        }
        if (enableWeixinPay) {
            param.addParam("supporttenpaywx", true);  //微信支付
        }
        if (enableTencentQuickPay) {
            param.addParam("supporttenpayquick", true);  //腾讯快捷支付
        }
        if (enableBankPay) {
            param.addParam("supportbank", true);  //网银支付
        }

        if (supportPayTypes > 0) {
            param.addParam("supportpaytypes", supportPayTypes);
        }

        if (enableCheck) {
            param.addParam("check", 1);
        }

        if (!TextUtils.isEmpty(location)) {
            param.addParam("location", location);
        }
        // Always sent, as 0 when setDiscountId was never called.
        param.addParam("campaignid", discountId);
    }

    /**
     * 添加单独方法接口都不支持的字段.
     */
    @Override
    protected List<BasicNameValuePair> otherParams() {
        // A new list is built on each call. It is empty when the fingerprint is null or empty, so
        // only a non-empty fingerprint travels outside the RpcBuilder parameters.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(fingerprint)) {
            params.add(new BasicNameValuePair("fingerprint", fingerprint));
        }
        return params;
    }

    @Override
    protected String getMethod() {
        return CREATE_ORDER_METHOD;
    }


}
