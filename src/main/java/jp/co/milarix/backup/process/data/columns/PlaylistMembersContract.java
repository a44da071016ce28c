/*
 * Column specs for reading playlist members from the media provider, each naming a column and its
 * type. COLUMNS lists ID, AUDIO_ID, PLAYLIST_ID and PLAY_ORDER in that order; NAME is not part of
 * it.
 */
package jp.co.milarix.backup.process.data.columns;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * プレイリストのメンバー(MediaStore.Audio.Playlists.Members)のカラムです。
 */
public class PlaylistMembersContract {
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);

	/**
	 * プレイリスト名
	 */
	public static final ColumnSpec NAME = new ColumnSpec("name", ColumnType.Text);

	/**
	 * Android's id of the audio item this member row refers to.
	 */
	public static final ColumnSpec AUDIO_ID = new ColumnSpec("audio_id", ColumnType.Long);

	/**
	 * Ties each member row to the playlist it belongs to.
	 */
	public static final ColumnSpec PLAYLIST_ID = new ColumnSpec("playlist_id", ColumnType.Long);

	/**
	 * 再生順
	 */
	public static final ColumnSpec PLAY_ORDER = new ColumnSpec("play_order", ColumnType.Integer);

	/**
	 * メンバーを読むときの射影
	 */
	public static final ColumnSpec[] COLUMNS = {
		ID, AUDIO_ID, PLAYLIST_ID, PLAY_ORDER
	};
}
