/*
 * Declares the columns of a calendar table as ColumnSpec entries, each pairing a column name
 * string with a ColumnType of Long, Text or Integer. The static specs are passed in one array to
 * the inherited withCommonColumns, and the result becomes allColumns, which getColumns returns for
 * every instance. keyColumns joins the inherited leadingColumn with id into one comma-separated
 * string. Unlike the other column sets in this package, an instance is built around a Cursor
 * handed straight to the ColumnSet constructor.
 */
package jp.co.milarix.backup.process.media.columns;

import static jp.co.milarix.common.ColumnType.Integer;
import static jp.co.milarix.common.ColumnType.Long;
import static jp.co.milarix.common.ColumnType.Text;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;

public class CalendarColumns extends ColumnSet {
    /**
     * Java runs these static initialisers in textual order, so every spec is already set when
     * allColumns below reads them; declaring allColumns above the specs would leave nulls in its
     * array.
     */
    public static ColumnSpec id = new ColumnSpec("_id", Long);
    public static ColumnSpec syncAccount = new ColumnSpec("_sync_account", Text);
    public static ColumnSpec syncAccountType = new ColumnSpec("_sync_account_type", Text);
    public static ColumnSpec syncId = new ColumnSpec("_sync_id", Text);
    public static ColumnSpec syncVersion = new ColumnSpec("_sync_version", Text);
    public static ColumnSpec syncTime = new ColumnSpec("_sync_time", Text);
    public static ColumnSpec syncLocalId = new ColumnSpec("_sync_local_id", Long);
    public static ColumnSpec syncDirty = new ColumnSpec("_sync_dirty", Integer);
    public static ColumnSpec syncMark = new ColumnSpec("_sync_mark", Integer);
    public static ColumnSpec url = new ColumnSpec("url", Text);
    public static ColumnSpec name = new ColumnSpec("name", Text);
    public static ColumnSpec displayName = new ColumnSpec("displayName", Text);
    public static ColumnSpec hidden = new ColumnSpec("hidden", Integer);
    public static ColumnSpec color = new ColumnSpec("color", Integer);
    public static ColumnSpec accessLevel = new ColumnSpec("access_level", Integer);
    public static ColumnSpec selected = new ColumnSpec("selected", Integer);
    public static ColumnSpec syncEvents = new ColumnSpec("sync_events", Integer);
    public static ColumnSpec location = new ColumnSpec("location", Text);
    public static ColumnSpec timezone = new ColumnSpec("timezone", Text);
    public static ColumnSpec ownerAccount = new ColumnSpec("ownerAccount", Text);
    public static ColumnSpec organizerCanRespond = new ColumnSpec("organizerCanRespond", Integer);
    public static ColumnSpec jsbackupIsSyncable = new ColumnSpec("_jsbackup_is_syncable", Integer);

    /**
     * All 22 specs declared above are listed once, in declaration order; whatever
     * withCommonColumns adds to or does with them is decided in ColumnSet.
     */
    public static final ColumnSpec[] allColumns = withCommonColumns(new ColumnSpec[] {
        id, syncAccount, syncAccountType, syncId,
        syncVersion, syncTime, syncLocalId, syncDirty, syncMark,
        url, name, displayName, hidden,
        color, accessLevel, selected, syncEvents,
        location, timezone, ownerAccount, organizerCanRespond,
        jsbackupIsSyncable
    });
    
    public static final ColumnSpec[] emptyColumns = {};
    
    public static final int[] nameResIds = {
        R.string.colname_contacts_name,
    };
    
    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * the column list for every instance and for the class.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }
    
    /**
     * TextUtils.join calls toString on each element and puts one comma between them, so these two
     * elements give a string with exactly one comma; leadingColumn is an inherited static member,
     * not declared in this class.
     */
    public static final String keyColumns = TextUtils.join(",", new ColumnSpec[] { leadingColumn, id });
    
    public CalendarColumns(Cursor cursor) {
        super(cursor);
    }
}
