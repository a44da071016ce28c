/*
 * Lists backups that can be restored and returns the chosen one's uid to the caller as an activity
 * result. The storage type from the launching intent decides the source. Local sources scan backup
 * folders into the history tables and list joined history rows. Online sources list remote files
 * through a per-service history class and match each one by file name to a local history. Tapping
 * a row checks it as the single selection. An online row whose archives are not yet on the device
 * starts GetRestoreFileTask, which downloads and imports it; if the archive fails to unzip,
 * ReScanAsyncTask re-imports it and may ask for a password. The Select button scans the chosen
 * "_app_data.zip" with LocalBackupFileScanner, which may call back into requestPassword, and then
 * sets the result. The tasks share mSelectedLocalFileInfo, mSelectedOnlineFileInfo and the task
 * fields, which serve as single-run guards, and they share the global
 * BackupApplication.archivePassword.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import jp.co.milarix.backup.columns.HistoryAccountColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.HistoryUserAppDataColumns;
import jp.co.milarix.backup.columns.IndexAppColumns;
import jp.co.milarix.backup.columns.IndexLogColumns;
import jp.co.milarix.backup.columns.IndexMusicColumns;
import jp.co.milarix.backup.columns.TmpHistoryColumns;
import jp.co.milarix.backup.columns.TmpHistoryDetailColumns;
import jp.co.milarix.backup.columns.TmpHistoryUserAppDataColumns;
import jp.co.milarix.backup.columns.TmpIndexAppColumns;
import jp.co.milarix.backup.columns.TmpIndexLogColumns;
import jp.co.milarix.backup.columns.TmpIndexMusicColumns;
import jp.co.milarix.backup.history.DropboxDownload;
import jp.co.milarix.backup.history.DropboxHistory;
import jp.co.milarix.backup.history.GoogleDownload;
import jp.co.milarix.backup.history.GoogleHistory;
import jp.co.milarix.backup.history.OnlineStorageDownload;
import jp.co.milarix.backup.history.OnlineStorageHistory;
import jp.co.milarix.backup.history.SugarSyncDownload;
import jp.co.milarix.backup.history.SugarSyncHistory;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.IndexLogExtractor;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.util.HtmlDataOutput;

/**
 * Acts as the LocalBackupFileScanner.PasswordListener for every scanner it creates, so password
 * prompts raised during the list scan or the Select scan come back to requestPassword here.
 */
public class CsRestoreFileListDialogActivity extends BaseCustomModeActivity implements LocalBackupFileScanner.PasswordListener {
	/**
	 * Used as the log tag, and also as the fragment tag for every dialog fragment this activity
	 * shows.
	 */
	private static final String TAG = "CsRestoreFileListDialogActivity";

	// 「LocalStorageFileInfo」のチェック状態
	/** チェック済み */
	public static final int CHECK_STATE_CHECKED = 1;
	/** 未チェック状態 */
	public static final int CHECK_STATE_UNCHECKED = 2;
	/** チェック不可能 */
	public static final int CHECK_STATE_UNAVAILABLE = 3;

	/**
	 * Holds the dialog most recently built by requestPassword. Its OK and Cancel handlers close
	 * it, and onPause closes it too.
	 */
	private JSDialogFragment mPasswordCallbackDialogFragment;
	/**
	 * Static, so it is shared by all instances of this activity. The Select task resets it to
	 * false before scanning and reads it in onPostExecute. Only the Cancel button of the
	 * requestPassword dialog sets it to true, and when it is true the activity stays open with no
	 * result set.
	 */
	private static boolean mPwdCanceled = false;

	/** 復元可能ファイルリスト */
	private ListView mLstRestoreFiles;
	/** 最新ファイル取得ボタン */
	private Button mBtnGetNewestFiles;
	/** キャンセルボタン */
	private Button mBtnCancel;
	/** 選択ボタン */
	private Button mBtnSelect;

	/** バックアップファイルスキャナー */
	private LocalBackupFileScanner mScanner;

	/** データベースヘルパ */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");

	/** ストレージ種別 */
	private int mStorageType = 0;

