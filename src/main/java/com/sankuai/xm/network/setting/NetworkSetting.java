/*
 * Each server environment carries its API host, its file host and the long-connection addresses
 * answered for it. These fields are volatile because an enum constant is shared by the whole
 * process and setHosts or setLvsAddresses may change them while other threads read them. The
 * getters can turn an https host into http on request.
 */
package com.sankuai.xm.network.setting;

import com.sankuai.xm.base.proto.protosingal.IntShortStrPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM server environments with their HTTP API and file hosts. setHosts points an environment
 * at other hosts (a test server, for example).
 */
public enum NetworkSetting {
    ENV_RELEASE("release", "https://api.chat-one.example", "https://file.chat-one.example"),
    ENV_STAGING("staging", "https://api.st.chat-one.example", "https://file-st.chat-one.example"),
    ENV_TEST("test", "https://api.im.test.corp-one.example", "https://api.im.test.corp-one.example"),
    ENV_DEVELOP("develop", "https://api.im.dev.corp-one.example", "https://api.im.dev.corp-one.example");

    private final String env;
    private volatile String host;
    private volatile String fileHost;
    private volatile List<IntShortStrPacket> lvsAddresses = new ArrayList<>();

    NetworkSetting(String env, String host, String fileHost) {
        this.env = env;
        this.host = host;
        this.fileHost = fileHost;
    }

    public String getEnv() {
        return env;
    }

    /**
     * The long-connection addresses the LVS answered for this environment.
     */
    public void setLvsAddresses(List<IntShortStrPacket> addresses) {
        // Stores a copy, so later changes to the caller's list are not seen here; null becomes an
        // empty list, so getLvsAddresses never returns null.
        lvsAddresses = addresses == null ? new ArrayList<IntShortStrPacket>() : new ArrayList<>(addresses);
    }

    public List<IntShortStrPacket> getLvsAddresses() {
        return lvsAddresses;
    }

    public void setHosts(String host, String fileHost) {
        this.host = host;
        this.fileHost = fileHost;
    }

    private static String scheme(String url, boolean http) {
        return http && url.startsWith("https://") ? "http://" + url.substring(8) : url;
    }

    public String getHost(boolean http) {
        return scheme(host, http);
    }

    public String getBaseUrl(boolean http) {
        return getHost(http);
    }

    public String getFileHost(boolean http) {
        return scheme(fileHost, http);
    }
}
