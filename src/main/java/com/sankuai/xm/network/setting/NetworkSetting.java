package com.sankuai.xm.network.setting;

import com.sankuai.xm.base.proto.protosingal.IntShortStrPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The IM server environments with their HTTP API and file hosts and their long-connection
 * address. setHosts and setLvsAddress point an environment at other hosts (a test server, for
 * example).
 */
public enum NetworkSetting {
    ENV_RELEASE("release", "https://api.chat-one.example", "https://file.chat-one.example", "lc.chat-one.example", 443),
    ENV_STAGING("staging", "https://api.st.chat-one.example", "https://file-st.chat-one.example", "lc.st.chat-one.example", 443),
    ENV_TEST("test", "https://api.im.test.corp-one.example", "https://api.im.test.corp-one.example", "lc.im.test.corp-one.example", 443),
    ENV_DEVELOP("develop", "https://api.im.dev.corp-one.example", "https://api.im.dev.corp-one.example", "lc.im.dev.corp-one.example", 443);

    private final String env;
    private volatile String host;
    private volatile String fileHost;
    private volatile List<IntShortStrPacket> lvsAddresses = new ArrayList<>();

    NetworkSetting(String env, String host, String fileHost, String lvsHost, int lvsPort) {
        this.env = env;
        this.host = host;
        this.fileHost = fileHost;
        setLvsAddress(lvsHost, lvsPort);
    }

    public String getEnv() {
        return env;
    }

    /**
     * The long-connection addresses the LVS answered for this environment.
     */
    public void setLvsAddresses(List<IntShortStrPacket> addresses) {
        lvsAddresses = addresses == null ? new ArrayList<IntShortStrPacket>() : new ArrayList<>(addresses);
    }

    /**
     * The one long-connection address of this environment (host name or ip, port).
     */
    public void setLvsAddress(String host, int port) {
        IntShortStrPacket address = new IntShortStrPacket();
        address.name = host;
        address.port = (short) port;
        setLvsAddresses(Collections.singletonList(address));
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
