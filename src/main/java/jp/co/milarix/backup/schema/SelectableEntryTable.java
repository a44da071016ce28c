/*
 * Abstract base giving its subclasses the shared selectedFlag column; its protected constructor
 * passes null to MappedCursor.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public abstract class SelectableEntryTable extends MappedCursor {
	public static final ColumnSpec selectedFlag = new ColumnSpec("selected_flag", ColumnType.Integer);

	protected SelectableEntryTable() {
		super(null);
	}
}
