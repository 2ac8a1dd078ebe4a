/*
 * Builds the RPC call that saves a shipping address: an address with a positive id goes to the
 * update method with that id, and any other address goes to the add method. Both paths then send
 * the same name, phone, location, zip code and default-flag parameters, read from the address
 * given to the constructor.
 */
package com.sankuai.pay.model.request.address;

import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.model.rpc.TokenRpcRequest;
import com.sankuai.pay.PayRequestFactory;

/**
 * 新增或编辑收货地址
 */
public class EditAddressRequest extends TokenRpcRequest<EditAddressResult> {

    /**
     * Must not be null, because genRpcBuilder reads it directly whenever the request is built.
     */
    private Address address;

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
            rpcBuilder.setMethod("updateaddress");
            rpcBuilder.addParam("id", address.getId());
        } else {
            rpcBuilder.setMethod("addaddress");
        }
        // These parameters are sent on both the add and update paths, and the default checkbox is
        // sent as 1 when checked and 0 otherwise.
        rpcBuilder.addParam("name", address.getName()).addParam("phone", address.getPhoneNumber())
                .addParam("province", address.getProvince()).addParam("city", address.getCity())
                .addParam("district", address.getDistrict()).addParam("address", address.getAddress()).addParam("zipcode", address.getZipcode())
                .addParam("setdefault", address.isDefaultChecked() ? 1 : 0);
        return rpcBuilder;
    }

}
