/*
 * Declares the columns of a media image row as ColumnSpec entries, each a column name with a
 * ColumnType, and derives several views of them. allColumns passes all 19 specs to
 * withBaseColumns, and definitions is built from that result by toDefinitions. summaryColumns
 * picks four specs, with the label resource at each index of summaryLabelIds naming the column at
 * the same index, so the two arrays must change together. projectionList joins each element's
 * toString() with commas, so its text depends on ColumnSpec.toString. Static fields initialize in
 * textual order, so a new spec must be declared above allColumns and added to it.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.util.ColumnDefinition;

/**
 * メディア画像を表すカラム
 *
 */
public class MediaImageColumns extends ColumnSet {
	/**
	 * ボリューム名
	 */
	public static ColumnSpec volumeNameColumn =
			new ColumnSpec("volume_name", ColumnType.Text);
	
	/**
	 * ID
	 */
	public static ColumnSpec idColumn =
			new ColumnSpec("_id", ColumnType.Long);

	/**
	 * 画像ファイルのデータパス
	 */
	public static ColumnSpec dataColumn =
			new ColumnSpec("_data", ColumnType.Text);

	/**
	 * 画像ファイルのサイズ.
	 */
	public static ColumnSpec sizeColumn =
			new ColumnSpec("_size", ColumnType.Long);

	/**
	 * 画像ファイルのファイル名
	 */
	public static ColumnSpec displayNameColumn =
			new ColumnSpec("_display_name", ColumnType.Text);
	
	/**
	 * 画像のmimetype
	 */
	public static ColumnSpec mimeTypeColumn =
			new ColumnSpec("mime_type", ColumnType.Text);
	
	/**
	 * 画像のタイトル.
	 */
	public static ColumnSpec titleColumn =
			new ColumnSpec("title", ColumnType.Text);

	/**
	 * ギャラリーへの追加日時.
	 */
	public static ColumnSpec dateAddedColumn =
			new ColumnSpec("date_added", ColumnType.Long);
	
	/**
	 * ギャラリー内の画像情報の更新日時
	 */
	public static ColumnSpec dateModifiedColumn =
			new ColumnSpec("date_modified", ColumnType.Long);

	/**
	 * 画像の説明.
	 */
	public static ColumnSpec descriptionColumn =
			new ColumnSpec("description", ColumnType.Text);
	
	/**
	 * Picasa の ID
	 */
	public static ColumnSpec picasaIdColumn =
			new ColumnSpec("picasa_id", ColumnType.Text);
	
	/**
	 * 画像がプライベートに設定されているかどうか
	 */
	public static ColumnSpec isPrivateColumn =
			new ColumnSpec("isprivate", ColumnType.Integer);

	/**
	 * 画像の緯度.
	 */
	public static ColumnSpec latitudeColumn =
			new ColumnSpec("latitude", ColumnType.Double);
	
	/**
	 * 画像の経度.
	 */
	public static ColumnSpec longitudeColumn =
			new ColumnSpec("longitude", ColumnType.Double);
	
	/**
	 * 画像の撮影日時.
	 */
	public static ColumnSpec dateTakenColumn =
			new ColumnSpec("datetaken", ColumnType.Long);
	
	/**
	 * 画像の回転角度
	 */
	public static ColumnSpec orientationColumn =
			new ColumnSpec("orientation", ColumnType.Integer);

	/**
	 * ミニサムネイルのマジックナンバー
	 */
	public static ColumnSpec miniThumbMagicColumn =
			new ColumnSpec("mini_thumb_magic", ColumnType.Long);

	/**
	 * バケットのID
	 */
	public static ColumnSpec bucketIdColumn =
			new ColumnSpec("bucket_id", ColumnType.Text);

	/**
	 * バケットの表示名
	 */
	public static ColumnSpec bucketDisplayNameColumn =
			new ColumnSpec("bucket_display_name", ColumnType.Text);

	
	/**
	 * すべてのカラム.
	 */
	public static final ColumnSpec[] allColumns =
			withBaseColumns(new ColumnSpec[] {volumeNameColumn, idColumn, dataColumn,
					sizeColumn, displayNameColumn, mimeTypeColumn,
					titleColumn, dateAddedColumn, dateModifiedColumn,
					descriptionColumn, picasaIdColumn, isPrivateColumn,
					latitudeColumn, longitudeColumn, dateTakenColumn,
					orientationColumn, miniThumbMagicColumn, bucketIdColumn,
					bucketDisplayNameColumn});
	
	/** Names the docomo backup image extractor reads these columns under. */
	public static final ColumnSpec volumeName = volumeNameColumn;
	/**
	 * Each alias is read once, when the class initializes, so it is the same object as its source
	 * column. The source fields are not final, so assigning a new spec to idColumn later would
	 * leave mediaId still holding the old one.
	 */
	public static final ColumnSpec mediaId = idColumn;
	public static final ColumnSpec data = dataColumn;
	public static final ColumnSpec mimeType = mimeTypeColumn;
	public static final ColumnSpec description = descriptionColumn;
	public static final ColumnSpec isPrivate = isPrivateColumn;

	/** allColumns as definitions, in the column order of the media_images table. */
	public static final ColumnDefinition[] definitions = toDefinitions(allColumns);

	/**
	 * 概要表示に使うカラム
	 */
	public static final ColumnSpec[] summaryColumns = new ColumnSpec[] {
		titleColumn, displayNameColumn, dateTakenColumn, sizeColumn
	};
	
	/**
	 * summaryColumns に対応する文字列テーブル.
	 */
	public static final int[] summaryLabelIds = new int[] {
		R.string.colname_media_images_title,
		R.string.colname_media_images_file,
		R.string.colname_media_images_date,
		R.string.colname_media_images_size,
	};
	
	/**
	 * 基本カラム・ボリューム名・ID をカンマで連結した文字列
	 */
	public static final String projectionList =
			TextUtils.join(",", new ColumnSpec[] {baseColumn, volumeNameColumn, idColumn});

	/**
	 * Returns the array withBaseColumns built from the 19 specs, itself rather than a copy.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	};

	/**
	 * Protected, so code outside this package reaches it only from a subclass; ColumnSet receives
	 * null as its argument.
	 */
	protected MediaImageColumns() {
		super(null);
	}
}
