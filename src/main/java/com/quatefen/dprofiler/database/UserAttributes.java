/*
 * Reads and writes key/value user attributes through the ContentResolver at the provider's
 * user_attributes URI. Each row carries an is_removable flag and a sync status. insertAttribute
 * does not check for an existing key, so one key can have several rows. Lookups order by _id
 * descending so the newest row wins, and deleteDuplicateAttributes keeps only that newest row.
 * updateAttribute resets the sync status to 0, which queueUnsyncedAttributes picks up, and
 * markAttributesSynced sets it back to 1 once uploaded.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import com.quatefen.dprofiler.util.CursorUtils;

/**
 * 任意のユーザ属性情報テーブル・アクセサ
 */
public final class UserAttributes extends CursorJsonHelper implements Columns.SettingColumns {
    /**
     * ユーザ属性情報の所定のキー
     */
    public enum AttributeName {
        /**
         * Each constant carries the key string stored in the table.
         */
        ADVERTISING_ID("advertising_id"),
        START_TIME_MILLIS("start_time_millis");
        private final String name;
        private AttributeName(String name) {
            this.name = name;
        }
        /**
         * Matches the stored key string ignoring case, not the constant name; returns null when
         * nothing matches, including for a null argument because equalsIgnoreCase(null) is false.
         */
        public static AttributeName valueOfSelf(String name) {
            for (AttributeName att : values()) {
                if (att.name.equalsIgnoreCase(name)) {
                    return att;
                }
            }
            return null;
        }
        public final String value() {
            return this.name;
        }
    }

    /**
     * テーブルURI取得
     * @param context
     * @return
     */
    private static Uri getAttributesUri(final Context context) {
        return Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/user_attributes");
    }

    /**
     * キー指定の妥当性チェック
     * @param key
     * @return
     */
    public static int checkKey(final String key) {
        // Returns 1 for a null or empty key and 0 for any other key.
        if (key == null || key.isEmpty()) {
            return 1;
        }
        return 0;
    }

    /**
     * 属性登録
     * @param context
     * @param key
     * @param value
     * @param isRemovable
     * @return
     */
    public static Uri insertAttribute(final Context context, final String key, final String value, final Boolean isRemovable) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getAttributesUri(context);

        ContentValues values = new ContentValues();
        // Only an explicit Boolean.FALSE stores 0; null and TRUE both make the attribute
        // removable.
        values.put("is_removable", !Boolean.FALSE.equals(isRemovable) ? 1 : 0);
        values.put("key", key);
        values.put("value", value);

        return resolver.insert(uri, values);
    }

    /**
     * 属性更新
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static int updateAttribute(final Context context, final String key, final String value) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getAttributesUri(context);

        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // Resetting _sync_status to 0 queues the change for upload; every row with this key is
        // updated, and the number of rows changed is returned.
        values.put("value", value);
        values.put("_sync_status", 0);
        values.put("_modified_time", now);

        return resolver.update(uri, values, "key=?", new String[] {key});
    }

    /**
     * キーを指定して属性削除
     * @param context
     * @param key
     */
    public static int deleteRemovableAttribute(final Context context, final String key) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getAttributesUri(context);

        // Rows with is_removable 0 are never deleted here, so the count is 0 for a non-removable
        // key.
        return resolver.delete(uri, "is_removable=? AND key=?",
                new String[] { "1", key});
    }

    /**
     * ユーザ定義の属性を全て削除
     * @param context
     * @return
     */
    public static int deleteRemovableAttributes(final Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getAttributesUri(context);

        // Deletes all removable rows at once; non-removable ones stay.
        return resolver.delete(uri, "is_removable=?",
                new String[] { "1"});
    }

    /**
     * 重複属性削除
     * @param context
     * @return
     */
    public static int deleteDuplicateAttributes(final Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getAttributesUri(context);

        // The correlated subquery deletes a row whenever another row has the same key and a larger
        // _id, so only the highest _id per key survives; rows 3 and 7 with key "a" leave only row
        // 7.
        return resolver.delete(uri, " EXISTS ( SELECT * FROM user_attributes SQ WHERE user_attributes.key = SQ.key" +
                "    AND user_attributes._id < SQ._id )", null);
    }

    /**
     * 属性取得
     * @param context
     * @param key
     * @return
     */
    private static Cursor queryAttribute(final Context context, final String key) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getAttributesUri(context);

        // Descending _id puts the most recently inserted row for the key first.
        return resolver.query(uri, PROJECTION, "key=?", new String[] { key}, "_id DESC");
    }

    /**
     * 未同期属性取得
     * @param context
     * @return
     */
    public static Cursor queryUnsyncedAttributes(final Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getAttributesUri(context);

        return resolver.query(uri, PROJECTION, "_sync_status=?", new String[] {"0"}, null);
    }

    /**
     * 属性を成功扱いにマーキング
     * @param context
     * @param ids
     */
    public static int markAttributesSynced(final Context context, List<Long> ids) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getAttributesUri(context);

        // All listed rows receive the same values and timestamp in one update, selected by an IN
        // clause built from the ids.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("_sync_status", 1);
        values.put("_modified_time", now);

        List<String> args = new ArrayList<>();
        String where = CursorUtils.buildInClause("_id", toStringArray(ids), args);
        return resolver.update(uri, values, where, args.toArray(new String[args.size()]));
    }

    public static boolean hasAttribute(final Context context, String key) {
        Cursor cursor = null;
        try {
            cursor = queryAttribute(context, key);
            // True when at least one row exists for the key.
            return (cursor != null && cursor.moveToNext());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public static String getAttributeValue(final Context context, String key) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = queryAttribute(context, key);
            if (cursor != null && cursor.moveToNext()) {
                // Reads column 3 of PROJECTION, the value, from the newest row; returns null when
                // the key has no row.
                value = CursorUtils.getString(cursor, 3);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return value;
    }
}
