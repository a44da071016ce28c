/*
 * Walks the file system from configured root directories and reports the files that isDocument
 * accepts. Results come out as a count and size, as single-column path cursors, as DocumentInfo
 * lists or as a seven-column cursor. The recursive walkers listDocumentForWrite and listDocument
 * descend into directories that can be read and, from Android 2.3 on, executed; anything else is
 * treated as a candidate file. The three scan methods share one root selection: directory map
 * values are deduplicated and only the outermost of nested roots is walked. When the
 * pref_do_media_scan preference is false, only the public Downloads directory is scanned.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.util.PreferenceUtil;

public class DocumentEnumerator8 extends DocumentEnumerator {
	public static final String ROOT_PATH = "/";
	
	/**
	 * Orders files by their absolute path string, which gives listDocumentForWrite a fixed visit
	 * order within each directory.
	 */
	class PathComparator implements Comparator<File> {
		@Override
		public int compare(File p1, File p2) {
			return comparePaths(p1, p2);
		}

		public int comparePaths(File p1, File p2) {
			return p1.getAbsolutePath().compareTo(p2.getAbsolutePath());
		}
	}
	
	/**
	 * Writes one seven-value row per accepted file: "0", the title, the byte length, the title
	 * again, the absolute path, "4" and an empty string. The cursor's projection must have exactly
	 * seven columns, since MatrixCursor.addRow throws IllegalArgumentException when the lengths
	 * differ.
	 */
	private class CursorConsumer implements FileConsumer {
		private MatrixCursor cursor;
		
		public CursorConsumer(MatrixCursor cursor) {
			this.cursor = cursor;
		}
		
		@Override
		public void accept(File parent) {
			cursor.addRow(new String[] {
				"0",
				getTitle(parent),
				String.valueOf(parent.length()),
				getTitle(parent),
				parent.getAbsolutePath(),
				String.valueOf(4),
				""
			});
		}
	}
	
	private interface FileConsumer {
		void accept(File parent);
	}
	
	private interface FileFilter {
		boolean matches(File file);
	}
	
	@SuppressWarnings("deprecation")
	private void listDocumentForWrite(File parent, FileFilter filter, FileConsumer consumer) {
		// Before API 9, File.canExecute does not exist, so execute permission is assumed and only
		// isDirectory and canRead decide.
		boolean file_exec = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			file_exec = parent.canExecute();
		}
		// A directory that fails these checks is not skipped; it is passed to the filter as if it
		// were a file.
		if(parent.isDirectory() && file_exec && parent.canRead()) {
			File[] children = parent.listFiles();
			// listFiles returns null on an I/O error, in which case the directory yields nothing.
			if(children != null) {
				Arrays.sort(children, new PathComparator());
				for(File child : children) {
					listDocumentForWrite(child, filter, consumer);
				}
			}
			
		} else {
			if(filter.matches(parent)) {
				consumer.accept(parent);
			}
		}
	}
	
	/**
	 * Performs the same walk as listDocumentForWrite, but unsorted and with a fixed rule: a path
	 * is added as a one-value row when isDocument accepts it and the file is readable and
	 * writable. The same cursor is returned so that calls can be chained over several roots.
	 */
	@SuppressWarnings("deprecation")
	private MatrixCursor listDocument(MatrixCursor cursor, File parent) {
		boolean file_exec = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			file_exec = parent.canExecute();
		}
		if(parent.isDirectory() && file_exec && parent.canRead()) {
			File[] children = parent.listFiles();
			if(children != null) {
				for(File child : children) {
					cursor = listDocument(cursor, child);
				}
			}
			
		} else {
			String path = parent.getAbsolutePath();
			if(isDocument(path)) {
				if(isAccessible(parent)) {
					cursor.addRow(new String[] {path});
				}
			}
		}
		return cursor;
	}
	
	private boolean isAccessible(File file) {
		return (file.canRead() && file.canWrite());
	}

	/**
	 * True when path lies below the directory dir.
	 */
	private static boolean isUnder(String path, String dir) {
		// The separator test stops sibling prefixes from matching. "/sdcard/Docs2" is not under
		// "/sdcard/Docs" because the character at index 12 is '2', while "/sdcard/Docs/a" is under
		// it. A dir that ends in the separator, such as "/", needs no extra check. A path equal to
		// dir counts as under it only when dir ends with the separator.
		return path.startsWith(dir)
				&& (dir.endsWith(File.separator) || path.startsWith(File.separator, dir.length()));
	}
	
	@Override
	public BackupSizeCalculator.CountAndSize getDocumentCountAndSize(Context context, String assetPath) {
		final BackupSizeCalculator.CountAndSize stats = new BackupSizeCalculator.CountAndSize();
		
		// Each map value is walked on its own, without the dedupe and nesting pass of the other
		// scans, and zero-length files are counted.
		for (String path : DocumentFilters.getDirectoryMap().values()) {
			listDocumentForWrite(new File(path), new FileFilter() {
				@Override
				public boolean matches(File file) {
					return isDocument(file.getAbsolutePath()) && isAccessible(file);
				}
			}, new FileConsumer() {
				@Override
				public void accept(File parent) {
					stats.count++;
					stats.size += parent.length();				
				}
			});
		}
		return stats;
	}
	
	@Override
	public Cursor getDocumentsFull(Context context, String assetPath, String[] rootPaths) {
		MatrixCursor cursor = new MatrixCursor(new String[] {
			MediaStore.Files.FileColumns.DATA
			});
		// On a RuntimeException, the cursor is closed before the exception is rethrown, so a
		// half-filled cursor is not left open.
		try {
			for(String rootPath : rootPaths) {
				cursor = listDocument(cursor, new File(rootPath));
			}
		} catch (RuntimeException e) {
			cursor.close();
			throw e;
		}
		return cursor;
	}
	
	@Override
	public Cursor getDocumentsFull(Context context, String assetPath, Collection<String> additonalPaths) {
		MatrixCursor cursor = new MatrixCursor(new String[] {
			MediaStore.Files.FileColumns.DATA
			});
		// Uses the same close-and-rethrow handling as the array overload.
		try {
			for(String additionalPath : additonalPaths) {
				cursor = listDocument(cursor, new File(additionalPath));
						
			}
		} catch (RuntimeException e) {
			cursor.close();
			throw e;
		}
		return cursor;
	}
	
	@Override
	public void writeDocumentData(final Context context, final String assetPath) {
		// An absent directory becomes an empty string, which the filter below treats as no match
		// rather than as matching every path.
		final String appRoot = DocumentFilters.getDirectory(6) == null ? "" : DocumentFilters.getDirectory(6).getAbsolutePath();
		final String appSubRoot = DocumentFilters.getDirectory(1) == null ? "" : DocumentFilters.getDirectory(1).getAbsolutePath();

		ArrayList<String> pathList = new ArrayList<String>();

		// ファイルパスリストの取得
		for (String path : DocumentFilters.getDirectoryMap().values()) {
			// 対象フォルダが重複していないなら登録
			if (!pathList.contains(path)) {
				// List.contains keeps only the first occurrence of each path, so duplicate map
				// values are compared only once.
				pathList.add(path);
			}
		}
		// 対象範囲数が最低のリスト
		HashMap<String, Integer> searchFilePath = new HashMap<String, Integer>();

		// 1回目のループ
		for (String baseIndex : pathList) {
			// 2回目のループ
			for (String comparisonIndex : pathList) {
				// 範囲リスト(1)に存在する場合は何もしない
				if (!searchFilePath.containsKey(comparisonIndex)) {
					// Every path starts at 1 (scan). When one path lies under another directory path,
					// the inner one is set to 0, so only the outer path of a nested pair is
					// walked. E.g. "/sdcard" and "/sdcard/Docs" leave only "/sdcard" at 1.
					searchFilePath.put(comparisonIndex, 1);
				}
				// 同じパスならなにもしない
				if (!baseIndex.equals(comparisonIndex)) {
					// 入れ子関係のみ判定
					// 上位階層判定(1)
					if (isUnder(baseIndex, comparisonIndex)) {
						// 下位階層の文字数が多ければSearcjFilePathのbaseIndexを検索範囲外に指定
						if (baseIndex.length() > comparisonIndex.length()) {
							// Because the initial put of 1 runs only for absent keys, a 0 set here
							// is never reset to 1 by a later pair.
							searchFilePath.put(baseIndex, 0);
						} else {
							// 上位階層判定を外す
							searchFilePath.put(comparisonIndex, 0);
						}
						// 上位階層判定(2)
					} else if (isUnder(comparisonIndex, baseIndex)) {
						// 下位階層の文字数が多ければ上位階層判定外す
						if (baseIndex.length() > comparisonIndex.length()) {
							searchFilePath.put(baseIndex, 0);
						} else {
							// 上位階層判定を外す
							searchFilePath.put(comparisonIndex, 0);
						}
					}
				}
			}
		}

		// When media scanning is off, the computed roots are discarded and only the public
		// Downloads directory is walked.
		if (!PreferenceUtil.getPreferences(context).getBoolean("pref_do_media_scan", false)) {
			String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			searchFilePath.clear();
			searchFilePath.put(downloadPath, 1);
		}

		// 登録対象リストとしてSearchFilePathを走査
		for (Map.Entry<String, Integer> entry : searchFilePath.entrySet()) {
			// HashMap iteration order is unspecified, so documents from different roots are
			// appended in no fixed order; within one root, the PathComparator order holds.
			if (entry.getValue() != 0) {
				String scanPath = entry.getKey();
				try {
					final String callAppRootPath = appRoot;
					final String callSDCardRootPath = appSubRoot;
					// ドキュメント検索
					listDocumentForWrite(new File(scanPath), new FileFilter() {
						@Override
						public boolean matches(File file) {
							// Empty files are rejected first, then any path under
							// BackupConstants.downloadDir.
							if ((file.length() == 0)) {
								return false;
							}
							String path = file.getAbsolutePath();
							if (path.startsWith(BackupConstants.downloadDir)) {
								return false;
							}
							// By operator precedence, this reads: an empty path, or a path that
							// contains a non-empty app root or sub root, that isDocument accepts,
							// and that is readable and writable.
							if((path.length() == 0 
									|| ((callAppRootPath.length() > 0 && path.contains(callAppRootPath)) || (callSDCardRootPath.length() > 0 && path.contains(callSDCardRootPath))) 
									&& isDocument(path) && isAccessible(file))) {
								return true;
							}
							return false;
						}
						// 検索した結果
					}, new FileConsumer() {
						@Override
						public void accept(File parent) {
							String path = parent.getAbsolutePath();
							DocumentInfo info = new DocumentInfo();
							info.setSource(assetPath);
							// The kind is the shared list's current size, so entries get
							// consecutive indices that continue from whatever LocalMediaHelper
							// already holds; status is always 1.
							info.setKind(LocalMediaHelper.getDocuments().size());
							info.setStatus(1);
							info.setTitle(getTitle(parent));
							info.setSize(parent.length());
							info.setName(getTitle(parent));
							info.setPath(path);
							info.setParentPath(parent.getParent());
							// リストへ登録する
							LocalMediaHelper.getDocuments().add(info);
						}
					});
				} catch (Exception e) {
					// A failure in one root is logged and the remaining roots are still scanned;
					// entries already added are kept.
					Log.e("DocumentEnumerator8", "", e);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public ArrayList<DocumentInfo> createDocumentInfoList(Context context, final int type) {

		// Repeats the root selection of writeDocumentData; the result differs only in the target
		// list and in the fields set for each entry.
		final String appRoot = DocumentFilters.getDirectory(6) == null ? "" : DocumentFilters.getDirectory(6).getAbsolutePath();
		final String appSubRoot = DocumentFilters.getDirectory(1) == null ? "" : DocumentFilters.getDirectory(1).getAbsolutePath();

		ArrayList<String> pathList = new ArrayList<String>();

		for (String path : DocumentFilters.getDirectoryMap().values()) {
			if (!pathList.contains(path)) {
				pathList.add(path);
			}
		}
		// 対象範囲数が最低のリスト
		HashMap<String, Integer> searchFilePath = new HashMap<String, Integer>();

		// 1回目のループ
		for (String baseIndex : pathList) {
			// 2回目のループ
			for (String comparisonIndex : pathList) {
				// 範囲リスト(1)に存在する場合は何もしない
				if (!searchFilePath.containsKey(comparisonIndex)) {
					searchFilePath.put(comparisonIndex, 1);
				}
				// 同じパスならなにもしない
				if (!baseIndex.equals(comparisonIndex)) {
					// 入れ子関係のみ判定
					// 上位階層判定(1)
					if (isUnder(baseIndex, comparisonIndex)) {
						// 下位階層の文字数が多ければSearcjFilePathのbaseIndexを検索範囲外に指定
						if (baseIndex.length() > comparisonIndex.length()) {
							searchFilePath.put(baseIndex, 0);
						} else {
							// 上位階層判定を外す
							searchFilePath.put(comparisonIndex, 0);
						}
						// 上位階層判定(2)
					} else if (isUnder(comparisonIndex, baseIndex)) {
						// 下位階層の文字数が多ければ上位階層判定外す
						if (baseIndex.length() > comparisonIndex.length()) {
							searchFilePath.put(baseIndex, 0);
						} else {
							// 上位階層判定を外す
							searchFilePath.put(comparisonIndex, 0);
						}
					}

				}
			}
		}
		if (!PreferenceUtil.getPreferences(context).getBoolean("pref_do_media_scan", false)) {
			String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			searchFilePath.clear();
			searchFilePath.put(downloadPath, 1);
		}
		final ArrayList<DocumentInfo> results = new ArrayList<DocumentInfo>();
		for (Map.Entry<String, Integer> entry : searchFilePath.entrySet()) {
			if (entry.getValue() != 0) {
				String scanPath = entry.getKey();
				try {
					final String callAppRootPath = appRoot;
					final String callSDCardRootPath = appSubRoot;
					listDocumentForWrite(new File(scanPath), new FileFilter() {
						@Override
						public boolean matches(File file) {
							if ((file.length() == 0)) {
								return false;
							}
							String path = file.getAbsolutePath();
							if (path.startsWith(BackupConstants.downloadDir)) {
								return false;
							}
							if((path.length() == 0
									|| ((callAppRootPath.length() > 0 && path.contains(callAppRootPath)) || (callSDCardRootPath.length() > 0 && path.contains(callSDCardRootPath)))
									&& isDocument(path) && isAccessible(file))) {
								return true;
							}
							return false;
						}
					}, new FileConsumer() {
						@Override
						public void accept(File parent) {
							String path = parent.getAbsolutePath();
							DocumentInfo info = new DocumentInfo();
							info.setSource("external");
							// The kind is the index in the returned list, starting at 0; the
							// status is the type argument and the source is always "external".
							info.setKind(results.size());
							info.setStatus(type);
							info.setTitle(getTitle(parent));
							info.setSize(parent.length());
							info.setName(getTitle(parent));
							info.setPath(path);
							info.setParentPath(parent.getParent());
							// リストへ登録する
							results.add(info);
						}
					});
				} catch (Exception e) {
					// Errors in one root are logged, and the partial list is still returned.
					Log.e("DocumentEnumerator8", "", e);
				}
			}
		}
		return results;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public Cursor extractDocumentContent(Context context, final String assetPath, final String[] projection) {

		final String appRoot = DocumentFilters.getDirectory(6) == null ? "" : DocumentFilters.getDirectory(6).getAbsolutePath();
		final String appSubRoot = DocumentFilters.getDirectory(1) == null ? "" : DocumentFilters.getDirectory(1).getAbsolutePath();

		ArrayList<String> pathList = new ArrayList<String>();

		for (String path : DocumentFilters.getDirectoryMap().values()) {
			if (!pathList.contains(path)) {
				pathList.add(path);
			}
		}
		// 対象範囲数が最低のリスト
		HashMap<String, Integer> searchFilePath = new HashMap<String, Integer>();

		// 1回目のループ
		for (String baseIndex : pathList) {
			// 2回目のループ
			for (String comparisonIndex : pathList) {
				// 範囲リスト(1)に存在する場合は何もしない
				if (!searchFilePath.containsKey(comparisonIndex)) {
					searchFilePath.put(comparisonIndex, 1);
				}
				// 同じパスならなにもしない
				if (!baseIndex.equals(comparisonIndex)) {
					// 入れ子関係のみ判定
					// 上位階層判定(1)
					if (isUnder(baseIndex, comparisonIndex)) {
						// 下位階層の文字数が多ければSearcjFilePathのbaseIndexを検索範囲外に指定
						if (baseIndex.length() > comparisonIndex.length()) {
							searchFilePath.put(baseIndex, 0);
						} else {
							// 上位階層判定を外す
							searchFilePath.put(comparisonIndex, 0);
						}
						// 上位階層判定(2)
					} else if (isUnder(comparisonIndex, baseIndex)) {
						// 下位階層の文字数が多ければ上位階層判定外す
						if (baseIndex.length() > comparisonIndex.length()) {
							searchFilePath.put(baseIndex, 0);
						} else {
							// 上位階層判定を外す
							searchFilePath.put(comparisonIndex, 0);
						}
					}

				}
			}
		}
		if (!PreferenceUtil.getPreferences(context).getBoolean("pref_do_media_scan", false)) {
			String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			searchFilePath.clear();
			searchFilePath.put(downloadPath, 1);
		}

		MatrixCursor cursor = new MatrixCursor(projection);

		for (Map.Entry<String, Integer> entry : searchFilePath.entrySet()) {
			if (entry.getValue() != 0) {
				String scanPath = entry.getKey();
				try {
				final String callAppRootPath = appRoot;
				final String callSDCardRootPath = appSubRoot;
					// Unlike the other two scans, this filter does not reject paths under
					// BackupConstants.downloadDir.
					listDocumentForWrite(new File(scanPath), new FileFilter() {
					@Override
					public boolean matches(File file) {
						if ((file.length() == 0)) {
							return false;
						}
						String path = file.getAbsolutePath();
						if((path.length() == 0 
								|| ((callAppRootPath.length() > 0 && path.contains(callAppRootPath)) || (callSDCardRootPath.length() > 0 && path.contains(callSDCardRootPath))) 
								&& isDocument(path) && isAccessible(file))) {
							return true;
						}
						return false;
					}
				}, new CursorConsumer(cursor));
				} catch (Exception e) {
					Log.e("DocumentEnumerator8", "", e);
					// Once any root fails, the method returns null, even when other roots scanned
					// without error.
					cursor = null;
				}
			}
		}
		return cursor;
	}

}
