/*
 * Restores one package's app data, named by mPackageName, through that package's own content
 * providers. count sums the selected data counts from the internal restore summary table. restore
 * walks the URIs stored in the user_app_data_cursor and user_app_data_file tables and picks cursor
 * restore or file restore from each provider's MIME type. In both cases the data is registered
 * with RestoreProvider, and a restore URI built from the returned key is inserted into the target.
 * A ContentObserver on a private looper thread calls processed for each change the target reports.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.RestoreProvider;
import jp.co.milarix.backup.plugin.BackupPlugin;
import jp.co.milarix.backup.process.media.columns.AppDataCursorColumns;
import jp.co.milarix.backup.schema.PackageSummaryTable;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.common.IoUtils;

public class UserAppDataPluginRestorer extends BackupPlugin implements
		jp.co.milarix.backup.process.restorer.UserAppDataPluginRestorer,
		jp.co.milarix.backup.process.restorer.UserAppDataRestorer {

	@Override
	public int count(RestoreContext task) {
		// Sums dataCount over the rows marked selected for this package, e.g. rows with 3 and 5
		// give 8. It returns 0 when the cursor is null or no row matches.
		int ret = 0;
		String[] columns = new String[] {
			PackageSummaryTable.dataCount.name,
		};
		String where = PackageSummaryTable.selectedFlag.name + "=1 AND "
				+ PackageSummaryTable.packageName.name + "=?";
		String[] whereArgs = new String[] {
			mPackageName,
		};
		Cursor defaultProviderCursor = task.getInternalDatabase().query(
				"t_restore_user_app_data", columns, where,
				whereArgs, null, null, null);
		if (defaultProviderCursor != null) {
			try {
				while (defaultProviderCursor.moveToNext()) {
					ret += defaultProviderCursor.getInt(0);
				}
			} finally {
				defaultProviderCursor.close();
			}
		}
		return ret;
	}

	@Override
	public void restore(RestoreContext task) {
		// The total comes from the summary table, but processed is only called by the observers.
		// Shown progress therefore depends on how many change notifications the targets send.
		int count = count(task);
		task.getProgressCallback().started(count);
		Cursor fCursorData = null;
		Cursor cursorFile = null;
		try {
			ContentResolver resolver = task.getContentResolver();
			fCursorData = task.getTemporaryDatabase().query(
					"user_app_data_cursor", null, null, null, null, null, null);
			cursorFile = task.getTemporaryDatabase().query(
					"user_app_data_file", null, null, null, null, null, null);
			// Cursor-table rows come first, then file-table rows. The uri column index is looked
			// up once on the merged cursor and used for rows of both tables.
			MergeCursor cursor = new MergeCursor(new Cursor[] {
				fCursorData,
				cursorFile,
			});
			final int uriColumn = cursor.getColumnIndex(AppDataCursorColumns.uriColumn.name);
			try {
				// This loop doesn't check for cancellation itself; restoreCursor and restoreFile
				// handle it per URI, and the loop then moves on to the next URI.
				while (cursor.moveToNext()) {
					Uri uri = Uri.parse(cursor.getString(uriColumn));
					restoreUri(task, resolver, uri);
				}
			} finally {
				cursor.close();
			}
			task.getProgressCallback().finished();
		} finally {
			if(fCursorData!=null) {
				fCursorData.close();
			}
			if(cursorFile!=null) {
				cursorFile.close();
			}
		}

	}

	/**
	 * Any exception for one URI, including one raised by a null MIME type in isCursorType, is
	 * recorded with CrashReporter and swallowed, so the remaining URIs are still restored.
	 */
	private void restoreUri(RestoreContext task, ContentResolver resolver, Uri uri) {
		try {
			String type = resolver.getType(uri);
			if (isCursorType(type)) {
				restoreCursor(task, resolver, uri);
			} else {
				restoreFile(task, resolver, uri);
			}
		} catch (Exception e) {
			CrashReporter.recordException(e);
		}
	}

	private boolean isCursorType(String type) {
		// Only directory cursor types use cursor restore; every other type, including item cursor
		// types, is restored as a file.
		return type.startsWith("vnd.android.cursor.dir/");
	}

	private void restoreCursor(RestoreContext task, ContentResolver resolver, Uri uri) {
		if (task.isCancelRequested()) {
			task.getProgressCallback().canceled();
			return;
		}

		LooperThread looper = null;
		MyContentObserver observer = null;
		try {
			looper = new LooperThread();
			looper.start();
			observer = new MyContentObserver(task, new Handler(looper.getLooper()));
			// The observer is registered before the insert, so changes the target reports while it
			// handles the insert are counted.
			resolver.registerContentObserver(uri, false, observer);
			String tempTableName = toTableName(uri);
			// The temporary table name derived from the URI is saved with RestoreProvider. The
			// returned key is the only thing sent to the target, as a URI under the value name
			// "uri".
			String key = RestoreProvider.saveRestoreData(task, tempTableName);
			ContentValues copiedValue = new ContentValues();
			copiedValue.put("uri", "content://jp.co.milarix.backup/restore/" + key);
			resolver.insert(uri, copiedValue);
		} finally {
			// The observer is unregistered before the looper quits, once the changes already told
			// are counted, and join waits for the thread to end.
			if (observer != null) {
				resolver.unregisterContentObserver(observer);
			}
			if (looper != null) {
				try {
					looper.getLooper().quitSafely();
					looper.join();
				} catch (InterruptedException e) {}
			}
		}
	}

	/**
	 * Builds the temporary table name from the package name with dots turned into underscores,
	 * then each path segment prefixed by an underscore. For example, package a.b with path
	 * /data/items gives a_b_data_items.
	 */
	private String toTableName(Uri uri) {
		StringBuilder sb = new StringBuilder();
		sb.append(mPackageName.replaceAll("\\.", "_"));
		for (String seg : uri.getPathSegments()) {
			sb.append('_');
			sb.append(seg);
		}
		return sb.toString();
	}

	/**
	 * Reads this backup's rows from the per-URI table, each naming a target file URI. Each
	 * backed-up file is copied into a private temporary file, and that file's absolute path is
	 * registered with RestoreProvider. The resulting restore URI is inserted into the row's own
	 * file URI. A failure for one file is reported with errored and the loop moves on. The
	 * temporary file is deleted in every case.
	 */
	private void restoreFile(RestoreContext task, ContentResolver resolver, Uri uri) {
		String tableName = toTableName(uri);
		Cursor files = task.getTemporaryDatabase().query(
			tableName,
			null,
			"backup_id = ?",
			new String[] {
				task.getBackupId().toString()
			},
			null,
			null,
			null
			);
		try {
			final int uriColumn = files.getColumnIndex("uri");
			while (files.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				File dir = task.getDir(".userappdata", Context.MODE_PRIVATE);
				dir.mkdirs();
				// A random UUID name keeps temporary files of different rows apart within the
				// shared .userappdata directory.
				File tempFile = new File(dir, UUID.randomUUID().toString());
				tempFile.delete();
				try {
					Uri fileUri = Uri.parse(files.getString(uriColumn));
					Log.d("Backup plugin", String.format("fileUri=%s", fileUri));
					InputStream contentSource = task.getMediaSource().getLocalSource(
							toFileEntryName(fileUri));
					try {
						OutputStream fos = new FileOutputStream(tempFile);
						try {
							IoUtils.copy(contentSource, fos);
						} finally {
							fos.close();
						}
					} finally {
						contentSource.close();
					}
					Log.d("Backup plugin", "wrote out temporary.");
					// fileを復旧
					LooperThread looper = new LooperThread();
					looper.start();
					// Each file gets its own looper thread and observer. Both are torn down in the
					// finally below even when the insert throws.
					MyContentObserver observer = new MyContentObserver(task, new Handler(looper.getLooper()));
					try {
						resolver.registerContentObserver(fileUri, false, observer);
						String key = RestoreProvider.saveRestoreData(task, tempFile.getAbsolutePath());
						ContentValues copiedValue = new ContentValues();
						copiedValue.put("uri", "content://jp.co.milarix.backup/restore/" + key);
						Uri inserted = resolver.insert(fileUri, copiedValue);
						Log.d("Backup plugin", String.format("inserted=%s", inserted));
						// A null insert is reported as an error, but the remaining files are still
						// restored.
						if (inserted == null) {
							task.getProgressCallback().errored(new RuntimeException("failed to restore file."));
						}
					} finally {
						resolver.unregisterContentObserver(observer);
						try {
							looper.getLooper().quitSafely();
							looper.join();
						} catch (InterruptedException e) {}
					}
				} catch (Exception e) {
					task.getProgressCallback().errored(e);
				} finally {
					if (tempFile.delete()) {
						Log.d("Backup plugin", "deleted temporary.");
					}
				}
			}
		} finally {
			files.close();
		}
	}
	/**
	 * True when checkQueryUrisUri passes and at least one collected URI returns a cursor. A
	 * failure on one URI only moves on to the next; any other exception gives false.
	 */
	@Override
	public boolean isAvailable(RestoreContext task) {
		try {
			ContentResolver resolver = task.getContentResolver();
			if (!checkQueryUrisUri(resolver)) {
				return false;
			}
			for (Uri uri : collectUris(resolver)) {
				try {
					Cursor cur = resolver.query(uri, null, null, null, null);
					if (cur != null) {
						cur.close();
						return true;
					}
				} catch (Exception e) {}

			}
			return false;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * A thread running its own Looper, so observer callbacks are handled on it while the restoring
	 * thread is blocked in insert. The LooperThread class object is the monitor, and it is shared
	 * by every instance.
	 */
	private class LooperThread extends Thread {

		private Looper mLooper;

		@Override
		public void run() {
			Looper.prepare();
			synchronized (LooperThread.class) {
				mLooper = Looper.myLooper();
				LooperThread.class.notifyAll();
			}
			Looper.loop();
		}

		/**
		 * Blocks until run has published its looper, waiting in 100 ms steps and ignoring
		 * interrupts, so the caller can build a Handler right after start.
		 */
		private Looper getLooper() {
			if (mLooper == null) {
				synchronized (LooperThread.class) {
					while (mLooper == null) {
						try {
							LooperThread.class.wait(100);
						} catch (InterruptedException e) {}
					}
				}
			}
			return mLooper;
		}
	}

	/**
	 * Counts one processed item on the task's callback for each change the observed URI reports;
	 * self notifications are not delivered.
	 */
	private class MyContentObserver extends ContentObserver {

		private final RestoreContext.RestoreProgressCallback mCallback;

		private MyContentObserver(RestoreContext task, Handler handler) {
			super(handler);
			this.mCallback = task.getProgressCallback();
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}

		@Override
		public void onChange(boolean selfChange) {
			mCallback.processed();
		}
	}
}
