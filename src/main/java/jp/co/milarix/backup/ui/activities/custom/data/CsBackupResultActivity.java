/*
 * Shows the outcome of one backup run, found by the "uid" extra. onCreate reads the launch extras
 * and picks the database for the JS3 mode flag. loadBackupResult then fills the header from the
 * t_history row and adds one table row per t_history_detail row. showHistoryInfo must run before
 * showDetailRows and shouldShowSettingButton, because it sets historyType and storageType, which
 * they read. Every button goes through one listener that may open another screen and then always
 * clears the notification and closes this one. When the backup service started the screen,
 * onDestroy ends the service session.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DimenUtil;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.util.PreferenceUtil;

/**
 * バックアップ結果画面
 * 
 */
public class CsBackupResultActivity extends CustomBaseActivity {

	/**
	 * Helper for the database picked from the JS3 mode extra in onCreate; every query on this
	 * screen goes through it.
	 */
	private DatabaseHelper dbHelper;

	private BackupDataTitles storageNameResolver;// バックアップタイトル取得クラス

	private TableLayout resultTable;// リスト

	private Button retryButton, backupCheckButton, backButton; // 再度ボタン, バックアップ状態ボタン,　戻るボタン
	private Button settingButton;
	private LinearLayout settingLayout;

	
	private boolean isFromScheduler; // スケジュール起動からの再実行フラグ
	boolean isSilentMode;
	private int historyType;// 履歴テーブルのタイプ
	/**
	 * Read from the "backup_id" extra; Bundle.getLong gives 0 when the extra is missing, so once
	 * onCreate has run it holds a number the retry listener can unbox.
	 */
	Long backupId = null;

	private String backupUid;

	// パスワード
	String backupPassword;
	/**
	 * True when launched by the backup service; then onDestroy ends the service session and the
	 * data check button is shown.
	 */
	boolean isServiceRunning;

	/**
	 * Storage type of the history row, set by showHistoryInfo; type 14 takes its name from the
	 * database and is the only type that may show the schedule setting button.
	 */
	private int storageType;

	/**
	 * アクティビティが破棄された場合の処理を行います。
	 */
	@Override
	protected void onDestroy() {
		// Only a launch by the service opened a session that needs ending here.
		if (isServiceRunning) {
			BackupApplication.finishServiceSession();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_backup_result);

		// バックアップ名前取得クラス
		storageNameResolver = new BackupDataTitles(mContext);

		// ボタン
		backupCheckButton = (Button) findViewById(R.id.btn_backup_data_check);
		backupCheckButton.setOnClickListener(clickListener);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);

		retryButton = (Button) findViewById(R.id.btnRetry);
		retryButton.setOnClickListener(clickListener);

		settingButton = (Button)findViewById(R.id.btnSetting);
		settingButton.setOnClickListener(clickListener);
		
		// リスト
		resultTable = (TableLayout) findViewById(R.id.lyt_table);
		settingLayout = (LinearLayout)findViewById(R.id.lay_setting_regular_backup);
		
