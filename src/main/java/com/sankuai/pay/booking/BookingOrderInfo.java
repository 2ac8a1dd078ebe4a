/*
 * A serializable order record holding only its id, with nested serializable Detail and Guest
 * holders built through public constructors.
 */
package com.sankuai.pay.booking;

import java.io.Serializable;

/** A created booking order; Detail is one night's price, Guest one guest. */
public class BookingOrderInfo implements Serializable {
    /**
     * This stays 0 unless deserialization fills it, since no setter or constructor sets it.
     */
    private long id;

    public long getId() {
        return id;
    }

    public static class Detail implements Serializable {
        public long date;
        public long price;

        public Detail(long date, long price) {
            this.date = date;
            this.price = price;
        }
    }

    public static class Guest implements Serializable {
        public String name;

        public Guest(String name) {
            this.name = name;
        }
    }
}
