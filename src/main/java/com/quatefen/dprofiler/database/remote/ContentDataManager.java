/*
 * Reads profiling data from a content provider whose authority comes from DprofilerProvider. Each
 * fetch method builds a URI under /sensepf, opens it as a stream and reads the whole body as one
 * JSON object. throwIfError turns an error described in that object into an exception, and
 * otherwise the "result" member is wrapped in a typed result object. Location history is read
 * through a cursor query instead and handed to a callback as one android.location.Location per
 * row, either on the calling thread or row by row on a Handler's thread via LocationQueryTask.
 * Every public method first checks whether the SDK is enabled and does nothing, or returns null,
 * when it is not.
 */
package com.quatefen.dprofiler.database.remote;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;

import com.quatefen.dprofiler.DprofilerDataManager;
import com.quatefen.dprofiler.database.DprofilerProvider;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.http.ServerSdkException;
import com.quatefen.dprofiler.sensepf.HomeOfficeResult;
import com.quatefen.dprofiler.sensepf.LifeSphereResult;
import com.quatefen.dprofiler.sensepf.StayPointsResult;
import com.quatefen.dprofiler.sensepf.TransportationResult;
import com.quatefen.dprofiler.sensepf.UsedStationResult;
import com.quatefen.dprofiler.sensepf.UsualUsedTrainResult;
import com.quatefen.dprofiler.sensepf.VisitTrendResult;
import com.quatefen.dprofiler.sensepf.VisitedPOIResult;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the Context, and every request goes through the ContentResolver, so no results are
 * kept between calls.
 */
public final class ContentDataManager implements DprofilerDataManager {

    /**
     * Projection for the location query. deliverLocation and readExtras read columns by position,
     * so index 0 is latitude, 1 longitude, 8 the extras blob and 12 the bearing accuracy, and any
     * reorder here must be matched there.
     */
    private static final String[] LOCATION_COLUMNS = new String[] {
            "latitude",
            "longitude",
            "accuracy",
            "log_time",
            "altitude",
            "speed",
            "bearing",
            "provider",
            "extras",
            "elapsed_realtime_nanos",
            "vertical_accuracy_meters",
            "speed_accuracy_meters_per_second",
            "bearing_accuracy_degrees",
    };

    /**
     * Used to resolve the provider authority, obtain the ContentResolver and read the SDK enabled
     * setting.
     */
    private final Context context;

    public ContentDataManager(Context context) {
        this.context = context;
    }

    @Override
    public void queryLocationData(long fromDatetime, long toDatetime, LocationDataCallback callback) {
        // When the SDK is disabled the callback is never invoked, which looks the same to the
        // caller as an empty time range.
        if (isDisabled()) {
            return;
        }
        // A null cursor means there is nothing to deliver, so the callback is not called.
        Cursor c = queryLocations(fromDatetime, toDatetime);
        if (c == null) {
            return;
        }
        try {
            // A null handler makes deliverLocations run its whole loop here on the calling thread,
            // so the cursor can be closed as soon as it returns.
            deliverLocations(c, callback, null);
        } finally {
            c.close();
        }
    }

    @Override
    public void queryLocationDataAsync(long fromDatetime, long toDatetime, LocationDataCallback callback, Handler handler) {
        if (isDisabled()) {
            return;
        }
        // The query runs on an AsyncTask background thread. Rows are then delivered on the
        // handler's thread, or on that background thread if handler is null.
        new LocationQueryTask(this, handler, fromDatetime, toDatetime, callback).execute();
    }

    private Uri buildUri(String path) {
        Uri.Builder ub = Uri.parse("content://" + DprofilerProvider.getAuthority(context) + path).buildUpon();
        return ub.build();
    }

