/*
 * Declares the seventeen columns of a groups table and gathers them via buildColumns into
 * allColumns. The columns include account, sync, dirty and version fields and a
 * _jsbackup_is_syncable column. columnList joins BACKUP_ID and _ID. Unlike the audio, contacts,
 * favorites and files sets, it has a public constructor that hands a Cursor to ColumnSet, next to
 * the protected one that hands null.
 */
package jp.co.milarix.backup.process.media.columns;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class GroupsColumns extends ColumnSet {
    public static ColumnSpec _ID = new ColumnSpec("_id", ColumnType.Long);
    public static ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
    public static ColumnSpec NOTES = new ColumnSpec("notes", ColumnType.Text);
    public static ColumnSpec SYSTEM_ID = new ColumnSpec("system_id", ColumnType.Text);
    public static ColumnSpec DELETED = new ColumnSpec("deleted", ColumnType.Integer);
    public static ColumnSpec GROUP_VISIBLE = new ColumnSpec("group_visible", ColumnType.Integer);
    public static ColumnSpec SHOULD_SYNC = new ColumnSpec("should_sync", ColumnType.Integer);
    public static ColumnSpec ACCOUNT_NAME = new ColumnSpec("account_name", ColumnType.Text);
    public static ColumnSpec ACCOUNT_TYPE = new ColumnSpec("account_type", ColumnType.Text);
    /**
     * The Java name SOURCE_ID maps to the column string sourceid, with no underscore between the
     * words.
     */
    public static ColumnSpec SOURCE_ID = new ColumnSpec("sourceid", ColumnType.Text);
    public static ColumnSpec DIRTY = new ColumnSpec("dirty", ColumnType.Integer);
    public static ColumnSpec VERSION = new ColumnSpec("version", ColumnType.Integer);
    public static ColumnSpec SYNC1 = new ColumnSpec("sync1", ColumnType.Text);
    public static ColumnSpec SYNC2 = new ColumnSpec("sync2", ColumnType.Text);
    public static ColumnSpec SYNC3 = new ColumnSpec("sync3", ColumnType.Text);
    public static ColumnSpec SYNC4 = new ColumnSpec("sync4", ColumnType.Text);
    /**
     * The only name here besides _id that starts with an underscore; the string must be kept
     * exactly as written.
     */
    public static ColumnSpec JSBACKUP_IS_SYNCABLE = new ColumnSpec("_jsbackup_is_syncable", ColumnType.Integer);
    
    /**
     * Seventeen specs, in the order buildColumns receives them.
     */
    public static final ColumnSpec[] allColumns = buildColumns(new ColumnSpec[]{_ID,
            TITLE,
            NOTES,
            SYSTEM_ID,
            DELETED,
            GROUP_VISIBLE,
            SHOULD_SYNC,
            ACCOUNT_NAME,
            ACCOUNT_TYPE,
            SOURCE_ID,
            DIRTY,
            VERSION,
            SYNC1,
            SYNC2,
            SYNC3,
            SYNC4,
            JSBACKUP_IS_SYNCABLE});

    /**
     * Joins the toString of BACKUP_ID (inherited through ColumnSet) and _ID with a comma.
     */
    public static final String columnList = TextUtils.join(",", new ColumnSpec[]{BACKUP_ID, _ID});


    /**
     * Passes null instead of a cursor; only subclasses and this package can build an instance this
     * way.
     */
    protected GroupsColumns() {
        super(null);
    }

    /** Reads the rows of a groups cursor, as the contacts restorer looks groups up. */
    public GroupsColumns(Cursor cursor) {
        // Passes the caller's cursor straight to ColumnSet; this constructor does not check it for
        // null.
        super(cursor);
    }

    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }
}
