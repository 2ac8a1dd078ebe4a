/*
 * One seat-map row holding its Seat cells as a list.
 */
package com.sankuai.pay.seating.bean;

import java.util.List;

public class Row {
    private List<Seat> columns;

    public List<Seat> getColumns() {
        return columns;
    }
}
