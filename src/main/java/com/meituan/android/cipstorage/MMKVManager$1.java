/*
 * Removes cached configs for every process, then empties both storage root directories; manager
 * must be set before run.
 */
package com.meituan.android.cipstorage;

import java.io.File;

class MMKVManager$1 implements Runnable {
    MMKVManager manager;

    @Override
    public void run() {
        manager.removeConfigs(ProcessName.getAll());
        MMKVManager.deleteDirectoryContents(new File(KeyUtil.rootDirPath(true)));
        MMKVManager.deleteDirectoryContents(new File(KeyUtil.rootDirPath(false)));
    }
}
