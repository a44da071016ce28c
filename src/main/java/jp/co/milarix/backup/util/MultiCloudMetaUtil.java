package jp.co.milarix.backup.util;

import android.database.sqlite.SQLiteDatabase;

import java.util.BitSet;

import jp.co.milarix.backup.dao.RestoreMetaFileDao;

/** The cloud media files listed for a restore (t_restore_meta_file). */
public final class MultiCloudMetaUtil {

	/** The file types of bits 0 to 3: images, audio, video, documents. */
	private static final int[] MEDIA_TYPES = { 8, 16, 32, 128 };

	private MultiCloudMetaUtil() {
	}

	/** Drops the files of each media kind whose bit is set, so the restore leaves them out. */
	public static void deleteIgnoredMedia(SQLiteDatabase db, BitSet ignored) {
		for (int i = 0; i < MEDIA_TYPES.length; i++) {
			if (ignored.get(i)) {
				RestoreMetaFileDao.deleteByFileType(db, MEDIA_TYPES[i]);
			}
		}
	}
}
