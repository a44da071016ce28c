/*
 * Holds the two column specs of secure settings rows, a name and a value, both read as text, in a
 * class with no instances.
 */
package jp.co.milarix.backup.process.external.tables;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 端末の設定(Settings.Secure)のカラム。
 */
public final class SecureSettingsContract {

    public static final ColumnSpec NAME = new ColumnSpec("name", ColumnType.Text);
    public static final ColumnSpec VALUE = new ColumnSpec("value", ColumnType.Text);

    private SecureSettingsContract() {
    }
}
