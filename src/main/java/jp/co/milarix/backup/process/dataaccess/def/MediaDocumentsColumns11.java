/*
 * Extends the four-suffixed document column set but redeclares the same ten name-and-type
 * definitions and its own COLUMNS array, which hide the inherited static fields of the same names.
 * getDefinitions is overridden to return the array declared here, so callers get these instances
 * rather than the parent's, though names and types match one for one.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ドキュメント一覧カラム定義.
 */
public class MediaDocumentsColumns11 extends MediaDocumentsColumns4 {
	public final static ColumnDefinition _ID = new ColumnDefinition("_id",ColumnType.Long);
	public final static ColumnDefinition _DATA = new ColumnDefinition("_data",ColumnType.Text);
	public final static ColumnDefinition _SIZE = new ColumnDefinition("_size",ColumnType.Long);
	public final static ColumnDefinition _DISPLAY_NAME = new ColumnDefinition("_display_name",ColumnType.Text);
	public final static ColumnDefinition MIME_TYPE = new ColumnDefinition("mime_type",ColumnType.Text);
	public final static ColumnDefinition TITLE = new ColumnDefinition("title",ColumnType.Text);
	public final static ColumnDefinition DATE_ADDED = new ColumnDefinition("date_added",ColumnType.Long);
	public final static ColumnDefinition DATE_MODIFIED = new ColumnDefinition("date_modified",ColumnType.Long);
	public final static ColumnDefinition MEDIA_TYPE = new ColumnDefinition("media_type",ColumnType.Text);
	public final static ColumnDefinition PARENT = new ColumnDefinition("parent",ColumnType.Integer);

	/**
	 * Hides the parent's COLUMNS; code in this package that names MediaDocumentsColumns11.COLUMNS
	 * gets this array.
	 */
	static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
			_ID,
			_DATA,
			_SIZE,
			_DISPLAY_NAME,
			MIME_TYPE,
			TITLE,
			DATE_ADDED,
			DATE_MODIFIED,
			MEDIA_TYPE,
			PARENT
	};

	public MediaDocumentsColumns11(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
