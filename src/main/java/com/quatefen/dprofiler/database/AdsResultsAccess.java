/*
 * Reads and writes app_personalize_ads_results through the ContentResolver, using a content URI
 * built from the provider authority. Rows are upserted by notification_id with send reset to 0.
 * Unsent rows can be listed, and rows that are sent and older than a cutoff can be deleted.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * パーソナライズ広告表示結果アクセス
 */
public final class AdsResultsAccess extends CursorJsonHelper implements Columns.AdsResultColumns {

    public static Cursor queryNotSent(final Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/app_personalize_ads_results");
        // Returns rows with send=0 ordered by _id. The caller owns the cursor and must close it.
        return cr.query(uri, PROJECTION, "send=0", null, "_id");
    }

    /**
     * @param context コンテキスト
     * @param id 通知ID
     * @param result 広告表示成功
     * @param resultTime 結果確定時刻
     * @param click 広告クリック
     * @param clickTime 結果クリック確定時刻
     * @return true：登録・更新した
     */
    public static boolean upsertResult(final Context context, String id, Boolean result, long resultTime, Boolean click, long clickTime) {
        // There is nothing to store when neither flag is given.
        if (result == null && click == null) {
            return false;
        }
        Uri uri = Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/app_personalize_ads_results");
        ContentValues values = new ContentValues();
        if (result != null) {
            values.put("result", result ? 1 : 0);
            // A true flag stores its time. A false flag sets its time to NULL, so result=false
            // records the outcome without a time.
            if (result) values.put("result_time", resultTime);
            else values.putNull("result_time");
        }
        if (click != null) {
            values.put("click", click ? 1 : 0);
            if (click) values.put("click_time", clickTime);
            else values.putNull("click_time");
        }

        ContentResolver cr = context.getContentResolver();
        // The insert is tried first. A null URI is turned into an exception, so both that case and
        // a thrown insert failure, such as the unique index rejecting a duplicate notification_id,
        // fall through to the update path.
        try {
            values.put("notification_id", id);
            values.put("send", 0);
            values.putNull("send_time");
            if (cr.insert(uri, values) == null) {
                throw new RuntimeException();
            }
            return true;
        } catch (Exception ex) {
            // The update keeps send=0 and a NULL send_time, so any change marks the row unsent
            // again. Columns for a null flag keep their stored values. Success requires exactly
            // one matched row.
            values.remove("notification_id");
            values.putNull("send_time");
            if (1 == cr.update(uri, values, "notification_id" + "=?", new String[]{id})) {
                return true;
            }
        }
        return false;
    }

    public static int deleteSentBefore(final Context context, long sec) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/app_personalize_ads_results");
        // sec is compared directly with send_time, so it must use the same unit as the stored
        // times.
        return cr.delete(uri, "send=1 AND send_time<?", new String[]{Long.toString(sec)});
    }

    public static ContentProviderOperation.Builder newUpdate(final Context context) {
        return ContentProviderOperation.newUpdate(
                Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/app_personalize_ads_results")
        );
    }
}
