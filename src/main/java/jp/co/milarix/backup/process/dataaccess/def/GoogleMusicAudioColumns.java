/*
 * Defines a two-column audio track view of the music content provider, with _id and SourceId both
 * typed Long. CONTENT_URI is formed by getUriOf, which appends the audio directory to the provider
 * authority. getDefinitions returns the shared static two-entry array for every instance.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * Googleミュージック用カラム定義クラス
 *
 */
public class GoogleMusicAudioColumns extends GoogleMusicColumns {
	/** ディレクトリ */
	public static final String DIRECTORY = "audio";

	/** コンテンツ Uri */
	public static final Uri CONTENT_URI = getUriOf(DIRECTORY);

	/** ID */
	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	/** source id */
	public static final ColumnDefinition SOURCEID = new ColumnDefinition(
			"SourceId", ColumnType.Long);

	/** 全カラム */
	static final ColumnDefinition[] COLUMNS = { _ID, SOURCEID };

	/**
	 * コンストラクタ
	 * @param cursor カーソル
	 */
	public GoogleMusicAudioColumns(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
