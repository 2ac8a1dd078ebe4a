package com.dianping.dataservice;

/**
 * A request for data, answered with a {@link Response}.
 */
public interface DataRequest extends Request {
}
