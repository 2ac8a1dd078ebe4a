package com.dianping.titans.service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps offline files from being replaced while read: a file may be read unless it is being
 * written, and written only while nobody reads it.
 */
final class ResourceRWGuarder {

    private static final Map<String, Integer> sReaders = new HashMap<>();
    private static final Set<String> sWriting = new HashSet<>();

    private ResourceRWGuarder() {
    }

    /**
     * read true marks one more reader (false while the file is written); false releases one.
     */
    static synchronized boolean checkAndSetRead(String key, boolean read) {
        Integer readers = sReaders.get(key);
        int count = readers == null ? 0 : readers;
        if (read) {
            if (sWriting.contains(key)) {
                return false;
            }
            sReaders.put(key, count + 1);
        } else if (count <= 1) {
            sReaders.remove(key);
        } else {
            sReaders.put(key, count - 1);
        }
        return true;
    }

    /**
     * write true marks the file written (false while it is read); false releases the mark.
     */
    static synchronized boolean checkAndSetWrite(String key, boolean write) {
        if (!write) {
            sWriting.remove(key);
            return true;
        }
        if (sReaders.containsKey(key)) {
            return false;
        }
        sWriting.add(key);
        return true;
    }
}
