/*
 * Holds the column specs of device playlist rows: the id, the backing file path, the name, and the
 * added and modified times.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 端末のプレイリスト(MediaStore.Audio.Playlists)のカラムです。
 */
public class PlaylistContract {
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);

	public static final ColumnSpec DATA = new ColumnSpec("_data", ColumnType.Text);

	/**
	 * プレイリスト名
	 */
	public static final ColumnSpec NAME = new ColumnSpec("name", ColumnType.Text);

	/**
	 * Both timestamps are Long; MediaStore counts them in seconds.
	 */
	public static final ColumnSpec DATE_ADDED = new ColumnSpec("date_added", ColumnType.Long);

	public static final ColumnSpec DATE_MODIFIED = new ColumnSpec("date_modified", ColumnType.Long);
}
