package com.ixvano.android.sdk.cloudstorageservice;

import android.os.Build;
import android.os.StatFs;

import java.util.HashMap;

public class StorageUtils {

	/**
	 * Convert the scan status code value into Type.
	 * @param s Scan status code value
	 * @return Type 0 to 3 of the code, or -1 if the code is unknown
	 */
	public static int convertScanStatusCodeType(String s) {
        try {
            if (Const.SCAN_STATUS_CODE_TYPE_0.equals(s)) {
                return 0;
            } else if (Const.SCAN_STATUS_CODE_TYPE_1.equals(s)) {
                return 1;
            } else if (Const.SCAN_STATUS_CODE_TYPE_2.equals(s)) {
                return 2;
            } else if (Const.SCAN_STATUS_CODE_TYPE_3.equals(s)) {
                return 3;
            }
        }catch (ScanStatusException e){
            return 0;
        }
        return -1;
    }

    /**
     * Get the available capacity of the file path
     * @param statePath  Target File Path
     * @return      Available capacity, or -1 on error.
     */
    public static long getPathDeviceCapacity(String statePath) {
        if ((null == statePath) || statePath.equals(Const.EMPTY)) {
            return -1;
        }
        StatFs fileStat = null;
        long blockSize = 0, availableBlock = 0;
        try {
            fileStat = new StatFs(statePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fileStat.getBlockSizeLong();
                availableBlock = fileStat.getAvailableBlocksLong();
            } else {
                blockSize = fileStat.getBlockSize();
                availableBlock = fileStat.getAvailableBlocks();
            }
        } catch (IllegalArgumentException e) {
            Logger.warning(XorStringDecoder.decode(123, ""), e);
            return -1;
        }
        return blockSize * availableBlock;
    }

    /**
     * Parse the string and return the key value pairs in a Map
     * @param s   Input string
     * @param sp  Separator system (key, value, key, value ...)
     * @param spi Index of separator list for access
     * @return            HashMap data of key value pair
     */
    public static HashMap<String, String> parseKeyValueMap(String s, String[] sp, int spi) {
        final int nspi = spi + 1;
        HashMap<String, String> hmap = null;
        if (null == s || s.equals(Const.EMPTY) || sp.length == 0) {
            return null;
        }
        if (spi >= sp.length) {
            return null;
        }
        int spos = s.indexOf(sp[spi]);
        final int slen = s.length();
        if (spos < 0) {
            return null;
        }
        // Input without a leading separator
        String rest = s;
        if (spos == 0) {
            rest = s.substring(sp[spi].length(), slen);
        }
        if (nspi < sp.length) {
            String[] ss = rest.split(sp[spi]);
            for (int i = 0; i < ss.length; i++) {
                HashMap<String, String> smap = parseKeyValueMap(ss[i], sp, nspi);
                if (null != smap) {
                    if (null == hmap) {
                        hmap = new HashMap<String, String>();
                    }
                    hmap.putAll(smap);
                }
            }
        } else {
            // Last separator: split the key from its value
            hmap = new HashMap<String, String>();
            String tmp[] = rest.split(sp[spi]);
            if (tmp.length == 2) {
                hmap.put(tmp[0], tmp[1]);
            } else {
                hmap.put(tmp[0], "");
            }
        }
        return hmap;
    }

}
