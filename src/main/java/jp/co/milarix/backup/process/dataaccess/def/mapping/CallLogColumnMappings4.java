/*
 * Pairs the nine call-log columns of CallLogColumns4 with CallLogBackupColumns in one static table
 * shared by all instances. The class adds no behaviour beyond supplying that table to
 * ColumnMappings.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CallLogColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CallLogBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CallLogColumnMappings4 extends ColumnMappings {
	/**
	 * Only _ID passes true as the third argument; the other eight entries use the two-argument
	 * form.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
			new ColumnMapping(CallLogColumns4._ID, CallLogBackupColumns._ID, true),
			new ColumnMapping(CallLogColumns4.NEW, CallLogBackupColumns.NEW),
			new ColumnMapping(CallLogColumns4.NUMBERTYPE, CallLogBackupColumns.NUMBERTYPE),
			new ColumnMapping(CallLogColumns4.DURATION, CallLogBackupColumns.DURATION),
			new ColumnMapping(CallLogColumns4.NUMBER, CallLogBackupColumns.NUMBER),
			new ColumnMapping(CallLogColumns4.TYPE, CallLogBackupColumns.TYPE),
			new ColumnMapping(CallLogColumns4.NUMBERLABEL, CallLogBackupColumns.NUMBERLABEL),
			new ColumnMapping(CallLogColumns4.NAME, CallLogBackupColumns.NAME),
			new ColumnMapping(CallLogColumns4.DATE, CallLogBackupColumns.DATE), };

	/**
	 * Returns the shared array itself, not a copy, so writes to it affect every instance.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards source and dst unchanged to ColumnMappings.
	 */
	public CallLogColumnMappings4(Cursor source, int dst) {
		super(source, dst);
	}

}
