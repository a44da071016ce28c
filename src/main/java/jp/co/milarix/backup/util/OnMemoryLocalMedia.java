/*
 * Static, process-wide holder for the media lists handed from selection to the backup run: images,
 * videos, audio, documents and LINE backup zips. The create methods build fresh lists from
 * MediaStore, DocumentEnumerator or the file system without touching the held fields. A caller
 * stores a result with the matching setter, and dispose resets all five lists to null. Getters and
 * setters are synchronized on the class and hand out the stored list itself, so flag changes made
 * through one reference are seen by every other holder.
 */
package jp.co.milarix.backup.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import jp.co.milarix.backup.BackupConstants;

/**
 * 端末ローカルに保持しているメディアファイル情報を下記のリストオブジェクトへ保持する。<br>
 * <li>１．画像リスト : imageInfoList</li>
 * <li>２．動画リスト : videoInfoList</li>
 * <li>３．音声リスト : audioInfoList</li>
 * <li>４．文書リスト : documentInfoList</li>
 * ※バックアップ実行中はどこからも参照や変更は行わないこと！！<br>
 * 本リストオブジェクトは、メディアファイル選択からバックアップ実行へ渡す中継的な役割のみにつき、<br>
 * バックアップ設定にある選択リストとは関連がない為、最新の状態を参照すること。
 */
public class OnMemoryLocalMedia {
	/** ログクラス名 */
	private static final String TAG = OnMemoryLocalMedia.class.getSimpleName();

	/**
	 *　画像情報リスト
	 */
	private static ArrayList<ImageInfo> imageInfoList;

	/**
	 *　動画情報リスト
	 */
	private static ArrayList<VideoInfo> videoInfoList;

	/**
	 *　音声情報リスト
	 */
	private static ArrayList<AudioInfo> audioInfoList;

	/**
	 *　文書情報リスト
	 */
	private static ArrayList<DocumentInfo> documentInfoList;


	/**
	 * LINE backup zip list; like the others, it is null until set and again after dispose.
	 */
	private static ArrayList<LineInfo> lineInfoList;

	/**
	 * リスト情報のクリアを行う。
	 */
	public static synchronized void dispose() {
		// After this, every getter returns null and every isSelected check returns false until a
		// setter runs again.
		imageInfoList = null;
		videoInfoList = null;
		audioInfoList = null;
		documentInfoList = null;
		lineInfoList = null;
	}

	/**
	 * 画像リスト情報を取得する。
	 * @return
	 */
	public static synchronized ArrayList<ImageInfo> getImageInfoList() {
		// Returns the held reference, or null; no copy is made.
		return imageInfoList;
	}

	/**
	 * 画像リス情報を設定する。
	 * @param imageInfoList
	 */
	public static synchronized void setImageInfoList(final ArrayList<ImageInfo> imageInfoList) {
		OnMemoryLocalMedia.imageInfoList = imageInfoList;
	}

	/**
	 * 動画リスト情報を取得する。
	 * @return
	 */
	public static synchronized ArrayList<VideoInfo> getVideoInfoList() {
		return videoInfoList;
	}

	/**
	 * 動画リス情報を設定する。
	 * @param videoInfoList
	 */
	public static synchronized void setVideoInfoList(final ArrayList<VideoInfo> videoInfoList) {
		OnMemoryLocalMedia.videoInfoList = videoInfoList;
	}

	/**
	 * 音声リスト情報を取得する。
	 * @return
	 */
	public static synchronized ArrayList<AudioInfo> getAudioInfoList() {
		return audioInfoList;
	}

	/**
	 * 音声リスト情報を設定する。
	 * @param audioInfoList
	 */
	public static synchronized void setAudioInfoList(final ArrayList<AudioInfo> audioInfoList) {
		OnMemoryLocalMedia.audioInfoList = audioInfoList;
	}

	/**
	 * 文書リスト情報を取得する。
	 * @return
	 */
	public static synchronized ArrayList<DocumentInfo> getDocumentInfoList() {
		return documentInfoList;
	}

