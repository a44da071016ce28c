/*
 * Watches external storage folders while auto upload is on, and passes each file a watcher
 * classifies, with its category, to AutoUploadDataCreator.addAutoUploadTarget, built over the
 * writable internal backup database. onCreate decides whether to run at all. It then builds an
 * ExternalFolderObserver over the primary public folders chosen by getWatchedDirectories, and
 * setupWatchers adds a RecursiveDirObserver for each DCIM folder on other volumes. All observers
 * share one callback and are started and stopped on background threads. Categories 1 to 4 select
 * the extension sets returned by getExtensionsForMediaType.
 */
package jp.co.milarix.backup.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.js3.JS3EasyAutoUploadModel;
import jp.co.milarix.backup.util.AutoUploadDataCreator;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.ExternalFolderObserver;
import jp.co.milarix.backup.util.RecursiveDirObserver;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageUtil;

@TargetApi(Build.VERSION_CODES.FROYO)
public class FileObserverService8 extends ForegroundService {

	private static final String TAG = "FileObserverService";

	/**
	 * Extensions keep their leading dot. The entries .3gp, .mp4, .ts and .mkv are in both the
	 * audio and video sets, so such a file fits either category.
	 */
	private static final Set<String> audioExtensions;
	private static final Set<String> imageExtensions;
	private static final Set<String> videoExtensions;
	private static final Set<String> documentExtensions;
	static {
		audioExtensions = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
				".3gp", ".mp4", ".m4a", ".aac",   // or .3gpp, .3g2, .mpeg4, .sdp
				".ts",
				".flac",
				".mp3",
				".mid", ".xmf", ".mxmf", ".rtttl", ".rtx", ".ota", ".imy",  // MIDI
				".ogg",
				".mkv",
				".wav"
		)));
		imageExtensions = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
				".jpg",
				".gif",
				".png",
				".bmp",
				".webp"
		)));
		videoExtensions = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
				".3gp", ".mp4", // or .m4v
				".ts",
				".webm",
				".mkv"
		)));
		documentExtensions = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
				".htm", ".html", // html
                ".xml",
				".doc", ".docx", // word
				".ppt", ".pptx", // powerpoint
				".xls", ".xlsx", // excel
				".pdf",
				".epub",
				".txt"
		)));
	}

	private ExternalFolderObserver observer;
    private List<RecursiveDirObserver> fileObservers;

    /**
     * Opened in onCreate on both branches, even when the service then stops itself.
     */
    private android.database.sqlite.SQLiteDatabase database;

	@Override
	protected String getNotificationMessage() {
		return getString(R.string.messege_file_observer_service);
	}

	@Override
	protected int getNotificationId() {
		return 1001;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");
		final Context context = getApplicationContext();
		// isEasyAutoUpload also picks which internal database is opened, and in the helpers it
		// turns on every media type regardless of the per-type settings.
		boolean isAutoUploadEnabled = AutoUploadUtil2.isAutoUpload(context);
		boolean isEasyAutoUpload = JS3EasyAutoUploadModel.isEasyAutoUpload(context);

        database = InternalBackupDatabase.getDatabase(isEasyAutoUpload).getWritableDatabase();

		// Nothing is watched unless external storage is mounted and at least one upload mode is
		// on; otherwise the service stops at once.
		if (SdCardStorage.isExternalStorageMounted() 
				&& (isAutoUploadEnabled || isEasyAutoUpload)) {
			Log.v(TAG, "externalStorage is enable "
					+ "&& autoUpload is true -> startWatching()");

			final AutoUploadDataCreator recorder =
                    new AutoUploadDataCreator(context, database, isEasyAutoUpload);
			Map<File, List<Integer>> dirs = getWatchedDirectories(context, isEasyAutoUpload);
			// One callback serves the primary observer and every secondary DCIM observer, so all
			// classified files go to the same recorder.
			RecursiveDirObserver.FileEventCallback onEvent = new RecursiveDirObserver.FileEventCallback() {
                @Override
                public void onFileClassified(File file, int fileCategory) {
                    recorder.addAutoUploadTarget(file, fileCategory);
                }
            };

			observer = new ExternalFolderObserver(context, dirs, onEvent);

			setupWatchers(context, onEvent, isEasyAutoUpload);
			// Starting is done off the main thread, so onCreate returns without waiting for the
			// observers.
			new Thread(new Runnable() {
				@Override
				public void run() {
					observer.startWatching();
                    // setupWatchers() has been called first, so it must be initialized.
					if (fileObservers != null) {
						for (RecursiveDirObserver observer: fileObservers) {
							observer.startWatching();
						}
					}
				}
			}).start();

		} else {
			Log.v(TAG, "externalStorage is disable -> stopSelf()");
			stopSelf();
		}
	}

	private void setupWatchers(Context context, RecursiveDirObserver.FileEventCallback onEvent, boolean isEasyAutoUpload) {
		fileObservers = new ArrayList<RecursiveDirObserver>();
		// Only image and video count here, since only DCIM folders on other volumes get watchers.
		boolean autoImageUpload = isEasyAutoUpload || AutoUploadUtil2.isAutoUploadImage(context);
		boolean autoVideoUpload = isEasyAutoUpload || AutoUploadUtil2.isAutoUploadVideo(context);

		if (autoImageUpload || autoVideoUpload) {
			List<File> sdCards = new ArrayList<File>();
			// From KitKat, each app-specific external files directory is walked up four levels to
			// its volume root, skipping null entries. Older versions use the single directory from
			// SdCardStorage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				for (File f : StorageUtil.getExternalFilesDirs(context)) {
					if (f != null) {
						// External app specific dir path is
						// /storage/xxxx/Android/data/package/file/whatever
						sdCards.add(f.getParentFile().getParentFile().getParentFile().getParentFile());
					}
				}
			} else {
				File externalDcim = SdCardStorage.getSdCardDirOrFallback();
				if (externalDcim != null) {
					sdCards.add(externalDcim);
				}
			}

			for (File sdCard : sdCards) {
				File dcimDir = new File(sdCard, Environment.DIRECTORY_DCIM);
				File primaryDcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				// The primary DCIM folder is skipped, compared ignoring case, because
				// getWatchedDirectories already maps it whenever image or video upload is on;
				// without this skip it would be watched twice.
				if (!dcimDir.isDirectory() ||
						dcimDir.getAbsolutePath().equalsIgnoreCase(primaryDcimDir.getAbsolutePath())) {
					continue;
				}
				// With both settings on, a secondary DCIM folder gets [1, 3], the same as the
				// primary one.
				List<Integer> fileCategories = new ArrayList<Integer>();
				if (autoImageUpload) {
					fileCategories.add(1); // image
				}
				if (autoVideoUpload) {
					fileCategories.add(3); // video
				}
				ExternalFolderObserver.FileCategoryClassifier classifier =
						new ExternalFolderObserver.FileCategoryClassifier(fileCategories);
				RecursiveDirObserver observer =
						new RecursiveDirObserver(context, dcimDir,
								classifier,
								ExternalFolderObserver.visibleDirectoryFilter,
								onEvent);
				fileObservers.add(observer);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding isn't offered; the service only runs when started.
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
		// Either field may be null if onCreate took the stop branch or setupWatchers never ran,
		// hence the checks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					observer.stopWatching();
				}
				if (fileObservers != null) {
					for (RecursiveDirObserver observer: fileObservers) {
						observer.stopWatching();
					}
				}
			}
		}).start();
	}

	/**
	 * A later put replaces an earlier one for the same folder. Image only gives DCIM [1]; video
	 * only gives [3]; with both, the video entry overwrites [1] and the last block sets [1, 3].
	 * With isEasyAutoUpload every type is on, so DCIM ends as [1, 3] and all listed folders are
	 * watched.
	 */
	private static Map<File, List<Integer>> getWatchedDirectories(
			Context context, boolean isEasyAutoUpload) {
		boolean autoImageUpload = isEasyAutoUpload || AutoUploadUtil2.isAutoUploadImage(context);
		boolean autoAudioUpload = isEasyAutoUpload || AutoUploadUtil2.isAutoUploadAudio(context);
		boolean autoVideoUpload = isEasyAutoUpload || AutoUploadUtil2.isAutoUploadVideo(context);
		boolean autoDocumentUpload = isEasyAutoUpload || AutoUploadUtil2.isAutoUploadDocument(context);

		Map<File, List<Integer>> result = new HashMap<File, List<Integer>>();
		if (autoImageUpload) {
			List<Integer> fileCategories = Collections.singletonList(1); // image
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM), fileCategories);
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), fileCategories);
		}
		if (autoAudioUpload) {
			List<Integer> fileCategories = Collections.singletonList(2); // audio
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_MUSIC), fileCategories);
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PODCASTS), fileCategories);
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_RINGTONES), fileCategories);
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_NOTIFICATIONS), fileCategories);
		}
		if (autoVideoUpload) {
			List<Integer> fileCategories = Collections.singletonList(3); // video
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM), fileCategories);
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_MOVIES), fileCategories);
		}
		if (autoDocumentUpload) {
			List<Integer> fileCategories = Collections.singletonList(4); // document
			result.put(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS), fileCategories);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Documents only after KitKat
				result.put(
						Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOCUMENTS), fileCategories);
			}
		}

		if (autoImageUpload && autoVideoUpload) {
			List<Integer> fileCategories = Arrays.asList(1, 3); // image, video
			result.put(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM), fileCategories);
		}

		return Collections.unmodifiableMap(result);
	}

	// mediaType: 1 = image, 2 = audio, 3 = video, 4 = document
	public static Set<String> getExtensionsForMediaType(int mediaType) {
		// Returns the shared unmodifiable set itself; any value outside 1 to 4 throws
		// IllegalArgumentException naming that value.
		switch (mediaType) {
		case 1:
			return imageExtensions;
		case 2:
			return audioExtensions;
		case 3:
			return videoExtensions;
		case 4:
			return documentExtensions;
		default:
			throw new IllegalArgumentException(
					"Illegal mediaType(" + mediaType + ")");
		}
	}

}
