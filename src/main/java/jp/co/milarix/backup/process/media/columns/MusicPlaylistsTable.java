/*
 * Defines the music_playlists backup table, which has six playlist columns. addBaseColumns wraps
 * them into allColumns, and getColumns returns that array. keyColumns orders rows by row id, then
 * volume, then playlist id.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Column definitions of music playlists (the music_playlists table).
 */
public class MusicPlaylistsTable extends ColumnSet {

	public static ColumnSpec volumeColumn = new ColumnSpec("volume_name", ColumnType.Text);
	public static ColumnSpec idColumn = new ColumnSpec("_id", ColumnType.Long);
	public static ColumnSpec dataColumn = new ColumnSpec("_data", ColumnType.Text);
	public static ColumnSpec nameColumn = new ColumnSpec("name", ColumnType.Text);
	public static ColumnSpec dateAddedColumn = new ColumnSpec("date_added", ColumnType.Long);
	public static ColumnSpec dateModifiedColumn = new ColumnSpec("date_modified",
			ColumnType.Long);

	/**
	 * Static fields initialise in source order, so each column field used here must be declared
	 * above this array, or its slot would hold null.
	 */
	public final static ColumnSpec[] allColumns = addBaseColumns(new ColumnSpec[] {
			volumeColumn, idColumn, dataColumn, nameColumn, dateAddedColumn,
			dateModifiedColumn, });

	/**
	 * Returns the one static array itself, so a caller that writes into it changes the columns
	 * seen by every instance.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return allColumns;
	}

	/**
	 * Comma-joined text of rowIdColumn, volumeColumn and idColumn, the sort order of the rows.
	 */
	public static final String keyColumns = TextUtils.join(",",
			new ColumnSpec[] { rowIdColumn, volumeColumn, idColumn });

	/**
	 * The only constructor passes a null cursor up to ColumnSet and is protected, so instances
	 * come only from subclasses or this package.
	 */
	protected MusicPlaylistsTable() {
		super(null);
	}

}
