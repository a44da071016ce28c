/*
 * Describes the 23 columns of a backup media file record, each as a ColumnSpec whose name is
 * camelCase, unlike the snake_case names in BackupFileTable. Besides the path, type, size, content
 * type, hash and thumbnail fields and ten metadata slots, it carries deleteFlag, backupMediaUri
 * and directFlag. It has no Cursor constructor; the protected no-argument constructor passes null
 * to MappedCursor, and getColumns returns the static array.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class BackupMediaFileTable extends MappedCursor {
	/**
	 * Takes the first slot of columns, where the other tables here put an "_id" column.
	 */
	public static final ColumnSpec backupMediaFileId = new ColumnSpec("backupMediaFileId", ColumnType.Long);
	public static final ColumnSpec localPath = new ColumnSpec("localPath", ColumnType.Text);
	public static final ColumnSpec fileType = new ColumnSpec("fileType", ColumnType.Integer);
	public static final ColumnSpec fileName = new ColumnSpec("fileName", ColumnType.Text);
	public static final ColumnSpec productionDate = new ColumnSpec("productionDate", ColumnType.Long);
	public static final ColumnSpec fileSize = new ColumnSpec("fileSize", ColumnType.Long);
	public static final ColumnSpec contentType = new ColumnSpec("contentType", ColumnType.Text);
	public static final ColumnSpec fileHash = new ColumnSpec("fileHash", ColumnType.Text);
	public static final ColumnSpec thumbnailData = new ColumnSpec("thumbnailData", ColumnType.Text);
	public static final ColumnSpec metaData1 = new ColumnSpec("metaData1", ColumnType.Text);
	public static final ColumnSpec metaData2 = new ColumnSpec("metaData2", ColumnType.Text);
	public static final ColumnSpec metaData3 = new ColumnSpec("metaData3", ColumnType.Text);
	public static final ColumnSpec metaData4 = new ColumnSpec("metaData4", ColumnType.Text);
	public static final ColumnSpec metaData5 = new ColumnSpec("metaData5", ColumnType.Text);
	public static final ColumnSpec metaData6 = new ColumnSpec("metaData6", ColumnType.Text);
	public static final ColumnSpec metaData7 = new ColumnSpec("metaData7", ColumnType.Text);
	public static final ColumnSpec metaData8 = new ColumnSpec("metaData8", ColumnType.Text);
	public static final ColumnSpec metaData9 = new ColumnSpec("metaData9", ColumnType.Text);
	public static final ColumnSpec metaData10 = new ColumnSpec("metaData10", ColumnType.Text);
	public static final ColumnSpec deleteFlag = new ColumnSpec("deleteFlag", ColumnType.Integer);
	public static final ColumnSpec backupMediaUri = new ColumnSpec("backupMediaUri", ColumnType.Text);
	public static final ColumnSpec directFlag = new ColumnSpec("directFlag", ColumnType.Integer);
	public static final ColumnSpec restFromId = new ColumnSpec("restFromId", ColumnType.Long);
	
	/**
	 * Holds every constant once in declaration order, with deleteFlag, backupMediaUri and
	 * directFlag after metaData10 and restFromId last.
	 */
	public static final ColumnSpec[] columns = new ColumnSpec[] {
		backupMediaFileId,
		localPath,
		fileType,
		fileName,
		productionDate,
		fileSize,
		contentType,
		fileHash,
		thumbnailData,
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
		backupMediaUri,
		directFlag,
		restFromId
	};

	/**
	 * Returns the shared static array, not a copy, so writes into it affect every user of this
	 * class.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}

	/**
	 * Protected and passing null, so only subclasses and code in this package can build instances,
	 * and those have no Cursor behind them.
	 */
	protected BackupMediaFileTable() {
		super(null);
	}
}