    /**
     * Does not close the stream; the fetch methods close it in their finally blocks.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int read;
        // Copies in 512-byte chunks until read returns -1, so a 1300-byte body takes reads of 512,
        // 512 and 276 bytes. A read of 0 bytes writes nothing and loops again.
        while ((read = in.read(buffer)) >= 0) {
            bos.write(buffer, 0, read);
        }
        return bos.toByteArray();
    }

    private static JSONObject readJson(InputStream in) throws IOException, JSONException {
        // Bytes are decoded with the platform default charset, and the whole body must be a single
        // JSON object or JSONException is thrown.
        String json = new String(readAll(in));
        return new JSONObject(json);
    }

    /**
     * Looks for an error description in the reply and rethrows it on this side. A missing or empty
     * exceptionClass means success, and the method returns normally.
     */
    private static void throwIfError(JSONObject resultJson, String message) throws FetchException, JSONException {
        String exceptionClass = resultJson.optString("exceptionClass");
        if (TextUtils.isEmpty(exceptionClass)) {
            return;
        }
        // Exact class-name match. The ServerSdkException is rebuilt from statusCode and
        // statusMessage, gets its stack trace back if one was sent, and is wrapped in
        // FetchException with the caller's message.
        if (exceptionClass.equals(ServerSdkException.class.getName())) {
            int statusCode = resultJson.optInt("statusCode");
            String statusMessage = resultJson.optString("statusMessage");
            JSONArray stack = resultJson.optJSONArray("exceptionStack");
            ServerSdkException ex = new ServerSdkException(statusCode, statusMessage);
            if (stack != null) {
                ex.setStackTrace(toStackTrace(stack));
            }
            throw new FetchException(message, ex);
        } else if (exceptionClass.endsWith(".IOException")) {
            String exceptionMessage = resultJson.optString("exceptionMessage");
            JSONArray stack = resultJson.optJSONArray("exceptionStack");
            IOException ex = new IOException(exceptionMessage);
            if (stack != null) {
                ex.setStackTrace(toStackTrace(stack));
            }
            throw new FetchException(message, ex);
        } else if (exceptionClass.endsWith(".JSONException")) {
            String exceptionMessage = resultJson.optString("exceptionMessage");
            throw new JSONException(exceptionMessage);
        }
    }

    /**
     * Rebuilds stack frames from objects holding declaringClass, methodName, fileName and
     * lineNumber. An entry that is not an object or lacks any of these keys is left out, so three
     * entries with one broken give a two-element array. An empty JSON array gives an empty array.
     */
    private static StackTraceElement[] toStackTrace(JSONArray stack) {
        if (stack == null) {
            return null;
        }
        List<StackTraceElement> result = new ArrayList<>();
        int size = stack.length();
        for (int i=0; i<size; ++i) {
            try {
                JSONObject elementJson = stack.getJSONObject(i);
                String declaringClass = elementJson.getString("declaringClass");
                String methodName = elementJson.getString("methodName");
                String fileName = elementJson.getString("fileName");
                int lineNumber = elementJson.getInt("lineNumber");
                result.add(new StackTraceElement(declaringClass, methodName, fileName, lineNumber));
            } catch (JSONException e) {
                // malformed entries are skipped
            }
        }
        return result.toArray(new StackTraceElement[result.size()]);
    }

