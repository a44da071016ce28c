/*
 * Keeps SDK settings in PreferenceStore and runs database operations that span several log tables.
 * Setters that accept null or empty values remove the key, so the matching getter falls back to
 * its default. User id handling is the involved part: getUserId returns the stored id, fetches one
 * from the server when none is stored, and requests it again when the advertising id differs from
 * the stored attribute. hasUserId, getUserId and requestUserId all synchronize on one lock, so
 * only one fetch runs at a time. The log writers open a transaction on the shared database,
 * optionally attach the latest location fix from the last three polling intervals, and insert
 * through ContentLogDao, ScheduleLogs or LocationLogDao, while computeExpirationTime supplies the
 * one cutoff used for both sending and deleting logs.
 */
package com.quatefen.dprofiler.database;

import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.quatefen.dprofiler.Dprofiler;
import com.quatefen.dprofiler.DprofilerConsts;
import com.quatefen.dprofiler.DprofilerReceiver;
import com.quatefen.dprofiler.DprofilerUserAttributeManager;
import com.quatefen.dprofiler.http.ServerSdkClient;
import com.quatefen.dprofiler.location.cell.GeoFix;
import com.quatefen.dprofiler.recommend.AdvertisingIdUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 設定値ユーティリティ
 */
public final class SdkSettings {
    /**
     * A monitor shared by the user id methods. Java monitors are reentrant, so requestUserId can
     * take it again while getUserId already holds it.
     */
    private static final Object lock = new Object();
    /**
     * SDK のトラッキングが有効か否か
     * @param context
     * @return true: トラッキング有効
     */
    public static boolean isSdkEnabled(Context context) {
        return PreferenceStore.getBoolean(context, "sdk_enabled");
    }

    /**
     * SDK の有効・無効を設定する
     * @param context
     * @param enable true: 有効にする
     */
    public static void setSdkEnabled(Context context, boolean enable) {
        PreferenceStore.putBoolean(context, "sdk_enabled", enable);
    }

    /**
     * ユーザーID 取得済みか否かを返す
     * @param context
     * @return true: 取得済み
     */
    public static boolean hasUserId(Context context) {
        String userId = PreferenceStore.getString(context, "user_id", null);
        if (TextUtils.isEmpty(userId)) {
            // The second read under the lock waits for any fetch another thread is running inside
            // getUserId, so this caller can see an id that is being stored at that moment.
            synchronized (lock) {
                userId = PreferenceStore.getString(context, "user_id", null);
            }
        }
        return !TextUtils.isEmpty(userId);
    }

