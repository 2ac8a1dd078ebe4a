package com.sankuai.pay.seating.bean;

/** A grid cell; st is its state, empty or "E" for no seat. */
public class Seat {
    private String st;

    public String getSt() {
        return st;
    }
}
