/*
 * Describes the four columns of an app record as ColumnSpec constants: package name, label, icon
 * and last update time. getColumns returns all four in declaration order.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class AppInfo extends MappedCursor {

    /**
     * Java形式の文字列なパッケージ名
     */
    public static final ColumnSpec packageName = new ColumnSpec("package_name", ColumnType.Text);

    /**
     * アプリケーション名
     */
    public static final ColumnSpec appName = new ColumnSpec("app_name", ColumnType.Text);

    /**
     * アプリケーションアイコン
     */
    public static final ColumnSpec appIcon = new ColumnSpec("app_icon", ColumnType.Text);

    /**
     * 最終更新日時
     */
    public static final ColumnSpec lastUpdateDate = new ColumnSpec("last_update_date",
            ColumnType.Long);

    public static final ColumnSpec[] COLUMNS = { packageName, appName, appIcon,
            lastUpdateDate };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, so instances come only from subclasses or this package, and it hands MappedCursor
     * a null cursor.
     */
    protected AppInfo() {
        super(null);
    }

}
