/*
 * Defines the local backup table for MMS addresses: the table name, six columns tying an address
 * row to its message through msg_id, and a unique sort key of BACKUP_ID then _id joined with
 * commas. COLUMNS comes from mergeCommons in AbstractBackupColumns, and getDefinitions returns
 * that same array for every instance.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのmms_addrテーブルにより定義されたカラムセット(ＭＭＳアドレス)
 */
public class MmsAddrBackupColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "mms_addr";

    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    public static ColumnDefinition MSG_ID = new ColumnDefinition(
            "msg_id", ColumnType.Long);
    /**
     * contact_id is Text in this table, and so are type and charset, while _id and msg_id are
     * Long.
     */
    public static ColumnDefinition CONTACT_ID = new ColumnDefinition(
            "contact_id", ColumnType.Text);
    public static ColumnDefinition ADDRESS = new ColumnDefinition(
            "address", ColumnType.Text);
    public static ColumnDefinition TYPE = new ColumnDefinition(
            "type", ColumnType.Text);
    public static ColumnDefinition CHARSET = new ColumnDefinition(
            "charset", ColumnType.Text);

    /**
     * Declared after all column fields, so none of them enters the array as null.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
            _ID,
            MSG_ID,
            CONTACT_ID,
            ADDRESS,
            TYPE,
            CHARSET
    });

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        _ID
    });

    /**
     * No state beyond what the base keeps from the cursor.
     */
    public MmsAddrBackupColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
