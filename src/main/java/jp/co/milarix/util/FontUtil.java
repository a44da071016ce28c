/*
 * Resolves Typeface objects for month titles, day numbers and body text, either from font files on
 * storage or from app assets, and caches them by path. The one-argument getters read a path from
 * the shared preferences and hand it to their two-argument forms. Those forms use the file if it
 * exists, fall back to a bundled asset, and on release "1.5" create fonts directly without the
 * cache. Both getTypefase overloads share one map and one lock, so an asset path and a file path
 * with the same string share one entry.
 */
package jp.co.milarix.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

import jp.co.milarix.JSDefine;

public class FontUtil {

	
	private static final String FONT_STRAGE_SD_PATH = "/sdcard/quatefen/fonts/";
	
	/**
	 * Keyed by the exact path string given; only typefaces that were created successfully are
	 * stored, so a failing path is tried again on every call.
	 */
	private static HashMap<String, Typeface> typefaceMap = new HashMap<String, Typeface>();
	
	/**
	 * Guards every read and write of typefaceMap, and creation happens while it is held, so two
	 * threads never build the same font at once.
	 */
	private static Object sycnObject = new Object();

	/**
	 * フォントファイルの存在するフォルダのパスを返します。
	 * 
	 * @return マスターフォルダのPATH
	 */
	public static String getFontStragePath(){
		return FONT_STRAGE_SD_PATH;
	}
	
	/**
	 * assets内にあるFontファイルよりTypeFaceを取得します。
	 * 
	 * @param context
	 * @param fontPath フォントファイルのパス
	 * @return Typeface または、Typeface.DEFAULT（パスが空文字の場合はnull）
	 */
	public static Typeface getTypefase(Context context, String fontPath){
		Typeface cache = null;
		// Only the empty string returns null here; a null path still goes to the cache lookup,
		// which a HashMap accepts as a key.
		if (fontPath != null && fontPath.length() == 0) {
			cache = null;
		} else {
			synchronized (sycnObject) {
				cache = typefaceMap.get(fontPath);
				if(cache == null){
					try {
						cache = Typeface.createFromAsset(context.getAssets(), fontPath);
						typefaceMap.put(fontPath, cache);
					} catch (Exception e) {
						// A creation failure yields Typeface.DEFAULT, which is not cached.
						cache = Typeface.DEFAULT;
					}
				}
			}
		}
		return cache; 
	}
	
	/**
	 * フォントストレージよりTypeFaceを取得します。
	 * 
	 * @param fontPath フォントファイルのパス
	 * @return
	 */
	public static Typeface getTypefase(String fontPath){
		synchronized (sycnObject) {
			Typeface cache = typefaceMap.get(fontPath);
			if(cache == null){
				try {
					File f = new File(fontPath);
					cache = Typeface.createFromFile(f);
					typefaceMap.put(fontPath, cache);
				} catch (Exception e) {
					cache = Typeface.DEFAULT;
				}
			}
			return cache; 
		}
	}
	
	
	/**
	 * 月名のタイトルに使用するフォントを取得します。
	 * （月名のフォント設定を取得して適用します。）<br>
	 * その設定値が無効な場合は、assets/fonts/cmuntb.otf (英語のみ) または
	 * assets/fonts/cmunst.otf (日本語を含む) を使用します。
	 * 
	 * @param context 
	 * @return
	 */
	public static Typeface getMonthNameFont(Context context) {
		return getMonthNameFont(context, Util.getPref(context).getString(JSDefine.KEY_MONTH_FONT_SETTING, null));
	}
	
	/**
	 * 日付番号のフォントを取得します。
	 * （番号のフォント設定を取得して適用します。）<br>
	 * 設定値が「default」の場合は Typeface.DEFAULT を使用します。<br>
	 * その設定値が無効な場合は、assets/fonts/cmuntb.otf を使用します。
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getNumberFont(Context context) {
		return getNumberFont(context, Util.getPref(context).getString(JSDefine.KEY_NUMBER_FONT_SETTING, null));
	}
	
	/**
	 * 通常文字（本文など）のフォントを取得します。
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getTextFont(Context context) {
		// With the default "", getTextFont(context, String) finds neither a file nor an asset, so
		// the result ends up as Typeface.DEFAULT.
		return getTextFont(context, Util.getPref(context).getString("preference_font_file", ""));
	}
	
	
	/**
	 * 月名のタイトルに使用するフォントを取得します。<br>
	 * ・フォント設定を取得して適用します。<br>
	 * ・その設定値が無効な場合は、assets/fonts/cmunst.otf (日本語を含む) または
	 * assets/fonts/cmuntb.otf (英語のみ) を取得します。
	 * 
	 * @param context 
	 * @return Typeface
	 */
	public static Typeface getMonthNameFont(Context context, String font) {
		Typeface ret;
		// Android1.5はキャッシュを使わずassetsから直接生成する
		if (Build.VERSION.RELEASE.equals("1.5")) {
			if(Util.isKanji(context)){
				ret = Typeface.createFromAsset(context.getAssets(), "fonts/cmunst.otf");
			}else{
				ret = Typeface.createFromAsset(context.getAssets(), "fonts/cmuntb.otf");
			}
		} else {
			// 月用のフォント
			File f = (font != null) ? new File(font) : null;
			// A configured path is used only if the file exists at the time of the call; otherwise
			// the bundled asset is chosen according to Util.isKanji.
			if (f != null && f.exists()) {
				ret = getTypefase(font);
			} else {
				
				// 設定がない場合デフォルトのフォントを利用
				if(Util.isKanji(context)){
					ret = getTypefase(context, "fonts/cmunst.otf");
				}else{
					ret = getTypefase(context, "fonts/cmuntb.otf");
				}
			}
		}
		return ret;
	}
	

	/**
	 * 日付番号のフォントを取得します。
	 * 
	 * @param context
	 * @param font
	 * @return Typeface
	 */
	public static Typeface getNumberFont(Context context, String font) {
		Typeface ret = null;
		
		// Android1.5はキャッシュを使わずassetsから直接生成する
		if (Build.VERSION.RELEASE.equals("1.5")) {
			ret = Typeface.createFromAsset(context.getAssets(), "fonts/cmuntb.otf");
		} else {
			// 日付番号のフォントが「default（Typeface.DEFAULT）」の場合、
			// デフォルトフォントを返す
			if ("default".equals(font)) {
				ret = Typeface.DEFAULT;
			} else {
				File f = (font != null) ? new File(font) : null;
				if (f != null && f.exists()) {
					// 指定されたフォントが存在する場合、そのフォントを返す。
					ret = getTypefase(font);
				} else {
					ret = getTypefase(context, "fonts/cmuntb.otf");
				}
			}
		}
		return ret;
	}
	
	/**
	 * 通常文字（本文など）のフォントを取得します。
	 * 
	 * @param context
	 * @param font
	 * @return
	 */
	public static Typeface getTextFont(Context context, String font) {
		Typeface ret = null;
		// 取得できない場合はデフォルトフォントを利用
		if (Build.VERSION.RELEASE.equals("1.5")) {
			ret = Typeface.DEFAULT;
		} else {
	    	// An existing file is loaded from storage; anything else, including "", is treated as
	    	// an asset path, and for "" getTypefase returns null, which becomes Typeface.DEFAULT
	    	// below.
	    	File f = new File(font);
			if (f.exists()) {
				ret = getTypefase(font);
			} else {
				ret = getTypefase(context, font);
			}
			if (ret == null) {
				ret = Typeface.DEFAULT;
			}
		}
		return ret;
	}
	
}
