/*
 * Lists the columns of the sms table of the local backup database as typed ColumnDefinitions. They
 * are collected in order into COLUMNS through mergeCommons and handed out by getDefinitions to
 * code that reads a wrapped Cursor. Six of them make up the report set, and
 * SUMMARY_COLUMN_NAME_RES_ID gives their label string ids at matching positions: DATE at index 0
 * pairs with colname_sms_date, and BODY at index 5 pairs with colname_sms_body. UNIQUE_SORT_ORDER
 * joins BACKUP_ID and _ID with a comma, so rows sort by backup and then by message id.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのsmsテーブルにより定義されたカラムセット
 */
public class SmsBackupColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "sms";

    /**
     * Message row id as a Long; it is the second key of UNIQUE_SORT_ORDER.
     */
    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    public static ColumnDefinition THREAD_ID = new ColumnDefinition(
            "thread_id", ColumnType.Long);
    public static ColumnDefinition ADDRESS = new ColumnDefinition(
            "address", ColumnType.Text);
    public static ColumnDefinition PERSON = new ColumnDefinition(
            "person", ColumnType.Integer);
    /**
     * Held as a Long so that a millisecond time value, beyond the 32-bit range, fits; it is also
     * the first column of the report set.
     */
    public static ColumnDefinition DATE = new ColumnDefinition(
            "date", ColumnType.Long);
    public static ColumnDefinition PROTOCOL = new ColumnDefinition(
            "protocol", ColumnType.Integer);
    public static ColumnDefinition READ = new ColumnDefinition(
            "read", ColumnType.Integer);
    public static ColumnDefinition STATUS = new ColumnDefinition(
            "status", ColumnType.Integer);
    public static ColumnDefinition TYPE = new ColumnDefinition(
            "type", ColumnType.Integer);
    public static ColumnDefinition REPLY_PATH_PRESENT = new ColumnDefinition(
            "reply_path_present", ColumnType.Integer);
    public static ColumnDefinition SUBJECT = new ColumnDefinition(
            "subject", ColumnType.Text);
    /**
     * Message text as Text; it is the last of the six report columns.
     */
    public static ColumnDefinition BODY = new ColumnDefinition(
            "body", ColumnType.Text);
    public static ColumnDefinition SERVICE_CENTER = new ColumnDefinition(
            "service_center", ColumnType.Text);
    public static ColumnDefinition LOCKED = new ColumnDefinition(
            "locked", ColumnType.Integer);
    public static ColumnDefinition ERROR_CODE = new ColumnDefinition(
            "error_code", ColumnType.Integer);
    public static ColumnDefinition SEEN = new ColumnDefinition(
            "seen", ColumnType.Integer);
    public static ColumnDefinition DELETABLE = new ColumnDefinition(
            "deletable", ColumnType.Integer);

    /**
     * Static fields are initialized top to bottom, so every definition listed here must be
     * declared above this line. The array keeps this order, and reordering it changes what
     * getDefinitions returns.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
            SmsBackupColumns._ID,
            SmsBackupColumns.THREAD_ID,
            SmsBackupColumns.ADDRESS,
            SmsBackupColumns.PERSON,
            SmsBackupColumns.DATE,
            SmsBackupColumns.PROTOCOL,
            SmsBackupColumns.READ,
            SmsBackupColumns.STATUS,
            SmsBackupColumns.TYPE,
            SmsBackupColumns.REPLY_PATH_PRESENT,
            SmsBackupColumns.SUBJECT,
            SmsBackupColumns.BODY,
            SmsBackupColumns.SERVICE_CENTER,
            SmsBackupColumns.LOCKED,
            SmsBackupColumns.ERROR_CODE,
            SmsBackupColumns.SEEN,
            SmsBackupColumns.DELETABLE
    });

    /**
     * レポート用カラムセット
     */
    public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
            DATE,
            ADDRESS,
            PERSON,
            TYPE,
            SUBJECT,
            BODY
    };

    /**
     * レポート用カラム名のリソースIDセット
     */
    public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
            R.string.colname_sms_date,
            R.string.colname_sms_address,
            R.string.colname_sms_person,
            R.string.colname_sms_type,
            R.string.colname_sms_subject,
            R.string.colname_sms_body
    };

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        _ID
    });

    /**
     * Hands the cursor unchanged to the AbstractBackupColumns constructor.
     */
    public SmsBackupColumns(Cursor c) {
        super(c);
    }

    /**
     * Returns the shared static array itself, the same instance on every call, so callers must not
     * write into it.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
