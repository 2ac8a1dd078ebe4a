/*
 * Holds the bank cards bound for quick payment, read from the JSON key "quickinfo". Each
 * QuickPayBank carries the bank code and name, the card tail, an icon, a paused marker and a card
 * type string. getBankCardType turns that string into one of two int constants.
 */
package com.sankuai.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.BaseRpcResult;

import java.util.List;

@JsonBean
public class QueryPayBindStatusResult extends BaseRpcResult {
    @SerializedName("quickinfo")
    private List<QuickPayBank> bankList;

    public List<QuickPayBank> getBankList() {
        return bankList;
    }

    public void setBankList(List<QuickPayBank> bankList) {
        this.bankList = bankList;
    }

    @JsonBean
    public static class QuickPayBank {
        /**
         * These are the string values compared against the "type" key; TYPE_CREDIT and TYPE_DEBIT
         * are the int forms that getBankCardType returns.
         */
        public static final String DEBIT = "DEBIT";
        public static final String CREDIT = "CREDIT";
        public static final int TYPE_CREDIT = 0;
        public static final int TYPE_DEBIT = 1;
        /**
         * The JSON key "code" holds the bank's code, which is stored here as bankType.
         */
        @SerializedName("code")
        private String bankType;
        @SerializedName("name")
        private String bankName;
        @SerializedName("card_tail")
        private String cardTail;
        @SerializedName("type")
        private String cardType; // DEBIT CREDIT
        /**
         * Kept as the raw JSON string; this class gives its values no meaning.
         */
        private String paused;

        public String getPaused() {
            return paused;
        }

        public void setPaused(String paused) {
            this.paused = paused;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getCardTail() {
            return cardTail;
        }

        public void setCardTail(String cardTail) {
            this.cardTail = cardTail;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getBankType() {
            return bankType;
        }

        public void setBankType(String bankType) {
            this.bankType = bankType;
        }

        /**
         * Read from the "icon" key like the other fields, even though it is declared below the
         * accessors.
         */
        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getBankCardType() {
            // Only an exact, case-sensitive "DEBIT" maps to TYPE_DEBIT; "CREDIT", "debit", null or
            // any other value gives TYPE_CREDIT. Calling equals on the constant keeps a null
            // cardType from throwing.
            if (DEBIT.equals(cardType)) {
                return TYPE_DEBIT;
            } else {
                return TYPE_CREDIT;
            }
        }
    }
}