    /**
     * ユーザーIDを取得する
     * @param context
     * @return ユーザーID
     */
    public static String getUserId(Context context) {
        // ユーザーIDが取得済みである場合はそのまま返却
        String userId = PreferenceStore.getString(context, "user_id", null);
        // An empty stored id leads to a server fetch; a non-empty one goes to the advertising id
        // check in the else branch.
        if (TextUtils.isEmpty(userId)) {
            // ユーザーIDが未取得の場合はサーバへの取得を試みる
            synchronized (lock) {
                // Reading again under the lock lets a thread that waited while another thread
                // fetched use that result instead of fetching a second time.
                userId = PreferenceStore.getString(context, "user_id", null);
                if (TextUtils.isEmpty(userId)) {
                    userId = PreferenceStore.getString(context, "user_id", null);
                    if (TextUtils.isEmpty(userId)) {
                        // The client is built from the stored server URL and the two stored
                        // timeouts, each of which defaults to 5000.
                        ServerSdkClient serverSdkClient = new ServerSdkClient(
                                context,
                                PreferenceStore.getString(context, "server_sdk_url", null),
                                getServerSdkConnectTimeout(context),
                                getServerSdkReadTimeout(context));
                        try {
                            JSONObject param = new JSONObject();
                            param.put("os", "android");
                            param.put("app_package", context.getPackageName());
                            if (userId != null && !userId.isEmpty()) {
                                param.put("old_user", userId);
                            }
                            // A null response or an IOException leaves userId empty, and a
                            // response without user_id throws JSONException, which is also caught.
                            // In each case nothing is stored, the empty or null value is returned,
                            // and the next call tries again.
                            JSONObject response = serverSdkClient.getUserId(param);
                            if (response != null) {
                                userId = response.getString("user_id");
                            }
                        } catch (JSONException | IOException e) {
                            // NOP
                        }

                        // ユーザーIDを保存しトークンを削除してトークン登録要求をブロードキャスト
                        if (!TextUtils.isEmpty(userId)) {
                            // Storing a new id also removes the access token and the remote push
                            // token, then broadcasts ACTION_REGISTER_PUSH_TOKEN to
                            // DprofilerReceiver in this package so that a token can be registered
                            // for the new id.
                            PreferenceStore.putString(context, "user_id", userId);
                            // 旧ユーザーに払い出されたトークンは削除
                            PreferenceStore.removePreference(context, "sensepf_access_token");
                            // リモートトークンも削除
                            PreferenceStore.removePreference(context, "push_token_remote");
                            // リモートトークン登録処理を開始する
                            Intent registerIntent = new Intent(context, DprofilerReceiver.class);
                            registerIntent.setPackage(context.getPackageName());
                            registerIntent.setAction("com.quatefen.dprofiler.ACTION_REGISTER_PUSH_TOKEN");
                            context.sendBroadcast(registerIntent);
                        }
                    }
                }
            }
        } else {
            // 取得済みの場合はAdvertisingIdが変化したか否かの確認を行う
            String adId = AdvertisingIdUtil.getGoogleAdvertisingId(context);
            String oldAdId = UserAttributes.getAttributeValue(context, UserAttributes.AttributeName.ADVERTISING_ID.value());
            // Two nulls count as unchanged; any other mismatch counts as changed, including a
            // stored id when the current advertising id is null. Example: a stored "a" with a
            // current "b" requests the user id again, but null with null does not.
            if ((oldAdId == null && adId != null)
                    || (oldAdId != null && !oldAdId.equals(adId))) {
                // AdvertisingId が前回登録時とことなる場合はユーザーIDを再取得する
                synchronized (lock) {
                    // The comparison is repeated under the lock so that a thread that waited
                    // compares against whatever the thread before it left stored.
                    oldAdId = UserAttributes.getAttributeValue(context, UserAttributes.AttributeName.ADVERTISING_ID.value());
                    if ((oldAdId == null && adId != null)
                            || (oldAdId != null && !oldAdId.equals(adId))) {
                        // requestUserId sends the stored id as old_user. An empty result throws a
                        // RuntimeException here instead of returning an empty id.
                        userId = requestUserId(context);
                        if (TextUtils.isEmpty(userId)) {
                            throw new RuntimeException("Does not exist user_id.");
                        }

                        // ユーザー属性を削除して再設定する
                        UserAttributes.deleteRemovableAttributes(context);
                        DprofilerUserAttributeManager userAttributeManager = Dprofiler.getUserAttributeManager(context);

                        // StartTime のみ前回値を引き継ぐ
                        String startTimeValue = UserAttributes.getAttributeValue(context, UserAttributes.AttributeName.START_TIME_MILLIS.value());
                        if (startTimeValue != null && !startTimeValue.isEmpty()) {
                            try {
                                userAttributeManager.setStartTime(Long.parseLong(startTimeValue));
                            } catch (NumberFormatException e) {
                                // NOP
                            }
                        }

                        // AdvertisingIdを設定する
                        userAttributeManager.setAdvertisingId(adId);

                        // パーソナライズ広告パラメタも再取得する
                        PersonalizeAdsParams.deleteStaleParams(context);
                    }
                }
            }
        }
        // Returns the stored id, a newly fetched id, or the null or empty value left by a failed
        // first fetch.
        return userId;
    }
    /**
     * Fetches a user id from the server while holding the shared lock. If the request fails after
     * the stored id was read, userId still holds the stored id, so that id is written back, the
     * two tokens are removed and the broadcast is sent, just as for a new id. The stored id is
     * returned in that case.
     */
    private static String requestUserId(Context context) {
        synchronized (lock) {
            ServerSdkClient serverSdkClient = new ServerSdkClient(
                    context,
                    PreferenceStore.getString(context, "server_sdk_url", null),
                    getServerSdkConnectTimeout(context),
                    getServerSdkReadTimeout(context));
            String userId = null;

            try {
                userId = PreferenceStore.getString(context, "user_id", null);
                JSONObject param = new JSONObject();
                param.put("os", "android");
                param.put("app_package", context.getPackageName());
                // Only a non-empty stored id is sent as old_user.
                if(userId != null && !userId.isEmpty()) {
                    param.put("old_user", userId);
                }
                JSONObject response = serverSdkClient.getUserId(param);
                if (response != null) {
                    userId = response.getString("user_id");
                }
            } catch (JSONException | IOException e) {
                // NOP
            }

            // ユーザーIDを保存しトークンを削除してトークン登録要求をブロードキャスト
            if (!TextUtils.isEmpty(userId)) {
                PreferenceStore.putString(context, "user_id", userId);
                // 旧ユーザーに払い出されたトークンは削除
                PreferenceStore.removePreference(context, "sensepf_access_token");
                // リモートトークンも削除
                PreferenceStore.removePreference(context, "push_token_remote");
                // リモートトークン登録処理を開始する
                Intent registerIntent = new Intent(context, DprofilerReceiver.class);
                registerIntent.setPackage(context.getPackageName());
                registerIntent.setAction("com.quatefen.dprofiler.ACTION_REGISTER_PUSH_TOKEN");
                context.sendBroadcast(registerIntent);
            }
            return userId;
        }
    }

