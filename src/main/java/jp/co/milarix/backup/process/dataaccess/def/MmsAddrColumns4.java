/*
 * Describes the MMS address rows as six column definitions and a content URI pattern, returning
 * the columns to the ColumnDefinitions base through getDefinitions.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * ＭＭＳアドレスカラム定義.
 */
public class MmsAddrColumns4 extends ColumnDefinitions {
    public static final String CONTENT_URI = "content://mms/{0}/addr";
    /**
     * These fields are static but not final; COLUMNS copies their references once at class
     * initialization, so reassigning one later leaves COLUMNS unchanged.
     */
    public static ColumnDefinition _ID = new ColumnDefinition("_id",
            ColumnType.Long);
    public static ColumnDefinition MSG_ID = new ColumnDefinition("msg_id",
                ColumnType.Long);
    public static ColumnDefinition CONTACT_ID = new ColumnDefinition(
            "contact_id", ColumnType.Text);
    public static ColumnDefinition ADDRESS = new ColumnDefinition("address",
            ColumnType.Text);
    public static ColumnDefinition TYPE = new ColumnDefinition("type",
            ColumnType.Text);
    public static ColumnDefinition CHARSET = new ColumnDefinition("charset",
            ColumnType.Text);
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID,
            MSG_ID, CONTACT_ID, ADDRESS, TYPE, CHARSET };

    public MmsAddrColumns4(Cursor cursor) {
        super(cursor);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
