package jp.co.milarix.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * This class defines interface to access columns as defined type
 * regardless column order change.
 */
public abstract class ColumnDefinitions
        extends CursorWrapper {

    /**
     * column indexes.
     */
    private int[] mIndexes;
    
    /**
     * getDefinitions() runs inside this constructor, before subclass fields are initialized, so
     * implementations must not rely on instance fields.
     */
    protected ColumnDefinitions(Cursor c) {
        super(c);
        
        ColumnDefinition[] defs = getDefinitions();
        mIndexes = new int[defs.length]; 
        for (int i = 0; i < defs.length; i++) {
            ColumnDefinition def = defs[i];
            // A column missing from the cursor gets -1 and is skipped when records are read.
            mIndexes[i] = getColumnIndex(def.name);
        }
    }

    /**
     * Get a {@link ContentValues} instance of a field of current record.
     */
    public ContentValues getCurrentRecord() {
        ContentValues values = new ContentValues();
        putCurrentRecordIn(values);
        return values;
    }
    
    /**
     * Put fields of a current record into {@link ContentValues}.
     * @param record ContentValues instance
     */
    public void putCurrentRecordIn(ContentValues record) {
        // Indexes are matched by position, so getDefinitions() must return the same columns in the
        // same order on every call.
        ColumnDefinition[] defs = getDefinitions();
        for (int i = 0; i < defs.length; i++) {
            if (mIndexes[i] < 0) {
                continue;
            }
            DataAccessUtil.putColumnValue(this, mIndexes[i], defs[i].name, defs[i].type, record);
        }
    }
    
    /**
     * Keeps order, columns1 first, and keeps duplicates. For example, lengths 3 and 2 give 5
     * entries, with columns2 starting at index 3.
     */
    protected static ColumnDefinition[] merge(ColumnDefinition[] columns1, ColumnDefinition[] columns2) {
        ColumnDefinition[] merged = new ColumnDefinition[columns1.length + columns2.length];
        System.arraycopy(columns1, 0, merged, 0, columns1.length);
        System.arraycopy(columns2, 0, merged, columns1.length, columns2.length);
        return merged;
    }
    
    /**
     * Convert a list of column definitions to projection for {@link ContentProvider#query(android.net.Uri, String[], String, String[], String)}.
     * @param definitions list of column definitions
     * @return projection
     */
    public static String[] toProjection(ColumnDefinition[] definitions) {
        String[] projection = new String[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            projection[i] = definitions[i].name;
        }
        return projection;
    }

    public abstract ColumnDefinition[] getDefinitions();

}
