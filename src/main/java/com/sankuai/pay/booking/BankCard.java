/*
 * Read-only bank entry of BookingBanks: a bank type string and a name.
 */
package com.sankuai.pay.booking;

public class BankCard {
    private String bankType;
    private String name;

    public String getBankType() {
        return bankType;
    }

    public String getName() {
        return name;
    }
}
