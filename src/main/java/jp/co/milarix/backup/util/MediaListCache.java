/*
 * Holds the media lists shown for backup selection in static fields guarded by the class lock. It
 * builds fresh lists from MediaStore, a document enumerator or the LINE_Backup folder. The list*
 * methods never touch the cache: a caller builds a list and stores it with the matching setter,
 * and clearCache drops every list at once. Each item type keeps its check state in a different
 * field (rowType for images, errorCode for videos and audio, status for documents), set from
 * defaultIsChecked, and the has* methods scan the cached list for the value 1. Getters return the
 * stored list itself, so callers see any later change to it.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import jp.co.milarix.backup.BackupConstants;

/**
 * 表示用のメディア一覧データをキャッシュするクラス
 */
public class MediaListCache {
	
	/**
	 * Each field is null until it is set and again after clearCache; the has* methods treat null
	 * the same as an empty list.
	 */
	private static ArrayList<BackupItemInfo> images;
	private static ArrayList<UploadTaskInfo> videos;
	private static ArrayList<UploadTaskState> audio;
	private static ArrayList<DocumentInfo> documents;
	private static ArrayList<LineInfo> lineBackups;
	
	public static synchronized void clearCache() {
		images = null;
		videos = null;
		audio = null;
		documents = null;
		lineBackups = null;
	}
	
	public static synchronized ArrayList<BackupItemInfo> getImages() {
		return images;
	}
	
	public static synchronized void setImages(ArrayList<BackupItemInfo> images) {
		MediaListCache.images = images;
	}
	
	public static synchronized ArrayList<UploadTaskInfo> getVideos() {
		return videos;
	}
	
	public static synchronized void setVideos(ArrayList<UploadTaskInfo> videos) {
		MediaListCache.videos = videos;
	}
	
	public static synchronized ArrayList<UploadTaskState> getAudio() {
		return audio;
	}
	
	public static synchronized void setAudio(ArrayList<UploadTaskState> audio) {
		MediaListCache.audio = audio;
	}
	
	public static synchronized ArrayList<DocumentInfo> getDocuments() {
		return documents;
	}
	
	public static synchronized void setDocuments(ArrayList<DocumentInfo> documents) {
		MediaListCache.documents = documents;
	}
	