    @Override
    public HomeOfficeResult fetchHomeOffice() {
        // A disabled SDK yields null rather than an exception.
        if (isDisabled()) {
            return null;
        }
        // The inner try maps IO and JSON failures to FetchException. The outer catch passes every
        // throwable, mapped or not, to sneakyThrow, so it leaves this method even though the
        // signature declares no checked exception.
        try {
            try {
                final Uri uri = buildUri("/sensepf/HomeOffices");
                InputStream in = context.getContentResolver().openInputStream(uri);
                // openInputStream may return null, and here that is reported as a failure. The
                // ranged fetchVisitedPois, fetchUsedStation and fetchUsualUsedTrain return null in
                // that case instead.
                if (in == null) {
                    throw new FetchException("failed to fetch data");
                }
                try {
                    JSONObject resultJson = readJson(in);
                    // Must run before result is read, so an error reply surfaces as an exception
                    // instead of an empty result object.
                    throwIfError(resultJson, "failed to fetch data");
                    // optJSONObject gives null when result is missing or not an object, and that
                    // null is passed to the result constructor.
                    return new HomeOfficeResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                // Raised when the provider has no stream for the URI. It is caught before
                // IOException because it is a subclass, though both are wrapped the same way.
                throw new FetchException(e);
            } catch (FetchException e) {
                // A FetchException from the null-stream check or from throwIfError is passed on as
                // it is, not wrapped a second time.
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public LifeSphereResult fetchLifeSpheres() {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                final Uri uri = buildUri("/sensepf/LifeSpheres");
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FetchException("failed to fetch data");
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new LifeSphereResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public VisitTrendResult fetchVisitTrend() {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                final Uri uri = buildUri("/sensepf/VisitTrend");
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FetchException("failed to fetch data");
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new VisitTrendResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public StayPointsResult fetchStayPoints() {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                final Uri uri = buildUri("/sensepf/StayPoints");
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FetchException("failed to fetch data");
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new StayPointsResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public StayPointsResult fetchStayPoints(long fromDatetime, long toDatetime) {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                // Range bounds go into the path as decimal text: 1000 and 2000 give
                // /sensepf/StayPoints/1000/2000.
                final Uri uri = buildUri("/sensepf/StayPoints/" + fromDatetime + "/" + toDatetime);
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FetchException("failed to fetch data");
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new StayPointsResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public TransportationResult fetchTransp(long fromDatetime, long toDatetime) {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                // The two bounds become the last two segments after GetTransp, in the same way as
                // the ranged StayPoints request.
                final Uri uri = buildUri("/sensepf/GetTransp/" + fromDatetime + "/" + toDatetime);
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FetchException("failed to fetch data");
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new TransportationResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public VisitedPOIResult fetchVisitedPois() {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                final Uri uri = buildUri("/sensepf/VisitedPois");
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FetchException("failed to fetch data");
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new VisitedPOIResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public VisitedPOIResult fetchVisitedPois(long fromDatetime, long toDatetime) {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                final Uri uri = buildUri("/sensepf/VisitedPois/" + fromDatetime + "/" + toDatetime);
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    // A null stream returns null here instead of raising FetchException, so
                    // callers of this overload must handle a null result even when the SDK is
                    // enabled.
                    return null;
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new VisitedPOIResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public UsedStationResult fetchUsedStation(int stationId) {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                // stationId becomes the last path segment in decimal, so 42 gives
                // /sensepf/GetUsedStation/42.
                final Uri uri = buildUri("/sensepf/GetUsedStation/" + stationId);
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new UsedStationResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public UsualUsedTrainResult fetchUsualUsedTrain(double latitude, double longitude, int minimumUsageDays, double addDistanceMeters) {
        if (isDisabled()) {
            return null;
        }
        try {
            try {
                // Each argument is concatenated with Java's default number text, so 35.5, 139.7, 3
                // and 200.0 give /sensepf/GetUsualUsedTrain/35.5/139.7/3/200.0. A whole-valued
                // double keeps its .0 suffix.
                final Uri uri = buildUri("/sensepf/GetUsualUsedTrain/"+latitude+"/"+longitude+"/"+minimumUsageDays+"/"+addDistanceMeters);
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                try {
                    JSONObject resultJson = readJson(in);
                    throwIfError(resultJson, "failed to fetch data");
                    return new UsualUsedTrainResult(resultJson.optJSONObject("result"));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                throw new FetchException(e);
            } catch (FetchException e) {
                throw e;
            } catch (IOException e) {
                throw new FetchException(e);
            } catch (JSONException e) {
                throw new FetchException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private Cursor queryLocations(long fromDatetime, long toDatetime) {
        Uri uri = Uri.parse("content://" + DprofilerProvider.getAuthority(context)).buildUpon()
               .appendPath("app")
               .appendPath("data")
               .appendPath("location")
               .appendPath(String.valueOf(fromDatetime))
               .appendPath(String.valueOf(toDatetime))
               .build();

        ContentResolver cr = context.getContentResolver();
        // Requests only LOCATION_COLUMNS and asks the provider to order rows by log_time. The
        // result may be null, which both callers check.
        return cr.query(uri, LOCATION_COLUMNS, null, null, "log_time");
    }

    /**
     * Without a handler, or when already on the handler's looper thread, all rows are read in a
     * loop here and the caller keeps ownership of the cursor. Otherwise ownership passes to posted
     * runnables, which close the cursor themselves.
     */
    private void deliverLocations(final Cursor cursor, final LocationDataCallback callback, final Handler handler) {
        if (handler == null || Thread.currentThread().equals(handler.getLooper().getThread())) {
            try {
                // A true return from deliverLocation means the callback asked to stop, so the
                // remaining rows are skipped.
                while (cursor.moveToNext()) {
                    if (deliverLocation(cursor, callback)) {
                        break;
                    }
                }
            } catch (Throwable e) {
                // errors while reading or from the callback end the delivery
            }
        } else {
            // deliver one row per message on the handler's thread
            if (cursor.moveToNext()) {
                // Each run delivers the current row, then advances the cursor and reposts itself.
                // Only one row is handled per message, so other messages on that looper can run
                // between rows.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback asked to stop. The cursor is closed now, since no later
                        // message will run.
                        if (deliverLocation(cursor, callback)) {
                            cursor.close();
                            return;
                        }
                        if (cursor.moveToNext()) {
                            handler.post(this);
                        } else {
                            // Past the last row. The runnable closes the cursor because
                            // LocationQueryTask leaves it open when a handler is given.
                            cursor.close();
                        }
                    }
                });
            } else {
                // Empty result: nothing is posted, so the cursor is closed at once.
                cursor.close();
            }
        }
    }

    /**
     * Copies the current cursor row into a Location and returns the callback's answer, where true
     * stops further delivery. The provider column becomes the Location's provider name.
     */
    private static boolean deliverLocation(Cursor cursor, final LocationDataCallback callback) {
        double longitude = cursor.getDouble(1);
        double latitude = cursor.getDouble(0);
        float accuracy = cursor.getFloat(2);
        long time = cursor.getLong(3);
        double altitude = cursor.getDouble(4);
        float speed = cursor.getFloat(5);
        float bearing = cursor.getFloat(6);
        String provider = cursor.getString(7);
        Bundle extras = readExtras(cursor);
        long elapsedRealtimeNanos = cursor.getLong(9);
        float verticalAccuracyMeters = cursor.getFloat(10);
        float speedAccuracyMetersPerSecond = cursor.getFloat(11);
        float bearingAccuracyDegrees = cursor.getFloat(12);

        Location loc = new Location(provider);
        loc.setLongitude(longitude);
        loc.setLatitude(latitude);
        loc.setAccuracy(accuracy);
        loc.setTime(time);
        loc.setAltitude(altitude);
        loc.setSpeed(speed);
        loc.setBearing(bearing);
        loc.setExtras(extras);
        // The elapsedRealtimeNanos setter exists from API 17 and the three accuracy setters from
        // API 26. On older devices these values are read from the row but dropped.
        if (Build.VERSION.SDK_INT >= 17) {
            loc.setElapsedRealtimeNanos(elapsedRealtimeNanos);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            loc.setVerticalAccuracyMeters(verticalAccuracyMeters);
            loc.setSpeedAccuracyMetersPerSecond(speedAccuracyMetersPerSecond);
            loc.setBearingAccuracyDegrees(bearingAccuracyDegrees);
        }

        return callback.onResult(loc);
    }

    private static Bundle readExtras(Cursor cursor) {
        // Extras are stored in column 8 as a marshalled Parcel blob. A NULL there means no extras.
        if (cursor.isNull(8)) {
            return null;
        }
        byte[] data = cursor.getBlob(8);
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it is reset to 0 before
            // the Bundle is read.
            parcel.setDataPosition(0);
            return Bundle.CREATOR.createFromParcel(parcel);
        } catch (Exception e) {
            // unreadable extras are dropped
        } finally {
            // Returns the obtained Parcel on every path, including when reading fails.
            parcel.recycle();
        }
        return null;
    }

    /**
     * Runs queryLocations off the calling thread and then hands the cursor to deliverLocations
     * with the stored handler. The fields keep the request exactly as queryLocationDataAsync
     * received it.
     */
    private static final class LocationQueryTask extends AsyncTask<Void, Void, Void> {

        private final ContentDataManager owner;
        private final long startMillis;
        private final long endMillis;
        private final LocationDataCallback callback;
        private final Handler handler;

        private LocationQueryTask(ContentDataManager owner, Handler handler, long fromDatetime, long toDatetime, LocationDataCallback callback) {
            this.owner = owner;
            this.startMillis = fromDatetime;
            this.endMillis = toDatetime;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            // A null cursor ends the task without any callback.
            Cursor cursor = owner.queryLocations(startMillis, endMillis);
            if (cursor == null) {
                return null;
            }
            try {
                owner.deliverLocations(cursor, callback, handler);
            } finally {
                // With a handler, the posted runnables in deliverLocations own the cursor and
                // close it when done, so closing it here would cut their delivery short.
                if (handler == null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    private boolean isDisabled() {
        // Asked anew at the start of each public method rather than once at construction.
        return ! SdkSettings.isSdkEnabled(context);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The declared RuntimeException return only lets callers write "throw sneakyThrow(t)" and
        // is never actually produced.
        throw (T) thrown;
    }
}
