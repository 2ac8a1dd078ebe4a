package com.sankuai.pay.booking.prepay;

/** What the prepay order needs before it is paid: its amount and the pay types offered. */
public class PrePayOrderBefore {
    private long money;
    private String payTypes;

    public long getMoney() {
        return money;
    }

    public String getPayTypes() {
        return payTypes;
    }
}