		// インテントを受け取り
		Bundle extras = getIntent().getExtras();
		// Without extras there is no uid to look up, so the screen fails at once.
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}

		backupUid = extras.getString("uid");
		backupId = extras.getLong("backup_id");
		backupPassword = extras.getString("passwd");
		isServiceRunning = extras.getBoolean(BackupService.EXTRA_KEY_IS_CALLED_BY_SERVICE, false);
		isFromScheduler = extras.getBoolean(BackupService.EXTRA_KEY_IS_CALLED_BY_SCHEDULER, false);
		isSilentMode = extras.getBoolean(BackupService.EXTRA_KEY_IS_SILENT, false);
		boolean modeJs3 = extras.getBoolean("EXTRA_MODE_JS3", BackupApplication.isJs3Mode());
		// A missing result counts as 1, which the switch below treats as success.
		int result = extras.getInt(BackupService.EXTRA_KEY_SERVICE_RESULT,
				1);
		
		final boolean hasFailure;
		// Results 2 and 3 count as failure; every other value, the default 1 included, counts as
		// success. The flag only decides whether the failure event below is logged.
		switch (result) {
		case 2:
		case 3:
			hasFailure = true;
			break;
		default:
			hasFailure = false;
		}

		// A user launch keeps the JS3 mode that was passed in, or the current one when none was
		// passed; service and scheduler launches force it off. The database chosen below still
		// follows the extra, not this setting.
		if (!isServiceRunning && !isFromScheduler) {
			BackupApplication.setJs3Mode(modeJs3);
		} else {
			// サービスから起動された場合。
			BackupApplication.setJs3Mode(false);
		}

		if (modeJs3 && hasFailure) {
			GoogleAnalyticsHelper.trackEvent(R.string.screen_name_easy_backup_result,
					R.string.event_category_easy_data_transfer,
					R.string.event_action_backup,
					R.string.event_label_easy_backup_result_failure);
		}

		// 一括処理実行中
		if (ImageCompressUtil.isCompressionEnabled(mContext)) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView
					.setText(R.string.message_backup_and_compression_result_completed);

			TextView resultTitleView = (TextView) findViewById(R.id.txt_result_title);
			resultTitleView
					.setText(R.string.label_backup_and_compression_result);
		}

		dbHelper = DatabaseProvider.getHelper(modeJs3);

		// No uid means no history row to show, so error dialog 4 is shown and its OK closes the
		// screen.
		if (backupUid == null) {
			showMessageDialog(4);
		} else {
			// Any failure while reading, a missing history row included, shows dialog 60, whose OK
			// closes the screen.
			try {
				loadBackupResult();
			} catch (Exception e) {
				showMessageDialog(60);
			}
			
			// From Android M on, if a package name was saved as the earlier default SMS app and
			// this app is the default now, the system is asked to make the saved package the
			// default again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			  final String sms = PreferenceUtil.getDefaultPreferences(mContext).getString("pref_default_sms_package", null);
			  if (sms != null && getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
			    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, sms); 
			    startActivity(intent);
			  }
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean activityStart = false;

		// Back clears the notification and closes the screen, like the buttons do; other keys go
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 戻るボタン押下時
			activityStart = false;
			clearNotification();
			finish();
		} else {
			activityStart = super.onKeyDown(keyCode, event);
		}

		return activityStart;
	}

	/**
	 * バックアップボタンタップリスナー
	 */
	private View.OnClickListener clickListener = new BackupResultClickListener(this);

	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog = null;
		// Both dialogs close the screen on OK; other ids fall through to the base class.
		switch (id) {
		case 4:// バックアップ処理中にエラーが発生しました
			dialog = new MessageDialog();
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_occured_during_backup);
			dialog.setPositiveButton(R.string.button_ok,
					new OnDialogButtonClickListener() {
						@Override
						public void onClick() {
							finish();
						}
					});
			break;
		case 60:// 内部データベースにエラーが発生しました。
			dialog = new MessageDialog();
			dialog.setTitle(R.string.title_caution);
			dialog.setMessage(R.string.message_internal_db_error);
			dialog.setPositiveButton(R.string.button_ok,
					new OnDialogButtonClickListener() {
						@Override
						public void onClick() {
							finish();
						}
					});
			break;
		default:
			dialog = super.onCreateMessageDialog(id, args);
		}

		return dialog;
	}

	/**
	 * バックアップ結果の表示。
	 */
	private void loadBackupResult() {

		// Order matters: showHistoryInfo sets historyType and storageType, which showDetailRows
		// and shouldShowSettingButton read.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// ヘッダー情報計算系（エラー、アラート）
		showHistoryInfo(db, backupUid);
		// 詳細系
		showDetailRows(db, backupUid);

	}

	/**
	 * 履歴にまつわる情報を表示。
	 * 
	 * @param db
	 * @param uid
	 */
	private void showHistoryInfo(SQLiteDatabase db, String uid) {
		Cursor cursorHistory = null;
		try {
			// The column indexes used below follow this projection: 1 storage type, 2 backup type,
			// 3 file name, 4 file size, 5 start time, 6 elapsed time, 7 result flag, 8 result
			// message.
			cursorHistory = db.query(
					"t_history",
					new String[] { HistoryColumns._ID.name,
							HistoryColumns.STORAGE_TYPE.name,
							HistoryColumns.BACKUP_TYPE.name,
							HistoryColumns.FILE_NAME.name,
							HistoryColumns.FILE_SIZE.name,
							HistoryColumns.START_DATETIME.name,
							HistoryColumns.ELAPSED_TIME.name,
							HistoryColumns.RESULT_FLAG.name,
							HistoryColumns.RESULT_MESSAGE.name },
					HistoryColumns.UID.name + " = ?", new String[] {
							uid }, null, null, null);

			// Only the first row matching the uid is used; when there is none, the exception below
			// reaches onCreate, which shows dialog 60.
			if (cursorHistory.moveToFirst()) {

				// ファイル名またはエラーメッセージと、データ保管場所と、ファイル数と、レベルの取得。
				// データ保管場所の表示。
				// 読み込みテータス：エラーの場合
				storageType = cursorHistory.getInt(1);
				TextView txtStorageTypeName = (TextView) findViewById(R.id.txt_storage_type_name);
				// A failing name lookup leaves the name blank instead of failing the whole screen.
				try {
					if (storageType == 14) {
						txtStorageTypeName.setText(BackupDatabaseNameResolver.resolveStorageName(db, getApplicationContext()));
					} else {
						txtStorageTypeName.setText(storageNameResolver.getStorageTypeName(storageType));
					}
				} catch (Exception e) {
					txtStorageTypeName.setText("");
				}

				// Result flag 1 replaces the file name with the stored message, drawn in the error
				// colour.
				if (cursorHistory.getInt(7) == 1) {
					// ファイル名をいらなくする。
					TextView txtFileName = (TextView) findViewById(R.id.txt_file_name);
					txtFileName.setVisibility(View.GONE);

					// エラーメッセージを表示する。
					TextView txtErrorMessage = (TextView) findViewById(R.id.txt_result_message);
					txtErrorMessage.setText(cursorHistory.getString(8));
					txtErrorMessage.setTextColor(mStyle.errorColor);
					txtErrorMessage.setVisibility(View.VISIBLE);
					// Retry is offered only to a user launch outside JS3 mode.
					if (isFromScheduler || BackupApplication.isJs3Mode()) {
						retryButton.setVisibility(View.GONE);
					} else {
						retryButton.setVisibility(View.VISIBLE);
					}
				} else {
					// 読み込み成功の場合
					// ファイル名を1つだけ表示する。
					TextView txtFileName = (TextView) findViewById(R.id.txt_file_name);
					// The stored name can hold several names joined by ":", and only the first is
					// shown; for example, "a.zip:b.zip" shows "a.zip".
					txtFileName
							.setText(cursorHistory.getString(3).split(":")[0]);
					// エラーメッセージを非表示に
					TextView txtErrorMessage = (TextView) findViewById(R.id.txt_result_message);
					txtErrorMessage.setVisibility(View.GONE);

					retryButton.setVisibility(View.GONE);
					// The schedule setting prompt is considered only on success.
					if(shouldShowSettingButton()){
						settingLayout.setVisibility(View.VISIBLE);
						settingButton.setVisibility(View.VISIBLE);
					} else{
						settingLayout.setVisibility(View.GONE);
						settingButton.setVisibility(View.GONE);
					}
				}

				if (isServiceRunning || isFromScheduler) {
					backupCheckButton.setVisibility(View.VISIBLE);
				} else {
					backupCheckButton.setVisibility(View.GONE);
				}

				// バックアップタイプ
				historyType = cursorHistory.getInt(2);

				// バックアップサイズは履歴詳細情報から取得する。
				TextView txtBackupSize = (TextView) findViewById(R.id.txtBackupSize);
				// The total is the history row's size plus the detail sizes summed by
				// sumBackupSize; for example, 1000 plus details of 500 and 250 shows the formatted
				// 1750 bytes. If the sum fails, it adds 0.
				txtBackupSize
						.setText("  "
								+ BackupUtils.formatFileSize(cursorHistory.getLong(4)
										+ sumBackupSize(db, uid)));

				// 開始時刻の表示。
				long startTime = cursorHistory.getLong(5);
				String startTimeStr = DateUtils.formatDateTime(mContext,
						startTime, DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				TextView txtStartTime = (TextView) findViewById(R.id.txt_start_datetime);
				txtStartTime.setText("  " + startTimeStr);

				// 所要時間の表示。
				TextView txtElapsedTime = (TextView) findViewById(R.id.txt_elapsed_time);
				long milliSecond = cursorHistory.getLong(6);
				// Integer division drops the fraction, so 1999 ms shows as 1.
				long second = milliSecond / 1000;
				txtElapsedTime.setText("  " + String.valueOf(second));
			} else {
				throw new RuntimeException("history info not found. [" + uid
						+ "]");
			}
		} finally {
			if (cursorHistory != null)
				cursorHistory.close();
		}
	}

	/**
	 * 履歴詳細をすべて表示する。
	 */
	private void showDetailRows(SQLiteDatabase db, String uid) {

		// The where clause and its argument list are built side by side, so each "?" meets its
		// value in order.
		StringBuilder sbWhere = new StringBuilder();
		List<String> paramList = new ArrayList<String>();

		sbWhere.append(HistoryDetailColumns.UID.name + " = ? ");
		paramList.add(uid);

		// For every backup type except 1, detail rows with result flag 2 are left out of the
		// table.
		if (historyType != 1) {

			// エラーは表示しない。
			sbWhere.append(" AND " + HistoryDetailColumns.RESULT_FLAG.name + " <> ? ");
			paramList.add(String.valueOf(2));
		}

		Cursor cursor = null;
		try {
			cursor = db.query("t_history_detail", new String[] {
					HistoryDetailColumns._ID.name,
					HistoryDetailColumns.DATA_GROUP_TYPE.name,
					HistoryDetailColumns.DATA_TYPE.name,
					HistoryDetailColumns.DATA_COUNT.name,
					HistoryDetailColumns.DATA_SIZE.name,
					HistoryDetailColumns.RESULT_FLAG.name,
					HistoryDetailColumns.RESULT_MESSAGE.name }, sbWhere
					.toString(), paramList.toArray(new String[] {}), null,
					null, null);

			// Adds one table row per detail record, in the order the cursor returns them.
			if (cursor.moveToFirst()) {
				do {
					int flag = cursor.getInt(1);
					int type = cursor.getInt(2);
					int rowCount = cursor.getInt(3);
					int resultFlag = cursor.getInt(5);
					String errorMessage = cursor.getString(6);

					TableRow row = new TableRow(new ContextThemeWrapper(
							mContext, R.style.JSDialogTheme));

					TextView dataContentTitleView = new TextView(
							new ContextThemeWrapper(mContext,
									R.style.JSDialogTheme));
					dataContentTitleView.setTextSize(DimenUtil
							.getTextSize(mContext, R.dimen.font_size_small));

					TextView dataContentValueView = new TextView(
							new ContextThemeWrapper(mContext,
									R.style.JSDialogTheme));
					dataContentValueView.setTextSize(DimenUtil
							.getTextSize(mContext, R.dimen.font_size_small));

					// バックアップタイプにより表示項目を切り替え
					if (flag == 2) {
						dataContentTitleView.setText(storageNameResolver
								.getTypeTitle(type));
					} else {
						dataContentTitleView.setText(storageNameResolver
								.getFlagTitle(flag));
					}

					// 件数＆エラー内容
					if (resultFlag != 0) {
						if (errorMessage == null) {
							dataContentValueView.setText("  "
									+ getString(R.string.label_could_not_acquires));
						} else {
							dataContentValueView.setText("  " + errorMessage);
						}
					} else {
						dataContentValueView.setText(
								"  " + getString(R.string.format_row_count, rowCount));
					}

					// Weight 1 lets the title take the free width, so the right-aligned value sits
					// at the row's edge.
					dataContentTitleView.setLayoutParams(new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT, 1));

					row.addView(dataContentTitleView);

					dataContentValueView.setGravity(Gravity.RIGHT);
					row.addView(dataContentValueView);

					resultTable.addView(row);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * スケジュール設定画面を表示するべきか判定します。
	 *　スケジュールバックアップをまだ一度も設定したことがないなら表示します。
	 * @return 
	 */
	private boolean shouldShowSettingButton() {
		// True only when no schedule has ever been saved (the preference defaults to false) and
		// the storage type is 14.
		return !PreferenceUtil.getDefaultPreferences(getApplicationContext()).
				getBoolean("pref_is_schedule_backup_once_set", false)
				&& storageType == 14;
	}
	
	/**
	 * バックアップサイズの取得。
	 * 
	 * @param db
	 * @param uid
	 * @return
	 */
	private long sumBackupSize(SQLiteDatabase db, String uid) {
		// Sums DATA_SIZE over the uid's detail rows whose group type is not 2. Any exception gives
		// 0, so the header then shows only the history row's size.
		Cursor cursor = null;
		try {
			// 履歴詳細から取得する。
			cursor = db.query("t_history_detail",
					new String[] { HistoryDetailColumns.DATA_SIZE.name },
					HistoryDetailColumns.UID.name + " = ? And " + HistoryDetailColumns.DATA_GROUP_TYPE.name + " <> ?",
					new String[] { uid, String.valueOf(2) }, null, null,
					null);
			long total = 0;
			while (cursor.moveToNext()) {
				total += cursor.getLong(cursor
						.getColumnIndex(HistoryDetailColumns.DATA_SIZE.name));
			}

			return total;
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Back closes the result; Retry opens the backup menu to run the same backup again; Setting
	 * opens the schedule menu to set a regular backup; the data check shows the backups made.
	 */
	static final class BackupResultClickListener implements View.OnClickListener {
		private final CsBackupResultActivity activity;

		BackupResultClickListener(CsBackupResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Ids not listed open nothing but still close the screen.
			switch (v.getId()) {
			case R.id.btnRetry: {
				// The retry request carries the backup id and password this screen received.
				Intent intent = new Intent(activity.mContext, CsBackupMenuActivity.class);
				intent.putExtra("retry_flg", true);
				intent.putExtra("backup_id", activity.backupId.longValue());
				intent.putExtra("passwd", activity.backupPassword);
				activity.startActivity(intent);
				break;
			}
			case R.id.btnSetting:
				activity.startActivity(new Intent(activity.mContext, CsScheduleMenuActivity.class));
				break;
			case R.id.btn_backup_data_check:
				activity.startActivity(new Intent(activity.mContext, BackupHistoryCheckActivity.class));
				break;
			default:
				break;
			}
			// Every click, whichever button, clears the notification and closes this screen.
			activity.clearNotification();
			activity.finish();
		}
	}
}
