package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.PlaylistContract;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * Binds playlist rows to MusicPlaylistsTable. The flags value is handed to ColumnMappedCursor
 * unchanged.
 */
public class PlaylistsMappedCursor extends ColumnMappedCursor {
	public PlaylistsMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * Only ID and NAME pass true as the third argument. ID is the one pair with a null left side.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		// the playlist id has no counterpart column
		new ColumnPair(null,									MusicPlaylistsTable.ID						,true),
		new ColumnPair(PlaylistContract.NAME,MusicPlaylistsTable.NAME						,true),
		new ColumnPair(PlaylistContract.DATE_ADDED,MusicPlaylistsTable.DATE_ADDED),
		new ColumnPair(PlaylistContract.DATE_MODIFIED,MusicPlaylistsTable.DATE_MODIFIED),
		new ColumnPair(PlaylistContract.DATA,MusicPlaylistsTable.DATA),
		new ColumnPair(PlaylistContract.SORT_ORDER,MusicPlaylistsTable.SORT_ORDER),
	};


	@Override
	public ColumnPair[] getColumns() {
		// This is the shared static array, not a copy.
		return bindings;
	}
}
