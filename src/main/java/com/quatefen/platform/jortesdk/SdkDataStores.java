package com.quatefen.platform.jortesdk;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * {@link JPSContentProvider} のテーブルへのアクセス.
 */
final class SdkDataStores {

    private SdkDataStores() {
    }

    /**
     * 設定 (preferences). 名前空間(kind)とキーごとに1つの値を持ちます。
     */
    static final class PreferenceStore {
        private static final int TYPE_STRING = 0;
        private static final int TYPE_BOOLEAN = 1;

        private PreferenceStore() {
        }

        static String getString(Context context, String kind, String key, String defaultValue) {
            Cursor cursor = context.getContentResolver().query(JpsUris.PreferenceStore.getUri(context),
                    new String[] {"value"}, "kind=? AND key=?", new String[] {kind, key}, null);
            if (cursor == null) {
                return defaultValue;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
            } finally {
                cursor.close();
            }
        }

        static boolean getBoolean(Context context, String kind, String key, boolean defaultValue) {
            String value = getString(context, kind, key, null);
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }

        static void putString(Context context, String kind, String key, String value) {
            put(context, kind, key, TYPE_STRING, value);
        }

        static void putBoolean(Context context, String kind, String key, boolean value) {
            put(context, kind, key, TYPE_BOOLEAN, String.valueOf(value));
        }

        private static void put(Context context, String kind, String key, int type, String value) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = JpsUris.PreferenceStore.getUri(context);
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("value", value);
            int updated = resolver.update(uri, values, "kind=? AND key=?", new String[] {kind, key});
            if (updated <= 0) {
                values.put("kind", kind);
                values.put("key", key);
                resolver.insert(uri, values);
            }
        }
    }

    /**
     * 作業キュー (work_queues). tag にアクションを持ちます。
     * <p>status: 0:待ち, 1:実行中, 4:完了, 5:失敗</p>
     */
    static final class WorkQueueStore {
        static final int STATUS_QUEUED = 0;
        static final int STATUS_RUNNING = 1;
        static final int STATUS_DONE = 4;
        static final int STATUS_FAILED = 5;

        /** 列の並びは AlarmScheduler が位置で読みます。 */
        static final String[] PROJECTION = {
            "_id", "tag", "schedule_time", "interval", "data", "status", "result",
            "retry_max", "retry_num", "retry_interval",
        };

        private WorkQueueStore() {
        }

        /**
         * 作業を登録します。
         *
         * @param replace 同じアクションの既存の作業を置き換えるとき true
         * @return 登録した行のID. 失敗したときは -1
         */
        static long enqueue(Context context, String action, long time, long interval,
                int maxCount, long retryIntervalMillis, boolean replace) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = JpsUris.WorkQueueStore.getUri(context);
            if (replace) {
                resolver.delete(uri, "tag=?", new String[] {action});
            }
            ContentValues values = new ContentValues();
            values.put("tag", action);
            values.put("schedule_time", time);
            values.put("interval", interval);
            values.put("status", STATUS_QUEUED);
            values.put("retry_max", maxCount);
            values.put("retry_num", 0);
            values.put("retry_interval", retryIntervalMillis);
            Uri inserted = resolver.insert(uri, values);
            return inserted == null ? -1L : ContentUris.parseId(inserted);
        }

        /**
         * 指定時刻までに予定された未完了の作業を予定時刻順に返します。
         */
        static Cursor queryDue(Context context, String[] projection, long untilMillis) {
            return context.getContentResolver().query(JpsUris.WorkQueueStore.getUri(context), projection,
                    "schedule_time<=? AND status<?",
                    new String[] {String.valueOf(untilMillis), String.valueOf(STATUS_DONE)},
                    "schedule_time ASC, _id ASC");
        }

        static Cursor queryAll(Context context, String[] projection) {
            return context.getContentResolver().query(JpsUris.WorkQueueStore.getUri(context), projection,
                    null, null, "schedule_time ASC, _id ASC");
        }

        /**
         * アクションの未完了の作業数を返します。
         */
        static int countQueued(Context context, String action) {
            Cursor cursor = context.getContentResolver().query(JpsUris.WorkQueueStore.getUri(context),
                    new String[] {"_id"}, "tag=? AND status<?",
                    new String[] {action, String.valueOf(STATUS_DONE)}, null);
            if (cursor == null) {
                return 0;
            }
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        /**
         * 作業の状態を更新します。
         */
        static int update(Context context, long id, ContentValues values) {
            return context.getContentResolver().update(JpsUris.WorkQueueStore.getUri(context), values,
                    "_id=?", new String[] {String.valueOf(id)});
        }

        /**
         * 予定時刻 scheduleTime から interval ごとの、now より後の最初の時刻を返します。
         * interval が0以下のときは now を返します。
         */
        static long nextScheduleTime(long now, long scheduleTime, long interval) {
            if (interval <= 0L) {
                return now;
            }
            if (scheduleTime > now) {
                return scheduleTime;
            }
            long periods = (now - scheduleTime) / interval + 1;
            return scheduleTime + periods * interval;
        }

        static int deleteAll(Context context) {
            return context.getContentResolver().delete(JpsUris.WorkQueueStore.getUri(context), null, null);
        }
    }
}
