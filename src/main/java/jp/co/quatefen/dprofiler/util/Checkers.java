package jp.co.quatefen.dprofiler.util;

import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;

/**
 * チェック系ユーティリティ
 *
 */
public final class Checkers {

	private Checkers(){}

	/**
	 * 数値文字列のチェック
	 *
	 * @param value
	 * @return 数値ならtrue
	 */
	public static boolean isNumeric(String value){

        // Null or empty counts as valid, so callers needing a required value must test emptiness
        // separately.
        if(TextUtils.isEmpty(value)){
            return true;
        }

        // ASCII digits only, with no sign or decimal point: "-1" and "1.5" fail.
        return value.matches("^[0-9]+$");
	}

	/**
	 * 時間文字列のチェック（hh:mm）
	 *
	 * @param value
	 * @return 時間文字列ならtrue
	 */
	public static boolean isTime(String value){

        // Same empty rule. "23:59" passes; "24:00" and "9:30" fail.
        if (TextUtils.isEmpty(value)){
            return true;
        }

        return value.matches("^([0-1][0-9]|[2][0-3]):[0-5][0-9]$");
	}

	/**
	 * 英数字チェック
	 *
	 * @param value
	 * @return 英数字のみならtrue、0文字ならtrue
	 */
	public static boolean isAlphabetNumeric(String value){

        if (TextUtils.isEmpty(value)){
            return true;
        }

        return value.matches("^[a-zA-Z0-9]+$");
	}

	/**
	 * 半角チェック
	 *
	 * @param str
	 * @return 半角ならtrue
	 */
	public static boolean isHankaku(String str) {
		// str must not be null, and an empty string gives true. Any char outside Basic Latin
		// (U+0000–U+007F) fails.
		char[] cs = str.toCharArray();
		for (int i=0; i<cs.length; ++i)
		if (Character.UnicodeBlock.of(cs[i])!= Character.UnicodeBlock.BASIC_LATIN)
		{
			// 違っていたら、そこで戻る
			return false;
		}
		return true;
	}

	/**
	 * 存在チェック
	 *
	 * @param target
	 * @param constraints
	 * @return 存在すればtrue
	 */
	@SafeVarargs
	public static <T> boolean contains(T target, T...constraints){
		// constraints and its elements must be non-null. A null target never matches.
		for(T constraint : constraints){
			if(constraint.equals(target)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 存在チェック
	 *
	 * @param target
	 * @param constraints
	 * @param comparator
	 * @return 存在すればtrue
	 */
	public static <T> boolean contains(T target, T[] constraints, Comparator<T> comparator){
		for(T constraint : constraints){
			// The comparator decides equality here, and a result of 0 counts as a match.
			if(comparator.compare(target, constraint)==0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 比較
	 *
	 * @param dest 比較対象
	 * @param src 比較対象
	 * @return 比較結果
	 */
	@SuppressWarnings("unchecked")
	public static <T> int compare(T dest, T src){
		if(dest==null && src==null){
			return 0;
		}
		if(dest==null){
			return -1;
		}
		if(src==null){
			return 1;
		}
		// Null sorts before any non-null. Non-Comparable values always compare as 0.
		if(dest instanceof Comparable){
			return ((Comparable<T>)dest).compareTo(src);
		}
		return 0;
	}

	/**
	 * 等価比較
	 *
	 * @param dest 比較対象
	 * @param src 比較対象
	 * @return 比較結果
	 */
	public static boolean equals(Object dest, Object src){
		if(dest==null && src==null){
			return true;
		}
		if(dest==null){
			return false;
		}
		if(src==null){
			return false;
		}
		if(dest.equals(src)){
			return true;
		}
		return false;
	}

	/**
	 * 等価比較
	 *
	 * @param dest 比較対象
	 * @param src 比較対象
	 * @return 比較結果
	 */
	public static boolean equals(String dest, String src){
		// Null and "" are equal here, unlike in equals(Object, Object).
		boolean check1 = TextUtils.isEmpty(dest);
		boolean check2 = TextUtils.isEmpty(src);
		if(check1 && check2){
			return true;
		}
		if(check1){
			return false;
		}
		if(check2){
			return false;
		}
		if(dest.equals(src)){
			return true;
		}
		return false;
	}

	/**
	 * 等価比較
	 *
	 * @param dest 比較対象
	 * @param src 比較対象
	 * @return 比較結果
	 */
	public static <T> boolean equals(List<T> dest, List<T> src){
		if(dest==null && src==null){
			return true;
		}
		if(dest==null) {
			return false;
		}
		if(src==null) {
			return false;
		}
		if(dest.size()!=src.size()){
			return false;
		}
		int size = dest.size();
		for(int i=0; i<size; i++){
			T left = dest.get(i);
			T right = src.get(i);
			// Compared element by element in order. A null element equals only a null.
			if(left==null && right==null){
				continue;
			}
			if(left==null) {
				return false;
			}
			if(right==null) {
				return false;
			}
			if(!left.equals(right)){
				return false;
			}
		}

		return true;
	}

	/**
	 * 等価比較
	 *
	 * @param dest 比較対象
	 * @param src 比較対象
	 * @return 比較結果
	 */
	public static boolean equals(int dest, int src){
		return dest==src;
	}

	/**
	 * 等価比較
	 *
	 * @param dest 比較対象
	 * @param src 比較対象
	 * @return 比較結果
	 */
	public static boolean equals(long dest, long src){
		return dest==src;
	}

}
