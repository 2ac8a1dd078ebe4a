/*
 * Builds one RPC call description through chained setters: a method name, a version that defaults
 * to 1 and a params map. Gson serializes the version under the key "v". toJsonParams turns a list
 * of calls into a {"json", array} pair, while toString serializes this single call wrapped in a
 * one-element array.
 */
package com.sankuai.model.rpc;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sankuai.model.NoProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NoProguard
public class RpcBuilder {
    @SuppressWarnings({"UnusedDeclaration"})
    private String method;
    @SerializedName("v")
    private int version =1;
    @SuppressWarnings({"UnusedDeclaration"})
    private Map<String, Object> params=new HashMap<String, Object>();

    public RpcBuilder() {
    }

    public RpcBuilder(String method) {
        this.method = method;
    }

    public RpcBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * A repeated key overwrites the earlier value, because params is a HashMap.
     */
    public RpcBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public String getMethod() {
        return method;
    }

    public static String[] toJsonParams(List<RpcBuilder> builders){
        return new String[]{
                "json",new Gson().toJson(builders)
        };
    }

    public String toString() {
        List<RpcBuilder> builders = new ArrayList<RpcBuilder>();
        builders.add(this);
        return  new Gson().toJson(builders);
    }
}
