/*
 * Measures time from creation with the monotonic SystemClock.elapsedRealtime, which keeps counting
 * through deep sleep, and also records the wall-clock start time. lap() reports the time since the
 * previous lap, or since creation for the first lap.
 */
package jp.co.milarix.util;

import android.os.SystemClock;

/**
 * 時間を計測するタイマー。
 */
public class StopWatch {

	/**
	 * 開始時間
	 */
	public final long	start;

	/**
	 * 最新の部分計測時間
	 */
	public long			latestLap	= -1;

	/**
	 * 開始時刻
	 */
	private final long	real;

	/**
	 * 最新の部分計測時刻
	 */
	private long		lapReal;

	/**
	 * プライベートコンストラクタです。
	 */
	private StopWatch() {
		start = System.currentTimeMillis();
		real = SystemClock.elapsedRealtime();
		lapReal = real;
	}

	/**
	 * 開始します。
	 * 
	 * @return StopWatch
	 */
	public static StopWatch start() {
		return new StopWatch();
	}

	/**
	 * 経過時間を返します。
	 * 
	 * @return 経過時間
	 */
	public long elapsed() {
		return SystemClock.elapsedRealtime() - real;
	}

	/**
	 * Lap時間を取得します。
	 * 
	 * @return Lap時間
	 */
	public long lap() {
		final long current = SystemClock.elapsedRealtime();
		// latestLap stays -1 until the first call; moving lapReal to now makes consecutive laps
		// adjoin without overlapping.
		latestLap = current - lapReal;
		lapReal = current;
		return latestLap;
	}

}
