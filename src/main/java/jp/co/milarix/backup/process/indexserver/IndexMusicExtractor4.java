/*
 * Copies the title, album and artist of each track in the external audio media store into
 * t_index_music. Rows are tagged with the metadata UID and a 1-based sequence number. A null
 * cursor means nothing is written; otherwise the cursor is closed in finally even if an insert
 * throws.
 */
package jp.co.milarix.backup.process.indexserver;

import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.IOException;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.columns.IndexMusicColumns;

/**
 * APIレベル4対応のインデックス用音楽データextractor。
 */
class IndexMusicExtractor4 implements IndexMusicExtractor {

	@Override
	public boolean isAvailable(Context context) {
		return true;
	}

	@Override
	public void extract(BackupContext context) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(MediaStore.Audio.Media.getContentUri("external"),
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ARTIST },
				null, null, null);
		if (c == null) {
			return;
		}

		try {
			ContentValues record = new ContentValues();
			int seq = 0;
			while (c.moveToNext()) {
				record.clear();

				record.put(IndexMusicColumns.UID.name, context.getMetadata().getUid());
				record.put(IndexMusicColumns.SEQ.name, ++seq);
				// Indexes 0 to 2 follow the projection order (title, album, artist), so a change
				// to the projection array must be matched here.
				record.put(IndexMusicColumns.TITLE.name, c.getString(0));
				record.put(IndexMusicColumns.ALBUM.name, c.getString(1));
				record.put(IndexMusicColumns.ARTIST.name, c.getString(2));

				context.getInternalDatabase().insertOrThrow(
						"t_index_music", null, record);
			}
		} finally {
			c.close();
		}
	}

}
