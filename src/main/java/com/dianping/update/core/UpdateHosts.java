/*
 * Constant host names, inherited by every implementing class.
 */
package com.dianping.update.core;

public interface UpdateHosts {
    String[] HOSTS = new String[]{
            "www.static-files.example/sc",
            "storage-backup.example",
            "storage.example"};
}
