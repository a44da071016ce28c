/*
 * Adds file-based copying and a storage capacity lookup to the inherited IoUtils helpers.
 */
package jp.co.milarix.util;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.milarix.common.IoUtils;

/**
 * 入出力ユーティリティ。コピー、一覧、読み込みは {@link IoUtils} のものを使う。
 */
public class IOUtil extends IoUtils {

	/**
	 * ファイルの内容をストリームへコピーする
	 */
	public static long copy(File from, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(from);
		// The stream opened here is closed in finally, even when copying throws.
		try {
			return copy(in, out);
		} finally {
			in.close();
		}
	}

	/**
	 * ファイルからファイルへコピーする
	 */
	public static long copy(File from, File to) throws IOException {
		return copyFile(from, to);
	}

	/**
	 * ディレクトリのあるストレージの容量を取得する
	 *
	 * @return first: 全体のサイズ, second: 空きサイズ (読めない場合は両方 -1)
	 */
	public static Pair<Long, Long> getMediaSize(File dir) {
		if (dir == null) {
			return new Pair<Long, Long>(-1L, -1L);
		}
		try {
			// StatFs rejects an unusable path with IllegalArgumentException, which becomes the
			// (-1, -1) pair.
			StatFs stat = new StatFs(dir.getPath());
			long blockSize = stat.getBlockSize();
			// blockSize is a long, so both products are computed in long. For example, 1000 blocks
			// of 4096 bytes give 4096000.
			return new Pair<Long, Long>(stat.getBlockCount() * blockSize, stat.getAvailableBlocks() * blockSize);
		} catch (IllegalArgumentException e) {
			return new Pair<Long, Long>(-1L, -1L);
		}
	}

	public static Pair<Long, Long> getMediaSize(String path) {
		return getMediaSize(path == null ? null : new File(path));
	}
}
