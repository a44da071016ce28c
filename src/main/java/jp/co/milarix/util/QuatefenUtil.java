/*
 * Reads the current colour and font settings published by a content provider under the quatefen
 * authority and applies them to a DrawStyle. The constructor queries both provider paths once and
 * keeps the results as name-to-value maps. Later getColor, getTextFont and setStyle calls
 * therefore see that snapshot until a new instance is built. A query returns an empty map when the
 * provider does not resolve the URI or the query throws, and setStyle then leaves every colour
 * field as it was.
 */
package jp.co.milarix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;

import java.util.HashMap;

import jp.co.milarix.style.DrawStyle;

/**
 * ジョルテカスタムスタイルの拡張ユーティリティクラス
 *
 */
public class QuatefenUtil {
	
	/**
	 * Column names requested through PROJECTION_NAMEVALUES and looked up in each returned row.
	 */
	public static final String NAME = "name";
	public static final String VALUE = "value";
	
	private static final String PATH_BASE = "jp.co.milarix.quatefen";
	
	private Context context;
	private HashMap<String, Integer> colorMap;
	private HashMap<String, String> fontMap;
	
	public QuatefenUtil(Context context) {
		this.context = context;
		colorMap = getCurrentColorMap();
		fontMap = getCurrentFontMap();
	}
	
	/**
	 * 現在の背景色等を描画スタイルに設定します。
	 * 
	 * @param ds
	 */
	public void setStyle(DrawStyle ds) {
		Integer newColor;
		
		// Each colour is copied only when the provider supplied it, so an absent name leaves the
		// DrawStyle field unchanged; the provider's title_color goes to ds.text_color.
		newColor = getColor("back_color");
		if (newColor != null) {
			ds.back_color = newColor;
		}
		
		newColor = getColor("back_color_base");
		if (newColor != null) {
			ds.back_color_base = newColor;
		}
		
		newColor = getColor("back_color_selected");
		if (newColor != null) {
			ds.back_color_selected = newColor;
		}
		
		newColor = getColor("day_number_color_base");
		if (newColor != null) {
			ds.day_number_color_base = newColor;
		}
		
		newColor = getColor("title_color");
		if (newColor != null) {
			ds.text_color = newColor;
		}
		
		newColor = getColor("title_header_back_color");
		if (newColor != null) {
			ds.title_header_back_color = newColor;
		}

		newColor = getColor("title_header_text_color");
		if (newColor != null) {
			ds.title_header_text_color = newColor;
		}

		newColor = getColor("line_color");
		if (newColor != null) {
			ds.line_color = newColor;
		}
		
		newColor = getColor("link_color");
		if (newColor != null) {
			ds.link_color = newColor;
		}
		
		newColor = getColor("error_color");
		if (newColor != null) {
			ds.error_color = newColor;
		}
	
		// Unlike the colours, the font is always assigned; with no textFont entry it resolves to
		// Typeface.DEFAULT.
		ds.typeface_general = getTextFont();
	}
	
	/**
	 * ジョルテカスタムスタイルの現在の色を取得します。
	 * <p>
	 * 現在のスタイル以外の色は取得できません。
	 * マップ生成時のもので、スタイルや色などを変更した場合は再度生成など必要です。
	 * </p>
	 * @param name
	 * @return
	 */
	public Integer getColor(String name) {
		// Returns null both for an unknown name and for a name that maps to null.
		if (colorMap.containsKey(name)) {
			Integer color = colorMap.get(name);
			if (color != null) {
				return color;
			}
		}
		return null;
	}
	
	public Typeface getTextFont() {
		Typeface typeface;
		try {
			// A missing textFont entry gives a null path; FontUtil.getTypefase(String) then fails
			// to build the File inside its try block and returns Typeface.DEFAULT.
			String path = fontMap.get("textFont");
			if ((typeface = FontUtil.getTypefase(path)) != null) {
				return typeface;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		typeface = Typeface.DEFAULT;
		
		return typeface;
	}
	
	public String getTextFontPath() {
		String path = fontMap.get("textFont");
		return path;
	}
	
	/**
	 * Jorteの現在のスタイル色設定を色のマップで取得します。
	 * 
	 * @return
	 */
	public HashMap<String, Integer> getCurrentColorMap() {
		HashMap<String, Integer> ret = new HashMap<String, Integer>();
		ContentResolver cr = context.getContentResolver();
		try {
			Uri uri = Uri.parse("content://" + PATH_BASE + "/" + PATH_GET_CURRENT_STYLES);
			// A null type from getType is treated as the provider being unavailable, so the query
			// is skipped and the map stays empty.
			if (cr.getType(uri) != null) {
				// cursorを取得
				Cursor nvs = cr.query(uri, PROJECTION_NAMEVALUES,
						null, null, null);

				if (nvs != null) {
					try {
						int NAME_INDEX = nvs.getColumnIndex(NAME);
						int VALUE_INDEX = nvs.getColumnIndex(VALUE);
						// 各パレットの色を設定
						while (nvs.moveToNext()) {
							String name = nvs.getString(NAME_INDEX);
							Integer value = nvs.getInt(VALUE_INDEX);
							ret.put(name, value);
						}
					} finally {
						nvs.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Jorteの現在のフォント設定をフォントのマップで取得します。
	 * 
	 * @return
	 */
	public HashMap<String, String> getCurrentFontMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		ContentResolver cr = context.getContentResolver();
		try {
			Uri uri = Uri.parse("content://" + PATH_BASE + "/" + PATH_GET_CURRENT_FONTS);
			if (cr.getType(uri) != null) {
				// cursorを取得
				Cursor nvs = cr.query(uri, PROJECTION_NAMEVALUES,
						null, null, null);

				if (nvs != null) {
					try {
						int NAME_INDEX = nvs.getColumnIndex(NAME);
						int VALUE_INDEX = nvs.getColumnIndex(VALUE);
						// 各フォント設定を取得
						while (nvs.moveToNext()) {
							String name = nvs.getString(NAME_INDEX);
							// Font values are kept as strings; getTextFont passes the textFont
							// value to FontUtil as a file path.
							String value = nvs.getString(VALUE_INDEX);
							ret.put(name, value);
						}
					} finally {
						nvs.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	// 名前バリュー用
	public static final String[] PROJECTION_NAMEVALUES = {
			NAME,
			VALUE
	};
	
	// 現在の設定色設定を取得する
	private static final String PATH_GET_CURRENT_STYLES = "quatefen/currentStyles";
	
	// 現在のフォント設定を取得する
	private static final String PATH_GET_CURRENT_FONTS = "quatefen/currentFonts";
	
}
