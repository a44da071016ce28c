/*
 * Exposes a fixed set of app preferences, plus the current backup schedule row, to other processes
 * through content URIs that are each a single path segment under one authority. Both query and
 * update send the URI through the static UriMatcher and then to one helper per segment. Most
 * helpers read or write one default SharedPreferences key, and read values come back as a one-row,
 * one-column MatrixCursor whose column name signals the value's type. The encrypt/decrypt pair
 * shares the pcuuid.dat preference file, encrypting on update and decrypting on query, while
 * schedule reads and the sync path update use the row with the lowest row id in
 * t_backup_autosync_schedule.
 */
package jp.co.milarix.backup.pc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.common.ContextUtils;

public class JsBackupPcPrefProvider extends ContentProvider {
	private static final String TAG = "JsBackupPcPrefProvider";
	
	/**
	 * Source-retained string annotation that lets lint restrict getUriFor arguments to the listed
	 * segment constants; URI_ENCRYPTWORD and URI_DECRYPTIONWORD are not in the list.
	 */
	@Retention(RetentionPolicy.SOURCE) 
	@StringDef({URI_IS_AUTOSYNC_FOR_PC, URI_SYNC_STATUS, URI_SYNC_SETTINGS
		, URI_KITKAT_SDCARD_PATH, URI_KITKAT_PREV_SDCARD_PATH, URI_SDCARD_PROBLEM_STATUS, URI_GOOGLE_ANALYTICS_USER_ID
		, URI_SYNCPATH_UPDATE, URI_IS_PC_CONNECTION, URI_SENDABLE_BROADCAST_TIME})
	public @interface PathSegment {};
	
	@Deprecated
	public static final String URI_IS_AUTOSYNC_FOR_PC = "is_autosync_for_pc";
	@Deprecated
	public static final String URI_SYNC_STATUS = "sync_status";
	public static final String URI_SYNC_SETTINGS = "sync_settings";
	
	public static final String URI_KITKAT_SDCARD_PATH = "kitkat_sdcard_path";
	public static final String URI_KITKAT_PREV_SDCARD_PATH = "kitkat_prev_sdcard_path";
	public static final String URI_SDCARD_PROBLEM_STATUS = "sdcard_problem_status";
	public static final String URI_GOOGLE_ANALYTICS_USER_ID = "google_analytics_user_id";
	public static final String URI_SYNCPATH_UPDATE = "syncpath_update";
	public static final String URI_IS_PC_CONNECTION = "is_pc_connection";
	public static final String URI_SENDABLE_BROADCAST_TIME = "sendable_broadcast_time";
	
	public static final String URI_ENCRYPTWORD = "encryptword";
	public static final String URI_DECRYPTIONWORD = "decryptionword";
	
	/**
	 * Used both as the column names of returned cursors and as the keys update reads from
	 * ContentValues; the suffix tells the caller which cursor getter or ContentValues put to use.
	 */
	public static final String PREFERENCES_VALUE_STRING = "preferences_value_string";
	public static final String PREFERENCES_VALUE_BOOLEAN = "preferences_value_boolean";
	public static final String PREFERENCES_VALUE_INT = "preferences_value_int";
	public static final String PREFERENCES_VALUE_LONG = "preferences_value_long";
	
	private static final String PREF_NAME_PC_UUID = "pcuuid.dat";
	/**
	 * Authority shared by every URI registered below and by getUriFor.
	 */
	private static final String AUTH = "jp.co.milarix.backup.pc.provider.jsbackuppcprefprovider";
	/**
	 * Match codes only need to be distinct; ENCRYPTWORD is handled only by update and
	 * DECRYPTIONWORD only by query.
	 */
	private static final int ENCRYPTWORD = 1;
	private static final int DECRYPTIONWORD = 2;
	@Deprecated
	private static final int IS_AUTOSYNC_FOR_PC = 3;
	@Deprecated
	private static final int SYNC_STATUS = 4;
	private static final int SYNC_SETTINGS = 5;
	private static final int KITKAT_SDCARD_PATH = 6;
	private static final int KITKAT_PREV_SDCARD_PATH = 7;
	private static final int SDCARD_PROBLEM_STATUS = 9;
	private static final int GOOGLE_ANALYTICS_USER_ID = 10;
	private static final int SYNCPATH_UPDATE = 11;
	private static final int IS_PC_CONNECTION = 12;
	private static final int SENDABLE_BROADCAST_TIME = 13;
	
