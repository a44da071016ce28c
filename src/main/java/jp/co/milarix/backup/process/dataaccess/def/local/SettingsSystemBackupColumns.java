/*
 * Column set for the settings_system table, shaped like the settings_secure one: name and value
 * Text columns merged into COLUMNS, a cursor-wrapping constructor, and getDefinitions returning
 * that array. Here both columns go into the report. SUMMARY_COLUMN_NAME_RES_ID holds their label
 * string ids in the same order, so index 0 pairs NAME with colname_settings_system_name. Rows sort
 * by BACKUP_ID and then by name.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのsettings_systemテーブルにより定義されたカラムセット
 */
public class SettingsSystemBackupColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "settings_system";

    public static ColumnDefinition NAME = new ColumnDefinition(
            "name", ColumnType.Text);
    public static ColumnDefinition VALUE = new ColumnDefinition(
            "value", ColumnType.Text);

    public static final ColumnDefinition[] COLUMNS = mergeCommons(
            new ColumnDefinition[] {
                    SettingsSystemBackupColumns.NAME,
                    SettingsSystemBackupColumns.VALUE
            });

    /**
     * レポート用カラムセット
     */
    public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
        NAME,
        VALUE
    };

    /**
     * レポート用カラム名のリソースIDセット
     */
    public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
        R.string.colname_settings_system_name,
        R.string.colname_settings_system_value
    };

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        NAME
    });

    public SettingsSystemBackupColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        // Returns the shared static array, not a copy.
        return COLUMNS;
    }

}
