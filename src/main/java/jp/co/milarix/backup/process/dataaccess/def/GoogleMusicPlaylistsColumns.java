/*
 * Describes the playlist rows of the music provider (_id and name). It also derives the URI of one
 * playlist's member list, either from a given id or from the _id of the row the cursor is on.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * Googleミュージック：プレイリスト用カラム定義クラス
 *
 */
public class GoogleMusicPlaylistsColumns extends GoogleMusicColumns {
	public static final String DIRECTORY = "playlists";

	public static final Uri CONTENT_URI = getUriOf(DIRECTORY);

	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static final ColumnDefinition NAME = new ColumnDefinition("name",
			ColumnType.Text);

	public static final ColumnDefinition[] COLUMNS = { _ID, NAME };

	/**
	 * コンストラクタ
	 * @param cursor カーソル
	 */
	public GoogleMusicPlaylistsColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

	/**
	 * For playlist_id 7 the result is CONTENT_URI with /7 and then /members appended, ending in
	 * playlists/7/members.
	 */
	public static Uri getMembersUri(long playlist_id) {
		return Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI,
				String.valueOf(playlist_id)),
				GoogleMusicPlaylistMembersColumns.DIRECTORY);
	}

	/**
	 * The cursor must be positioned on a row that has an _id column before this is called.
	 */
	public Uri getMembersUriOfCurrent(){
		long playlist_id = getLong(getColumnIndex(_ID.name));

		return getMembersUri(playlist_id);
	}
}
