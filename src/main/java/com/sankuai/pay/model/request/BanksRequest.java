/*
 * Builds the "banklist" RPC request and parses its reply. A caller picks the no-argument,
 * deal-slug or order-id constructor and chains the enable methods and supportPayTypes.
 * BasePayRequest.genRpcBuilder then calls appendParams, which adds only the values that were set.
 * convertDataElement reads the reply object: the nested "banklist" becomes a Banks whose cards are
 * tagged by the list they came from, and the top-level "success" and "msg" are copied onto it.
 */
package com.sankuai.pay.model.request;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.model.CollectionUtils;
import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.pay.model.bean.BankCard;
import com.sankuai.pay.model.bean.Banks;

import java.util.List;

public class BanksRequest extends BasePayRequest<Banks> {

    private static final String BANKLIST_METHOD = "banklist";
    private String dealSlug;
    private long orderId;
    private boolean enableUMPay;
    private boolean enableTencentWapPay;
    private boolean enableTencentQuickPay;
    /**
     * Zero, the default, keeps "supportpaytypes" out of the request; only a positive value is
     * sent.
     */
    private int supportPayTypes = 0;

    public BanksRequest() {
        super();
    }

    public BanksRequest(String dealSlug) {
        super();
        this.dealSlug = dealSlug;
    }

    public BanksRequest(long orderId) {
        super();
        this.orderId = orderId;
    }

    public BanksRequest enableUMPay() {
        this.enableUMPay = true;
        return this;
    }

    public boolean isUMPayEnabled() {
        return enableUMPay;
    }

    public BanksRequest enableTencentWapPay() {
        this.enableTencentWapPay = true;
        return this;
    }

    public boolean isTencentWapPayEnabled() {
        return enableTencentWapPay;
    }

    public BanksRequest enableTencentQuickPay() {
        this.enableTencentQuickPay = true;
        return this;
    }

    public boolean isTencentQuickPayEnabled() {
        return enableTencentQuickPay;
    }

    public BanksRequest supportPayTypes(int supportPayTypes) {
        this.supportPayTypes = supportPayTypes;
        return this;
    }

    public int getSupportPayTypes() {
        return supportPayTypes;
    }

    @Override
    protected void appendParams(RpcBuilder param) {
        if (!TextUtils.isEmpty(dealSlug)) {
            param.addParam("dealid", dealSlug);
        }
        // orderId defaults to 0, so requests made with the slug or no-argument constructor send no
        // "orderid".
        if (orderId > 0) {
            param.addParam("orderid", orderId);
        }
        if (enableUMPay) {
            param.addParam("supportupay", true);  //银联支付
        }
        if (enableTencentWapPay) {
            param.addParam("supporttenpaywap", true);  //腾讯Wap支付
        }
        if (enableTencentQuickPay) {
            param.addParam("supporttenpayquick", true);  //腾讯快捷支付
        }
        if (supportPayTypes > 0) {
            param.addParam("supportpaytypes", supportPayTypes);
        }
    }

    @Override
    protected String getMethod() {
        return BANKLIST_METHOD;
    }

    @Override
    public Banks convertDataElement(JsonElement element) {
        // getAsJsonObject throws if the reply data is not a JSON object, so an array or JSON null
        // element fails here.
        JsonObject body = element.getAsJsonObject();
        Banks banks;
        if (element.getAsJsonObject().has("banklist")) {
            banks = gson.fromJson(element.getAsJsonObject().get("banklist"), Banks.class);
            List<BankCard> creditCards = banks.getCredit();
            List<BankCard> debitCards = banks.getDebit();

            if (!CollectionUtils.isEmpty(creditCards)) {
                for (BankCard card : creditCards) {
                    // Credit cards get type 1 and debit cards type 0, so each card keeps which
                    // list it came from; null or empty lists are skipped.
                    card.setType(1);
                }
            }

            if (!CollectionUtils.isEmpty(debitCards)) {
                for (BankCard card : debitCards) {
                    card.setType(0);
                }
            }

        } else {
            // With no "banklist" key the result is an empty Banks, which still receives success
            // and msg below.
            banks = new Banks();
        }

        if (body.has("success")) {
            // getAsInt throws if "success" cannot be read as a number.
            banks.setSuccess(body.get("success").getAsInt());
        }

        if (body.has("msg")) {
            banks.setMsg(body.get("msg").getAsString());
        }

        return banks;
    }
}
