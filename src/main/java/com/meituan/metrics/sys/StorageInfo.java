/*
 * Computes the total and free byte counts of the data partition from StatFs block figures. From
 * Jelly Bean MR2 it uses the long-returning StatFs getters, and before that the int ones.
 */
package com.meituan.metrics.sys;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

class StorageInfo {
    // 内存总大小
    static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = getBlockSize(stat);
        long totalBlocks = getBlockCount(stat);
        // Bytes equal block size times block count. For example, 4096-byte blocks times 1,000,000
        // blocks gives 4,096,000,000. Both factors are already long, so the product does not
        // overflow int.
        return blockSize * totalBlocks;
    }

    //内存剩余可用大小
    static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = getBlockSize(stat);
        long availableBlocks = getAvailableBlockCount(stat);
        // Counts only the blocks available to apps, not every free block.
        return blockSize * availableBlocks;
    }

    /**
     * 获取的是剩余的block的数量
     * @param stat StatFs
     * @return 剩余的block的数量
     */
    private static long getAvailableBlockCount(StatFs stat) {
        // Older releases only offer the int getter, whose result is widened to long here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBlocksLong();
        } else {
            return stat.getAvailableBlocks();
        }
    }

    /**
     * 获取一个block的大小
     * @param stat StatFs
     * @return 一个block的大小
     */
    private static long getBlockSize(StatFs stat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockSizeLong();
        } else {
            return stat.getBlockSize();
        }
    }

    /**
     * 获取全部的block的数量
     * @param stat StatFs
     * @return 全部的block的数量
     */
    private static long getBlockCount(StatFs stat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockCountLong();
        } else {
            return stat.getBlockCount();
        }
    }

}
