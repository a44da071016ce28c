/*
 * Defines the local backup table for MMS messages: its table name and thirty-two message columns,
 * from _id and thread_id through locked and seen. COLUMNS is that list after mergeCommons from
 * AbstractBackupColumns, and it is what getDefinitions returns for every instance. SUMMARY_COLUMNS
 * and SUMMARY_COLUMN_NAME_RES_ID give report code its columns and heading resources, and
 * UNIQUE_SORT_ORDER joins BACKUP_ID and _id with commas via TextUtils.join, which uses each
 * ColumnDefinition's toString.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのmmsテーブルにより定義されたカラムセット(ＭＭＳ)
 */
public class MmsBackupColumns extends AbstractBackupColumns {

    /**
     * Table name; it is final, while the column fields below are not.
     */
    public static final String BACKUP_NAME = "mms";

    /**
     * Each column field is a plain static, not final; the arrays below hold the objects these
     * fields pointed to at class initialization, so reassigning a field later leaves them
     * unchanged.
     */
    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    public static ColumnDefinition THREAD_ID = new ColumnDefinition(
            "thread_id", ColumnType.Long);
    /**
     * date and date_sent are Long, like the two ids.
     */
    public static ColumnDefinition DATE = new ColumnDefinition(
            "date", ColumnType.Long);
    public static ColumnDefinition DATE_SENT = new ColumnDefinition(
            "date_sent", ColumnType.Long);
    public static ColumnDefinition MSG_BOX = new ColumnDefinition(
            "msg_box", ColumnType.Integer);
    public static ColumnDefinition READ = new ColumnDefinition(
            "read", ColumnType.Integer);
    public static ColumnDefinition M_ID = new ColumnDefinition(
            "m_id", ColumnType.Text);
    /**
     * sub is Text and its companion sub_cs Integer; the same Text-plus-Integer pairing holds for
     * retr_txt and retr_txt_cs.
     */
    public static ColumnDefinition SUB = new ColumnDefinition(
            "sub", ColumnType.Text);
    public static ColumnDefinition SUB_CS = new ColumnDefinition(
            "sub_cs", ColumnType.Integer);
    public static ColumnDefinition CT_T = new ColumnDefinition(
            "ct_t", ColumnType.Text);
    public static ColumnDefinition CT_L = new ColumnDefinition(
            "ct_l", ColumnType.Text);
    public static ColumnDefinition EXP = new ColumnDefinition(
            "exp", ColumnType.Long);
    public static ColumnDefinition M_CLS = new ColumnDefinition(
            "m_cls", ColumnType.Text);
    public static ColumnDefinition M_TYPE = new ColumnDefinition(
            "m_type", ColumnType.Integer);
    public static ColumnDefinition V = new ColumnDefinition(
            "v", ColumnType.Integer);
    public static ColumnDefinition M_SIZE = new ColumnDefinition(
            "m_size", ColumnType.Integer);
    public static ColumnDefinition PRI = new ColumnDefinition(
            "pri", ColumnType.Integer);
    public static ColumnDefinition RR = new ColumnDefinition(
            "rr", ColumnType.Integer);
    public static ColumnDefinition RPT_A = new ColumnDefinition(
            "rpt_a", ColumnType.Integer);
    public static ColumnDefinition RESP_ST = new ColumnDefinition(
            "resp_st", ColumnType.Integer);
    public static ColumnDefinition ST = new ColumnDefinition(
            "st", ColumnType.Integer);
    public static ColumnDefinition TR_ID = new ColumnDefinition(
            "tr_id", ColumnType.Text);
    public static ColumnDefinition RETR_ST = new ColumnDefinition(
            "retr_st", ColumnType.Integer);
    public static ColumnDefinition RETR_TXT = new ColumnDefinition(
            "retr_txt", ColumnType.Text);
    public static ColumnDefinition RETR_TXT_CS = new ColumnDefinition(
            "retr_txt_cs", ColumnType.Integer);
    public static ColumnDefinition READ_STATUS = new ColumnDefinition(
            "read_status", ColumnType.Integer);
    public static ColumnDefinition CT_CLS = new ColumnDefinition(
            "ct_cls", ColumnType.Integer);
    public static ColumnDefinition RESP_TXT = new ColumnDefinition(
            "resp_txt", ColumnType.Text);
    /**
     * From m_size to the end, d_tm is the only Long column.
     */
    public static ColumnDefinition D_TM = new ColumnDefinition(
            "d_tm", ColumnType.Long);
    public static ColumnDefinition D_RPT = new ColumnDefinition(
            "d_rpt", ColumnType.Integer);
    public static ColumnDefinition LOCKED = new ColumnDefinition(
            "locked", ColumnType.Integer);
    /**
     * The last column in the list; a new column also has to be named in the COLUMNS initializer,
     * since the array holds only what is listed there.
     */
    public static ColumnDefinition SEEN = new ColumnDefinition(
            "seen", ColumnType.Integer);

    /**
     * Declared after all column fields, so none of them enters the array as null.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
            _ID,
            THREAD_ID,
            DATE,
            DATE_SENT,
            MSG_BOX,
            READ,
            M_ID,
            SUB,
            SUB_CS,
            CT_T,
            CT_L,
            EXP,
            M_CLS,
            M_TYPE,
            V,
            M_SIZE,
            PRI,
            RR,
            RPT_A,
            RESP_ST,
            ST,
            TR_ID,
            RETR_ST,
            RETR_TXT,
            RETR_TXT_CS,
            READ_STATUS,
            CT_CLS,
            RESP_TXT,
            D_TM,
            D_RPT,
            LOCKED,
            SEEN
    });

    /**
     * レポート用カラムセット
     */
    public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
            DATE,
            SUB,
            MSG_BOX
    };

    /**
     * レポート用カラム名のリソースIDセット(サマリが書く宛先・日時・件名・本文の順)
     */
    public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
            R.string.colname_sms_address,
            R.string.colname_sms_date,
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
     * The cursor is handed straight to AbstractBackupColumns; no other state is set.
     */
    public MmsBackupColumns(Cursor c) {
        super(c);
    }

    /**
     * Returns the full merged list, not SUMMARY_COLUMNS, which is a separate three-column array
     * used for reports.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
