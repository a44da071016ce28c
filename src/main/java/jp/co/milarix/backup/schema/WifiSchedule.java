/*
 * Declares seven columns for a Wi-Fi schedule row: row id, ssid, a Long dtstart, a Text rrule, an
 * Integer timeafter, a sync path and an Integer storage type. getColumns returns all seven.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class WifiSchedule extends MappedCursor {
    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);
    
    public static final ColumnSpec ssid = new ColumnSpec("ssid", ColumnType.Text);
    
    /**
     * dtstart and rrule use the same names and types as in CalendarSchedule.
     */
    public static final ColumnSpec dtStart = new ColumnSpec("dtstart", ColumnType.Long);
    
    public static final ColumnSpec rrule = new ColumnSpec("rrule", ColumnType.Text);
    
    /**
     * Several column names here run words together with no underscore, such as timeafter and
     * storagetype. BackupFile spells its column storage_type, so queries must use these exact
     * strings.
     */
    public static final ColumnSpec timeAfter = new ColumnSpec("timeafter", ColumnType.Integer);
    
    public static final ColumnSpec syncPath = new ColumnSpec("syncpath", ColumnType.Text);
    
    public static final ColumnSpec storageType = new ColumnSpec("storagetype", ColumnType.Integer);
    
    public static final ColumnSpec[] COLUMNS = {
        rowId,
        ssid,
        dtStart,
        rrule,
        timeAfter,
        syncPath,
        storageType
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    protected WifiSchedule() {
        super(null);
    }

}
