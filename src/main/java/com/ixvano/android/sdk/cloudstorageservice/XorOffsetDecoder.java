package com.ixvano.android.sdk.cloudstorageservice;

public class XorOffsetDecoder {
	
	/**
	 * Accept input string data and return it by decrypting it
	 * @param in       Input String
	 * @param key         Seed
	 * @return                 Decrypted Output String
	 */
	public static String decode(String in, int key) {
        try {
            char[] cs = in.toCharArray();
                final int csLen = cs.length;
                for (int i = 0; i != csLen; i++) {
                    cs[i] ^= key++ & 0x5F;
                }
                return String.valueOf(cs, 0, csLen).intern();
        } catch(StorageException e) {
        }
        return null;
    }
}