	private static final UriMatcher sUriMatcher;
	static {
		// Any URI not registered below matches as UriMatcher.NO_MATCH (-1), which hits no case in
		// either switch, so query returns null and update returns 0.
		sUriMatcher = new UriMatcher(-1);
		sUriMatcher.addURI(AUTH, URI_ENCRYPTWORD, ENCRYPTWORD);
		sUriMatcher.addURI(AUTH, URI_DECRYPTIONWORD, DECRYPTIONWORD);
		sUriMatcher.addURI(AUTH, URI_IS_AUTOSYNC_FOR_PC, IS_AUTOSYNC_FOR_PC);
		sUriMatcher.addURI(AUTH, URI_SYNC_STATUS, SYNC_STATUS);
		sUriMatcher.addURI(AUTH, URI_SYNC_SETTINGS, SYNC_SETTINGS);
		sUriMatcher.addURI(AUTH, URI_KITKAT_SDCARD_PATH, KITKAT_SDCARD_PATH);
		sUriMatcher.addURI(AUTH, URI_KITKAT_PREV_SDCARD_PATH, KITKAT_PREV_SDCARD_PATH);
		sUriMatcher.addURI(AUTH, URI_SDCARD_PROBLEM_STATUS, SDCARD_PROBLEM_STATUS);
		sUriMatcher.addURI(AUTH, URI_GOOGLE_ANALYTICS_USER_ID, GOOGLE_ANALYTICS_USER_ID);
		sUriMatcher.addURI(AUTH, URI_SYNCPATH_UPDATE, SYNCPATH_UPDATE);
		sUriMatcher.addURI(AUTH, URI_IS_PC_CONNECTION, IS_PC_CONNECTION);
		sUriMatcher.addURI(AUTH, URI_SENDABLE_BROADCAST_TIME, SENDABLE_BROADCAST_TIME);
	}
	
	@Override
	public boolean onCreate() {

		return true;
	}