	/**
	 * 文書リス情報を設定する。
	 * @param documentInfoList
	 */
	public static synchronized void setDocumentInfoList(final ArrayList<DocumentInfo> documentInfoList) {
		OnMemoryLocalMedia.documentInfoList = documentInfoList;
	}

	public static synchronized ArrayList<LineInfo> getLineInfoList() {
		return lineInfoList;
	}

	public static synchronized void setLineInfoList(ArrayList<LineInfo> lineInfoList) {
		OnMemoryLocalMedia.lineInfoList = lineInfoList;
	}

	/**
	 * MediaStoreから画像情報リストを生成する。
	 * @param context
	 * @param initialSelectedFlag
	 * @return
	 */
	public static ArrayList<ImageInfo> createImageInfoListFromMediaStore(final Context context, final int initialSelectedFlag) {
		// Only rows with SIZE above zero are returned, sorted by DATA ascending. The indexes below
		// follow this projection order: 0 _ID, 1 DISPLAY_NAME, 2 SIZE, 3 TITLE, 4 DATA. A null
		// cursor gives an empty list rather than null.
		ArrayList<ImageInfo> infoList = new ArrayList<ImageInfo>();
		final ContentResolver cr = context.getContentResolver();
		final Cursor cursor = cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						BaseColumns._ID,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.SIZE,
						MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.DATA,
				}, "0 < " + MediaStore.Images.Media.SIZE,
				null,
				MediaStore.Images.Media.DATA + " asc");
		if(cursor == null) {
			return infoList;
		}
		try {
			while(cursor.moveToNext()) {
				final String data = cursor.getString(4);
				// Rows with no path are skipped, as are rows whose path starts with
				// BackupConstants.downloadDir, so nothing under that directory is listed.
				if(data == null) {
					continue;
				} else if(data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				// Falls back to the path's last segment when DISPLAY_NAME is null.
				final String displayName = createDisplayName(cursor.getString(1), data);
				if(displayName == null) {
					continue;
				}
				final ImageInfo info = new ImageInfo();
				info.setVolumeName("external");
				// The record ID is read as an int from _ID, and every item starts with the
				// caller's selected flag.
				info.setRecordId(cursor.getInt(0));
				info.setSelectedFlag(initialSelectedFlag);
				info.setDisplayName(displayName);
				info.setSize(cursor.getLong(2));
				info.setTitle(cursor.getString(3));
				info.setImagePath(data);
				// The folder is the parent of DATA: for example, /storage/emulated/0/DCIM/a.jpg
				// gives /storage/emulated/0/DCIM.
				info.setImageFolderPath(new File(info.getImagePath()).getParent());
				infoList.add(info);
			}
		} finally {
			// Closed in finally so that an exception while building items does not leave the
			// cursor open.
			cursor.close();
		}
		return infoList;
	}

	/**
	 * MediaStoreから動画情報リストを生成する。
	 * @param context
	 * @param initialSelectedFlag
	 * @return
	 */
	public static ArrayList<VideoInfo> createVideoInfoListFromMediaStore(final Context context, final int initialSelectedFlag) {
		ArrayList<VideoInfo> infoList = new ArrayList<VideoInfo>();
		final ContentResolver cr = context.getContentResolver();
		// Same filter and order as the image query. This projection puts ALBUM, ARTIST and
		// CATEGORY at 4 to 6 and DATA at index 7.
		final Cursor cursor = cr.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						BaseColumns._ID,
						MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.ALBUM,
						MediaStore.Video.Media.ARTIST,
						MediaStore.Video.Media.CATEGORY,
						MediaStore.Video.Media.DATA,
				}, "0 < " + MediaStore.Video.Media.SIZE,
				null,
				MediaStore.Video.Media.DATA + " asc");
		if(cursor == null) {
			return infoList;
		}
		try {
			while(cursor.moveToNext()) {
				final String data = cursor.getString(7);
				if(data == null) {
					continue;
				} else if(data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				final String displayName = createDisplayName(cursor.getString(1), data);
				if(displayName == null) {
					continue;
				}
				final VideoInfo info = new VideoInfo();
				info.setVolumeName("external");
				info.setRecordId(cursor.getInt(0));
				info.setSelectedFlag(initialSelectedFlag);
				info.setDisplayName(displayName);
				info.setSize(cursor.getLong(2));
				info.setTitle(cursor.getString(3));
				info.setAlbum(cursor.getString(4));
				info.setArtist(cursor.getString(5));
				info.setCategory(cursor.getString(6));
				info.setVideoPath(data);
				info.setVideoFolderPath(new File(info.getVideoPath()).getParent());
				infoList.add(info);
			}
		} finally {
			cursor.close();
		}
		return infoList;
	}

	/**
	 * MediaStoreから音声情報リストを生成する。
	 * @param context
	 * @param initialSelectedFlag
	 * @return
	 */
	public static ArrayList<AudioInfo> createAudioInfoListFromMediaStore(final Context context, final int initialSelectedFlag) {
		ArrayList<AudioInfo> infoList = new ArrayList<AudioInfo>();
		final ContentResolver cr = context.getContentResolver();
		// Same filter and order again; DATA is at index 6 here, after ALBUM and ARTIST.
		final Cursor cursor = cr.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						BaseColumns._ID,
						MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.SIZE,
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DATA,
				}, "0 < " + MediaStore.Audio.Media.SIZE,
				null,
				MediaStore.Audio.Media.DATA + " asc");
		if(cursor == null) {
			return infoList;
		}
		try {
			while(cursor.moveToNext()) {
				final String data = cursor.getString(6);
				if(data == null) {
					continue;
				} else if(data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				final String displayName = createDisplayName(cursor.getString(1), data);
				if(displayName == null) {
					continue;
				}
				final AudioInfo info = new AudioInfo();
				info.setVolumeName("external");
				info.setRecordId(cursor.getInt(0));
				info.setSelectedFlag(initialSelectedFlag);
				info.setDisplayName(displayName);
				info.setSize(cursor.getLong(2));
				info.setTitle(cursor.getString(3));
				info.setAlbum(cursor.getString(4));
				info.setArtist(cursor.getString(5));
				info.setAudioPath(data);
				info.setAudioFolderPath(new File(info.getAudioPath()).getParent());
				infoList.add(info);
			}
		} finally {
			cursor.close();
		}
		return infoList;
	}

	/**
	 * MediaStoreから文書情報リストを生成する。
	 * @param context
	 * @param initialSelectedFlag
	 * @return
	 */
	public static ArrayList<DocumentInfo> createDocumentInfoListFromMediaStore(final Context context, final int initialSelectedFlag) {
		// Documents come from DocumentEnumerator rather than a direct query and are then sorted by
		// path ascending, like the other lists.
		final DocumentEnumerator documentEnumerator = DocumentEnumerator.create();
		final ArrayList<DocumentInfo> infoList = documentEnumerator.createDocumentInfoList(context, initialSelectedFlag);

		Collections.sort(infoList, new Comparator<DocumentInfo>() {
			@Override
			public int compare(DocumentInfo lhs, DocumentInfo rhs) {
				// Null paths sort before all others and two nulls compare equal, which keeps the
				// ordering consistent for Collections.sort. Example: [b, null, a] becomes [null,
				// a, b].
				final String lp = lhs.getPath();
				final String rp = rhs.getPath();
				if (lp != null && rp != null) {
					return lp.compareTo(rp);
				} else if (lp == null && rp == null) {
					return 0;
				} else if (lp == null) {
					return -1;
				} else {
					return 1;
				}
			}
		});
		return infoList;
	}

	public static ArrayList<LineInfo> createLineInfoListFromFileSystem(final Context context, final int initialSelectedFlag) {
		ArrayList<LineInfo> infoList = new ArrayList<LineInfo>();

		// Without LINE installed, the list is empty and the directory is not read.
		if (!BackupUtils.isLineInstalled(context)) {
			return infoList;
		}

		// Looks only at the top level of LINE_Backup in the primary external storage directory;
		// subfolders are not searched.
		File lineDir = new File(Environment.getExternalStorageDirectory(), "LINE_Backup");
		File[] files = lineDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Accepts non-empty regular files whose names end in .zip; the check is
				// case-sensitive, so a.ZIP is left out.
				return file.isFile() && file.getName().endsWith(".zip") && 0 < file.length();
			}
		});
		// listFiles returns null when the directory is missing or unreadable, which gives an empty
		// list.
		if (files == null) {
			return infoList;
		}

		// Sorted by absolute path, since listFiles gives no guaranteed order.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
			}
		});

		for(File file : files) {
			final LineInfo info = new LineInfo();
			info.setVolumeName("external");
			// These items have no MediaStore row, so the record ID is always 0 and the title comes
			// from FileUtil.getBaseFileName.
			info.setRecordId(0);
			info.setSelectedFlag(initialSelectedFlag);
			info.setDisplayName(file.getName());
			info.setSize(file.length());
			info.setTitle(FileUtil.getBaseFileName(file));
			info.setLinePath(file.getAbsolutePath());
			info.setLineFolderPath(file.getParent());
			infoList.add(info);
		}
		return infoList;
	}

	/**
	 * Prefers the MediaStore display name, otherwise uses the last path segment, and returns null
	 * only when both inputs are null. Example: (null, /sdcard/Music/song.mp3) gives song.mp3, and
	 * ("Song", any path) gives Song.
	 */
	public static String createDisplayName(final String displayName, final String dataPath) {
		if(displayName == null) {
			if(dataPath == null) {
				return null;
			} else {
				return new File(dataPath).getName();
			}
		} else {
			return displayName;
		}
	}

	/**
	 * 画像ファイルが選択済みかチェック
	 * @return 選択済み→true,未選択→false
	 */
	public static synchronized boolean isSelectedImage() {
		// A null or empty list counts as nothing selected; otherwise the first item whose flag
		// equals 1 ends the scan with true.
		if(imageInfoList == null || imageInfoList.isEmpty()) {
			return false;
		}
		for(ImageInfo info : imageInfoList) {
			if(info.getSelectedFlag() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 音声ファイルが選択済みかチェック
	 * @return 選択済み→true,未選択→false
	 */
	public static synchronized boolean isSelectedAudio() {
		if(audioInfoList == null || audioInfoList.isEmpty()) {
			return false;
		}
		for(AudioInfo info : audioInfoList) {
			if(info.getSelectedFlag() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 動画ファイルが選択済みかチェック
	 * @return 選択済み→true,未選択→false
	 */
	public static synchronized boolean isSelectedVideo() {
		if(videoInfoList == null || videoInfoList.isEmpty()) {
			return false;
		}
		for(VideoInfo info : videoInfoList) {
			if(info.getSelectedFlag() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 文書ファイルが選択済みかチェック
	 * @return 選択済み→true,未選択→false
	 */
	public static synchronized boolean isSelectedDocument() {
		if(documentInfoList == null || documentInfoList.isEmpty()) {
			return false;
		}
		for(DocumentInfo info : documentInfoList) {
			// Documents are tested through getStatus instead of getSelectedFlag.
			if(info.getStatus() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lineファイルが選択済みかチェック
	 * @return 選択済み→true,未選択→false
	 */
	public static synchronized boolean isSelectedLine() {
		// The LINE list follows the same rule, using getSelectedFlag.
		if(lineInfoList == null || lineInfoList.isEmpty()) {
			return false;
		}
		for(LineInfo info : lineInfoList) {
			if(info.getSelectedFlag() == 1) {
				return true;
			}
		}
		return false;
	}
}
