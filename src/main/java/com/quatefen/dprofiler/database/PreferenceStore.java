/*
 * Keeps typed key/value settings in the provider's preferences path, one row per key holding a
 * type name and a string value. The put methods turn the value into text and call writePreference,
 * which inserts when hasPreference finds no row for the key and updates otherwise. The get methods
 * call readPreference and return the stored value only when its type matches the requested one,
 * else the default. Database failures are caught, so reads fall back to the default and writes and
 * removals end quietly.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

final class PreferenceStore {
    /**
     * True as soon as the key's URI yields one row; a null cursor gives false, and exceptions
     * reach writePreference's catch.
     */
    private static boolean hasPreference(Context context, ContentResolver r, String key) {
        Uri result = Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/preferences/" + key);
        Cursor resultCursor = r.query(result, MainSchema.SettingsColumns.PROJECTION, null, null, null);
        boolean exist = false;
        if(resultCursor != null) {
            try {
                while(resultCursor.moveToNext()) {
                    exist = true;
                    break;
                }
            } finally {
                if(resultCursor != null && !resultCursor.isClosed()) resultCursor.close();
            }
        }
        return exist;
    }

    /**
     * Any exception is swallowed, so a failed or pointless removal looks the same to the caller.
     */
    public static void removePreference(Context context, String key) {
        try {
            ContentResolver r = context.getContentResolver();
            Uri result = Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/preferences/" + key);
            r.delete(result, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Null means no row, a null cursor, or any exception, including valueOf rejecting a type name
     * outside the enum.
     */
    private static Pair<MainSchema.SettingsColumns.ValueType, String> readPreference(Context context, String key) {
        try {
            ContentResolver r = context.getContentResolver();
            Uri result = Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/preferences/" + key);
            Cursor resultCursor = r.query(result, MainSchema.SettingsColumns.PROJECTION, null, null, null);
            if(resultCursor != null) {
                try {
                    while(resultCursor.moveToNext()) {
                        // Columns are read by position: index 2 holds the type name and index 3
                        // the value.
                        MainSchema.SettingsColumns.ValueType type = MainSchema.SettingsColumns.ValueType.valueOf(resultCursor.getString(2));
                        String value = resultCursor.getString(3);
                        return new Pair<MainSchema.SettingsColumns.ValueType, String>(type, value);
                    }
                } finally {
                    if(resultCursor != null && !resultCursor.isClosed()) resultCursor.close();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static void writePreference(Context context, String key, MainSchema.SettingsColumns.ValueType type, String value) {
        try {
            ContentResolver r = context.getContentResolver();
            ContentValues v = new ContentValues();
            v.put("key", key);
            v.put("type", type.name());
            v.put("value", value);
            // The type name is part of the write URI but reads address the row by key alone.
            Uri result = Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/preferences/" + key + "/" + type.name());
            // A key already stored under another type is updated in place, and its type column
            // changes with it because v carries the new type.
            if(!hasPreference(context, r, key)) {
                if (r.insert(result, v) == null) {
                    // A null insert result is turned into an exception so it ends in the same
                    // catch as other failures.
                    throw new SQLiteConstraintException();
                }
            } else {
                r.update(Uri.parse("content://" + DprofilerProvider.getAuthority(context) + "/preferences/" + key + "/" + type.name()), v, null, null);
            }
        } catch (Exception e) {
            new StringBuilder("Failed to database access. key=").append(key).append(" , value=").append(value);
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        Pair<MainSchema.SettingsColumns.ValueType, String> ret = readPreference(context, key);
        // A key stored as another type, such as INT "5", yields defaultValue here, not "5".
        if(ret != null && MainSchema.SettingsColumns.ValueType.STRING.equals(ret.first)) {
            return ret.second;
        } else {
            return defaultValue;
        }
    }
    public static boolean getBoolean(Context context, String key) {
        Pair<MainSchema.SettingsColumns.ValueType, String> ret = readPreference(context, key);
        if(ret != null && MainSchema.SettingsColumns.ValueType.BOOLEAN.equals(ret.first) && !TextUtils.isEmpty(ret.second)) {
            // Boolean.valueOf gives true only for "true" ignoring case; any other text gives
            // false, as does a missing key.
            return Boolean.valueOf(ret.second);
        } else {
            return false;
        }
    }
    public static int getInt(Context context, String key, int defaultValue) {
        Pair<MainSchema.SettingsColumns.ValueType, String> ret = readPreference(context, key);
        if(ret != null && MainSchema.SettingsColumns.ValueType.INT.equals(ret.first) && !TextUtils.isEmpty(ret.second)) {
            try {
                // Example: stored "42" gives 42, while "4x" or a value beyond the int range makes
                // valueOf throw and yields defaultValue.
                return Integer.valueOf(ret.second);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }
    public static long getLong(Context context, String key, long defaultValue) {
        Pair<MainSchema.SettingsColumns.ValueType, String> ret = readPreference(context, key);
        // A value written with putInt is typed INT, so reading it here returns defaultValue.
        if(ret != null && MainSchema.SettingsColumns.ValueType.LONG.equals(ret.first) && !TextUtils.isEmpty(ret.second)) {
            try {
                return Long.valueOf(ret.second);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }
    public static void putString(Context context, String key, String value) {
        writePreference(context, key, MainSchema.SettingsColumns.ValueType.STRING, value);
    }
    public static void putBoolean(Context context, String key, boolean value) {
        // The flag is stored as the text "true" or "false", which getBoolean parses back.
        writePreference(context, key, MainSchema.SettingsColumns.ValueType.BOOLEAN, String.valueOf(value));
    }
    public static void putInt(Context context, String key, int value) {
        writePreference(context, key, MainSchema.SettingsColumns.ValueType.INT, String.valueOf(value));
    }
    public static void putLong(Context context, String key, long value) {
        writePreference(context, key, MainSchema.SettingsColumns.ValueType.LONG, String.valueOf(value));
    }
}
