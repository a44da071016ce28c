/*
 * Describes five columns of storage capacity, keyed by storage type and account name, holding used
 * and total capacity as Long values. The protected constructor passes null to MappedCursor, and
 * getColumns returns the static array of all five in declaration order.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class StorageCapacityTable extends MappedCursor {
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
	public static final ColumnSpec storageType = new ColumnSpec("storage_type", ColumnType.Integer);
	public static final ColumnSpec accountName = new ColumnSpec("account_name", ColumnType.Text);
	public static final ColumnSpec usedCapacity = new ColumnSpec("used_capacity", ColumnType.Long);
	public static final ColumnSpec totalCapacity = new ColumnSpec("total_capacity", ColumnType.Long);
	
	public static final ColumnSpec[] columns = new ColumnSpec[] {
		id, storageType, accountName, usedCapacity, totalCapacity
	};

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}

	protected StorageCapacityTable() {
		super(null);
	}
}
