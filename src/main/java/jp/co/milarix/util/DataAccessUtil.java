/*
 * Static helpers for SQLite and content-provider access: a builder that assembles and runs CREATE
 * TABLE statements, typed readers that turn a cursor column into a boxed value or a ContentValues
 * entry according to ColumnType, a provider availability probe, and a row counter.
 */
package jp.co.milarix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Generic function library for accessing {@link ContentResolver}
 * instance and {@link SQLiteDatabase} instance.
 * 
 * This class perform as a generic or shortcut function for databases.
 * 
 */
public class DataAccessUtil {

    private DataAccessUtil() { /* NOP */ }

    /**
     * 管理DB用の簡易CREATE TABLE文生成クラス。
     */
    public static class CreateTable {

        private String mTableName;

        /**
         * Columns are kept in insertion order, which becomes the column order of the created
         * table.
         */
        private ArrayList<Pair<String, ColumnType>> mColumns;

        private boolean mIsTemporary;

        private boolean mDropIfExists;

        public CreateTable(String tableName) {
            mTableName = tableName;

            mColumns = new ArrayList<Pair<String, ColumnType>>();
        }

        /**
         * Returns this for chaining; a column equal to one already added throws
         * IllegalArgumentException.
         */
        public CreateTable addColumn(String columnName, ColumnType type) {
            Pair<String, ColumnType> col = new Pair<String, ColumnType>(
                    columnName, type);
            if (mColumns.contains(col)) {
                throw new IllegalArgumentException(
                        "duplicate column: " + columnName);
            }
            mColumns.add(col);
            return this;
        }

        /**
         * Requires at least one column; with isTemporary set and two Text columns a and b, it
         * builds CREATE TEMP TABLE t (a text, b text).
         */
        public void execute(SQLiteDatabase db) {
            if (mColumns.isEmpty()) {
                throw new IllegalStateException("no column");
            }
            final StringBuilder sb = new StringBuilder("CREATE ");
            if (mIsTemporary) {
                sb.append("TEMP ");
            }
            sb.append("TABLE ").append(mTableName).append(" (");
            for (Pair<String, ColumnType> col : mColumns) {
                sb.append(col.first);
                switch (col.second) {
                case Text:
                    sb.append(" text, ");
                    break;
                // Only Text is supported; any other type throws inside the loop, before any SQL
                // runs, so nothing is dropped.
                default:
                    throw new RuntimeException("please expand support type: " + col.second.toString());
                }
            }
            // Strips the trailing ", " left by the last column.
            sb.setLength(sb.length() - 2);
            sb.append(")");
            // The drop runs immediately before the create, so the existing table's data is lost
            // once dropIfExists was requested.
            if (mDropIfExists) {
                db.execSQL("DROP TABLE IF EXISTS " + mTableName);
            }
            db.execSQL(sb.toString());
        }

        /**
         * The flags can be set in any order, as long as this happens before execute.
         */
        public CreateTable dropIfExists() {
            mDropIfExists = true;
            return this;
        }

        public CreateTable isTemporary() {
            mIsTemporary = true;
            return this;
        }

    }

    /**
     * Extract value in cursor.
     * @param c cursor
     * @param index column index
     * @param type data type
     * @return value or null
     */
    public static Object getColumnValue(Cursor c,
                                        int index,
                                        ColumnType type) {
        // SQL NULL is returned as null for every type, before the switch, so callers never see 0
        // or an empty value for a null column.
        if (c.isNull(index)) {
            return null;
        } else {
            switch (type) {
            case Integer:
                return c.getInt(index);
            case Long:
                return c.getLong(index);
            case Text:
                return c.getString(index);
            case Double:
                return c.getDouble(index);
            case Blob:
                return c.getBlob(index);
            }
            // Reached only if a ColumnType constant has no case above.
            throw new Error();
        }
    }

    /**
     * Extract a column value in cursor and store to values.
     * @param c cursor
     * @param index column index
     * @param type column type
     * @param values store place
     */
    public static void putColumnValue(Cursor c,
                                      int index,
                                      String name,
                                      ColumnType type,
                                      ContentValues values) {
        // A NULL column still writes an explicit null entry, so the key exists in values;
        // ColumnMappings with overwriteNull false treats such a null entry as fillable.
        if (c.isNull(index)) {
            values.putNull(name);
        } else {
            switch (type) {
            case Integer:
                values.put(name, c.getInt(index));
                break;
            case Long:
                values.put(name, c.getLong(index));
                break;
            case Text:
                values.put(name, c.getString(index));
                break;
            case Double:
                values.put(name, c.getDouble(index));
                break;
            case Blob:
            	values.put(name, c.getBlob(index));
            	break;
            default:
                throw new Error();
            }
        }
    }

    /**
     * Check a table is available.
     * @param context context
     * @param contentUri Content URI of table to check existence.
     * @return true on target table exists.
     */
    public static boolean isProviderAvailable(Context context,
                                              Uri contentUri,
                                              String[] projection) {
        // Any exception from the query, such as an unknown authority or a permission denial,
        // counts as unavailable.
        try {
            Cursor c = context.getContentResolver().query(
                contentUri,
                projection,
                null,
                null,
                null);
            if (c != null) {
                // The cursor is opened only as a probe and is closed at once.
                c.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isProviderAvailable(Context context,
                                              Uri contentUri) {
        // A null projection requests all columns.
        return isProviderAvailable(context, contentUri, null);
    }
    
    public static int count(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        // COUNT without GROUP BY always yields exactly one row, so moveToFirst lands on it and
        // getInt(0) reads the count.
        Cursor c = db.query(table, new String[]{"COUNT('x')"}, selection, selectionArgs, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // The cursor is closed in finally, even if reading the count fails.
            c.close();
        }
    }
}
