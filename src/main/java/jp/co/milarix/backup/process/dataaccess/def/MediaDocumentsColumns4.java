/*
 * Defines the document list columns as ten name-and-type pairs. They are collected into COLUMNS
 * and returned by getDefinitions for the ColumnDefinitions base, which also receives the
 * constructor's cursor.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * ドキュメント一覧カラム定義.
 */
public class MediaDocumentsColumns4 extends ColumnDefinitions {
	public final static ColumnDefinition _ID = new ColumnDefinition("_id",ColumnType.Long);
	public final static ColumnDefinition _DATA = new ColumnDefinition("_data",ColumnType.Text);
	public final static ColumnDefinition _SIZE = new ColumnDefinition("_size",ColumnType.Long);
	public final static ColumnDefinition _DISPLAY_NAME = new ColumnDefinition("_display_name",ColumnType.Text);
	public final static ColumnDefinition MIME_TYPE = new ColumnDefinition("mime_type",ColumnType.Text);
	public final static ColumnDefinition TITLE = new ColumnDefinition("title",ColumnType.Text);
	public final static ColumnDefinition DATE_ADDED = new ColumnDefinition("date_added",ColumnType.Long);
	public final static ColumnDefinition DATE_MODIFIED = new ColumnDefinition("date_modified",ColumnType.Long);
	/**
	 * media_type is typed Text here and parent Integer, while ids, sizes and dates use Long.
	 */
	public final static ColumnDefinition MEDIA_TYPE = new ColumnDefinition("media_type",ColumnType.Text);
	public final static ColumnDefinition PARENT = new ColumnDefinition("parent",ColumnType.Integer);

	/**
	 * Package-private so a subclass in this package can see it; the order here is the order
	 * getDefinitions reports, starting with _id.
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

	public MediaDocumentsColumns4(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns this class's static array; a subclass that hides COLUMNS must override this method
	 * too, because the field is resolved statically here.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
