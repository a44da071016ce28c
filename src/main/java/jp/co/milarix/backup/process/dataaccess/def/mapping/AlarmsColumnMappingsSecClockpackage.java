/*
 * Supplies the ColumnMappings superclass with a fixed table of 21 column pairs, each pairing a
 * constant of AlarmsColumnsSecClockpackage with the same-named constant of AlarmsBackupColumns.
 * The constructor only forwards its Cursor and writeNumberType upward. getMappings returns the
 * single static table, so all instances share it and the class keeps no state of its own.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.AlarmsColumnsSecClockpackage;
import jp.co.milarix.backup.process.dataaccess.def.local.AlarmsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class AlarmsColumnMappingsSecClockpackage extends ColumnMappings {
    /**
     * Only the _ID pair uses the three-argument constructor with a true flag; the other 20 pairs
     * use the two-argument form. Being final fixes only the array reference, so its
     * package-private elements could still be reassigned from within the package.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(AlarmsColumnsSecClockpackage._ID, AlarmsBackupColumns._ID, true),
            new ColumnMapping(AlarmsColumnsSecClockpackage.ACTIVE, AlarmsBackupColumns.ACTIVE),
            new ColumnMapping(AlarmsColumnsSecClockpackage.CREATETIME, AlarmsBackupColumns.CREATETIME),
            new ColumnMapping(AlarmsColumnsSecClockpackage.ALERTTIME, AlarmsBackupColumns.ALERTTIME),
            new ColumnMapping(AlarmsColumnsSecClockpackage.ALARMTIME, AlarmsBackupColumns.ALARMTIME),
            new ColumnMapping(AlarmsColumnsSecClockpackage.REPEATTYPE, AlarmsBackupColumns.REPEATTYPE),
            new ColumnMapping(AlarmsColumnsSecClockpackage.NOTITYPE, AlarmsBackupColumns.NOTITYPE),
            new ColumnMapping(AlarmsColumnsSecClockpackage.SNZACTIVE, AlarmsBackupColumns.SNZACTIVE),
            new ColumnMapping(AlarmsColumnsSecClockpackage.SNZDURATION, AlarmsBackupColumns.SNZDURATION),
            new ColumnMapping(AlarmsColumnsSecClockpackage.SNZREPEAT, AlarmsBackupColumns.SNZREPEAT),
            new ColumnMapping(AlarmsColumnsSecClockpackage.SNZCOUNT, AlarmsBackupColumns.SNZCOUNT),
            new ColumnMapping(AlarmsColumnsSecClockpackage.DAILYBRIEF, AlarmsBackupColumns.DAILYBRIEF),
            new ColumnMapping(AlarmsColumnsSecClockpackage.SBDACTIVE, AlarmsBackupColumns.SBDACTIVE),
            new ColumnMapping(AlarmsColumnsSecClockpackage.SBDDURATION, AlarmsBackupColumns.SBDDURATION),
            new ColumnMapping(AlarmsColumnsSecClockpackage.SBDTONE, AlarmsBackupColumns.SBDTONE),
            new ColumnMapping(AlarmsColumnsSecClockpackage.ALARMSOUND, AlarmsBackupColumns.ALARMSOUND),
            new ColumnMapping(AlarmsColumnsSecClockpackage.ALARMTONE, AlarmsBackupColumns.ALARMTONE),
            new ColumnMapping(AlarmsColumnsSecClockpackage.VOLUME, AlarmsBackupColumns.VOLUME),
            new ColumnMapping(AlarmsColumnsSecClockpackage.SBDURI, AlarmsBackupColumns.SBDURI),
            new ColumnMapping(AlarmsColumnsSecClockpackage.ALARMURI, AlarmsBackupColumns.ALARMURI),
            new ColumnMapping(AlarmsColumnsSecClockpackage.NAME, AlarmsBackupColumns.NAME),
    };

    /**
     * Keeps no fields: both arguments go straight to the ColumnMappings constructor, which alone
     * uses them here.
     */
    public AlarmsColumnMappingsSecClockpackage(Cursor cursor, int writeNumberType) {
        super(cursor, writeNumberType);
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into the result would change
     * the table for every instance and every later call.
     */
    @Override
    public ColumnMapping[] getMappings() {
        return MAPPINGS;
    }
}
