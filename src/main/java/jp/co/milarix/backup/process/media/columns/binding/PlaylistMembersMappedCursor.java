/*
 * Binds playlist member rows from PlaylistMembersContract to columns of two tables,
 * MusicPlaylistsTable and MusicPlaylistMembersTable, through ColumnMappedCursor. The cursor and
 * flags go to the superclass unchanged.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.data.columns.PlaylistMembersContract;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistMembersTable;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class PlaylistMembersMappedCursor extends ColumnMappedCursor {
	public PlaylistMembersMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * All four pairs pass true as the third argument. NAME alone maps to MusicPlaylistsTable and
	 * the others to MusicPlaylistMembersTable, with AUDIO_ID paired to mediaIdColumn.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		new ColumnPair(PlaylistMembersContract.NAME,		MusicPlaylistsTable.nameColumn						,true),
		new ColumnPair(PlaylistMembersContract.AUDIO_ID,MusicPlaylistMembersTable.mediaIdColumn			,true),
		new ColumnPair(PlaylistMembersContract.PLAYLIST_ID,MusicPlaylistMembersTable.playlistIdColumn,true),
		new ColumnPair(PlaylistMembersContract.PLAY_ORDER,MusicPlaylistMembersTable.playOrderColumn	,true),
	};


	@Override
	public ColumnPair[] getColumns() {
		return bindings;
	}
}
