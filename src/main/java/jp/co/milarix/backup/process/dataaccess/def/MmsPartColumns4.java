/*
 * Defines the columns of an MMS part row in the device's provider, each with its value type, and
 * returns them through getDefinitions as one shared fourteen-column array. A part is one piece of
 * a message body, such as text or an attachment, and belongs to the MMS row whose _id equals its
 * mid.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * ＭＭＳパートカラム定義(端末のプロバイダ側).
 */
public class MmsPartColumns4 extends ColumnDefinitions {
    public static final ColumnDefinition _ID = new ColumnDefinition("_id",
            ColumnType.Long);
    /**
     * Links the part to its message; it equals the _ID column of MmsColumns4.
     */
    public static final ColumnDefinition MID = new ColumnDefinition("mid",
            ColumnType.Long);
    public static final ColumnDefinition SEQ = new ColumnDefinition("seq",
            ColumnType.Integer);
    /**
     * MIME type of the part, for example text/plain or image/jpeg.
     */
    public static final ColumnDefinition CT = new ColumnDefinition("ct",
            ColumnType.Text);
    public static final ColumnDefinition NAME = new ColumnDefinition("name",
            ColumnType.Text);
    /**
     * Character set as an IANA MIBenum number, for example 106 for UTF-8.
     */
    public static final ColumnDefinition CHSET = new ColumnDefinition("chset",
            ColumnType.Integer);
    public static final ColumnDefinition CD = new ColumnDefinition("cd",
            ColumnType.Text);
    public static final ColumnDefinition FN = new ColumnDefinition("fn",
            ColumnType.Text);
    public static final ColumnDefinition CID = new ColumnDefinition("cid",
            ColumnType.Text);
    public static final ColumnDefinition CL = new ColumnDefinition("cl",
            ColumnType.Text);
    public static final ColumnDefinition CTT_S = new ColumnDefinition("ctt_s",
            ColumnType.Integer);
    public static final ColumnDefinition CTT_T = new ColumnDefinition("ctt_t",
            ColumnType.Text);
    /**
     * Path of the file holding the part's binary content; text parts carry their content in the
     * text column instead.
     */
    public static final ColumnDefinition _DATA = new ColumnDefinition("_data",
            ColumnType.Text);
    public static final ColumnDefinition TEXT = new ColumnDefinition("text",
            ColumnType.Text);
    /**
     * Returned as-is by getDefinitions and shared by all instances.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID, MID, SEQ, CT, NAME, CHSET, CD, FN, CID, CL, CTT_S, CTT_T, _DATA, TEXT };

    public MmsPartColumns4(Cursor cursor) {
        super(cursor);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        // The same array is returned to every caller and must not be modified.
        return COLUMNS;
    }
}
