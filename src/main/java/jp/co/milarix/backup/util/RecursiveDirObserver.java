/*
 * Watches a directory tree with one FileObserver per directory and reports, through one shared
 * callback, each file the classifier puts in a category. Each observer watches its own directory
 * and holds child observers, built by createChildObserver, for subdirectories that pass the
 * filter, so the observers mirror the folder tree. Finished writes, creations and moves-in are
 * classified; a directory created or moved in gets its own observer, which first reports what it
 * already holds, while deletes and moves-out stop the matching child. An instance moves only
 * forward, from not started to started to stopped, and cannot be restarted.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.milarix.backup.util.ExternalFolderObserver.FileCategoryClassifier;

/**
 * サブフォルダを再帰的に監視するFileObserver.
 */
public class RecursiveDirObserver extends FileObserver {
	public static interface FileEventCallback {
		void onFileClassified(File file, int fileCategory);
	}
	
	/**
	 * Only CLOSE_WRITE, so a file is reported once its writer closes it rather than on every
	 * partial write.
	 */
	private static final int FILE_MODIFY_EVENT_MASK = 
			CLOSE_WRITE;
	
	private static final int FOLDER_MODIFY_EVENT_MASK =
			MOVED_TO | MOVED_FROM | DELETE | CREATE;
	
	private static final int STATE_NOT_STARTED = 0;
	private static final int STATE_STARTED = 1;
	private static final int STATE_STOPPED = 2;
	
	private final Context context; 
	private final File watchedDir;
	private final FileFilter fileFilter;
	private final FileCategoryClassifier fileClassifier;
	private final FileEventCallback callback;
	
	/**
	 * Child observers keyed by the child directory; watchChild keeps at most one per key and stops
	 * any it replaces.
	 */
	private final ConcurrentHashMap<File,FileObserver> observers = 
			new ConcurrentHashMap<File,FileObserver>();
	
	/**
	 * Every change to the child map checks this, so events that arrive after stopWatching change
	 * nothing.
	 */
	private volatile int state = STATE_NOT_STARTED;
	
	public RecursiveDirObserver(Context context, File watchedDir, 
			FileCategoryClassifier fileClassifier, 
			FileFilter fileFilter, FileEventCallback callback) {
		super(watchedDir.getPath(), FILE_MODIFY_EVENT_MASK | FOLDER_MODIFY_EVENT_MASK);
		this.context = context;
		this.watchedDir = watchedDir;
		this.fileClassifier = fileClassifier; 
		this.fileFilter = fileFilter;
		this.callback = callback;
	}
	
	@Override
	public void onEvent(int event, String path) {
		if (event == 32768 || event == 8192) {
			// 監視解除とアンマウントの通知は無視する。
			return;
		}
		
		// path is relative to the watched directory.
		final File targetFile = new File(watchedDir, path);
		
		// Masking drops any bits outside the watched set; only a result equal to exactly one
		// listed bit matches a case, and anything else falls through to the warning.
		switch (event & (FILE_MODIFY_EVENT_MASK | FOLDER_MODIFY_EVENT_MASK)) {
		case CLOSE_WRITE:
			{
				final int fileCategory = fileClassifier.classify(targetFile);
				// -1 means the classifier put the file in no category, so nothing is reported.
				if (fileCategory != -1) {
					callback.onFileClassified(targetFile, fileCategory);	
				}
				return;
			}
		case MOVED_TO:
		case CREATE:
			{
				final int fileCategory = fileClassifier.classify(targetFile);
				if (fileCategory != -1) {
					callback.onFileClassified(targetFile, fileCategory);
				}

				// 監視対象であれば、中身を走査したうえで監視する
				if (fileFilter.accept(targetFile)) {
					// true makes the new child report files already inside, because a folder moved
					// in arrives with its contents and no CREATE events come for them.
					watchChild(targetFile, true);
				}
				return;
			}
		case MOVED_FROM:
		case DELETE:
			// Keyed by File equality, so this finds the child made for the same relative path; a
			// plain file or an unwatched folder finds nothing and nothing happens.
			removeChildObserver(targetFile);
			return;
		}
		
		Log.w("RecursiveDirObserver", "unknownEvent=" + Integer.toString(event));
	}
	
	@Override
	public synchronized void startWatching() {
		if (state != STATE_NOT_STARTED) {
			throw new IllegalStateException("can not startWatching: has already started");
		}
		state = STATE_STARTED;
		
		// Watching begins before the listing, so a child created meanwhile is either listed or
		// seen as an event; if both happen, watchChild replaces the earlier observer.
		super.startWatching();
		
		final File[] childs = watchedDir.listFiles(fileFilter);
		if (childs != null) {
			for (File child : childs) {
				// false: at startup children only watch and list their own subfolders; files
				// already present are not reported.
				watchChild(child, false);	
			}
		}
	}
	
	/**
	 * Like startWatching, but it first reports every direct entry already present, filtered or
	 * not, and makes each accepted child do the same, so a whole subtree moved in is reported.
	 */
	private synchronized void scanAndWatch() {
		if (state != STATE_NOT_STARTED) {
			throw new IllegalStateException("can not startWatching: has already started");
		}
		state = STATE_STARTED;
		
		super.startWatching();
		
		final File[] allFiles = watchedDir.listFiles();
		if (allFiles != null) {
			for (File allFile : allFiles) {
				final int fileCategory = fileClassifier.classify(allFile);
				if (fileCategory != -1) {		
					callback.onFileClassified(allFile, fileCategory);
				}
			}
		}
		
		final File[] acceptedChilds = watchedDir.listFiles(fileFilter);
		if (acceptedChilds != null) {
			for (File child : acceptedChilds) {
				watchChild(child, true);
			}
		}
	}
	
	@Override
	public synchronized void stopWatching() {
		if (state != STATE_STARTED) {
			return;
		}
		
		super.stopWatching();
		
		// Each child's stopWatching stops its own children in turn, so the whole subtree stops;
		// removing through the iterator empties the map as it goes.
		for (Iterator<FileObserver> it = observers.values().iterator();it.hasNext();) {
			FileObserver observer = it.next();
			observer.stopWatching();
			it.remove();
		}
		
		// Set last; watchChild and removeChildObserver check it, so late events cannot add
		// children again.
		state = STATE_STOPPED;
	}
	
	private synchronized void watchChild(File target, boolean scanAndWatch) {
		if (state != STATE_STARTED) {
			return;
		}
		
		// Runs under this observer's lock and then takes the child's lock while starting it,
		// always parent before child.
		RecursiveDirObserver observer = createChildObserver(target);
		if (scanAndWatch) {
			observer.scanAndWatch();
		} else {
			observer.startWatching();
		}
		// put returns any observer already stored for this directory; stopping it keeps one live
		// watch per path.
		FileObserver prev = observers.put(target, observer);
		if (prev != null) {
			prev.stopWatching();
		}
	}
	
	private synchronized void removeChildObserver(File target) {
		if (state != STATE_STARTED) {
			return;
		}
		
		FileObserver observer = observers.remove(target);
		if (observer != null) {
			observer.stopWatching();
		}
	}
	
	protected RecursiveDirObserver createChildObserver(File target) {
		// Children reuse the same context, classifier, filter and callback; a subclass can
		// override this to change the child type.
		return new RecursiveDirObserver(context, target, fileClassifier, fileFilter, callback);
	}
}
