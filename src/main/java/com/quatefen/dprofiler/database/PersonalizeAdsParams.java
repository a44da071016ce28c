/*
 * Maps push-notification data onto rows of the personalize_ads_params content-provider table and
 * wraps the resolver calls that query, insert, update and delete those rows. A notification map is
 * checked with hasNotificationId, then turned into ContentValues by buildNotificationValues, which
 * copies selected keys into columns and keeps the whole map as JSON in raw_data. parseJson turns
 * such JSON text back into plain Java maps, lists and boxed values. Every table access builds its
 * URI from the provider authority for the given Context. Images named by a notification's img_url
 * are downloaded by downloadImage into the per-id cache path from getImageFile.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 通知された広告パーソナライズパラメータの通知情報を保持するテーブルモデル
 */
public final class PersonalizeAdsParams extends CursorJsonHelper implements Columns.NotificationColumns {

    /**
     * 広告パーソナライズパラメータへアクセスするURIを取得する。
     * @param context Context
     * @return 広告パーソナライズパラメータへアクセスするURI
     */
    private static Uri getParamsUri(Context context) {
        // The URI is rebuilt on every call from the authority for this Context; nothing is cached
        // between calls.
        return Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/personalize_ads_params");
    }

    //============================================================
    // データ設定
    //============================================================
    /**
     * 広告パーソナライズパラメータの通知かどうかを調べる。
     * @param data PUSH通知情報
     * @return 広告パーソナライズパラメータの通知の場合はtrue
     */
    public static boolean hasNotificationId(Map<String, String> data) {
        // A null or empty map counts as not a params notification instead of failing.
        if(data == null || data.size() == 0) return false;
        // A missing key and an empty value both give false, so a map that passes has a non-empty
        // notification_id.
        if(!data.containsKey("notification_id") || TextUtils.isEmpty(data.get("notification_id"))) return false;
        return true;
    }
    /**
     * PUSH通知情報をパラメータテーブルの登録値へ変換する。
     * @param data PUSH通知情報
     * @param receivedTime 通知受信日時
     * @param params 保存対象のContentValues
     * @return 変換処理したContentValues
     */
    public static ContentValues buildNotificationValues(Map<String, String> data, long receivedTime, ContentValues params) {
        // All later reads go through this copy; a null data map makes this constructor throw
        // NullPointerException.
        Map<String, String> copy = new LinkedHashMap<String, String>(data);

        // notification_id is put even when the key is absent, in which case the stored value is
        // null.
        params.put(
                "notification_id",
                copy.get("notification_id"));
        // An absent or empty tag leaves any tag already present in params untouched.
        if(copy.containsKey("tag") &&
                !TextUtils.isEmpty(copy.get("tag"))) {
            params.put(
                    "tag",
                    copy.get("tag"));
        }
        if(copy.containsKey("reminder") &&
                !TextUtils.isEmpty(copy.get("reminder"))) {
            try {
                // Example: reminder "1700000000000" becomes alarm_time 1700000000000, while "soon"
                // throws and leaves alarm_time unset, so fillMissingAlarmTime can fill it later.
                long alarmTime = Long.parseLong(copy.get("reminder"));
                params.put(
                        "alarm_time",
                        alarmTime);
            } catch (NumberFormatException e) {
                // 数値でないアラーム時刻は無視する
            }
        }
        // receive_time always comes from the argument, never from the map.
        params.put(
                "receive_time",
                receivedTime);
        // A non-numeric expired_at such as "tomorrow" leaves expire_time unset rather than
        // aborting the whole conversion.
        if(copy.containsKey("expired_at") &&
                !TextUtils.isEmpty(copy.get("expired_at"))) {
            try {
                params.put(
                        "expire_time",
                        Long.valueOf(copy.get("expired_at")));
            } catch (NumberFormatException e) {
                // 数値でない有効期限は無視する
            }
        }
        // Every converted notification starts as RECEIVED, whatever the map holds. The raw_data
        // JSON keeps all keys, including those already copied to columns, but its key order
        // follows the HashMap rather than the incoming order.
        params.put(
                "status",
                NotificationStatus.RECEIVED.value);
        // JSONに変換しておく
        params.put(
                "raw_data",
                new JSONObject(new HashMap<String, String>(copy)).toString());

        // The same params instance that was passed in is returned, now filled.
        return params;
    }

