package jp.co.milarix.backup.ui.activities.galapagos;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.databinding.RestoreGalapagosDataProgressActivityBinding;
import jp.co.milarix.backup.entity.RestoreProgressInfo;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataPackager;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.Importer;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.backup.util.helper.ConverterCallbackHelper;

/**
 * 携帯電話（ガラケー）のデータの復元の進捗画面。<br />
 * 復元情報で選択された項目（連絡先・カレンダー・ブックマーク・メール）のファイルを読み込んで
 * 復元し、終わったら結果画面を開いてRESULT_OKで閉じます。キャンセルした場合はRESULT_CANCELED。
 */
public class RestoreGalapagosDataProgressActivity extends BaseDialogActivity2 {

	private static final String TAG = RestoreGalapagosDataProgressActivity.class.getSimpleName();

	private RestoreGalapagosDataProgressActivityBinding binding;
	private final RestoreProgressInfo progressInfo = new RestoreProgressInfo();
	private RestoreTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.restore_galapagos_data_progress_activity);
		binding.setActivity(this);
		binding.setInfo(progressInfo);
		setupToolbar(R.string.title_restore_galapagos_phone_data, false);

		Intent intent = getIntent();
		OnMemoryGalapagosRestoreInfo info = intent
				.getParcelableExtra(RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO);
		Account account = intent.getParcelableExtra("EXTRA_ACCOUNT");
		ContentValues calendar = intent.getParcelableExtra("EXTRA_CALENDAR");
		task = (RestoreTask) getLastCustomNonConfigurationInstance();
		if (task != null) {
			// 画面の再作成（回転など）では動いている復元を引き継ぎ、進捗と結果をこの画面で受ける
			progressInfo.setPercentage(task.activity.progressInfo.getPercentage());
			task.activity = this;
		} else if (savedInstanceState == null) {
			task = new RestoreTask(info, account, calendar);
			task.execute();
		} else {
			// プロセスごと終わった復元は続けられない（やり直すと復元済みの項目が重なる）ので、キャンセルとして閉じる
			finish();
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return task;
	}

	@Override
	public void onBackPressed() {
		// 戻るキーではキャンセルボタンと同じく処理を中断する
		onClickCancel();
	}

	public void onClickCancel() {
		if (task != null) {
			task.requestCancel();
		}
	}

	/**
	 * 取り込みのコンテキスト。変換したデータは一時データベースにバックアップID -99で置き、
	 * この端末のメタデータで復元する。
	 */
	private static class ImportContext extends RestoreContext {
		private final BackupMetadata metadata;

		ImportContext(Context context, ProgressCallback callback) {
			super(context, callback);
			metadata = BackupMetadata.createFromDatabase(context, getInternalDatabase());
		}

		@Override
		public SQLiteDatabase getInternalDatabase() {
			return BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
		}

		@Override
		public SQLiteDatabase getTemporaryDatabase() {
			return BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
		}

		@Override
		public Long getBackupId() {
			return -99L;
		}

		@Override
		public BackupMetadata getMetadata() {
			return metadata;
		}

		@Override
		public ZipArchiveAccess getAppSource() {
			return null;
		}

		@Override
		public ZipArchiveAccess getMediaSource() {
			return null;
		}
	}

	/** 復元した件数。メールの復元はコピーできたファイルの数を進捗で知らせる */
	private static class ProcessedCounter implements RestoreContext.ProgressCallback {
		private int processed;

		public void started(int total) { processed = 0; }
		public void processed() { processed++; }
		public void startedDeletionBeforeRestore() {}
		public void deletedBeforeRestore() {}
		public void skipped(String path) {}
		public void finished() {}
		public void errored(Exception e) {}
		public void canceled() {}
	}

	/** 1項目分の復元 */
	private static class Item {
		final String label;
		final Importer<?> importer;
		final ConverterCallbackHelper callback;

		Item(String label, Importer<?> importer, ConverterCallbackHelper callback) {
			this.label = label;
			this.importer = importer;
			this.callback = callback;
		}
	}

	private class RestoreTask extends AsyncTask<Void, Integer, ArrayList<RestoreGalapagosDataResultActivity.ResultItem>> {
		private final OnMemoryGalapagosRestoreInfo info;
		private final Account account;
		private final ContentValues calendar;
		private volatile boolean cancelled = false;
		private Importer<?> current;
		private boolean success = true;
		/** 進捗と結果を受ける画面（再作成されたら新しい画面） */
		private RestoreGalapagosDataProgressActivity activity = RestoreGalapagosDataProgressActivity.this;

		RestoreTask(OnMemoryGalapagosRestoreInfo info, Account account, ContentValues calendar) {
			this.info = info;
			this.account = account;
			this.calendar = calendar;
		}

		void requestCancel() {
			cancelled = true;
			Importer<?> importer = current;
			if (importer != null) {
				importer.cancel();
			}
		}

		@Override
		protected ArrayList<RestoreGalapagosDataResultActivity.ResultItem> doInBackground(Void... params) {
			ProcessedCounter counter = new ProcessedCounter();
			RestoreContext restoreContext = new ImportContext(context, counter);
			// 前回の取り込みの残りを復元しないよう、一時データベースを空にしてから変換する
			new AppDataPackager().deleteTemporary(restoreContext.getTemporaryDatabase());
			int storageType = info.getRestoreId();

			List<Item> items = new ArrayList<>();
			if (info.getContentVisibility() == 0) {
				ConverterCallbackHelper callback = new ConverterCallbackHelper();
				items.add(new Item(getString(R.string.label_foma_contacts), new Importer.Contact(restoreContext,
						storageType, info.getContentFiles(), callback, account), callback));
			}
			if (info.getPhotoVisibility() == 0) {
				ConverterCallbackHelper callback = new ConverterCallbackHelper();
				items.add(new Item(getString(R.string.label_foma_schedules), new Importer.Calendar(restoreContext,
						storageType, info.getPhotoFiles(), callback, calendar), callback));
			}
			if (info.getVideoVisibility() == 0) {
				ConverterCallbackHelper callback = new ConverterCallbackHelper();
				items.add(new Item(getString(R.string.label_foma_bookmarks), new Importer.Bookmark(restoreContext,
						storageType, info.getVideoFiles(), callback), callback));
			}
			if (info.getDocVisibility() == 0) {
				items.add(new Item(getString(R.string.label_foma_mails), new Importer.Mail(restoreContext,
						storageType, info.getDocFiles()), null));
			}

			ArrayList<RestoreGalapagosDataResultActivity.ResultItem> results = new ArrayList<>();
			for (int i = 0; i < items.size() && !cancelled; i++) {
				Item item = items.get(i);
				current = item.importer;
				publishProgress(i, items.size());
				if (!item.importer.isCorrespondence()) {
					// この端末では復元できない項目
					results.add(new RestoreGalapagosDataResultActivity.ResultItem(item.label, 0, 0, true));
					continue;
				}
				try {
					item.importer.loadData();
					if (!cancelled) {
						item.importer.restoreLoadedData();
					}
					int count = item.callback == null ? counter.processed : item.callback.getEntrys();
					results.add(new RestoreGalapagosDataResultActivity.ResultItem(item.label, count, 0, false));
				} catch (Exception e) {
					Log.d(TAG, "restore failed: " + item.label, e);
					success = false;
					int count = item.callback == null ? 0 : item.callback.getEntrys();
					results.add(new RestoreGalapagosDataResultActivity.ResultItem(item.label, 0, count, false));
				}
			}
			current = null;
			publishProgress(items.size(), items.size());
			return results;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int total = values[1];
			activity.progressInfo.setPercentage(total == 0 ? 100 : values[0] * 100 / total);
		}

		@Override
		protected void onPostExecute(ArrayList<RestoreGalapagosDataResultActivity.ResultItem> results) {
			if (cancelled) {
				activity.setResult(RESULT_CANCELED);
				activity.finish();
				return;
			}
			Intent intent = new Intent(context, RestoreGalapagosDataResultActivity.class);
			intent.putExtra("EXTRA_IS_SUCCESS", success);
			intent.putExtra("EXTRA_RESULT", results);
			intent.putExtra("EXTRA_IS_RESTORE_MAIL", info.getDocVisibility() == 0);
			activity.startActivity(intent);
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
