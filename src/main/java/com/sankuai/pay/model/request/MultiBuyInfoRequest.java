/*
 * Builds the "getmultibuyinfo" request for several deals at once. The Item list given to the
 * constructor goes under "items", and "usepoint" is fixed at "1", as in BuyInfoRequest.
 */
package com.sankuai.pay.model.request;

import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.pay.model.bean.MultiBuyInfo;

import java.util.List;

public class MultiBuyInfoRequest extends BasePayRequest<MultiBuyInfo> {

    @JsonBean
    public static class Item {
        private long dealid;
        private long calendarid;

        public Item(long dealid, long calendarid){
            this.dealid = dealid;
            this.calendarid = calendarid;
        }

        public long getDealid() {
            return dealid;
        }

        public void setDealid(long dealid) {
            this.dealid = dealid;
        }

        public long getCalendarid() {
            return calendarid;
        }

        public void setCalendarid(long calendarid) {
            this.calendarid = calendarid;
        }
    }

    private List<Item> items;

    public MultiBuyInfoRequest(List<Item> items) {
        super();
        this.items = items;
    }

    @Override
    protected String getMethod() {
        return "getmultibuyinfo";
    }

    @Override
    protected void appendParams(RpcBuilder param) {
        // Always added, with no null or empty check, so the list's contents at build time are what
        // is sent.
        param.addParam("items", items);
        param.addParam("usepoint", "1");
    }
}
