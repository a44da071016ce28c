/*
 * Binds playlist rows from PlaylistContract to MusicPlaylistsTable columns through
 * ColumnMappedCursor. The constructor forwards the cursor and flags, and getColumns returns one
 * static array shared by every instance.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.PlaylistContract;
import jp.co.milarix.backup.process.media.columns.MusicPlaylistsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class PlaylistsMappedCursor extends ColumnMappedCursor {
	public PlaylistsMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * Only ID passes true as the third argument: the restore leaves it to the provider.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		new ColumnPair(PlaylistContract.ID,									MusicPlaylistsTable.idColumn						,true),
		new ColumnPair(PlaylistContract.NAME,MusicPlaylistsTable.nameColumn),
		new ColumnPair(PlaylistContract.DATE_ADDED,MusicPlaylistsTable.dateAddedColumn),
		new ColumnPair(PlaylistContract.DATE_MODIFIED,MusicPlaylistsTable.dateModifiedColumn),
		new ColumnPair(PlaylistContract.DATA,MusicPlaylistsTable.dataColumn),
	};


	/**
	 * Hands back the five pairs in the listed order: ID first, then NAME, DATE_ADDED,
	 * DATE_MODIFIED and DATA.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return bindings;
	}
}
