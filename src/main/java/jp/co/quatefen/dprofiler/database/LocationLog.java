/*
 * Stores location points and tracks their sync state. Points are inserted with a sync status, and
 * pending rows are read oldest first within an eight-day window. After an attempt, rows are marked
 * synchronized, flagged for retry, or have their retry count raised, and the retry queries return
 * only flagged rows with fewer than three attempts. Methods that return a Cursor leave closing it
 * to the caller; the others close their own cursors.
 */
package jp.co.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.quatefen.dprofiler.location.cell.LatLng;
import jp.co.quatefen.dprofiler.util.DbUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationLog extends AbstractDao implements LogDbConsts.LocationLogs {

	/**
	 * Selects rows whose id is in logIds, oldest insertion first; args is handed to the
	 * IN-expression helper and then used as the selection arguments, so the expression's
	 * placeholders are bound from it.
	 */
	private static Cursor queryByIds(SQLiteDatabase db, List<Long> logIds) {
		List<String> args = new ArrayList<>();
		StringBuilder where = new StringBuilder(
				DbUtil.generateSqlInExpression(_ID, toStringArray(logIds), args));
		
		Cursor cursor = db.query(
				TABLE_NAME,
				PROJECTION,
				where.toString(),
				args.toArray(new String[args.size()]),
				null,
				null,
				COLUMN__INSERTED_TIME
		);
		
		return cursor;
	}

	public static Cursor queryByIds(Context context, List<Long> logIds) {
		
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		
		return queryByIds(db, logIds);
	}

	public static Cursor queryRetry(Context context, int maxCount) {
		
		long now = System.currentTimeMillis();
		
		// The arguments bind in order to the four placeholders: status 0 (unsynchronized), a
		// cutoff of now minus 691200000 ms (8 × 86400000), flag 1 and retry limit 3.
		List<String> args = new ArrayList<>();
		args.add(String.valueOf(UNSYNCHRONIZED));
		// only logs inserted within the last 8 days
		args.add(String.valueOf(now - 691200000L));
		args.add(String.valueOf(TRUE));
		// maximum number of retries
		args.add(String.valueOf(3));
		
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		// A row with count 2 is returned once more, and after updateRetryCount raises it to 3 it
		// no longer matches; a maxCount of zero or less means no LIMIT.
		Cursor cursor = db.query(
				TABLE_NAME,
				PROJECTION,
				COLUMN__SYNC_STATUS    + "=?"
				+ " AND " + COLUMN__INSERTED_TIME + ">=?"
				+ " AND " + COLUMN__RETRY_TARGET  + "=?"
				+ " AND " + COLUMN__RETRY_COUNT   + "<?",
				args.toArray(new String[args.size()]),
				null,
				null,
				COLUMN__INSERTED_TIME,
				maxCount <= 0 ? null : String.valueOf(maxCount)
		);
		
		return cursor;
	}

	public static int queryMinRetryCount(Context context) {
		
		long now = System.currentTimeMillis();
		
		List<String> args = new ArrayList<>();
		args.add(String.valueOf(UNSYNCHRONIZED));
		// only logs inserted within the last 8 days
		args.add(String.valueOf(now - 691200000L));
		args.add(String.valueOf(TRUE));
		// maximum number of retries
		args.add(String.valueOf(3));
		
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		// Same filter as queryRetry, but ordered by retry count ascending and limited to one row,
		// so the row read below carries the smallest count among the candidates.
		Cursor cursor = db.query(
				TABLE_NAME,
				PROJECTION,
				COLUMN__SYNC_STATUS    + "=?"
				+ " AND " + COLUMN__INSERTED_TIME + ">=?"
				+ " AND " + COLUMN__RETRY_TARGET  + "=?"
				+ " AND " + COLUMN__RETRY_COUNT   + "<?",
				args.toArray(new String[args.size()]),
				null,
				null,
				COLUMN__RETRY_COUNT,
				"1"
		);
		
		// Stays -1 when no row matches or the count column is NULL.
		int minRetryCount = -1;
		try {
			if (cursor != null && cursor.moveToNext()) {
				Integer retryCount = DbUtil.getInt(cursor, INDEX__RETRY_COUNT);
				if (retryCount != null) {
					minRetryCount = retryCount;
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return minRetryCount;
	}

	public static Cursor queryUnsynchronized(Context context, int maxCount) {

		long now = System.currentTimeMillis();
		
		List<String> args = new ArrayList<>();
		args.add(String.valueOf(UNSYNCHRONIZED));
		// only logs inserted within the last 8 days
		args.add(String.valueOf(now - 691200000L));
		
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		// Unlike queryRetry, this ignores the retry flag and count, returning every unsynchronized
		// row from the last eight days, oldest first.
		Cursor cursor = db.query(
				TABLE_NAME,
				PROJECTION,
				COLUMN__SYNC_STATUS    + "=?"
				+ " AND " + COLUMN__INSERTED_TIME + ">=?",
				args.toArray(new String[args.size()]),
				null,
				null,
				COLUMN__INSERTED_TIME,
				maxCount <= 0 ? null : String.valueOf(maxCount)
		);
		
		return cursor;
	}

	public static void updateSynchronized(Context context, List<Long> logIds) {
		
		long now = System.currentTimeMillis();
		
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		
		// All updates share one transaction and one timestamp; if any update throws,
		// endTransaction runs without the success mark and every change is rolled back. An empty
		// list commits nothing.
		db.beginTransaction();
		try {
    		ContentValues values = new ContentValues();
    		for (Long logId : logIds) {
    			values.clear();
    			values.put(COLUMN__SYNC_STATUS, SYNCHRONIZED);
    			values.put(COLUMN__MODIFIED_TIME, now);
    			
    			db.update(
    					TABLE_NAME,
    					values,
    					_ID + "=?",
    					new String[] {String.valueOf(logId)}
    			);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}		
	}

	public static void updateRetryTarget(Context context, List<Long> logIds) {
		
		long now = System.currentTimeMillis();
		
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		
		db.beginTransaction();
		try {
    		ContentValues values = new ContentValues();
    		for (Long logId : logIds) {
    			values.clear();
    			values.put(COLUMN__RETRY_TARGET, TRUE);
    			values.put(COLUMN__MODIFIED_TIME, now);
    			
    			db.update(
    					TABLE_NAME,
    					values,
    					_ID + "=?",
    					new String[] {String.valueOf(logId)}
    			);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}		
	}

	public static void updateRetryCount(Context context, List<Long> logIds) {
		
		long now = System.currentTimeMillis();
		
		SQLiteDatabase db = LogDbHelper.getInstance(context).getWritableDatabase();
		
		db.beginTransaction();
		try {
			// Reading the current counts inside the same transaction keeps each read and its
			// increment together; ids with no matching row are simply skipped.
			Cursor cursor = queryByIds(db, logIds);
			try {
				ContentValues values = new ContentValues();
				while (cursor != null && cursor.moveToNext()) {
					values.clear();
					Long cid = getId(cursor);
					Integer retryCount = DbUtil.getInt(cursor, INDEX__RETRY_COUNT);
					// A NULL count becomes 1, otherwise it goes up by one, e.g. 2 becomes 3.
					values.put(COLUMN__RETRY_COUNT, retryCount == null ? 1 : (retryCount + 1));
					values.put(COLUMN__MODIFIED_TIME, now);
					
					db.update(
							TABLE_NAME,
							values,
							_ID + "=?",
							new String[] {String.valueOf(cid)}
					);
				}
				// The transaction is marked successful only after every row is updated; the cursor
				// is closed in the inner finally before the transaction ends.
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
	 * Returns the point with the latest log time in the inclusive range from..to, or null when no
	 * row matches or latitude or longitude is NULL; accuracy is attached only when present.
	 */
	static LatLng getLastLocation(SQLiteDatabase db, long from, long to) throws SQLiteException {
		
		Cursor cursor = db.query(
				TABLE_NAME,
				PROJECTION,
				COLUMN_LOG_TIME + ">=? AND " + COLUMN_LOG_TIME + "<=?",
				new String[] {String.valueOf(from), String.valueOf(to)},
				null,
				null,
				COLUMN_LOG_TIME + " DESC",
				"1"
		);
		try {
			if (cursor != null && cursor.moveToNext()) {
				Double latitude  = DbUtil.getDouble(cursor, INDEX_LATITUDE);
				Double longitude = DbUtil.getDouble(cursor, INDEX_LONGITUDE);
				Float  accuracy  = DbUtil.getFloat (cursor, INDEX_ACCURACY);
				if (latitude != null && longitude != null) {
					return accuracy == null ? new LatLng(latitude, longitude) : new LatLng(latitude, longitude, accuracy);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return null;
	}

	/**
	 * Inserts one point, writing accuracy only when the LatLng has one. The status is 0
	 * (unsynchronized) when unsynchronized is true, otherwise 2 (excluded from sync). Returns the
	 * new row id; insertOrThrow throws on failure instead of returning -1.
	 */
	static Long store(SQLiteDatabase db, LatLng latlng, long time, boolean unsynchronized) {
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_LATITUDE, latlng.getLatitude());
		values.put(COLUMN_LONGITUDE, latlng.getLongitude());
		if (latlng.hasAccuracy()) {
			values.put(COLUMN_ACCURACY, latlng.getAccuracy());
		}
		values.put(COLUMN_LOG_TIME, time);

		values.put(COLUMN__SYNC_STATUS, unsynchronized ? UNSYNCHRONIZED : EXCLUDED_SYNC);
		
		return db.insertOrThrow(
				TABLE_NAME,
				null,
				values
		);
	}

	/**
	 * Removes rows inserted strictly before expire, whatever their log time or sync status.
	 */
	static void deleteExpired(SQLiteDatabase db, long expire) {
		
        db.delete(
        		TABLE_NAME,
        		COLUMN__INSERTED_TIME + "<?",
        		new String[] {String.valueOf(expire)}
        );
	}

	public static Long getId(Cursor cursor) {
		return DbUtil.getLong(cursor, INDEX__ID);
	}

	/**
	 * The cursor must sit on a row fetched with PROJECTION, since values are read by the INDEX_
	 * positions; the keys written are lat, lng, timestamp and accuracy.
	 */
	public static JSONObject toJson(Cursor cursor) throws JSONException {
		JSONObject jsonSource = new JSONObject();
		
		putDoubleValue(jsonSource, "lat",       cursor, INDEX_LATITUDE);
		putDoubleValue(jsonSource, "lng",       cursor, INDEX_LONGITUDE);
		putLongValue  (jsonSource, "timestamp", cursor, INDEX_LOG_TIME);
		putFloatValue (jsonSource, "accuracy",  cursor, INDEX_ACCURACY);
		
		return jsonSource;
	}
}
