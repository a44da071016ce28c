/*
 * Reads and writes the location_logs table. Rows come from platform Location objects or from
 * GeoFix results, recent fixes are read back by time window, and old rows are purged by insertion
 * time. Unsent rows are paged out, turned into JSON and flagged as sent. The package-private
 * methods use a database the caller passes in, while the public ones get the log database from the
 * shared helper. toJson reads columns by the positions queryUnsynced selects, so the two must
 * change together.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;

import com.quatefen.dprofiler.location.cell.GeoFix;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置ログ (location_logs) のアクセス.
 */
public final class LocationLogDao {

    private LocationLogDao() {
    }

    /**
     * 位置情報を記録します。
     *
     * @return 挿入した行のID
     */
    static Long insertLocation(SQLiteDatabase db, Location location, long insertedTime) {
        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        // Optional values are put only when the Location reports them; otherwise the column stays
        // null, so readers can tell a missing value from zero.
        if (location.hasAccuracy()) {
            values.put("accuracy", location.getAccuracy());
        }
        values.put("log_time", location.getTime());
        if (location.hasAltitude()) {
            values.put("altitude", location.getAltitude());
        }
        if (location.hasSpeed()) {
            values.put("speed", location.getSpeed());
        }
        if (location.hasBearing()) {
            values.put("bearing", location.getBearing());
        }
        values.put("provider", location.getProvider());
        // The extras bundle is flattened to bytes through a Parcel; recycle runs in finally even
        // if writing fails.
        Bundle extras = location.getExtras();
        if (extras != null) {
            Parcel parcel = Parcel.obtain();
            try {
                extras.writeToParcel(parcel, 0);
                values.put("extras", parcel.marshall());
            } finally {
                parcel.recycle();
            }
        }
        values.put("elapsed_realtime_nanos", location.getElapsedRealtimeNanos());
        // The vertical, speed and bearing accuracy getters exist only from API level 26, so on
        // older devices these columns stay empty.
        if (Build.VERSION.SDK_INT >= 26) {
            if (location.hasVerticalAccuracy()) {
                values.put("vertical_accuracy_meters", location.getVerticalAccuracyMeters());
            }
            if (location.hasSpeedAccuracy()) {
                values.put("speed_accuracy_meters_per_second", location.getSpeedAccuracyMetersPerSecond());
            }
            if (location.hasBearingAccuracy()) {
                values.put("bearing_accuracy_degrees", location.getBearingAccuracyDegrees());
            }
        }
        // Both timestamps start equal; _inserted_time is what deleteInsertedBefore filters on.
        values.put("_inserted_time", insertedTime);
        values.put("_modified_time", insertedTime);
        long id = db.insertOrThrow("location_logs", null, values);
        // insertOrThrow signals failure by throwing; a negative id is still mapped to null.
        return id < 0 ? null : id;
    }

    /**
     * 測位結果(緯度経度)を記録します。
     */
    static Long insertFix(SQLiteDatabase db, GeoFix geoFix, long insertedTime) {
        ContentValues values = new ContentValues();
        values.put("latitude", geoFix.latitude);
        values.put("longitude", geoFix.longitude);
        // hasAccuracy is a boxed Boolean, and comparing it with Boolean.TRUE.equals treats null as
        // false instead of throwing on unboxing.
        if (Boolean.TRUE.equals(geoFix.hasAccuracy)) {
            values.put("accuracy", geoFix.getAccuracy());
        }
        // A GeoFix brings no time of its own, so the insertion time becomes log_time, which is the
        // column queryLatestFix searches.
        values.put("log_time", insertedTime);
        values.put("_inserted_time", insertedTime);
        values.put("_modified_time", insertedTime);
        long id = db.insertOrThrow("location_logs", null, values);
        return id < 0 ? null : id;
    }

    /**
     * 期間内に記録した最新の位置を返します。
     *
     * @return 無いときは {@code null}
     */
    static GeoFix queryLatestFix(SQLiteDatabase db, long from, long to) {
        // Both bounds are inclusive, rows are ordered newest first and limited to one; for
        // example, from=1000 and to=2000 with rows at 1500 and 1900 return the 1900 row.
        Cursor c = db.query("location_logs", new String[] {"latitude", "longitude", "accuracy"},
                "log_time>=? AND log_time<=?", new String[] {String.valueOf(from), String.valueOf(to)},
                null, null, "log_time DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // A null accuracy selects the two-argument constructor, so the fix has no accuracy
            // instead of one of 0.
            if (c.isNull(2)) {
                return new GeoFix(c.getDouble(0), c.getDouble(1));
            }
            return new GeoFix(c.getDouble(0), c.getDouble(1), c.getFloat(2));
        } finally {
            c.close();
        }
    }

    /**
     * 指定時刻より前に記録した位置ログを削除します。
     */
    static void deleteInsertedBefore(SQLiteDatabase db, long time) {
        // The comparison is strict, so a row inserted exactly at time is kept.
        db.delete("location_logs", "_inserted_time<?", new String[] {String.valueOf(time)});
    }

    /**
     * 未送信の位置ログを返します。
     */
    public static Cursor queryUnsynced(android.content.Context context) {
        // Returns at most 500 of the oldest unsent rows (_sync_status 0), and the caller must
        // close the cursor; the column order here is what toJson indexes.
        return DatabaseHelper.getInstance(context).getReadableDatabase().query("location_logs",
                new String[] {"_id", "latitude", "longitude", "accuracy", "log_time", "provider"},
                "_sync_status=?", new String[] {"0"}, null, null, "log_time ASC", "500");
    }

    /**
     * 位置ログを送信済みにします。
     */
    public static void markSynced(android.content.Context context, List<Long> ids) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // One ContentValues with one modified time serves every id; all the updates commit
            // together, or none do if an exception is thrown, and an id with no row simply updates
            // nothing.
            ContentValues values = new ContentValues();
            values.put("_sync_status", 1);
            values.put("_modified_time", System.currentTimeMillis());
            for (Long id : ids) {
                db.update("location_logs", values, "_id=?", new String[] {String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 位置ログの行をJSONにします。
     */
    public static JSONObject toJson(Cursor cursor) throws JSONException {
        JSONObject json = new JSONObject();
        // Index 0 (_id) is skipped; accuracy and provider are left out of the JSON when their
        // columns are null.
        json.put("latitude", cursor.getDouble(1));
        json.put("longitude", cursor.getDouble(2));
        if (!cursor.isNull(3)) {
            json.put("accuracy", cursor.getDouble(3));
        }
        json.put("log_time", cursor.getLong(4));
        if (!cursor.isNull(5)) {
            json.put("provider", cursor.getString(5));
        }
        return json;
    }
}
