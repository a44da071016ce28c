/*
 * Copies browser bookmarks into t_index_bookmark. It queries the bookmarks provider for rows
 * flagged as bookmarks, ordered by _id, and walks them through a BookmarksColumnMappings4 wrapper.
 * Each row gets the metadata UID, a 1-based sequence number, and the title and URL, written via
 * DataAccessUtil with each column's declared type. The cursor is closed in finally even when an
 * insert throws.
 */
package jp.co.milarix.backup.process.indexserver;

import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Browser;

import java.io.IOException;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.columns.IndexBookmarkColumns;
import jp.co.milarix.backup.process.dataaccess.def.BookmarksColumns4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.BookmarksColumnMappings4;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.DataAccessUtil;

/**
 * APIレベル4対応のインデックス用ブックマークデータextractor。
 */
class IndexBookmarkExtractor4 implements IndexBookmarkExtractor {

	@Override
	public boolean isAvailable(Context context) {
		return true;
	}

	@Override
	public void extract(BackupContext context) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		// The selection keeps only rows whose bookmark flag equals 1, which excludes plain history
		// entries. Ordering by _id makes SEQ follow the provider's row order.
		Cursor c = resolver.query(Browser.BOOKMARKS_URI, null, Browser.BookmarkColumns.BOOKMARK
				+ " = 1",
				null, "_id");
		try {
			BookmarksColumnMappings4 map = new BookmarksColumnMappings4(c, 1);

			ContentValues record = new ContentValues();
			int seq = 0;
			while (map.moveToNext()) {
				record.clear();
				record.put(IndexBookmarkColumns.UID.name, context.getMetadata().getUid());
				// The pre-increment makes SEQ start at 1; for example, the third bookmark gets 3.
				record.put(IndexBookmarkColumns.SEQ.name, ++seq);

				ColumnDefinition[] definitions = { BookmarksColumns4.TITLE,
						BookmarksColumns4.URL };

				for (ColumnDefinition definition : definitions) {
					DataAccessUtil.putColumnValue(map, map.getColumnIndex(definition.name),
							definition.name, definition.type, record);
				}

				context.getInternalDatabase().insertOrThrow(
						"t_index_bookmark", null, record);
			}
		} finally {
			c.close();
		}
	}

}
