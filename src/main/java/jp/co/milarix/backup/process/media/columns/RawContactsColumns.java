/*
 * Declares the raw contact columns as final constants. withCommonColumns wraps all 26 of them into
 * allColumns, which getColumns returns. keyColumns joins backupId and id with commas, so the rows
 * of one backup are ordered by raw contact id. backupId and RAW_CONTACT_ID are not new columns:
 * they refer to the same ColumnSpec objects as backupIdColumn and id, so either name reads the
 * same column. Because every field here is final, the arrays and the key string can never drift
 * from the constants they were built from.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column layout for raw contacts. allColumns and keyColumns capture the field values at class
 * initialisation.
 */
public class RawContactsColumns extends ColumnSet {
    /**
     * Each constant pairs a column name with the ColumnType it is read and written as, so changing
     * a type here changes how that value is stored in the backup.
     */
    public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec deleted = new ColumnSpec("deleted", ColumnType.Integer);
    public static final ColumnSpec contactId = new ColumnSpec("contact_id", ColumnType.Long);
    public static final ColumnSpec aggregationMode = new ColumnSpec("aggregation_mode", ColumnType.Integer);
    public static final ColumnSpec customRingtone = new ColumnSpec("custom_ringtone", ColumnType.Text);
    public static final ColumnSpec sendToVoicemail = new ColumnSpec("send_to_voicemail", ColumnType.Integer);
    public static final ColumnSpec timesContacted = new ColumnSpec("times_contacted", ColumnType.Integer);
    public static final ColumnSpec lastTimeContacted = new ColumnSpec("last_time_contacted", ColumnType.Long);
    public static final ColumnSpec starred = new ColumnSpec("starred", ColumnType.Integer);
    public static final ColumnSpec displayName = new ColumnSpec("display_name", ColumnType.Text);
    public static final ColumnSpec displayNameAlternative = new ColumnSpec("display_name_alt", ColumnType.Text);
    public static final ColumnSpec displayNameSource = new ColumnSpec("display_name_source", ColumnType.Long);
    public static final ColumnSpec phoneticName = new ColumnSpec("phonetic_name", ColumnType.Text);
    public static final ColumnSpec phoneticNameStyle = new ColumnSpec("phonetic_name_style", ColumnType.Text);
    public static final ColumnSpec sortKey = new ColumnSpec("sort_key", ColumnType.Text);
    public static final ColumnSpec sortKeyAlternative = new ColumnSpec("sort_key_alt", ColumnType.Text);
    public static final ColumnSpec accountName = new ColumnSpec("account_name", ColumnType.Text);
    public static final ColumnSpec accountType = new ColumnSpec("account_type", ColumnType.Text);
    public static final ColumnSpec sourceId = new ColumnSpec("sourceid", ColumnType.Text);
    public static final ColumnSpec dirty = new ColumnSpec("dirty", ColumnType.Integer);
    public static final ColumnSpec version = new ColumnSpec("version", ColumnType.Integer);
    public static final ColumnSpec sync1 = new ColumnSpec("sync1", ColumnType.Text);
    public static final ColumnSpec sync2 = new ColumnSpec("sync2", ColumnType.Text);
    public static final ColumnSpec sync3 = new ColumnSpec("sync3", ColumnType.Text);
    public static final ColumnSpec sync4 = new ColumnSpec("sync4", ColumnType.Text);
    /**
     * The last of the 26 column fields, and the last entry of allColumns; a new column needs a
     * field above keyColumns and an entry in the array below.
     */
    public static final ColumnSpec jsbackupIsSyncable = new ColumnSpec("_jsbackup_is_syncable", ColumnType.Integer);

    /** The backup id column every backup table leads with. */
    public static final ColumnSpec backupId = backupIdColumn;

    /** The raw contact's own id on the phone, kept in the _id column. */
    public static final ColumnSpec RAW_CONTACT_ID = id;

    /**
     * The array lists the column fields in their declared order, and backupId is not among them.
     * Any shared leading columns come from withCommonColumns, which this class uses where the
     * other tables use addBaseColumns.
     */
    public static final ColumnSpec[] allColumns = withCommonColumns(new ColumnSpec[] {
            id,
            deleted,
            contactId,
            aggregationMode,
            customRingtone,
            sendToVoicemail,
            timesContacted,
            lastTimeContacted,
            starred,
            displayName,
            displayNameAlternative,
            displayNameSource,
            phoneticName,
            phoneticNameStyle,
            sortKey,
            sortKeyAlternative,
            accountName,
            accountType,
            sourceId,
            dirty,
            version,
            sync1,
            sync2,
            sync3,
            sync4,
            jsbackupIsSyncable
    });

    /**
     * Hands out the shared static array rather than a copy, so it must be treated as read-only.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }

    /**
     * Rows of one backup in raw contact id order. It must stay below id, which is read during
     * static initialization.
     */
    public static final String keyColumns = TextUtils.join(",", new ColumnSpec[] { backupId, id });

    /**
     * The only constructor is protected and passes a null cursor to ColumnSet, so this class is
     * used through its static members or a subclass.
     */
    protected RawContactsColumns() {
        super(null);
    }
}
