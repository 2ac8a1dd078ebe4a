/*
 * Ranks LVS server addresses for connection attempts and keeps them in the shared AddressCache
 * singleton. selectAddresses builds short-link entries with falling ranks and long-link fallback
 * entries at rank 0, then sorts them highest rank first and caches the result. After each
 * connection attempt, increaseRank or decreaseRank adjusts an address, and isUnavailable checks it
 * against a threshold that differs for fallback entries. The maxRank field is shared state:
 * buildRankedAddresses or getCachedAddresses sets it, increaseRank uses it as a cap, and every
 * save writes it out, so one of those two methods should run before ranks are raised.
 */
package com.sankuai.xm.login.manager.lvs;

import com.sankuai.xm.base.proto.protosingal.IntShortStrPacket;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.login.ImCoreLogger;
import com.sankuai.xm.network.setting.SdkSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LvsProcessor {
    /**
     * Rank given to the first short address, which is also the ceiling for non-fallback ranks in
     * increaseRank.
     */
    private int maxRank;
    private AddressCache cache = AddressCache.getInstance();

    /**
     * 获取有序的lvs地址
     * @param shortip 短链地址
     * @param longip 长连接地址
     * @return 返回有序地址
     */
    public List<LvsAddress> selectAddresses(List<IntShortStrPacket> shortip, List<IntShortStrPacket> longip) {
        List<LvsAddress> addresses = new ArrayList<>();
        boolean hasResponseShort = false;

        if (!isNullOrEmpty(shortip)) {
            List<LvsAddress> lvsList = buildRankedAddresses(shortip);
            addresses.addAll(lvsList);
            hasResponseShort = true;
        }

        if (!isNullOrEmpty(longip)) {
            List<LvsAddress> fallbackLvsList = buildFallbackAddresses(longip);
            if (!isNullOrEmpty(fallbackLvsList)) {
                addresses.addAll(fallbackLvsList);
            }
        }
        if (!isNullOrEmpty(addresses)) {
            sortByRank(addresses);
            // A result is cached only when short addresses were present, because only then was
            // maxRank recomputed for this list.
            if(hasResponseShort && cache != null){
                cache.saveAddresses(true, maxRank, addresses);
            }
            return addresses;
        }
        ImCoreLogger.logVerbosePlain("LvsProcessor::getIp:: lvs addresses is empty or null");
        // Callers get null, not an empty list, when both inputs are null or empty.
        return null;
    }

    private <T> boolean isNullOrEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 短连接地址排位
     * @return List<LvsAddress>
     */
    public List<LvsAddress> buildRankedAddresses(List<IntShortStrPacket> shortAddress) {
        List<LvsAddress> addresses = new ArrayList<>();
        int size = shortAddress.size();
        // For example, 1 address gives min(8, 3) = 3, 4 addresses give 6, and 10 addresses give 8.
        // The loop then assigns 6, 5, 4, 3 for 4 addresses, and 8, 7, 6, 5, 4, then 3 for each
        // remaining one when there are 10.
        int rank = Math.min(8, size - 1 + 3);
        maxRank = rank;

        for (int i = 0; i < size; i++) {
            IntShortStrPacket packet = shortAddress.get(i);
            LvsAddress address = LvsAddress.create(packet.number, packet.port, packet.name);
            // 排位递减，最低为3
            if (rank <= 3) {
                address.setRank(3);
            } else {
                address.setRank(rank--);
            }
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * 长链接地址排位
     * @return List<LvsAddress>
     */
    public List<LvsAddress> buildFallbackAddresses(List<IntShortStrPacket> longAddress) {
        List<LvsAddress> addresses = new ArrayList<>();
        int size = longAddress.size();

        for (int i = 0; i < size; i++) {
            IntShortStrPacket packet = longAddress.get(i);
            LvsAddress address = LvsAddress.create(packet.number, packet.port, packet.name);
            // Rank 0 puts every fallback entry below all fresh short entries, which start at 3 or
            // more.
            address.setRank(0);
            address.setFallback(true);
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * 建连成功后调用此方法
     */
    public void increaseRank(LvsAddress address) {
        if(address != null){
            // Fallback entries are capped at 0 and short entries at maxRank. For example, a short
            // address at 3 with maxRank 6 rises to 4, and a fallback at -2 rises to -1.
            int maxRanking = address.isFallback() ? 0 : maxRank;
            int ranking = Math.min(nextRank(address), maxRanking);
            address.setRank(ranking);
        }
    }

    /**
     * 建链失败后调用
     */
    public void decreaseRank(LvsAddress address) {
        if(address != null){
            // A failure within 10 seconds of the last recorded one is ignored. lastFailTime is
            // only updated when the rank actually drops, so a burst of failures costs one point.
            if(address.getLastFailTime() > 0 && System.currentTimeMillis() - address.getLastFailTime() < 10000){
                ImCoreLogger.logVerbosePlain("IPSelector::decreaseRank:: lvs rank failed");
            }else {
                address.setLastFailTime(System.currentTimeMillis());
                address.setRank(address.getRank() - 1);
            }
        }
    }

    /**
     * 判断地址是否已不可用
     * @return boolean
     */
    public boolean isUnavailable(LvsAddress address) {
        // A short address starting at 3 needs three spaced failures to reach 0. A fallback entry
        // starting at 0 becomes unavailable at -3.
        if (address.isFallback()) {
            return address.getRank() <= -3;
        } else {
            return address.getRank() <= 0;
        }
    }

    /**
     * 获取缓存的lvs地址
     * @return List<LvsAddress>
     */
    public List<LvsAddress> getCachedAddresses() {
        CacheSnapshot snapshot = null;
        if (cache != null) {
            snapshot = cache.loadSnapshot();
        }

        if (snapshot != null) {
            // The cached ceiling is restored so that later increaseRank calls cap against it.
            maxRank = snapshot.getMaxRank();
            if (!isNullOrEmpty(snapshot.getAddresses())) {
                sortByRank(snapshot.getAddresses());
                // After the in-place descending sort, the head holds the highest rank. If even
                // that is 0 or below, every address is spent and null is returned.
                if (snapshot.getAddresses().get(0).getRank() <= 0) {
                    return null;
                }
            }
            return snapshot.getAddresses();
        }
        return null;
    }

    /**
     * 保存lvs地址
     */
    public void saveCachedAddresses(List<LvsAddress> addresses) {
        if (cache != null) {
            cache.saveAddresses(false, maxRank, addresses);
        }
    }

    /**
     * list根据rank排序
     */
    public void sortByRank(List<LvsAddress> addresses) {
        Collections.sort(addresses, new RankComparator());
    }

    /**
     * 更新lvs切换配置
     * 更新ip配置结构
     */
    public void updateAddresses(List<IntShortStrPacket> shortAddress, String env) {
        // The update is skipped when there are no packets, no env name or no cache.
        if (CollectionUtils2.isEmpty(shortAddress) || StringUtils.isEmpty(env) || cache == null) {
            return;
        }

        List<LvsAddress> addresses = new ArrayList<>();
        for (IntShortStrPacket packet : shortAddress) {
            addresses.add(LvsAddress.create(packet.number, packet.port, packet.name));
        }

        cache.updateEnvAddresses(addresses, env);
        // The live environment setting receives the packets only when they belong to the
        // environment currently in use.
        if (StringUtils.isEqual(env, SdkSetting.getInstance().getEnvSetting().getEnv())) {
            SdkSetting.getInstance().getEnvSetting().setLvsAddresses(shortAddress);
        }
    }

    /**
     * 获取lvs的配置信息
     * 获取ip配置结构
     * @return List<IntShortStrPacket>
     */
    public List<IntShortStrPacket> getAddressesAsProto() {
        List<LvsAddress> addresses = null;
        if (cache != null) {
            addresses = cache.getConfigAddresses();
        }

        if (!CollectionUtils2.isEmpty(addresses)) {
            List<IntShortStrPacket> result = new ArrayList<>();
            for (LvsAddress address : addresses) {
                IntShortStrPacket packet = new IntShortStrPacket();
                packet.number = address.getIp();
                packet.port = address.getPort();
                packet.name = address.getHost();
                result.add(packet);
            }
            return result;
        }
        return null;
    }

    private int nextRank(LvsAddress address) {
        if (address.isFallback()) {
            // A fallback rank of -3 or higher goes up by one. Anything lower is clamped to -3.
            return address.getRank() >= -3 ? address.getRank() + 1 : -3;
        } else {
            // A negative short rank is reset to 0 instead of incremented.
            return address.getRank() < 0 ? 0 : address.getRank() + 1;
        }
    }

    public static class RankComparator implements Comparator<LvsAddress> {
        @Override
        public int compare(LvsAddress address1, LvsAddress address2) {
            return compareByRank(address1, address2);
        }

        /**
         * Higher ranks sort first. Ties return 0, and Collections.sort is stable, so equal ranks
         * keep their insertion order.
         */
        public int compareByRank(LvsAddress address1, LvsAddress address2) {
            if (address1.getRank() < address2.getRank()) {
                return 1;
            } else if (address1.getRank() == address2.getRank()) {
                return 0;
            }
            return address1.getRank() > address2.getRank() ? -1 : 0;
        }
    }
}
