/*
 * Reads Cursor columns as boxed values that are null when the column holds SQL NULL, and builds a
 * parameterized IN clause. The getters check isNull first because a primitive return cannot
 * express NULL.
 */
package com.quatefen.dprofiler.util;

import android.database.Cursor;

import java.util.List;

public final class CursorUtils {

    public static String getString(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }

    public static Integer getInteger(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getInt(index);
    }

    public static Long getLong(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getLong(index);
    }

    public static Float getFloat(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getFloat(index);
    }

    public static Double getDouble(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getDouble(index);
    }


    /**
     * SQL IN句ビルダ
     * @param column
     * @param values
     * @param selectArgs
     * @param <T>
     * @return
     */
    public static <T> String buildInClause(String column, T[] values, List<T> selectArgs) {
        // Returns null for null or empty values, so callers must handle a missing clause;
        // selectArgs is left untouched then.
        if (values == null || values.length == 0) {
            return null;
        }
        StringBuilder vBuilder = new StringBuilder();
        for (T value : values) {
            if (vBuilder.length() > 0) {
                vBuilder.append(",");
            }
            vBuilder.append("?");
            // Args are appended in placeholder order. For example, column id with values {4, 7}
            // gives "id IN (?,?)" and adds 4 then 7.
            selectArgs.add(value);
        }
        return column + " IN (" + vBuilder.toString() + ")";
    }

}
