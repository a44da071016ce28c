/*
 * Describes the alarm table of the Samsung clock provider: its content URI, typed column
 * definitions and three fixed option tables for snooze interval, snooze count and briefing
 * interval. The static toSuitable methods map an arbitrary number to the index of the closest
 * table entry through suitableIndexOf. getDefinitions feeds COLUMNS to the ColumnDefinitions base
 * built from the cursor.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * Samsung 時計アプリのアラーム
 */
public class AlarmsColumnsSecClockpackage extends ColumnDefinitions {

	public static final Uri CONTENT_URI =
			Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");
	
	public static final ColumnDefinition _ID = 
			new ColumnDefinition("_id", ColumnType.Long);

	public static final ColumnDefinition ACTIVE = 
			new ColumnDefinition("active", ColumnType.Text);

	public static final ColumnDefinition CREATETIME = 
			new ColumnDefinition("createtime", ColumnType.Text);

	public static final ColumnDefinition ALERTTIME = 
			new ColumnDefinition("alerttime", ColumnType.Text);

	public static final ColumnDefinition ALARMTIME = 
			new ColumnDefinition("alarmtime", ColumnType.Text);

	public static final ColumnDefinition REPEATTYPE = 
			new ColumnDefinition("repeattype", ColumnType.Integer);

	public static final ColumnDefinition NOTITYPE = 
			new ColumnDefinition("notitype", ColumnType.Text);

	public static final ColumnDefinition SNZACTIVE = 
			new ColumnDefinition("snzactive", ColumnType.Text);

	public static final ColumnDefinition SNZDURATION = 
			new ColumnDefinition("snzduration", ColumnType.Text);

	public static final ColumnDefinition SNZREPEAT = 
			new ColumnDefinition("snzrepeat", ColumnType.Text);

	public static final ColumnDefinition SNZCOUNT = 
			new ColumnDefinition("snzcount", ColumnType.Text);

	public static final ColumnDefinition DAILYBRIEF = 
			new ColumnDefinition("dailybrief", ColumnType.Text);

	public static final ColumnDefinition SBDACTIVE = 
			new ColumnDefinition("sbdactive", ColumnType.Text);

	public static final ColumnDefinition SBDDURATION = 
			new ColumnDefinition("sbdduration", ColumnType.Text);

	public static final ColumnDefinition SBDTONE = 
			new ColumnDefinition("sbdtone", ColumnType.Text);

	public static final ColumnDefinition ALARMSOUND = 
			new ColumnDefinition("alarmsound", ColumnType.Text);

	public static final ColumnDefinition ALARMTONE = 
			new ColumnDefinition("alarmtone", ColumnType.Text);

	public static final ColumnDefinition VOLUME = 
			new ColumnDefinition("volume", ColumnType.Text);

	public static final ColumnDefinition SBDURI = 
			new ColumnDefinition("sbduri", ColumnType.Text);

	public static final ColumnDefinition ALARMURI = 
			new ColumnDefinition("alarmuri", ColumnType.Text);

	public static final ColumnDefinition NAME = 
			new ColumnDefinition("name", ColumnType.Text);
	
	/**
	 * Lists all twenty-one declared columns, and getDefinitions reports exactly these.
	 */
	static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		ACTIVE,
		CREATETIME,
		ALERTTIME,
		ALARMTIME,
		REPEATTYPE,
		NOTITYPE,
		SNZACTIVE,
		SNZDURATION,
		SNZREPEAT,
		SNZCOUNT,
		DAILYBRIEF,
		SBDACTIVE,
		SBDDURATION,
		SBDTONE,
		ALARMSOUND,
		ALARMTONE,
		VOLUME,
		SBDURI,
		ALARMURI,
		NAME,
	};

	/**
	 * Each of the three tables below is read by index, so their order matters to the toSuitable
	 * methods.
	 */
	public static final int[] SNZDURATIONS = new int[] {
		3, 5, 10, 15, 30,
	};
	
	public static final int[] SNZREPEATS = new int[] {
		1, 2, 3, 5, 10,
	};
	
	public static final int[] SBDDURATIONS = new int[] {
		3, 5, 10, 15, 30,
	};

	public AlarmsColumnsSecClockpackage(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
	
	/**
	 * Scans the array and returns the first index with an exact match. Otherwise it returns the
	 * index with the smallest absolute difference, and because of the strict less-than, a tie
	 * keeps the earlier index. For example, 4 against {3, 5, ...} gives index 0. An empty array
	 * returns -1.
	 */
	private static int suitableIndexOf(int[] array, int value) {
		int index = -1;
		// Starting from Integer.MAX_VALUE makes the first element the first candidate for ordinary
		// inputs.
		int diff = Integer.MAX_VALUE;
		for (int i = 0; i < array.length; i++) {
			int iDiff = array[i] - value;
			if (iDiff == 0) {
				return i;
			}
			if (Math.abs(iDiff) < Math.abs(diff)) {
				index = i;
				diff = iDiff;
			}
		}
		return index;
	}
	
	/**
	 * あたえらたスヌーズ間隔分(分)に最も適合するSNZDURATIONSのindexを取得する．
	 * @param minutes
	 */
	public static int toSuitableSnzDurationIndex(int minutes) {
		// For 7, the differences to 3, 5 and 10 are 4, 2 and 3, so index 1 (5 minutes) is chosen.
		// An input of 0 gives index 0.
		return suitableIndexOf(SNZDURATIONS, minutes);
	}
	
	/**
	 * あたえらたスヌーズ回数分に最も適合するSNZREPEATSのindexを取得する．
	 * @param count
	 */
	public static int toSuitableSnzRepeatIndex(int count) {
		// Inputs above the table's range map to its last entry. For example, 20 gives index 4
		// (10).
		return suitableIndexOf(SNZREPEATS, count);
	}
	
	/**
	 * あたえらたスヌーズ＆ブリーフィング間隔(分)に最も適合するSBDDURATIONSのindexを取得する．
	 * @param munites
	 */
	public static int toSuitableSbdDurationIndex(int munites) {
		// For 12, the differences to 10 and 15 are 2 and 3, so the result is index 2.
		return suitableIndexOf(SBDDURATIONS, munites);
	}
	
}
