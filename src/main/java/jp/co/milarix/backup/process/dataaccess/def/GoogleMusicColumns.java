/*
 * Abstract base for the music provider column classes: it holds the provider authority and builds
 * directory URIs for subclasses.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinitions;

/**
 * Googeミュージッククラスカラム定義クラス
 *
 */
abstract class GoogleMusicColumns extends ColumnDefinitions {
	/** オーソリティ */
	public static final String AUTHORITY = "com.google.android.music.MusicContent";
	/**
	 * コンストラクタ
	 * @param cursor カーソル
	 */
	protected GoogleMusicColumns(Cursor cursor) {
		super(cursor);
	}

	public static Uri getUriOf(String dir) {
		return Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY),
				dir);
	}

}