    /**
     * A null or empty URL removes the key, and getServerSdkUrl then returns null.
     */
    public static void setServerSdkUrl(Context context, String serverSdkUrl) {
        if (!TextUtils.isEmpty(serverSdkUrl)) {
            PreferenceStore.putString(context, "server_sdk_url", serverSdkUrl);
        } else {
            PreferenceStore.removePreference(context, "server_sdk_url");
        }
    }
    public static String getServerSdkUrl(Context context) {
        return PreferenceStore.getString(context, "server_sdk_url", null);
    }

    /**
     * Passing null removes the key, so getServerSdkConnectTimeout returns its default of 5000
     * again.
     */
    public static void setServerSdkConnectTimeout(Context context, Integer timeout) {
        if (timeout != null) {
            PreferenceStore.putInt(context, "server_sdk_connect_timeout", timeout);
        } else {
            PreferenceStore.removePreference(context, "server_sdk_connect_timeout");
        }
    }
    public static int getServerSdkConnectTimeout(Context context) {
        return PreferenceStore.getInt(context, "server_sdk_connect_timeout", 5000);
    }

    /**
     * Same as the connect timeout: null removes the key and the read timeout falls back to 5000.
     */
    public static void setServerSdkReadTimeout(Context context, Integer timeout) {
        if (timeout != null) {
            PreferenceStore.putInt(context, "server_sdk_read_timeout", timeout);
        } else {
            PreferenceStore.removePreference(context, "server_sdk_read_timeout");
        }
    }

    public static int getServerSdkReadTimeout(Context context) {
        return PreferenceStore.getInt(context, "server_sdk_read_timeout", 5000);
    }

    /**
     * A null or empty id removes the key, and getApplicationId then returns null.
     */
    public static void setApplicationId(Context context, String applicationId) {
        if (!TextUtils.isEmpty(applicationId)) {
            PreferenceStore.putString(context, "application_id", applicationId);
        } else {
            PreferenceStore.removePreference(context, "application_id");
        }
    }

    public static String getApplicationId(Context context) {
        return PreferenceStore.getString(context, "application_id", null);
    }

    /**
     * 位置情報ログのポーリング間隔を設定する
     * @param context
     * @param interval 間隔
     */
    public static void setLocationPollingInterval(Context context, long interval) {
        PreferenceStore.putLong(context, "location_polling_interval", interval);
    }

