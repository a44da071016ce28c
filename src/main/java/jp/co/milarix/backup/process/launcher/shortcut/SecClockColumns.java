/*
 * Names the twenty-one columns of the alarm table at CONTENT_URI, all Text except ID (Long) and
 * REPEAT_TYPE (Integer), and gives them to MappedCursor through getColumns. Three arrays list the
 * snooze setting values, and the three nearest...Index methods turn any integer into the index of
 * the closest entry in one of them through the shared nearestIndex scan. The protected constructor
 * passes a null cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.net.Uri;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * アラーム情報テーブル
 */
public class SecClockColumns extends MappedCursor {

	public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");
	
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	
	public static final ColumnSpec ACTIVE = new ColumnSpec("active", ColumnType.Text);
	
	public static final ColumnSpec CREATE_TIME = new ColumnSpec("createtime", ColumnType.Text);
	
	public static final ColumnSpec ALERT_TIME = new ColumnSpec("alerttime", ColumnType.Text);

	public static final ColumnSpec ALARM_TIME = new ColumnSpec("alarmtime", ColumnType.Text);
	
	public static final ColumnSpec REPEAT_TYPE = new ColumnSpec("repeattype", ColumnType.Integer);
	
	public static final ColumnSpec NOTI_TYPE = new ColumnSpec("notitype", ColumnType.Text);
	
	public static final ColumnSpec SNZ_ACTIVE = new ColumnSpec("snzactive", ColumnType.Text);
	
	public static final ColumnSpec SNZ_DURATION = new ColumnSpec("snzduration", ColumnType.Text);
	
	public static final ColumnSpec SNZ_REPEAT = new ColumnSpec("snzrepeat", ColumnType.Text);

	public static final ColumnSpec SNZ_COUNT = new ColumnSpec("snzcount", ColumnType.Text);

	public static final ColumnSpec DAILY_BRIEF = new ColumnSpec("dailybrief", ColumnType.Text);
	
	public static final ColumnSpec SBD_ACTIVE = new ColumnSpec("sbdactive", ColumnType.Text);

	public static final ColumnSpec SBD_DURATION = new ColumnSpec("sbdduration", ColumnType.Text);
	
	public static final ColumnSpec SBD_TONE = new ColumnSpec("sbdtone", ColumnType.Text);
	
	public static final ColumnSpec ALARM_SOUND = new ColumnSpec("alarmsound", ColumnType.Text);
	
	public static final ColumnSpec ALARM_TONE = new ColumnSpec("alarmtone", ColumnType.Text);
	
	public static final ColumnSpec VOLUME = new ColumnSpec("volume", ColumnType.Text);
	
	public static final ColumnSpec SBD_URI = new ColumnSpec("sbduri", ColumnType.Text);
	
	public static final ColumnSpec ALARM_URI = new ColumnSpec("alarmuri", ColumnType.Text);

	public static final ColumnSpec NAME = new ColumnSpec("name", ColumnType.Text);
	
	static final ColumnSpec[] COLUMNS = {
		ID,
		ACTIVE,
		CREATE_TIME,
		ALERT_TIME,
		ALARM_TIME,
		REPEAT_TYPE,
		NOTI_TYPE,
		SNZ_ACTIVE,
		SNZ_DURATION,
		SNZ_REPEAT,
		SNZ_COUNT,
		DAILY_BRIEF,
		SBD_ACTIVE,
		SBD_DURATION,
		SBD_TONE,
		ALARM_SOUND,
		ALARM_TONE,
		VOLUME,
		SBD_URI,
		ALARM_URI,
		NAME
	};
	
	/**
	 * Same values as SNOOZE_REPEATS but a separate array, so either can change without the other.
	 */
	public static final int[] SNOOZE_DURATIONS = {
		3, 5, 10, 15, 30
	};
	
	public static final int[] SNOOZE_COUNTS = {
		1, 2, 3, 5, 10
	};
	
	public static final int[] SNOOZE_REPEATS = {
		3, 5, 10, 15, 30
	};
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	/**
	 * 一致する選択肢のインデックス、なければ最も近い選択肢のインデックスを返す（選択肢が空なら -1）
	 */
	private static int nearestIndex(int[] opts, int val) {
		int nearestIdx = -1;
		int minDiff = Integer.MAX_VALUE;
		for(int i = 0; i < opts.length; i++) {
			int opt = opts[i];
			int diff = opt-val;
			// An exact match returns at once, so later entries are not examined.
			if(diff == 0) {
				return i;
			} else if(Math.abs(diff) < Math.abs(minDiff)) {
				minDiff = diff;
				nearestIdx = i;
			}
		}
		// Every entry is scanned, so the options need not be sorted; the result is an index, and
		// the chosen value is the array entry at that index.
		return nearestIdx;
	}

	/**
	 * With val 20 the distances to 3, 5, 10, 15 and 30 are 17, 15, 10, 5 and 10, so the result is
	 * index 3 (15).
	 */
	public static int nearestSnoozeDurationIndex(int val) {
		return nearestIndex(SNOOZE_DURATIONS, val);
	}

	public static int nearestSnoozeCountIndex(int val) {
		return nearestIndex(SNOOZE_COUNTS, val);
	}

	public static int nearestSnoozeRepeatIndex(int val) {
		return nearestIndex(SNOOZE_REPEATS, val);
	}
	
	protected SecClockColumns() {
		super(null);	
	}
}
