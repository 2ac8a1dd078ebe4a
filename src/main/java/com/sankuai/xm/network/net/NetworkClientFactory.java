package com.sankuai.xm.network.net;

/**
 * Creates the network clients of the scheduler: type 1 HTTP, type 2 shark.
 */
public interface NetworkClientFactory {
    NetworkClient create(int type);
}
