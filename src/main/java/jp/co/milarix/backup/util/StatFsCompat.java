/*
 * Wraps StatFs so callers get long-valued block and byte counts on any API level. Below API 18
 * (Jelly Bean MR2) it widens the int getters and derives byte counts as blocks times block size.
 * From API 18 on it calls the long and byte methods directly. Every value describes the filesystem
 * at the path last given to the constructor or restat.
 */
package jp.co.milarix.backup.util;

import android.os.Build;
import android.os.StatFs;

public class StatFsCompat {
    private final StatFs IMPL;

    public StatFsCompat(String path) {
        IMPL = new StatFs(path);
    }

    public long getAvailableBlocksLong() {
        // Before API 18 only int getters exist; the result is widened to long, so callers see one
        // type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return IMPL.getAvailableBlocks();
        } else {
            return IMPL.getAvailableBlocksLong();
        }
    }

    public long getAvailableBytes() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Both factors are long, so the product cannot wrap: for example, 1,000,000 blocks of
            // 4096 bytes gives 4,096,000,000, which is too large for an int.
            return getAvailableBlocksLong() * getBlockSizeLong();
        } else {
            return IMPL.getAvailableBytes();
        }
    }

    public long getBlockCountLong() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return IMPL.getBlockCount();
        } else {
            return IMPL.getBlockCountLong();
        }
    }

    public long getBlockSizeLong() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return IMPL.getBlockSize();
        } else {
            return IMPL.getBlockSizeLong();
        }
    }

    /**
     * Free blocks include reserved ones that normal apps cannot use; the available getters exclude
     * them.
     */
    public long getFreeBlocksLong() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return IMPL.getFreeBlocks();
        } else {
            return IMPL.getFreeBlocksLong();
        }
    }

    public long getFreeBytes() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return getFreeBlocksLong() * getBlockSizeLong();
        } else {
            return IMPL.getFreeBytes();
        }
    }

    public long getTotalBytes() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return getBlockCountLong() * getBlockSizeLong();
        } else {
            return IMPL.getTotalBytes();
        }
    }

    /**
     * Re-reads filesystem stats for the new path into the same instance; later getters reflect it.
     */
    public void restat(String path) {
        IMPL.restat(path);
    }

}
