/*
 * Cursor wrapper that copies the current row between a live schema and a backup schema, using the
 * mappings a subclass supplies. direction decides which side of each ColumnMapping is read from
 * the cursor and which name is written into ContentValues. The constructor resolves each source
 * column's cursor index once, so getMappings must return the same order on every call. getMappings
 * is called inside this constructor, before the subclass constructor body runs, so it must not
 * rely on subclass instance fields.
 */
package jp.co.milarix.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * This class defines interface to access columns as defined type
 * regardless column order change.
 */
public abstract class ColumnMappings
        extends CursorWrapper {

    /**
     * column indexes.
     */
    private int[] mIndexes;
    
    /**
     * Backup reads column and writes backupColumn; restore reads backupColumn and writes column.
     */
    public static final int DIRECTION_BACKUP = 1;

    public static final int DIRECTION_RESTORE = 2;
    
    public final int direction;
    
    protected ColumnMappings(Cursor c, int direction) {
        super(c);
        this.direction = direction;
        
        ColumnMapping[] mappings = getMappings();
        mIndexes = new int[mappings.length]; 
        for (int i = 0; i < mappings.length; i++) {
            ColumnDefinition column = sourceColumnOf(mappings[i]);
            // A mapping with no source side, or a name absent from the cursor (getColumnIndex
            // gives -1), is stored as -1 and skipped when copying.
            if (column == null) {
                mIndexes[i] = -1;
            } else {
                mIndexes[i] = getColumnIndex(column.name);
            }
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
    	// The default overwrites any value already in record.
    	putCurrentRecordIn(record, true);
    }
    
    public void putCurrentRecordIn(ContentValues record, boolean overwriteNull) {
        ColumnMapping[] mappings = getMappings();
        for (int i = 0; i < mappings.length; i++) {
            if (mIndexes[i] < 0) {
                continue;
            }
            ColumnDefinition column = destinationColumnOf(mappings[i]);
            if (column == null) {
                continue;
            }
            // With overwriteNull false, a key already holding a non-null value keeps it, and only
            // missing or null entries are filled; e.g. a record with name "A" keeps "A" even if
            // the cursor holds "B".
            if (!overwriteNull 
            		&& record.containsKey(column.name)
            		&& record.get(column.name) != null)
                continue;
            DataAccessUtil.putColumnValue(this, mIndexes[i], column.name, column.type, record);
        }
    }
    
    /**
     * Deletes the destination-side key of every removable mapping, whether or not that key was
     * filled from this cursor.
     */
    public void removeRemovables(ContentValues record){
    	ColumnMapping[] mappings = getMappings();
    	for(ColumnMapping m : mappings){
    		if(!m.removable){
    			continue;
    		}
    		ColumnDefinition c = destinationColumnOf(m);
    		if(c != null){
    			record.remove(c.name);
    		}
    	}
    }

    protected ColumnDefinition sourceColumnOf(ColumnMapping mapping) {
        return this.direction == DIRECTION_BACKUP ? mapping.column : mapping.backupColumn;
    }

    protected ColumnDefinition destinationColumnOf(ColumnMapping mapping) {
        return this.direction == DIRECTION_BACKUP ? mapping.backupColumn : mapping.column;
    }

    /**
     * mappings1 comes first; order matters because the cursor indexes are kept by position.
     */
    protected static ColumnMapping[] merge(ColumnMapping[] mappings1, ColumnMapping[] mappings2) {
        ColumnMapping[] merged = new ColumnMapping[mappings1.length + mappings2.length];
        System.arraycopy(mappings1, 0, merged, 0, mappings1.length);
        System.arraycopy(mappings2, 0, merged, mappings1.length, mappings2.length);
        return merged;
    }

    public abstract ColumnMapping[] getMappings();

}
