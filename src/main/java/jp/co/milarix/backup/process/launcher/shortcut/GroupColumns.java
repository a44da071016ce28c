/*
 * Holds the column specs of contact group rows as constants of a class with no instances:
 * identity, title and notes, visibility and sync settings, owning account and sync state.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 連絡先グループ(ContactsContract.Groups)のカラム。
 */
public final class GroupColumns {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
    public static final ColumnSpec NOTES = new ColumnSpec("notes", ColumnType.Text);
    public static final ColumnSpec SYSTEM_ID = new ColumnSpec("system_id", ColumnType.Text);
    public static final ColumnSpec DELETED = new ColumnSpec("deleted", ColumnType.Integer);
    /**
     * group_visible and should_sync are Integer flags that control display and whether the group's
     * members sync.
     */
    public static final ColumnSpec GROUP_VISIBLE = new ColumnSpec("group_visible", ColumnType.Integer);
    public static final ColumnSpec SHOULD_SYNC = new ColumnSpec("should_sync", ColumnType.Integer);
    /**
     * account_name and account_type together name the account that owns the group; sourceid is the
     * group's id on that account's server.
     */
    public static final ColumnSpec ACCOUNT_NAME = new ColumnSpec("account_name", ColumnType.Text);
    public static final ColumnSpec ACCOUNT_TYPE = new ColumnSpec("account_type", ColumnType.Text);
    public static final ColumnSpec SOURCE_ID = new ColumnSpec("sourceid", ColumnType.Text);
    public static final ColumnSpec DIRTY = new ColumnSpec("dirty", ColumnType.Integer);
    public static final ColumnSpec VERSION = new ColumnSpec("version", ColumnType.Integer);
    /**
     * sync1 to sync4 are opaque text columns for the sync adapter's own use.
     */
    public static final ColumnSpec SYNC1 = new ColumnSpec("sync1", ColumnType.Text);
    public static final ColumnSpec SYNC2 = new ColumnSpec("sync2", ColumnType.Text);
    public static final ColumnSpec SYNC3 = new ColumnSpec("sync3", ColumnType.Text);
    public static final ColumnSpec SYNC4 = new ColumnSpec("sync4", ColumnType.Text);

    private GroupColumns() {
    }
}
