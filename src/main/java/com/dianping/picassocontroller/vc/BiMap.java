/*
 * A Map that also keeps a reverse HashMap from each value back to its key, so lookups work both
 * ways and each value belongs to at most one key. put evicts any key already holding the same
 * value before storing, which keeps the two maps in step. All reads and views come only from the
 * forward map.
 */
package com.dianping.picassocontroller.vc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BiMap<K, V> implements Map<K, V> {

    private HashMap<K, V> forwardMap;

    private HashMap<V, K> reverseMap;

    public BiMap() {
        this.forwardMap = new HashMap<>();
        this.reverseMap = new HashMap<>();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return forwardMap.entrySet();
    }

    @Override
    public Set<K> keySet() {
        return forwardMap.keySet();
    }

    @Override
    public Collection<V> values() {
        return forwardMap.values();
    }

    @Override
    public V put(K key, V value) {
        // Removing the value's previous key enforces one key per value: put("a",1) then put("b",1)
        // leaves only b mapped to 1, and returns null because b had no earlier value.
        K oriKey = reverseMap.remove(value);
        if (oriKey != null) {
            forwardMap.remove(oriKey);
        }
        V oldValue = forwardMap.put(key, value);
        // drop the reverse entry of the value this key held before
        if (oldValue != null) {
            reverseMap.remove(oldValue);
        }
        reverseMap.put(value, key);
        return oldValue;
    }

    public K getKeyByValue(V value) {
        return reverseMap.get(value);
    }

    @Override
    public V remove(Object key) {
        // The forward removal yields the value needed to drop the matching reverse entry.
        V value = forwardMap.remove(key);
        reverseMap.remove(value);
        return value;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        if (map != null) {
            // Each entry goes through put, so entries that share a value collapse to whichever key
            // is iterated last.
            for (K k : map.keySet()) {
                put(k, map.get(k));
            }
        }
    }

    @Override
    public void clear() {
        forwardMap.clear();
        reverseMap.clear();
    }

    @Override
    public int size() {
        return forwardMap.size();
    }

    @Override
    public boolean isEmpty() {
        return forwardMap.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return forwardMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return forwardMap.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return forwardMap.get(key);
    }

}
