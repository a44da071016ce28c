package jp.co.milarix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 暗号化ユーティリティ。
 */
public class EncryptionUtil {

	/**
	 * SHA-1 digest of the UTF-8 bytes of s. Both the algorithm and the charset are always
	 * available, so a failure is an Error.
	 */
	public static byte[] digest(String s) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new Error(e);
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}
}
