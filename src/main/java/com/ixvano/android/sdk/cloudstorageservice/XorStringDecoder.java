package com.ixvano.android.sdk.cloudstorageservice;

public class XorStringDecoder {
	
	/**
	 * Accept input string data and return it by decrypting it
	 * @param key         Seed
	 * @param in       Input String
	 * @return                 Decrypted Output String
	 */
	public static String decode(int key, String in) {
        try {
            char[] cs = in.toCharArray();
                final int csLen = cs.length;
                for (int i = 0; i != csLen; i++) {
                    cs[i] ^= key++ & 0x5F;
                }
                return String.valueOf(cs, 0, csLen).intern();
        } catch (DecodeException e) {
        }
        return null;
    }
}
