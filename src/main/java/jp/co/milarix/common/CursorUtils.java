/*
 * Reads nullable numeric columns from a Cursor, returning null for SQL NULL instead of calling the
 * plain getter on it. The get-named methods only delegate to the read methods.
 */
package jp.co.milarix.common;

import android.database.Cursor;

/**
 * NULL を考慮したカーソルの値の読み出し。
 */
public class CursorUtils {

	public static Long readLong(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}

	public static Long getLong(Cursor cursor, int index) {
		return readLong(cursor, index);
	}

	public static Long getLongOrNull(Cursor cursor, int index) {
		return readLong(cursor, index);
	}

	public static Integer readInteger(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}

	/**
	 * フラグ列 (0/1) を読む。NULL は null。
	 */
	public static Integer getBoolean(Cursor cursor, int index) {
		// The flag comes back as its raw Integer, so any nonzero value passes through unchanged.
		return readInteger(cursor, index);
	}
}
