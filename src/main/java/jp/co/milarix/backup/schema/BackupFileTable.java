/*
 * Lists the 23 columns of a backup file record as ColumnSpec constants, from id and exServiceId
 * through paths, type and dummy flags, date, size, compare value and thumbnail to ten metadata
 * slots and restFromId. A Cursor passed to the constructor is wrapped by MappedCursor, and
 * getColumns returns the static columns array holding all 23 constants in declaration order.
 * DeletedBackupFileTable extends this class and reuses these constants, so renaming or retyping
 * one here changes both tables.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class BackupFileTable extends MappedCursor {
	/**
	 * getName returns "id" while the constructor gets "_id", so a caller reading the name through
	 * getName sees "id".
	 */
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long) {
		@Override
		public String getName() {
			return "id";
		}
	};
    public static final ColumnSpec exServiceId = new ColumnSpec("ex_service_id", ColumnType.Long);
    public static final ColumnSpec localPath = new ColumnSpec("local_path", ColumnType.Text);
    public static final ColumnSpec cloudPath = new ColumnSpec("cloud_path", ColumnType.Text);
    public static final ColumnSpec fileType = new ColumnSpec("file_type", ColumnType.Integer);
    public static final ColumnSpec dummyFlag = new ColumnSpec("dummy_flag", ColumnType.Integer);
    public static final ColumnSpec fileName = new ColumnSpec("file_name", ColumnType.Text);
    public static final ColumnSpec productionDate = new ColumnSpec("production_date", ColumnType.Long);
    public static final ColumnSpec fileSize = new ColumnSpec("file_size", ColumnType.Long);
    public static final ColumnSpec fileCompare = new ColumnSpec("file_compare", ColumnType.Text);
    public static final ColumnSpec thumbnailData = new ColumnSpec("thumbnail_data", ColumnType.Text);
    public static final ColumnSpec deviceId = new ColumnSpec("device_id", ColumnType.Text);
    /**
     * metaData1 to metaData10 are all Text columns, and this class fixes no further meaning for
     * any of them.
     */
    public static final ColumnSpec metaData1 = new ColumnSpec("meta_data1", ColumnType.Text);
    public static final ColumnSpec metaData2 = new ColumnSpec("meta_data2", ColumnType.Text);
    public static final ColumnSpec metaData3 = new ColumnSpec("meta_data3", ColumnType.Text);
    public static final ColumnSpec metaData4 = new ColumnSpec("meta_data4", ColumnType.Text);
    public static final ColumnSpec metaData5 = new ColumnSpec("meta_data5", ColumnType.Text);
    public static final ColumnSpec metaData6 = new ColumnSpec("meta_data6", ColumnType.Text);
    public static final ColumnSpec metaData7 = new ColumnSpec("meta_data7", ColumnType.Text);
    public static final ColumnSpec metaData8 = new ColumnSpec("meta_data8", ColumnType.Text);
    public static final ColumnSpec metaData9 = new ColumnSpec("meta_data9", ColumnType.Text);
    public static final ColumnSpec metaData10 = new ColumnSpec("meta_data10", ColumnType.Text);
    public static final ColumnSpec restFromId = new ColumnSpec("rest_from_id", ColumnType.Long);

	/**
	 * Column names of t_meta_file that the internal database's upgrade works on.
	 */
	public static class MetaFileColumns {
		/** Emptied on an upgrade from before version 17, so the thumbnails are made again. */
		public static final String CLEARED_ON_UPGRADE = thumbnailData.name;
	}
    
	/**
	 * Every constant above appears once, in declaration order; DeletedBackupFileTable repeats this
	 * order and inserts deleteFlag before restFromId, so a column added here must be added to that
	 * list too.
	 */
	public static final ColumnSpec[] columns = new ColumnSpec[] {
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
		restFromId
	};
	
	/**
	 * Passes the cursor straight to MappedCursor; DeletedBackupFileTable calls this with null.
	 */
	public BackupFileTable(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the shared static array itself, not a copy, so a caller that writes into it changes
	 * the column list for every instance.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}
}
