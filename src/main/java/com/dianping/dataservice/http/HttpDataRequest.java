/*
 * Marker interface: extends DataRequest and declares no members.
 */
package com.dianping.dataservice.http;

import com.dianping.dataservice.DataRequest;

public abstract interface HttpDataRequest extends DataRequest {
}
