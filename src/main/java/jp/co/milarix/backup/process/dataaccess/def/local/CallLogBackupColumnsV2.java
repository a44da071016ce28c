/*
 * Declares the column layout of the second call-log backup table: ten call-log columns, passed
 * through the inherited mergeCommons to add the shared backup columns, plus a sort order by backup
 * id and then _id. Each field is assigned as it is added, so the sort order, which is declared
 * after the static block, can read them.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CallLogBackupColumnsV2 extends AbstractBackupColumns {
    public static final String BACKUP_NAME = "calllog_v2";
    public static ColumnDefinition _ID;
    public static ColumnDefinition NEW;
    public static ColumnDefinition NUMBERTYPE;
    public static ColumnDefinition DURATION;
    public static ColumnDefinition NUMBER;
    public static ColumnDefinition TYPE;
    public static ColumnDefinition NUMBERLABEL;
    public static ColumnDefinition NAME;
    public static ColumnDefinition DATE;
    public static ColumnDefinition PRESENTATION;
	
    public static final ColumnDefinition[] COLUMNS;
    static {
    	List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
       
        // This list fixes the order of the call-log columns handed to mergeCommons. Adding a
        // column here also needs a matching mapping for restore to fill it.
        columns.add(_ID = new ColumnDefinition("_id", ColumnType.Long));
        columns.add(NEW = new ColumnDefinition("new", ColumnType.Integer));
        columns.add(NUMBERTYPE = new ColumnDefinition("numbertype", ColumnType.Integer));
        columns.add(DURATION = new ColumnDefinition("duration", ColumnType.Long));
        columns.add(NUMBER = new ColumnDefinition("number", ColumnType.Text));
        columns.add(TYPE = new ColumnDefinition("type", ColumnType.Integer));
        columns.add(NUMBERLABEL = new ColumnDefinition("numberlabel", ColumnType.Text));
        columns.add(NAME = new ColumnDefinition("name", ColumnType.Text));
        columns.add(DATE = new ColumnDefinition("date", ColumnType.Long));
        columns.add(PRESENTATION = new ColumnDefinition("presentation", ColumnType.Integer));
        
        COLUMNS = mergeCommons(columns.toArray(new ColumnDefinition[columns.size()]));
    }
    
    /**
     * TextUtils.join takes the text of each element from its toString. The result orders rows by
     * backup id and then by the source row's _id within one backup.
     */
    public static final String UNIQUE_SORT_ORDER = 
            TextUtils.join(",", new ColumnDefinition[]{BACKUP_ID, _ID});
    
    public CallLogBackupColumnsV2(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
