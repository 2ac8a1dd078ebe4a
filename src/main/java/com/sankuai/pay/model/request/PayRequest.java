/*
 * Builds the "buynow" payment request from one PayParams object given at construction.
 * appendParams, called from BasePayRequest.genRpcBuilder, maps its fields to RPC parameters; some
 * are always sent, others only when set. otherParams returns the fingerprint as a separate
 * name-value pair. The PayParams object is read when the request is built, so changes made to it
 * after construction still take effect.
 */
package com.sankuai.pay.model.request;

import android.text.TextUtils;

import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.pay.model.bean.PayResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PayRequest extends BasePayRequest<PayResult> {

    private static final String BUYNOW_METHOD = "buynow";

    /**
     * Mutable holder of the payment inputs. Its defaults matter: enableCheck is true, checkCode is
     * "", and lastPayId is -1, so "lastpay" is left out until a real id is set.
     */
    public static class PayParams {
        public boolean enableCheck = true;
        public String checkCode = "";
        public long orderId;
        public int payId;
        public long bigOrderId;
        public String voucherCode;
        public boolean useCredit;
        public int lastPayId = -1;
        public String lastBank;
        public String bankType;
        public String location;
        public int point;
        public String bankId;
        public String password;
        public String smsCode;
        public int orderDiscountId;
        public int payDiscountId;
        public String fingerprint;
    }

    private PayParams params;

    /**
     * params must not be null, since appendParams and otherParams dereference it.
     */
    public PayRequest(PayParams params) {
        super();
        this.params = params;
    }

    @Override
    protected void appendParams(RpcBuilder param) {
        if (params.orderId > 0) {
            param.addParam("orderid", params.orderId);
        }
        // payid, nocredit, point, campaignid and paycampaignid are always sent; left at their
        // defaults they go as 0, or true for nocredit.
        param.addParam("payid", params.payId);

        // When check is on, checkcode is sent too, as "" by default.
        if (params.enableCheck) {
            param.addParam("check", 1);
            param.addParam("checkcode", params.checkCode);
        }

        if (!TextUtils.isEmpty(params.voucherCode)) {
            param.addParam("cardcode", params.voucherCode);
        }

        // The server key is the inverse of useCredit: false, the default, sends nocredit=true.
        param.addParam("nocredit", !params.useCredit); //是否不使用钱包账号中的余额，增加参数noCredit
        if (!TextUtils.isEmpty(params.bankType)) {
            param.addParam("banktype", params.bankType); //银行类型
        }

        // Any id from 0 up is sent; only the -1 default is left out.
        if (params.lastPayId > -1) {
            param.addParam("lastpay", params.lastPayId); //上次支付成功的方式
        }

        if (!TextUtils.isEmpty(params.lastBank)) {
            param.addParam("lastbank", params.lastBank); //上次支付成功的使用银行
        }

        if (!TextUtils.isEmpty(params.location)) {
            param.addParam("location", params.location); //位置信息
        }
        param.addParam("point", params.point); //可用积分数量
        // create order时的discountid
        param.addParam("campaignid", params.orderDiscountId);
        // pay时选择的discountId
        param.addParam("paycampaignid", params.payDiscountId);

        if (!TextUtils.isEmpty(params.bankId)) {
            param.addParam("bankcard", params.bankId); //银行卡id
        }

        if (!TextUtils.isEmpty(params.password)) {
            param.addParam("paypass", params.password);  //支付密码
        }

        if (!TextUtils.isEmpty(params.smsCode)) {
            param.addParam("sms", params.smsCode);  //短信验证码
        }

        if (params.bigOrderId > 0) {
            param.addParam("bigorderid", params.bigOrderId);
        }
    }

    /**
     * 添加单独方法接口都不支持的字段.
     */
    @Override
    protected List<BasicNameValuePair> otherParams() {
        // This local list shadows the params field, so the fingerprint is read through
        // this.params.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(this.params.fingerprint)) {
            params.add(new BasicNameValuePair("fingerprint", this.params.fingerprint));
        }
        return params;
    }

    @Override
    protected String getMethod() {
        return BUYNOW_METHOD;
    }
}
