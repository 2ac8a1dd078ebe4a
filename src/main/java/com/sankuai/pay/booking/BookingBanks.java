/*
 * Wraps the booking bank list; getBanks is null when none was filled in.
 */
package com.sankuai.pay.booking;

import java.util.List;

public class BookingBanks {
    private List<BankCard> banks;

    public List<BankCard> getBanks() {
        return banks;
    }
}
