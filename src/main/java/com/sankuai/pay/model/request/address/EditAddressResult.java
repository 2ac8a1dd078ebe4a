/*
 * Adds nothing to BaseRpcResult; JSON maps only onto the inherited fields.
 */
package com.sankuai.pay.model.request.address;

import com.sankuai.model.JsonBean;
import com.sankuai.model.rpc.BaseRpcResult;

@JsonBean
public class EditAddressResult extends BaseRpcResult {
}
