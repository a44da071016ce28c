/*
 * Describes the user_dictionary table of the local backup database: five typed columns merged into
 * COLUMNS through mergeCommons and returned by getDefinitions for a wrapped Cursor. Only the word
 * column goes into the report, with its label id at the same index. UNIQUE_SORT_ORDER sorts rows
 * by BACKUP_ID and then by _id.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * 辞書
 */
public class UserDictionaryBackupColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "user_dictionary";

    /**
     * Long row id, the second key of UNIQUE_SORT_ORDER.
     */
    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    public static ColumnDefinition LOCALE = new ColumnDefinition(
            "locale", ColumnType.Text);
    /**
     * Text column, the only one in SUMMARY_COLUMNS.
     */
    public static ColumnDefinition WORD = new ColumnDefinition(
            "word", ColumnType.Text);
    public static ColumnDefinition APPID = new ColumnDefinition(
            "appid", ColumnType.Integer);
    public static ColumnDefinition FREQUENCY = new ColumnDefinition(
            "frequency", ColumnType.Integer);

    /**
     * Static fields initialize in textual order, so the five definitions must stay declared above
     * this array.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(
            new ColumnDefinition[] {
                    UserDictionaryBackupColumns._ID,
                    UserDictionaryBackupColumns.LOCALE,
                    UserDictionaryBackupColumns.WORD,
                    UserDictionaryBackupColumns.APPID,
                    UserDictionaryBackupColumns.FREQUENCY
            });

    /**
     * レポート用カラムセット
     */
    public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
        WORD
    };

    /**
     * レポート用カラム名のリソースIDセット
     */
    public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
        R.string.colname_dictionary_word
    };

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        _ID
    });

    public UserDictionaryBackupColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        // Returns the shared static array itself, not a copy, so callers must not change it.
        return COLUMNS;
    }

}
