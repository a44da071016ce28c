package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.SettingColumnNames;
import jp.co.milarix.backup.process.media.columns.ContactsColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * Pairs SettingColumnNames with ContactsColumns. ExtendedGroupRowColumns appends after COLUMNS, so
 * adding an entry here shifts that subclass's added pairs.
 */
public class SettingRowColumns extends ColumnMappedCursor {
    public SettingRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * No pair here carries the true flag, not even the id.
     */
    static final ColumnPair[] COLUMNS = {
        new ColumnPair(SettingColumnNames.ID, ContactsColumns.id),
        new ColumnPair(SettingColumnNames.IN_VISIBLE_GROUP, ContactsColumns.inVisibleGroup),
        new ColumnPair(SettingColumnNames.CUSTOM_RINGTONE, ContactsColumns.customRingtone),
        new ColumnPair(SettingColumnNames.LAST_TIME_CONTACTED, ContactsColumns.lastTimeContacted),
        new ColumnPair(SettingColumnNames.PHOTO_ID, ContactsColumns.photoId),
        new ColumnPair(SettingColumnNames.STARRED, ContactsColumns.starred),
        new ColumnPair(SettingColumnNames.HAS_PHONE_NUMBER, ContactsColumns.hasPhoneNumber),
        new ColumnPair(SettingColumnNames.DISPLAY_NAME, ContactsColumns.displayName),
        new ColumnPair(SettingColumnNames.SEND_TO_VOICEMAIL, ContactsColumns.sendToVoicemail),
        new ColumnPair(SettingColumnNames.LOOKUP, ContactsColumns.lookup),
        new ColumnPair(SettingColumnNames.TIMES_CONTACTED, ContactsColumns.timesContacted),
    };

    @Override
    public ColumnPair[] getColumns() {
        return COLUMNS;
    }
}
