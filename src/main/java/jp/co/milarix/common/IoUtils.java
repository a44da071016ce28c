/*
 * File and stream helpers: buffered byte copying, file-to-file copy, recursive listing with an
 * optional depth limit, reading a stream into a string, picking a free file name and closing
 * without errors.
 */
package jp.co.milarix.common;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class IoUtils {
	private static final FileFilter acceptAll = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return true;
		}
	};
	
	/**
	 * バイトデータをコピーする
	 * 
	 * @param in
	 * @param out
	 * @throws IOException 
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		return copy(in, out, 2048);
	}
	
	/**
	 * Reads until end of stream and returns the byte count; neither stream is closed here, so the
	 * caller owns both.
	 */
	public static long copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buf = new byte[bufferSize];
		int len;
		long totalLen = 0;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
			totalLen += len;
		}
		return totalLen;
	}
	
	/**
	 * ファイルからファイルへコピーする
	 * 
	 * @param from
	 * @param to
	 * @throws IOException 
	 */
	public static long copyFile(File from, File to) throws IOException {
		return copyFile(from, to, 2048);
	}
	
	public static long copyFile(File from, File to, int bufferSize) throws IOException {
		FileInputStream in = new FileInputStream(from);
		// Both streams are closed in finally blocks, output before input, even when the copy
		// throws; failing to open the output still closes the input.
		try {
			FileOutputStream out = new FileOutputStream(to);
			try {
				return copy(in, out, bufferSize);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * ディレクトリ配下のファイルを取得する
	 * 
	 * @param directory ベースとなるディレクトリ
	 * @param filter ファイル名を選別するフィルタ
	 * @param depth 辿るサブディレクトリの深さ (nullの場合は制限なし)
	 */
	public static List<File> listFiles(File directory, FileFilter filter, Integer depth) {
		List<File> files = new ArrayList<File>();
		// A null depth walks the whole tree; otherwise directories are descended only up to that
		// level.
		if (depth == null) {
			collectFiles(files, directory, filter);
		} else {
			collectFiles(files, directory, filter, depth, 0);
		}
		return files;
	}
	
	public static List<File> listFiles(File directory) {
		return listFiles(directory, acceptAll, null);
	}
	
	private static void collectFiles(List<File> files, File base, FileFilter filter) {
		if (base.isDirectory()) {
			File[] children = base.listFiles();
			// listFiles gives null for an unreadable directory, which is treated as empty.
			if (children != null) {
				for (File each : children) {
					collectFiles(files, each, filter);
				}
			}
		} else {
			if (filter.accept(base)) {
				files.add(base);
			}
		}
	}
	
	/**
	 * base is level 0 and a directory is expanded only while its level is at most maxLevel. Depth
	 * 0 yields files directly in the base; depth 1 also yields those one directory down. The
	 * filter sees files only.
	 */
	private static void collectFiles(List<File> files, File base, FileFilter filter, int maxLevel, int currentLevel) {
		if (base.isDirectory()) {
			if (currentLevel <= maxLevel) {
				File[] children = base.listFiles();
				if (children != null) {
					for (File each : children) {
						collectFiles(files, each, filter, maxLevel, currentLevel + 1);
					}
				}
			}
		} else {
			if (filter.accept(base)) {
				files.add(base);
			}
		}
	}

	public static String readString(InputStream in, Charset charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// The whole stream is buffered in memory before decoding; the input is closed even on
			// failure.
			return new String(out.toByteArray(), charset.name());
		} finally {
			in.close();
		}
	}
	
	public static File uniqueFile(File preferred) {
		if (!preferred.exists()) {
			return preferred;
		}
		File candidate = new File(preferred.getParent(), preferred.getName());
		File parent = candidate.getParentFile();
		String namePart;
		String extensionPart;
		int indexOfExtension = candidate.getName().lastIndexOf(".");
		if (indexOfExtension >= 0) {
			namePart = candidate.getName().substring(0, indexOfExtension);
			extensionPart = candidate.getName().substring(indexOfExtension);
		} else {
			namePart = candidate.getName();
			extensionPart = "";
		}
		int count = 0;
		// Adds _1, _2, … before the last dot until a free name is found: with photo.jpg and
		// photo_1.jpg taken the result is photo_2.jpg, and a name without a dot gets the suffix at
		// its end.
		while (candidate.exists()) {
			candidate = new File(parent, String.format("%s_%d%s", namePart, ++count, extensionPart));
		}
		return candidate;
	}
	
	/**
	 * Null is ignored and an IOException from close is dropped.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignore) {
			}
		}
	}
}
