/*
 * Copies single cursor columns into a JSONObject by type and turns id lists into
 * selection-argument arrays. Each put method writes the value when the column is not null and
 * removes the key when it is. This way a reused JSON object keeps no stale value from an earlier
 * row.
 */
package com.quatefen.dprofiler.database;

import android.database.Cursor;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

abstract class CursorJsonHelper {

    @SneakyThrows
    protected static void putStringOrRemove(JSONObject json, String key, Cursor cursor, int index) {
        if(!cursor.isNull(index)) {
            json.put(key, cursor.getString(index));
        } else {
            json.remove(key);
        }
    }

    @SneakyThrows
    protected static void putIntOrRemove(JSONObject json, String key, Cursor cursor, int index) {
        if(!cursor.isNull(index)) {
            json.put(key, cursor.getInt(index));
        } else {
            json.remove(key);
        }
    }

    @SneakyThrows
    protected static void putLongOrRemove(JSONObject json, String key, Cursor cursor, int index) {
        if(!cursor.isNull(index)) {
            json.put(key, cursor.getLong(index));
        } else {
            json.remove(key);
        }
    }

    @SneakyThrows
    protected static void putDoubleOrRemove(JSONObject json, String key, Cursor cursor, int index) {
        if(!cursor.isNull(index)) {
            json.put(key, cursor.getDouble(index));
        } else {
            json.remove(key);
        }
    }

    /**
     * Converts each id with String.valueOf, so [3, 7] becomes {"3", "7"} and an empty list gives
     * an empty array.
     */
    protected static String[] toStringArray(List<Long> ids) {
        String[] array = new String[ids.size()];
        for(int i=0; i<ids.size();i++) {
            array[i] = String.valueOf(ids.get(i));
        }
        return array;
    }

}
