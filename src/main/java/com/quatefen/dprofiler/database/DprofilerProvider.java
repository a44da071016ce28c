/*
 * Serves a content provider whose URIs select among three stores. The ad tables are reached
 * through AdsDatabaseHelper2, preference keys through a settings table in SettingsDatabases, and
 * location_logs through DatabaseHelper. Writes go through the inherited *InTransaction hooks and
 * throw on URIs they do not handle, while query returns null for them. For sensepf paths, openFile
 * parses parameters from the path, starts a background server request and returns the read end of
 * a pipe that receives one JSON object: either the result or an error description. The static
 * UriMatcher is filled once in onCreate and shared by all of these methods.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.quatefen.dprofiler.http.ServerSdkClient;
import com.quatefen.dprofiler.http.ServerSdkException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DprofilerProvider extends AbstractSqliteProvider {

    /**
     * Shared by every instance in the process. It stays empty until the first successful onCreate
     * registers the paths, and until then match returns NO_MATCH for every URI.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes returned by uriMatcher. Each path registered in onCreate maps to one of these
     * distinct values, and the switch statements below dispatch on them.
     */
    private static final int UM_PERSONALIZE_ADS_PARAMS = 1;
    private static final int UM_PERSONALIZE_ADS_RESULTS = 2;
    private static final int UM_USER_ATTRIBUTES = 3;
    private static final int UM_PREFERENCES = 4;
    private static final int UM_PREFERENCES_WITH_TYPE = 5;
    private static final int UM_APP_PERSONALIZE_ADS_RESULTS = 6;

    private static final int UM_LOCATIONS = 7;
    private static final int UM_SENSEPF_HOMEOFFICE = 8;
    private static final int UM_SENSEPF_LIFESPHERES = 9;
    private static final int UM_SENSEPF_VISITTREND = 10;
    private static final int UM_SENSEPF_STAYPOINTS = 11;
    private static final int UM_SENSEPF_STAYPOINTS_WITH_DATES = 12;
    private static final int UM_SENSEPF_TRANSP_WITH_DATES = 13;
    private static final int UM_SENSEPF_VISITEDPOIS = 14;
    private static final int UM_SENSEPF_VISITEDPOIS_WITH_DATES = 15;
    private static final int UM_SENSEPF_USEDSTATION = 16;
    private static final int UM_SENSEPF_USEDSTATION_WITH_CODE = 17;
    private static final int UM_SENSEPF_USUALUSEDTRAIN = 18;

    /**
     * Read outside the lock as a fast path and rechecked inside it, so two providers created at
     * the same time register the paths only once.
     */
    private static boolean urisRegistered;

    /**
     * Builds the authority from the host package, so each embedding app gets its own; package
     * com.example.app yields com.example.app.dprofiler.DprofilerProvider.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".dprofiler.DprofilerProvider";
    }

    @Override
    public final boolean onCreate() {
        // If the base provider fails to initialize, this returns before registering any path and
        // leaves the matcher empty.
        boolean initialized = super.onCreate();
        if(!initialized) {
            return false;
        }
        // UriMatchersを初期化する
        if(!urisRegistered) {
            synchronized(DprofilerProvider.class) {
                if(!urisRegistered) {
                    Context context = getContext();
                    // URL登録
                    uriMatcher.addURI(getAuthority(context),        "personalize_ads_params", UM_PERSONALIZE_ADS_PARAMS);
                    uriMatcher.addURI(getAuthority(context),        "personalize_ads_results", UM_PERSONALIZE_ADS_RESULTS);
                    uriMatcher.addURI(getAuthority(context),        "user_attributes", UM_USER_ATTRIBUTES);
                    uriMatcher.addURI(getAuthority(context),        "preferences/*", UM_PREFERENCES);
                    uriMatcher.addURI(getAuthority(context),        "preferences/*/*", UM_PREFERENCES_WITH_TYPE);
                    uriMatcher.addURI(getAuthority(context),        "app_personalize_ads_results", UM_APP_PERSONALIZE_ADS_RESULTS);

                    // The two wildcards are the from and to bounds of the log_time range that
                    // query filters on.
                    uriMatcher.addURI(getAuthority(context),        "app/data/location/*/*", UM_LOCATIONS);

                    uriMatcher.addURI(getAuthority(context),        "sensepf/HomeOffices", UM_SENSEPF_HOMEOFFICE);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/LifeSpheres", UM_SENSEPF_LIFESPHERES);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/VisitTrend", UM_SENSEPF_VISITTREND);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/StayPoints", UM_SENSEPF_STAYPOINTS);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/StayPoints/*/*", UM_SENSEPF_STAYPOINTS_WITH_DATES);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/GetTransp/*/*", UM_SENSEPF_TRANSP_WITH_DATES);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/VisitedPois", UM_SENSEPF_VISITEDPOIS);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/VisitedPois/*/*", UM_SENSEPF_VISITEDPOIS_WITH_DATES);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/GetUsedStation", UM_SENSEPF_USEDSTATION);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/GetUsedStation/*", UM_SENSEPF_USEDSTATION_WITH_CODE);
                    uriMatcher.addURI(getAuthority(context),        "sensepf/GetUsualUsedTrain/*/*/*/*", UM_SENSEPF_USUALUSEDTRAIN);
                    urisRegistered = true;
                }
            }
        }
        return true;
    }

    @Override
    protected final SQLiteOpenHelper getOpenHelper(Context context) {
        // Supplies the ad database helper to the base class; query below reads through the same
        // singleton directly.
        return AdsDatabaseHelper2.getInstance(context);
    }

    @Override
    protected final Uri insertInTransaction(Uri uri, ContentValues values) {
        Uri result = null;

        switch(uriMatcher.match(uri)) {
            case UM_PERSONALIZE_ADS_PARAMS: {
                long id = db.insert("personalize_ads_params", null, values);
                result = ContentUris.withAppendedId(uri, id);
            }   break;
            case UM_PERSONALIZE_ADS_RESULTS: {
                long id = db.insert("personalize_ads_results", null, values);
                result = ContentUris.withAppendedId(uri, id);
            }   break;
            case UM_USER_ATTRIBUTES: {
                long id = db.insert("user_attributes", null, values);
                result = ContentUris.withAppendedId(uri, id);
            }   break;
            case UM_PREFERENCES_WITH_TYPE: {
                // This local db shadows the inherited field. Preferences live in the separate
                // SettingsDatabases database, so this case opens and manages its own transaction
                // there.
                SQLiteDatabase db = getWritableDatabase2();
                db.beginTransaction();
                try {
                    // For preferences/k/T the segments are [preferences, k, T]. Index 1 is the
                    // key, and index 2 must exactly equal a ValueType constant name, otherwise
                    // valueOf throws IllegalArgumentException before anything is written. Only the
                    // value entry is taken from the caller's values.
                    List<String> segments = uri.getPathSegments();
                    String key = segments.get(1);
                    MainSchema.SettingsColumns.ValueType type = MainSchema.SettingsColumns.ValueType.valueOf(segments.get(2));
                    String value = values.getAsString("value");
                    ContentValues newValues = new ContentValues();
                    newValues.put("key", key);
                    newValues.put("type", type.name());
                    newValues.put("value", value);
                    long id = db.insert("settings", null, newValues);
                    // insert returns -1 on failure. Only a positive id commits; otherwise
                    // endTransaction rolls back and the method returns null.
                    if (id > 0) {
                        db.setTransactionSuccessful();
                        result = ContentUris.withAppendedId(uri, id);
                    }

                } finally {
                    db.endTransaction();
                }
            }   break;
            case UM_APP_PERSONALIZE_ADS_RESULTS: {
                // Unlike the first three cases, a failed insert (-1) here leaves result null
                // instead of producing a URI.
                long id = db.insert("app_personalize_ads_results", null, values);
                if(id >= 0) {
                    result = ContentUris.withAppendedId(uri, id);
                }
            }   break;
            default:
                // The untyped form preferences/k cannot be inserted and also lands here.
                throw new IllegalArgumentException("Unknown udi: " + uri);
        }
        return result;
    }

    private SQLiteDatabase getWritableDatabase2() {
        return SettingsDatabases.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    protected final int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;

        final int match = uriMatcher.match(uri);
        switch(match) {
            case UM_PERSONALIZE_ADS_PARAMS: {
                result = db.update("personalize_ads_params", values, selection, selectionArgs);
            }   break;
            case UM_PERSONALIZE_ADS_RESULTS: {
                result = db.update("personalize_ads_results", values, selection, selectionArgs);
            }   break;
            case UM_USER_ATTRIBUTES: {
                result = db.update("user_attributes", values, selection, selectionArgs);
            }   break;
            case UM_PREFERENCES_WITH_TYPE: {
                SQLiteDatabase db = getWritableDatabase2();
                db.beginTransaction();
                try {
                    List<String> segments = uri.getPathSegments();
                    String key = segments.get(1);
                    MainSchema.SettingsColumns.ValueType type = MainSchema.SettingsColumns.ValueType.valueOf(segments.get(2));
                    String value = values.getAsString("value");
                    ContentValues newValues = new ContentValues();
                    newValues.put("key", key);
                    newValues.put("type", type.name());
                    newValues.put("value", value);
                    // Matches on the key from the path and ignores the caller's selection,
                    // rewriting type and value. A key with no existing row changes nothing and
                    // returns 0; no row is inserted in that case.
                    result = db.update("settings", newValues, "key=?", new String[]{ key });
                    // Commits only when at least one row changed; otherwise endTransaction rolls
                    // the work back.
                    if (result > 0) {
                        db.setTransactionSuccessful();
                    }

                } finally {
                    db.endTransaction();
                }
            }   break;
            case UM_APP_PERSONALIZE_ADS_RESULTS: {
                result = db.update("app_personalize_ads_results", values, selection, selectionArgs);
            }   break;
            default:
                throw new IllegalArgumentException("Unknown udi: " + uri);
        }
        return result;
    }

    @Override
    protected final int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;

        final int match = uriMatcher.match(uri);
        switch(match) {
            case UM_PERSONALIZE_ADS_PARAMS: {
                result = db.delete("personalize_ads_params", selection, selectionArgs);
            }   break;
            case UM_PERSONALIZE_ADS_RESULTS: {
                result = db.delete("personalize_ads_results", selection, selectionArgs);
            }   break;
            case UM_USER_ATTRIBUTES: {
                result = db.delete("user_attributes", selection, selectionArgs);
            }   break;
            // Only the untyped form preferences/k deletes, using index 1 as the key.
            // preferences/k/T has no delete case and throws below.
            case UM_PREFERENCES: { // 1個
                SQLiteDatabase db = getWritableDatabase2();
                db.beginTransaction();
                try {
                    List<String> segments = uri.getPathSegments();
                    String key = segments.get(1);
                    result = db.delete("settings", "key=?", new String[]{ key });
                    if (result > 0) {
                        db.setTransactionSuccessful();
                    }

                } finally {
                    db.endTransaction();
                }
            }   break;
            case UM_APP_PERSONALIZE_ADS_RESULTS: {
                result = db.delete("app_personalize_ads_results", selection, selectionArgs);
            }   break;
            default:
                throw new IllegalArgumentException("Unknown udi: " + uri);
        }
        return result;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ensureInitialized();
        Cursor cursor = null;
        final int match = uriMatcher.match(uri);
        // Opened before the switch, so every query obtains a readable handle to the ad database
        // even when the matched case reads another database.
        SQLiteDatabase db = AdsDatabaseHelper2.getInstance(getContext()).getReadableDatabase();
        switch(match) {
            case UM_PERSONALIZE_ADS_PARAMS: {
                cursor = db.query("personalize_ads_params", projection, selection, selectionArgs, null, null, sortOrder);
            }   break;
            case UM_PERSONALIZE_ADS_RESULTS: {
                cursor = db.query("personalize_ads_results", projection, selection, selectionArgs, null, null, sortOrder);
            }   break;
            case UM_USER_ATTRIBUTES: {
                cursor = db.query("user_attributes", projection, selection, selectionArgs, null, null, sortOrder);
            }   break;
            case UM_PREFERENCES: {
                // Ignores the caller's projection, selection, arguments and sort order. The key
                // from preferences/k is the only filter, and the columns are fixed by
                // SettingsColumns.PROJECTION.
                SQLiteDatabase db2 = getWritableDatabase2();
                List<String> segments = uri.getPathSegments();
                String key = segments.get(1);
                cursor = db2.query("settings",
                        MainSchema.SettingsColumns.PROJECTION, "key=?", new String[]{ key }, null, null, null);
            }   break;
            case UM_APP_PERSONALIZE_ADS_RESULTS: {
                cursor = db.query("app_personalize_ads_results", projection, selection, selectionArgs, null, null, sortOrder);
            }   break;
            case UM_LOCATIONS: {
                SQLiteDatabase db2 = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
                // A null handle leaves cursor null instead of throwing.
                if(db2 != null) {
                    List<String> segments = uri.getPathSegments();
                    int count = segments.size();
                    // Bounds come from the last two segments, so app/data/location/1000/2000 binds
                    // 1000 and 2000 as strings to the range placeholders.
                    String from = segments.get(count - 2);
                    String to = segments.get(count - 1);
                    List<String> where = new ArrayList<>();
                    where.add("(log_time>= ? AND log_time<= ?)");
                    where.add("_sync_status != ?");
                    // The extra IS NOT NULL filters depend on the running API level. On O and
                    // later the three accuracy columns must be set; from 4.2 up to O only
                    // elapsed_realtime_nanos must be; on older versions neither applies.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // vertical_accuracy_meters は Android O 以上でのみ有効
                        where.add("vertical_accuracy_meters IS NOT NULL");
                        // speed_accuracy_meters_per_second は Android O 以上でのみ有効
                        where.add("speed_accuracy_meters_per_second IS NOT NULL");
                        // bearing_accuracy_degrees は Android O 以上でのみ有効
                        where.add("bearing_accuracy_degrees IS NOT NULL");

                    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // elapsed_realtime_nanos は Android 4.2 以上のみ有効
                        where.add("elapsed_realtime_nanos IS NOT NULL");
                    }
                    // concatenateWhere puts the caller's selection first, and appendSelectionArgs
                    // puts the fixed arguments after the caller's, so placeholders stay aligned.
                    // For example, selection accuracy < ? with args {50} becomes (accuracy < ?)
                    // AND (range and status filters) with args {50, 1000, 2000, 2}. Rows whose
                    // _sync_status equals 2 are left out.
                    cursor = db2.query("location_logs",
                            projection, android.support.v4.database.DatabaseUtilsCompat.concatenateWhere(selection, TextUtils.join(" AND ", where)),
                            android.support.v4.database.DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[]{ from, to, "2" }),
                            null, null, sortOrder);
                }
            }   break;
        }
        return cursor;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ensureInitialized();
        Context context = getContext();
        if(context == null) return null;

        // SDKが無効の場合はnullを返す
        if (!SdkSettings.isSdkEnabled(context)) {
            return null;
        }

        switch(uriMatcher.match(uri)) {
            case UM_SENSEPF_HOMEOFFICE: {
                return new HomeOfficeFetcher().streamResult(context);
            }
            case UM_SENSEPF_LIFESPHERES: {
                return new LifeSpheresFetcher().streamResult(context);
            }
            case UM_SENSEPF_VISITTREND: {
                return new VisitTrendFetcher().streamResult(context);
            }
            case UM_SENSEPF_STAYPOINTS: {
                // Without date segments, fromTime and toTime stay null and are passed to the
                // client as null.
                return new StayPointsFetcher().streamResult(context);
            }
            case UM_SENSEPF_STAYPOINTS_WITH_DATES: {
                StayPointsFetcher request = new StayPointsFetcher();
                try {
                    List<String> segments = uri.getPathSegments();
                    // Both trailing segments must parse as longs. A value such as abc raises
                    // NumberFormatException, which is rethrown as FileNotFoundException naming the
                    // URI, the checked error openFile declares.
                    Long fromDate = Long.valueOf(segments.get(segments.size() - 2));
                    Long toDate = Long.valueOf(segments.get(segments.size() - 1));
                    request.fromTime = fromDate;
                    request.toTime = toDate;
                    return request.streamResult(context);

                } catch (NumberFormatException e) {
                    throw new FileNotFoundException(uri.toString());
                }
            }
            case UM_SENSEPF_TRANSP_WITH_DATES: {
                TranspFetcher request = new TranspFetcher();
                try {
                    List<String> segments = uri.getPathSegments();
                    Long fromDate = Long.valueOf(segments.get(segments.size() - 2));
                    Long toDate = Long.valueOf(segments.get(segments.size() - 1));
                    request.fromTime = fromDate;
                    request.toTime = toDate;
                    return request.streamResult(context);

                } catch (NumberFormatException e) {
                    throw new FileNotFoundException(uri.toString());
                }
            }
            case UM_SENSEPF_VISITEDPOIS: {
                return new VisitedPoisFetcher().streamResult(context);
            }
            case UM_SENSEPF_VISITEDPOIS_WITH_DATES: {
                VisitedPoisFetcher request = new VisitedPoisFetcher();
                try {
                    List<String> segments = uri.getPathSegments();
                    Long fromDate = Long.valueOf(segments.get(segments.size() - 2));
                    Long toDate = Long.valueOf(segments.get(segments.size() - 1));
                    request.fromTime = fromDate;
                    request.toTime = toDate;
                    return request.streamResult(context);

                } catch (NumberFormatException e) {
                    throw new FileNotFoundException(uri.toString());
                }
            }
            case UM_SENSEPF_USEDSTATION: {
                return new UsedStationFetcher().streamResult(context);
            }
            case UM_SENSEPF_USEDSTATION_WITH_CODE: {
                UsedStationFetcher request = new UsedStationFetcher();
                try {
                    List<String> segments = uri.getPathSegments();
                    // GetUsedStation/12 sets stationCode to 12; the plain GetUsedStation path
                    // leaves it null.
                    Integer code = Integer.valueOf(segments.get(segments.size() - 1));
                    request.stationCode = code;
                    return request.streamResult(context);

                } catch (NumberFormatException e) {
                    throw new FileNotFoundException(uri.toString());
                }
            }
            case UM_SENSEPF_USUALUSEDTRAIN: {
                UsualUsedTrainFetcher request = new UsualUsedTrainFetcher();
                try {
                    List<String> segments = uri.getPathSegments();
                    // Segments are read from the end, so GetUsualUsedTrain/1.5/2.5/3/4.0 gives
                    // latitude 1.5, longitude 2.5, count 3 and distance 4.0. The boxed values are
                    // unboxed into the fetcher's primitive fields.
                    Double lat = Double.valueOf(segments.get(segments.size() - 4));
                    Double lon = Double.valueOf(segments.get(segments.size() - 3));
                    Integer count = Integer.valueOf(segments.get(segments.size() - 2));
                    Double distance = Double.valueOf(segments.get(segments.size() - 1));
                    request.latitude = lat;
                    request.longitude = lon;
                    request.count = count;
                    request.distance = distance;
                    return request.streamResult(context);

                } catch (NumberFormatException e) {
                    throw new FileNotFoundException(uri.toString());
                }
            }
        }
        // mode is used only on this path; the sensepf cases above ignore it.
        return super.openFile(uri, mode);
    }

    @Override
    public final String getType(Uri uri) {
        ensureInitialized();
        return null;
    }

    /**
     * Each subclass supplies only fetch, which calls one ServerSdkClient method with any
     * parameters set on the instance before streamResult. This class handles the token lookup, one
     * retry on HTTP 401, error reporting and the pipe.
     */
    private static abstract class SensepfFetcher {

        protected abstract JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException;

        /**
         * Returns the read end at once and does the network work on a new thread. That thread
         * writes one JSON document and then closes the write end, so the reader sees either a
         * result field or exception fields, followed by end of stream. If the pipe cannot be
         * created, it returns null and starts nothing.
         */
        public final ParcelFileDescriptor streamResult(final Context context) {
            ParcelFileDescriptor[] pipes;
            ParcelFileDescriptor sink, source;
            try {
                pipes = ParcelFileDescriptor.createPipe();
                source = pipes[0];
                sink = pipes[1];
            } catch (IOException e) {
                return null;
            }

            final ParcelFileDescriptor thisSink = sink;
            // AutoCloseOutputStream closes the sink descriptor along with the stream, which is
            // what signals end of data to the reader.
            final OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(thisSink);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The user id from SdkSettings is sent as the serial on every server call made
                    // by this task.
                    String serial = SdkSettings.getUserId(context);
                    JSONObject json = new JSONObject();
                    try {
                        ServerSdkClient client = new ServerSdkClient(context,
                                SdkSettings.getServerSdkUrl(context),
                                SdkSettings.getServerSdkConnectTimeout(context),
                                SdkSettings.getServerSdkReadTimeout(context));

                        // アクセストークン取得
                        String accessToken = loadToken(context, client, serial);
                        JSONObject result;
                        try {
                            // sensepf取得
                            result = fetch(client, serial, accessToken);
                        } catch (ServerSdkException e) {
                            // Only a 401 leads to one token refresh and retry. Any other status,
                            // or a failure of the retry itself, goes to the error branch below.
                            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                // アクセストークンの有効期限異常の場合はトークンを再取得してリトライする
                                accessToken = refreshToken(context, client, serial);
                                result = fetch(client, serial, accessToken);

                            } else {
                                throw e;
                            }
                        }

                        json.put("result", result);

                    } catch (IOException | JSONException e) {
                        // Errors are written as data because no caller on this thread could
                        // receive them: the class name, then statusCode and statusMessage for
                        // ServerSdkException or the message otherwise, then the stack trace. A
                        // JSONException while building this is swallowed, and whatever fields were
                        // added are still written.
                        try {
                            json.put("exceptionClass", e.getClass().getName());
                            if(e instanceof ServerSdkException) {
                                json.put("statusCode", ((ServerSdkException) e).getStatusCode());
                                json.put("statusMessage", ((ServerSdkException) e).getStatusMessage());
                            } else {
                                json.put("exceptionMessage", e.getMessage());
                            }
                            json.put("exceptionStack", toStackTraceJson(e));
                        } catch (JSONException e2) {}
                    }
                    try {
                        // Write and close failures are ignored, but the finally still closes the
                        // stream so the reader reaches end of stream.
                        out.write(json.toString().getBytes());
                    } catch (IOException e) {
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // Clears the cached token and requests a new one while holding the class lock. A
                // concurrent loadToken therefore waits until the new token is stored rather than
                // seeing the cleared value.
                private String refreshToken(Context context, ServerSdkClient client, String serial) throws IOException, JSONException {
                    synchronized (SensepfFetcher.class) {
                        SdkSettings.setSensepfAccessToken(context, null);
                        return loadToken(context, client, serial);
                    }
                }

                // Returns the cached token and requests one only when it is null or empty. The
                // lock on SensepfFetcher.class is reentrant, so refreshToken and requestToken can
                // call through here while already holding it.
                private String loadToken(Context context, ServerSdkClient client, String serial) throws IOException, JSONException {
                    synchronized (SensepfFetcher.class) {
                        String accessToken = SdkSettings.getSensepfAccessToken(context);
                        if (TextUtils.isEmpty(accessToken)) {
                            // アクセストークンが未取得または有効期限異常の場合は取得処理を行う
                            return requestToken(context, client, serial);
                        }
                        return accessToken;
                    }
                }

                // Requests a token only when the remote and local push tokens are both present and
                // equal; otherwise it throws IOException, which ends up in the error JSON. A
                // received token is stored in SdkSettings for later calls.
                private String requestToken(Context context, ServerSdkClient client, String serial) throws IOException, JSONException {
                    synchronized (SensepfFetcher.class) {
                        // リモートとローカルのデバイストークンが一致するかチェックする
                        String remoteToken = SdkSettings.getPushTokenRemote(context);
                        if (TextUtils.isEmpty(remoteToken)) {
                            throw new IOException("device token not allowed");
                        }
                        String localToken = SdkSettings.getPushTokenLocal(context);
                        if (localToken == null || !localToken.equals(remoteToken)) {
                            throw new IOException("device token not allowed");
                        }
                        String accessToken = client.getSensepfToken(serial, localToken);
                        SdkSettings.setSensepfAccessToken(context, accessToken);
                        return accessToken;
                    }
                }

            };
            // A new thread per request, so openFile returns without waiting for the network round
            // trip.
            new Thread(task).start();
            return source;
        }

        /**
         * Converts each frame into an object with class, method, file and line. A null file name
         * makes JSONObject.put drop that key, and lineNumber is negative when the frame has no
         * line information.
         */
        private static JSONArray toStackTraceJson(Exception exception) {
            JSONArray members = new JSONArray();
            StackTraceElement[] stacks = exception.getStackTrace();
            for (StackTraceElement stack : stacks) {
                String declaringClass = stack.getClassName();
                String methodName = stack.getMethodName();
                String fileName = stack.getFileName();
                int lineNumber = stack.getLineNumber();
                try {
                    JSONObject member = new JSONObject();
                    member.put("declaringClass", declaringClass);
                    member.put("methodName", methodName);
                    member.put("fileName", fileName);
                    member.put("lineNumber", lineNumber);

                    members.put(member);
                } catch (JSONException e) {
                    // 何もしない
                }
            }
            return members;
        }
    }

    /**
     * Each of these subclasses maps one sensepf path to one ServerSdkClient call, passing the
     * serial and current token.
     */
    private static final class HomeOfficeFetcher extends SensepfFetcher {
        @Override
        protected final JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException {
            return client.getSensepfHomeOffice(serial, accessToken);
        }
    }

    private static final class LifeSpheresFetcher extends SensepfFetcher {
        @Override
        protected final JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException {
            return client.getSensepfLifeSpheres(serial, accessToken);
        }
    }

    private static final class VisitTrendFetcher extends SensepfFetcher {
        @Override
        protected final JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException {
            return client.getSensepfVisitTrend(serial, accessToken);
        }
    }

    private static final class StayPointsFetcher extends SensepfFetcher {
        /**
         * Set only by the dated path before streamResult is called; the client receives them as
         * given, including null.
         */
        Long fromTime;
        Long toTime;
        @Override
        protected final JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException {
            return client.getSensepfStayPoints(serial, accessToken, fromTime, toTime);
        }
    }

    private static final class TranspFetcher extends SensepfFetcher {
        Long fromTime;
        Long toTime;
        @Override
        protected final JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException {
            return client.getSensepfTransp(serial, accessToken, fromTime, toTime);
        }
    }

    private static final class VisitedPoisFetcher extends SensepfFetcher {
        Long fromTime;
        Long toTime;
        @Override
        protected final JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException {
            return client.getSensepfVisitedPois(serial, accessToken, fromTime, toTime);
        }
    }

    private static final class UsedStationFetcher extends SensepfFetcher {
        /**
         * Boxed so the undated path can leave it null.
         */
        Integer stationCode;
        @Override
        protected final JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException {
            return client.getSensepfUsedStation(serial, accessToken, stationCode);
        }
    }

    private static final class UsualUsedTrainFetcher extends SensepfFetcher {
        /**
         * Primitives, so each defaults to zero until the path values are assigned; only the
         * four-segment path creates this fetcher.
         */
        double latitude;
        double longitude;
        int count;
        double distance;
        @Override
        protected final JSONObject fetch(ServerSdkClient client,
                                   String serial, String accessToken)
                throws IOException, JSONException {
            return client.getSensepfUsualUsedTrain(serial, accessToken, latitude, longitude, count, distance);
        }
    }
}
