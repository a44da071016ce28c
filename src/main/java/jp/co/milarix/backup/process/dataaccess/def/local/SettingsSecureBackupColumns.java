/*
 * Column set for the settings_secure table: two Text columns, name and value, merged through
 * mergeCommons into COLUMNS and returned by getDefinitions for a cursor wrapped by the
 * constructor. Both report arrays are empty, so no column is listed for reports. UNIQUE_SORT_ORDER
 * orders rows by BACKUP_ID and then by name.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのsettings_secureテーブルにより定義されたカラムセット
 */
public class SettingsSecureBackupColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "settings_secure";

    public static ColumnDefinition NAME = new ColumnDefinition(
            "name", ColumnType.Text);
    public static ColumnDefinition VALUE = new ColumnDefinition(
            "value", ColumnType.Text);

    /**
     * Declared after NAME and VALUE because static fields are set in textual order; declared
     * earlier, it would hold nulls.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(
            new ColumnDefinition[] {
                    SettingsSecureBackupColumns.NAME,
                    SettingsSecureBackupColumns.VALUE
            });

    /**
     * レポート用カラムセット
     */
    public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
    };

    /**
     * レポート用カラム名のリソースIDセット
     */
    public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
    };

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        NAME
    });

    public SettingsSecureBackupColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
