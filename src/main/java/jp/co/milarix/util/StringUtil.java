package jp.co.milarix.util;

import jp.co.milarix.common.StringUtils;

/**
 * 文字列ユーティリティ。{@link StringUtils} のものに equals を加える。
 */
public class StringUtil extends StringUtils {

	public static boolean equals(String a, String b) {
		return isEqual(a, b);
	}
}
