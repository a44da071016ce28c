package jp.co.milarix.backup.process.media.columns;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of music playlist members (the music_playlist_members table). Besides the
 * provider's columns, each row keeps the member's audio file path and volume.
 */
public class MusicPlaylistMembersTable extends ColumnSet {

	public static ColumnSpec idColumn = new ColumnSpec("_id", ColumnType.Long);
	public static ColumnSpec mediaIdColumn = new ColumnSpec("audio_id", ColumnType.Long);
	public static ColumnSpec playlistIdColumn = new ColumnSpec("playlist_id", ColumnType.Long);
	public static ColumnSpec playOrderColumn = new ColumnSpec("play_order", ColumnType.Integer);
	public static ColumnSpec pathColumn = new ColumnSpec("_data", ColumnType.Text);
	public static ColumnSpec volumeColumn = new ColumnSpec("volume_name", ColumnType.Text);

	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			idColumn, mediaIdColumn, playlistIdColumn, playOrderColumn, pathColumn,
			volumeColumn, });

	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}

	/**
	 * Comma-joined text of rowIdColumn, playlistIdColumn and playOrderColumn, the sort order of
	 * the rows.
	 */
	public static final String keyColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, playlistIdColumn, playOrderColumn });

	/** The summary lists each member's audio file; minimalColumns pairs with labelResIds. */
	public final static ColumnSpec[] minimalColumns = new ColumnSpec[] { pathColumn, };

	public final static int[] labelResIds = { R.string.colname_media_audios_file, };

	protected MusicPlaylistMembersTable() {
		super(null);
	}

	public MusicPlaylistMembersTable(Cursor cursor) {
		super(cursor);
	}

}
