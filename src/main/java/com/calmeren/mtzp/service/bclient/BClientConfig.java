package com.calmeren.mtzp.service.bclient;

/** The employer (B side) web client: whether the app opens it at start, its address and its account. */
public class BClientConfig {
    public boolean enabled;
    public String url;
    public String host;
    public String path;
}
