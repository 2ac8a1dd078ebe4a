package com.meituan.android.cipstorage;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** An open MMKV and the storages holding it (weakly), which drop it when it is closed. */
class MMKVWrapper {
    final MMKV mmkv;
    private final Set<MMKVObserver> observers = Collections.newSetFromMap(new WeakHashMap<MMKVObserver, Boolean>());

    MMKVWrapper(MMKV mmkv) {
        this.mmkv = mmkv;
    }

    synchronized void addObserver(MMKVObserver observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    synchronized void notifyObservers() {
        for (MMKVObserver observer : observers.toArray(new MMKVObserver[0])) {
            if (observer != null) {
                observer.close();
            }
        }
        observers.clear();
    }
}
