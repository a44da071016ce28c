/*
 * Computes a digest of a byte array with a named MessageDigest algorithm and turns it into
 * lowercase hex, two characters per input byte.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * バイト列のハッシュ値を16進文字列で求める.
 */
public final class HashEncoder {

    /** SHA-256 */
    public static final String HASH_TYPE_SHA = "SHA-256";

    private HashEncoder() {
    }

    /**
     * ハッシュ値を求める.
     * @param data 対象のバイト列
     * @param type ハッシュの種類(MessageDigestのアルゴリズム名)
     * @return 小文字16進のハッシュ値
     * @throws NoSuchAlgorithmException 種類が使えない場合
     */
    public static String encode(byte[] data, String type) throws NoSuchAlgorithmException {
        return toHex(MessageDigest.getInstance(type).digest(data));
    }

    static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking after the shift removes the sign extension of negative bytes: 0xAB (-85)
            // gives high nibble 10 and low nibble 11, which forDigit writes as "ab".
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }
}
