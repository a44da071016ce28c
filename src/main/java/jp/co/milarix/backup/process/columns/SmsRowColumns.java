package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.GroupColumns;
import jp.co.milarix.backup.process.media.columns.GroupsColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * Pairs GroupColumns with GroupsColumns. The two class names differ by one letter, so check the
 * imports when editing.
 */
public class SmsRowColumns extends ColumnMappedCursor {
    public SmsRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * The true flag is on id, should-sync, dirty, version and sync1 to sync4. Title, notes, system
     * id, deleted, visibility, account and source id pairs use the two-argument form.
     */
    static final ColumnPair[] COLUMNS = new ColumnPair[] {
        new ColumnPair(GroupColumns.ID, GroupsColumns.id, true),
        new ColumnPair(GroupColumns.TITLE, GroupsColumns.title),
        new ColumnPair(GroupColumns.NOTES, GroupsColumns.notes),
        new ColumnPair(GroupColumns.SYSTEM_ID, GroupsColumns.systemId),
        new ColumnPair(GroupColumns.DELETED, GroupsColumns.deleted),
        new ColumnPair(GroupColumns.GROUP_VISIBLE, GroupsColumns.groupVisible),
        new ColumnPair(GroupColumns.SHOULD_SYNC, GroupsColumns.shouldSync, true),
        new ColumnPair(GroupColumns.ACCOUNT_NAME, GroupsColumns.accountName),
        new ColumnPair(GroupColumns.ACCOUNT_TYPE, GroupsColumns.accountType),
        new ColumnPair(GroupColumns.SOURCE_ID, GroupsColumns.sourceId),
        new ColumnPair(GroupColumns.DIRTY, GroupsColumns.dirty, true),
        new ColumnPair(GroupColumns.VERSION, GroupsColumns.version, true),
        new ColumnPair(GroupColumns.SYNC1, GroupsColumns.sync1, true),
        new ColumnPair(GroupColumns.SYNC2, GroupsColumns.sync2, true),
        new ColumnPair(GroupColumns.SYNC3, GroupsColumns.sync3, true),
        new ColumnPair(GroupColumns.SYNC4, GroupsColumns.sync4, true),
    };

    @Override
    public ColumnPair[] getColumns() {
        return COLUMNS;
    }
}
