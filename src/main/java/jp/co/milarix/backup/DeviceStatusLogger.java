/*
 * Writes snapshot rows into two tables of the "internal" database, each row tagged with a login id
 * and a time the caller gives. logDeviceStatus adds one row of the phone's state per call.
 * logAppUsage adds one row per application used since boot. Both tables are created when missing
 * before every insert and read. read turns the rows matching a login id and a time limit into a
 * JSON array string, and delete removes rows under the same condition.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the phone's state and the applications' usage for an index account into the internal
 * database, where IndexClient.sendDeviceStatus reads them to send them to the index server and
 * then removes them.
 */
public class DeviceStatusLogger {

	public static final String TABLE_DEVICE_STATUS = "t_device_status_log";
	public static final String TABLE_APP_USAGE = "t_app_usage_log";

	private final Context mContext;

	public DeviceStatusLogger(Context context) {
		mContext = context;
	}

	/**
	 * One row of the phone's state: battery, memory, storage, connection, model and OS version.
	 */
	public void logDeviceStatus(String loginId, long time) {
		// The callback does nothing; the battery columns come from the sticky broadcast read
		// below.
		InformationCollector info = new InformationCollector(mContext, new InformationCollector.IBatteryCallback() {
			@Override
			public void onChangeBatteryInfo(InformationCollector informationCollector) {
			}
		});
		try {
			ContentValues values = new ContentValues();
			values.put("login_id", loginId);
			values.put("logged_at", time);
			// Registering a null receiver returns the last sticky battery intent without listening
			// for more; when it is null, the two battery columns stay NULL.
			Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery != null) {
				// A missing extra gives -1; level over scale is the charge, for example 45 of 100.
				values.put("battery_level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
				values.put("battery_scale", battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
			}
			values.put("memory_used", info.getInternalMemoryUsed());
			values.put("memory_size", info.getInternalMemorySize());
			values.put("internal_storage_available", info.getAvailableInternalStorageSize());
			values.put("internal_storage_total", info.getTotalInternalStorageSize());
			values.put("external_storage_available", info.getAvailableExternalStorageSize());
			values.put("external_storage_total", info.getTotalExternalStorageSize());
			values.put("connection", info.getConnectionState());
			values.put("model", info.getModelNumber());
			values.put("os_version", info.getOSVersion());
			values.put("elapsed_realtime", info.getElapsedRealtime());
			insert(TABLE_DEVICE_STATUS, values);
		} finally {
			// In finally, so the collector is disposed even when a getter or the insert throws.
			info.dispose();
		}
	}

	/**
	 * One row per application used since the last boot, with its launch count and time in front.
	 */
	public void logAppUsage(String loginId, long time) {
		// Boot time in wall-clock milliseconds: for example 1,000,000 now minus 400,000 since boot
		// gives 600,000, and usage is collected from that time.
		long bootTime = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime();
		for (UsageInformation usage : UsageLogService.collect(mContext, bootTime)) {
			ContentValues values = new ContentValues();
			values.put("login_id", loginId);
			values.put("logged_at", time);
			values.put("package_name", usage.packageName);
			values.put("application_name", usage.applicationName);
			values.put("launch_count", usage.launchCount);
			values.put("launch_time", usage.launchTime);
			insert(TABLE_APP_USAGE, values);
		}
	}

	private void insert(String table, ContentValues values) {
		SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
		// Creating the tables before every insert lets logging work on a database that has never
		// had them.
		createTables(db);
		db.insert(table, null, values);
	}

	static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE_STATUS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " login_id TEXT, logged_at INTEGER, battery_level INTEGER, battery_scale INTEGER,"
				+ " memory_used INTEGER, memory_size INTEGER, internal_storage_available INTEGER,"
				+ " internal_storage_total INTEGER, external_storage_available INTEGER,"
				+ " external_storage_total INTEGER, connection INTEGER, model TEXT, os_version TEXT,"
				+ " elapsed_realtime INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_USAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " login_id TEXT, logged_at INTEGER, package_name TEXT, application_name TEXT,"
				+ " launch_count INTEGER, launch_time INTEGER)");
	}

	/**
	 * The rows of the table logged for the account up to the given time, as a JSON array of
	 * objects named by column.
	 */
	public static String read(SQLiteDatabase db, String table, String loginId, long upTo) {
		createTables(db);
		JSONArray rows = new JSONArray();
		// Ordered by _id, so the array lists rows in insertion order.
		Cursor c = db.query(table, null, where(loginId), args(loginId, upTo), null, null, "_id");
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (!c.isNull(i)) {
						// NULL columns are left out of the object; integer columns go in as long,
						// and every other type as a string.
						row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? c.getLong(i) : c.getString(i));
					}
				}
				rows.put(row);
			}
		} catch (JSONException e) {
			// Rethrown unchecked, so read declares no checked exception.
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return rows.toString();
	}

	/** Removes the rows that read gave for the account and time. */
	public static void delete(SQLiteDatabase db, String table, String loginId, long upTo) {
		// Uses the same where clause and arguments as read, so the same login id and upTo remove
		// the rows read returned.
		db.delete(table, where(loginId), args(loginId, upTo));
	}

	private static String where(String loginId) {
		// "= ?" never matches NULL, so a null login id needs IS NULL and one argument fewer; for
		// example null and upTo 500 give "login_id IS NULL AND logged_at <= ?" with ["500"].
		return (loginId == null ? "login_id IS NULL" : "login_id = ?") + " AND logged_at <= ?";
	}

	private static String[] args(String loginId, long upTo) {
		return loginId == null ? new String[] { String.valueOf(upTo) }
				: new String[] { loginId, String.valueOf(upTo) };
	}
}
