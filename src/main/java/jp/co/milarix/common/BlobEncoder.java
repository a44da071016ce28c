/*
 * Converts between binary data and Base64 text, delegating both directions to the project's Base64
 * class.
 */
package jp.co.milarix.common;

import jp.co.milarix.util.Base64;

/**
 * バイナリ値をテキストに符号化する (Base64)。
 */
public class BlobEncoder {

	public static String encode(byte[] data) {
		return Base64.encodeBytes(data);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text);
	}
}
