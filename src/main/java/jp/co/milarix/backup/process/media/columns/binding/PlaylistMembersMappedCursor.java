package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.media.columns.ShortcutPlaylistMembers;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistMembersTable;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * Binds playlist member rows. The flags value is handed to ColumnMappedCursor unchanged.
 */
public class PlaylistMembersMappedCursor extends ColumnMappedCursor {
	public PlaylistMembersMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * All four pairs pass true. NAME maps into MusicPlaylistsTable, while the other three map into
	 * MusicPlaylistMembersTable.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		new ColumnPair(ShortcutPlaylistMembers.NAME,		MusicPlaylistsTable.NAME						,true),
		new ColumnPair(ShortcutPlaylistMembers.AUDIO_ID,MusicPlaylistMembersTable.AUDIO_ID			,true),
		new ColumnPair(ShortcutPlaylistMembers.PLAYLIST_ID,MusicPlaylistMembersTable.PLAYLIST_ID,true),
		new ColumnPair(ShortcutPlaylistMembers.PLAY_ORDER,MusicPlaylistMembersTable.PLAY_ORDER	,true),
	};


	@Override
	public ColumnPair[] getColumns() {
		// This is the shared static array, not a copy.
		return bindings;
	}
}
