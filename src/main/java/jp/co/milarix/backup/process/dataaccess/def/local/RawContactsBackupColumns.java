/*
 * Describes the columns of the raw_contacts table in the local backup database, each one a
 * ColumnDefinition that pairs a column name with a ColumnType. COLUMNS gathers them in a fixed
 * order through the inherited mergeCommons. An instance built on a Cursor reports that array
 * through getDefinitions, so code reading a row takes its names and types from here.
 * UNIQUE_SORT_ORDER joins BACKUP_ID and _ID with a comma, using each definition's toString as
 * TextUtils.join does, which orders rows by backup first and row id second.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのraw_contactsテーブルにより定義されたカラムセット
 */
public class RawContactsBackupColumns extends AbstractBackupColumns {

    /**
     * Identifier of this backup set; it equals the table name, raw_contacts.
     */
    public static final String BACKUP_NAME = "raw_contacts";

    /**
     * Row id of the raw contact, kept as a Long; it is the second key of UNIQUE_SORT_ORDER, after
     * BACKUP_ID.
     */
    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    public static ColumnDefinition DELETED = new ColumnDefinition(
            "deleted", ColumnType.Integer);
    /**
     * Kept as a Long, the same type as _ID, because it holds a contact row id.
     */
    public static ColumnDefinition CONTACT_ID = new ColumnDefinition(
            "contact_id", ColumnType.Long);
    public static ColumnDefinition AGGREGATION_MODE = new ColumnDefinition(
            "aggregation_mode", ColumnType.Integer);
    public static ColumnDefinition CUSTOM_RINGTONE = new ColumnDefinition(
            "custom_ringtone", ColumnType.Text);
    public static ColumnDefinition SEND_TO_VOICEMAIL = new ColumnDefinition(
            "send_to_voicemail", ColumnType.Integer);
    public static ColumnDefinition TIMES_CONTACTED = new ColumnDefinition(
            "times_contacted", ColumnType.Integer);
    /**
     * Held as a Long so that a millisecond time value, which exceeds the 32-bit Integer range,
     * fits without overflow.
     */
    public static ColumnDefinition LAST_TIME_CONTACTED = new ColumnDefinition(
            "last_time_contacted", ColumnType.Long);
    public static ColumnDefinition STARRED = new ColumnDefinition(
            "starred", ColumnType.Integer);
    public static ColumnDefinition DISPLAY_NAME = new ColumnDefinition(
            "display_name", ColumnType.Text);
    public static ColumnDefinition DISPLAY_NAME_ALT = new ColumnDefinition(
            "display_name_alt", ColumnType.Text);
    public static ColumnDefinition DISPLAY_NAME_SOURCE = new ColumnDefinition(
            "display_name_source", ColumnType.Long);
    public static ColumnDefinition PHONETIC_NAME = new ColumnDefinition(
            "phonetic_name", ColumnType.Text);
    public static ColumnDefinition PHONETIC_NAME_STYLE = new ColumnDefinition(
            "phonetic_name_style", ColumnType.Text);
    public static ColumnDefinition SORT_KEY = new ColumnDefinition(
            "sort_key", ColumnType.Text);
    public static ColumnDefinition SORT_KEY_ALT = new ColumnDefinition(
            "sort_key_alt", ColumnType.Text);
    public static ColumnDefinition ACCOUNT_NAME = new ColumnDefinition(
            "account_name", ColumnType.Text);
    public static ColumnDefinition ACCOUNT_TYPE = new ColumnDefinition(
            "account_type", ColumnType.Text);
    public static ColumnDefinition SOURCEID = new ColumnDefinition(
            "sourceid", ColumnType.Text);
    public static ColumnDefinition DIRTY = new ColumnDefinition(
            "dirty", ColumnType.Integer);
    public static ColumnDefinition VERSION = new ColumnDefinition(
            "version", ColumnType.Integer);
    /**
     * SYNC1 to SYNC4 are four plain Text columns with no special handling in this class.
     */
    public static ColumnDefinition SYNC1 = new ColumnDefinition(
            "sync1", ColumnType.Text);
    public static ColumnDefinition SYNC2 = new ColumnDefinition(
            "sync2", ColumnType.Text);
    public static ColumnDefinition SYNC3 = new ColumnDefinition(
            "sync3", ColumnType.Text);
    public static ColumnDefinition SYNC4 = new ColumnDefinition(
            "sync4", ColumnType.Text);

    /**
     * Integer column listed last in COLUMNS; its name carries the _jsbackup_ prefix, which no
     * other definition here uses.
     */
    public static ColumnDefinition JSBACKUP_IS_SYNCABLE = new ColumnDefinition(
            "_jsbackup_is_syncable", ColumnType.Integer);

    /**
     * Holds every definition above in this order, passed through mergeCommons from
     * AbstractBackupColumns. Java runs static initializers top to bottom, so each field must stay
     * declared above this line, or the array would hold null in its place.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(
            new ColumnDefinition[] {
                    RawContactsBackupColumns._ID,
                    RawContactsBackupColumns.DELETED,
                    RawContactsBackupColumns.CONTACT_ID,
                    RawContactsBackupColumns.AGGREGATION_MODE,
                    RawContactsBackupColumns.CUSTOM_RINGTONE,
                    RawContactsBackupColumns.SEND_TO_VOICEMAIL,
                    RawContactsBackupColumns.TIMES_CONTACTED,
                    RawContactsBackupColumns.LAST_TIME_CONTACTED,
                    RawContactsBackupColumns.STARRED,
                    RawContactsBackupColumns.DISPLAY_NAME,
                    RawContactsBackupColumns.DISPLAY_NAME_ALT,
                    RawContactsBackupColumns.DISPLAY_NAME_SOURCE,
                    RawContactsBackupColumns.PHONETIC_NAME,
                    RawContactsBackupColumns.PHONETIC_NAME_STYLE,
                    RawContactsBackupColumns.SORT_KEY,
                    RawContactsBackupColumns.SORT_KEY_ALT,
                    RawContactsBackupColumns.ACCOUNT_NAME,
                    RawContactsBackupColumns.ACCOUNT_TYPE,
                    RawContactsBackupColumns.SOURCEID,
                    RawContactsBackupColumns.DIRTY,
                    RawContactsBackupColumns.VERSION,
                    RawContactsBackupColumns.SYNC1,
                    RawContactsBackupColumns.SYNC2,
                    RawContactsBackupColumns.SYNC3,
                    RawContactsBackupColumns.SYNC4,
                    RawContactsBackupColumns.JSBACKUP_IS_SYNCABLE
            });

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        _ID
    });

    /**
     * Wraps a row cursor over this column set; the cursor goes unchanged to the
     * AbstractBackupColumns constructor.
     */
    public RawContactsBackupColumns(Cursor c) {
        super(c);
    }

    /**
     * Returns the shared static COLUMNS array itself, the same instance on every call, so callers
     * must not write into it.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
