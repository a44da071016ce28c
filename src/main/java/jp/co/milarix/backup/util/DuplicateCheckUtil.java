/*
 * Finds device media files that duplicate a file or stream being restored. storeMedias must run
 * first: it snapshots the paths MediaStore knows, grouped by size, into a static map that later
 * checks read under the class lock. Without that snapshot, every check finds no duplicates.
 * findDuplicates and isDuplicated both narrow the snapshot to files that still exist with the same
 * size, and also the same name unless ignoreName is set. Only those candidates are hashed with
 * SHA-1 and compared with the source's hash, so files of another size are never read.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * メディア復元時の重複チェック。
 * storeMedias で端末上のメディアファイルをサイズごとに記憶し、復元するファイルと同じサイズ・同じ内容
 * (SHA-1) のファイルを重複とする。ignoreName が false のときは、ファイル名も一致したものだけを重複とする。
 */
public class DuplicateCheckUtil {

	/**
	 * storeMedias で記憶したメディアファイル（サイズ → ファイル）。未記憶なら null で、そのときは
	 * 重複なしとする（PC 接続の復元のように storeMedias を呼ばない実行では重複チェックをしない）。
	 */
	private static Map<Long, List<File>> storedMedias;

	/**
	 * 端末上のメディアファイルを MediaStore から読み込んで記憶する。以前の記憶は置き換える。
	 * MediaStore が答えない（カーソルが null）場合は、記憶するメディアなしとする。
	 * @param context コンテキスト
	 * @param ignoreName 以降のチェックでファイル名を比べないかどうか（記憶の内容は変わらない）
	 * @throws StoreMediasFailedException MediaStore の読み込みに失敗した場合
	 */
	public static void storeMedias(Context context, boolean ignoreName) throws StoreMediasFailedException {
		// The snapshot is built in a local map and published only at the end, so a query that
		// fails leaves the previous snapshot in place.
		final Map<Long, List<File>> medias = new HashMap<Long, List<File>>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Files.getContentUri("external"),
					new String[] { "_data", "_size" },
					"0 < _size", null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					final String path = cursor.getString(0);
					// A row without a path cannot give a File, so it is skipped rather than
					// stored.
					if (path == null) {
						continue;
					}
					final Long size = Long.valueOf(cursor.getLong(1));
					List<File> files = medias.get(size);
					if (files == null) {
						files = new ArrayList<File>();
						medias.put(size, files);
					}
					files.add(new File(path));
				}
			}
		} catch (RuntimeException e) {
			// Only RuntimeException is wrapped here; the finally block still closes the cursor
			// first.
			throw new StoreMediasFailedException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The map is published under the same class lock that getCandidates takes when reading it.
		synchronized (DuplicateCheckUtil.class) {
			storedMedias = medias;
		}
	}

	/**
	 * file と重複する端末上のファイルを返す。重複がなければ空のリスト。
	 * @param context コンテキスト
	 * @param file 復元するファイル（一時ファイル）
	 * @param fileName 復元先のファイル名
	 * @param ignoreName ファイル名を比べないかどうか
	 * @throws CheckDuplicateFailedException ファイルを読めない場合
	 */
	public static List<File> findDuplicates(Context context, File file, String fileName, boolean ignoreName)
			throws CheckDuplicateFailedException {
		// The size and name lookup comes first because hashing the restore file reads all of it,
		// and that read is skipped when nothing has the same size.
		final List<File> candidates = getCandidates(file.length(), fileName, ignoreName);
		if (candidates.isEmpty()) {
			return Collections.emptyList();
		}
		final byte[] hash;
		try {
			hash = FileHashUtil.computeSha1(file);
		} catch (HashUtil.GetHashFailedException e) {
			throw new CheckDuplicateFailedException(e);
		}
		// The restore file is passed as self, so it is not reported as a duplicate of itself if
		// MediaStore lists its path.
		return filterSameContent(candidates, file, hash);
	}

	/**
	 * in の内容と重複する端末上のファイルがあるかどうかを返す。in は最後まで読まれる。
	 * @param context コンテキスト
	 * @param in 復元する内容
	 * @param fileName 復元先のファイル名
	 * @param createdTime エントリの作成日時（呼び出し側で有無を確認済み。比較には使わない）
	 * @param ignoreName ファイル名を比べないかどうか
	 * @return true:重複
	 * @throws CheckDuplicateFailedException 内容を読めない場合
	 */
	public static boolean isDuplicated(Context context, InputStream in, String fileName, Long createdTime,
			boolean ignoreName) throws CheckDuplicateFailedException {
		final MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new CheckDuplicateFailedException(e);
		}
		// The size is only known after reading the stream, so hashing and counting share one pass;
		// for example, a 20000-byte stream is read as 8192, 8192 and 3616 bytes.
		long size = 0;
		try {
			final byte[] buf = new byte[8192];
			int readLen;
			while ((readLen = in.read(buf)) != -1) {
				md.update(buf, 0, readLen);
				size += readLen;
			}
		} catch (IOException e) {
			throw new CheckDuplicateFailedException(e);
		}
		final List<File> candidates = getCandidates(size, fileName, ignoreName);
		if (candidates.isEmpty()) {
			return false;
		}
		// A stream has no path on disk, so there is no self to exclude.
		return !filterSameContent(candidates, null, md.digest()).isEmpty();
	}

	/**
	 * 記憶したメディアのうち、size が同じで（ignoreName が false なら名前も同じ）現存するファイル。
	 */
	private static List<File> getCandidates(long size, String fileName, boolean ignoreName) {
		final List<File> sameSize;
		synchronized (DuplicateCheckUtil.class) {
			sameSize = storedMedias == null ? null : storedMedias.get(Long.valueOf(size));
		}
		final List<File> candidates = new ArrayList<File>();
		if (sameSize == null) {
			return candidates;
		}
		for (File media : sameSize) {
			// The name comparison is exact and case-sensitive, against the last path element of
			// the stored media.
			if (!ignoreName && !media.getName().equals(fileName)) {
				continue;
			}
			// The snapshot can be stale, so a file that has been deleted or has changed size since
			// storeMedias ran is dropped here.
			if (media.isFile() && media.length() == size) {
				candidates.add(media);
			}
		}
		return candidates;
	}

	/**
	 * candidates のうち SHA-1 が hash と一致するもの。self（復元する一時ファイル自身）は除く。
	 * 読めない候補は重複としない。
	 */
	private static List<File> filterSameContent(List<File> candidates, File self, byte[] hash) {
		final List<File> duplicates = new ArrayList<File>();
		for (File media : candidates) {
			if (self != null && media.getAbsolutePath().equals(self.getAbsolutePath())) {
				continue;
			}
			try {
				if (Arrays.equals(hash, FileHashUtil.computeSha1(media))) {
					duplicates.add(media);
				}
			} catch (HashUtil.GetHashFailedException e) {
				// 読めないファイルは重複とみなさない
			}
		}
		return duplicates;
	}

	/**
	 * 重複の判定に失敗した。
	 */
	public static class CheckDuplicateFailedException extends Exception {
		public CheckDuplicateFailedException() {
			super();
		}

		public CheckDuplicateFailedException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * メディアの記憶に失敗した。
	 */
	public static class StoreMediasFailedException extends Exception {
		public StoreMediasFailedException(Throwable cause) {
			super(cause);
		}
	}
}
