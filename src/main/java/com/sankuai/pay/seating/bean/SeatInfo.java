/*
 * Top of the seat map: the hall's Section list, possibly null.
 */
package com.sankuai.pay.seating.bean;

import java.util.List;

public class SeatInfo {
    private List<Section> section;

    public List<Section> getSection() {
        return section;
    }
}