    /**
     * 位置情報ログのポーリング間隔を取得する
     * @param context
     * @return 間隔(デフォルト：15分)
     */
    public static long getLocationPollingInterval(Context context) {
        // The default is 15 * 60 * 1_000 = 900000 ms, which is fifteen minutes; findLatestLocation
        // uses three times this value as its search window.
        return PreferenceStore.getLong(context, "location_polling_interval", 15 * 60 * 1_000);
    }

    /**
     * 位置情報ログの送信間隔を設定する
     * @param context
     * @param interval 間隔
     */
    public static void setLocationTransmitInterval(Context context, long interval) {
        PreferenceStore.putLong(context, "location_transmit_interval", interval);
    }

    /**
     * 位置情報ログの送信間隔を取得する
     * @param context
     * @return 間隔(デフォルト：0)
     */
    public static long getLocationTransmitInterval(Context context) {
        // Returns 0 when no interval has been stored.
        return PreferenceStore.getLong(context, "location_transmit_interval", 0);
    }

    /**
     * サーバーSDKのsearch用URLを設定する
     * @param context
     * @param searchUrl search用URL
     */
    public static void setServerSdkSearchUrl(Context context, String searchUrl) {
        PreferenceStore.putString(context, "server_sdk_searchurl", searchUrl);
    }

    /**
     * サーバーSDKのsearch用URLを取得する
     * @param context
     * @return search用URL
     */
    public static String getServerSdkSearchUrl(Context context) {
        return PreferenceStore.getString(context, "server_sdk_searchurl", DprofilerConsts.DPROFILER_DEFAULT_SEARCH_URL);
    }

    /**
     * GPS 測位が高精度か否かを設定する
     * @param context
     * @param highAccuracy
     */
    public static void setGpsHighAccuracy(Context context, boolean highAccuracy) {
        PreferenceStore.putBoolean(context, "gps_high_accuracy", highAccuracy);
    }

    /**
     * GPS 測位が高精度か否かを取得する
     * @param context
     * @return ストアした値(デフォルト：false)
     */
    public static boolean isGpsHighAccuracy(Context context) {
        return PreferenceStore.getBoolean(context, "gps_high_accuracy");
    }

    /**
     * The window runs from now minus three polling intervals up to now. With the 15-minute default
     * the fix must be from the last 45 minutes: a now of 10,000,000 ms gives a start of 10,000,000
     * − 2,700,000 = 7,300,000.
     */
    private static GeoFix findLatestLocation(Context context, SQLiteDatabase db) {
        long now = System.currentTimeMillis();

        return LocationLogDao.queryLatestFix(
                db, now - getLocationPollingInterval(context) * 3, now);
    }
    /**
     * 現在時刻を起点に、一定時間以内(ポーリング間隔の3倍以内)で取得した最新の位置情報を返す。
     * @param context
     * @return 直近の位置情報。位置情報が存在しない場合はnull
     */
    public static GeoFix getLatestLocation(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The lookup only reads, and it runs inside a transaction on the shared database.
        db.beginTransaction();
        try {
            return findLatestLocation(context, db);
        } finally {
            db.endTransaction();
        }
    }
    /**
     * 現在時刻を起点に、一定時間以内(ポーリング間隔の3倍以内)で取得した最新の位置情報を返す。
     * 何れかのErrorが発生した場合はnullを返す。
     * @param context
     * @return 直近の位置情報。位置情報が存在しない場合はnull
     */
    private static GeoFix findLatestLocationSafe(Context context, SQLiteDatabase db) {
        // Any Exception is caught and gives null, so a failed location lookup does not stop the
        // log insert that calls this.
        GeoFix locationFix = null;
        try {
            locationFix = findLatestLocation(context, db);
        } catch (Exception e) {
            // NOP
        }
        return locationFix;
    }


