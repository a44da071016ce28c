/*
 * Lists backup histories that still have app or media files on disk, lets the user tick the ones
 * to delete, and removes their files with progress and a result summary. onResume is the only
 * place the two background tasks are executed. The history-refresh task may first sync with an
 * index server, then scans local backup folders, then joins t_history with t_history_detail to
 * build the adapter. The Delete button leads through a confirmation and a writability check before
 * the delete task is created. mAdapter, the shared progress dialog field and the success, error
 * and total counters are shared between the UI code, both tasks and the result dialogs.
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
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

/**
 * Acts as the scanner's PasswordListener, so a password-protected archive found while refreshing
 * triggers requestPassword and waits for the callback to be answered or cancelled.
 */
public class CsDeleteMenuActivity extends BaseCustomModeActivity implements
		LocalBackupFileScanner.PasswordListener {

	private static final String TAG = CsDeleteMenuActivity.class.getSimpleName();

	/**
	 * Every history query in this activity reads from the "internal" helper instance.
	 */
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper
			.getInstance("internal");

	private DeleteListAdapter mAdapter;

	/**
	 * The delete task resets the success and error counts, counts per item, and recomputes the
	 * error count on cancel; the total is set from the UI thread. Dialog 29 shows error count
	 * against total.
	 */
	private int mSuccessCount;
	private int mErrorCount;
	private int mTotalCount;

	private CheckBox mChkDeleteAllExceptLatest;
	private LinearLayout mLlDeleteAllExceptLatest;

	/**
	 * 最新履歴以外の項目を一括選択するイベント中かどうか
	 */
	private boolean mCheckingDeleteAllExceptLatest = false;

	private ListView mLvDelete;
	private Button mBtnBack;
	private Button mBtnDelete;

	private RefreshHistoriesAsyncTask mRefreshHistoriesAsyncTask;
	private DeleteBackupFilesAndBackupHistoriesAsyncTask mDeleteBackupFilesAndBackupHistoriesAsyncTask;

	/**
	 * The pending password callback is kept here so onPause can cancel it if the activity leaves
	 * the foreground while the scanner is waiting.
	 */
	private LocalBackupFileScanner.PasswordListener.PasswordCallback mLatestPasswordCallback = null;
	
	private static final String DIALOG_TAG = CsDeleteMenuActivity.class.getSimpleName();
	/**
	 * Shared by both tasks for their wait or progress dialog; whichever task last ran onPreExecute
	 * owns it, and each task dismisses it when it ends.
	 */
	private JSDialogFragment mDialogFragment;
	private JSDialogFragment mPasswordCallbackDialogFragment;

	/**
	 * Created anew in every onResume and cancelled and cleared in onPause; the refresh task reads
	 * this field, so a scan after pausing finds null and skips.
	 */
	private LocalBackupFileScanner mScanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_delete_menu);

		mChkDeleteAllExceptLatest = (CheckBox) findViewById(R.id.chk_delete_all_except_latest);
		// Only the checking direction acts: item 0 is the newest history, because the list is
		// ordered by start time descending, so it is cleared and every other item is ticked.
		// Unticking the box leaves the selections as they are.
		mChkDeleteAllExceptLatest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With an empty adapter there is no latest item to keep, so nothing happens.
				if (isChecked && mAdapter != null && 1 <= mAdapter.getCount()) {
					mCheckingDeleteAllExceptLatest = false;
					mAdapter.getItem(0).check = false;
					for (int i = 1; i < mAdapter.getCount(); i++) {
						mAdapter.getItem(i).check = true;
					}
					// Rebinding rows calls getView, which detaches each row listener before
					// setChecked, so the bulk update does not loop back into the row handler that
					// would untick this box.
					mAdapter.notifyDataSetChanged();
					mCheckingDeleteAllExceptLatest = false;
				}
			}
		});

		mLlDeleteAllExceptLatest = (LinearLayout) findViewById(R.id.ll_delete_all_except_latest);
		// Clicking anywhere in the surrounding layout toggles the checkbox, which fires the
		// listener above.
		mLlDeleteAllExceptLatest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChkDeleteAllExceptLatest.setChecked(!mChkDeleteAllExceptLatest
						.isChecked());
			}
		});

		mLvDelete = (ListView) findViewById(R.id.lv_delete);

		//-------------------------------------------------------------
		//ボタン
		//-------------------------------------------------------------
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		// Scans for at least one ticked item; if there is one it shows confirmation dialog 26,
		// otherwise message dialog 27 saying nothing is selected.
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = false;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if (mAdapter.getItem(i).check) {
						isChecked = true;
						break;
					}
				}
				if (isChecked) {
					showInformationDialog(26, null);
				} else {
					showMessageDialog(27);
				}
			}
		});

		//-------------------------------------------------------------
		//非同期処理
		//-------------------------------------------------------------
		mRefreshHistoriesAsyncTask = new RefreshHistoriesAsyncTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh scanner per resume, because onPause cancels and discards the previous one.
		mScanner = new LocalBackupFileScanner(this);

		//データ削除
		if (mDeleteBackupFilesAndBackupHistoriesAsyncTask != null
				&& !mDeleteBackupFilesAndBackupHistoriesAsyncTask.isStarted) {
			mDeleteBackupFilesAndBackupHistoriesAsyncTask.execute(new Void[] { null });
		//データ取得
		} else if (mRefreshHistoriesAsyncTask != null && !mRefreshHistoriesAsyncTask.isStarted) {
			mRefreshHistoriesAsyncTask.execute(new Void[] { null });
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling the scanner and any pending password request in this order stops a background
		// scan from blocking on a dialog that is no longer shown.
		if (mScanner != null) {
			mScanner.cancel();
			mScanner = null;
		}
		if (mLatestPasswordCallback != null) {
			try {
				// The field is cleared only if onCancel returns normally; any exception thrown
				// from the callback is ignored.
				mLatestPasswordCallback.onCancel();
				mLatestPasswordCallback = null;
			} catch (Exception e) {
				/* ignore */
			}
		}
		// Dismisses the password dialog so it does not remain open after the callback was
		// cancelled.
		if(mPasswordCallbackDialogFragment != null){
			mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment.getDialog());
		}
	}

	@Override
	protected Builder onCreateMessageDialog(int dialogID, Bundle extra) {
		Builder builder = null;
		switch (dialogID) {
		// Shown by the refresh task when no deletable history is found; the message includes the
		// current external directory, and the positive button opens a folder picker with request
		// code 16, seeded with that directory's path.
		case 22:
			//復元できるデータが存在しません
			String messageRetry = getString(R.string.message_backupdata_confirm_retry,
					StorageHelper.getExternalDir());
			builder = new Builder();
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessage(messageRetry);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.button_setting_sdcard, new OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent(mContext, FolderSelectSdcardpathActivity.class);
					intent.putExtra("jp.co.milarix.backup.FolderSelectActivity.EXTRA_INIT_FOLDERPATH",
							StorageHelper.getExternalDir().getPath());
					startActivityForResult(intent, 16);
				}
			});
			builder.setNegativeButton(R.string.button_cancel, null);
			break;
		// Shown when Delete is pressed with nothing ticked.
		case 27:
			//削除対象が選択されていません
			builder = new Builder();
			builder.setTitleResId(R.string.title_confirm);
			builder.setMessageResId(R.string.message_delete_backup_not_selected);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.button_close, null);
			break;
		// Shown from confirmation dialog 26 when some selected storage root cannot be written.
		case 28:
			//エラーダイアログを表示します
			builder = new Builder();
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_storage_not_writable);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, null);
			break;
		default:
			builder = super.onCreateMessageDialog(dialogID, extra);
		}
		return builder;
	}

	@Override
	protected Builder onCreateInformationDialog(int dialogID, Bundle extra) {
		Builder builder = null;
		switch (dialogID) {
		case 26:
			builder = new Builder();
			builder.setMessageResId(R.string.message_confirm_delete_backup);
			builder.setCancelable(true);
			// Before deleting, checks writability once per distinct storage type among the ticked
			// items and stops at the first unwritable root. For example, ticked items on storage
			// types 1, 1 and 6 check two root directories. On success the delete task is only
			// created here; onResume executes it.
			builder.setPositiveButton(R.string.word_delete, new OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					boolean writable = true;
					List<Integer> storageTypeList = new ArrayList<Integer>();
					for (int i = 0; i < mAdapter.getCount(); i++) {
						DeleteItemInfo info = mAdapter.getItem(i);
						if (info.check && !storageTypeList.contains(info.storageType)) {
							File directory = AppUtil.getRootDirectoryOf(info.storageType);
							if (!directory.canWrite()) {
								writable = false;
								break;
							}
							storageTypeList.add(info.storageType);
						}
					}

					// The null check keeps a second confirmation from replacing a delete task that
					// is already pending or running.
					if (writable) {
						if (mDeleteBackupFilesAndBackupHistoriesAsyncTask == null) {
							mDeleteBackupFilesAndBackupHistoriesAsyncTask = new DeleteBackupFilesAndBackupHistoriesAsyncTask();
						}
					} else {
						showMessageDialog(28);
					}
				}
			});
			builder.setNegativeButton(R.string.button_close, null);
			break;
		// Result dialog after a delete with failures, showing error count of total; closing it
		// schedules a list refresh so the failed entries can be reviewed.
		case 29:
			builder = new Builder();
			builder.setCancelable(false);
			builder.setMessageResId(R.string.message_delete_backup_failed);
			builder.setSecondMessage(getString(R.string.format_count_of_total_count, mErrorCount,
					mTotalCount));
			builder.setNegativeButton(R.string.button_close, new OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					if (mRefreshHistoriesAsyncTask == null) {
						mRefreshHistoriesAsyncTask = new RefreshHistoriesAsyncTask();
					}
				}
			});
			break;
		// Result dialog after a delete with no failures; closing it leaves the activity.
		case 30:
			builder = new Builder();
			builder.setCancelable(true);
			builder.setCancelable(false);
			builder.setMessageResId(R.string.message_delete_backup_success);
			builder.setNegativeButton(R.string.button_close, new OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					finish();
				}
			});
			break;
		default:
			builder = super.onCreateInformationDialog(dialogID, extra);
		}
		return builder;
	}

	/**
	 * パスワードが必要なZIPファイル発見時のコールバック・時
	 * @param callback
	 * callback to return user input password.
	 */
	@Override
	public void requestPassword(final LocalBackupFileScanner.PasswordListener.PasswordCallback callback) {
		// A null callback is ignored. The callback becomes the latest one, replacing any earlier
		// reference, so onPause and the buttons act on this request.
		if (callback != null) {
			mLatestPasswordCallback = callback;
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setCancelable(false);
			View v = mInflater.inflate(R.layout.dialog_confirm_password, null);
			TextView txtErrorMessage = (TextView) v.findViewById(R.id.txt_error_message);
			TextView txtFileName = (TextView) v.findViewById(R.id.txt_file_name);
			final EditText edtPassword = (EditText) v.findViewById(R.id.edt_password);
			final Button btnOk = (Button) v.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
			builder.setView(v);
			mPasswordCallbackDialogFragment = builder.create();

			// The first attempt shows no error text; from the second attempt on, the error line
			// tells the user the previous password was rejected.
			if (mLatestPasswordCallback.getAttempt() <= 1) {
				txtErrorMessage.setVisibility(View.GONE);
			} else {
				txtErrorMessage.setVisibility(View.VISIBLE);
			}

			txtFileName.setText(new StringBuilder()
					.append(getString(R.string.label_filename))
					.append(getString(R.string.word_separator_backup_item_info))
					.append(mLatestPasswordCallback.getFile().getName()).toString());

			// Keeps OK disabled while the field is empty; it also starts disabled below because
			// the watcher fires only on changes.
			edtPassword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String password = edtPassword.getText().toString();
					// The dialog is dismissed before the password is handed over, so a further
					// attempt can open a new dialog without this one still showing.
					if (!TextUtils.isEmpty(password) && mLatestPasswordCallback != null) {
						if (mPasswordCallbackDialogFragment != null) {
							mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment.getDialog());
						}
						mLatestPasswordCallback.onPassword(password);
					}
				}
			});

			// Cancel dismisses the dialog and tells the scanner no password will come.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPasswordCallbackDialogFragment != null) {
						mPasswordCallbackDialogFragment.onDismiss(mPasswordCallbackDialogFragment.getDialog());
					}
					mLatestPasswordCallback.onCancel();
				}
			});

			mPasswordCallbackDialogFragment.show(getSupportFragmentManager(), TAG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the folder picker opened by dialog 22, with extras
		// present, schedules a new history refresh.
		switch (requestCode) {
		case 16:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if (mRefreshHistoriesAsyncTask == null) {
						mRefreshHistoriesAsyncTask = new RefreshHistoriesAsyncTask();
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//------------------------------------------------------------------------------------------
	//履歴の取得
	//------------------------------------------------------------------------------------------
	/**
	 * インデックスサーバーとの同期（有効時）とバックアップフォルダの検索を行い、
	 * 削除対象となるバックアップ履歴の一覧を作成します。<br>
	 */
	private class RefreshHistoriesAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Built in the background and read in onPostExecute to fill the adapter; it is never null
		 * after doInBackground.
		 */
		private List<DeleteItemInfo> mDeleteItemInfoList;

		/**
		 * Read by onResume to avoid executing the same task instance twice.
		 */
		private boolean isStarted = false;

		//------------------------------------------------------------------------------------------
		//メソッド
		//------------------------------------------------------------------------------------------
		protected void onPreExecute() {
			// Marked started before the dialog is shown, so a later onResume does not execute this
			// task again.
			isStarted = true;
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setTitleResId(R.string.title_getting_histories);
			builder.setSpinnerVisible(true);
			builder.setMessageResId(R.string.message_wait);
			builder.setCancelable(false);
			mDialogFragment = builder.create();
			mDialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);
		}

		protected Void doInBackground(Void... params) {
			// The index-server path runs only when the preference is on and the network is
			// connected; otherwise only the local scan runs.
			boolean useIndexServer =
					Util.getPref(mContext).getBoolean("use_indexserver", false);
			if (useIndexServer && Util.isNetworkConnected(mContext)) {
				SQLiteDatabase db = BackupDbOpenHelper
						.getInstance("internal").getWritableDatabase();
				List<ContentValues> indexAccounts = AppUtil.getIndexAccounts(mContext, db);
				// Only the first index account is used, both for syncing before the scan and for
				// sending log data after it.
				if (!indexAccounts.isEmpty()) {
					syncBackupResults(indexAccounts.get(0), db);
				}

				scan();

				if (!indexAccounts.isEmpty()) {
					sendIndexLogData(indexAccounts.get(0), db);
				}
			} else {
				scan();
			}

			// 履歴一覧の取得
			makeDeleteItemtInfoList();

			return null;
		}

		protected void onPostExecute(Void result) {
			showDeleteItemInfoList();
			// An empty list offers, through dialog 22, to pick another backup folder.
			if (mDeleteItemInfoList.size() == 0) {
				showMessageDialog(22);
			}
			if (mDialogFragment != null) {
				mDialogFragment.onDismiss(mDialogFragment.getDialog());
			}
			// Clearing the field lets onActivityResult or dialog 29 schedule a new refresh.
			mRefreshHistoriesAsyncTask = null;

		}

		/**
		 * All exceptions are logged and swallowed, so a server or network failure still lets the
		 * local scan and list building go on.
		 */
		private void syncBackupResults(ContentValues accountData, SQLiteDatabase db) {
			Log.i(TAG, "syncing histories with index-server.");

			try {
				IndexClient indexClient = new IndexClient();
				indexClient.syncBackupResults(mContext, db, accountData.getAsString(AccountsColumns.LOGIN_ID.name), false);
			} catch (NotAuthenticatedException e) {
				Log.e(TAG, "", e);
			} catch (AuthenticationFailedException e) {
				Log.e(TAG, "", e);
			} catch (ErrorInIndexServerException e) {
				Log.e(TAG, "", e);
			} catch (IOException e) {
				Log.e(TAG, "", e);
			} catch(Exception e) {
				Log.e(TAG, "", e);
			}
		}

		private void scan() {
			List<Integer> storageTypes = StorageHelper.getStorageTypes();
			// Only storage types 1 and 6 are scanned; all others are skipped.
			for (Integer storageType : storageTypes) {
				if (storageType != 1
						&& storageType != 6) {
					continue;
				}
				SQLiteDatabase db = mDbHelper.getReadableDatabase();
				// Copied into a local because onPause may clear mScanner on the UI thread during
				// the scan.
				LocalBackupFileScanner scanner = mScanner;
				if (scanner != null) {
					scanner.scan(CsDeleteMenuActivity.this, AppUtil.getBackupDataDirectoryOf(storageType), db,
							0);
				}
			}
		}

		/**
		 * Like syncBackupResults, failures are only logged so list building still happens.
		 */
		private void sendIndexLogData(ContentValues accountData, SQLiteDatabase db) {
			Log.i(TAG, "starts sync results.");
			IndexClient indexClient = new IndexClient();
			try {
				indexClient.sendIndexingLogData(mContext, db, accountData.getAsString(AccountsColumns.LOGIN_ID.name), -1);
			} catch (NotAuthenticatedException e) {
				Log.e(TAG, "", e);
			} catch (AuthenticationFailedException e) {
				Log.e(TAG, "", e);
			} catch (ErrorInIndexServerException e) {
				Log.e(TAG, "", e);
			} catch (IOException e) {
				Log.e(TAG, "", e);
			} catch(Exception e) {
				Log.e(TAG, "", e);
			}
		}

		/**
		 * Rows come ordered by start time descending, then uid, so all detail rows of one history
		 * are adjacent. The outer loop handles one history per pass, and the inner loop consumes
		 * its detail rows until the uid changes. The file name column is cut at the first colon
		 * before use.
		 */
		private void makeDeleteItemtInfoList() {
			mDeleteItemInfoList = new ArrayList<DeleteItemInfo>();

			SQLiteDatabase db = mDbHelper.getReadableDatabase();

			String joinWord1 = " ON h." + HistoryColumns.UID.name;

			String joinWord2 = " = d." + HistoryDetailColumns.UID.name;

			StringBuilder selectSql = new StringBuilder();
			selectSql.append("t_history h");
			selectSql.append(" INNER JOIN");
			selectSql.append(" t_history_detail d");
			selectSql.append(joinWord1);
			selectSql.append(joinWord2);

			String[] columns = new String[] {
					"h." + HistoryColumns.UID.name,
					"h." + HistoryColumns.STORAGE_TYPE.name,
					"h." + HistoryColumns.FILE_NAME.name,
					"h." + HistoryColumns.FILE_SIZE.name,
					"h." + HistoryColumns.START_DATETIME.name,
					"d." + HistoryDetailColumns.DATA_GROUP_TYPE.name,
					"d." + HistoryDetailColumns.DATA_TYPE.name,
					"d." + HistoryDetailColumns.RESULT_FLAG.name };

			StringBuilder orderby = new StringBuilder();
			orderby.append("h." + HistoryColumns.START_DATETIME.name + " DESC,");
			orderby.append("h." + HistoryColumns.UID.name + " ASC");

			// An inner join, so a history with no detail rows never appears in the list.
			Cursor cursor = db.query(selectSql.toString(), columns, null, null, null, null,
					orderby.toString());

			// The mount state is checked for every history; if external storage is not mounted,
			// the loop stops and only the entries gathered so far are kept.
			if (cursor.moveToFirst()) {
				do {
					//外部ストレージが取り外されている場合は履歴を表示しない。
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						//履歴ファイルとアプリデータ、メディアデータがすべて削除根拠ているときは
						//ListViewに表示しない
						File appFile = AppUtil.getLocalAppFile(cursor.getInt(1), cursor.getString(2)
								.split(":")[0]);
						// A history is listed if either its app file or its media file still
						// exists; when both are gone the cursor advances one row and the next row
						// is checked the same way.
						File mediaFile = AppUtil.getLocalMediaFile(cursor.getInt(1),
								cursor.getString(2).split(":")[0]);

						if (appFile.exists() || mediaFile.exists()) {
							DeleteItemInfo info = new DeleteItemInfo();
							info.uid = cursor.getString(0);
							info.storageType = cursor.getInt(1);
							info.fileName = cursor.getString(2).split(":")[0];
							info.fileSize = cursor.getLong(3);
							info.startDateTime = cursor.getLong(4);

							// Example: history A has three detail rows and history B follows. The
							// inner loop reads A's three rows, moveToNext lands on B's first row,
							// the uid differs and the loop ends. The outer loop then starts on B
							// without moving the cursor again.
							do {
								DeleteItemInfoDetail infoDetail = new DeleteItemInfoDetail(
										cursor.getInt(5), cursor.getInt(6), cursor.getInt(7));

								// Details with data group type 2 go to systemAppContents, which
								// the adapter summarises separately; all others go to
								// otherContents.
								if (infoDetail.dataGroupType == 2) {
									info.systemAppContents.add(infoDetail);
								} else {
									info.otherContents.add(infoDetail);
								}
							} while (cursor.moveToNext() && info.uid.equals(cursor.getString(0)));
							mDeleteItemInfoList.add(info);
						} else {
							//次のデータに移動する。
							cursor.moveToNext();
						}
					} else {
						//メディアがないため、ループを終了する。
						break;
					}
				} while (!cursor.isAfterLast());
			}
			cursor.close();
		}

		/**
		 * Replaces the adapter each refresh, which drops any previous selections.
		 */
		private void showDeleteItemInfoList() {
			mAdapter = new DeleteListAdapter(mContext, mDeleteItemInfoList);
			mLvDelete.setAdapter(mAdapter);
			mLvDelete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_item);
					// Tapping a row toggles its checkbox only when it is enabled; the change goes
					// through the row's listener, which updates the item.
					if (checkBox.isEnabled()) {
						checkBox.setChecked(!checkBox.isChecked());
					}
				}
			});
		}
	}

	/**
	 * 選択したアイテムに対応したバックアップデータ（アプリデータ、メディアデータ）のファイルを削除します。
	 */
	private class DeleteBackupFilesAndBackupHistoriesAsyncTask extends
			AsyncTask<Void, Void, Void> {

		/**
		 * 進捗状況の更新に使用するハンドラです。
		 */
		private Handler mProgressHandler = new Handler();

		/**
		 * Both views live in the progress dialog inflated in onPreExecute and are updated only
		 * through mProgressHandler on the UI thread.
		 */
		private ProgressBar mPbStatus;
		private ArrayAdapter<String> mDeleteCompletedAdapter;

		/**
		 * Read by onResume so this instance is executed at most once.
		 */
		private boolean isStarted = false;

		//------------------------------------------------------------------------------------------
		//メソッド
		//------------------------------------------------------------------------------------------
		protected void onPreExecute() {
			isStarted = true;
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			View v = mInflater.inflate(R.layout.dialog_delete_progress, null);
			mPbStatus = (ProgressBar) v.findViewById(R.id.pb_status);
			ListView lvDeleteCompleted = (ListView) v.findViewById(R.id.lv_delete_completed);
			mDeleteCompletedAdapter = new ArrayAdapter<String>(mContext,
					R.layout.dialog_delete_progress_row);
			lvDeleteCompleted.setAdapter(mDeleteCompletedAdapter);
			Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
			// Requests a cooperative cancel; the item in progress finishes, the loop then stops
			// and onCancelled runs instead of onPostExecute.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeleteBackupFilesAndBackupHistoriesAsyncTask.cancel(false);
				}
			});
			builder.setView(v);
			builder.setCancelable(false);
			mDialogFragment = builder.create();
			mDialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);

			// Counters are reset here, on the UI thread, before the background loop starts
			// counting.
			mErrorCount = 0;
			mSuccessCount = 0;
		}

		protected Void doInBackground(Void... params) {
			//選択されたデータを抜き出します。
			final List<DeleteItemInfo> checkedDeleteItemInfo = new ArrayList<DeleteItemInfo>();
			// The selection is copied up front, so later taps on the list do not change which
			// items this run deletes.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (mAdapter.getItem(i).check) {
					checkedDeleteItemInfo.add(mAdapter.getItem(i));
				}
			}

			// The total and the bar maximum are set through the UI-thread handler, the same queue
			// as the later progress posts.
			mProgressHandler.post(new Runnable() {
				@Override
				public void run() {
					mTotalCount = checkedDeleteItemInfo.size();
					mPbStatus.setMax(mTotalCount);
				}
			});

			// Cancellation is checked before each item, so a cancel takes effect between
			// deletions.
			for (int i = 0; i < checkedDeleteItemInfo.size() && !isCancelled(); i++) {
				try {
					final DeleteItemInfo item = checkedDeleteItemInfo.get(i);
					deleteBackupData(item.storageType, item.fileName, item.uid);
					mSuccessCount += 1;
					mProgressHandler.post(new Runnable() {
						@Override
						public void run() {
							mDeleteCompletedAdapter.add(item.fileName);
						}
					});
				} catch (RuntimeException e) {
					// deleteBackupData reports any failure as a RuntimeException; that item counts
					// as an error and the loop moves on to the next.
					mErrorCount += 1;
				}

				// Progress advances once per attempted item, success or failure, so the bar
				// reaches the maximum when every selected item has been tried.
				mProgressHandler.post(new Runnable() {
					@Override
					public void run() {
						mPbStatus.incrementProgressBy(1);
					}
				});
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (mDialogFragment != null) {
				mDialogFragment.onDismiss(mDialogFragment.getDialog());
			}
			// Any failure leads to dialog 29, which refreshes the list on close; no failure leads
			// to dialog 30, which closes the activity.
			if (mErrorCount > 0) {
				showInformationDialog(29, null);
			} else {
				showInformationDialog(30, null);
			}
			mDeleteBackupFilesAndBackupHistoriesAsyncTask = null;
		}

		protected void onCancelled(Void result) {
			if (mDialogFragment != null) {
				mDialogFragment.onDismiss(mDialogFragment.getDialog());
			}
			// Items never attempted after the cancel count as errors. Example: five items ticked,
			// cancel after two succeed, so the error count is 5 − 2 = 3 and dialog 29 shows 3 of
			// 5.
			mErrorCount = mTotalCount - mSuccessCount;
			if (mErrorCount > 0) {
				showInformationDialog(29, null);
			} else {
				showInformationDialog(30, null);
			}
			mDeleteBackupFilesAndBackupHistoriesAsyncTask = null;
		}

		/**
		 * The app file is handled before the media file; if the app file still exists after the
		 * attempt, the media file is not tried. A file counts as deleted only when it no longer
		 * exists afterwards.
		 */
		private void deleteBackupData(int storageType, String fileName, String Uid) {
			try {
				// アプリデータの削除
				File appFile = AppUtil.getLocalAppFile(storageType, fileName);
				// Deletion is attempted only for a readable file; an unreadable file that still
				// exists is then reported as a failure by the exists check.
				if (appFile != null && appFile.canRead()) {
					appFile.delete();
				}

				if (appFile.exists()) {
					throw new IOException();
				}

				//メディアデータの削除
				File mediaFile = AppUtil.getLocalMediaFile(storageType, fileName);
				if (mediaFile != null && mediaFile.canRead()) {
					mediaFile.delete();
				}
				if (mediaFile.exists()) {
					throw new IOException();
				}
			} catch (IOException e) {
				// The IOException is turned into an unchecked exception carrying the localized
				// failure message, which the loop counts as an error.
				throw new RuntimeException(getString(R.string.message_failed_to_delete));
			}
		}
	}

	private class DeleteListAdapter extends ArrayAdapter<DeleteItemInfo> {

		private ResourceHelper mResourceHelper;
		/**
		 * Required by the ArrayAdapter constructor; getView inflates its own row layout, so this
		 * layout is not used to draw rows.
		 */
		private static final int DUMMY_TEXT_VIEW_RESOURCE_ID = android.R.layout.simple_list_item_1;

		/**
		 * Date, time and 24-hour clock flags for the creation-time line.
		 */
		private final int FLAG = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_24HOUR;

		/**
		 * The element count of this array, 11, is the number of system-app entries that counts as
		 * the full set.
		 */
		private final int BACKUP_ENTRY_TYPE_SYSTEM_APP_ALL = new int[] {
				1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }.length;

		/**
		 * A null list is replaced by an empty one, so the adapter always has a backing list.
		 */
		public DeleteListAdapter(Context context, List<DeleteItemInfo> objects) {
			super(context, DUMMY_TEXT_VIEW_RESOURCE_ID, objects == null ? new ArrayList<DeleteItemInfo>()
							: objects);
			mResourceHelper = new ResourceHelper(context);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled; every field below is reset for the current item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cs_delete_menu_row, null);
			}

			final DeleteItemInfo item = getItem(position);

			TextView txtFileCreationTime = (TextView) convertView
					.findViewById(R.id.txt_file_creation_time);
			txtFileCreationTime.setText(new StringBuilder()
					.append(getString(R.string.label_file_creation_time))
					.append(getString(R.string.word_separator_backup_item_info))
					.append(DateUtils.formatDateTime(mContext, item.startDateTime, FLAG)).toString());

			TextView txtContents = (TextView) convertView.findViewById(R.id.txt_contents);
			StringBuilder builder = new StringBuilder();
			// Example: an item with 11 system-app details shows one combined system-app label;
			// with fewer, it lists the name of each detail whose result flag is not 2. Other data
			// group names are then appended, separated by commas.
			if (item.systemAppContents.size() == BACKUP_ENTRY_TYPE_SYSTEM_APP_ALL) {
				builder.append(getString(R.string.label_system_app_data));
			} else {
				for (DeleteItemInfoDetail info : item.systemAppContents) {
					if (info.resultFlag != 2) {
						if (builder.length() > 0) {
							builder.append(", ");
						}
						builder.append(mResourceHelper.getSystemAppName(info.dataType));
					}
				}
			}
			for (DeleteItemInfoDetail info : item.otherContents) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(mResourceHelper.getDataGroupTypeName(info.dataGroupType));
			}
			// When nothing was listed, a no-contents label is used, and the label and separator
			// are prefixed afterwards.
			if (builder.length() == 0) {
				builder.append(getString(R.string.label_no_restore_contents));
			}
			builder.insert(0, getString(R.string.word_separator_backup_item_info));
			builder.insert(0, getString(R.string.label_contents));
			txtContents.setText(builder.toString());

			TextView txtSaveLocation = (TextView) convertView.findViewById(R.id.txt_save_location);
			txtSaveLocation.setText(new StringBuilder()
					.append(getString(R.string.label_save_location))
					.append(getString(R.string.word_separator_backup_item_info))
					.append(mResourceHelper.getStorageTypeName(item.storageType)).toString());

			TextView txtFile = (TextView) convertView.findViewById(R.id.txt_file);
			txtFile.setText(new StringBuilder()
					.append(getString(R.string.label_file))
					.append(getString(R.string.word_separator_backup_item_info))
					.append(String.format("%s (%s)", item.fileName,
							AppUtil.formatFileSize(item.fileSize))).toString());

			CheckBox chkItem = (CheckBox) convertView.findViewById(R.id.chk_item);
			// The old listener is detached first, so setting the recycled checkbox to this item's
			// state does not write into the item the row showed before.
			chkItem.setOnCheckedChangeListener(null);
			chkItem.setChecked(item.check);
			chkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.check = isChecked;
					// A manual change to any row unticks the except-latest box unless
					// mCheckingDeleteAllExceptLatest is set.
					if (mChkDeleteAllExceptLatest.isChecked() && !mCheckingDeleteAllExceptLatest) {
						mChkDeleteAllExceptLatest.setChecked(false);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * One row per backup history: the list reads the metadata, and check holds the user's
	 * selection, which the delete task reads.
	 */
	private class DeleteItemInfo {
		public boolean check;
		public String uid;
		public int storageType;
		public String fileName;
		public long fileSize;
		public long startDateTime;
		/**
		 * Both lists are created in the constructor and filled while the cursor is read.
		 */
		public List<DeleteItemInfoDetail> systemAppContents;
		public List<DeleteItemInfoDetail> otherContents;

		public DeleteItemInfo() {
			systemAppContents = new ArrayList<DeleteItemInfoDetail>();
			otherContents = new ArrayList<DeleteItemInfoDetail>();
		}
	}

	/**
	 * One detail row of a history; the adapter reads its group, type and result flag to build the
	 * contents text.
	 */
	private class DeleteItemInfoDetail {
		private int dataGroupType;
		private int dataType;
		private int resultFlag;

		public DeleteItemInfoDetail(int dataGroupType, int dataType, int resultFlag) {
			this.dataGroupType = dataGroupType;
			this.dataType = dataType;
			this.resultFlag = resultFlag;
		}
	}
}
