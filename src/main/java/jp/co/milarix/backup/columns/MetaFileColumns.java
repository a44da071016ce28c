/*
 * Describes the t_meta_file table with twenty-three typed column definitions. Each row records an
 * external service id, local and cloud paths, a file type and a dummy flag. It also holds the
 * saved file name, creation time, size in bytes, comparison data, thumbnail data and a device id.
 * Ten free Text metadata slots and a restore source id complete the row. ID overrides
 * getHeaderName to return "id" for the "_id" column. ENTRY_NAME pairs the table with MetaFile.csv,
 * and getDefinitions returns the static COLUMNS array in declaration order.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * The class keeps no instance state: the Cursor goes to ColumnDefinitions and every definition is
 * static.
 */
public class MetaFileColumns extends ColumnDefinitions {
	
	// テーブル名
	public final static String TABLE_NAME = "t_meta_file";
	
	/**
	 * Entry name paired with TABLE_NAME, following the MetaApp.csv and MetaDetail.csv pattern of
	 * the sibling Meta tables.
	 */
	public final static String ENTRY_NAME = "MetaFile.csv";
		
	/**
	 * ローカル データ ID
	 */
	public static final ColumnDefinition ID = new ColumnDefinition(
			"_id",	ColumnType.Long) {
				// Only the header name is overridden; the definition still uses column name _id
				// and type Long, so header and column name differ for this one column.
				@Override
				public String getHeaderName() {
					return "id";
				}
			};
			
	/**
	 * 外部連携サービスID
	 */
	public static final ColumnDefinition EX_SERVICE_ID = new ColumnDefinition(
			"ex_service_id",	ColumnType.Long);
	
	/**
	 * ローカル・パス
	 */		
	public static final ColumnDefinition LOCAL_PATH = new ColumnDefinition(
			"local_path",	ColumnType.Text);
	
	/**
	 * リモート・パス
	 */
	public static final ColumnDefinition CLOUD_PATH = new ColumnDefinition(
			"cloud_path",	ColumnType.Text);
	
	/**
	 * ファイル種別
	 */
	public static final ColumnDefinition FILE_TYPE = new ColumnDefinition(
			"file_type",	ColumnType.Integer);
	
	/**
	 * ダミーフラグ / 連携サービス間ダミーファイル管理（差異があれば1, なければ0）
	 */
	public static final ColumnDefinition DUMMY_FLAG =  new ColumnDefinition(
			"dummy_flag",	ColumnType.Integer);
	
	/**
	 * 保存ファイル名
	 */
	public static final ColumnDefinition FILE_NAME =  new ColumnDefinition(
			"file_name",	ColumnType.Text);
	
	/**
	 * 生成日時
	 */
	public static final ColumnDefinition PRODUCTION_DATE =  new ColumnDefinition(
			"production_date",	ColumnType.Long);
	
	/**
	 * ファイルサイズ（バイト）
	 */
	public static final ColumnDefinition FILE_SIZE =  new ColumnDefinition(
			"file_size",	ColumnType.Long);
	
	/**
	 * ファイル比較データ
	 */
	public static final ColumnDefinition FILE_COMPARE =  new ColumnDefinition(
			"file_compare",	ColumnType.Text);
	
	/**
	 * サムネイルデータ
	 */
	public static final ColumnDefinition THUMBNAIL_DATA =  new ColumnDefinition(
			"thumbnail_data",	ColumnType.Text);
	
	/**
	 * デバイスID
	 */
	public static final ColumnDefinition DEVICE_ID =  new ColumnDefinition(
			"device_id",	ColumnType.Text);
			
	/**
	 * メタデータ1
	 */
	public static final ColumnDefinition META_DATA1 =  new ColumnDefinition(
			"meta_data1",	ColumnType.Text);
	
	/**
	 * メタデータ2
	 */
	public static final ColumnDefinition META_DATA2 =  new ColumnDefinition(
			"meta_data2",	ColumnType.Text);
	
	/**
	 * メタデータ3
	 */
	public static final ColumnDefinition META_DATA3 =  new ColumnDefinition(
			"meta_data3",	ColumnType.Text);
	
	/**
	 * メタデータ4
	 */
	public static final ColumnDefinition META_DATA4 =  new ColumnDefinition(
			"meta_data4",	ColumnType.Text);
	
	/**
	 * メタデータ5
	 */
	public static final ColumnDefinition META_DATA5 =  new ColumnDefinition(
			"meta_data5",	ColumnType.Text);
	
	/**
	 * メタデータ6
	 */
	public static final ColumnDefinition META_DATA6 =  new ColumnDefinition(
			"meta_data6",	ColumnType.Text);
	
	/**
	 * メタデータ7
	 */
	public static final ColumnDefinition META_DATA7 =  new ColumnDefinition(
			"meta_data7",	ColumnType.Text);
	
	/**
	 * メタデータ8
	 */
	public static final ColumnDefinition META_DATA8 =  new ColumnDefinition(
			"meta_data8",	ColumnType.Text);
	
	/**
	 * メタデータ9
	 */
	public static final ColumnDefinition META_DATA9 =  new ColumnDefinition(
			"meta_data9",	ColumnType.Text);
	
	/**
	 * メタデータ10
	 */
	public static final ColumnDefinition META_DATA10 =  new ColumnDefinition(
			"meta_data10",	ColumnType.Text);
	
	/**
	 * 復元元ID
	 */
	public static final ColumnDefinition REST_FROM_ID =  new ColumnDefinition(
			"rest_from_id",	ColumnType.Long);
	
	/** カラム定義の一覧 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { 	ID,
																			    EX_SERVICE_ID,
				                                                                LOCAL_PATH,
		                                                                        CLOUD_PATH,
																				FILE_TYPE,
																				DUMMY_FLAG,
																				FILE_NAME,
																				PRODUCTION_DATE,
				                                                                FILE_SIZE,
																				FILE_COMPARE,
																				THUMBNAIL_DATA,
																				DEVICE_ID,
																				META_DATA1,
																				META_DATA2,
																				META_DATA3,
																				META_DATA4,
																				META_DATA5,
																				META_DATA6,
																				META_DATA7,
																				META_DATA8,
																				META_DATA9,
																				META_DATA10,
																			    REST_FROM_ID	};

	public MetaFileColumns(Cursor cursor) {
		// Passes the cursor unchanged to ColumnDefinitions.
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared twenty-three-entry array. The ten META_DATA slots sit between
		// DEVICE_ID and REST_FROM_ID, so REST_FROM_ID's position shifts if a slot is added or
		// removed. Count check: twelve columns up to DEVICE_ID, plus ten slots, plus REST_FROM_ID,
		// makes 23.
		return COLUMNS;
	}
}
