package jp.co.milarix.backup.util;

public class DateUtil {

	/**
	 * 時間に変換する
	 * @param time 変換する値
	 * @return 時間
	 */
	public static long getHour(long time) {
		// Whole hours, truncated: 5,400,000 ms gives 1.
		long ret = 60 * 60 * 1000;
		return time / ret;
	}

	/**
	 * 分に変換する.
	 * @param time 変換する値
	 * @return 分
	 */
	public static long getMinutes(long time) {
		long hour = 60 * 60 * 1000;
		long minutes = 60 * 1000;
		// Keeps only the part below one hour, so 5,400,000 ms gives 30 minutes.
		time = time % hour;
		return time / minutes;
	}
}
