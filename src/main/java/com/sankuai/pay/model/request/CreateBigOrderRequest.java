/*
 * Builds the "createBigOrder" request for several calendar items at once. It reuses
 * CreateOrderRequest's parameters and adds the item list under "items".
 */
package com.sankuai.pay.model.request;

import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.RpcBuilder;

import java.util.List;

public class CreateBigOrderRequest extends CreateOrderRequest {

    @JsonBean
    public static class CalendarItem {
        public long dealid;
        public long calendarid;
        public int quantity;
        public List<GoodsItem> goods;

        public CalendarItem(long dealid, long calendarid, int quantity, List<GoodsItem> goods) {
            this.dealid = dealid;
            this.calendarid = calendarid;
            this.quantity = quantity;
            this.goods = goods;
        }
    }

    private static final String CREATE_ORDER_METHOD = "createBigOrder";
    private List<CalendarItem> calendarItems;

    public CreateBigOrderRequest(List<CalendarItem> calendarItems) {
        // The empty slug and a count of -1 keep "dealid" and "quantity" out of the inherited
        // parameters. "orderid", "mobile", "campaignid" and the default "check" are still sent.
        super("", -1);
        this.calendarItems = calendarItems;
    }

    @Override
    protected String getMethod() {
        return CREATE_ORDER_METHOD;
    }

    @Override
    protected void appendParams(RpcBuilder param) {
        // The inherited parameters, including any chained payment flags, are added before "items".
        super.appendParams(param);
        if (calendarItems != null){
            param.addParam("items", calendarItems);
        }
    }
}
