/*
 * Turns a host name into the textual IP addresses reported by the system resolver. It returns null
 * for an empty name or an unknown host.
 */
package com.sankuai.meituan.common.net.httpDns;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类提供了一个查询指定的域名对应的IP列表的方法
 */
public class HostAddressResolver {


    /**
     * 这里会进行dns请求，所以不要在ui线程开启
     */
    public static List<String> resolveHost(String serverName) {
        try {
            if(!TextUtils.isEmpty(serverName)) {
                List<String> addressList = new ArrayList<String>();
                // getAllByName blocks on a system DNS lookup. An UnknownHostException goes to the
                // catch below, and an entry whose textual address is empty is skipped rather than
                // added.
                InetAddress[] addresses = InetAddress.getAllByName(serverName);
                for (InetAddress address : addresses) {
                    String hostAddress = address.getHostAddress();
                    if(!TextUtils.isEmpty(hostAddress)){
                        addressList.add(hostAddress);
                    }
                }
                return addressList;
            }
        } catch (UnknownHostException e) {
            // 解析失败时返回null
        }
        return null;
    }
}
