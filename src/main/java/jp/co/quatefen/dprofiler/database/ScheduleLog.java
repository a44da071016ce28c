/*
 * Records calendar schedule entries in the schedule_logs table of the log database and tracks
 * their upload state. store inserts a REGISTER row unless an identical live row with the same
 * calendar and schedule ids exists. storeDelete writes a DELETE copy of each matching live row and
 * then flags the originals with _deleted=1. The upload side reads rows with _sync_status 0 from
 * the last eight days, marks them done with updateSynchronized, or marks them for retry with
 * updateRetryTarget and counts attempts with updateRetryCount; queryRetry and queryMinRetryCount
 * only return retry targets whose count is under 3. Readers fetch columns by index (0 id, 1 to 7
 * schedule fields, 19 retry count), so they depend on PROJECTION's order.
 */
package jp.co.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.quatefen.dprofiler.location.cell.LatLng;
import jp.co.quatefen.dprofiler.util.Checkers;
import jp.co.quatefen.dprofiler.util.DbUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleLog extends AbstractDao implements LogDbConsts.ScheduleLogs {
	/**
	 * Builds an IN clause over _id with one bound argument per id via DbUtil and returns the
	 * matches oldest first by _inserted_time. It takes an already open database so
	 * updateRetryCount can call it inside its own transaction.
	 */
	private static Cursor queryByIds(SQLiteDatabase db, List<Long> ids) {
		List<String> selectionArgs = new ArrayList<String>();
		String selection = DbUtil.generateSqlInExpression("_id", toStringArray(ids), selectionArgs);

		String orderBy = "_inserted_time";

		return db.query("schedule_logs", PROJECTION, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderBy);
	}
	/**
	 * Public form that opens the log database through LogDbHelper before delegating; the caller
	 * must close the returned cursor.
	 */
	public static Cursor queryByIds(Context context, List<Long> ids) {
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		return queryByIds(db, ids);
	}
	/**
	 * Returns up to maxRecords retry candidates, oldest first. A maxRecords of zero or less passes
	 * a null limit, so every match comes back.
	 */
	public static Cursor queryRetry(Context context, int maxRecords) {
		long now = System.currentTimeMillis();

		// 8日を経過したものは除外する
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(0));
		// 691200000 ms is 8 × 86 400 000, so a row inserted nine days before now falls below this
		// bound and is skipped.
		selectionArgs.add(String.valueOf(now - 691200000L));
		selectionArgs.add(String.valueOf(1));
		// Rows whose _retry_count has reached 3 drop out of this query; updateRetryCount is what
		// raises the count.
		selectionArgs.add(String.valueOf(3));
		String selection = "_sync_status=?"
				+ " AND _inserted_time>=?"
				+ " AND _retry_target=?"
				+ " AND _retry_count<?";

		String orderBy = "_inserted_time";

		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		return db.query("schedule_logs", PROJECTION, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderBy,
				maxRecords <= 0 ? null : String.valueOf(maxRecords));
	}
	/**
	 * Uses the same filter as queryRetry but sorts ascending by _retry_count with a limit of one,
	 * so the single row holds the smallest count among the candidates. Returns -1 when no row
	 * matches or that column is null.
	 */
	public static int queryMinRetryCount(Context context) {
		long now = System.currentTimeMillis();

		// 8日を経過したものは除外する
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(0));
		selectionArgs.add(String.valueOf(now - 691200000L));
		selectionArgs.add(String.valueOf(1));
		selectionArgs.add(String.valueOf(3));
		String selection = "_sync_status=?"
				+ " AND _inserted_time>=?"
				+ " AND _retry_target=?"
				+ " AND _retry_count<?";

		String orderBy = "_retry_count";

		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("schedule_logs", PROJECTION, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderBy,
					"1");
			if (cursor != null && cursor.moveToNext()) {
				// Index 19 is read as the retry count, the same position that updateRetryCount
				// reads.
				Integer retryCount = DbUtil.getInt(cursor, 19);
				if (retryCount != null) {
					return retryCount;
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return -1;
	}
	/**
	 * Unlike queryRetry this ignores the retry flag and count, so it returns every unsynchronized
	 * row from the last eight days.
	 */
	public static Cursor queryUnsynchronized(Context context, int maxRecords) {
		long now = System.currentTimeMillis();

		// 8日を経過したものは除外する
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(0));
		selectionArgs.add(String.valueOf(now - 691200000L));
		String selection = "_sync_status=?"
				+ " AND _inserted_time>=?";

		String orderBy = "_inserted_time";

		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		return db.query("schedule_logs", PROJECTION, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderBy,
				maxRecords <= 0 ? null : String.valueOf(maxRecords));
	}
	/**
	 * Setting _sync_status to 1 removes the rows from all three upload queries above. The single
	 * transaction makes all the updates commit together or not at all, and an id with no row
	 * updates nothing.
	 */
	public static void updateSynchronized(Context context, List<Long> ids) {
		long now = System.currentTimeMillis();

		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (Long id : ids) {
				values.clear();
				values.put("_sync_status", 1);
				values.put("_modified_time", now);

				db.update("schedule_logs", values, "_id=?", new String[]{ String.valueOf(id) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Flags rows with _retry_target 1 so queryRetry and queryMinRetryCount can pick them up;
	 * _retry_count is left unchanged.
	 */
	public static void updateRetryTarget(Context context, List<Long> ids) {
		long now = System.currentTimeMillis();

		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (Long id : ids) {
				values.clear();
				values.put("_retry_target", 1);
				values.put("_modified_time", now);

				db.update("schedule_logs", values, "_id=?", new String[]{ String.valueOf(id) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Reads each row and writes count plus one inside one transaction. A null count becomes 1, and
	 * a row at 2 becomes 3 and so leaves the retry queries. Ids without a row are skipped, because
	 * only rows the cursor returns are updated.
	 */
	public static void updateRetryCount(Context context, List<Long> ids) {
		long now = System.currentTimeMillis();

		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = queryByIds(db, ids);
			try {
				ContentValues values = new ContentValues();
				while (cursor != null && cursor.moveToNext()) {
					values.clear();

					Long id = DbUtil.getLong(cursor, 0);
					Integer retryCount = DbUtil.getInt(cursor, 19);
					values.put("_retry_count", retryCount == null ? 1 : retryCount + 1);
					values.put("_modified_time", now);

					db.update("schedule_logs", values, "_id=?", new String[]{ String.valueOf(id) });
				}
				db.setTransactionSuccessful();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Finds live (_deleted 0) REGISTER rows for one calendar and schedule id pair; store uses
	 * these for its duplicate check.
	 */
	private static Cursor querySchedules(SQLiteDatabase db, String calendarId, String scheduleId) {
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(0));
		selectionArgs.add(calendarId);
		selectionArgs.add(scheduleId);
		selectionArgs.add(String.valueOf(LogDbConsts.ScheduleLogs.Status.REGISTER.value()));
		String selection = "_deleted=?"
				+ " AND calendar_id=?"
				+ " AND schedule_id=?"
				+ " AND status_flag=?";

		String orderBy = "_inserted_time";

		return db.query("schedule_logs", PROJECTION, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderBy);
	}

	/**
	 * Returns the id of the matching existing row or of the newly inserted row, and insertOrThrow
	 * raises an SQL exception if the insert fails. The caller supplies the database and any
	 * transaction.
	 */
	static Long store(SQLiteDatabase db,
			String calendarId, String scheduleId, String scheduleTitle, long scheduleStart, long scheduleEnd,
			String scheduleLocation, String timezoneId, LatLng location, List<String> tags) {
		Cursor cursor = querySchedules(db, calendarId, scheduleId);

		try {
			while (cursor != null && cursor.moveToNext()) {
				String _scheduleTitle = DbUtil.getString(cursor, 3);
				Long _scheduleStart = DbUtil.getLong(cursor, 4);
				Long _scheduleEnd = DbUtil.getLong(cursor, 5);
				String _scheduleLocation = DbUtil.getString(cursor, 6);
				String _timezoneId = DbUtil.getString(cursor, 7);

				// A negative start or end counts as unknown and is compared as null, so
				// scheduleStart -1 matches a row whose begin is null. Location coordinates and
				// tags are not compared, so a change in only those returns the old row's id.
				if (Checkers.equals(scheduleTitle, _scheduleTitle)
						&& Checkers.equals(scheduleStart < 0 ? null : scheduleStart, _scheduleStart)
						&& Checkers.equals(scheduleEnd < 0 ? null : scheduleEnd, _scheduleEnd)
						&& Checkers.equals(scheduleLocation, _scheduleLocation)
						&& Checkers.equals(timezoneId, _timezoneId)) {
					// 既に存在するため登録しない
					return DbUtil.getLong(cursor, 0);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		// 登録
		ContentValues values = new ContentValues();
		values.put("calendar_id", calendarId);
		values.put("schedule_id", scheduleId);
		values.put("title", scheduleTitle);
		// Negative times leave the column unset, which keeps the null convention that the
		// duplicate check relies on.
		if (scheduleStart >= 0) {
			values.put("begin", scheduleStart);
		}
		if (scheduleEnd >= 0) {
			values.put("end", scheduleEnd);
		}
		values.put("location", scheduleLocation);
		values.put("timezone", timezoneId);
		if (location != null) {
			values.put("latitude", location.getLatitude());
			values.put("longitude", location.getLongitude());
		}
		values.put("status_flag", Status.REGISTER.value());
		if (tags != null) {
			// Tag i goes to COLUMN_TAGS[i], so a tag's position in the list picks its column.
			for (int i=0; i < tags.size(); i++) {
				values.put(COLUMN_TAGS[i], tags.get(i));
			}
		}

		// 入れる
		return db.insertOrThrow("schedule_logs", null, values);
	}
	/**
	 * A non-empty scheduleId narrows the match to that schedule and ignores both tags and the time
	 * range. Otherwise each non-empty tag must equal its positional column, and start and end
	 * bound begin inclusively. If every tag is empty, only the calendar and the optional range
	 * restrict the rows. With neither a schedule id nor a non-empty tag list, it throws
	 * IllegalArgumentException.
	 */
	private static Cursor queryDeleteSchedules(SQLiteDatabase db, String calendarId, String scheduleId,
			List<String> tags, Long start, Long end) {
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(0));
		selectionArgs.add(calendarId);
		selectionArgs.add(String.valueOf(LogDbConsts.ScheduleLogs.Status.REGISTER.value()));
		String selection = "_deleted=?"
				+ " AND calendar_id=?"
				+ " AND status_flag=?";

		if (!TextUtils.isEmpty(scheduleId)) {
			selection += " AND schedule_id=?";
			selectionArgs.add(scheduleId);
		} else if (tags != null && tags.size() > 0) {
			for (int i=0; i < tags.size(); i++) {
				String tag = tags.get(i);
				if (!TextUtils.isEmpty(tag)) {
					selection += " AND " + COLUMN_TAGS[i] + "=?";
					selectionArgs.add(tag);
				}
			}
			if (start != null) {
				selection += " AND begin>=?";
				selectionArgs.add(String.valueOf(start));
			}
			if (end != null) {
				selection += " AND begin<=?";
				selectionArgs.add(String.valueOf(end));
			}
		} else {
			throw new IllegalArgumentException("Require parameters. scheduleId or tags.");
		}

		String orderBy = "_inserted_time";

		return db.query("schedule_logs", PROJECTION, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, orderBy);
	}

	/**
	 * Returns the ids of the new DELETE rows in source order, or an empty list when nothing
	 * matches.
	 */
	static List<Long> storeDelete(SQLiteDatabase db, String calendarId, String scheduleId,
			List<String> tags, Long start, Long end) {
		long now = System.currentTimeMillis();

		List<Long> result = new ArrayList<Long>();

		Cursor cursor = queryDeleteSchedules(db, calendarId, scheduleId, tags, start, end);
		try {
			ContentValues values = new ContentValues();
			List<Long> deletes = new ArrayList<Long>();
			while (cursor != null && cursor.moveToNext()) {
				// 削除時のログを入れる
				values.clear();
				// Copies the schedule fields and the five tag columns (indices 11 to 15) but not
				// latitude or longitude, so the DELETE row carries no coordinates.
				values.put("calendar_id", DbUtil.getString(cursor, 1));
				values.put("schedule_id", DbUtil.getString(cursor, 2));
				values.put("title", DbUtil.getString(cursor, 3));
				values.put("begin", DbUtil.getLong(cursor, 4));
				values.put("end", DbUtil.getLong(cursor, 5));
				values.put("location", DbUtil.getString(cursor, 6));
				values.put("timezone", DbUtil.getString(cursor, 7));
				values.put("tag1", DbUtil.getString(cursor, 11));
				values.put("tag2", DbUtil.getString(cursor, 12));
				values.put("tag3", DbUtil.getString(cursor, 13));
				values.put("tag4", DbUtil.getString(cursor, 14));
				values.put("tag5", DbUtil.getString(cursor, 15));
				values.put("status_flag", Status.DELETE.value());

				result.add(db.insertOrThrow("schedule_logs", null, values));

				deletes.add(DbUtil.getLong(cursor, 0));
			}

			// 削除対象を全て削除
			for (Long _id : deletes) {
				values.clear();
				values.put("_deleted", 1);
				values.put("_modified_time", now);

				db.update("schedule_logs", values, "_id=?", new String[]{ String.valueOf(_id) });
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Hard-deletes every row whose _inserted_time is earlier than expire, whatever its sync or
	 * deleted state.
	 */
	static void deleteExpired(SQLiteDatabase db, long expire) {
		String selection = "_inserted_time<?";
		String[] selectionArgs = new String[] { String.valueOf(expire) };
		db.delete("schedule_logs", selection, selectionArgs);
	}

	/**
	 * Column 0 is the row id that updateSynchronized, updateRetryTarget and updateRetryCount take.
	 */
	public static Long getId(Cursor cursor) {
		return DbUtil.getLong(cursor, 0);
	}

	/**
	 * Latitude (index 8) and longitude (index 9) map to cur_lat and cur_lng. Tags and the sync and
	 * retry columns are left out of the JSON.
	 */
	public static JSONObject toJson(Cursor cursor) throws JSONException {
		JSONObject json = new JSONObject();
		putStringValue(json, "calendar_id", cursor, 1);
		putStringValue(json, "schedule_id", cursor, 2);
		putStringValue(json, "schedule_title", cursor, 3);
		putLongValue(json, "schedule_start", cursor, 4);
		putLongValue(json, "schedule_end", cursor, 5);
		putStringValue(json, "schedule_location", cursor, 6);
		putStringValue(json, "timezone_id", cursor, 7);
		putDoubleValue(json, "cur_lng", cursor, 9);
		putDoubleValue(json, "cur_lat", cursor, 8);
		putIntValue(json, "status_flag", cursor, 10);

		return json;
	}

}
