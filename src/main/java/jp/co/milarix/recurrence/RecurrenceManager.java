/*
 * Expands recurrence definitions into one t_recurrence_instance row per occurrence.
 * acquireInstanceRange opens a writable database, runs the expansion in a transaction and then
 * vacuums. The expansion first deletes earlier rows of the definition's kind. It then builds an
 * iterator for each source row and inserts begin, end, Julian day and minute-of-day values for
 * each occurrence up to the range end. The handle is shared through mDb.
 */
package jp.co.milarix.recurrence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

import java.text.ParseException;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * 繰り返しレコードを管理する
 */
public class RecurrenceManager {
	private static final String TAG = "RecurrenceManager";
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Set only as a side effect of getReadable or getWritable.
	 */
	private SQLiteDatabase mDb;

	/**
	 * コンストラクタ
	 * @param openHelper 使用するHelper
	 */
	public RecurrenceManager(SQLiteOpenHelper openHelper) {
		this.mOpenHelper = openHelper;
	}

	/**
	 * 指定されたRecurrenceDefから指定期間中に必要な繰り返し結果を算出し、レコードを作成する
	 * @param recDef 繰り返し情報の持ち主
	 * @param startDateMills 対象開始日時
	 * @param endDateMills 対象終了日時
	 */
	public void acquireInstanceRange(RecurrenceDef recDef, long startDateMills, long endDateMills) {
		SQLiteDatabase db = this.getWritable();
		// Deletes and inserts commit together; if anything throws, setTransactionSuccessful is
		// skipped and the earlier instance rows stay.
		db.beginTransaction();
		try {
			this.acquireInstanceRangeLocked(recDef, startDateMills, endDateMills);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// SQLite rejects VACUUM inside a transaction, so it runs only after endTransaction, and
		// not at all when the expansion throws.
		db.execSQL("vacuum");
	}
	
	/**
	 * {@link #acquireInstanceRange(RecurrenceDef, long, long)}の実装。
	 * トランザクション下で実行されるのでそちらを見よ。
	 * @param recDef 繰り返し情報の持ち主
	 * @param startDateMills 対象開始日時
	 * @param endDateMills 対象終了日時
	 */
	public void acquireInstanceRangeLocked(RecurrenceDef recDef, long startDateMills, long endDateMills) {
		// Uses mDb, so a getWritable call must come first, as acquireInstanceRange does.
		SQLiteDatabase db = mDb;
		int refKind = recDef.getRefKind();
		ContentValues cv = new ContentValues();
		Time time = new Time();
		
		time.set(startDateMills);
		// Time keeps whole seconds, so this drops any millisecond part of the start before it is
		// used to advance each iterator.
		long newStartMills = time.toMillis(false);
		
		// 前回の算出結果をクリアする
		db.delete(RecurrenceInstanceColumns.TABLE_NAME, RecurrenceInstanceColumns.REF_KIND.name + "=?",
				new String[] { String.valueOf(refKind) });
		// Every earlier row of this kind was removed above, whatever its range, so afterwards the
		// table holds only this run's occurrences for the kind.
		Cursor src = recDef.querySource(db, startDateMills, endDateMills);
		try {
			while (src.moveToNext()) {
				// Each occurrence keeps the source row's length: with dtstart 10:00 and dtend
				// 11:30 the duration is 5,400,000 ms, so an occurrence at 14:00 ends at 15:30.
				long dtstart = recDef.getDtStart(src);
				long dtend = recDef.getDtEnd(src);
				// 事前算出
				long duration = dtend - dtstart;
				PrimitiveDateIterator iter;
				try {
					iter = recDef.factDateIterator(src, startDateMills, endDateMills);
				} catch (ParseException e) {
					// A row whose recurrence text fails to parse is logged and skipped, and the
					// remaining rows are still expanded.
					Log.w(TAG, "invalid rdata! [kind:" + recDef.getRefKind() + "id:" + recDef.getRefId(src) + "]", e);
					continue;
				}
				// イテレータへ次回イベントを進める。これ以前に計算不要。
				iter.advanceTo(newStartMills);
				
				// The break relies on occurrences arriving in ascending order. An occurrence that
				// starts inside the range but ends after it is still written.
				while (iter.hasNext()) {
					long begin = iter.next();
					// 対象期間を過ぎたら算出を打ち切る
					if (begin > endDateMills) {
						break;
					}
					long end = begin + duration;
					time.set(begin);
					// Each set() refreshes gmtoff, so every day number uses the offset in effect
					// at that instant; endDay can be later than startDay.
					int startDay = Time.getJulianDay(begin, time.gmtoff);
					time.set(end);
					int endDay = Time.getJulianDay(end, time.gmtoff);
					
					time.set(begin);
					// Minutes since local midnight, ignoring seconds: 13:45 gives 13 * 60 + 45 =
					// 825.
					int startMinute = time.hour * 60 + time.minute;
					time.set(end);
					int endMinute = time.hour * 60 + time.minute; 
					long refId = recDef.getRefId(src);

					// cv is reused, but all eight keys are overwritten each time, so no value
					// carries over from the previous occurrence.
					cv.put(RecurrenceInstanceColumns.REF_KIND.name, refKind);
					cv.put(RecurrenceInstanceColumns.REF_ID.name, refId);
					cv.put(RecurrenceInstanceColumns.BEGIN.name, begin);
					cv.put(RecurrenceInstanceColumns.END.name, end);
					cv.put(RecurrenceInstanceColumns.START_DAY.name, startDay);
					cv.put(RecurrenceInstanceColumns.END_DAY.name, endDay);
					cv.put(RecurrenceInstanceColumns.START_MINUTE.name, startMinute);
					cv.put(RecurrenceInstanceColumns.END_MINUTE.name, endMinute);
					mDb.insert(RecurrenceInstanceColumns.TABLE_NAME, null, cv);
				}
			}
		} finally {
			if(null != src){
				src.close();
			}
		}
	}

	/**
	 * 参照用データベースを取得する
	 * @return
	 */
	protected SQLiteDatabase getReadable(){
		return mDb = mOpenHelper.getReadableDatabase();
	}
	/**
	 * 更新用データベースを取得する
	 * @return
	 */
	protected SQLiteDatabase getWritable(){
		return mDb = mOpenHelper.getWritableDatabase();
	}
	
	/**
	 * 繰り返しの解析をしやすくするための繰り返しインスタンステーブル.<p>
	 * 一定期間の繰り返しを展開し、それぞれを１レコードとして作る。
	 */
	public static class RecurrenceInstanceColumns extends ColumnDefinitions {

		public static final String TABLE_NAME = "t_recurrence_instance";
		public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);

		/**
		 * 繰り返し情報の持ち主が指定する種別値
		 */		
		public static final ColumnDefinition REF_KIND = new ColumnDefinition("ref_kind", ColumnType.Integer);
		/**
		 * 繰り返し情報の持ち主のキー値
		 */		
		public static final ColumnDefinition REF_ID = new ColumnDefinition("ref_id", ColumnType.Long);
		/**
		 * 繰り返し算出した開始点
		 */
		public static final ColumnDefinition BEGIN = new ColumnDefinition("begin", ColumnType.Long);
		/**
		 * BEGINに繰り返し持ち主のdurationをたした終了点
		 */
		public static final ColumnDefinition END = new ColumnDefinition("end", ColumnType.Long);
		/**
		 * 開始点から算出したユリウス日
		 */		
		public static final ColumnDefinition START_DAY = new ColumnDefinition("start_day", ColumnType.Long);
		/**
		 * 終了点から算出したユリウス日
		 */		
		public static final ColumnDefinition END_DAY = new ColumnDefinition("end_day", ColumnType.Long);
		/**
		 * 開始時刻を0:00を0分、23:59を23＊60+59分として表した時刻数値
		 */		
		public static final ColumnDefinition START_MINUTE = new ColumnDefinition("start_minute", ColumnType.Long);
		/**
		 * 終了時刻を0:00を0分、23:59を23＊60+59分として表した時刻数値
		 */		
		public static final ColumnDefinition END_MINUTE = new ColumnDefinition("end_minute", ColumnType.Long);
		
		/**
		 * getDefinitions returns this same array, _ID first.
		 */
		public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID,
			REF_KIND, REF_ID,
			BEGIN, END,
			START_DAY, END_DAY,
			START_MINUTE, END_MINUTE,
		};
		public RecurrenceInstanceColumns(Cursor c) {
			super(c);
		}

		@Override
		public ColumnDefinition[] getDefinitions() {
			return COLUMNS;
		}
	}
}
