/*
 * Thin static wrappers that forward string emptiness and equality checks to TextUtils.
 */
package jp.co.milarix.backup.util;

import android.text.TextUtils;

public class StringUtil {
	private static final String TAG = "StringUtil";
	
	public static boolean isEmpty(String val) {
		return TextUtils.isEmpty(val);
	}
	
	public static boolean equals(String a, String b) {
		return TextUtils.equals(a, b);
	}
}
