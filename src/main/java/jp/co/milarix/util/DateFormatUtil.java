package jp.co.milarix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日時の書式化。
 */
public class DateFormatUtil {

	/**
	 * @param pattern {@link SimpleDateFormat} の書式 (例 "yyyy/MM/dd HH:mm")
	 * @param millis エポックからのミリ秒 (端末のタイムゾーンで書く)
	 */
	public static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
