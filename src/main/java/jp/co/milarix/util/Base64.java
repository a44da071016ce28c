/*
 * Null-tolerant wrappers around android.util.Base64. Encoding produces one unbroken line
 * (NO_WRAP), and decoding uses the DEFAULT flags for both String and byte input.
 */
package jp.co.milarix.util;

/**
 * Base64 の符号化と復号 (RFC 2045 の文字セット, 改行なし)。
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		if (source == null) {
			return null;
		}
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		if (s == null) {
			return null;
		}
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static byte[] decode(byte[] source) {
		if (source == null) {
			return null;
		}
		return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
	}
}
