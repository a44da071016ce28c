package jp.co.milarix;

import jp.co.milarix.style.BuiltInStyles;

/**
 * 表示スタイルとフォントの設定の定義。
 */
public class JSDefine {

	/** プリセットのスタイル名 (assets/styles/名前/style.txt)。先頭が既定。 */
	public static final String[] STYLENAME_PRESETS = BuiltInStyles.STYLE_NAMES;

	/** 月名フォントの設定キー */
	public static final String KEY_MONTH_FONT_SETTING = "preference_font_month";

	/** 数字フォントの設定キー */
	public static final String KEY_NUMBER_FONT_SETTING = "preference_font_number";
}