    /**
     * 広告パーソナライズパラメータを検索する。
     * @param context Context
     * @param where 抽出條件
     * @param whereArgs パラメータ
     * @param orderBy ソート条件
     * @return 広告パーソナライズパラメータカーソル
     */
    public static Cursor queryParams(Context context, String where, String[] whereArgs, String orderBy) {
        // Rows come back with the shared PROJECTION columns; deleteStaleParams reads column 0 of
        // this projection as the row id.
        return context.getContentResolver().query(
                getParamsUri(context),
                PROJECTION,
                where, whereArgs,
                orderBy);
    }
    /**
     * 広告パーソナライズパラメータを追加する。
     * @param context Context
     * @param values 登録データ
     * @return 登録URI
     */
    public static Uri insertParams(Context context, ContentValues values) {
        return context.getContentResolver().insert(getParamsUri(context), values);
    }
    /**
     * 広告パーソナライズパラメータを更新する。
     * @param context Context
     * @param values 更新データ
     * @param where 抽出條件
     * @param whereArgs パラメータ
     * @return 更新レコード数
     */
    public static int updateParams(Context context, ContentValues values, String where, String[] whereArgs) {
        return context.getContentResolver().update(getParamsUri(context), values, where, whereArgs);
    }
    /**
     * 広告パーソナライズパラメータを削除する。
     * @param context Context
     * @param where 抽出條件
     * @return 削除レコード数
     */
    public static int deleteParams(Context context, String where) {
        // No selection arguments can be passed, so any values must be written into where itself.
        return context.getContentResolver().delete(getParamsUri(context), where, null);
    }
    /**
     * アラーム時刻が設定されていないレコードのアラーム時刻を設定する。
     * @param context Context
     * @param alarmTime アラーム時刻
     * @return 更新結果レコード数
     */
    public static int fillMissingAlarmTime(Context context, long alarmTime) {
        ContentValues values = new ContentValues();
        values.put("alarm_time", alarmTime);
        // Only rows whose alarm_time is NULL change, so alarm times parsed from a reminder are
        // kept; the result is 0 when no row lacks one.
        return updateParams(context, values, "alarm_time IS NULL", null);
    }

    //============================================================
    // ユーティリティ
    //============================================================
    /**
     * ドローエブルのリソース属性値を取得する。(取得できない場合は0が返る)
     * @param context Context
     * @param name ドローエブル名
     * @return ドローエブルID
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * RAWリソースの属性値を取得する。(取得できない場合は0が返る)
     * @param context Context
     * @param name RAWリソース名
     * @return RAWリソースID
     */
    public static int getRawResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * 広告パーソナライズパラメータの更新定義を生成する。
     * @param context Context
     * @return 広告パーソナライズパラメータの更新定義
     */
    public static ContentProviderOperation.Builder newUpdateOperation(Context context) {
        return ContentProviderOperation.newUpdate(getParamsUri(context));
    }

    /**
     * 広告パーソナライズパラメータの削除定義を生成する。
     * @param context Context
     * @return 広告パーソナライズパラメータの削除定義
     */
    public static ContentProviderOperation.Builder newDeleteOperation(Context context) {
        return ContentProviderOperation.newDelete(getParamsUri(context));
    }

    /**
     * JSON文字列をオブジェクトに変換する。
     * @param json JSON文字列
     * @return 変換したJavaコレクション
     * @throws JSONException JSON文字列変換に失敗した場合
     */
    public static Object parseJson(String json) throws JSONException {
        // Only the first JSON value in the text is read and anything after it is ignored;
        // ignoreNull true drops null members and elements, e.g. {"a":1,"b":null,"c":[null,2]}
        // gives {a=1, c=[2]}.
        return new JsonConverter().convert(new JSONTokener(json), true);
    }

