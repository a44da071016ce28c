/*
 * Builds a process-wide, sorted snapshot of the MediaStore image, audio and video rows, and also
 * streams the same rows straight into backup tables through the DAO classes. initialize() must run
 * before the static getters and has* checks, which throw IllegalStateException once dispose() has
 * cleared the instance. Every cursor loop drops rows whose DATA path starts with
 * BackupConstants.downloadDir and names each row through resolveDisplayName, skipping the row when
 * that gives null. The MediaStore queries also keep only rows with a positive size. The insert*
 * methods never read the singleton, so they work whether or not initialize() has run.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.LineDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.common.StringUtils;

public final class LocalMediaHelper {

	/**
	 * Replaced by initialize() and set to null by dispose(); all readers synchronize on the class,
	 * but a list already handed out by a getter keeps pointing at the old snapshot after a later
	 * initialize().
	 */
	private static LocalMediaHelper instance = new LocalMediaHelper();
	
	/**
	 * Filled by loadImages and ordered by getName(), which holds the full DATA path.
	 */
	private ArrayList<BackupItemInfo> imageList = 
			new ArrayList<BackupItemInfo>();
	
	/**
	 * Filled by loadAudios and ordered by getFilePath(), which holds the display name rather than
	 * a path.
	 */
	private ArrayList<UploadTaskState> audioList = 
			new ArrayList<UploadTaskState>();
	
	private ArrayList<UploadTaskInfo> videoList =
			new ArrayList<UploadTaskInfo>();

	private ArrayList<DocumentInfo> documentList = 
			new ArrayList<DocumentInfo>();

	private LocalMediaHelper() {
	}
	
	/**
	 * Loads the four lists in order (images, audios, videos, documents); a RuntimeException in one
	 * skips every later load.
	 */
	public static synchronized boolean initialize(Context context) {
		Log.d("LocalMediaHelper", "initialize()");
		// Logs each frame of the calling thread's stack, so the log shows which code path asked
		// for the reload.
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			Log.d("LocalMediaHelper", "" + e);
		}
		try {
			// The new instance is published before loading, so if a load throws, the getters
			// return the lists filled so far while this method returns false.
			instance = new LocalMediaHelper();
			instance.loadImages(context);
			instance.loadAudios(context);
			instance.loadVideos(context);
			instance.loadDocuments(context);
			return true;
		} catch (RuntimeException e) {
			// Only RuntimeExceptions are caught here; they go to CrashReporter and become a false
			// result instead of propagating.
			CrashReporter.recordException(e);
			return false;
		}
	}

	public static synchronized void dispose() {
		Log.d("LocalMediaHelper", "dispose()");
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			Log.d("LocalMediaHelper", "" + e);
		}
		// From here every getter and has* method throws until initialize() runs again; the insert*
		// methods are unaffected.
		instance = null;
	}
	
	public static synchronized ArrayList<BackupItemInfo> getImages() {
		if (instance == null) {
			throw new IllegalStateException("disposed");
		}
		// Returns the live list, not a copy, so changes a caller makes are seen by hasImages() and
		// by every other caller.
		return instance.imageList;
	}
	
	public static synchronized ArrayList<UploadTaskState> getAudios() {
		if (instance == null) {
			throw new IllegalStateException("disposed");
		}
		return instance.audioList;
	}
	
	public static synchronized ArrayList<UploadTaskInfo> getVideos() {
		if (instance == null) {
			throw new IllegalStateException("disposed");
		}
		return instance.videoList;
	}

	public static synchronized ArrayList<DocumentInfo> getDocuments() {
		if (instance == null) {
			throw new IllegalStateException("disposed");
		}
		return instance.documentList;
	}
	
	private void loadDocuments(Context context) {
		documentList.clear();

		DocumentEnumerator enumerator = DocumentEnumerator.create();
		// The literal "external" is passed as-is; nothing in this method adds to documentList,
		// which is only cleared above and sorted below.
		enumerator.writeDocumentData(context, "external");

		// Orders by getPath() with String.compareTo when both are non-null; otherwise a null left
		// path gives -1 and a null right path alone gives 1, so null paths gather at the front.
		Collections.sort(documentList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByPath((DocumentInfo) lhs, (DocumentInfo) rhs);
			}

			public int compareByPath(DocumentInfo lhs, DocumentInfo rhs) {
				String leftPath = lhs.getPath();
				String rightPath = rhs.getPath();
				if (leftPath != null && rightPath != null) {
					return leftPath.compareTo(rightPath);
				} else if (leftPath == null) {
					return -1;
				} else {
					return 1;
				}
			}
		});
	}
	
	private void loadImages(Context context) {
		imageList.clear();
		
		Cursor c = null;
		try {
			// Projection indexes used below: 0 _ID, 1 DISPLAY_NAME, 2 SIZE, 3 TITLE, 4 DATA. The
			// selection "0 < size" drops empty files, and rows arrive ordered by DATA.
			c = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{BaseColumns._ID, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.TITLE, MediaStore.Images.ImageColumns.DATA},
				"0 < " + OpenableColumns.SIZE,
				null,
				MediaStore.Images.ImageColumns.DATA + " asc");
			if (c == null) {
				return;
			}
			
			while (c.moveToNext()) {
				String data = c.getString(4);
				if (data == null) {
					continue;
				}
				// Files under the app's own download directory are left out of the list.
				if (data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				
				// DISPLAY_NAME wins; when it is null the file name of DATA is used, e.g.
				// "/sdcard/DCIM/a.jpg" gives "a.jpg".
				String displayName = resolveDisplayName(c.getString(1), data);
				if (displayName == null) {
					continue;
				}
				
				BackupItemInfo item = new BackupItemInfo();
				item.setPath("external");
				// Row type 1 is set on every item, which is what hasImages() looks for.
				item.setRowId(c.getInt(0));
				item.setRowType(1);
				item.setLabel(displayName);
				item.setCreatedAt(c.getLong(2));
				item.setSummary(c.getString(3));
				item.setName(data);
				// Details hold the parent directory of the DATA path, e.g. "/sdcard/DCIM/a.jpg"
				// gives "/sdcard/DCIM".
				item.setDetails(new File(item.getName()).getParent());
				imageList.add(item);
				
			}

			// Sorts in memory by getName(), the DATA path, with the same null rule as the document
			// comparator.
			Collections.sort(imageList, new Comparator(){
  				@Override
				public int compare(Object lhs, Object rhs){
  					return compareByPath((BackupItemInfo) lhs, (BackupItemInfo) rhs);
				}
  				
  				public int compareByPath(BackupItemInfo lhs, BackupItemInfo rhs){
					String leftPath = lhs.getName();
					String rightPath = rhs.getName();
					if (leftPath!=null&&rightPath!=null){
						return leftPath.compareTo(rightPath);
					} else if (leftPath==null){
						return -1;
					} else {
						return 1;
					}
  				}
    		});
		} finally {
			// The cursor is closed on every exit, including the early return and any exception
			// thrown while reading rows.
			if (c != null) {
				c.close();
			}
		}
	}
	
	private void loadAudios(Context context) {
		audioList.clear();
		
		Cursor c = null;
		try {
			// Projection indexes: 0 _ID, 1 TITLE, 2 SIZE, 3 TITLE, 4 ALBUM, 5 ARTIST, 6 DATA;
			// TITLE appears twice, so the display name here starts from TITLE instead of
			// DISPLAY_NAME.
			c = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{BaseColumns._ID, MediaStore.Audio.Media.TITLE, OpenableColumns.SIZE, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
				"0 < " + OpenableColumns.SIZE,
				null,
				MediaStore.Audio.Media.DATA + " asc");
			if (c == null) {
				return;
			}
			
			while (c.moveToNext()) {
				String data = c.getString(6);
				if (data == null) {
					continue;
				}
				if (data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				
				String displayName = resolveDisplayName(c.getString(1), data);
				if (displayName == null) {
					continue;
				}
				
				// Columns map by index: _ID to setUploadState, SIZE to setFileSize, TITLE to
				// setFileHash, ALBUM to setRemoteFolder, ARTIST to setRemoteName, and DATA to
				// setFileId.
				UploadTaskState item = new UploadTaskState();
				item.setFileName("external");
				item.setUploadState(c.getInt(0));
				// Error code 1 is set on every item, which is what hasAudios() looks for.
				item.setErrorCode(1);
				item.setFilePath(displayName);
				item.setFileSize(c.getLong(2));
				item.setFileHash(c.getString(3));
				item.setRemoteFolder(c.getString(4));
				item.setRemoteName(c.getString(5));
				item.setFileId(data);
				// setRemoteUrl gets the parent directory of the DATA path held in getFileId().
				item.setRemoteUrl(new File(item.getFileId()).getParent());
				audioList.add(item);
				
			}

			Collections.sort(audioList, new Comparator(){
  				@Override
				public int compare(Object lhs, Object rhs){
  					return compareByPath((UploadTaskState) lhs, (UploadTaskState) rhs);
				}
  				
  				public int compareByPath(UploadTaskState lhs, UploadTaskState rhs){
					// getFilePath() holds the display name set above, so audio items end up
					// ordered by name, not by file path.
					String leftPath = lhs.getFilePath();
					String rightPath = rhs.getFilePath();
					if (leftPath!=null&&rightPath!=null){
						return leftPath.compareTo(rightPath);
					} else if (leftPath==null){
						return -1;
					} else {
						return 1;
					}
  				}
    		});
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	private void loadVideos(Context context) {
		videoList.clear();
		
		Cursor c = null;
		try {
			// Projection indexes: 0 _ID, 1 DISPLAY_NAME, 2 SIZE, 3 TITLE, 4 ALBUM, 5 ARTIST, 6
			// CATEGORY, 7 DATA.
			c = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{BaseColumns._ID, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.CATEGORY, MediaStore.Video.Media.DATA},
				"0 < " + OpenableColumns.SIZE,
				null,
				MediaStore.Video.Media.DATA + " asc");
			if (c == null) {
				return;
			}
			
			while (c.moveToNext()) {
				String data = c.getString(7);
				if (data == null) {
					continue;
				}
				if (data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				
				String displayName = resolveDisplayName(c.getString(1), data);
				if (displayName == null) {
					continue;
				}
				
				
				
				UploadTaskInfo item = new UploadTaskInfo();
				item.setFileName("external");
				item.setUploadState(c.getInt(0));
				item.setErrorCode(1);
				item.setFilePath(displayName);
				item.setFileSize(c.getLong(2));
				item.setFileHash(c.getString(3));
				item.setRemoteFolder(c.getString(4));
				item.setRemoteName(c.getString(5));
				// CATEGORY is the one column videos carry beyond the audio fields.
				item.setRemoteOwner(c.getString(6));
				item.setFileId(data);
				item.setRemoteUrl(new File(item.getFileId()).getParent());
				videoList.add(item);
				
			}

			Collections.sort(videoList, new Comparator(){
  				@Override
				public int compare(Object lhs, Object rhs){
  					return compareByPath((UploadTaskInfo) lhs, (UploadTaskInfo) rhs);
				}
  				
  				public int compareByPath(UploadTaskInfo lhs, UploadTaskInfo rhs){
					// As with audio, getFilePath() holds the display name, so this sorts by name.
					String leftPath = lhs.getFilePath();
					String rightPath = rhs.getFilePath();
					if (leftPath!=null&&rightPath!=null){
						return leftPath.compareTo(rightPath);
					} else if (leftPath==null){
						return -1;
					} else {
						return 1;
					}
  				}
    		});
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * @return 表示名。なければファイル名、どちらもなければ null
	 */
	public static String resolveDisplayName(String displayName, String data) {
		// Wraps a non-null path in a File so only its last segment is used as the fallback; (null,
		// null) gives null.
		return resolveDisplayName(displayName, (data != null) ? new File(data) : null);
	}
	
	/**
	 * @return 表示名。なければファイル名、どちらもなければ null
	 */
	public static String resolveDisplayName(String displayName, File data) {
		// Any non-null display name is returned unchanged, even when a path is also given.
		if (displayName != null) {
			return displayName;
		}
		if (data != null) {
			return data.getName();
		}
		return null;
	}
	
	
	public static synchronized boolean hasImages() {
		if (instance == null) {
			throw new IllegalStateException("disposed");
		}
		
		if (instance.imageList == null ||
				instance.imageList.isEmpty()) {
			return false;
		}
		// loadImages sets row type 1 on every item, so this is true whenever the list is
		// non-empty, unless a caller changed items through getImages().
		for (BackupItemInfo item : instance.imageList) {
			if (item.getRowType() == 1) {
				return true;
			}
		}
		return false;
	}
	
	public static synchronized boolean hasAudios() {
		if (instance == null) {
			throw new IllegalStateException("disposed");
		}
		
		if (instance.audioList == null ||
				instance.audioList.isEmpty()) {
			return false;
		}
		for (UploadTaskState item : instance.audioList) {
			// loadAudios sets error code 1 on every item, so the result follows list emptiness
			// unless items were changed through getAudios().
			if (item.getErrorCode() == 1) {
				return true;
			}
		}
		return false;
	}
	
	public static synchronized boolean hasVideos() {
		if (instance == null) {
			throw new IllegalStateException("disposed");
		}
		
		if (instance.videoList == null ||
				instance.videoList.isEmpty()) {
			return false;
		}
		for (UploadTaskInfo item : instance.videoList) {
			if (item.getErrorCode() == 1) {
				return true;
			}
		}
		return false;
	}

	public static synchronized boolean hasDocuments() {
		if (instance == null) {
			throw new IllegalStateException("disposed");
		}

		if (instance.documentList == null||
				instance.documentList.isEmpty()){
			return false;
		}
		for (DocumentInfo item : instance.documentList){
			// Looks for any document whose status is 1; a list of items none of which has status 1
			// still gives false.
			if (item.getStatus() == 1){
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike loadImages, there is no sort order and rows with a null DATA are kept when
	 * DISPLAY_NAME alone can name them; each row is written through ImageDao tagged with backupId.
	 */
	public static void insertImages(Context context,SQLiteDatabase db,long backupId){
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{BaseColumns._ID, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.TITLE, MediaStore.Images.ImageColumns.DATA},
					"0 < " + OpenableColumns.SIZE,
					null,
					null);
			if (c == null) {
				return;
			}

			while (c.moveToNext()) {
				String data = c.getString(4);
				// The null check lets a row without DATA through to the display-name fallback
				// instead of failing on startsWith.
				if (data != null && data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}

				String displayName = resolveDisplayName(c.getString(1), data);
				if (displayName == null) {
					continue;
				}
				// Arguments follow the projection: _ID, the constant 1, the resolved name, SIZE,
				// TITLE and the possibly null DATA path.
				ImageDao.insert(db, backupId, "external", c.getInt(0), 1, displayName, c.getLong(2), c.getString(3), data);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static void insertAudios(Context context,SQLiteDatabase db,long backupId){
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[]{BaseColumns._ID, MediaStore.Audio.Media.TITLE, OpenableColumns.SIZE, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
					"0 < " + OpenableColumns.SIZE,
					null,
					null);
			if (c == null) {
				return;
			}

			while (c.moveToNext()) {
				String data = c.getString(6);
				if (data != null && data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}
				String displayName = resolveDisplayName(c.getString(1), data);
				if (displayName == null) {
					continue;
				}
				// TITLE (column 1) supplies the display name, so BackupAudioDao gets TITLE twice:
				// once resolved and once as column 3.
				BackupAudioDao.insert(db, backupId, "external", c.getInt(0), 1, displayName, c.getLong(2), c.getString(3), c.getString(4), c.getString(5), data);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static void insertVideos(Context context,SQLiteDatabase db,long backupId){
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{BaseColumns._ID, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.CATEGORY, MediaStore.Video.Media.DATA},
					"0 < " + OpenableColumns.SIZE,
					null,
					null);
			if (c == null) {
				return;
			}

			while (c.moveToNext()) {
				String data = c.getString(7);
				if (data != null && data.startsWith(BackupConstants.downloadDir)) {
					continue;
				}

				String displayName = resolveDisplayName(c.getString(1), data);
				if (displayName == null) {
					continue;
				}
				// Passes CATEGORY (column 6) in addition to the fields used for audio, ending with
				// the DATA path.
				VideoDao.insert(db, backupId, "external", c.getInt(0), 1, displayName, c.getLong(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), data);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static void insertDocuments(Context context,SQLiteDatabase db,long backupId){
		Cursor c = null;
		try{
			DocumentEnumerator enumerator = DocumentEnumerator.create();
			// The cursor comes from DocumentEnumerator with its own filtering; only columns 0 to 4
			// are read in the loop below.
			c = enumerator.extractDocumentContent(context, "external",
					new String[]{BaseColumns._ID,OpenableColumns.DISPLAY_NAME,OpenableColumns.SIZE,
					MediaStore.Files.FileColumns.TITLE,MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.MEDIA_TYPE,MediaStore.Files.FileColumns.MIME_TYPE});
			if (c == null){
				return;
			}

			while (c.moveToNext()){
				String data = c.getString(4);
				if (data != null && data.startsWith(BackupConstants.downloadDir)){
					continue;
				}
				String displayName = resolveDisplayName(c.getString(1), data);
				if (displayName == null) {
					continue;
				}
				File dir = (data != null) ? new File(data) : null;
				// Rows whose DATA path is currently a directory on disk are skipped; a path that
				// no longer exists is not a directory and is still inserted.
				if (dir != null && dir.isDirectory()){
					continue;
				}
				// TITLE goes through StringUtils.nullToEmpty before reaching DocumentDao.insert.
				DocumentDao.insert(db,backupId, "external",c.getInt(0),1,
						displayName,c.getLong(2), StringUtils.nullToEmpty(c.getString(3)),data);
			}
		}finally{
			if (c != null){
				c.close();
			}
		}

	}

	public static void insertLineBackups(Context context,SQLiteDatabase db,long backupId){
		// Returns without writing any rows when BackupUtils.isLineInstalled reports false.
		if(!BackupUtils.isLineInstalled(context)){
			return;
		}

		File lineDir = new File(Environment.getExternalStorageDirectory(), "LINE_Backup");
		// Keeps only regular files ending in ".zip" with a length above zero from the LINE_Backup
		// directory of external storage.
		File[] lineFiles = lineDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile() && f.getName().endsWith(".zip") && 0 < f.length();
			}
		});
		// File.listFiles returns null when the directory is missing or cannot be read, which ends
		// the method without inserting anything.
		if (lineFiles == null) {
			return;
		}

		for (File lineFile : lineFiles) {
			String fileName = lineFile.getName();
			long size = lineFile.length();
			// The ".zip" suffix guaranteed by the filter means lastIndexOf finds a dot, so
			// "chat.zip" gives the title "chat".
			String title = lineFile.getName().substring(0, lineFile.getName().lastIndexOf("."));
			String path = lineFile.getAbsolutePath();
			// 0L stands where the MediaStore inserts pass the _ID column, since these rows come
			// from a plain directory listing.
			LineDao.insert(db, backupId, "external", 0L, 1, fileName, size, title, path);
		}
	}
}