	/*
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// URIs that match but have no case here, such as ENCRYPTWORD and SYNCPATH_UPDATE, fall
		// through to null just like unknown ones.
		switch (sUriMatcher.match(uri)) {
		case DECRYPTIONWORD:
			return queryDecryptionword(getContext());
		case IS_AUTOSYNC_FOR_PC:
			return queryIsAutosyncForPc(getContext());
		case SYNC_STATUS:
			return querySyncStatus(getContext());
		case SYNC_SETTINGS:
			return querySyncSettings();
		case KITKAT_SDCARD_PATH:
			return queryKitkatSdcardPath(getContext());
		case KITKAT_PREV_SDCARD_PATH:
			return queryKitkatPrevSdcardPath(getContext());
		case SDCARD_PROBLEM_STATUS:
			return querySdcardProblemStatus(getContext());
		case GOOGLE_ANALYTICS_USER_ID:
			return queryGoogleAnalyticsUserId(getContext());
		case IS_PC_CONNECTION:
			return queryIsPcConnection(getContext());
		case SENDABLE_BROADCAST_TIME:
			return querySendableBroadcastTime(getContext());
		}
		return null;
	}

	private Cursor queryDecryptionword(Context context) {
		// Looks in pcuuid.dat first and, when the key is missing there, uses the same key from the
		// default preferences, ending at "" when neither has it; mode 0 equals MODE_PRIVATE.
		String encryptword = context.getSharedPreferences(PREF_NAME_PC_UUID, 0).getString(
				"pref_pc_uuid", ContextUtils.getDefaultPrefs(getContext()).getString("pref_pc_uuid", ""));
		// Reverses the encryption updateEncryptword applies, using the same key name so both sides
		// agree.
		String decryptionword = BackupUtils.decryptPref(context, encryptword, "pref_pc_uuid_crypt_key"); 
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_STRING });
		c.addRow(new String[] { decryptionword });
		return c;
	}
	
	@Deprecated
	private Cursor queryIsAutosyncForPc(Context context) {
		boolean value = ContextUtils.getDefaultPrefs(
				context).getBoolean("pref_is_automation_sync_for_pc", false);
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_BOOLEAN });
		// The boolean is stored as the text "true" or "false", so callers must parse the string
		// rather than read an int.
		c.addRow(new String[] { String.valueOf(value) });
		return c;
	}

	@Deprecated
	private Cursor querySyncStatus(Context context) {
		// Returns -1 when the status has never been written.
		int value = ContextUtils.getDefaultPrefs(
				context).getInt("pref_sync_status",
						-1);
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_INT });
		c.addRow(new String[] { String.valueOf(value) });
		return c;
	}

	/**
	 * 現在有効なバックアップ設定を取得する
	 * 
	 * @return 設定
	 */
	public Cursor querySyncSettings() {
		// Tries to open the database up to five times, sleeping one second after each failure, so
		// a database that never opens blocks the caller for about five seconds; an interrupt
		// during the sleep is swallowed and the loop continues.
		InternalBackupDatabase dbFile = null;
		for (int i = 0; i < 5; i++) {
			try {
				dbFile = BackupDbOpenHelper.getDatabase(false);
			} catch (Exception ex) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException consume) {
				}
				continue;
			}
			break;
		}

		// Reached after five failed attempts, or when getDatabase returns null without throwing.
		if (dbFile == null) {
			throw new IllegalStateException(String.format(
					"database(%s) has not been initialized.",
					"internal"));
		}

		SQLiteDatabase db = dbFile.getReadableDatabase();

		Long settingId = getSettingId(db);
		// An empty schedule table yields a null cursor rather than an empty one.
		if (settingId == null) return null;
		
		// The selection limits the result to the row id found by getSettingId, so the cursor holds
		// at most that one row; the caller owns the cursor and must close it.
		Cursor c = db.query("t_backup_autosync_schedule", new String[] {
				WifiSchedule.rowId.name,
				WifiSchedule.ssid.name,
				WifiSchedule.dtStart.name,
				WifiSchedule.rrule.name,
				WifiSchedule.timeAfter.name,
				WifiSchedule.syncPath.name,
				WifiSchedule.storageType.name
		}, WifiSchedule.rowId + "=" + settingId, null, null, null, null);
		
		return c;
	}
	
	private Cursor queryKitkatSdcardPath(Context context) {
		// Returns "" when the path has never been stored.
		String sdcardPath = PreferenceManager.getDefaultSharedPreferences(context).getString("sdcard_path", "");
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_STRING });
		c.addRow(new String[] { sdcardPath });		
		return c;
	}
	
	private Cursor queryKitkatPrevSdcardPath(Context context) {
		String prevSdcardPath = PreferenceManager.getDefaultSharedPreferences(context).getString("prev_sdcard_path", "");
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_STRING });
		c.addRow(new String[] { prevSdcardPath });		
		return c;
	}
	
	private Cursor querySdcardProblemStatus(Context context) {
		// Defaults to 0, and unlike the boolean helpers the row holds a boxed Integer, not a
		// string.
		int sdcardProblemStatus = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_sdcard_problem_status", 0);
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_INT });
		c.addRow(new Integer[] { sdcardProblemStatus });
		return c;
	}
	
	private Cursor queryGoogleAnalyticsUserId(Context context) {
		// The value comes wholly from BackupUtils; this helper only wraps it in a string column.
		String id = BackupUtils.getOrCreateAnalyticsUserId(context);
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_STRING });
		c.addRow(new String[] { id });		
		return c;
	}
	
	private Cursor queryIsPcConnection(Context context) {
		boolean isPcConnection = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_pc_connection", false);
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_BOOLEAN });
		c.addRow(new String[] { String.valueOf(isPcConnection) });
		return c;
	}
	
	private Cursor querySendableBroadcastTime(Context context) {
		// Long.MIN_VALUE is returned when the time has never been stored.
		long sendableBroadcastTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_sendable_broadcast_time", Long.MIN_VALUE);
		MatrixCursor c = new MatrixCursor(new String[] { PREFERENCES_VALUE_LONG });
		c.addRow(new Long[] { sendableBroadcastTime });
		return c;
	}
	
	/**
	 * Returns null for every URI, including the registered ones.
	 */
	@Override
	public String getType(Uri uri) {
		

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		

		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		

		return 0;
	}

	/*
	 * パスワードの暗号化とsdcardのパスなどを設定に登録する処理を行う
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Only six segments are writable; every other URI returns 0, meaning nothing was changed.
		switch (sUriMatcher.match(uri)) {		
		case ENCRYPTWORD:			
			return updateEncryptword(getContext(), values);
		case KITKAT_SDCARD_PATH:
			return updateKitkatSdcardPath(getContext(), values);
		case KITKAT_PREV_SDCARD_PATH:
			return updateKitkatPrevSdcardPath(getContext(), values);
		case SDCARD_PROBLEM_STATUS:
			return updateSdcardProblemStatus(getContext(), values);
		case SYNCPATH_UPDATE:
			return updateSyncpath(values);
		case SENDABLE_BROADCAST_TIME:
			return updateSendableBroadcastTime(getContext(), values);
		}
		return 0;
	}
	
	private int updateEncryptword(Context context, ContentValues values) {	
		// The plaintext arrives under PREFERENCES_VALUE_STRING and only the encrypted form is
		// written to pcuuid.dat.
		String encryptword = BackupUtils.encryptPref(getContext(), values.getAsString(PREFERENCES_VALUE_STRING), "pref_pc_uuid_crypt_key");
		SharedPreferences.Editor editor = 
				context.getSharedPreferences(PREF_NAME_PC_UUID, Context.MODE_PRIVATE).edit();
		editor.putString("pref_pc_uuid", encryptword);
		// commit writes synchronously and returns false on failure; throwing makes the failure
		// visible to the caller instead of reporting 0 rows, and 1 means the single value was
		// stored.
		boolean result = editor.commit();
		if (result == false) {
			throw new PreferenceCommitFailedException();
		}
		return 1;
	}
	
	private int updateKitkatSdcardPath(Context context, ContentValues values) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("sdcard_path", values.getAsString(PREFERENCES_VALUE_STRING));
		boolean result = editor.commit();
		if (result == false) {
			throw new PreferenceCommitFailedException();
		}
		return 1;
	}
	
	private int updateKitkatPrevSdcardPath(Context context, ContentValues values) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("prev_sdcard_path", values.getAsString(PREFERENCES_VALUE_STRING));
		boolean result = editor.commit();
		if (result == false) {
			throw new PreferenceCommitFailedException();
		}
		return 1;
	}
	
	private int updateSdcardProblemStatus(Context context, ContentValues values) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// getAsInteger returns null when the key is absent or cannot be converted, and unboxing
		// that null for putInt throws NullPointerException.
		editor.putInt("pref_sdcard_problem_status", values.getAsInteger(PREFERENCES_VALUE_INT));
		boolean result = editor.commit();
		if (result == false) {
			throw new PreferenceCommitFailedException();
		}
		return 1;
	}
	
	/**
	 * 現在のアクティブなバックアップ設定のsyncPathを更新します
	 */
	private int updateSyncpath(ContentValues values) {
		final String newSyncPath = values.getAsString(PREFERENCES_VALUE_STRING);
		
		// Unlike querySyncSettings there is no retry here, so an exception from getDatabase goes
		// straight to the caller.
		final InternalBackupDatabase inDb = BackupDbOpenHelper.getDatabase(false);
		final SQLiteDatabase db = inDb.getReadableDatabase(); 
		// Same lowest-row-id lookup as getSettingId, so the row updated here is the one
		// querySyncSettings returns.
		final Cursor c = db.query("t_backup_autosync_schedule", new String[] { WifiSchedule.rowId.name },
				null, null, null, 
				null, WifiSchedule.rowId.name, "1");
		final Long rowId;
		try {
			if (c.moveToFirst()) {
				rowId = c.getLong(0);
			} else {
				rowId = null;
			}
		} finally {
			c.close();
		}
		
		// Returns SQLite's count of changed rows, normally 1 here, or 0 when the table is empty
		// and nothing is updated.
		if (rowId != null) {
			final ContentValues uv = new ContentValues();
			uv.put(WifiSchedule.syncPath.name, newSyncPath);
			return db.update("t_backup_autosync_schedule", uv, WifiSchedule.rowId.name + " = ?", new String[] { String.valueOf(rowId) });
		}
		return 0;
	}
	
	private int updateSendableBroadcastTime(Context context, ContentValues values) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// As with the int case, a missing or unconvertible PREFERENCES_VALUE_LONG unboxes null and
		// throws NullPointerException.
		editor.putLong("pref_sendable_broadcast_time", values.getAsLong(PREFERENCES_VALUE_LONG));
		boolean result = editor.commit();
		if (result == false) {
			throw new PreferenceCommitFailedException();
		}
		return 1;
	}
	
	public static Uri getUriFor(@PathSegment String path) {
		return Uri.parse(String.format("content://%s/%s", AUTH, path));
	}
	
	/**
	 * schedulesに登録されている、現在有効なバックアップ設定をゲットする
	 */
	private Long getSettingId(SQLiteDatabase db) {
		// Sorts by row id ascending with a limit of "1", so the current setting is the row with
		// the smallest id; the finally block closes the cursor even if getLong throws, and the
		// long is boxed on return.
		Cursor c = db.query("t_backup_autosync_schedule", new String[] { WifiSchedule.rowId.name },
				null, null, null, 
				null, WifiSchedule.rowId.name, "1");
		try {
			if (c.moveToFirst()) {
				long rowId = c.getLong(0);
				return rowId;
			} else {
				return null;
			}
		} finally {
			c.close();
		}
	}

}
