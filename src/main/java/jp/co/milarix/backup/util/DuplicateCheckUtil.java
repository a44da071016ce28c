package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 復元するメディアと同じ内容のファイルが端末に既にあるかを調べる。<br>
 * storeMedias で端末のメディアファイル（パスとサイズ）を記録し、findDuplicates で同じサイズの
 * ファイルの内容（ハッシュ値）を比べる。記録は easy の値ごとに別に持つ。
 */
public class DuplicateCheckUtil {

	/** easy の値ごとの、記録した端末のメディアファイル。 */
	private static final Map<Boolean, List<StoredMedia>> storedMedias = new HashMap<Boolean, List<StoredMedia>>();

	/** 記録したメディアファイル1件。 */
	private static class StoredMedia {
		final String path;
		final long size;

		StoredMedia(String path, long size) {
			this.path = path;
			this.size = size;
		}
	}

	/** 重複の判定に失敗した。 */
	@SuppressWarnings("serial")
	public static class CheckDuplicateFailedException extends Exception {
		public CheckDuplicateFailedException() {
		}

		public CheckDuplicateFailedException(Throwable cause) {
			super(cause);
		}
	}

	/** 端末のメディアファイルを記録できなかった。 */
	@SuppressWarnings("serial")
	public static class StoreMediasFailedException extends Exception {
		public StoreMediasFailedException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * 端末のメディアファイルを記録する。前に記録したものは置き換える。
	 *
	 * @param context
	 * @param easy かんたん復元用の記録か
	 * @throws StoreMediasFailedException メディアを読めなかった場合
	 */
	public static void storeMedias(Context context, boolean easy) throws StoreMediasFailedException {
		try {
			List<StoredMedia> medias = queryMedias(context);
			synchronized (storedMedias) {
				storedMedias.put(easy, medias);
			}
		} catch (RuntimeException e) {
			throw new StoreMediasFailedException(e);
		}
	}

	/**
	 * file と同じ内容の端末のファイルを返す。storeMedias で記録していなければ、その場で端末の
	 * メディアを読む。
	 *
	 * @param context
	 * @param file 調べるファイル（ダウンロードした一時ファイル）
	 * @param fileName 復元するときのファイル名
	 * @param easy かんたん復元用の記録を使うか
	 * @return 同じ内容のファイル。無ければ空のリスト
	 * @throws CheckDuplicateFailedException ファイルを読めなかった場合
	 */
	public static List<File> findDuplicates(Context context, File file, String fileName, boolean easy)
			throws CheckDuplicateFailedException {
		List<StoredMedia> medias;
		synchronized (storedMedias) {
			medias = storedMedias.get(easy);
		}
		try {
			if (medias == null) {
				medias = queryMedias(context);
			}
			final long size = file.length();
			String hash = null;
			List<File> duplicates = new ArrayList<File>();
			for (StoredMedia media : medias) {
				// Only files of the same size are hashed.
				if (media.size != size) {
					continue;
				}
				File candidate = new File(media.path);
				if (!candidate.isFile() || candidate.equals(file) || candidate.length() != size) {
					continue;
				}
				if (hash == null) {
					hash = FileHashUtil.getFileHash(file);
				}
				if (hash.equals(FileHashUtil.getFileHash(candidate))) {
					duplicates.add(candidate);
				}
			}
			return duplicates;
		} catch (HashUtil.GetHashFailedException e) {
			throw new CheckDuplicateFailedException(e);
		} catch (RuntimeException e) {
			throw new CheckDuplicateFailedException(e);
		}
	}

	private static List<StoredMedia> queryMedias(Context context) {
		List<StoredMedia> medias = new ArrayList<StoredMedia>();
		Uri uri = MediaStore.Files.getContentUri("external");
		Cursor c = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE },
				MediaStore.MediaColumns.SIZE + ">?", new String[] { "0" }, null);
		if (c == null) {
			return medias;
		}
		try {
			while (c.moveToNext()) {
				String path = c.getString(0);
				if (path != null) {
					medias.add(new StoredMedia(path, c.getLong(1)));
				}
			}
		} finally {
			c.close();
		}
		return medias;
	}
}