    /**
     * Turns org.json values into Map, List, String, Integer, Long, Double and Boolean. Map keys keep the
     * order the JSONObject iterates them in.
     */
    private static final class JsonConverter {
        /**
         * JSONオブジェクトをJavaコレクションへ変換する。
         * @param source 変換対象JSONオブジェクト
         * @param ignoreNull nullをMapに設定しない場合true
         * @return 変換したJavaコレクション
         * @throws JSONException JSON文字列変換に失敗した場合
         */
        public Object convert(Object source, boolean ignoreNull) throws JSONException {
            // The loop repeats only for a JSONTokener, whose first value replaces source and is
            // classified on the next pass; nested objects and arrays recurse instead.
            while (true) {
                if(source instanceof JSONObject) {
                    // ネストしたオブジェクト
                    JSONObject jsonObject = (JSONObject) source;
                    Map<String, Object> map = new LinkedHashMap<String, Object>();
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if(jsonObject.has(key)) {
                            if(jsonObject.isNull(key)) {
                                if (ignoreNull) {
                                    continue;
                                }
                                // With ignoreNull false, a JSON null becomes a map entry with a
                                // null value, since convert(null) returns null.
                                source = null;
                            } else {
                                source = jsonObject.get(key);
                            }
                            // Reusing source for each member is harmless because the object is
                            // already held in jsonObject and map is returned after the loop.
                            map.put(key, convert(source, ignoreNull));
                        }
                    }
                    return map;
                } else if(source instanceof JSONArray) {
                    // ネストした配列
                    return convertArray((JSONArray) source, ignoreNull);
                } else if(source instanceof JSONTokener) {
                    JSONTokener tokener = (JSONTokener) source;
                    if(tokener.more()) {
                        source = tokener.nextValue();
                        // 再帰せずにループで処理を続ける
                        continue;
                    }
                } else if(source instanceof String) {
                    // Numbers arrive from the tokener as Integer, Long or Double, e.g. 7 as
                    // Integer, 3000000000 as Long and 1.5 as Double; each passes through
                    // unchanged.
                    return source;
                } else if(source instanceof Integer) {
                    return source;
                } else if(source instanceof Long) {
                    return source;
                } else if(source instanceof Double) {
                    return source;
                } else if(source instanceof Boolean) {
                    return source;
                } else if(source == null) {
                    return null;
                }
                // Empty text (a tokener with nothing more) and any type not listed above end here
                // as JSONException.
                throw new JSONException("Unknown value type: " + source.getClass());
            }
        }
        /**
         * JSON配列をリストへ変換する。
         * @param source 変換対象JSON配列
         * @param ignoreNull nullをリストに設定しない場合true
         * @return 変換したJavaコレクション
         * @throws JSONException JSON文字列変換に失敗した場合
         */
        private List convertArray(JSONArray source, boolean ignoreNull) throws JSONException {
            List<Object> list = new ArrayList<Object>();
            // Skipped nulls shift later elements down, so with ignoreNull [1,null,3] becomes
            // [1,3].
            for (int i = 0, end = source.length(); i < end; i ++) {
                Object child;
                if(source.isNull(i)) {
                    if (ignoreNull) {
                        continue;
                    }
                    child = null;
                } else {
                    child = source.get(i);
                }
                list.add(convert(child, ignoreNull));
            }
            return list;
        }
    }

    /**
     * Fetches the img_url from data with a 2 second connect and 5 second read timeout and saves
     * the body under getImageFile(context, notificationId); a non-200 response returns without
     * writing, and directory problems throw IOException.
     */
    public static void downloadImage(Context context, long notificationId, Map<String, String> data)
            throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection)URI.create(data.get("img_url")).toURL().openConnection();
        try {
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            connection.connect();

            // An early return here creates neither directory nor file, so a missing file can mean
            // a non-200 reply.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;

            File file = getImageFile(context, notificationId);
            File parent = file.getParentFile();
            // mkdirs creates the whole com.quatefen.dprofiler/img chain under the cache directory
            // when absent.
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException("Failed to create directory: " + parent);
                }
            } else if (parent.isFile()) {
                throw new IOException("File already exists: " + parent);
            }

            InputStream in = connection.getInputStream();
            FileOutputStream out = null;
            try {
                // Opening without append truncates any earlier file for the same id, so a repeat
                // download replaces it.
                out = new FileOutputStream(file);

                int len;
                byte[] b = new byte[256];
                // read returns -1 only at end of stream; each pass copies at most 256 bytes.
                while ((len = in.read(b)) >= 0) {
                    out.write(b, 0, len);
                }
            } finally {
                // The nested finally closes the input stream even when closing the output stream
                // throws.
                try {
                    if (out != null) out.close();
                } finally {
                    if (in != null) in.close();
                }
            }
        } finally {
            // The connection is released on every path, including the early return and thrown
            // exceptions.
            connection.disconnect();
        }
    }

    /**
     * Example: id 42 gives <cacheDir>/com.quatefen.dprofiler/img/42. Android may clear the cache
     * directory, so the file can vanish.
     */
    public static File getImageFile(Context context, long notificationId) {
        File dir = new File(
                context.getCacheDir(),
                TextUtils.join(File.separator, Arrays.asList("com.quatefen.dprofiler", "img")));
        // Only the path is built here; downloadImage creates the directories and the file.
        return new File(dir, Long.toString(notificationId));
    }

    /**
     * 指定状態のパラメータのうち、未送信の結果を持つものを削除する。
     * @param context Context
     * @return 削除件数 (0以上。失敗時は-1)
     */
    public static int deleteStaleParams(Context context) {
        // The two values fill the placeholders in order: rows at or below SCHEDULED's value, or at
        // or above DISMISSED's value.
        String[] whereArgs = {
                String.valueOf(NotificationStatus.SCHEDULED.value),
                String.valueOf(NotificationStatus.DISMISSED.value)};
        ContentResolver contentResolver = context.getContentResolver();
        // -1 signals failure, kept apart from 0 rows deleted.
        if(contentResolver != null) {
            Uri resultUri = getParamsUri(context);
            {
                // The subquery names personalize_ads_results directly and keeps params that have
                // at least one result row with send_time NULL.
                Cursor resultCursor = contentResolver.query(
                        resultUri, PROJECTION,
                        "(status<=? OR status>=?) "
                                + "AND (_id IN ("
                                + "SELECT r.personalize_ads_param_id FROM personalize_ads_results r WHERE r.send_time IS NULL))",
                        whereArgs, null
                );
                if (resultCursor != null) {
                    try {
                        int count = 0;
                        while (resultCursor.moveToNext()) {
                            long paramId = resultCursor.getLong(0);
                            // Rows are deleted one id at a time and the counts summed, so a row
                            // already gone adds 0.
                            count += contentResolver.delete(
                                    resultUri, "_id=?",
                                    new String[]{String.valueOf(paramId)});
                        }
                        return count;
                    } finally {
                        // The cursor is closed even if a delete throws.
                        resultCursor.close();
                    }
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }
}
