/*
 * Describes the rows of a playlist's member list: _id, playlist id, SourceId, play order and audio
 * id, all typed Long. It declares DIRECTORY but no CONTENT_URI of its own.
 * GoogleMusicPlaylistsColumns.getMembersUri appends this DIRECTORY under a playlist id to reach
 * these rows.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * Googleミュージック：プレイリストじゅうのトラック
 *
 */
public class GoogleMusicPlaylistMembersColumns extends GoogleMusicColumns {
	/** ディレクトリ */
	public static final String DIRECTORY = "members";
	/** ID */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	/** プレイリストID */
	public static final ColumnDefinition PLAYLIST_ID = new ColumnDefinition(
			"playlist_id", ColumnType.Long);

	/** ソースID */
	public static final ColumnDefinition SOURCEID = new ColumnDefinition(
			"SourceId", ColumnType.Long);

	/** プレイオーダー */
	public static final ColumnDefinition PLAY_ORDER = new ColumnDefinition(
			"play_order", ColumnType.Long);

	/** オーディオID */
	public static final ColumnDefinition AUDIO_ID = new ColumnDefinition(
			"audio_id", ColumnType.Long);

	/** 全カラム */
	public static final ColumnDefinition[] COLUMNS = { _ID, PLAYLIST_ID,
			SOURCEID, PLAY_ORDER, AUDIO_ID};

	/**
	 * コンストラクタ
	 * @param cursor
	 */
	public GoogleMusicPlaylistMembersColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * COLUMNS is public here, so code outside the package can read the same array that this
	 * returns.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
