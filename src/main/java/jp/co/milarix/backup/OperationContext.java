/*
 * Shared base for backup and restore runs: it wraps an Android context, carries a cancel flag and
 * a progress listener, and leaves the run's metadata, backup id and both databases to subclasses.
 * Worker code gets the listener through getProgressCallback and polls isCancelRequested, while
 * another caller sets the flag with requestCancel. ProgressCallback defines the notifications;
 * NullImpl swallows all of them and Collection fans each one out to several listeners.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * バックアップ、復元処理のコンテキスト。<br>
 */
public abstract class OperationContext extends ContextWrapper {

	/** 進捗状況インターフェース */
	public interface ProgressCallback {
		void startedDeletionBeforeRestore();
		void deletedBeforeRestore();
		void started(int total);
		void skipped(String path);
		void processed();
		void finished();
		void errored(Exception e);
		void canceled();

		/** 何も処理しない進捗状況インターフェース。 */
		public static class NullImpl implements ProgressCallback {
			/**
			 * Single shared instance; the private constructor prevents others, and the
			 * one-argument OperationContext constructor installs it so mCallback is set even when
			 * no listener is given.
			 */
			public static final ProgressCallback.NullImpl instance = new ProgressCallback.NullImpl();

			private NullImpl(){}

			public void startedDeletionBeforeRestore() {}
			public void deletedBeforeRestore() {}
			public void started(int total) {}
			public void skipped(String path) {}
			public void processed() {}
			public void finished() {}
			public void errored(Exception e) {}
			public void canceled() {}
		}

		/** 複数の進捗状況インターフェースへ通知を転送する。 */
		public class Collection implements ProgressCallback {
			/**
			 * Listeners are notified in the order they were added, and a listener added twice is
			 * notified twice.
			 */
			private final List<ProgressCallback> mCallbacks = new ArrayList<ProgressCallback>();

			public void add(ProgressCallback... callbacks) {
				// Each varargs argument is appended as given; a call with no arguments adds
				// nothing.
				mCallbacks.addAll(Arrays.asList(callbacks));
			}

			public boolean remove(ProgressCallback callback) {
				// Removes only the first entry equal to callback and reports whether one was
				// found, so a listener added twice stays registered once.
				return mCallbacks.remove(callback);
			}

			@Override
			public void startedDeletionBeforeRestore() {
				// Every forwarding method loops the same way; if one listener throws, the loop
				// stops and later listeners miss that notification.
				for(ProgressCallback mCallback : mCallbacks) {
					mCallback.startedDeletionBeforeRestore();
				}
			}
			@Override
			public void deletedBeforeRestore() {
				for(ProgressCallback mCallback : mCallbacks) {
					mCallback.deletedBeforeRestore();
				}
			}
			@Override
			public void started(int total) {
				for(ProgressCallback mCallback : mCallbacks) {
					mCallback.started(total);
				}
			}
			@Override
			public void processed() {
				for(ProgressCallback mCallback : mCallbacks) {
					mCallback.processed();
				}
			}
			@Override
			public void skipped(String path) {
				for(ProgressCallback mCallback : mCallbacks) {
					mCallback.skipped(path);
				}
			}
			@Override
			public void errored(Exception e) {
				for(ProgressCallback mCallback : mCallbacks) {
					mCallback.errored(e);
				}
			}
			@Override
			public void finished() {
				for(ProgressCallback mCallback : mCallbacks) {
					mCallback.finished();
				}
			}
			@Override
			public void canceled() {
				for(ProgressCallback mCallback : mCallbacks) {
					mCallback.canceled();
				}
			}
		}
	}

	/**
	 * Set by requestCancel and never reset in this class, so once true it stays true for this
	 * object's life.
	 */
	private boolean mCancelRequested;
	/**
	 * Protected so subclasses can reach it; getProgressCallback returns whatever is stored here,
	 * unchanged.
	 */
	protected ProgressCallback mCallback;

	/**
	 * コンストラクタ。<br>
	 * 
	 * @param context
	 */
	public OperationContext(Context context) {
		this(context, ProgressCallback.NullImpl.instance);
	}

	/**
	 * コンストラクタ。<br>
	 *
	 * @param context
	 * @param callback コールバック。
	 */
	public OperationContext(Context context, ProgressCallback callback) {
		super(context);

		mCallback = callback;
	}

	public void requestCancel() {
		mCancelRequested = true;
	}
	public boolean isCancelRequested() {
		return mCancelRequested;
	}

	/**
	 * コールバックを取得。
	 * @return コールバック。
	 */
	public ProgressCallback getProgressCallback() {
		return mCallback;
	}

	/**
	 * このバックアップの構成情報を取得。<br>
	 * 
	 * @return
	 */
	public abstract BackupMetadata getMetadata();
	/**
	 * A boxed Long, so an implementation can return null when there is no backup id, as
	 * RestoreContext.create does.
	 */
	public abstract Long getBackupId();

	public abstract SQLiteDatabase getInternalDatabase();
	public abstract SQLiteDatabase getTemporaryDatabase();
}
