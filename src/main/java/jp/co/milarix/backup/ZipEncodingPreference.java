/*
 * A ListPreference for the ZIP file-name charset, which can also turn a stored value into its
 * label.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ZIPファイル名の文字コードを選ぶ設定項目です。
 */
public class ZipEncodingPreference extends ListPreference {

	public ZipEncodingPreference(Context context) {
		super(context);
	}

	public ZipEncodingPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 値に対応する表示名を返します。
	 * @param value 文字コードの値
	 * @return 表示名。一覧にない値の場合はnull
	 */
	public CharSequence getEntryForValue(String value) {
		int index = findIndexOfValue(value);
		// findIndexOfValue gives -1 for a value not in the list, or for null, so the result is
		// null rather than an out-of-range index.
		return index >= 0 ? getEntries()[index] : null;
	}
}
