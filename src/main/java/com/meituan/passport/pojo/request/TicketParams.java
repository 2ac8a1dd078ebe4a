package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;

/**
 * A request made with a login ticket from the server.
 */
public class TicketParams extends RequestParams {
    public ParamEncoder<String> ticket;

    public TicketParams(ParamEncoder<String> ticket) {
        this.ticket = ticket;
    }
}
