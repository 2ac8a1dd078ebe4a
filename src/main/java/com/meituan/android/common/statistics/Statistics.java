package com.meituan.android.common.statistics;

import com.meituan.android.common.statistics.channel.Channel;

import java.util.HashMap;
import java.util.Map;

/** Entry of the statistics SDK: one {@link Channel} per business name. */
public class Statistics {
    private static final Map<String, Channel> channels = new HashMap<>();

    public static synchronized Channel getChannel(String name) {
        Channel channel = channels.get(name);
        if (channel == null) {
            channel = new Channel(name);
            channels.put(name, channel);
        }
        return channel;
    }
}
