package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.milarix.common.ContextUtils;

/**
 * SharedPreference関係のユーティリティクラス。
 *
 */
public class PreferenceHelper {
	
	/**
	 * 文字列PreferenceValueを取得する。
	 * @param context コンテキスト
	 * @param key キー
	 * @param defValue デフォルト値
	 * @return 保存されている値か、無ければデフォルト値
	 */
	public static String getString(Context context, String key, String defValue) {
		// All methods here use the default preferences from ContextUtils. Reading a key stored
		// with another type throws ClassCastException instead of returning the default.
		return ContextUtils.getDefaultPrefs(context).getString(key, defValue);
	}
	
	/**
	 * 真偽値PreferenceValueを取得する。
	 * @param context コンテキスト
	 * @param key キー
	 * @param defValue デフォルト値
	 * @return 保存されている値か、無ければデフォルト値
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return ContextUtils.getDefaultPrefs(context).getBoolean(key, defValue);
	}
	
	/**
	 * Long値PreferenceValueを取得する。
	 * @param context コンテキスト
	 * @param key キー
	 * @param defValue デフォルト値
	 * @return 保存されている値か、無ければデフォルト値
	 */
	public static long getLong(Context context, String key, long defValue) {
		return ContextUtils.getDefaultPrefs(context).getLong(key, defValue);
	}
	
	/**
	 * int値PreferenceValueを取得する。
	 * @param context コンテキスト
	 * @param key キー
	 * @param defValue デフォルト値
	 * @return 保存されている値か、無ければデフォルト値
	 */
	public static int getInt(Context context, String key, int defValue) {
		return ContextUtils.getDefaultPrefs(context).getInt(key, defValue);
	}
	
	/**
	 * int値PreferenceValueを保存する。
	 * @param context コンテキスト
	 * @param key キー
	 * @param value 値
	 * @return 成功したらtrue
	 */
	public static boolean putInt(Context context, String key, int value) {
		final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	/**
	 * 文字列PreferenceValueを保存する。
	 * @param context コンテキスト
	 * @param key キー
	 * @param value 値
	 * @return 成功したらtrue
	 */
	public static boolean putString(Context context, String key, String value) {
		final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit() writes synchronously, and false means the value may not have reached storage.
		// Passing null as the value acts like removing the key.
		return editor.commit();
	}
	
	/**
	 * 真偽値PreferenceValueを保存する。
	 * @param context コンテキスト
	 * @param key キー
	 * @param value 値
	 * @return 成功したらtrue
	 */
	public static boolean putBoolean(Context context, String key, boolean value) {
		final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// Uses the same synchronous commit as putString.
		return editor.commit();
	}
	
	/**
	 * Long値PreferenceValueを保存する。
	 * @param context コンテキスト
	 * @param key キー
	 * @param value 値
	 * @return 成功したらtrue
	 */
	public static boolean putLong(Context context, String key, long value) {
		final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	
	/**
	 * キーを持つかどうかを返す。
	 * @param context コンテキスト
	 * @param key キー
	 * @return 持っていたらtrue
	 */
	public static boolean hasKey(Context context, String key) {
		final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		// Returns true for a value of any stored type, not only the type a later getter expects.
		return prefs.contains(key);
	}
	
	/**
	 * キーを削除する。
	 * @param context コンテキスト
	 * @param key キー
	 * @return 成功したらtrue
	 */
	public static boolean removeKey(Context context, String key) {
		final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		// Removing a key that is absent still commits.
		return editor.commit();
	}

}
