/*
 * Reads and writes single preference rows of JsBackupPcPrefProvider through the ContentResolver,
 * each addressed by a key URI from getUriFor. Each query method reads only the first row, picks a
 * value column by name and closes the cursor in finally, falling back to false, null or
 * Long.MIN_VALUE when the cursor is null or empty. The sendable-broadcast-time getter and updater
 * share one key and column, which AutoConnector consults before broadcasting.
 */
package jp.co.milarix.backup.pc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.backup.schema.WifiSchedule;

public class JsBackupPcPrefProviderHelper {

    /**
     * PCと接続しているか調べます。
     * @param context　コンテキスト
     * @return 接続状況 
     */
    public static boolean isPcConnection(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = JsBackupPcPrefProvider.getUriFor("is_pc_connection");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // The boolean column is read as text and parsed by Boolean.valueOf, so only a
                // case-insensitive "true" gives true; null or any other text gives false.
                return Boolean.valueOf(cursor.getString(cursor
                    .getColumnIndex("preferences_value_boolean")));
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * 同期システム固有の設定を取得します。
     * @param context コンテキスト
     * @return 同期システム固有の自動同期スケジュールDtoクラス
     */
    public static BackupAutoSyncScheduleDto getSyncSettings(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = JsBackupPcPrefProvider.getUriFor("sync_settings");
        Cursor cursor = null;
        // Stays null when there is no row, so callers get null instead of a default schedule.
        BackupAutoSyncScheduleDto calendar = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                calendar = new BackupAutoSyncScheduleDto();

                // Column names come from WifiSchedule, so each of these columns must be present in
                // the provider's row.
                calendar.id = cursor.getLong(cursor
                         .getColumnIndex(WifiSchedule.rowId.name));
                calendar.ssid = cursor.getString(cursor
                        .getColumnIndex(WifiSchedule.ssid.name));
                calendar.dtstart = cursor.getLong(cursor
                        .getColumnIndex(WifiSchedule.dtStart.name));
                calendar.rrule = cursor.getString(cursor
                        .getColumnIndex(WifiSchedule.rrule.name));
                calendar.timeAfter = cursor.getInt(cursor
                        .getColumnIndex(WifiSchedule.timeAfter.name));
                calendar.syncpath = cursor.getString(cursor
                        .getColumnIndex(WifiSchedule.syncPath.name));
                calendar.storagetype = cursor.getInt(cursor
                        .getColumnIndex(WifiSchedule.storageType.name));
            }           
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendar;
    }
    
    /**
     * ブロードキャスト送信可能時間を取得します
     * @param context コンテキスト
     * @return 送信可能時間
     */
    public static long getSendableBroadcastTime(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = JsBackupPcPrefProvider.getUriFor("sendable_broadcast_time");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            // The value is a millisecond timestamp; AutoConnector compares it with
            // System.currentTimeMillis.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor
                    .getColumnIndex("preferences_value_long"));
            } else {
                // Long.MIN_VALUE marks a time that was never set, and AutoConnector treats it as
                // sendable.
                return Long.MIN_VALUE;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * ブロードキャスト送信可能時間を更新します
     * @param context コンテキスト
     * @param value 送信可能時間
     */
    public static void updateSendableBroadcastTime(Context context, long value) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = JsBackupPcPrefProvider.getUriFor("sendable_broadcast_time");
        ContentValues values = new ContentValues();
        // Only the long column is written, to the key URI with no selection; the row count
        // returned by update is ignored.
        values.put("preferences_value_long", value);
        contentResolver.update(uri, values, null, null);
    }
}