	/** 選択されたファイル情報（ローカルストレージ） */
	private LocalStorageFileInfo mSelectedLocalFileInfo;
	/** バックアップエントリ種別のシステムアプリータイプのALL数（配列数で計算） */
	private final int BACKUP_ENTRY_TYPE_SYSTEM_APP_ALL = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }.length;

	/** 復元可能ClouStorageファイルリスト読み込みタスク */
	private LoadOnlineStorageFileListTask mLoadOnlineStorageFileListTask;
	/** 復元可能ローカルストレージファイルリスト読み込みタスク */
	private LoadLocalStorageFileListTask mLoadLocalStorageFileListTask;
	/** 復元データ取得タスク */
	private GetRestoreFileTask mGetRestoreFileTask;
	/** 選択されたファイル情報（OnlineStorage） */
	private OnlineStorageFileInfo mSelectedOnlineFileInfo;
	/**
	 * The callback from the latest requestPassword call. OK hands the typed password to it; Cancel
	 * and onPause call its onCancel instead.
	 */
	private LocalBackupFileScanner.PasswordListener.PasswordCallback mLatestPasswordCallback;

	/**
	 * onCreate
	 * 
	 * @param bundle
	 */
	@Override
	protected void onCreate(Bundle bundle) {

		// Reads the storage type, builds the title, wires the three buttons and leaves Select
		// disabled until a row is checked, then starts the first list load through refreshList.
		super.onCreate(bundle);

		// ──────────────────────────────
		// コンテンツ設定
		// ──────────────────────────────
		setContentView(R.layout.cs_restore_file_list_dialog);

		// ストレージ種別
		mStorageType = getIntent().getExtras().getInt("storage_type");

		// The launching intent must carry extras. If there are none, getExtras() returns null and
		// onCreate cannot continue. If the "storage_type" key is missing, getInt yields 0.
		Log.d(TAG, "onCreate()-PARAM_NAME_STORAGE_TYPE = " + mStorageType);

		// タイトル
		TextView txt = (TextView) findViewById(R.id.title);
		// Builds the title as the file-select label plus ":" plus a suffix. Storage type 1 gets
		// the history title; any other type gets the storage type's name from ResourceHelper.
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.title_file_select) + ":");
		if (mStorageType == 1) {
			// 履歴
			sb.append(getString(R.string.title_history));
		} else {
			// ストレージ種別
			ResourceHelper rh = new ResourceHelper(mContext);
			sb.append(rh.getStorageTypeName(mStorageType));
		}
		txt.setText(sb);

		// 復元可能ファイルリスト
		mLstRestoreFiles = (ListView) findViewById(R.id.lst_restore_files);

		// 最新ファイル取得ボタン
		mBtnGetNewestFiles = (Button) findViewById(R.id.btn_get_newest_files);
		// Reruns refreshList. While a load task is still running its field is non-null, so the
		// click starts nothing.
		mBtnGetNewestFiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshList();
			}
		});

		// キャンセルボタン
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		// Finishes without calling setResult, so the caller receives the platform default
		// RESULT_CANCELED and no data.
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 選択ボタン
		mBtnSelect = (Button) findViewById(R.id.btn_select);
		// Select runs a background scan of the checked backup and only then builds the result. The
		// button is enabled only after a row has been checked.
		mBtnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 選択ファイルをスキャンしてから結果を返す
				AsyncTask<Void, Void, Boolean> pwdTask = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						// Cleared on each click so that a cancel from an earlier attempt does not
						// stop this one from returning a result.
						mPwdCanceled = false;
						SQLiteDatabase db = mDbHelper.getReadableDatabase();
						// A fresh scanner is made on each click and stored in mScanner, so onPause
						// can cancel this scan too.
						mScanner = new LocalBackupFileScanner(CsRestoreFileListDialogActivity.this);

						// Scans the "_app_data.zip" of the chosen backup. The scanner may ask for
						// a password through requestPassword, and cancelling there sets
						// mPwdCanceled.
						if (mSelectedLocalFileInfo != null) {
							// For example, history.fileName "b1" with a backup directory "/d"
							// gives "/d/b1_app_data.zip".
							String path = AppUtil
									.getBackupDataDirectoryOf(mSelectedLocalFileInfo.history.storageType)
									+ "/"
									+ mSelectedLocalFileInfo.history.fileName
									+ "_app_data.zip";
							File backupFile = new File(path);
							mScanner.scan(mContext, backupFile, db, 1);
						}
						// mStorageType never changes after onCreate and decides which list is
						// loaded, so within one activity only the local selection or only the
						// online selection can be set, never both.
						if (mSelectedOnlineFileInfo != null) {
							String path = AppUtil
									.getBackupDataDirectoryOf(mSelectedOnlineFileInfo.history.storageType)
									+ "/"
									+ mSelectedOnlineFileInfo.history.fileName
									+ "_app_data.zip";
							File backupFile = new File(path);
							mScanner.scan(mContext, backupFile, db, 1);
						}

						// The Boolean result is not used. onPostExecute decides only from
						// mPwdCanceled.
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// When the password prompt was cancelled, nothing is returned and the
						// dialog stays open so the user can pick again.
						if(!mPwdCanceled){
							Intent data = new Intent();
							if (mSelectedLocalFileInfo != null) {
								// The local list keeps rows of online storage types even without
								// local files, so a local selection can still be an online backup.
								// Such rows also get the "history" extra.
								if(AppUtil.isOnlineStorageType(mSelectedLocalFileInfo.history.storageType)){
									data.putExtra("history", true);
								}
								data.putExtra("uid", mSelectedLocalFileInfo.history.uid);
							}else if (mSelectedOnlineFileInfo != null){
								data.putExtra("uid", mSelectedOnlineFileInfo.history.uid);
								// Copies back the password captured after this entry's download or
								// rescan, so the global archivePassword matches the chosen
								// archive. A null or empty stored password leaves the global value
								// as it is.
								if(!TextUtils.isEmpty(mSelectedOnlineFileInfo.password)){
									BackupApplication.archivePassword = mSelectedOnlineFileInfo.password;
								}
							}
							setResult(RESULT_OK, data);
							finish();
						}
					}

				};
				pwdTask.execute();
			}

		});
		// Disabled until a list click or a successful download checks a row. Each list's
		// onPostExecute disables it again when the list is rebuilt.
		mBtnSelect.setEnabled(false);

		// ──────────────────────────────
		// 復元可能ファイルリスト取得
		// ──────────────────────────────
		refreshList();
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Leaving the screen cancels the scan and any waiting password prompt. Exceptions from
		// onCancel() are ignored.
		if(mScanner != null){
			mScanner.cancel();
			// Dropped so that a later onPause does not cancel a scanner that has already been
			// cancelled.
			mScanner = null;
		}

		if(mLatestPasswordCallback != null){
			try{
				mLatestPasswordCallback.onCancel();
				// Cleared only when onCancel returns normally. If it throws, the callback stays
				// referenced and is cancelled again on the next onPause.
				mLatestPasswordCallback = null;
			}catch(Exception e){
				//nop
			}
		}

		if(mPasswordCallbackDialogFragment != null){
			// The fragment is dismissed by calling onDismiss directly with its dialog, the same
			// way every dialog in this class is closed.
			mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment.getDialog());
		}
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	/**
	 * Maps the ids given to showMessageDialog to error dialogs: 31 "unable to download", 32 file
	 * error, 33 "not connected to Wi-Fi", 34 invalid backup file, and 48 the Wi-Fi restore check.
	 * Each one is cancelable and has a single OK button with no action. Any other id falls through
	 * to the base class.
	 */
	@Override
	protected BaseActivity.Builder onCreateMessageDialog(int messageId, Bundle args) {

		BaseActivity.Builder builder;

		switch (messageId) {
		case 31:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_unable_download);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);

			break;
		case 32:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_error_file);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		case 33:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_not_connected_to_wifi);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		case 34:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_invalid_backup_file);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		case 48:
			builder = new BaseActivity.Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_wifi_restore_check);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		default:
			builder = super.onCreateMessageDialog(messageId, args);
			break;
		}

		return builder;
	}

	/**
	 * A null callback shows nothing. Otherwise it builds a non-cancelable password dialog whose OK
	 * button stays disabled while the field is empty. OK forwards a non-empty password, and Cancel
	 * marks the Select scan as cancelled.
	 */
	@Override
	public void requestPassword(LocalBackupFileScanner.PasswordListener.PasswordCallback callback) {
		if(callback != null){
			mLatestPasswordCallback = callback;
			final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setCancelable(false);

			View dialogView = mInflater.inflate(R.layout.dialog_confirm_password, null);

			TextView txtErrorMessage = (TextView) dialogView.findViewById(R.id.txt_error_message);
			TextView txtFileName = (TextView) dialogView.findViewById(R.id.txt_file_name);
			final EditText edtPassword = (EditText) dialogView.findViewById(R.id.edt_password);
			final Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

			builder.setView(dialogView);
			mPasswordCallbackDialogFragment = builder.create();

			// Attempt 1 (or less) hides the error line. From attempt 2 onward, which follows a
			// rejected password, the error line is shown.
			if (mLatestPasswordCallback.getAttempt() <= 1) {
				txtErrorMessage.setVisibility(View.GONE);
			} else {
				txtErrorMessage.setVisibility(View.VISIBLE);
			}
			// Shows the filename label, the separator and the bare name of the file being opened,
			// for example "x_app_data.zip", not its full path.
			txtFileName.setText(getString(R.string.label_filename)
					+ getString(R.string.word_separator_backup_item_info)
					+ mLatestPasswordCallback.getFile().getName());

			final View.OnClickListener ok = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String password = edtPassword.getText().toString();
					// Ignores an empty field. The text watcher below already keeps OK disabled in
					// that case.
					if (!TextUtils.isEmpty(password)) {
						if (mLatestPasswordCallback != null) {
							if (mPasswordCallbackDialogFragment != null) {
								// The dialog is closed before onPassword is called, so any prompt
								// the scanner raises next is not stacked on top of this one.
								mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment
										.getDialog());
							}
							mLatestPasswordCallback.onPassword(password);
						}
					}
				}
			};
			final View.OnClickListener cancel = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPasswordCallbackDialogFragment != null) {
						mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment
								.getDialog());
						mPwdCanceled = true;
					}
					// onCancel() is called even when no dialog is held, but mPwdCanceled is set
					// only when one is.
					mLatestPasswordCallback.onCancel();
				}
			};

			// Only afterTextChanged does anything. It turns OK on or off after every edit,
			// depending on whether the field is empty.
			edtPassword.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (TextUtils.isEmpty(s)) {
						btnOk.setEnabled(false);
					} else {
						btnOk.setEnabled(true);
					}
				}
			});

			// Starts disabled because the field starts empty, and the watcher only fires on edits.
			btnOk.setEnabled(false);
			btnOk.setOnClickListener(ok);
			btnCancel.setOnClickListener(cancel);

			mPasswordCallbackDialogFragment.show(getSupportFragmentManager(),TAG);
		}
	}

	/**
	 * 復元可能リストを最新にします
	 */
	private void refreshList() {
		// Chooses the loader from mStorageType alone. Each task sets its own field back to null at
		// the end of onPostExecute, so a second call while a load is running is ignored, not
		// queued.
		if (AppUtil.isOnlineStorageType(mStorageType)) {
			if (mLoadOnlineStorageFileListTask == null) {
				mLoadOnlineStorageFileListTask = new LoadOnlineStorageFileListTask();
				mLoadOnlineStorageFileListTask.execute(new Void[] { null });
			}
		} else {
			if (mLoadLocalStorageFileListTask == null) {
				mLoadLocalStorageFileListTask = new LoadLocalStorageFileListTask();
				mLoadLocalStorageFileListTask.execute(new Void[] { null });
			}
		}
	}

	/**
	 * 選択したファイル情報の整合性をチェックします
	 * 
	 * @return 整合している場合はtrue、整合していない場合はfalse
	 */
	private boolean isIntegrity(OnlineStorageFileInfo onlineStorageFileInfo) {
		// Returns true only when three things hold: the local app file exists; the media file
		// exists too, but only when the remote entry has a media file and Wi-Fi is connected; and
		// a matching history row was found. Off Wi-Fi, the media file is not required, so an entry
		// with app file and history counts as present even if its media file is absent.
		boolean isIntegrity = false;

		// ローカルファイル存在チェック
		File appFile = AppUtil.getLocalAppFile(mStorageType,
				onlineStorageFileInfo.onlineStorageHistory.fileName);
		if (appFile.exists()) {
			File mediaFile = null;

			// メディアがあるかチェック、wifiに接続しているか
			if (onlineStorageFileInfo.onlineStorageHistory.mediaFile != null && Util.isConnectedToWifi(mContext)) {
				mediaFile = AppUtil.getLocalMediaFile(mStorageType,
						onlineStorageFileInfo.onlineStorageHistory.fileName);
				if (!mediaFile.exists()) {
					return isIntegrity;
				}
			}

			// DB情報があるか
			if (onlineStorageFileInfo.history != null) {
				isIntegrity = true;
			}
		}

		return isIntegrity;
	}

	/**
	 * ローカルストレージファイル情報。
	 * 
	 */
	private class LocalStorageFileInfo {

		/** バックアップ履歴 */
		public History history;

		/** チェック状態 */
		public int checkState = CHECK_STATE_UNCHECKED;

	}

	/**
	 * 復元可能ファイルリストを非同期に取得するタスク
	 * 
	 */
	private class LoadLocalStorageFileListTask extends
			AsyncTask<Void, Void, List<LocalStorageFileInfo>> {

		/** プログレスダイアログ */
		private JSDialogFragment mmProgressDialogFragment;

		/**
		 * Shows a non-cancelable spinner and hides this activity's own window with hideMe().
		 * onPostExecute calls showMe() to bring it back.
		 */
		@Override
		protected void onPreExecute() {
			// プログレスダイアログ起動
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();

			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_getting_histories);
			builder.setSpinnerVisible(true);
			builder.setMessageResId(R.string.message_wait);

			mmProgressDialogFragment = builder.create();

			mmProgressDialogFragment.show(getSupportFragmentManager(),TAG);
			hideMe();
		}

		@Override
		protected List<LocalStorageFileInfo> doInBackground(Void... arg0) {

			// First scans the backup folders so any backups found on storage are recorded in the
			// history tables. It then reads every history row, joined with its details, and turns
			// them into list entries.
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			// 戻り値
			List<LocalStorageFileInfo> localFileInfos = new ArrayList<LocalStorageFileInfo>();

			// ストレージをスキャン
			List<Integer> storageTypes = StorageHelper.getStorageTypes();

			mScanner = new LocalBackupFileScanner(CsRestoreFileListDialogActivity.this);
			// Only storage types 1 and 6 have their backup directories scanned. Every other type
			// returned by StorageHelper is skipped.
			for (int storageType : storageTypes) {
				switch (storageType) {
				case 1:
				case 6:
					mScanner.scan(mContext, AppUtil
							.getBackupDataDirectoryOf(storageType), db, 0);
					break;
				default:
					break;
				}
			}

			// ──────────────────────────────
			// DBより復元可能ファイル存在確認
			// ──────────────────────────────
			// SELECT
			StringBuilder table = new StringBuilder();
			// The inner join gives one row per detail. Sorting by start time (newest first) and
			// then by uid keeps all detail rows of one history next to each other, which the
			// grouping loop below depends on.
			table.append("t_history h");
			table.append(" INNER JOIN t_history_detail d");
			table.append(" ON h." + HistoryColumns.UID.name);
			table.append(" = d." + HistoryDetailColumns.UID.name);

			String[] columns = new String[] {
					"h." + HistoryColumns.UID.name,
					"h." + HistoryColumns.STORAGE_TYPE.name,
					"h." + HistoryColumns.BACKUP_TYPE.name,
					"h." + HistoryColumns.SCHEDULE_FLAG.name,
					"h." + HistoryColumns.FILE_NAME.name,
					"h." + HistoryColumns.FILE_SIZE.name,
					"h." + HistoryColumns.START_DATETIME.name,
					"h." + HistoryColumns.ELAPSED_TIME.name,
					"h." + HistoryColumns.RESULT_FLAG.name,
					"h." + HistoryColumns.RESULT_MESSAGE.name,
					"d." + HistoryDetailColumns.DATA_GROUP_TYPE.name,
					"d." + HistoryDetailColumns.DATA_TYPE.name,
					"d." + HistoryDetailColumns.DATA_COUNT.name,
					"d." + HistoryDetailColumns.DATA_SIZE.name,
					"d." + HistoryDetailColumns.RESULT_FLAG.name,
					"d." + HistoryDetailColumns.RESULT_MESSAGE.name };
			// selection
			StringBuilder selection = new StringBuilder();
			// Rows of storage types 8 and 9 never reach the list.
			selection.append(HistoryColumns.STORAGE_TYPE.name + " <> " + 8);
			selection.append(" AND ");
			selection.append(HistoryColumns.STORAGE_TYPE.name + " <> " + 9);
			// order
			StringBuilder orderby = new StringBuilder();
			orderby.append("h." + HistoryColumns.START_DATETIME.name + " DESC,");
			orderby.append("h." + HistoryColumns.UID.name + " ASC");
			Cursor cursor = db.query(table.toString(), columns,
					selection.toString(), null, null, null, orderby.toString());
			// Each pass of the outer loop handles the row under the cursor. A kept history uses up
			// all of its detail rows in the inner loop. A skipped one moves on by just one row, so
			// its remaining detail rows are each tested again and skipped again.
			if (cursor.moveToFirst()) {
				do {
					
					File appFile = null;
					File mediaFile = null;
					int storageType = 0;
					// 端末接続しているかチェック
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						// Only the part of the stored file name before the first ":" is used. For
						// example, "b1:xyz" becomes "b1", and a name with no ":" is used
						// unchanged.
						appFile = AppUtil.getLocalAppFile(
								cursor.getInt(1),
								cursor
									.getString(4)
									.split(":")[0]);
						mediaFile = AppUtil.getLocalMediaFile(
								cursor.getInt(1),
								cursor
									.getString(4)
									.split(":")[0]);
						storageType = cursor.getInt(1);
						// ストレージ上にあるかチェック
						if (appFile.exists() || mediaFile.exists() || AppUtil.isOnlineStorageType(storageType)) {
							History history = new History();

							history.uid = cursor.getString(0);
							history.storageType = cursor.getInt(1);
							history.backupType = cursor.getInt(2);
							history.scheculeFlag = cursor.getInt(3);
							history.fileName = cursor
									.getString(4)
									.split(":")[0];
							history.fileSize = cursor.getLong(5);
							history.startDatetime = cursor.getLong(6);
							history.elapsedTime = cursor.getLong(7);
							history.resultFlag = cursor.getInt(8);
							history.resultMessage = cursor.getString(9);
							history.systemAppContents = new ArrayList<CsRestoreFileListDialogActivity.HistoryDetail>();
							history.otherContents = new ArrayList<CsRestoreFileListDialogActivity.HistoryDetail>();

							// COUNT
							do {
								// 内容情報
								HistoryDetail historyDetail = new HistoryDetail();
								historyDetail.dataGroupType = cursor.getInt(10);
								historyDetail.dataType = cursor.getInt(11);
								historyDetail.dataCount = cursor.getInt(12);
								historyDetail.dataSize = cursor.getLong(13);
								historyDetail.resultFlag = cursor.getInt(14);
								historyDetail.resultMessage = cursor
										.getString(15);

								// システムアプリデータの場合、システムアプリデータリストへ
								if (historyDetail.dataGroupType == 2) {
									history.systemAppContents
											.add(historyDetail);
								} else {
									history.otherContents.add(historyDetail);
								}
							} while (cursor.moveToNext()
									&& history.uid.equals(cursor.getString(0)));

							// 履歴（ファイル情報）
							LocalStorageFileInfo localFileInfo = new LocalStorageFileInfo();
							// Any non-zero history result flag makes the row visible but not
							// selectable.
							if ((history.resultFlag != 0)) {
								// 処理が失敗を選択不可にする
								localFileInfo.checkState = CHECK_STATE_UNAVAILABLE;
							} else {
								// その他、選択可能状態
								localFileInfo.checkState = CHECK_STATE_UNCHECKED;
							}
							localFileInfo.history = history;
							localFileInfos.add(localFileInfo);
						}else{
							cursor.moveToNext();
						}
					} else {
						cursor.moveToNext();
					}

				} while (!cursor.isAfterLast());
			}
			cursor.close();

			return localFileInfos;
		}

		/**
		 * The list is rebuilt from scratch, so check states from an earlier load are gone. Select
		 * is disabled until a row of the new list is clicked.
		 */
		@Override
		protected void onPostExecute(List<LocalStorageFileInfo> result) {
			// 選択ボタン無効
			mBtnSelect.setEnabled(false);

			LocalStorageFileInfoAdapter adapter = new LocalStorageFileInfoAdapter(
					mContext, result);
			mLstRestoreFiles.setAdapter(adapter);
			mLstRestoreFiles
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> paramAdapterView,
								View paramView, int position, long paramLong) {
							LocalStorageFileInfoAdapter adapter = (LocalStorageFileInfoAdapter) mLstRestoreFiles
									.getAdapter();
							LocalStorageFileInfo localStorageFileInfo = adapter
									.getItem(position);

							// Keeps a single checked row. Unavailable rows ignore clicks, the
							// previous selection is unchecked, and clicking the row that is
							// already checked leaves it checked.
							if (localStorageFileInfo.checkState != CHECK_STATE_UNAVAILABLE) {
								if (mSelectedLocalFileInfo != null) {
									mSelectedLocalFileInfo.checkState = CHECK_STATE_UNCHECKED;
								}
								// 「CHECK_STATE_CHECKED」に変更
								localStorageFileInfo.checkState = CHECK_STATE_CHECKED;
								// 現在選択中のファイル情報を設定
								mSelectedLocalFileInfo = localStorageFileInfo;
								// 選択ボタン有効化
								mBtnSelect.setEnabled(true);

								// Redraws the list so the old and new check icons update.
								adapter.notifyDataSetChanged();
							}
						}
					});

			// プログレスダイアログ非表示
			if(mmProgressDialogFragment != null){
				mmProgressDialogFragment.onDismiss(mmProgressDialogFragment.getDialog());
			}
			showMe();
			// Cleared last, so refreshList can start a new load once this list is in place.
			mLoadLocalStorageFileListTask = null;
		}
	}

	/**
	 * ローカルストレージ復元可能ファイルリスト表示アダプタ
	 * 
	 */
	private class LocalStorageFileInfoAdapter extends
			ArrayAdapter<LocalStorageFileInfo> {

		// 日時表示の書式
		final int FLAG = 145;

		private LayoutInflater mmInflater;
		private ResourceHelper mmResourceHelper;

		/**
		 * コンストラクタ。
		 * 
		 * @param context
		 *            呼び出し元コンテキスト
		 * @param fileInfoList
		 *            ファイル情報リスト
		 */
		public LocalStorageFileInfoAdapter(
				Context context,
				List<LocalStorageFileInfo> fileInfoList) {
			// A null list becomes an empty one, so the adapter never holds a null list.
			super(context, R.layout.cs_restore_file_list_dialog_row,
					fileInfoList == null ? new ArrayList<LocalStorageFileInfo>()
							: fileInfoList);

			// Rows are inflated with the JSDialogTheme wrapped around the activity context, not
			// around the context passed to the constructor.
			mmInflater = LayoutInflater.from(new ContextThemeWrapper(mContext,
					R.style.JSDialogTheme));
			mmResourceHelper = new ResourceHelper(mContext);

		}

		/**
		 * Recycles convertView when one is given and rebinds every field of the row each time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mmInflater.inflate(
						R.layout.cs_restore_file_list_dialog_row, null);
			}

			LocalStorageFileInfo localStorageFileInfo = getItem(position);

			// ファイル作成日時
			TextView txtFileCreationTime = (TextView) convertView
					.findViewById(R.id.txt_file_creation_time);
			// The start time is formatted by DateUtils.formatDateTime using the FLAG bits.
			txtFileCreationTime
					.setText(getString(R.string.label_file_creation_time)
							+ getString(R.string.word_separator_backup_item_info)
							+ DateUtils.formatDateTime(mContext,
									localStorageFileInfo.history.startDatetime,
									FLAG));

			// 復元対象内容
			TextView txtContents = (TextView) convertView
					.findViewById(R.id.txt_contents);
			// 内容
			StringBuilder sb = new StringBuilder();

			// For a successful history, the contents read like this. When the system-app detail
			// count equals BACKUP_ENTRY_TYPE_SYSTEM_APP_ALL (11), one "system app data" label is
			// shown. Otherwise each system-app detail whose result flag is not 2 is named, then
			// each other detail's group name follows, separated by ", ". For example, system
			// details A (flag 0) and B (flag 2) plus one other group G give "A, G".
			if (localStorageFileInfo.history.resultFlag == 0) {
				// ──────────────────────────────
				// 「システムアプリデータ」
				// ──────────────────────────────
				if (localStorageFileInfo.history.systemAppContents.size() == BACKUP_ENTRY_TYPE_SYSTEM_APP_ALL) {
					// システムアプリデータALLの場合
					sb.append(getString(R.string.label_system_app_data));
				} else {
					for (HistoryDetail historyDetail : localStorageFileInfo.history.systemAppContents) {
						if (historyDetail.resultFlag != 2) {

							if (sb.length() > 0) {
								sb.append(", ");
							}
							sb.append(mmResourceHelper
									.getSystemAppName(historyDetail.dataType));
						}
					}
				}
				// ──────────────────────────────
				// その他リスト項目
				// ──────────────────────────────
				for (HistoryDetail historyDetail : localStorageFileInfo.history.otherContents) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(mmResourceHelper
							.getDataGroupTypeName(historyDetail.dataGroupType));
				}
			} else {
				// バックアップファイルの中身がない場合
				sb.append(getString(R.string.label_no_restore_contents));
			}
			// The two inserts at index 0 run in reverse order, so the text ends up as label,
			// separator, contents.
			sb.insert(0, getString(R.string.word_separator_backup_item_info));
			sb.insert(0, getString(R.string.label_contents));
			txtContents.setText(sb.toString());

			// 保存場所
			TextView txtStorageTypeName = (TextView) convertView
					.findViewById(R.id.txt_storage_type_name);
			txtStorageTypeName.setText(getString(R.string.label_save_location)
					+ getString(R.string.word_separator_backup_item_info)
					+ mmResourceHelper
							.getStorageTypeName(localStorageFileInfo.history.storageType));

			// ファイル
			TextView txtFileName = (TextView) convertView
					.findViewById(R.id.txt_file_name);
			txtFileName.setText(getString(R.string.label_file)
					+ getString(R.string.word_separator_backup_item_info)
					+ localStorageFileInfo.history.fileName);

			// 選択アイコン状態
			ImageView imgCheck = (ImageView) convertView
					.findViewById(R.id.img_check);
			switch (localStorageFileInfo.checkState) {
			case CHECK_STATE_CHECKED:
				imgCheck.setImageResource(R.drawable.chk_on_normal);
				break;
			case CHECK_STATE_UNCHECKED:
				imgCheck.setImageResource(R.drawable.chk_off_normal);
				break;
			case CHECK_STATE_UNAVAILABLE:
				imgCheck.setImageResource(R.drawable.chk_disable_normal);
				break;
			}

			return convertView;
		}
	}

	/**
	 * 復元可能ファイルリストを非同期に取得するタスク
	 * 
	 */
	private class LoadOnlineStorageFileListTask extends
			AsyncTask<Void, Void, List<OnlineStorageFileInfo>> {

		private JSDialogFragment mmProgressDialog;

		@Override
		protected void onPreExecute() {
			// プログレスダイアログ起動
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();

			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_getting_histories);
			builder.setSpinnerVisible(true);
			builder.setMessageResId(R.string.message_wait);

			// Like the local loader, this shows a non-cancelable spinner and hides the activity
			// window until onPostExecute.
			mmProgressDialog = builder.create();
			mmProgressDialog.show(getSupportFragmentManager(),TAG);

			// メッセージが見えないように非表示。
			hideMe();
		}

		@Override
		protected List<OnlineStorageFileInfo> doInBackground(Void... params) {
			List<OnlineStorageFileInfo> result = null;

			// 非同期処理切り替え。
			OnlineStorageHistory onlineStorageHistory = null;
			// Storage types 4, 5 and 7 pick the matching history class. For any other type the
			// object stays null, the getHistory call throws, and the catch below turns that into a
			// null result.
			switch (mStorageType) {
			// Dropbox
			case 4:
				onlineStorageHistory = new DropboxHistory();
				break;
			// SugarSync
			case 5:
				onlineStorageHistory = new SugarSyncHistory();
				break;
			// Google Drive
			case 7:
				onlineStorageHistory = new GoogleHistory();
				break;
			}

			try {

				// クラウドストレージから、ファイル（アプリデータ）リスト取得。
				List<OnlineStorageHistory> onlineStorageHistories =
						onlineStorageHistory.getHistory(mContext);

				// Drive上のファイル名から、フラグメント名を除いた名前をキーに
				// 履歴オブジェクトを格納する。
				// 履歴の問い合わせは、キーの存在確認を行い、多数回呼び出される場合の
				// 無駄な処理を省く。
				Map<String, History> localHistories = new HashMap<String, History>();
				// ──────────────────────────────
				// DB(LIBRARY)より履歴情報を取得
				// ──────────────────────────────
				SQLiteDatabase db = mDbHelper.getReadableDatabase();

				// SELECT
				StringBuilder table = new StringBuilder();
				table.append("t_history h");
				table.append(" INNER JOIN t_history_detail d");
				table.append(" ON h." + HistoryColumns.UID.name);
				table.append(" = d." + HistoryDetailColumns.UID.name);

				String[] columns = new String[] {
						"h." + HistoryColumns.UID.name,
						"h." + HistoryColumns.STORAGE_TYPE.name,
						"h." + HistoryColumns.BACKUP_TYPE.name,
						"h." + HistoryColumns.SCHEDULE_FLAG.name,
						"h." + HistoryColumns.FILE_NAME.name,
						"h." + HistoryColumns.FILE_SIZE.name,
						"h." + HistoryColumns.START_DATETIME.name,
						"h." + HistoryColumns.ELAPSED_TIME.name,
						"h." + HistoryColumns.RESULT_FLAG.name,
						"h." + HistoryColumns.RESULT_MESSAGE.name,
						"d." + HistoryDetailColumns.DATA_GROUP_TYPE.name,
						"d." + HistoryDetailColumns.DATA_TYPE.name,
						"d." + HistoryDetailColumns.DATA_COUNT.name,
						"d." + HistoryDetailColumns.DATA_SIZE.name,
						"d." + HistoryDetailColumns.RESULT_FLAG.name,
						"d." + HistoryDetailColumns.RESULT_MESSAGE.name };
				// order
				StringBuilder orderby = new StringBuilder();
				orderby.append("h." + HistoryColumns.START_DATETIME.name + " DESC,");
				orderby.append("h." + HistoryColumns.UID.name + " ASC");

				// Unlike the local query, this one has no filter, so histories of every storage
				// type can be matched.
				Cursor cursor = db.query(table.toString(), columns, null, null, null, null, orderby.toString());
				try {
				if (cursor.moveToFirst()) {
					do {

						History history = new History();

						history.uid = cursor.getString(0);
						history.storageType = cursor.getInt(1);
						history.backupType = cursor.getInt(2);
						history.scheculeFlag = cursor.getInt(3);
						history.fileName = cursor.getString(4).split(":")[0];
						history.fileSize = cursor.getLong(5);
						history.startDatetime = cursor.getLong(6);
						history.elapsedTime = cursor.getLong(7);
						history.resultFlag = cursor.getInt(8);
						history.resultMessage = cursor.getString(9);
						history.systemAppContents = new ArrayList<CsRestoreFileListDialogActivity.HistoryDetail>();
						history.otherContents = new ArrayList<CsRestoreFileListDialogActivity.HistoryDetail>();

						// カーソル移動ループ
						do {
							// 内容情報
							HistoryDetail historyDetail = new HistoryDetail();
							historyDetail.dataGroupType = cursor.getInt(10);
							historyDetail.dataType = cursor.getInt(11);
							historyDetail.dataCount = cursor.getInt(12);
							historyDetail.dataSize = cursor.getLong(13);
							historyDetail.resultFlag = cursor.getInt(14);
							historyDetail.resultMessage = cursor.getString(15);

							// システムアプリデータの場合、
							// システムアプリデータリストへ
							if (historyDetail.dataGroupType == 2) {
								history.systemAppContents.add(historyDetail);
							} else {
								history.otherContents.add(historyDetail);
							}

						} while (cursor.moveToNext()
								&& history.uid.equals(cursor.getString(0)));

						// Histories arrive newest first, and only the first one seen for each file
						// name is stored. So when several histories share a name, the newest wins.
						if (!localHistories.containsKey(history.fileName)) {
							localHistories.put(history.fileName, history);
						}

					} while (!cursor.isAfterLast());
				}
				} finally {
					cursor.close();
				}

				// Every remote file becomes a row, whether or not a history matches. Its history
				// is null when no local history has the same file name.
				result = new ArrayList<CsRestoreFileListDialogActivity.OnlineStorageFileInfo>();
				// Drive上のファイルリストを元に、結果用リストへ追加。
				for (OnlineStorageHistory history: onlineStorageHistories) {
					OnlineStorageFileInfo fileInfo =
							new OnlineStorageFileInfo(history);

					// 存在する場合のみ履歴を配置。
					fileInfo.history =
							localHistories.get(fileInfo.onlineStorageHistory.fileName);
					result.add(fileInfo);
				}

			} catch (Exception ex) {
				// Any failure in listing, querying or matching gives a null result, which
				// onPostExecute reports with message 31.
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<OnlineStorageFileInfo> result) {
			// On failure no list is set, message 31 is shown and the spinner is closed. The list
			// from an earlier load, if any, stays in place.
			if (result == null) {
				// 復元データ取得失敗通知
				showMessageDialog(31);
				if (mmProgressDialog != null) {
					// プログレスバーを消す。
					mmProgressDialog.onDismiss(mmProgressDialog
							.getDialog());
				}
			} else {
				// 選択ボタン無効
				mBtnSelect.setEnabled(false);

				OnlineStorageFileInfoAdapter adapter = new OnlineStorageFileInfoAdapter(
						mContext, result);
				mLstRestoreFiles.setAdapter(adapter);
				mLstRestoreFiles
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(
									AdapterView<?> paramAdapterView,
									View paramView,
									int position, long paramLong) {
								OnlineStorageFileInfoAdapter adapter =
								(OnlineStorageFileInfoAdapter)mLstRestoreFiles.getAdapter();
								OnlineStorageFileInfo onlineStorageFileInfo =
								adapter.getItem(position);

								// Only clicks on rows that are already checked are ignored, so
								// rows marked unavailable after a failed download can be tried
								// again.
								if (onlineStorageFileInfo.checkState
										!= CHECK_STATE_CHECKED) {
									// ローカルにデータが存在していれば、
									// 選択可能とする。
									if (isIntegrity(onlineStorageFileInfo)) {
										// 現在選択中のファイル情報を設定
										if (mSelectedOnlineFileInfo != null) {
											mSelectedOnlineFileInfo.checkState = CHECK_STATE_UNCHECKED;
										}
										mSelectedOnlineFileInfo = onlineStorageFileInfo;

										// 「CHECK_STATE_CHECKED」に変更
										onlineStorageFileInfo.checkState = CHECK_STATE_CHECKED;

										// 選択ボタン有効化
										mBtnSelect.setEnabled(true);

										adapter.notifyDataSetChanged();
									} else {


										final OnlineStorageHistory history =
												onlineStorageFileInfo.onlineStorageHistory;

										// メディアファイルのみの場合は、Wi-Fi接続を促がすメッセージ
										if (history.hasOnlyMediaFile()) {
											if (!Util.isConnectedToWifi(mContext)) {
												// WiFiダイアログ表示
												showMessageDialog(48);
												return;
											}
										}
										// リネームの場合、
										// Wi-Fi接続か、10Mバイト以下のどちらかの場合に実行。
										if (history.isRename) {
											if(!Util.isConnectedToWifi(getApplicationContext())) {
												if (10 * 1024 * 1024 < history.appFile.fileSize) {
													showMessageDialog(33);
													return;
												}
											}
										}
										// アプリ以外に、メディアファイルもある場合は、
										// Wi-Fi接続時のみメディアファイルもダウンロードする。
										if (history.hasBothFile()) {
											if (!Util.isConnectedToWifi(getApplicationContext())) {
												history.isMediaFileDownload = false;
											} else {
												history.isMediaFileDownload = true;
											}
										} else {
											history.isMediaFileDownload = true;
										}

										// データ取得
										if (mGetRestoreFileTask == null) {
											mGetRestoreFileTask =
													new GetRestoreFileTask();
											mGetRestoreFileTask.execute(
													onlineStorageFileInfo);
										}

									}
								}
							}
						});

				// プログレスダイアログ非表示
				if (mmProgressDialog != null) {
					mmProgressDialog.onDismiss(mmProgressDialog.getDialog());
				}
				showMe();

			}

			mLoadOnlineStorageFileListTask = null;
		}
	}

	/**
	 * オンラインストレージ復元可能ファイルリスト表示アダプタ
	 * 
	 */
	private class OnlineStorageFileInfoAdapter extends
			ArrayAdapter<OnlineStorageFileInfo> {
		// 日時表示の書式
		final int FLAG = 145;

		/**
		 * The rows look like the local adapter's rows, but the date, location and file name come
		 * from the remote entry, not the history.
		 */
		public OnlineStorageFileInfoAdapter(Context context,
				List<OnlineStorageFileInfo> fileInfoList) {
			super(context, R.layout.cs_restore_file_list_dialog_row,
					fileInfoList == null ?
							new ArrayList<OnlineStorageFileInfo>()
							: fileInfoList);

			mmInflater =
					LayoutInflater.from(new ContextThemeWrapper(
							mContext, R.style.JSDialogTheme));

			mmResourceHelper = new ResourceHelper(mContext);
		}

		LayoutInflater mmInflater;
		private ResourceHelper mmResourceHelper;

		public View getView(int position, View convertView, ViewGroup parent) {
			OnlineStorageFileInfo fileInfo = getItem(position);

			if (convertView == null) {
				convertView = mmInflater.inflate(
							R.layout.cs_restore_file_list_dialog_row, null);
			}

			TextView txtFileCreationTime =
					(TextView) convertView.findViewById(
							R.id.txt_file_creation_time);
			txtFileCreationTime.setText(
					getString(R.string.label_file_creation_time)
					+ getString(R.string.word_separator_backup_item_info)
					+ DateUtils.formatDateTime(mContext,
							fileInfo.onlineStorageHistory.createFileDateTime,
							FLAG));

			TextView txtContents =
					(TextView) convertView.findViewById(R.id.txt_contents);
			StringBuilder sb = new StringBuilder();

			// ファイルが正しくダウンロードされたらチェックしているので、
			// ダウンロードされているか調べる。
			// ここではユーザーは、選択可能か否かが分かるようにする。
			if (fileInfo.checkState == CHECK_STATE_CHECKED
					|| isIntegrity(fileInfo)) {
				if (fileInfo.history.systemAppContents.size() == BACKUP_ENTRY_TYPE_SYSTEM_APP_ALL) {
					// システムアプリデータALLの場合
					sb.append(getString(R.string.label_system_app_data));
				} else {
					for (HistoryDetail historyDetail : fileInfo.history.systemAppContents) {
						if (historyDetail.resultFlag != 2) {

							if (sb.length() > 0) {
								sb.append(", ");
							}
							sb.append(mmResourceHelper.getSystemAppName(
									historyDetail.dataType));
						}
					}
				}
				for (HistoryDetail historyDetail : fileInfo.history.otherContents) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(mmResourceHelper.getDataGroupTypeName(
							historyDetail.dataGroupType));
				}
			} else if (fileInfo.checkState == CHECK_STATE_UNCHECKED) {
				// 取得されていないファイルは、ダウンロード可能というメッセージを表示。
				sb.append(getString(R.string.label_no_get));
			} else if (fileInfo.checkState == CHECK_STATE_UNAVAILABLE) {
				sb.append(getString(R.string.label_no_restore_contents));
			}
			sb.insert(0,
					getString(R.string.word_separator_backup_item_info));
			sb.insert(0, getString(R.string.label_contents));
			txtContents.setText(sb.toString());

			TextView txtStorageTypeName =
					(TextView) convertView.findViewById(
							R.id.txt_storage_type_name);
			txtStorageTypeName.setText(
					getString(R.string.label_save_location)
					+ getString(R.string.word_separator_backup_item_info)
					+ fileInfo.onlineStorageHistory.getStorageTypeName(mContext));

			// ファイル
			TextView txtFileName =
					(TextView) convertView.findViewById(R.id.txt_file_name);
			txtFileName.setText(getString(R.string.label_file)
					+ getString(R.string.word_separator_backup_item_info)
					+ fileInfo.onlineStorageHistory.fileName);

			// 選択アイコン状態
			ImageView imgCheck =
					(ImageView) convertView.findViewById(R.id.img_check);
			switch (fileInfo.checkState) {
			case CHECK_STATE_CHECKED:
				imgCheck.setImageResource(R.drawable.chk_on_normal);
				break;
			case CHECK_STATE_UNCHECKED:
				imgCheck.setImageResource(R.drawable.chk_off_normal);
				break;
			case CHECK_STATE_UNAVAILABLE:
				imgCheck.setImageResource(R.drawable.chk_disable_normal);
				break;
			}

			return convertView;
		}
	}

	/**
	 * オンラインストレージ復元可能ファイルデータ構造体。
	 * 
	 */
	private class OnlineStorageFileInfo {

		/**
		 * Wraps one remote file. The matching local history and the password are filled in later,
		 * by the list loader and by a successful download or rescan.
		 */
		public OnlineStorageFileInfo(OnlineStorageHistory onlineStorageHistory) {
			this.onlineStorageHistory = onlineStorageHistory;
		}

		/** バックアップ履歴 */
		public OnlineStorageHistory onlineStorageHistory;

		/** 参照用履歴 */
		public History history;

		/** チェック状態 */
		public int checkState = CHECK_STATE_UNCHECKED;
		/**
		 * Filled from BackupApplication.archivePassword after a successful download or rescan,
		 * and copied back when this entry is chosen.
		 */
		public String password = null;
	}

	/**
	 * バックアップ履歴情報。<br>
	 * DB_LIBRARYのデータを保持するためだけのオブジェクトなので、
	 * Utilityはつけない。
	 * 
	 */
	private class History {

		/** UID */
		public String uid;

		/** ストレージ種別 */
		public int storageType;

		/** バックアップ種別 */
		public int backupType;

		/** スケジュールフラグ */
		public int scheculeFlag;

		/** ファイル名 */
		public String fileName;

		/** ファイルサイズ */
		public long fileSize;

		/** 開始日時 */
		public long startDatetime;

		/** 所要時間 */
		public long elapsedTime;

		/** 処理結果フラグ */
		public int resultFlag;

		/** 処理結果メッセージ */
		public String resultMessage;

		/** システムアプリデータ内容リスト */
		public List<HistoryDetail> systemAppContents;

		/** システムアプリデータ、アプリデータ以外の内容リスト */
		public List<HistoryDetail> otherContents;

	}

	/**
	 * 履歴詳細情報
	 * 
	 */
	private class HistoryDetail {

		/** データ種別グループ */
		public int dataGroupType;

		/** データ種別 */
		public int dataType;

		/** バックアップファイルのデータ数 */
		public int dataCount;

		/** バックアップファイルのデータサイズ */
		public long dataSize;

		/** 処理結果フラグ */
		public int resultFlag;

		/** 処理結果メッセージ */
		public String resultMessage;

	}

	/**
	 * Downloads one remote backup and confirms that something restorable came with it. It then
	 * reloads that backup's history from the database and returns a pair of (exception, info);
	 * once past the argument check, exactly one side of the pair is non-null. onPostExecute turns
	 * the pair into a checked row, an unavailable row, a rescan or an error message.
	 */
	private class GetRestoreFileTask extends
			AsyncTask<OnlineStorageFileInfo,
					Void,
					Pair<Exception, OnlineStorageDownload.DownloadInfo>> {

		private JSDialogFragment mmProgressDialog;
		private OnlineStorageFileInfo mmOnlineStorageFileInfo;
		/**
		 * Set by cancelDownload from the dialog's cancel button. Both doInBackground and
		 * onPostExecute read it, and when it is set, onPostExecute takes the cancel path whatever
		 * the result is.
		 */
		private boolean mmCancelDownload = false;

		/**
		 * Kept in a field so that cancelDownload can pass the cancel flag to a download that is
		 * already running.
		 */
		private OnlineStorageDownload mmOnlineStorageDownload = null;

		@Override
		protected void onPreExecute() {
			// プログレスダイアログ起動
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();

			builder.setCancelable(false);

			View view = mInflater.inflate(R.layout.dialog_download_progress, null);
			final TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);
			final Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			// Hides the cancel button so it cannot be pressed twice, shows the wait message, and
			// cancels through mGetRestoreFileTask, which points to this task for as long as it
			// runs.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnCancel.setVisibility(View.GONE);
					txtMessage.setText(R.string.message_wait);

					mGetRestoreFileTask.cancelDownload();
				}
			});
			builder.setView(view);
			mmProgressDialog = builder.create();

			mmProgressDialog.show(getSupportFragmentManager(),TAG);

			// メッセージが見えないように非表示
			hideMe();
		}

		@Override
		protected Pair<Exception, OnlineStorageDownload.DownloadInfo>
				doInBackground(OnlineStorageFileInfo... params) {

			Pair<Exception, OnlineStorageDownload.DownloadInfo> result = null;

			if (params == null || params.length <= 0) {
				return result;
			}

			// 現在のストレージタイプに対応するダウンロード処理をロード。
			mmOnlineStorageFileInfo = params[0];
			// Storage types 4, 5 and 7 pick the matching download class. Any other type leaves it
			// null, and the call below throws into the generic catch.
			switch (mStorageType) {
			case 4:
				mmOnlineStorageDownload = new DropboxDownload();

				break;
			case 5:
				mmOnlineStorageDownload =
						new SugarSyncDownload(mContext);

				break;
			case 7:
				mmOnlineStorageDownload =
						new GoogleDownload(mContext);
				break;
			}

			// 上記のダウンロードファイルの実処理を委譲する。
			try {

				OnlineStorageDownload.DownloadInfo info =
						mmOnlineStorageDownload.download(
								mContext, mmOnlineStorageFileInfo.onlineStorageHistory);
				// After a cancel, the content checks and the history reload are skipped.
				// onPostExecute then takes the cancel path.
				if (!mmCancelDownload) {
					// 結果の確認をここで行うようにする。
					// データが１件以上あり、メディアがある場合はWi-Fiに接続していることを確認する。
					int mediaCount = info.insertResult.second;
					int dataCount = info.insertResult.first + info.insertResult.second;
					if (dataCount == 0 || 
							!Util.isConnectedToWifi(getApplicationContext()) && mediaCount != 0) {
						throw new OnlineStorageDownload.NoRetoreTargetException();
					}

					SQLiteDatabase db = mDbHelper.getReadableDatabase();

					StringBuilder table = new StringBuilder();
					table.append("t_history h");
					table.append(" INNER JOIN t_history_detail d");
					table.append(" ON h." + HistoryColumns.UID.name);
					table.append(" = d." + HistoryDetailColumns.UID.name);

					String[] columns = new String[] {
							"h." + HistoryColumns.UID.name,
							"h." + HistoryColumns.STORAGE_TYPE.name,
							"h." + HistoryColumns.BACKUP_TYPE.name,
							"h." + HistoryColumns.SCHEDULE_FLAG.name,
							"h." + HistoryColumns.FILE_NAME.name,
							"h." + HistoryColumns.FILE_SIZE.name,
							"h." + HistoryColumns.START_DATETIME.name,
							"h." + HistoryColumns.ELAPSED_TIME.name,
							"h." + HistoryColumns.RESULT_FLAG.name,
							"h." + HistoryColumns.RESULT_MESSAGE.name,
							"d." + HistoryDetailColumns.DATA_GROUP_TYPE.name,
							"d." + HistoryDetailColumns.DATA_TYPE.name,
							"d." + HistoryDetailColumns.DATA_COUNT.name,
							"d." + HistoryDetailColumns.DATA_SIZE.name,
							"d." + HistoryDetailColumns.RESULT_FLAG.name,
							"d." + HistoryDetailColumns.RESULT_MESSAGE.name };
					StringBuilder selection = new StringBuilder();
					selection.append("h." + HistoryColumns.UID.name + " = ?");

					// order
					StringBuilder orderby = new StringBuilder();
					orderby.append("h." + HistoryColumns.START_DATETIME.name + " DESC,");
					orderby.append("h." + HistoryColumns.UID.name + " ASC");

					// The uid filter already limits the rows to this backup, so unlike the list
					// loader, the detail loop runs to the end of the cursor without checking the
					// uid.
					Cursor cursor = db.query(table.toString(), columns, selection.toString(),
							new String[]{ info.uid }, null, null, orderby.toString());
					if (cursor.moveToFirst()) {
						History history = new History();

						history.uid = cursor.getString(0);
						history.storageType = cursor.getInt(1);
						history.backupType = cursor.getInt(2);
						history.scheculeFlag = cursor.getInt(3);
						history.fileName = cursor.getString(4).split(":")[0];
						history.fileSize = cursor.getLong(5);
						history.startDatetime = cursor.getLong(6);
						history.elapsedTime = cursor.getLong(7);
						history.resultFlag = cursor.getInt(8);
						history.resultMessage = cursor.getString(9);
						history.systemAppContents = new ArrayList<HistoryDetail>();
						history.otherContents = new ArrayList<HistoryDetail>();

						do {
							// 内容情報
							HistoryDetail historyDetail = new HistoryDetail();
							historyDetail.dataGroupType = cursor.getInt(10);
							historyDetail.dataType = cursor.getInt(11);
							historyDetail.dataCount = cursor.getInt(12);
							historyDetail.dataSize = cursor.getLong(13);
							historyDetail.resultFlag = cursor.getInt(14);
							historyDetail.resultMessage = cursor.getString(15);

							// システムアプリデータの場合、システムアプリデータリストへ
							if (historyDetail.dataGroupType == 2) {
								history.systemAppContents.add(historyDetail);
							} else {
								history.otherContents.add(historyDetail);
							}

						} while (cursor.moveToNext());

						// With no rows for the uid, the entry keeps the history it was given by
						// the list loader, which may be null.
						mmOnlineStorageFileInfo.history = history;
					}
					cursor.close();

				}

				// A download that returns no info without throwing becomes a RuntimeException. It
				// is caught as a generic failure and reported with message 31.
				if (info == null) {
					throw new RuntimeException();
				}
				result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(null, info);

			} catch (FileNotFoundException e) {
				result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);

			} catch (OnlineStorageDownload.FileExistsException e) {
				result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
			} catch (OnlineStorageDownload.NoAccountException e) {
				result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
			} catch (ZipException e) {
				result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
			} catch (OnlineStorageDownload.NoRetoreTargetException e) {
				result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
			} catch (IOException e) {
				result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);

			} catch (Exception e) {
				result = new Pair<Exception, OnlineStorageDownload.DownloadInfo>(e, null);
			}

			return result;
		}

		@Override
		protected void onPostExecute(
				Pair<Exception, OnlineStorageDownload.DownloadInfo> result) {
			OnlineStorageFileInfoAdapter adapter =
					(OnlineStorageFileInfoAdapter)mLstRestoreFiles.getAdapter();

			if (mmCancelDownload) {
				// キャンセルされた場合は、取得済みデータを削除し、
				// チェック不可にする。
				// エラーメッセージは表示しない。
				Log.d(TAG, "received donwload cancel");
				// A cancelled download makes the row unavailable and deletes any partial local
				// files, without showing a message. The row can still be clicked again.
				mmOnlineStorageFileInfo.checkState = CHECK_STATE_UNAVAILABLE;
				adapter.notifyDataSetChanged();
				this.deleteDownloadFailFile();

				if (mmProgressDialog != null) {
					mmProgressDialog.onDismiss(mmProgressDialog.getDialog());
				}
				showMe();

			} else if (result != null && result.first == null) {
				// 現在選択中のファイル情報を設定
				if (mSelectedOnlineFileInfo != null) {
					mSelectedOnlineFileInfo.checkState = CHECK_STATE_UNCHECKED;
				}
				mSelectedOnlineFileInfo = mmOnlineStorageFileInfo;
				mmOnlineStorageFileInfo.checkState = CHECK_STATE_CHECKED;
				mmOnlineStorageFileInfo.password = BackupApplication.archivePassword;

				// 選択ボタン有効化
				mBtnSelect.setEnabled(true);
				adapter.notifyDataSetChanged();

				if (mmProgressDialog != null) {
					mmProgressDialog.onDismiss(mmProgressDialog.getDialog());
				}

				showMe();

			} else {
				// 失敗した場合は選択不可とする。
				mmOnlineStorageFileInfo.checkState = CHECK_STATE_UNAVAILABLE;
				adapter.notifyDataSetChanged();

				// The order of these checks matters. FileNotFoundException and ZipException both
				// extend IOException, so each must be tested before the plain IOException branch,
				// or they would be shown as message 32.
				if (result.first instanceof FileNotFoundException) {
					// 復元データ取得失敗通知
					showMessageDialog(31);
				} else if (result.first instanceof OnlineStorageDownload.FileExistsException) {
					// 復元データ取得失敗通知
					showMessageDialog(31);
				} else if (result.first instanceof OnlineStorageDownload.NoAccountException) {
					showMessageDialog(31);
				} else if (result.first instanceof OnlineStorageDownload.InvalidFileException) {
					// 正しくないファイルです
					showMessageDialog(34);
				} else if (result.first instanceof OnlineStorageDownload.NoRetoreTargetException) {
					// 復元に失敗したデータを削除し、
					// wifi接続を促す。
					deleteDownloadFailFile();
					showMessageDialog(48);
				} else if(result.first instanceof ZipException){
					// zip解凍エラーになった時
					// IOExceptionよりも先にもってくる
					ReScanAsyncTask task = new ReScanAsyncTask();
					task.execute(mmOnlineStorageFileInfo);
				} else if (result.first instanceof IOException) {
					// ファイルエラー
					showMessageDialog(32);
				} else {
					showMessageDialog(31);
				}

				if (mmProgressDialog != null) {
					mmProgressDialog.onDismiss(mmProgressDialog.getDialog());
				}
			}

			// Cleared on every path, so the next row click can start a new download.
			mGetRestoreFileTask = null;
		}

		/**
		 * Deletes only files that exist. When the remote entry has a media file but no app file,
		 * the media path is built from the entry's own file name.
		 */
		private void deleteDownloadFailFile() {
			if (mmOnlineStorageFileInfo != null) {

				if (mmOnlineStorageFileInfo.onlineStorageHistory.appFile != null &&
						mmOnlineStorageFileInfo.onlineStorageHistory.appFile.fileName != null) {
					Log.d(TAG, "appFile:delete");
					// Local names come from the remote app file name with the "_app_data.zip"
					// suffix removed; "x_app_data.zip" gives "x". The media path is built from the
					// same app file name, or from the history's file name when there is no app file.
					File f = AppUtil.getLocalAppFile(
							mStorageType,
							mmOnlineStorageFileInfo.
									onlineStorageHistory.appFile.fileName.
									replace("_app_data.zip", ""));
					if(f != null && f.exists()){
						f.delete();
					}
				}

				if (mmOnlineStorageFileInfo.onlineStorageHistory.mediaFile != null &&
						mmOnlineStorageFileInfo.onlineStorageHistory.mediaFile.fileName != null) {
					Log.d(TAG, "mediaFile:delete");
					File f = AppUtil.getLocalMediaFile(
							mStorageType,
							mmOnlineStorageFileInfo.onlineStorageHistory.appFile == null
									? mmOnlineStorageFileInfo.onlineStorageHistory.fileName
									: mmOnlineStorageFileInfo.
									onlineStorageHistory.appFile.fileName.
									replace("_app_data.zip", ""));
					if(f != null && f.exists()){
						f.delete();
					}
				}
			}
		}

		/**
		 * Sets the flag first, then passes it on if the download object exists. If cancel comes
		 * before doInBackground has created that object, only the flag is set, and it is checked
		 * once download() returns.
		 */
		public void cancelDownload() {
			mmCancelDownload = true;
			if (mmOnlineStorageDownload != null) {
				mmOnlineStorageDownload.setDownloadCancel(mmCancelDownload);
			}
		}
	}

	/**
	 * Imports the downloaded local archives into the history tables through the temporary tables
	 * and reloads that backup's history. When no error occurs, it checks the row. If the result
	 * has no restorable data, the files are deleted and message 33 is shown. Any other failure
	 * brings up a password prompt; OK stores the password globally and runs a new task with
	 * retryFlag set.
	 */
	private class ReScanAsyncTask extends AsyncTask<OnlineStorageFileInfo, Void,
		Pair<Exception, OnlineStorageFileInfo>>{

		private JSDialogFragment mmDialogFragment;
		private OnlineStorageFileInfo mmOnlineStorageFileInfo;
		/**
		 * The local files this task tried to import. They are deleted when there is nothing to
		 * restore or when the password prompt is cancelled.
		 */
		private List<File> mmFiles = new ArrayList<File>();

		/**
		 * Set only on tasks started from the password prompt, so the prompt shown after a further
		 * failure displays its error line.
		 */
		public boolean retryFlag = false;

		@Override
		protected void onPreExecute() {
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setTitleResId(R.string.title_getting_histories);
			builder.setSpinnerVisible(true);
			builder.setMessageResId(R.string.message_wait);
			builder.setCancelable(false);

			mmDialogFragment = builder.create();
			mmDialogFragment.show(getSupportFragmentManager(),TAG);

			// メッセージが見えないように非表示
			hideMe();
		}

		@Override
		protected Pair<Exception, OnlineStorageFileInfo> doInBackground(
				OnlineStorageFileInfo... params) {

			// Expects exactly one entry and uses params[0] without a length check.
			mmOnlineStorageFileInfo = params[0];

			SQLiteDatabase db = mDbHelper.getReadableDatabase();

			File appFile = AppUtil.getLocalAppFile(
					mStorageType, mmOnlineStorageFileInfo.onlineStorageHistory.fileName);
			mmFiles.add(appFile);
			File mediaFile = null;
			// The media archive is imported only when the remote backup has one and it was chosen
			// for download.
			if (mmOnlineStorageFileInfo.onlineStorageHistory.mediaFile != null &&
					mmOnlineStorageFileInfo.onlineStorageHistory.isMediaFileDownload) {
				mediaFile = AppUtil.getLocalMediaFile(
						mStorageType, mmOnlineStorageFileInfo.onlineStorageHistory.fileName);
				mmFiles.add(mediaFile);
			}
			String historyUid = "";
			History history = null;

			try {
				// 不正な情報を排除するために、一時領域をクリアする。
				clearTemporaries(db);

				// Each file is imported in turn, and the uid from the last file is the one queried
				// below.
				for (File f : mmFiles) {
					historyUid = insertHistoryTmp(mContext, db, f);
				}
				// Moves the temporary rows into the real tables. The counts it returns are not
				// read here, because the check below counts again from the reloaded rows.
				insertHistory(mContext, db);
				// 一時保管領域からデータをクリアする。
				clearTemporaries(db);
				//////////////////////////////////
				// DB更新の反映

				StringBuilder table = new StringBuilder();
				table.append("t_history h");
				table.append(" INNER JOIN t_history_detail d");
				table.append(" ON h." + HistoryColumns.UID.name);
				table.append(" = d." + HistoryDetailColumns.UID.name);

				String[] columns = new String[] {
						"h." + HistoryColumns.UID.name,
						"h." + HistoryColumns.STORAGE_TYPE.name,
						"h." + HistoryColumns.BACKUP_TYPE.name,
						"h." + HistoryColumns.SCHEDULE_FLAG.name,
						"h." + HistoryColumns.FILE_NAME.name,
						"h." + HistoryColumns.FILE_SIZE.name,
						"h." + HistoryColumns.START_DATETIME.name,
						"h." + HistoryColumns.ELAPSED_TIME.name,
						"h." + HistoryColumns.RESULT_FLAG.name,
						"h." + HistoryColumns.RESULT_MESSAGE.name,
						"d." + HistoryDetailColumns.DATA_GROUP_TYPE.name,
						"d." + HistoryDetailColumns.DATA_TYPE.name,
						"d." + HistoryDetailColumns.DATA_COUNT.name,
						"d." + HistoryDetailColumns.DATA_SIZE.name,
						"d." + HistoryDetailColumns.RESULT_FLAG.name,
						"d." + HistoryDetailColumns.RESULT_MESSAGE.name };
				StringBuilder selection = new StringBuilder();
				selection.append("h." + HistoryColumns.UID.name + " = ?");

				// order
				StringBuilder orderby = new StringBuilder();
				orderby.append("h." + HistoryColumns.START_DATETIME.name + " DESC,");
				orderby.append("h." + HistoryColumns.UID.name + " ASC");

				Cursor cursor = db.query(table.toString(), columns, selection.toString(),
						new String[]{ historyUid }, null, null, orderby.toString());
				try {
				// The result of moveToFirst is not checked. With no rows the getString below
				// throws, the outer catch turns that into an error result, and onPostExecute then
				// shows the password prompt.
				cursor.moveToFirst();

				int count = 0;
				int mediaCount = 0;

				history = new History();
				history.uid = cursor.getString(0);
				history.storageType = cursor.getInt(1);
				history.backupType = cursor.getInt(2);
				history.scheculeFlag = cursor.getInt(3);
				history.fileName = cursor.getString(4).split(":")[0];
				history.fileSize = cursor.getLong(5);
				history.startDatetime = cursor.getLong(6);
				history.elapsedTime = cursor.getLong(7);
				history.resultFlag = cursor.getInt(8);
				history.resultMessage = cursor.getString(9);
				history.systemAppContents = new ArrayList<HistoryDetail>();
				history.otherContents = new ArrayList<HistoryDetail>();

				do {
					// 内容情報
					HistoryDetail historyDetail = new HistoryDetail();
					historyDetail.dataGroupType = cursor.getInt(10);
					historyDetail.dataType = cursor.getInt(11);
					historyDetail.dataCount = cursor.getInt(12);
					historyDetail.dataSize = cursor.getLong(13);
					historyDetail.resultFlag = cursor.getInt(14);
					historyDetail.resultMessage = cursor.getString(15);

					// システムアプリデータの場合、システムアプリデータリストへ
					if (historyDetail.dataGroupType == 2) {
						history.systemAppContents.add(historyDetail);
					} else {
						history.otherContents.add(historyDetail);
					}

					// Details with group type 8, 16 or 32 are counted as media for the Wi-Fi check
					// below.
					switch (cursor.getInt(10)) {
					// メディアデータがあるかどうかチェック
					case 8:
					case 16:
					case 32:
						mediaCount++;
					}
					count++;

				} while (cursor.moveToNext());

				// データが１件以上あり、Wi-Fi接続しているかメディアがない場合。
				if (count != 0
						&& (Util.isConnectedToWifi(mContext) || mediaCount == 0)) {
					mmOnlineStorageFileInfo.history = history;
					return new Pair<Exception, OnlineStorageFileInfo>(
							null,
							mmOnlineStorageFileInfo);
				} else {
					return new Pair<Exception, OnlineStorageFileInfo>(
							new OnlineStorageDownload.NoRetoreTargetException(), null);
				}
				} finally {
					cursor.close();
				}

			} catch (Exception e) {
				Log.e(TAG, "", e);
				// Every failure, including a bad password, a broken archive or a missing history,
				// returns the exception. All of them except NoRetoreTargetException lead to the
				// password prompt.
				return new Pair<Exception, OnlineStorageFileInfo>(e, null);
			}
		}

		@Override
		protected void onPostExecute(
				Pair<Exception, OnlineStorageFileInfo> result) {

			OnlineStorageFileInfoAdapter adapter =
					(OnlineStorageFileInfoAdapter)mLstRestoreFiles.getAdapter();

			// Same success handling as GetRestoreFileTask: the row becomes the single checked
			// selection and stores the current global password.
			if (result != null && result.first == null) {
				// 現在選択中のファイル情報を設定
				if (mSelectedOnlineFileInfo != null) {
					mSelectedOnlineFileInfo.checkState = CHECK_STATE_UNCHECKED;
				}
				mSelectedOnlineFileInfo = mmOnlineStorageFileInfo;
				mmOnlineStorageFileInfo.checkState = CHECK_STATE_CHECKED;
				mmOnlineStorageFileInfo.password = BackupApplication.archivePassword;

				// 選択ボタン有効化
				mBtnSelect.setEnabled(true);
				adapter.notifyDataSetChanged();

				if (mmDialogFragment != null) {
					mmDialogFragment.onDismiss(mmDialogFragment.getDialog());
				}

				showMe();

			} else if(result.first instanceof OnlineStorageDownload.NoRetoreTargetException){
				// 復元対象がない場合は
				// ファイルを削除してWifi接続を促す
				for (File f : mmFiles) {
					if (f.exists()) {
						// ファイルの削除
						f.delete();
					}
				}
				showMessageDialog(33);
				if (mmDialogFragment != null){
					mmDialogFragment.onDismiss(mmDialogFragment.getDialog());
				}
				return;
			} else {
				// チェック不可状態
				mmOnlineStorageFileInfo.checkState = CHECK_STATE_UNAVAILABLE;
				adapter.notifyDataSetChanged();

				// パスワードを求める
				JSDialogFragment.Builder builder = new JSDialogFragment.Builder();

				// 入力されるまでキャンセルを許さない
				builder.setCancelable(false);

				View dialogView = mInflater.inflate(R.layout.dialog_confirm_password, null);

				final TextView txtErrorMessage = (TextView) dialogView.findViewById(R.id.txt_error_message);
				final TextView txtFileName = (TextView) dialogView.findViewById(R.id.txt_file_name);
				final EditText edtPassword = (EditText) dialogView.findViewById(R.id.edt_password);
				final Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
				final Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

				builder.setView(dialogView);
				final JSDialogFragment passwordDialog = builder.create();
				// The first prompt hides the error line, and a prompt after a retry shows it.
				if(retryFlag){
					txtErrorMessage.setVisibility(View.VISIBLE);
				}else{
					txtErrorMessage.setVisibility(View.GONE);
				}
				txtFileName.setText(getString(R.string.label_filename)
						+ getString(R.string.word_separator_backup_item_info)
						+ mmOnlineStorageFileInfo.onlineStorageHistory.fileName);

				final View.OnClickListener ok = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String password = edtPassword.getText().toString();
						if (!TextUtils.isEmpty(password)) {
							if (passwordDialog != null) {
								// The password is stored globally before the retry because
								// insertHistoryTmp reads it from
								// BackupApplication.archivePassword, not from this dialog.
								BackupApplication.archivePassword = password;

								// パスワードダイアログは閉じる。
								passwordDialog.onDismiss(passwordDialog.getDialog());

								// リトライ
								ReScanAsyncTask task = new ReScanAsyncTask();
								task.retryFlag = true;
								task.execute(mmOnlineStorageFileInfo);
							}
						}
					}
				};
				// Cancel deletes the imported local files and brings the activity window back. The
				// row stays unavailable, but it can be clicked again.
				final View.OnClickListener cancel = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (passwordDialog != null) {
							passwordDialog.onDismiss(passwordDialog.getDialog());
							for (File f : mmFiles) {
								if (f.exists()) {
									// ファイルの削除
									f.delete();
								}
							}
						}
						showMe();
					}
				};

				edtPassword.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (TextUtils.isEmpty(s)) {
							btnOk.setEnabled(false);
						} else {
							btnOk.setEnabled(true);
						}
					}
				});

				btnOk.setEnabled(false);
				btnOk.setOnClickListener(ok);
				btnCancel.setOnClickListener(cancel);

				// Show password enter dialog.
				passwordDialog.show(getSupportFragmentManager(),TAG);

				// The spinner is closed only after the password prompt is shown.
				if(mmDialogFragment != null){
					mmDialogFragment.onDismiss(mmDialogFragment.getDialog());
				}

			}
		}

		/**
		 * 一時データをクリアします。
		 * 
		 * @param db
		 *            データベース
		 */
		private void clearTemporaries(SQLiteDatabase db) {
			// ──────────────────────────────
			// 一時領域のクリーニング
			// ──────────────────────────────
			db.delete("t_tmp_history", null, null);
			// Empties all six temporary tables outside any transaction, so a failure partway can
			// leave some of them filled.
			db.delete("t_tmp_history_detail", null, null);
			db.delete("t_tmp_history_user_app_data", null, null);
			db.delete("t_tmp_index_log", null, null);
			db.delete("t_tmp_index_app", null, null);
			db.delete("t_tmp_index_music", null, null);
		}

		/**
		 * Loads one archive's metadata and CSV records into the temporary tables and returns the
		 * backup's uid. If the temporary history already holds that uid, it returns at once
		 * without reading anything. Any other stored-history or read error is thrown to the
		 * caller.
		 */
		private String insertHistoryTmp(Context context, final SQLiteDatabase db, File f) throws IOException {

			String p = BackupApplication.archivePassword;
			Integer st = AppUtil.getStorageTypeOf(f);
			// The storage type is worked out from the file's location. A file outside any known
			// location throws an IOException, which the task reports as an error.
			if (st == null) {
				throw new IOException(String.format(
						"cannot detect storage type of %s", f.getAbsolutePath()));
			}
			LocalZipSource source;
			// An empty current password opens the archive without one. Otherwise the password last
			// stored in BackupApplication.archivePassword is used.
			if (TextUtils.isEmpty(p)) {
				// The archive is opened through a LocalZipSource that the finally block at the end
				// terminates, whether the import succeeds or fails.
				source = HtmlDataOutput.openZip(context, f, null);
			} else {
				source = HtmlDataOutput.openZip(context, f, p);
			}
			try {
				BackupMetadata meta = AbstractCsvPackager.doLoadMetadata(source);

				Cursor cursor = db.query("t_tmp_history", null,
						TmpHistoryColumns.UID + " = ?",
						new String[] { meta.getUid() }, null, null, null);
				try {
					// If a second archive of the same backup carries the same uid, the early
					// return here skips reading its records a second time.
					if (cursor.moveToNext()) {
						return meta.getUid();
					}
					// The "result" entry must add at least one row to t_tmp_history, or the
					// archive is treated as an I/O error.
					int count = AbstractCsvPackager.readRecords(source
							.openStreamFor("result"), db, null,
							"t_tmp_history",
							HistoryColumns.COLUMNS, true, null);

					if (count == 0) {
						throw new IOException(String.format("missing results in %s", f.getAbsolutePath()));
					}

					Cursor inserted = db.query("t_tmp_history",
							new String[] { TmpHistoryColumns.STORAGE_TYPE.name },
							TmpHistoryColumns.UID + " = ? ",
							new String[] { meta.getUid() }, null, null, null);
					try {
						inserted.moveToFirst();
						// Histories of storage types 4, 5 and 7 keep their recorded storage type.
						// Any other type is overwritten with the type of the folder the file was
						// found in.
						switch (inserted.getInt(0)) {
						// オンラインストレージの場合はストレージは変更しない
						case 4:
						case 5:
						case 7:
							break;
						// それ以外の場合はストレージの種別を更新
						default:
							ContentValues values = new ContentValues();
							values.put(TmpHistoryColumns.STORAGE_TYPE.name, st);
							db.update("t_tmp_history", values,
									TmpHistoryColumns.UID + " = ? ",
									new String[] { meta.getUid() });
							break;
						}
					} finally {
						inserted.close();
					}

					// The detail, user app data, app index and music index entries each go into
					// their own temporary table.
					AbstractCsvPackager.readRecords(source,
							"result_detail", db, null,
							"t_tmp_history_detail",
							HistoryDetailColumns.COLUMNS);

					AbstractCsvPackager.readRecords(source,
							"result_user_app_data", db, null,
							"t_tmp_history_user_app_data",
							HistoryUserAppDataColumns.COLUMNS);

					AbstractCsvPackager.readRecords(source,
							"app_index.csv", db, null,
							"t_tmp_index_app",
							IndexAppColumns.COLUMNS);
					AbstractCsvPackager.readRecords(source,
							"music_index.csv", db, null,
							"t_tmp_index_music",
							IndexMusicColumns.COLUMNS);

					// ログインデックスの抽出処理
					final BackupMetadata meta0 = meta;
					// Runs the log index extractor in temporary mode with a minimal BackupContext.
					// Only the database and the metadata are supplied; every other getter returns
					// null or Integer.MIN_VALUE, and setBackupMmsPartSize does nothing.
					IndexLogExtractor ex =
							IndexClient.getExtractor(IndexLogExtractor.class);
					ex.setTemporary(true);
					ex.extract(new BackupContext(context) {
						@Override
						public SQLiteDatabase getInternalDatabase() {
							return db;
						}

						@Override
						public SQLiteDatabase getTemporaryDatabase() {
							return null;
						}

						@Override
						public BackupMetadata getMetadata() {
							return meta0;
						}

						@Override
						public Long getBackupId() {
							return null;
						}

						@Override
						public BackupDestination getMediaDestination() {
							return null;
						}

						@Override
						public BackupDestination getAppDestination() {
							return null;
						}

						@Override
						public void setBackupMmsPartSize(long size) {
						}

						@Override
						public Long getBackupMmsPartSize() {
							return null;
						}
						@Override
						public int getOperationType() {
							return Integer.MIN_VALUE;
						}
						@Override
						public int getDestination() {
							return Integer.MIN_VALUE;
						}
					});

					return meta.getUid();

				} finally {
					cursor.close();
				}

			} finally {
				source.terminate();
			}
		}

		/**
		 * 履歴を挿入します。
		 * 
		 * @param context
		 *            コンテキスト
		 * @param db
		 *            データベース
		 * @return カウント
		 * @throws IOException
		 *             入出力エラー
		 */
		private Pair<Integer, Integer> insertHistory(Context context,
				SQLiteDatabase db) throws IOException {
			// Copies every temporary table into its real table in one transaction. Each INSERT ...
			// SELECT skips uids already present in the target, so importing the same backup again
			// adds no rows. Returns counts of successful settings/app-data details and media
			// details for the imported uids.
			db.beginTransaction();
			try {
				// 履歴
				{
					String allColumns = TextUtils.join(",",
							HistoryColumns.COLUMNS);
					StringBuilder insertingColumns = null;
					for (ColumnDefinition c : HistoryColumns.COLUMNS) {
						if (insertingColumns == null) {
							insertingColumns = new StringBuilder();
						} else {
							insertingColumns.append(",");
						}
						// The _ID column is selected as NULL, so the temporary row's id is never
						// copied. For example, columns [_id, uid, storage_type] select
						// "NULL,uid,storage_type".
						if (c.name.equals(HistoryColumns._ID.name)) {
							insertingColumns.append("NULL");
						} else {
							insertingColumns.append(c.name);
						}
					}
					String sql = " INSERT INTO t_history (" + allColumns
							+ ") " + " SELECT "
							+ insertingColumns.toString() + " FROM t_tmp_history "
							+ " WHERE " + " " + TmpHistoryColumns.UID
							+ " NOT IN "
							+ " (SELECT " + HistoryColumns.UID + " FROM t_history) ";
					db.execSQL(sql);
				}

				// 履歴アカウント
				{
					String allColumns = TextUtils.join(",", new String[] {
							HistoryAccountColumns.UID.name,
							HistoryAccountColumns.LOGIN_ID.name });
					String fromColumns = TextUtils.join(",", new String[] {
							TmpHistoryColumns.UID.name,
							TmpHistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name });
					// Account rows are created only for temporary histories that have an account
					// name and whose uid has no account row yet.
					String sql = " INSERT INTO t_history_account ("
							+ allColumns + ") " + " SELECT " + fromColumns
							+ " FROM t_tmp_history "
							+ " WHERE " + " " + TmpHistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name + " IS NOT NULL "
							+ "   AND " + TmpHistoryColumns.UID + " NOT IN "
							+ " (SELECT " + HistoryAccountColumns.UID
							+ " FROM t_history_account) ";
					db.execSQL(sql);
				}

				// 履歴詳細
				{
					String allColumns = TextUtils.join(",",
							HistoryDetailColumns.COLUMNS);
					StringBuilder insertingColumns = null;
					for (ColumnDefinition c : HistoryDetailColumns.COLUMNS) {
						if (insertingColumns == null) {
							insertingColumns = new StringBuilder();
						} else {
							insertingColumns.append(",");
						}
						if (c.name.equals(HistoryDetailColumns._ID.name)) {
							insertingColumns.append("NULL");
						} else {
							insertingColumns.append(c.name);
						}
					}
					// The uid filter applies to the whole table, so if any detail row already
					// exists for a uid, none of the imported details for that uid are added.
					String sql = " INSERT INTO t_history_detail ("
							+ allColumns + ") " + " SELECT "
							+ insertingColumns.toString() + " FROM t_tmp_history_detail "
							+ " WHERE " + " " + TmpHistoryDetailColumns.UID
							+ " NOT IN "
							+ " (SELECT " + HistoryDetailColumns.UID
							+ " FROM t_history_detail) ";
					db.execSQL(sql);
				}

				int count = 0;
				int mediaCount = 0;
				// 取り込んだ履歴詳細の件数を数える
				String countSql = "select * from t_history_detail where " + HistoryDetailColumns.UID
						+ " IN (SELECT " + TmpHistoryDetailColumns.UID + " FROM t_tmp_history_detail) ";
				Cursor cursor = db.rawQuery(countSql, null);
				while(cursor.moveToNext()){
					if("0".equals(cursor.getString(6))){
						switch (cursor.getInt(2)) {
						// 設定項目、アプリデータをカウント
						case 2:
							count++;
							break;
						case 8:
						case 16:
						case 32:
							mediaCount++;
							break;
						}
					}
				}
				cursor.close();

				Pair<Integer, Integer> ret = new Pair<Integer, Integer>(count, mediaCount);

				// ユーザアプリデータ
				{
					String allColumns = TextUtils.join(",",
							HistoryUserAppDataColumns.COLUMNS);
					StringBuilder insertingColumns = null;
					for (ColumnDefinition c : HistoryUserAppDataColumns.COLUMNS) {
						if (insertingColumns == null) {
							insertingColumns = new StringBuilder();
						} else {
							insertingColumns.append(",");
						}
						if (c.name.equals(HistoryUserAppDataColumns._ID.name)) {
							insertingColumns.append("NULL");
						} else {
							insertingColumns.append(c.name);
						}
					}
					String sql = " INSERT INTO t_history_user_app_data"
							+ " (" + allColumns + ") " + " SELECT "
							+ insertingColumns.toString() + " FROM t_tmp_history_user_app_data"
							+ " " + " WHERE " + " "
							+ TmpHistoryUserAppDataColumns.UID + " NOT IN "
							+ " (SELECT "
							+ HistoryUserAppDataColumns.UID + " FROM t_history_user_app_data) ";
					db.execSQL(sql);
				}

				// ログインデックス
				{
					String allColumns = TextUtils.join(",",
							IndexLogColumns.COLUMNS);
					// The index tables are copied column for column, including their id columns,
					// unlike the history tables, which use NULL for _ID.
					String sql = " INSERT INTO t_index_log (" + allColumns
							+ ") " + " SELECT " + allColumns + " FROM t_tmp_index_log "
							+ " WHERE " + " " + TmpIndexLogColumns.UID
							+ " NOT IN "
							+ " (SELECT " + IndexLogColumns.UID + " FROM t_index_log) ";
					db.execSQL(sql);
				}

				// アプリインデックス
				{
					String allColumns = TextUtils.join(",",
							IndexAppColumns.COLUMNS);
					String sql = " INSERT INTO t_index_app (" + allColumns
							+ ") " + " SELECT " + allColumns + " FROM t_tmp_index_app "
							+ " WHERE " + " " + TmpIndexAppColumns.UID
							+ " NOT IN "
							+ " (SELECT " + IndexAppColumns.UID + " FROM t_index_app) ";
					db.execSQL(sql);
				}

				// ミュージックインデックス
				{
					String allColumns = TextUtils.join(",",
							IndexMusicColumns.COLUMNS);
					String sql = " INSERT INTO t_index_music (" + allColumns
							+ ") " + " SELECT " + allColumns + " FROM t_tmp_index_music "
							+ " WHERE " + " " + TmpIndexMusicColumns.UID
							+ " NOT IN "
							+ " (SELECT " + IndexMusicColumns.UID + " FROM t_index_music) ";
					db.execSQL(sql);
				}

				// ──────────────────────────────
				// 復元ファイル存在フラグの更新
				// ──────────────────────────────
				String existsWhere = "            WHERE t." + TmpHistoryColumns.UID + " ="
						+ " t_history." + HistoryColumns.UID + ") ";
				// Recomputes file_exist_flag for every history row, not just the imported ones. A
				// row is set to 1 when its uid is in t_tmp_history, and every other history is set
				// to 0.
				String updateSql = "UPDATE t_history SET "
						// 復元ファイル存在フラグ
						+ "file_exist_flag =  "
						+ " (CASE WHEN EXISTS      "
						+ "     (SELECT 'x' FROM t_tmp_history"
						+ " t " + existsWhere
						+ "        THEN 1 ELSE 0 END) ";
				db.execSQL(updateSql);

				// Marked successful only after every statement has run. An exception skips this
				// line, so endTransaction rolls the whole import back.
				db.setTransactionSuccessful();

				return ret;
			} finally {
				db.endTransaction();
			}
		}
	}

}
