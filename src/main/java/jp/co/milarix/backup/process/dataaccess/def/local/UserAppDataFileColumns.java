/*
 * Column set for file-kind user app data, with the same five Text columns and layout as the cursor
 * kind but the backup name user_app_data_file. COLUMNS is built through mergeCommons and returned
 * by getDefinitions. Reports show the package and application names, with label ids at matching
 * indexes. UNIQUE_SORT_ORDER sorts rows by BACKUP_ID, then package_name, then uri.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ユーザーアプリデータ(FILEタイプ)
 */
public class UserAppDataFileColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "user_app_data_file";

    public static ColumnDefinition PACKAGE_NAME = new ColumnDefinition(
            "package_name", ColumnType.Text);
    /**
     * UserAppDataFilePackager returns this column's name from getUriColumnName.
     */
    public static ColumnDefinition URI = new ColumnDefinition(
            "uri", ColumnType.Text);
    public static ColumnDefinition URI_TYPE = new ColumnDefinition(
            "uri_type", ColumnType.Text);
    /**
     * UserAppDataFilePackager returns this column's name from getDataColumnName.
     */
    public static ColumnDefinition DATA = new ColumnDefinition(
            "data", ColumnType.Text);
    public static ColumnDefinition APPLICATION_NAME = new ColumnDefinition(
            "application_name", ColumnType.Text);

    /**
     * Must follow the five definitions, since static fields initialize in textual order.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(
            new ColumnDefinition[] {
                    PACKAGE_NAME,
                    URI,
                    URI_TYPE,
                    DATA,
                    APPLICATION_NAME
            });

    /**
     * レポート用カラムセット
     */
    public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
        PACKAGE_NAME,
        APPLICATION_NAME
    };

    /**
     * レポート用カラム名のリソースIDセット
     */
    public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
        R.string.colname_apk_package_name,
        R.string.colname_apk_application_name
    };

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        PACKAGE_NAME,
        URI
    });

    public UserAppDataFileColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
