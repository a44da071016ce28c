/*
 * Describes the seventeen columns of an SMS row as the device provider returns them: ids, address
 * and person, date, protocol and state flags, subject, body and service center, then the locked,
 * error, seen and deletable markers. Each instance hands its cursor to the ColumnDefinitions base
 * and reports this one fixed list in its declared order, which is the order of the COLUMNS
 * initializer, not of the fields.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * SMSカラム定義(端末のプロバイダ側).
 */
public class SmsColumns4 extends ColumnDefinitions {
    public static final ColumnDefinition _ID = new ColumnDefinition("_id",
            ColumnType.Long);
    public static final ColumnDefinition THREAD_ID = new ColumnDefinition("thread_id",
            ColumnType.Long);
    public static final ColumnDefinition ADDRESS = new ColumnDefinition("address",
            ColumnType.Text);
    /**
     * Declared Integer, unlike _id and thread_id, which are Long.
     */
    public static final ColumnDefinition PERSON = new ColumnDefinition("person",
            ColumnType.Integer);
    public static final ColumnDefinition DATE = new ColumnDefinition("date",
            ColumnType.Long);
    public static final ColumnDefinition PROTOCOL = new ColumnDefinition("protocol",
            ColumnType.Integer);
    public static final ColumnDefinition READ = new ColumnDefinition("read",
            ColumnType.Integer);
    public static final ColumnDefinition STATUS = new ColumnDefinition("status",
            ColumnType.Integer);
    public static final ColumnDefinition TYPE = new ColumnDefinition("type",
            ColumnType.Integer);
    public static final ColumnDefinition REPLY_PATH_PRESENT = new ColumnDefinition("reply_path_present",
            ColumnType.Integer);
    public static final ColumnDefinition SUBJECT = new ColumnDefinition("subject",
            ColumnType.Text);
    public static final ColumnDefinition BODY = new ColumnDefinition("body",
            ColumnType.Text);
    public static final ColumnDefinition SERVICE_CENTER = new ColumnDefinition("service_center",
            ColumnType.Text);
    public static final ColumnDefinition LOCKED = new ColumnDefinition("locked",
            ColumnType.Integer);
    public static final ColumnDefinition ERROR_CODE = new ColumnDefinition("error_code",
            ColumnType.Integer);
    public static final ColumnDefinition SEEN = new ColumnDefinition("seen",
            ColumnType.Integer);
    /**
     * The last column in the list; a column added after it must also be named in the COLUMNS
     * initializer, since the array holds only the fields listed there.
     */
    public static final ColumnDefinition DELETABLE = new ColumnDefinition("deletable",
            ColumnType.Integer);
    /**
     * Returned as-is by getDefinitions and shared by all instances.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID, THREAD_ID, ADDRESS, PERSON, DATE, PROTOCOL, READ, STATUS, TYPE, REPLY_PATH_PRESENT, SUBJECT, BODY, SERVICE_CENTER, LOCKED, ERROR_CODE, SEEN, DELETABLE };

    public SmsColumns4(Cursor cursor) {
        super(cursor);
    }

    /**
     * The cursor from the constructor plays no part in this result, so the list stays the same
     * even when the provider's cursor has other columns.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
