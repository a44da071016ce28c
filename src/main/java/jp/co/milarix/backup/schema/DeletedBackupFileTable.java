/*
 * Extends BackupFileTable with a deleteFlag column, reusing all 23 inherited constants and
 * reporting 24 through getColumns.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class DeletedBackupFileTable extends BackupFileTable {
    public static final ColumnSpec deleteFlag = new ColumnSpec("delete_flag", ColumnType.Integer);
    
	/**
	 * Same order as BackupFileTable.columns with deleteFlag placed before restFromId; the
	 * inherited static columns field, even when read as DeletedBackupFileTable.columns, still
	 * holds the 23-entry array.
	 */
	public static final ColumnSpec[] columnsWithDeleteFlag = new ColumnSpec[] {
		id,
		exServiceId,
		localPath,
		cloudPath,
		fileType,
		dummyFlag,
		fileName,
		productionDate,
		fileSize,
		fileCompare,
		thumbnailData,
		deviceId,
		metaData1,
		metaData2,
		metaData3,
		metaData4,
		metaData5,
		metaData6,
		metaData7,
		metaData8,
		metaData9,
		metaData10,
		deleteFlag,
		restFromId
	};
	
	@Override
	public ColumnSpec[] getColumns() {
		return columnsWithDeleteFlag;
	}

	protected DeletedBackupFileTable() {
		super(null);
	}
}
