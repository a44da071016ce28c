/*
 * Maps eleven contact columns onto backup-side contact specs. These are id, visible-group flag,
 * ringtone, last contact time, photo id, starred, has-phone flag, display name, voicemail flag,
 * lookup key and contact count. ExtendedGroupRowColumns builds its longer mapping on top of this
 * array.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.SettingColumnNames;
import jp.co.milarix.backup.process.media.columns.ContactsColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class SettingRowColumns extends ColumnMappedCursor {
    public SettingRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * Unlike the other mappings, every pair here uses the two-argument constructor, including the
     * id pair. Entries added here are also inherited by ExtendedGroupRowColumns.COLUMNS4 when that
     * class initializes.
     */
    static final ColumnPair[] COLUMNS = {
        new ColumnPair(SettingColumnNames.ID, ContactsColumns._ID),
        new ColumnPair(SettingColumnNames.IN_VISIBLE_GROUP, ContactsColumns.IN_VISIBLE_GROUP),
        new ColumnPair(SettingColumnNames.CUSTOM_RINGTONE, ContactsColumns.CUSTOM_RINGTONE),
        new ColumnPair(SettingColumnNames.LAST_TIME_CONTACTED, ContactsColumns.LAST_TIME_CONTACTED),
        new ColumnPair(SettingColumnNames.PHOTO_ID, ContactsColumns.PHOTO_ID),
        new ColumnPair(SettingColumnNames.STARRED, ContactsColumns.STARRED),
        new ColumnPair(SettingColumnNames.HAS_PHONE_NUMBER, ContactsColumns.HAS_PHONE_NUMBER),
        new ColumnPair(SettingColumnNames.DISPLAY_NAME, ContactsColumns.DISPLAY_NAME),
        new ColumnPair(SettingColumnNames.SEND_TO_VOICEMAIL, ContactsColumns.SEND_TO_VOICEMAIL),
        new ColumnPair(SettingColumnNames.LOOKUP, ContactsColumns.LOOKUP),
        new ColumnPair(SettingColumnNames.TIMES_CONTACTED, ContactsColumns.TIMES_CONTACTED),
    };

    @Override
    public ColumnPair[] getColumns() {
        // Subclasses that override getColumns replace this array, but they still read it as their
        // starting list.
        return COLUMNS;
    }
}
