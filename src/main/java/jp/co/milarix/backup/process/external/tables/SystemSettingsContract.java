/*
 * Holds the name and value column specs of system settings rows, both typed as text, as constants
 * of a class with no instances.
 */
package jp.co.milarix.backup.process.external.tables;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 端末の設定(Settings.System)のカラム。
 */
public final class SystemSettingsContract {

    public static final ColumnSpec NAME = new ColumnSpec("name", ColumnType.Text);
    public static final ColumnSpec VALUE = new ColumnSpec("value", ColumnType.Text);

    private SystemSettingsContract() {
    }
}
