/*
 * Maps sixteen contact group columns onto backup-side group specs. These are id, title, notes,
 * system id, deleted, visible and sync flags, account name and type, source id, dirty, version and
 * four sync fields. The mapping is one static array shared by every instance.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.GroupColumns;
import jp.co.milarix.backup.process.media.columns.GroupsColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class SmsRowColumns extends ColumnMappedCursor {
    public SmsRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * Eight pairs pass true as the third argument: id, should-sync, dirty, version and SYNC1
     * through SYNC4. The remaining eight use the two-argument form. Title, notes, system id,
     * deleted, group visibility, account name, account type and source id have no flag. The
     * entries are kept in this fixed order.
     */
    static final ColumnPair[] COLUMNS = new ColumnPair[] {
        new ColumnPair(GroupColumns.ID, GroupsColumns._ID, true),
        new ColumnPair(GroupColumns.TITLE, GroupsColumns.TITLE),
        new ColumnPair(GroupColumns.NOTES, GroupsColumns.NOTES),
        new ColumnPair(GroupColumns.SYSTEM_ID, GroupsColumns.SYSTEM_ID),
        new ColumnPair(GroupColumns.DELETED, GroupsColumns.DELETED),
        new ColumnPair(GroupColumns.GROUP_VISIBLE, GroupsColumns.GROUP_VISIBLE),
        new ColumnPair(GroupColumns.SHOULD_SYNC, GroupsColumns.SHOULD_SYNC, true),
        new ColumnPair(GroupColumns.ACCOUNT_NAME, GroupsColumns.ACCOUNT_NAME),
        new ColumnPair(GroupColumns.ACCOUNT_TYPE, GroupsColumns.ACCOUNT_TYPE),
        new ColumnPair(GroupColumns.SOURCE_ID, GroupsColumns.SOURCE_ID),
        new ColumnPair(GroupColumns.DIRTY, GroupsColumns.DIRTY, true),
        new ColumnPair(GroupColumns.VERSION, GroupsColumns.VERSION, true),
        new ColumnPair(GroupColumns.SYNC1, GroupsColumns.SYNC1, true),
        new ColumnPair(GroupColumns.SYNC2, GroupsColumns.SYNC2, true),
        new ColumnPair(GroupColumns.SYNC3, GroupsColumns.SYNC3, true),
        new ColumnPair(GroupColumns.SYNC4, GroupsColumns.SYNC4, true),
    };

    @Override
    public ColumnPair[] getColumns() {
        // Returns the same array on every call, without copying.
        return COLUMNS;
    }
}
