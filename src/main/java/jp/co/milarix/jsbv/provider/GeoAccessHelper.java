/*
 * Looks up a file's location through the geo content provider and wraps it in one of two DTO
 * types, one for each server API. Both paths share getGeoCursor and the same rules. Coordinates
 * come only from a row whose acquisition is 0. When no row exists, a fallback acquisition value is
 * chosen from targetType. Each public method returns null for target types it does not handle.
 */
package jp.co.milarix.jsbv.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import jp.co.milarix.backup.api.js3.dto.GpsInfoDto;
import jp.co.milarix.backup.api.jscloud.GpsInfo;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.PackageVerifyUtil;
import jp.co.milarix.common.ImageUtils;

public class GeoAccessHelper {

    /**
     * For type 8, a missing row gives acquisition 1 only for non-JPEG files, so a JPEG with no row
     * returns null. For type 32, a missing row always gives acquisition 2 with null coordinates.
     */
    public static GpsInfoDto getJs3GpsInfoDto(Context context, int targetType, File file) {
        if (targetType == 8) {
            GpsInfoDto gpsInfo = getJs3GpsInfoDto(context, file);
            if (gpsInfo == null && !ImageUtils.isJpeg(file)) {
                gpsInfo = createJs3GpsInfoDto(null,null,1);
            }
            return gpsInfo;
        } else if (targetType == 32) {
            GpsInfoDto gpsInfo = getJs3GpsInfoDto(context, file);
            if(gpsInfo == null) {
                gpsInfo = createJs3GpsInfoDto(null,null,2);
            }
            return gpsInfo;
        }
        return null;
    }

    /**
     * Reads only the first row. Any acquisition other than 0 returns null coordinates with that
     * value. The finally block closes the cursor even when reading a column throws.
     */
    private static GpsInfoDto getJs3GpsInfoDto(Context context, File file) {
        Cursor cursor = null;
        try {
            cursor = getGeoCursor(context, file);
            if(cursor!=null&&cursor.moveToFirst()) {
                String lat = null;
                String lon = null;
                int acquisition = cursor.getInt(cursor.getColumnIndex(GeoAccessContract.GetGeoDb.COLUMN_ACQUISITION));
                if(acquisition==0) {
                    lat = cursor.getString(cursor.getColumnIndex(GeoAccessContract.GetGeoDb.COLUMN_LAT));
                    lon = cursor.getString(cursor.getColumnIndex(GeoAccessContract.GetGeoDb.COLUMN_LON));
                }
                return createJs3GpsInfoDto(lat,lon,acquisition);
            }
        } finally {
            if(cursor!=null)cursor.close();
        }
        return null;
    }

    private static GpsInfoDto createJs3GpsInfoDto(String lat, String lon, int acquisition) {
        GpsInfoDto gpsInfoDto = new GpsInfoDto();
        gpsInfoDto.lat = lat;
        gpsInfoDto.lon = lon;
        gpsInfoDto.acquisitionYN = acquisition;
        return gpsInfoDto;
    }

    /**
     * Same branching as getJs3GpsInfoDto, building GpsInfo instead of GpsInfoDto.
     */
    public static GpsInfo getCloudManagementServerGpsInfo(Context context, int targetType, File file) {
        if (targetType == 8) {
            GpsInfo gpsInfo = getCloudManagementServerGpsInfo(context, file);
            if(gpsInfo == null && !ImageUtils.isJpeg(file)) {
                gpsInfo = createCloudManagementServerGpsInfo(null,null,1);
            }
            return gpsInfo;
        } else if (targetType == 32) {
            GpsInfo gpsInfo = getCloudManagementServerGpsInfo(context, file);
            if (gpsInfo == null) {
                gpsInfo = createCloudManagementServerGpsInfo(null,null,2);
            }
            return gpsInfo;
        }
        return null;
    }

    /**
     * Mirrors the private Js3 reader, so changes to the row rules belong in both.
     */
    private static GpsInfo getCloudManagementServerGpsInfo(Context context, File file) {
        Cursor cursor = null;
        try {
            cursor = getGeoCursor(context, file);
            if(cursor!=null&&cursor.moveToFirst()) {
                String lat = null;
                String lon = null;
                int acquisition = cursor.getInt(cursor.getColumnIndex(GeoAccessContract.GetGeoDb.COLUMN_ACQUISITION));
                if(acquisition==0) {
                    lat = cursor.getString(cursor.getColumnIndex(GeoAccessContract.GetGeoDb.COLUMN_LAT));
                    lon = cursor.getString(cursor.getColumnIndex(GeoAccessContract.GetGeoDb.COLUMN_LON));
                }
                return createCloudManagementServerGpsInfo(lat,lon,acquisition);
            }
        } finally {
            if(cursor!=null)cursor.close();
        }
        return null;
    }

    private static GpsInfo createCloudManagementServerGpsInfo(String lat, String lon, int acquisition) {
        GpsInfo gpsInfo = new GpsInfo();
        gpsInfo.lat = lat;
        gpsInfo.lon = lon;
        gpsInfo.acquisitionYN = acquisition;
        return gpsInfo;
    }

    /**
     * Returns null when the provider check fails or the query throws a RuntimeException (which is
     * recorded); callers treat both like a missing row. The file's absolute path is the only
     * selection argument, with no selection or projection, so the provider decides how to match
     * it.
     */
    private static Cursor getGeoCursor(Context context, File file) {
        if(!PackageVerifyUtil.checkContentProvider(context, GeoAccessContract.AUTHORITY)) return null;
        try {
            Uri uri = GeoAccessContract.GetGeoDb.getContentUri();
            String[] selectionArgs = { file.getAbsolutePath() };
            return context.getContentResolver().query(uri, null, null, selectionArgs, null);
        } catch (RuntimeException e) {
            CrashReporter.recordException(e);
        }
        return null;
    }
}