	public static ArrayList<BackupItemInfo> listImages(
			final Context context, final int defaultIsChecked) {
		final ArrayList<BackupItemInfo> images = new ArrayList<BackupItemInfo>();
		// Only rows with a positive size are returned, sorted by path. The cursor indexes below
		// follow this projection, so index 4 is _data.
		final Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						"_id", "_display_name", "_size", "title", "_data" },
				"0 < _size", null, "_data asc");
		// The resolver may return null, which yields an empty list rather than an exception.
		if (cursor == null) {
			return images;
		}
		try {
			while (cursor.moveToNext()) {
				final String fileName = cursor.getString(4);
				// Rows with no path, or with a path under BackupConstants.downloadDir, are
				// skipped, so files in that directory are never listed.
				if (fileName == null || fileName.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				// 表示名を取得（無ければパスのファイル名）
				final String displayName = pickFileName(cursor.getString(1), fileName);
				if (displayName == null) {
					continue;
				}
				// Columns land in the setters as written: _id in rowId, the check flag in rowType,
				// the display name in label, _size in createdAt, title in summary, the full path
				// in name and its parent directory in details. Code that reads these items relies
				// on this same mapping.
				final BackupItemInfo item = new BackupItemInfo();
				item.setPath("external");
				item.setRowId(cursor.getInt(0));
				item.setRowType(defaultIsChecked);
				item.setLabel(displayName);
				item.setCreatedAt(cursor.getLong(2));
				item.setSummary(cursor.getString(3));
				item.setName(fileName);
				final File file = new File(fileName);
				// The parent is taken from the full path.
				item.setDetails(file.getParent());
				images.add(item);
			}
		} finally {
			// Closed in finally so the cursor is released even if a setter throws.
			cursor.close();
		}
		return images;
	}

	public static ArrayList<UploadTaskInfo> listVideos(
			final Context context, final int defaultIsChecked) {
		final ArrayList<UploadTaskInfo> videos = new ArrayList<UploadTaskInfo>();
		// Same filter and order as the image query; here _data is index 7.
		final Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "_display_name", "_size", "title", "album", "artist", "category", "_data" },
				"0 < _size", null, "_data asc"); 
		if (cursor == null) {
			return videos;
		}
		try {
			while (cursor.moveToNext()) {
				final String fileName = cursor.getString(7);
				if (fileName == null || fileName.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				// 表示名を取得（無ければパスのファイル名）
				final String displayName = pickFileName(cursor.getString(1), fileName);
				if (displayName == null) {
					continue;
				}
				// The check flag goes into errorCode, which hasVideos tests. _id goes into
				// uploadState, the size into fileSize, title into fileHash, album, artist and
				// category into remoteFolder, remoteName and remoteOwner, the path into fileId and
				// its parent into remoteUrl.
				final UploadTaskInfo item = new UploadTaskInfo();
				item.setFileName("external");
				item.setUploadState(cursor.getInt(0));
				item.setErrorCode(defaultIsChecked);
				item.setFilePath(displayName);
				item.setFileSize(cursor.getLong(2));
				item.setFileHash(cursor.getString(3));
				item.setRemoteFolder(cursor.getString(4));
				item.setRemoteName(cursor.getString(5));
				item.setRemoteOwner(cursor.getString(6));
				item.setFileId(fileName);
				final File file = new File(fileName);
				item.setRemoteUrl(file.getParent());
				videos.add(item);
			}
		} finally {
			cursor.close();
		}
		return videos;
	}

	public static ArrayList<UploadTaskState> listAudio(
			Context context, int defaultIsChecked) {
		final ArrayList<UploadTaskState> audio = new ArrayList<UploadTaskState>();
		// Index 1 is title, so the title serves as the display name and the file name is used only
		// when the title is null; _data is index 6.
		final Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "title", "_size", "title", "album",
						"artist", "_data" },
				"0 < _size", null, "_data asc");
		if (cursor == null) {
			return audio;
		}
		try {
			while (cursor.moveToNext()) {
				final String fileName = cursor.getString(6);
				if (fileName == null || fileName.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				// 表示名を取得（無ければパスのファイル名）
				final String displayName = pickFileName(cursor.getString(1), fileName);
				if (displayName == null) {
					continue;
				}
				// Uses the same field mapping as videos, without category; the check flag in
				// errorCode is what hasAudio reads.
				final UploadTaskState item = new UploadTaskState();
				item.setFileName("external");
				item.setUploadState(cursor.getInt(0));
				item.setErrorCode(defaultIsChecked);
				item.setFilePath(displayName);
				item.setFileSize(cursor.getLong(2));
				item.setFileHash(cursor.getString(3));
				item.setRemoteFolder(cursor.getString(4));
				item.setRemoteName(cursor.getString(5));
				item.setFileId(fileName);
				final File file = new File(fileName);
				item.setRemoteUrl(file.getParent());
				audio.add(item);
			}
		} finally {
			cursor.close();
		}
		return audio;
	}

	public static ArrayList<DocumentInfo> listDocuments(
			final Context context, final int defaultIsChecked) {
		final DocumentEnumerator e = DocumentEnumerator.create();
		final ArrayList<DocumentInfo> items = e.createDocumentInfoList(context,
				defaultIsChecked);

		// Sorts by getPath() in ascending order, with null paths placed first; two null paths
		// compare as equal.
		Collections.sort(items, new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				return compareDocumentInfo((DocumentInfo) object1,
						(DocumentInfo) object2);
			}

			public int compareDocumentInfo(DocumentInfo item1,
					DocumentInfo item2) {
				String left = item1.getPath();
				String right = item2.getPath();
				if (left == null || right == null) {
					if (left == null && right == null) {
						return 0;
					} else if (left == null) {
						return -1;
					} else {
						return 1;
					}
				}
				return left.compareTo(right);
			}
		});

		return items;
	}

	public static ArrayList<LineInfo> listLineBackups(
			final Context context, final int defaultIsChecked) {
		final ArrayList<LineInfo> items = new ArrayList<LineInfo>();
		if (!BackupUtils.isLineInstalled(context)) {
			return items;
		}
		// Looks only in LINE_Backup directly under external storage, and only when
		// BackupUtils.isLineInstalled is true.
		final File backupRootDirectory = new File(
				Environment.getExternalStorageDirectory(), "LINE_Backup");
		final File[] lineBackups = backupRootDirectory
				.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						// Accepts non-empty .zip files only, so subdirectories and empty files are
						// skipped.
						return pathname.isFile()
								&& pathname.getName().endsWith(".zip")
								&& 0 < pathname.length();
					}
				});
		// listFiles returns null when the directory is missing or unreadable, and that case gives
		// an empty list.
		if (lineBackups == null) {
			return items;
		}
		// Sorted by absolute path, matching the path order used by the MediaStore queries.
		Arrays.sort(lineBackups, new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				return compareFiles((File) object1, (File) object2);
			}

			public int compareFiles(File file1, File file2) {
				return file1.getAbsolutePath().compareTo(
						file2.getAbsolutePath());
			}
		});
		for (File file : lineBackups) {
			final LineInfo item = new LineInfo();
			item.setVolumeName("external");

			// These entries have no MediaStore row, so the record ID is always 0; the title comes
			// from FileUtils.getBaseName.
			item.setRecordId(0);
			item.setSelectedFlag(defaultIsChecked);
			item.setDisplayName(file.getName());
			item.setSize(file.length());
			item.setTitle(FileUtils.getBaseName(file));
			item.setLinePath(file.getAbsolutePath());
			item.setLineFolderPath(file.getParent());
			items.add(item);
		}
		return items;
	}

	public static String pickFileName(final String displayName,
			final String nullableRelativePath) {
		// A non-null display name wins; otherwise the last path segment is used, so
		// "/sdcard/DCIM/a.jpg" gives "a.jpg". The result is null only when both arguments are
		// null.
		if (displayName != null) {
			return displayName;
		} else if (nullableRelativePath != null) {
			return new File(nullableRelativePath).getName();
		}
		return null;
	}
	
	/**
	 * 画像データリストに選択されているものがあるかどうかを返す
	 * @return true 画像データリストに選択されているものがある
	 */
	public static synchronized boolean hasImages() {
		// Returns true as soon as one cached image has rowType 1; a null or empty cache gives
		// false.
		if (images == null || images.isEmpty()) {
			return false;
		}
		for (final BackupItemInfo item : images) {
			if (item.getRowType() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 音声データリストに選択されているものがあるかどうかを返す
	 * @return true 音声データリストに選択されているものがある
	 */
	public static synchronized boolean hasAudio() {
		if (audio == null || audio.isEmpty()) {
			return false;
		}
		for (final UploadTaskState item : audio) {
			// Audio and video items keep the check flag in errorCode rather than in a dedicated
			// field.
			if (item.getErrorCode() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 動画データリストに選択されているものがあるかどうかを返す
	 * @return true 動画データリストに選択されているものがある
	 */
	public static synchronized boolean hasVideos() {
		if (videos == null || videos.isEmpty()) {
			return false;
		}
		for (final UploadTaskInfo item : videos) {
			if (item.getErrorCode() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ドキュメントリストに選択されているものがあるかどうかを返す
	 * @return true ドキュメントリストに選択されているものがある
	 */
	public static synchronized boolean hasDocuments() {
		if (documents == null || documents.isEmpty()) {
			return false;
		}
		for (final DocumentInfo item : documents) {
			// Documents use status as their check flag.
			if (item.getStatus() == 1) {
				return true;
			}
		}
		return false;
	}
}
