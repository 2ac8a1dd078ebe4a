package com.sankuai.xm.im.connection;

/**
 * State of the IM connection as listeners see it.
 */
public enum ConnectionStatus {
    NONE_NET, DISCONNECTED, CONNECTING, CONNECTED, AUTH_FAILURE, LOGOFF, KICKOFF
}
