/*
 * Column specs of the internal database's tables; each one pairs a column name string with its
 * type.
 */
package jp.co.milarix.backup;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 内部データベースのテーブルのカラム。
 */
public final class Columns {

	private Columns() {
	}

	/**
	 * バックアップ対象の動画(t_backup_video)のカラム。
	 */
	public static final class Video {
		/**
		 * Field names differ from the column strings for backup_flag (selected_flag) and
		 * column_data (video_path), so SQL built by hand must use the strings.
		 */
		public static final ColumnSpec backup_id = new ColumnSpec("backup_id", ColumnType.Long);
		public static final ColumnSpec volume_name = new ColumnSpec("volume_name", ColumnType.Text);
		/** 1 のときバックアップ対象(選択済み) */
		public static final ColumnSpec backup_flag = new ColumnSpec("selected_flag", ColumnType.Integer);
		/** 動画ファイルのパス */
		public static final ColumnSpec column_data = new ColumnSpec("video_path", ColumnType.Text);

		private Video() {
		}
	}
}
