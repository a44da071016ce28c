/*
 * Defines the columns of an MMS row in the device's provider as ColumnDefinition constants, each
 * pairing a column name with its value type, and gathers them into COLUMNS. getDefinitions answers
 * the ColumnDefinitions base, which is built from a Cursor, with that one static array, so every
 * instance works over the same thirty-two columns in the same order.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * ＭＭＳカラム定義(端末のプロバイダ側).
 */
public class MmsColumns4 extends ColumnDefinitions {
    /**
     * Row id of the message; part rows point back to it through their mid column.
     */
    public static final ColumnDefinition _ID = new ColumnDefinition("_id",
            ColumnType.Long);
    /**
     * Conversation thread of the message, which is shared with the SMS rows of the same thread.
     */
    public static final ColumnDefinition THREAD_ID = new ColumnDefinition("thread_id",
            ColumnType.Long);
    /**
     * The Android MMS provider stores this in seconds since the epoch, not in milliseconds.
     */
    public static final ColumnDefinition DATE = new ColumnDefinition("date",
            ColumnType.Long);
    public static final ColumnDefinition DATE_SENT = new ColumnDefinition("date_sent",
            ColumnType.Long);
    /**
     * Message box code, for example 1 for the inbox and 2 for sent messages.
     */
    public static final ColumnDefinition MSG_BOX = new ColumnDefinition("msg_box",
            ColumnType.Integer);
    public static final ColumnDefinition READ = new ColumnDefinition("read",
            ColumnType.Integer);
    public static final ColumnDefinition M_ID = new ColumnDefinition("m_id",
            ColumnType.Text);
    public static final ColumnDefinition SUB = new ColumnDefinition("sub",
            ColumnType.Text);
    /**
     * Character set of the subject as an IANA MIBenum number, for example 106 for UTF-8.
     */
    public static final ColumnDefinition SUB_CS = new ColumnDefinition("sub_cs",
            ColumnType.Integer);
    public static final ColumnDefinition CT_T = new ColumnDefinition("ct_t",
            ColumnType.Text);
    public static final ColumnDefinition CT_L = new ColumnDefinition("ct_l",
            ColumnType.Text);
    public static final ColumnDefinition EXP = new ColumnDefinition("exp",
            ColumnType.Long);
    public static final ColumnDefinition M_CLS = new ColumnDefinition("m_cls",
            ColumnType.Text);
    /**
     * PDU message type as a number, for example 128 for a send request and 132 for a retrieved
     * message.
     */
    public static final ColumnDefinition M_TYPE = new ColumnDefinition("m_type",
            ColumnType.Integer);
    public static final ColumnDefinition V = new ColumnDefinition("v",
            ColumnType.Integer);
    public static final ColumnDefinition M_SIZE = new ColumnDefinition("m_size",
            ColumnType.Integer);
    public static final ColumnDefinition PRI = new ColumnDefinition("pri",
            ColumnType.Integer);
    public static final ColumnDefinition RR = new ColumnDefinition("rr",
            ColumnType.Integer);
    public static final ColumnDefinition RPT_A = new ColumnDefinition("rpt_a",
            ColumnType.Integer);
    public static final ColumnDefinition RESP_ST = new ColumnDefinition("resp_st",
            ColumnType.Integer);
    public static final ColumnDefinition ST = new ColumnDefinition("st",
            ColumnType.Integer);
    public static final ColumnDefinition TR_ID = new ColumnDefinition("tr_id",
            ColumnType.Text);
    public static final ColumnDefinition RETR_ST = new ColumnDefinition("retr_st",
            ColumnType.Integer);
    public static final ColumnDefinition RETR_TXT = new ColumnDefinition("retr_txt",
            ColumnType.Text);
    public static final ColumnDefinition RETR_TXT_CS = new ColumnDefinition("retr_txt_cs",
            ColumnType.Integer);
    public static final ColumnDefinition READ_STATUS = new ColumnDefinition("read_status",
            ColumnType.Integer);
    public static final ColumnDefinition CT_CLS = new ColumnDefinition("ct_cls",
            ColumnType.Integer);
    public static final ColumnDefinition RESP_TXT = new ColumnDefinition("resp_txt",
            ColumnType.Text);
    public static final ColumnDefinition D_TM = new ColumnDefinition("d_tm",
            ColumnType.Long);
    public static final ColumnDefinition D_RPT = new ColumnDefinition("d_rpt",
            ColumnType.Integer);
    /**
     * This column and seen hold 0 or 1 flags.
     */
    public static final ColumnDefinition LOCKED = new ColumnDefinition("locked",
            ColumnType.Integer);
    public static final ColumnDefinition SEEN = new ColumnDefinition("seen",
            ColumnType.Integer);
    /**
     * Returned as-is by getDefinitions and shared by all instances.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID, THREAD_ID, DATE, DATE_SENT, MSG_BOX, READ, M_ID, SUB, SUB_CS, CT_T, CT_L, EXP, M_CLS, M_TYPE, V, M_SIZE, PRI, RR, RPT_A, RESP_ST, ST, TR_ID, RETR_ST, RETR_TXT, RETR_TXT_CS, READ_STATUS, CT_CLS, RESP_TXT, D_TM, D_RPT, LOCKED, SEEN };

    public MmsColumns4(Cursor cursor) {
        super(cursor);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        // Callers must not write into the returned array, since the same array serves every
        // instance.
        return COLUMNS;
    }
}
