/*
 * Playlist rows over a Cursor with two columns, _id and name, plus URI helpers; PLAYLISTS_URI
 * comes from the inherited static getContentUri with the segment playlists.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class PlaylistTable extends CollectionEntryBase {
	public static final Uri PLAYLISTS_URI = getContentUri("playlists");
	public static final ColumnSpec ID_COLUMN = new ColumnSpec("_id", ColumnType.Long);
	public static final ColumnSpec NAME_COLUMN = new ColumnSpec("name", ColumnType.Text);
	
	public static final ColumnSpec[] COLUMNS = {
		ID_COLUMN, NAME_COLUMN
	};
	
	public PlaylistTable(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
	
	// プレイリストのメンバーURI
	public static Uri getMembersUri(long playlistId) {
		// Appends the id, then members; for id 5 the result is PLAYLISTS_URI followed by
		// /5/members.
		return Uri.withAppendedPath(Uri.withAppendedPath(PLAYLISTS_URI, 
				String.valueOf(playlistId)), "members");
	}
}
