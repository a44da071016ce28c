package com.quatefen.platform.jortesdk;

import android.content.Context;
import android.net.Uri;

/**
 * SDKのコンテンツプロバイダ({@link JPSContentProvider})のURI.
 */
public final class JpsUris {

    private JpsUris() {
    }

    /**
     * プロバイダのオーソリティを返します。アプリのパッケージ名に依存します。
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".jortesdk.JPSContentProvider";
    }

    private static Uri build(Context context, String path) {
        return Uri.parse("content://" + getAuthority(context) + "/" + path);
    }

    /** 設定 (preferences) */
    public static final class PreferenceStore {
        private PreferenceStore() {
        }

        public static Uri getUri(Context context) {
            return build(context, "preferences");
        }
    }

    /** 作業キュー (work_queues) */
    public static final class WorkQueueStore {
        private WorkQueueStore() {
        }

        public static Uri getUri(Context context) {
            return build(context, "work_queues");
        }
    }

    /** ユーザ属性 (user_attributes) */
    public static final class UserAttributesStore {
        private UserAttributesStore() {
        }

        public static Uri getUri(Context context) {
            return build(context, "user_attributes");
        }
    }

    /**
     * イベントログの送信基点時刻.
     * <p>設定の名前空間 "event_log" に保持します。</p>
     */
    public static final class EventLog {
        private static final String KIND = "event_log";
        private static final String KEY_BASE_TIME = "base_time";

        private EventLog() {
        }

        /**
         * 基点時刻を消去します。
         */
        public static void reset(Context context) {
            context.getContentResolver().delete(PreferenceStore.getUri(context),
                    "kind=? AND key=?", new String[] {KIND, KEY_BASE_TIME});
        }

        /**
         * 基点時刻を設定します。
         */
        public static void reset(Context context, long baseTimeMillis) {
            SdkPreferences.get(KIND).putString(context, KEY_BASE_TIME, String.valueOf(baseTimeMillis));
        }
    }
}
