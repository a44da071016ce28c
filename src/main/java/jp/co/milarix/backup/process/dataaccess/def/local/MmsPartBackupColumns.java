/*
 * Defines the local backup table for MMS parts: the table name, fourteen part columns led by _id
 * and mid, and a unique sort key of BACKUP_ID then _id. COLUMNS is the list passed through
 * mergeCommons from AbstractBackupColumns and is what getDefinitions returns. The sort key comes
 * from TextUtils.join, which joins each ColumnDefinition's toString with commas.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのmms_partテーブルにより定義されたカラムセット(ＭＭＳパート)
 */
public class MmsPartBackupColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "mms_part";

    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    /**
     * Only _id and mid are Long; seq, chset and ctt_s are Integer; every other column in this set
     * is Text.
     */
    public static ColumnDefinition MID = new ColumnDefinition(
            "mid", ColumnType.Long);
    public static ColumnDefinition SEQ = new ColumnDefinition(
            "seq", ColumnType.Integer);
    public static ColumnDefinition CT = new ColumnDefinition(
            "ct", ColumnType.Text);
    public static ColumnDefinition NAME = new ColumnDefinition(
            "name", ColumnType.Text);
    public static ColumnDefinition CHSET = new ColumnDefinition(
            "chset", ColumnType.Integer);
    public static ColumnDefinition CD = new ColumnDefinition(
            "cd", ColumnType.Text);
    public static ColumnDefinition FN = new ColumnDefinition(
            "fn", ColumnType.Text);
    public static ColumnDefinition CID = new ColumnDefinition(
            "cid", ColumnType.Text);
    public static ColumnDefinition CL = new ColumnDefinition(
            "cl", ColumnType.Text);
    public static ColumnDefinition CTT_S = new ColumnDefinition(
            "ctt_s", ColumnType.Integer);
    public static ColumnDefinition CTT_T = new ColumnDefinition(
            "ctt_t", ColumnType.Text);
    public static ColumnDefinition _DATA = new ColumnDefinition(
            "_data", ColumnType.Text);
    public static ColumnDefinition TEXT = new ColumnDefinition(
            "text", ColumnType.Text);

    /**
     * Declared after all column fields, so none of them enters the array as null.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
            _ID,
            MID,
            SEQ,
            CT,
            NAME,
            CHSET,
            CD,
            FN,
            CID,
            CL,
            CTT_S,
            CTT_T,
            _DATA,
            TEXT
    });

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        _ID
    });

    /**
     * The cursor goes to AbstractBackupColumns; this class keeps no instance state.
     */
    public MmsPartBackupColumns(Cursor c) {
        super(c);
    }

    /**
     * Same array for every instance, whatever the cursor holds.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
