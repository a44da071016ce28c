/*
 * Wraps StatFs and picks, on each call, the long-returning methods from API 18 on and the older
 * int ones below it. Below 18 byte totals are blocks times block size in long arithmetic:
 * 1,000,000 blocks of 4096 bytes give 4,096,000,000, beyond int range. StatFs reads the file
 * system when it is built, so the values describe that moment.
 */
package jp.co.milarix.backup.util;

import android.os.Build;
import android.os.StatFs;

/**
 * APIの差異を吸収する目的で用意されたStatFs.
 */
public class StorageSpace {
	private final StatFs statFs;
	
	public StorageSpace(String path) {
		statFs = new StatFs(path);
	}
	
	@SuppressWarnings("deprecation")
	public long getAvailableBlocks() {
		if (Build.VERSION.SDK_INT < 18) {
			return statFs.getAvailableBlocks();
		} else {
			return statFs.getAvailableBlocksLong();
		}
	}
	
	@SuppressWarnings("deprecation")
	public long getAvailableBytes() {
		if (Build.VERSION.SDK_INT < 18) {
			return getAvailableBlocks() * getBlockSize();
		} else {
			return statFs.getAvailableBytes();
		}		
	}
	
	@SuppressWarnings("deprecation")
	public long getBlockCount() {
		if (Build.VERSION.SDK_INT < 18) {
			return statFs.getBlockCount();
		} else {
			return statFs.getBlockCountLong();
		}
	}
	
	@SuppressWarnings("deprecation")
	public long getBlockSize() {
		if (Build.VERSION.SDK_INT < 18) {
			return statFs.getBlockSize();
		} else {
			return statFs.getBlockSizeLong();
		}
	}
	
	@SuppressWarnings("deprecation")
	public long getTotalBytes() {
		if (Build.VERSION.SDK_INT < 18) {
			return getBlockCount() * getBlockSize();
		} else {
			return statFs.getTotalBytes();
		}
	}
}
