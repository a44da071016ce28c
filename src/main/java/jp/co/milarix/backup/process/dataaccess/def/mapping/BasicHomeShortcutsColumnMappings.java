/*
 * Supplies the ColumnMappings superclass with a fixed table of 18 pairs, matching each
 * BasicHomeShortcutsColumns constant to the same-named HomeShortcutsBackupColumns constant.
 * Instances differ only in the Cursor and writeNumberType they pass to the superclass. Every
 * instance returns the same static table from getMappings.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.BasicHomeShortcutsColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.HomeShortcutsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class BasicHomeShortcutsColumnMappings extends ColumnMappings {
    /**
     * _ID is the only pair built with the extra true argument; the other 17 entries use the
     * two-argument constructor. The final modifier fixes only the array reference, not its
     * elements.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(BasicHomeShortcutsColumns._ID, HomeShortcutsBackupColumns._ID, true),
            new ColumnMapping(BasicHomeShortcutsColumns.TITLE, HomeShortcutsBackupColumns.TITLE),
            new ColumnMapping(BasicHomeShortcutsColumns.INTENT, HomeShortcutsBackupColumns.INTENT),
            new ColumnMapping(BasicHomeShortcutsColumns.CONTAINER, HomeShortcutsBackupColumns.CONTAINER),
            new ColumnMapping(BasicHomeShortcutsColumns.SCREEN, HomeShortcutsBackupColumns.SCREEN),
            new ColumnMapping(BasicHomeShortcutsColumns.CELLX, HomeShortcutsBackupColumns.CELLX),
            new ColumnMapping(BasicHomeShortcutsColumns.CELLY, HomeShortcutsBackupColumns.CELLY),
            new ColumnMapping(BasicHomeShortcutsColumns.SPANX, HomeShortcutsBackupColumns.SPANX),
            new ColumnMapping(BasicHomeShortcutsColumns.SPANY, HomeShortcutsBackupColumns.SPANY),
            new ColumnMapping(BasicHomeShortcutsColumns.ITEMTYPE, HomeShortcutsBackupColumns.ITEMTYPE),
            new ColumnMapping(BasicHomeShortcutsColumns.APPWIDGETID, HomeShortcutsBackupColumns.APPWIDGETID),
            new ColumnMapping(BasicHomeShortcutsColumns.ISSHORTCUT, HomeShortcutsBackupColumns.ISSHORTCUT),
            new ColumnMapping(BasicHomeShortcutsColumns.ICONTYPE, HomeShortcutsBackupColumns.ICONTYPE),
            new ColumnMapping(BasicHomeShortcutsColumns.ICONPACKAGE, HomeShortcutsBackupColumns.ICONPACKAGE),
            new ColumnMapping(BasicHomeShortcutsColumns.ICONRESOURCE, HomeShortcutsBackupColumns.ICONRESOURCE),
            new ColumnMapping(BasicHomeShortcutsColumns.ICON, HomeShortcutsBackupColumns.ICON),
            new ColumnMapping(BasicHomeShortcutsColumns.URI, HomeShortcutsBackupColumns.URI),
            new ColumnMapping(BasicHomeShortcutsColumns.DISPLAYMODE, HomeShortcutsBackupColumns.DISPLAYMODE),
    };

    /**
     * Stores nothing locally and forwards the cursor and writeNumberType unchanged to
     * ColumnMappings.
     */
    public BasicHomeShortcutsColumnMappings(Cursor cursor, int writeNumberType) {
        super(cursor, writeNumberType);
    }

    /**
     * Hands out the shared static array rather than a copy, so any write into it would be seen by
     * every instance.
     */
    @Override
    public ColumnMapping[] getMappings() {
        return MAPPINGS;
    }
}
