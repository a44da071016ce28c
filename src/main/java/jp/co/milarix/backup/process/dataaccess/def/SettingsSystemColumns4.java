/*
 * Describes the two Text columns, name and value, of a system settings row from the device
 * provider, as a fixed list the ColumnDefinitions base applies to each instance's cursor.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * 設定(system)カラム定義(端末のプロバイダ側).
 */
public class SettingsSystemColumns4 extends ColumnDefinitions {
    public static final ColumnDefinition NAME = new ColumnDefinition("name",
            ColumnType.Text);
    public static final ColumnDefinition VALUE = new ColumnDefinition("value",
            ColumnType.Text);
    /**
     * Returned as-is by getDefinitions and shared by all instances.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { NAME, VALUE };

    public SettingsSystemColumns4(Cursor cursor) {
        super(cursor);
    }

    /**
     * Same name/value pair as the secure settings set, but the two classes keep separate arrays,
     * so changing one leaves the other as it is.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
