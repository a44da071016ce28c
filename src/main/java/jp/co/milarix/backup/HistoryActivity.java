/*
 * Lists rows of t_history, newest start time first, and lets the user refresh that list. The
 * refresh button checks connectivity, then mReAuth re-authenticates with the index server. Its
 * callbacks start a RefreshHistoriesTask, which runs in the background: it syncs results with the
 * server when asked and an account exists, scans local backup directories through mScanner, and
 * then sends indexing log data. mRefreshTask also works as a liveness flag: onPause sets it to
 * null, so the task skips its later steps and its list reload. While scanning, the scanner calls
 * requestPassword, which parks its callback and shows a password dialog whose answer or cancel is
 * passed back.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.dialog.PasswdDialog;

/**
 * Lists backup history rows from t_history. The list can be refreshed by syncing with the index
 * server and by scanning local storage for backup files. While the scanner runs, it asks this
 * activity for zip passwords through PasswordListener.
 */
public class HistoryActivity extends AbstractActivity implements
		LocalBackupFileScanner.PasswordListener {
	private static final String TAG = HistoryActivity.class.getSimpleName();

	/**
	 * Dialog ids used with showDialog and dismissDialog and switched on in onCreateDialog and
	 * onPrepareDialog, so they must stay distinct.
	 */
	private static final int DIALOG_PROGRESS_REFRESH = 1;
	private static final int DIALOG_NOT_CONNECTED = 2;
	private static final int DIALOG_CONFIRM_PASSWORD = 3;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	protected static final int REQUEST_RESTORE_DETAIL = 1;
	protected static final int REQUEST_AUTH_INDEX = 2;

	/**
	 * Cursor behind mAdapter; it is replaced on each loadHistoryList and closed in onPause.
	 */
	private Cursor mCursor;

	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");

	/**
	 * Read from the "historyMode" extra; 1 limits the list to rows whose result flag is 0, and any
	 * other value shows every row.
	 */
	private int mHistoryMode;

	private HistoryEntryAdapter mAdapter;

	// リソース参照用ヘルパ
	private ResourceHelper mResourceHelper;

	/**
	 * Running refresh task, or null. The background steps and onPostExecute check it, so nulling
	 * it in onPause stops further scanning, sending and the reload.
	 */
	private RefreshHistoriesTask mRefreshTask;

	/**
	 * Scanner callback waiting for a password; it is non-null only while a prompt is pending and
	 * is cleared once answered or cancelled.
	 */
	private LocalBackupFileScanner.PasswordListener.PasswordCallback mLatestPasswordCallback;

	private ListView mLstList;

	private Button mBtnSyncHistories;

	private TextView mTxtHistoryListSyncDesc;

	private TextView mTxtHistoryServer;

	/**
	 * Re-authentication hooks: the progress dialog is shown around the attempt. Success starts a
	 * refresh with index sync, a credential problem opens account editing, and a server failure
	 * refreshes from local files only.
	 */
	IndexReAuthenticator mReAuth = new IndexReAuthenticator(this) {

		@Override
		protected void onPreAuthentication() {
			showDialog(DIALOG_PROGRESS_REFRESH);
		}

		@Override
		protected void onPostAuthentication() {
			// 認証中ダイアログを閉じる
			dismissDialog(DIALOG_PROGRESS_REFRESH);
		}

		@Override
		protected void onReAuthenticationCompleted() {
			mRefreshTask = new RefreshHistoriesTask(true);
			mRefreshTask.execute((Void) null);
		}

		@Override
		protected void onNeedToUpdateAccount() {
			// 編集画面へ遷移する
			Intent intent = new Intent(HistoryActivity.this,
					IndexAccountActivity.class);
			// The result comes back as REQUEST_AUTH_INDEX, and onActivityResult then starts the
			// refresh.
			HistoryActivity.this.startActivityForResult(intent, REQUEST_AUTH_INDEX);
		}

		@Override
		protected void onFailedToAccessServer(Exception occured) {
			if (occured != null)
				occured.printStackTrace(System.err);
			// The server could not be reached, so the refresh skips index sync and only scans
			// local files.
			mRefreshTask = new RefreshHistoriesTask(false);
			mRefreshTask.execute((Void) null);
		}

	};

	/**
	 * Scans local backup files and asks this activity for zip passwords through requestPassword.
	 */
	private final LocalBackupFileScanner mScanner = new LocalBackupFileScanner(
			this);

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			Log.d(TAG, String.valueOf(id));
			// CursorAdapter.getItem returns the shared cursor moved to the clicked position, so
			// the UID is read from that row.
			Cursor cursor = (Cursor) mAdapter.getItem(position);

			Intent intent = new Intent(HistoryActivity.this,
					RestoreDetailActivity.class);
			intent.putExtra("uid", cursor.getString(HistoryEntryAdapter.COLUMN_INDEX_UID));
			// If the detail screen returns RESULT_OK, onActivityResult finishes this activity as
			// well.
			startActivityForResult(intent, REQUEST_RESTORE_DETAIL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHistoryMode = getIntent().getIntExtra("historyMode", 0);

		mResourceHelper = new ResourceHelper(this);

		setContentView(R.layout.history);

		// 履歴の同期先の説明を表示
		mTxtHistoryListSyncDesc = (TextView) findViewById(R.id.history_list_sync_desc);
		// The description names the backup directory returned for the value 4; if there is none,
		// the text is cleared.
		File dataDir = AppUtil
				.getBackupDataDirectoryOf(4);
		if (dataDir != null) {
			mTxtHistoryListSyncDesc.setText(getString(
					R.string.message_history_list_sync_desc,
					dataDir.getAbsolutePath()));
		} else {
			mTxtHistoryListSyncDesc.setText("");
		}

		mBtnSyncHistories = (Button) findViewById(R.id.btnSyncHistories);
		mBtnSyncHistories.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh is refused with the not-connected dialog only when index server use is
				// on and there is no network.
				if (isReadyRefreshHistories()) {
					// 再認証を行う
					mReAuth.reAuthenticate();
				}

			}
		});

		SharedPreferences pref = Util.getPref(this);

		// With index server use on, the server label is wrapped in an anchor to the web URI and
		// its row is made visible; otherwise the row keeps its layout visibility.
		if (pref.getBoolean("use_indexserver", false)) {
			final Uri uri = Uri.parse(getString(R.string.uri_jsbackup_web));
			mTxtHistoryServer = (TextView) findViewById(R.id.txtHistoryServer);
			final String text = mTxtHistoryServer.getText().toString();
			final String link = "<a href=\"" + uri.toString() + "\">" + text
					+ "</a>";
			final Spanned span = Html.fromHtml(link);
			mTxtHistoryServer.setText(span);
			mTxtHistoryServer.setTextColor(mStyle.linkColor);
			// Without LinkMovementMethod, taps on the anchor would not open the link.
			mTxtHistoryServer.setMovementMethod(LinkMovementMethod.getInstance());

			LinearLayout mLayHistoryServer = (LinearLayout) findViewById(R.id.llHistoryServer);
			mLayHistoryServer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		// A running refresh then skips its remaining steps and the reload that would touch the
		// closed cursor.
		mRefreshTask = null;
		mScanner.cancel();
		// A pending prompt is dismissed and its callback cancelled, so the scanner is not left
		// waiting on a dialog that is gone; any error here is ignored.
		if (mLatestPasswordCallback != null) {
			try {
				dismissDialog(DIALOG_CONFIRM_PASSWORD);
				mLatestPasswordCallback.onCancel();
				mLatestPasswordCallback = null;
			} catch (Exception e) {
				// 失敗は無視する
			}
		}

		if (mCursor != null) {
			mCursor.close();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is rebuilt on every resume because onPause closed the previous cursor.
		loadHistoryList();
	}

	/**
	 * Queries t_history and binds a new adapter each time. The projection order is what
	 * HistoryEntryAdapter's numeric indexes rely on: 0 _ID, 1 UID, 2 storage type, 3 backup type,
	 * 4 schedule flag, 5 file name, 6 file size, 7 start time, 8 elapsed time, 9 result flag, 10
	 * message.
	 */
	private void loadHistoryList() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String selection = null;
		// Mode 1 builds a selection of the form RESULT_FLAG=0 from the column's name; otherwise
		// selection stays null and all rows are returned.
		if (mHistoryMode == 1) {
			selection = new StringBuilder()
					.append(HistoryColumns.RESULT_FLAG.name).append("=")
					.append(0).toString();
		}

		// クエリ実行
		if (mCursor != null) {
			if (mCursor.isClosed() == false) {
				mCursor.close();
			}
		}
		// Changing the column order here means changing the fixed indexes in bindView and
		// COLUMN_INDEX_UID too.
		mCursor = db.query("t_history", new String[] { //
				HistoryColumns._ID.name, //
				HistoryColumns.UID.name, //
				HistoryColumns.STORAGE_TYPE.name, //
				HistoryColumns.BACKUP_TYPE.name, //
				HistoryColumns.SCHEDULE_FLAG.name, //
				HistoryColumns.FILE_NAME.name, //
				HistoryColumns.FILE_SIZE.name, //
				HistoryColumns.START_DATETIME.name, //
				HistoryColumns.ELAPSED_TIME.name, //
				HistoryColumns.RESULT_FLAG.name, //
				HistoryColumns.RESULT_MESSAGE.name }, //
				selection, null, null, null, HistoryColumns.START_DATETIME
						+ " desc");

		// アダプタ生成
		mAdapter = new HistoryEntryAdapter(this, mCursor, getLayoutInflater());

		mLstList = (ListView) findViewById(R.id.list);
		mLstList.setAdapter(mAdapter);
		mLstList.setOnItemClickListener(onItemClickListener);
		mLstList.setDividerHeight(0);
	}

	/**
	 * Returns false and shows the not-connected dialog only when index server use is enabled and
	 * the device is offline; with the server disabled, refresh is allowed.
	 */
	private boolean isReadyRefreshHistories() {
		boolean ready = true;

		SharedPreferences pref = Util.getPref(this);
		if (pref.getBoolean("use_indexserver", false)
				&& !Util.isNetworkConnected(this)) {
			showDialog(DIALOG_NOT_CONNECTED);
			ready = false;
		}

		return ready;
	}

	/**
	 * Runs optional server sync, the local file scan and then log sending on a worker thread,
	 * behind a non-cancelable progress dialog.
	 */
	class RefreshHistoriesTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Whether to talk to the index server; local scanning runs either way.
		 */
		final boolean mSyncIndex;

		RefreshHistoriesTask(boolean syncIndex) {
			mSyncIndex = syncIndex;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_REFRESH);
		}

		@Override
		protected Void doInBackground(Void... params) {
			IndexClient client = new IndexClient();

			SQLiteDatabase internalDb = BackupDbOpenHelper.getInstance(
					"internal")
					.getWritableDatabase();

			List<ContentValues> accounts = AppUtil.getIndexAccounts(
					HistoryActivity.this, internalDb);

			// Only the first account's login id is used for syncing.
			if (mSyncIndex && !accounts.isEmpty()) {
				Log.i(TAG, "syncing histories with index-server.");
				// Each failure is only printed, so a failed sync never prevents the local scan.
				try {
					client.syncBackupResults(HistoryActivity.this,
							internalDb,
							accounts.get(0).getAsString(
									AccountsColumns.LOGIN_ID.name), false);
				} catch (NotAuthenticatedException e) {
					e.printStackTrace(System.err);
				} catch (AuthenticationFailedException e) {
					e.printStackTrace(System.err);
				} catch (ErrorInIndexServerException e) {
					e.printStackTrace(System.err);
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			} else {
				// Also reached when sync was not requested, even if an account exists.
				Log.w(TAG, "no account for index-server. we don't sync histories.");
			}

			// バックアップファイルの検索・取り込み
			if (mRefreshTask != null) {
				List<Integer> storageTypes = StorageHelper.getStorageTypes();
				// Only storage types 1 and 6 are scanned, each in its own backup directory; any
				// other type is skipped.
				for (int storageType : storageTypes) {
					switch (storageType) {
					case 1:
					case 6:
						mScanner.scan(HistoryActivity.this,
								AppUtil.getBackupDataDirectoryOf(storageType),
								internalDb, 0);
						break;
					default:
						break;
					}
				}

				// Checked again because the scan can take long and the activity may have paused
				// meanwhile.
				if (mRefreshTask != null) {
					// 事後処理
					// 新しい履歴をサーバに同期
					if (mSyncIndex && !accounts.isEmpty()) {
						try {
							client.sendIndexingLogData(HistoryActivity.this,
									internalDb,
									accounts.get(0).getAsString(
											AccountsColumns.LOGIN_ID.name), -1);
						} catch (NotAuthenticatedException e) {
							e.printStackTrace();
						} catch (AuthenticationFailedException e) {
							e.printStackTrace();
						} catch (ErrorInIndexServerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed even after a pause, but the list is reloaded only if the
			// task was not abandoned.
			dismissDialog(DIALOG_PROGRESS_REFRESH);

			// 履歴一覧を再読み込み
			if (mRefreshTask != null) {
				loadHistoryList();
				mRefreshTask = null;
			}
		}
	}

	/**
	 * Recursively sets the colour of every TextView under viewGroup, descending into nested
	 * groups; other views are untouched.
	 */
	private void setTextViewColor(ViewGroup viewGroup, int color) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View v = viewGroup.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			} else if (v instanceof ViewGroup) {
				setTextViewColor((ViewGroup) v, color);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult:" + resultCode);

		switch (requestCode) {
		case REQUEST_RESTORE_DETAIL:
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "onActivityResult:finish");
				finish();
			}
			break;
		case REQUEST_AUTH_INDEX:
			// Returning from account editing: RESULT_OK refreshes with index sync, and any other
			// result refreshes from local files only.
			mRefreshTask = new RefreshHistoriesTask(resultCode == RESULT_OK);
			mRefreshTask.execute((Void) null);
			break;
		default:
			// Do nothing
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS_REFRESH: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.title_refresh_histories);
			progressDialog.setMessage(getString(R.string.message_wait));
			// Not cancelable, so the dialog stays until dismissDialog is called from the task or
			// the re-authenticator.
			progressDialog.setCancelable(false);
			return progressDialog;
		}
		case DIALOG_CONFIRM_PASSWORD:
			// The password dialog is built only when a callback is pending; otherwise the case
			// falls through and builds the not-connected alert.
			if (mLatestPasswordCallback != null) {
				PasswdDialog dialog = new PasswdDialog(this,
						"restore_password", 2)
						.setHeaderTitle(R.string.title_passwd_backupfile)
						.setOnSetPasswordListener(
								new PasswdDialog.OnSetPasswordListener() {

									@Override
									public void onSetPassword(String password,
											boolean isSaveToPref) {
										// The password is saved under "restore_password" before it
										// goes to the scanner. The callback is then cleared so
										// onPause will not cancel an answered request.
										SharedPreferences pref = Util
												.getPref(HistoryActivity.this);
										SharedPreferences.Editor editor = pref
												.edit();
										editor.putString(
												"restore_password",
												password);
										editor.commit();
										mLatestPasswordCallback
												.onPassword(password);
										mLatestPasswordCallback = null;
									}
								});
				// Back or outside-cancel tells the scanner to give up on this file.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mLatestPasswordCallback.onCancel();
						mLatestPasswordCallback = null;
					}
				});
				return dialog;
			}
			// コールバックが無い場合は次のダイアログを生成する
		case DIALOG_NOT_CONNECTED: {
			AlertDialog dialog = new AlertDialog.Builder(this) //
					.setIcon(android.R.drawable.ic_dialog_alert) //
					.setTitle(R.string.title_error) //
					.setMessage(R.string.message_network_not_connected) //
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}) //
					.create();

			return dialog;
		}

		}
		return super.onCreateDialog(id);
	}

	/**
	 * The dialog created once per id is reused, so the file name and error text are refreshed here
	 * on every show.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_CONFIRM_PASSWORD:
			if (mLatestPasswordCallback != null) {
				PasswdDialog passwordDialog = (PasswdDialog) dialog;
				passwordDialog.setMessage(String.format("%1$s: %2$s",
						this.getString(R.string.label_filename),
						mLatestPasswordCallback.getFile().getName()));
				// An attempt above 1 means an earlier password was rejected; for example, attempt
				// 2 shows the wrong-password message and attempt 1 clears it.
				if (mLatestPasswordCallback.getAttempt() > 1) {
					passwordDialog.setErrorMessage(this
							.getString(R.string.message_wrong_password));
				} else {
					passwordDialog.setErrorMessage(null);
				}
			}
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Only one callback is held; a new request replaces any earlier one.
	 */
	@Override
	public void requestPassword(LocalBackupFileScanner.PasswordListener.PasswordCallback callback) {
		mLatestPasswordCallback = callback;
		showDialog(DIALOG_CONFIRM_PASSWORD);
	}

	/**
	 * Binds rows by fixed column index, which must match the projection in loadHistoryList.
	 */
	class HistoryEntryAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		private Context mContent;

		/**
		 * Position of UID in that projection.
		 */
		public static final int COLUMN_INDEX_UID = 1;

		public HistoryEntryAdapter(Context context, Cursor c,
				LayoutInflater layoutInflater) {
			super(context, c);
			mContent = context;
			mInflater = layoutInflater;
		}

		@Override
		public void bindView(View view, Context context,
				Cursor cursor) {
			// Column 7 is the start time in epoch milliseconds, shown as date and 24-hour time.
			long startTime = cursor.getLong(7);
			String backupTime = DateUtils.formatDateTime(HistoryActivity.this,
					startTime, DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_24HOUR);

			// 日付と時刻
			TextView txtStartDatetime = (TextView) view
					.findViewById(R.id.txtStartDatetime);
			txtStartDatetime.setText(backupTime);

			// バックアップ先
			TextView txtStorageType = (TextView) view
					.findViewById(R.id.txtStorageTypeName);
			txtStorageType.setText(mResourceHelper
					.getStorageTypeName(cursor.getInt(2)));

			// バックアップ区分
			TextView txtBackupType = (TextView) view
					.findViewById(R.id.txtBackupTypeName);
			txtBackupType.setText(mResourceHelper
					.getBackupTypeName(cursor.getInt(3)));

			// 自動/手動
			LinearLayout llScheduleType = (LinearLayout) view
					.findViewById(R.id.llScheduleType);
			// 所要時間
			LinearLayout llElapsedTime = (LinearLayout) view
					.findViewById(R.id.llElapsedTime);
			// ファイルサイズ
			LinearLayout llFileSize = (LinearLayout) view
					.findViewById(R.id.llFileSize);
			// メッセージ
			LinearLayout llMessage = (LinearLayout) view
					.findViewById(R.id.llMessage);

			// スケジュール有無
			if (cursor.getInt(4) == 1) {
				// スケジュール
				llScheduleType.setVisibility(View.VISIBLE);

				TextView txtScheduleType = (TextView) view
						.findViewById(R.id.txtScheduleTypeName);
				txtScheduleType.setText(getResources().getText(
						R.string.label_schedule));
			} else {
				llScheduleType.setVisibility(View.GONE);
			}

			int color;
			// エラーの場合
			if (cursor.getInt(9) != 0) {

				llElapsedTime.setVisibility(View.GONE);
				llFileSize.setVisibility(View.GONE);
				llMessage.setVisibility(View.VISIBLE);

				TextView txtMessage = (TextView) view
						.findViewById(R.id.txtMessage);

				txtMessage.setVisibility(View.VISIBLE);

				txtMessage.setText(cursor.getString(10));

				color = mStyle.errorColor;
			} else {
				// 所要時間の取得
				llElapsedTime.setVisibility(View.VISIBLE);
				llFileSize.setVisibility(View.VISIBLE);
				llMessage.setVisibility(View.GONE);

				TextView txtElapsedTime = (TextView) view
						.findViewById(R.id.txtElapsedTime);

				// Column 8 is divided by 1000, so it is treated as milliseconds; 125000 becomes
				// 125 seconds, shown as 02:05.
				txtElapsedTime.setText(DateUtils
						.formatElapsedTime(cursor.getLong(8) / 1000));

				boolean hasPath = true;
				// バックアップ先
				switch (cursor.getInt(2)) {
				case 4:
				case 5:
				case 7:
					view.findViewById(R.id.path_pane).setVisibility(
							View.GONE);
					((TextView) view.findViewById(R.id.path)).setText(null);
					hasPath = false;
					break;
				default:
					view.findViewById(R.id.path_pane).setVisibility(
							View.VISIBLE);
					TextView txtPath = (TextView) view
							.findViewById(R.id.path);
					txtPath.setText(AppUtil
							.getBackupDataDirectoryOf(
									cursor
											.getInt(2))
							.getAbsolutePath());
					break;
				}

				TextView txtFileSize = (TextView) view
						.findViewById(R.id.txtFileSize);

				// With a path and mounted external storage, the file from column 5 is looked up
				// both as a media file and an app file. If neither exists it is marked deleted;
				// otherwise the size from column 6 is shown.
				if (hasPath
						&& Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {

					File localAppFile = AppUtil
							.getLocalAppFile(
									cursor
											.getInt(2),
									cursor.getString(5));
					if (!AppUtil.getLocalMediaFile(cursor.getInt(2),
							cursor.getString(5)).exists()
							&& !localAppFile.exists()) {
						txtFileSize.setText(String.format("%s (%s)",
								cursor.getString(5),
								getString(R.string.word_already_deleted)));
					} else {
						txtFileSize.setText(String.format("%s (%s)",
								cursor.getString(5),
								AppUtil.formatFileSize(cursor.getLong(6))));
					}

					color = mStyle.textColor;
				} else {
					// Without a path or mounted storage, only the text before the first ':' of the
					// file name is shown; a name with no ':' appears whole.
					txtFileSize.setText(String.format("%s", cursor
							.getString(5).split(":")[0]));

					color = mStyle.textColor;
				}
			}

			// 文字色の設定
			setTextViewColor((ViewGroup) view, color);

			TextView startDate = (TextView) view
					.findViewById(R.id.txtStartDatetime);
			startDate.setTextColor(mStyle.titleHeaderTextColor);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			text1.setTextColor(mStyle.titleHeaderTextColor);

			// Eight radii of 4 give all four corners the same rounding.
			float[] outerR = new float[] { 4, 4, 4, 4, 4, 4, 4, 4 };

			ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR,
					null, null));
			drawable.getPaint().setColor(mStyle.titleHeaderBackColor);

			final LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.layHeader);
			layout.setBackgroundDrawable(drawable);

		}

		@Override
		public View newView(Context context, Cursor cursor,
				ViewGroup parent) {
			// attachToRoot is false because the ListView attaches the row itself.
			return mInflater.inflate(R.layout.history_row, parent,
					false);
		}
	}

}
