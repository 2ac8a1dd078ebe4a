package com.sankuai.pay.seating.bean;

import java.util.List;

/** A hall section: its rows and the width of the grid in columns. */
public class Section {
    private int cols;
    private List<Row> seats;

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public List<Row> getSeats() {
        return seats;
    }
}
