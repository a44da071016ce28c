/*
 * Static helpers for cursor and SQLite work: copying one typed column into ContentValues, probing
 * whether a content URI can be queried, counting matching rows, and building a CREATE TABLE
 * statement through TableBuilder.
 */
package jp.co.milarix.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;

public class CursorHelper {
	
	/**
	 * カラムの値をContentValuesに格納する
	 * 
	 * @param cursor	 カーソル
	 * @param columnIndex	 カーソルのカラムインデックス
	 * @param valueName	 ContentValuesのキー
	 * @param type	 格納する値の型
	 * @param values カラムの値を格納するContentValues
	 */
	public static void putColumnValue(Cursor cursor, int columnIndex, String valueName, ColumnType type,
			ContentValues values) {
		// A SQL NULL is stored as an explicit null key whatever type was requested.
		if (cursor.isNull(columnIndex)) {
			values.putNull(valueName);
			return;
		}
		
		switch (type) {
		case Text:
			values.put(valueName, cursor.getString(columnIndex));
			break;
		case Integer:
			values.put(valueName, cursor.getInt(columnIndex));
			break;
		case Long:
			values.put(valueName, cursor.getLong(columnIndex));
			break;
		case Double:
			values.put(valueName, cursor.getDouble(columnIndex));
			break;
		case Blob:
			values.put(valueName, cursor.getBlob(columnIndex));
			break;
		default:
			throw new Error();
		}
	}
	
	public static boolean isQueryable(Context context, Uri uri,
			String[] projection) {
		try {
			// Any exception from the provider, or a null cursor, counts as not queryable; the
			// cursor is closed at once since only its existence matters.
			Cursor cursor = context.getContentResolver().query(uri,
					projection, null, null, null);
			if (cursor == null) {
				return false;
			}
			if (cursor != null) {
				cursor.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isQueryable(Context context, Uri uri) {
		return isQueryable(context, uri, null);
	}
	
	public static int countRows(SQLiteDatabase db, String table, String where, String[] args) {
		// COUNT yields exactly one row, so the first row's column 0 holds the count; the cursor is
		// closed even if reading fails.
		Cursor c = db.query(table, new String[]{"COUNT('x')"}, where, args,
				null, null, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}
	
	public static class TableBuilder {
		/**
		 * Kept in insertion order, which sets the column order in the generated statement.
		 */
		private ArrayList<Pair<String,ColumnType>> columns;
		private String tableName;
		private boolean dropExisting;
		private boolean temporary;
		
		public TableBuilder(String tableName) {
			this.tableName = tableName;
			this.columns = new ArrayList<Pair<String,ColumnType>>();
		}
		
		public TableBuilder addColumn(String name, ColumnType type) {
			Pair<String,ColumnType> column = new Pair<String,ColumnType>(name, type);
			// Pair equality compares both name and type, so this rejects a repeat of the same name
			// with the same type.
			if (columns.contains(column)) {
				throw new IllegalArgumentException("duplicate column: " + name);
			}
			columns.add(column);
			return this;
		}
		
		public void createTable(SQLiteDatabase db) {
			if (columns.isEmpty()) {
				throw new IllegalStateException("no column");
			}
			
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE ");
			if (temporary) {
				builder.append("TEMP ");
			}
			builder.append("TABLE ");
			builder.append(tableName);
			builder.append(" (");
			
			// 足し込まれた順番で並ぶことに依拠
			for (Pair<String,ColumnType> column : columns) {
				builder.append(column.first);
				// Only Text columns are supported; any other type throws while building, before
				// the optional drop or the create runs.
				switch (column.second) {
				case Text:
					builder.append(" text, ");
					break;
				default:
					// TODO support other types
					String message = String.format(
						"please expand support type: %s",
						column.second.toString());
					throw new RuntimeException(message);
				}
			}
			// delete final ','
			builder.setLength(builder.length() - 2);
			
			builder.append(")");
			
			// The drop runs before the create so an existing table of the same name is replaced
			// instead of making CREATE fail.
			if (dropExisting) {
				String drop = "DROP TABLE IF EXISTS " + tableName;
				db.execSQL(drop);
			}
			
			db.execSQL(builder.toString());
		}
		
		public TableBuilder withDropExisting() {
			dropExisting = true;
			return this;
		}
		
		public TableBuilder asTemporary() {
			temporary = true;
			return this;
		}
	}
}