    public static Long insertContentLogWithLocation(Context context,
                                                    String contentId,
                                                    String parentContentId,
                                                    String category,
                                                    long logTime,
                                                    long scheduledLogTime,
                                                    String recommendType,
                                                    String engineVer,
                                                    boolean withLocation,
                                                    List<String> labels) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Long id = null;
        db.beginTransaction();
        try {
            // When withLocation is false no lookup is made and null is passed on as the fix.
            GeoFix locationFix = withLocation ? findLatestLocationSafe(context, db) : null;
            // ScheduleLogs.findOrInsertRegisteredLog returns the id of the row it finds or
            // inserts. If it throws, the exception propagates and the transaction ends without
            // being committed.
            id = ScheduleLogs.findOrInsertRegisteredLog(db, contentId, parentContentId, category,
                                                        logTime,scheduledLogTime, recommendType, engineVer, locationFix, labels);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Collects the log ids returned by ScheduleLogs.queryRegisteredLogs for the given filters,
     * passing null filters through as they are. When nothing matches, the list is empty rather
     * than null.
     */
    private static List<Long> queryContentIds(Context context, String contentId, String parentContentId, List<String> categories, Long from, Long to) {
        List<Long> contentIds;

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            contentIds = new ArrayList<Long>();
            Cursor cursor = ScheduleLogs.queryRegisteredLogs(db, contentId, parentContentId, categories, from, to);
            try {
                // The cursor is closed before the transaction ends, even if reading an id throws.
                while (cursor != null && cursor.moveToNext()) {
                    contentIds.add(ScheduleLogs.getLogId(cursor));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            db.endTransaction();
        }
        return contentIds;
    }

    /**
     * No category or time filters are passed, so the result covers every registered log for this
     * content id and parent id.
     */
    public static List<Long> queryContentIds(Context context, String contentId, String parentContentId) {
        return queryContentIds(context, contentId, parentContentId, null, null, null);
    }

    // 負の値の範囲指定は無指定(null)として扱う
    public static List<Long> queryContentIdsByRange(Context context, String labelName, List<String> labels, long from, long to) {
        // labelName is passed in the content id position. Example: from = -1 and to = 5000 pass
        // only the upper bound 5000.
        return queryContentIds(context, labelName, null, labels,
                (from < 0) ? null : from,
                (to < 0) ? null : to);
    }

    /**
     * コンテンツログを登録する.
     * 引数の精査は行わないので, 呼び出し元側ですること.
     *
     * @param context   コンテキスト
     * @param contentId コンテンツID
     * @param parentContentId 親コンテンツID
     * @param logFlag ログフラグ
     * @param logTime 日時
     * @param recommendType 推薦コンテンツ区分
     * @param sort 並び順
     * @param withLocation 位置情報を付与するか否か
     * @param useAttribute ユーザー属性
     * @return 登録したデータのID
     */
    public static Long insertContentLog(Context context,
                                        String contentId,
                                        String parentContentId,
                                        int logFlag,
                                        long logTime,
                                        String recommendType,
                                        int sort,
                                        boolean withLocation,
                                        String useAttribute) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Long id = null;
        db.beginTransaction();
        try {
            // A failed location lookup gives a null fix, so the row is still inserted, just
            // without coordinates.
            GeoFix locationFix = withLocation ? findLatestLocationSafe(context, db) : null;
            // Null calendar id and engine version are passed, so insertLog writes neither column.
            id = ContentLogDao.insertLog(db, contentId, parentContentId, logFlag, logTime, recommendType, sort, locationFix, useAttribute, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * コンテンツログを登録する
     * 引数の精査は行わないので, 呼び出し元側ですること.
     *
     * @param context   コンテキスト
     * @param contentId コンテンツID
     * @param parentContentId 親コンテンツID
     * @param logFlag ログフラグ
     * @param logTime 日時
     * @param recommendType 推薦コンテンツ区分
     * @param sort 並び順
     * @param withLocation 位置情報を付与するか否か
     * @param useAttribute ユーザー属性
     * @param calendarId カレンダーID
     * @param engineVer エンジンバージョン
     * @return 登録したデータのID
     */
    public static Long insertContentLog(Context context,
                                        String contentId,
                                        String parentContentId,
                                        int logFlag,
                                        long logTime,
                                        String recommendType,
                                        int sort,
                                        boolean withLocation,
                                        String useAttribute, String calendarId, String engineVer) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Long id = null;
        db.beginTransaction();
        try {
            GeoFix locationFix = withLocation ? findLatestLocationSafe(context, db) : null;
            // Same as the shorter overload, but with the two extra values; insertLog still leaves
            // them out when they are empty.
            id = ContentLogDao.insertLog(db, contentId, parentContentId, logFlag, logTime,
                    recommendType, sort, locationFix, useAttribute, calendarId, engineVer);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }
    /**
     * 位置情報をデータベースに登録する。
     * @param context コンテキスト
     * @param location 位置情報
     * @param insertedTime データベースへの登録時刻
     * @return 登録したデータのID
     */
    public static Long insertLocation(Context context, Location location, long insertedTime) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Long id = null;
        db.beginTransaction();
        try {
            // The single location row is inserted and committed in its own transaction, and its id
            // is returned.
            id = LocationLogDao.insertLocation(db, location, insertedTime);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }
    public static Long insertLocation(Context context, GeoFix geoFix, long insertedTime) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Long id = null;
        db.beginTransaction();
        try {
            // Same as the Location overload, but the data comes from a GeoFix through
            // LocationLogDao.insertFix.
            id = LocationLogDao.insertFix(db, geoFix, insertedTime);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * ログの有効期限を過ぎたデータを削除する
     * @param context コンテキスト
     */
    public static void deleteExpiredLogs(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The cutoff is computed once and used for all three tables, so they agree on it; the
            // single transaction deletes from all three or from none.
            long expire = computeExpirationTime(context, System.currentTimeMillis());
            // スケジュールログを削除する
            ScheduleLogs.deleteLogsBefore(db, expire);
            // コンテンツログを削除する
            ContentLogDao.deleteExpired(db, expire);
            // 位置情報ログを削除する
            LocationLogDao.deleteInsertedBefore(db, expire);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * (端末）ローカルトークンを取得する.
     * @param context
     * @return (端末）ローカルトークン
     */
    public static String getPushTokenLocal(Context context) {
        return PreferenceStore.getString(context, "push_token_local", null);
    }

    /**
     * (端末）ローカルトークンを保存する.
     * @param context
     * @param token 登録トークン
     */
    public static void setPushTokenLocal(Context context, String token) {
        PreferenceStore.putString(context, "push_token_local", token);
    }

    /**
     * (端末）リモートトークンを取得する.
     * @param context
     * @return (端末）リモートトークン
     */
    public static String getPushTokenRemote(Context context) {
        return PreferenceStore.getString(context, "push_token_remote", null);
    }

    /**
     * (端末）リモートトークンを保存する.
     * @param context
     * @param token 登録トークン
     */
    public static void setPushTokenRemote(Context context, String token) {
        PreferenceStore.putString(context, "push_token_remote", token);
    }

    /**
     * 端末内代表アプリのパッケージ名を取得する.
     *
     * @param context
     * @return 端末内代表アプリのパッケージ名
     */
    public static String getRepresentativeAppPkgName(Context context) {
        return PreferenceStore.getString(context, "representative_app_pkg_name", null);
    }

    /**
     * 端末内代表アプリのパッケージ名を保存する.
     * @param context
     * @param pkgName パッケージ名
     */
    public static void setRepresentativeAppPkgName(Context context, String pkgName) {
        PreferenceStore.putString(context, "representative_app_pkg_name", pkgName);
    }

    /**
     * 端末内代表アプリのインストール日時を取得する.
     *
     * @param context
     * @return 端末内代表アプリのインストール日時.
     */
    public static long getRepresentativeAppInstall(Context context) {
        // Returns -1 when no install time has been stored.
        return PreferenceStore.getLong(context, "representative_app_install", -1);
    }

    /**
     * 端末内代表アプリのインストール日時を保存する.
     * @param context
     * @param installTime インストール日時
     */
    public static void setRepresentativeAppInstall(Context context, long installTime) {
        PreferenceStore.putLong(context, "representative_app_install", installTime);
    }

    /**
     * 広告リクエスト制限 設定用間隔を保存する.
     * @param context
     * @param interval 広告リクエスト制限 設定用間隔
     */
    public static void setAdRequestRestrictInterval(Context context, Long interval) {
        if (interval == null) {
            PreferenceStore.removePreference(context, "ad_request_restrict_interval");
        } else {
            PreferenceStore.putLong(context, "ad_request_restrict_interval", interval);
        }
    }
    /**
     * 広告リクエスト制限 設定用間隔を取得する.
     * @param context
     * @return 広告リクエスト制限 設定用間隔
     */
    public static long getAdRequestRestrictInterval(Context context) {
        // Returns -1 when no interval is stored; passing null to the setter removes the key, so -1
        // comes back again.
        return PreferenceStore.getLong(context, "ad_request_restrict_interval", -1);
    }

    /**
     * 広告リクエスト制限 設定用回数を保存する.
     * @param context
     * @param interval 広告リクエスト制限 設定用回数
     */
    public static void setAdRequestRestrictCount(Context context, Integer interval) {
        if (interval == null) {
            PreferenceStore.removePreference(context, "ad_request_restrict_count");
        } else {
            PreferenceStore.putInt(context, "ad_request_restrict_count", interval);
        }
    }
    /**
     * 広告リクエスト制限 設定用回数を取得する.
     * @param context
     * @return 広告リクエスト制限 設定用回数
     */
    public static int getAdRequestRestrictCount(Context context) {
        // Returns -1 when no count is stored, and passing null to the setter brings that default
        // back.
        return PreferenceStore.getInt(context, "ad_request_restrict_count", -1);
    }

    /**
     * 広告リクエスト制限 最終リクエスト時間を保存する.
     * @param context
     * @param time 広告リクエスト制限 最終リクエスト時間
     */
    public static void setAdRequestTime(Context context, long time) {
        PreferenceStore.putLong(context, "ad_request_time", time);
    }
    /**
     * 広告リクエスト制限 最終リクエスト時間を取得する.
     * @param context
     * @return 広告リクエスト制限 最終リクエスト時間
     */
    public static long getAdRequestTime(Context context) {
        // Returns -1 when no request time has been stored.
        return PreferenceStore.getLong(context, "ad_request_time", -1);
    }

    /**
     * 広告リクエスト制限 累積回数を保存する.
     * @param context
     * @param count 広告リクエスト制限 累積回数
     */
    public static void setAdRequestCount(Context context, int count) {
        // A negative count is stored as 1; zero and positive counts are stored as given.
        PreferenceStore.putInt(context, "ad_request_count", (count < 0) ? 1 : count);
    }
    /**
     * 広告リクエスト制限 累積回数を取得する.
     * @param context
     * @return 広告リクエスト制限 累積回数
     */
    public static int getAdRequestCount(Context context) {
        // Returns Integer.MAX_VALUE when no count has been stored.
        return PreferenceStore.getInt(context, "ad_request_count", Integer.MAX_VALUE);
    }

    /**
     * 位置情報 滞留 設定用回数を保存する.
     * @param context
     * @param value 滞留 設定用回数
     */
    public static void setLocationStayCount(Context context, Integer value) {
        if (value == null) {
            PreferenceStore.removePreference(context, "location_stay_count");
        } else {
            PreferenceStore.putInt(context, "location_stay_count", value);
        }
    }
    /**
     * 位置情報 滞留 設定用回数を取得する.
     * @param context
     * @return 位置情報 滞留 設定用回数
     */
    public static int getLocationStayCount(Context context) {
        // Returns 0 when nothing is stored; a null passed to the setter removes the key.
        return PreferenceStore.getInt(context, "location_stay_count", 0);
    }

    /**
     * 位置情報 滞留 測位サイクルを保存する.
     * @param context
     * @param value 滞留 測位サイクル
     */
    public static void setLocationStayPositioningCycle(Context context, Integer value) {
        if (value == null) {
            PreferenceStore.removePreference(context, "location_stay_positioning_cycle");
        } else {
            PreferenceStore.putInt(context, "location_stay_positioning_cycle", value);
        }
    }
    /**
     * 位置情報 滞留 測位サイクルを取得する.
     * @param context
     * @return 位置情報 滞留 測位サイクル
     */
    public static int getLocationStayPositioningCycle(Context context) {
        // Returns -1 when no cycle is stored.
        return PreferenceStore.getInt(context, "location_stay_positioning_cycle", -1);
    }

    /**
     * 位置情報 SIM無し 設定用回数を保存する.
     * @param context
     * @param value SIM無し 設定用回数
     */
    public static void setLocationNoSimCount(Context context, Integer value) {
        if (value == null) {
            PreferenceStore.removePreference(context, "location_no_sim_count");
        } else {
            PreferenceStore.putInt(context, "location_no_sim_count", value);
        }
    }
    /**
     * 位置情報 SIM無し 設定用回数を取得する.
     * @param context
     * @return 位置情報 SIM無し 設定用回数
     */
    public static int getLocationNoSimCount(Context context) {
        // Returns 0 when nothing is stored.
        return PreferenceStore.getInt(context, "location_no_sim_count", 0);
    }

    /**
     * 位置情報 SIM無し 測位サイクルを保存する.
     * @param context
     * @param value SIM無し 測位サイクル
     */
    public static void setLocationNoSimPositioningCycle(Context context, Integer value) {
        if (value == null) {
            PreferenceStore.removePreference(context, "location_no_sim_positioning_cycle");
        } else {
            PreferenceStore.putInt(context, "location_no_sim_positioning_cycle", value);
        }
    }
    /**
     * 位置情報 SIM無し 測位サイクルを取得する.
     * @param context
     * @return 位置情報 SIM無し 測位サイクル
     */
    public static int getLocationNoSimPositioningCycle(Context context) {
        // Returns -1 when no cycle is stored.
        return PreferenceStore.getInt(context, "location_no_sim_positioning_cycle", -1);
    }

    /**
     * ログ有効期限を設定する.
     * @param context
     * @param dateCount ログ有効期限(dateCount日前)
     */
    public static void setLogExpirationDate(Context context, Integer dateCount) {
        if (dateCount == null) {
            PreferenceStore.removePreference(context, "log_expiration_date");
        } else {
            PreferenceStore.putInt(context, "log_expiration_date", dateCount);
        }
    }

    /**
     * 期限日時を算出する.
     *
     * @param context
     * @param time 算出元となる時間
     * @return 期限日時
     */
    public static long computeExpirationTime(Context context, long time) {
        // Defaults to 7 days when no value has been stored or setLogExpirationDate was given null.
        int logExpirationDate = PreferenceStore.getInt(context, "log_expiration_date", 7);
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        // Example: a time at 15:30:12.345 on day D with the default of 7 gives 00:00:00.000 on day
        // D−7, in the default time zone used by GregorianCalendar.
        cal.add(Calendar.DAY_OF_YEAR, - logExpirationDate);
        // Moving back to local midnight means every log from the start of the cutoff day onward is
        // kept, no matter what time of day this runs.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }


    /**
     * SENSE Platform用のアクセストークンを取得する.
     *
     * @param context
     * @return SENSE Platform用のアクセストークン
     */
    public static String getSensepfAccessToken(Context context) {
        return PreferenceStore.getString(context, "sensepf_access_token", null);
    }

    /**
     * SENSE Platform用のアクセストークンを保存する.
     *
     * @param context
     * @param token SENSE Platform用のアクセストークン
     */
    public static void setSensepfAccessToken(Context context, String token) {
        // A null token removes the key; any other value, including an empty string, is stored.
        if (token == null) {
            PreferenceStore.removePreference(context, "sensepf_access_token");
        } else {
            PreferenceStore.putString(context, "sensepf_access_token", token);
        }
    }
}
