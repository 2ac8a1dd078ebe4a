package com.meituan.android.interfaces;

/**
 * A command message sent by the page: business, module, method, the JSON arguments and the
 * callback id.
 */
public class CommandMessage {
    private String business;
    private String module;
    private String method;
    private String args;
    private String callbackId;

    public String a() {
        return args;
    }

    public void a(String args) {
        this.args = args;
    }

    public String b() {
        return module;
    }

    public void b(String module) {
        this.module = module;
    }

    public String c() {
        return business;
    }

    public void c(String business) {
        this.business = business;
    }

    public String d() {
        return method;
    }

    public void d(String method) {
        this.method = method;
    }

    public String e() {
        return callbackId;
    }

    public void e(String callbackId) {
        this.callbackId = callbackId;
    }
}
