package com.meituan.android.cipstorage;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where a config's data lives: &lt;root&gt;/&lt;channel&gt;/&lt;namespace&gt;/ with the MMKV in "mmkv" and
 * each stored object in a file of "objects" named by the digest of its key. The root is
 * files/cips (where CipStorageDirs puts the channel folders) or cache/cips.
 */
class KeyUtil {

    static String rootDirPath(boolean files) {
        return new File(files ? StorageEnvironment.context.getFilesDir() : StorageEnvironment.context.getCacheDir(), "cips").getPath();
    }

    static String configFilePath(StorageConfig config, boolean files) {
        return rootDirPath(files) + File.separator + config.channel + File.separator + config.namespace;
    }

    static String mapDirPath(StorageConfig config) {
        return configFilePath(config, true) + File.separator + "mmkv";
    }

    static String objectDirPath(StorageConfig config) {
        return configFilePath(config, true) + File.separator + "objects";
    }

    /** The prefix of the object files of the config; a key's digest completes the path. */
    static String configKey(StorageConfig config) {
        return objectDirPath(config) + File.separator;
    }

    static String digest(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
