/*
 * Turns an Address into an RPC call that saves it: genRpcBuilder picks the update or add call from
 * the address id and appends the same contact and location fields on both paths.
 */
package com.sankuai.pay.model.request.address;

import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.model.rpc.TokenRpcRequest;
import com.sankuai.pay.PayRequestFactory;

/**
 * 新增或编辑收货地址
 */
public class EditAddressRequest extends TokenRpcRequest<EditAddressResult> {

    private Address address;

    /**
     * The address is kept by reference and read only when genRpcBuilder runs, so it must be
     * non-null by then.
     */
    public EditAddressRequest(Address address) {
        super();
        this.address = address;
    }

    @Override
    protected PayRequestFactory createRequestFactory() {
        return PayRequestFactory.getInstance();
    }

    @Override
    protected RpcBuilder genRpcBuilder() {
        // 调用rpc
        RpcBuilder rpcBuilder = new RpcBuilder();
        // 已有id则编辑，否则新建
        if (address.getId() > 0)// 编辑
        {
            rpcBuilder.a("updateaddress");
            rpcBuilder.a("id", address.getId());
        } else {
            rpcBuilder.a("addaddress");
        }
        // The default flag is sent as 1 when checked, else 0.
        rpcBuilder.a("name", address.getName()).a("phone", address.getPhoneNumber())
                .a("province", address.getProvince()).a("city", address.getCity())
                .a("district", address.getDistrict()).a("address", address.getAddress()).a("zipcode", address.getZipcode())
                .a("setdefault", address.isDefaultChecked() ? 1 : 0);
        return rpcBuilder;
    }

}
