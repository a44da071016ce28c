/*
 * Abstract cursor base for collection rows of a music provider; subclasses build directory Uris
 * through getContentUri.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.process.dataaccess.def.GoogleMusicPlaylistsColumns;
import jp.co.milarix.common.MappedCursor;

/**
 * Googleミュージックのコレクション(プレイリスト等)の行を読むカーソルの基底です。
 */
public abstract class CollectionEntryBase extends MappedCursor {

	protected CollectionEntryBase(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Googleミュージックのプロバイダ上のディレクトリの Uri を返します。
	 */
	protected static Uri getContentUri(String dir) {
		// Delegates building the Uri for a directory name to the playlists column definitions.
		return GoogleMusicPlaylistsColumns.getUriOf(dir);
	}
}
