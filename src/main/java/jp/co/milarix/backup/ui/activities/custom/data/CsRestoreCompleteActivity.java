/*
 * Shows the outcome of one restore, picked out by the uid extra. onCreate reads the extras and
 * picks the database helper by the easy-transfer flag; loadRestoreResults then fills the header
 * from t_history2 and a result table from the t_history_detail2 rows for that uid. While it builds
 * the rows it sets restoredWithErrors, hasReviewableItem and the media notice, and these flags
 * decide what leaving the screen does. The back key, the back button and the reboot dialog's OK
 * all go through onKeyDown. It shows the reboot notice, or starts the auto-backup conductor (which
 * returns to onActivityResult as request 71), or offers the rating dialog, or finishes.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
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

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.schema.DataRestoreResults;
import jp.co.milarix.backup.schema.HistoryTable;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.activities.custom.apk.CsRestoreApplicationListActivity;
import jp.co.milarix.backup.ui.dialog.AppTransferDialogs;
import jp.co.milarix.backup.ui.dialog.AppTransferListener;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import android.support.v4.widget.Space;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.BackupDatabaseNameResolver;
import jp.co.milarix.backup.util.DimenUtil;
import jp.co.milarix.util.PreferenceUtil;

/**
 * 復元完了確認画面。
 *
 */
public class CsRestoreCompleteActivity extends CustomBaseActivity
		implements AppTransferListener{

	private static final String simpleName = CsRestoreCompleteActivity.class.getSimpleName();
	
	// DBヘルパ
	private DatabaseHelper databaseHelper;

	/**
	 * Rows are appended here by showHistoryDetails, one per detail record plus an optional
	 * sub-row.
	 */
	private TableLayout resultTable;
	
	/**
	 * Turns stored type, subtype and storage numbers into the labels shown in the header and the
	 * table.
	 */
	private BackupDataTitles labelFormatter;
	
	private Button backButton;
	private Button appListButton;
	/**
	 * One shared listener serves both buttons; it tells them apart by view id.
	 */
	private View.OnClickListener clickListener = new CompleteClickListener(this);
	
	// アプリの復元のレイアウト
	private LinearLayout appInstallLayout;
	/**
	 * Read from the extras; a cancelled restore suppresses the rating dialog.
	 */
	protected boolean restoreCancelled;
	
	/**
	 * Set once any detail row's subtype is in BackupConstants.excludedCategoryIds and then left
	 * true until the reboot dialog's OK clears it; while true, back shows dialog 39 instead of
	 * leaving.
	 */
	boolean hasReviewableItem;

	private String uid;
	
	/**
	 * Picks the database helper and the title, and skips the schedule and rating steps on back.
	 */
	boolean easyTransfer;
	
	/**
	 * Set by checkPartialErrors when a detail row has result flag 1; blocks the rating dialog.
	 */
	protected boolean restoredWithErrors = false;
	
	/**
	 * A restore from a PC connection never offers the rating dialog.
	 */
	private boolean pcConnection;
	/**
	 * Chooses the error text that adds the not-connected message when a row has result 4.
	 */
	private boolean cloudManager;
	/**
	 * Keeps the auto-backup conductor from being launched a second time on a later back press.
	 */
	private boolean conductorStarted;
	private Space appMarginSpace;
	
	/**
	 * Only tested against null: a present extra_transaction key enables the analytics event in
	 * onCreate.
	 */
	private Long transactionId = null;
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The labels and view lookups below need the base activity's context and fields set up
		// first.
		super.onCreate(savedInstanceState);
		labelFormatter = new BackupDataTitles(this);
		
		setContentView(R.layout.cs_restore_complete);
		
		// テーブルビューを取得
		resultTable = (TableLayout) findViewById(R.id.lyt_table);

		appInstallLayout = (LinearLayout) findViewById(R.id.layAppInstall);
		backButton = (Button)findViewById(R.id.btnBack);
		backButton.setOnClickListener(clickListener);
		appMarginSpace = (Space) findViewById(R.id.spaceApplicationMargin);
		appListButton = (Button)findViewById(R.id.btnApplicationList);
		appListButton.setOnClickListener(clickListener);

		// Missing extras or a missing uid end onCreate with a RuntimeException, as nothing can be
		// looked up without them.
		Bundle extras = getIntent().getExtras();
		// このアクティビティは必ずExtraDataを与えている前提。
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}
		this.uid = extras.getString("uid");
		// These must be read before the database helper is chosen, since easyTransfer decides
		// which one is used.
		this.easyTransfer = extras.getBoolean("extraEasyTransfer", false);
		pcConnection = extras.getBoolean("extraPcConnection", false);
		restoreCancelled = extras.getBoolean("extraRestoreCancel", false);
		cloudManager = extras.getBoolean("extraIsCloudManager", false);
		
		if(extras.containsKey("extra_transaction")) {
			transactionId = extras.getLong("extra_transaction",Long.MIN_VALUE);
		} else {
			transactionId = null;
		}
		
		if(easyTransfer) showEasyRestoredTitle();
		// JS3 mode keeps its current value unless the extra overrides it; onDestroy sets it back
		// to false.
		BackupApplication.setJs3Mode(extras.getBoolean("extraJS3", BackupApplication.isJs3Mode()));
		if (uid == null) {
			throw new RuntimeException("uid is null.");
		}
		// DBヘルパを取得
		databaseHelper = DatabaseProvider.getHelper(easyTransfer);
		//データ処理
		try {
			// Any failure while loading, such as the RuntimeException when no history row exists,
			// shows dialog 105, whose OK closes the screen. Rows already added stay in the table.
			loadRestoreResults();
		} catch (Exception e) {
			showMessageDialog(105);
		}
		// Subclass hook, run whether or not loading succeeded.
		onContentReady();
		if(BackupApplication.isJs3Mode() && transactionId != null) {
			SQLiteDatabase database = databaseHelper.getReadableDatabase();
			// Success is reported only when no detail row for the uid has a result flag other than
			// 0.
			if(hasFailedHistory(database, uid)) {
				GoogleAnalyticsHelper.trackEvent(R.string.screen_name_easy_restore_result, R.string.event_category_easy_data_transfer, R.string.event_action_restore,R.string.event_label_easy_restore_result_failure);
			}else {
				GoogleAnalyticsHelper.trackEvent(R.string.screen_name_easy_restore_result, R.string.event_category_easy_data_transfer, R.string.event_action_restore,R.string.event_label_easy_restore_result_success);
			}
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			// If a package name was saved and this app currently holds the default SMS role, the
			// user is asked to switch the role to that saved package.
			String defaultSmsPackage = PreferenceUtil.getPreferences(mContext).getString("pref_default_sms_package",null);
			if(defaultSmsPackage != null && getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext))){
				Intent default_sms_app_change_intent = new Intent(
						Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				default_sms_app_change_intent.putExtra(
						Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
						defaultSmsPackage);
				startActivity(default_sms_app_change_intent);
			}
		}
	}
	
	/**
	 * 「復元が完了しました」タイトルを表示します。
	 */
	private void showEasyRestoredTitle() {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.label_easy_restored_complete);
	}
	
	/**
	 * 復元エラーのタイトルを表示します。
	 */
	private void showRestoreErrorTitle() {
		// textView6 is the message line; the same view gets the partial-error text in
		// checkPartialErrors, and a later call here overwrites it.
		TextView messageView = (TextView) findViewById(R.id.textView6);
		messageView.setText(R.string.message_restored_error_for_media);
		messageView.setTextColor(Color.RED);
		
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.label_restored_error);
	}
	/**
	 * Same as showRestoreErrorTitle, but the message has the not-connected text appended; used
	 * when cloudManager is set.
	 */
	private void showMediaAndConnectionError() {
		TextView messageView = (TextView) findViewById(R.id.textView6);
		messageView.setText(getString(R.string.message_restored_error_for_media)
				+getString(R.string.message_error_not_connection));
		messageView.setTextColor(Color.RED);
		
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.label_restored_error);
	}
	
	/**
	 * {@inheritDoc}<br/>
	 * バックアップ中の通知を削除します。
	 */
	@Override
	protected void onDestroy() {
		// Clears the notification in case the user leaves without going through finish.
		clearNotification();
		BackupApplication.setJs3Mode(false);
		
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The steps run in a fixed order, and each handled step returns at once.
			// OkClickListener and the conductor's result re-enter this flow, so the next step
			// follows.
			if (hasReviewableItem) {
				// 再起動を促すダイアログを表示
				showMessageDialog(39);
				// Returns false even when it handles the key; the system back action is never used
				// for KEYCODE_BACK.
				return false;
			}
			if(!easyTransfer && shouldShowScheduleDialog()) {
				launchAutoBackupConductor();
				return false;
			}
            if (!easyTransfer && shouldShowRatingDialog()) {
                showRatingDialog();
                return false;
            }
			finish();
			return false;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Marks the conductor as started before launching so shouldShowScheduleDialog turns false. The
	 * detail button extra is true except in easy transfer. Request code 71 routes the result to
	 * onActivityResult.
	 */
	protected void launchAutoBackupConductor() {
		conductorStarted = true;
		clearNotification();
		Intent intent = new Intent(getApplicationContext(), CsAutoBackupConductorActivity.class);
		if(easyTransfer) {
			intent.putExtra("CsAutoBackupConductorActivity.extra.DETAIL_BUTTON_VISIBLE" , false);
			
		}else {
			intent.putExtra("CsAutoBackupConductorActivity.extra.DETAIL_BUTTON_VISIBLE" , true);
		}
		startActivityForResult(intent, 71);
	}
	
	/**
	 * The second argument is matched against the UID column. The method returns true when at least
	 * one t_history_detail2 row for it has a result flag other than 0.
	 */
	private boolean hasFailedHistory(SQLiteDatabase db, final String transactionID) {
		Cursor c = null;
		try {
			c = db.query(
				"t_history_detail2",
				null,
				"not " + DataRestoreResults.RESULT_FLAG.name + "= ? and " + DataRestoreResults.UID.name + " = ?",//$NON-NLS-2$
				new String[]{String.valueOf(0),transactionID},//$NON-NLS-1$
				null,
				null,
				null);
			// Only the existence of a row matters, so the first move answers the question.
			if (c.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		}finally {
			if(c != null) c.close();
		}
	}
	
	/**
	 * 復元結果を読み込みます。
	 */
	private void loadRestoreResults() {
		
		// データベースを取得
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		// アプリのリストアがあるかどうか
		boolean hasApp = CsRestoreApplicationListActivity.hasBackupApplications(db);
		if(hasApp){

			// The transfer prompt is shown before the tables are filled; the flag is checked again
			// in updateActionButtons to set the buttons.
			showAppTransferConfirm();

		}
		
		// Runs before showHistoryDetails so that a failed row (result 4) can still replace the
		// partial-error message with the error title.
		checkPartialErrors(db, uid);
		// 履歴情報から情報を読み込む。
		showHistorySummary(db, uid);
		// 履歴明細から情報を読み込む。
		showHistoryDetails(db, uid);
		
		updateActionButtons(db);
	}

	/**
	 * アプリのリストアがある場合はボタンにリストア指示を追加します。
	 */
	private void updateActionButtons(SQLiteDatabase db){
		// アプリのリストアがあるかどうか
		boolean hasApp = CsRestoreApplicationListActivity.hasBackupApplications(db);
		// With apps to transfer, back turns into "do not transfer apps" and the app list button,
		// its spacing and the install layout are shown.
		if(hasApp){

			// アプリのボタンを表示
			appListButton.setVisibility(View.VISIBLE);
			appMarginSpace.setVisibility(View.VISIBLE);
			appInstallLayout.setVisibility(View.VISIBLE);
			backButton.setText(R.string.button_do_not_transfer_app);

		} else {
		
			backButton.setText(R.string.button_back);
		}
	}

	/**
	 * Looks for any detail row of this uid with result flag 1; if one exists it sets the
	 * partial-error message and restoredWithErrors.
	 */
	private void checkPartialErrors(SQLiteDatabase db, String uid) {
		Cursor detailCursor = null;
		try {
			detailCursor = db.query("t_history_detail2", null,
					DataRestoreResults.RESULT_FLAG.name + "= ? and " + DataRestoreResults.UID.name + " = ?",//$NON-NLS-2$
					new String[] { String.valueOf(1), uid }, null, null, null);
			// Runs at most once, because of the break, so it acts as an if on the first row.
			while (detailCursor.moveToFirst()) {
				((TextView) findViewById(R.id.textView6))
						.setText(getString(R.string.message_restore_completed_with_some_errors));
				restoredWithErrors = true;
				break;
			}
		} finally {
			if (detailCursor != null) {
				detailCursor.close();
			}
		}
	}

	/**
	 * Fills the header from the single t_history2 row for the uid. If there is no such row it
	 * throws, and onCreate turns that into dialog 105.
	 */
	private void showHistorySummary(SQLiteDatabase db, String uid) {
		Cursor cursor = null;
		try {
			cursor = db.query(
				"t_history2",
				new String[] {
					HistoryTable.id.name,
					HistoryTable.storageType.name,
					HistoryTable.backupType.name,
					HistoryTable.fileName.name,
					HistoryTable.resultFlag.name,
					HistoryTable.startDatetime.name,
					HistoryTable.elapsedTime.name
				},
				HistoryTable.uid.name + " = ?",//$NON-NLS-2$
				new String[] {
					uid
				},
				null,
				null,
				null
			);
			if (!cursor.moveToFirst()) {
				throw new RuntimeException("history info not found. [" + uid + "]");
			}

			// 履歴：ストレージ種別
			try {
				TextView storageTypeView = (TextView) findViewById(R.id.txtStorageTypeName);
				// Storage type 14 takes its label from BackupDatabaseNameResolver; every other
				// type comes from BackupDataTitles.
				if(cursor.getInt(1) == 14){
					String creator_name = BackupDatabaseNameResolver.resolveStorageName(db, getApplicationContext());
					storageTypeView.setText(creator_name);
				} else {
					storageTypeView.setText(labelFormatter.getStorageLabel(cursor.getInt(1)));
				}
			} catch (Exception e) {
				// Any failure while resolving the storage name leaves the field blank rather than
				// stopping the summary.
				TextView storageTypeView = (TextView) findViewById(R.id.txtStorageTypeName);
				storageTypeView.setText("");
			}
			// 履歴：バックアップファイル名（ファイルパス）＃「:」以降をカット
			TextView fileNameView = (TextView) findViewById(R.id.txtFileName);	
			// Only the text before the first colon is shown, e.g. "backup.dat:2" shows
			// "backup.dat"; a name without a colon is shown whole.
			String[] pt = cursor.getString(3).split(":");
			fileNameView.setText(pt[0]);

			String startTime = DateUtils.formatDateTime(
				mContext, 
				cursor.getLong(5), 
				DateUtils.FORMAT_SHOW_DATE |
				DateUtils.FORMAT_SHOW_TIME |
				DateUtils.FORMAT_SHOW_YEAR |
				DateUtils.FORMAT_ABBREV_ALL
			);
			TextView startTimeView = (TextView) findViewById(R.id.txtStartDatetime);
			startTimeView.setText(startTime);

			TextView elapssedTimeView = (TextView) findViewById(R.id.txtElapsedTime);
			// Integer division by 1000 truncates, e.g. 65432 shows "65". Zero or negative leaves
			// the field empty.
			if (0 < cursor.getLong(6)) {
				elapssedTimeView.setText(String.valueOf(cursor.getLong(6) / 1000));
			} else {
				elapssedTimeView.setText(null);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Builds two table rows at most for each detail record of the uid: a title and result row, and
	 * an optional sub-row for extra counts. It also collects hasMediaError and hasReviewableItem.
	 */
	private void showHistoryDetails(SQLiteDatabase db, String uid) {
		Cursor cursor = null;
		try {
			cursor = db.query(
					"t_history_detail2",
					new String[] {
						DataRestoreResults.ID.name,
						DataRestoreResults.DATA_GROUP_TYPE.name,
						DataRestoreResults.DATA_TYPE.name,
						DataRestoreResults.DATA_COUNT.name,
						DataRestoreResults.DATA_SIZE.name,
						DataRestoreResults.RESTORED_COUNT.name,
						DataRestoreResults.SKIPPED_COUNT.name,
						DataRestoreResults.RESULT_FLAG.name,
						DataRestoreResults.RESULT_MESSAGE.name,
						DataRestoreResults.SKIPPED_DUPLICATE_COUNT.name,
						DataRestoreResults.SKIPPED_DATASAVEBOX_VIRUS_COUNT.name,
					},
					DataRestoreResults.UID.name + " = ?",//$NON-NLS-2$
					new String[] {
						uid
					},
					null,
					null,
					null
			);

			// Set only in the result-0 branch, when a media row has duplicates; after the loop it
			// triggers dialog 86.
			boolean hasMediaError = false;

			// Walks every row; an empty cursor adds nothing and shows no dialog.
			for (boolean resultFirst = cursor.moveToFirst(); resultFirst; resultFirst = cursor.moveToNext()) {
				
				HistoryDetail detail = new HistoryDetail(this);
				
				detail.type = cursor.getInt(1);
				detail.subType = cursor.getInt(2);
				detail.total = cursor.getInt(3);
				// Index 4 (DATA_SIZE) is skipped. success holds RESTORED_COUNT and detailCount
				// holds SKIPPED_COUNT.
				detail.success = cursor.getInt(5);
				detail.detailCount = cursor.getInt(6);
				detail.result = cursor.getInt(7);
				detail.errorMessage = cursor.getString(8);
				int duplicate = cursor.getInt(9);
				int virus = cursor.getInt(10);

				TextView resultTitleView = new TextView(
					new ContextThemeWrapper(
							mContext, 
							R.style.JSDialogTheme
					)
				);
				resultTitleView.setTextSize(DimenUtil.getDimen(mContext,R.dimen.font_size_small));
				
				TextView resultDetailView = new TextView(
						new ContextThemeWrapper(
								mContext, 
								R.style.JSDialogTheme
						)
				);
				resultDetailView.setTextSize(DimenUtil.getDimen(mContext,R.dimen.font_size_small));
				resultDetailView.setGravity(Gravity.RIGHT);
				
				TextView resultDetailTitleView = null;
				
				// 詳細タイトル
				if (detail.type == 2) {
					resultTitleView.setText(labelFormatter.getTypeTitle(detail.subType));
				} else {
					resultTitleView.setText(labelFormatter.getFlagTitle(detail.type));
				}
				
				// 失敗した場合はエラーのタイトルとメッセージを表示
				if (detail.result == 4) {
					if(cloudManager) {
						showMediaAndConnectionError();
					}else {
						showRestoreErrorTitle();
					}
					
					StringBuilder detailText = new StringBuilder(getString(
							R.string.label_sync_account_result,
							detail.success,
							detail.total
						));
					// Subtypes 1 and 9 with skipped items get a sub-row, e.g. subtype 1 with
					// detailCount 3 puts label_sync_account_result_detail formatted with 3 under
					// the main row.
					if(detail.type == 2 && ( detail.subType == 1 || detail.subType == 9)){
						if(detail.detailCount != 0){
							resultDetailTitleView = new TextView(
								new ContextThemeWrapper(
										mContext, 
										R.style.JSDialogTheme
								)
							);
							resultDetailTitleView.setTextSize(DimenUtil.getDimen(mContext,R.dimen.font_size_small));
							if(detail.subType == 1){
								resultDetailTitleView.setText(getString(
										R.string.label_sync_account_result_detail,
										detail.detailCount
									));
							} else if(detail.subType == 9){
								resultDetailTitleView.setText(getString(
										R.string.label_sync_account_result_calendar_detail,
										detail.detailCount
									));
							}
						}
					} else if (detail.type == 2 && ( detail.subType == 2 
							 || detail.subType == 6 
							 || detail.subType == 7 
							 || detail.subType == 5)){
							if(detail.detailCount != 0){
								detailText.append("\n");
								detailText.append(getString(R.string.label_not_support_restore_item, detail.detailCount));
							}
					} else if(detail.type == 8 
							|| detail.type == 16
							|| detail.type == 32
							|| detail.type == 128){
						StringBuilder mediaDetailText = new StringBuilder();
						if(duplicate != 0){
							mediaDetailText.append(
									getString(
										R.string.label_duplicate_media_file_restore_result,
										duplicate
									));
						}
						if(virus != 0){
							if(mediaDetailText.length() > 0) mediaDetailText.append("\n");
							mediaDetailText.append(
									getString(
										R.string.label_datasavebox_virus_restore_result,
										virus
									));
						}
						if(mediaDetailText.length() > 0){
							resultDetailTitleView = new TextView(
									new ContextThemeWrapper(
											mContext, 
											R.style.JSDialogTheme
									)
								);
							resultDetailTitleView.setTextSize(DimenUtil.getDimen(mContext,R.dimen.font_size_small));
								resultDetailTitleView.setText(mediaDetailText.toString());
						}
					} 
					resultDetailView.setText(detailText);
				} else if (detail.result != 0) {
					// With no stored message, a fixed "could not acquire" label is shown instead.
					if(detail.errorMessage == null){
						resultDetailView.setText(R.string.label_could_not_acquires);
					} else {
						resultDetailView.setText(detail.errorMessage);
					}
					resultDetailView.setTextColor(mStyle.errorColor);
				} else {
					StringBuilder detailText = new StringBuilder(getString(
							R.string.label_sync_account_result,
							detail.success,
							detail.total
						));
					// 種別によっては詳細結果を追加
					if(detail.type == 2 && ( detail.subType == 1 || detail.subType == 9)){
						if(detail.detailCount != 0){
							resultDetailTitleView = new TextView(
								new ContextThemeWrapper(
										mContext, 
										R.style.JSDialogTheme
								)
							);
							resultDetailTitleView.setTextSize(DimenUtil.getDimen(mContext,R.dimen.font_size_small));
							if(detail.subType == 1){
								resultDetailTitleView.setText(getString(
										R.string.label_sync_account_result_detail,
										detail.detailCount
									));
							} else if(detail.subType == 9){
								resultDetailTitleView.setText(getString(
										R.string.label_sync_account_result_calendar_detail,
										detail.detailCount
									));
							}
						}
					} else if (detail.type == 2 && ( detail.subType == 2 
							 || detail.subType == 6 
							 || detail.subType == 7 
							 || detail.subType == 5)){
						if(detail.detailCount != 0){
							detailText.append("\n");
							detailText.append(getString(R.string.label_not_support_restore_item, detail.detailCount));
						}
					} else if(detail.type == 8 
							|| detail.type == 16
							|| detail.type == 32
							|| detail.type == 128){
						StringBuilder mediaDetailText = new StringBuilder();
						if(duplicate != 0){
							// Only this branch raises the media dialog; duplicates on a result-4
							// row are listed but raise no dialog.
							hasMediaError = true;
							mediaDetailText.append(
									getString(
										R.string.label_duplicate_media_file_restore_result,
										duplicate
									));
						}
						if(virus != 0){
							if(mediaDetailText.length() > 0) mediaDetailText.append("\n");
							mediaDetailText.append(
									getString(
										R.string.label_datasavebox_virus_restore_result,
										virus
									));
						}
						if(mediaDetailText.length() > 0){
							resultDetailTitleView = new TextView(
									new ContextThemeWrapper(
											mContext, 
											R.style.JSDialogTheme
									)
								);
							resultDetailTitleView.setTextSize(DimenUtil.getDimen(mContext,R.dimen.font_size_small));
								resultDetailTitleView.setText(mediaDetailText.toString());
						}
					} 
					resultDetailView.setText(detailText);
				}

				// テーブルレイアウトを作成
				TableRow resultDetailRowView = new TableRow(
					new ContextThemeWrapper(
						mContext, 
						R.style.JSDialogTheme
					)
				);

				// テーブル行を追加 
				resultTitleView.setLayoutParams(
					new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT
					)
				);
				resultDetailRowView.addView(resultTitleView);

				// テーブル行にセルを追加する
				resultDetailView.setGravity(Gravity.RIGHT);
				// Width 0 with weight 1 lets the result cell take the row's remaining width, so
				// its right gravity pushes the text to the edge.
				resultDetailView.setLayoutParams(
					new TableRow.LayoutParams(
							0,
							TableRow.LayoutParams.WRAP_CONTENT,
							1.0f
					)
				);

				// テーブル行にテーブルセルを追加する
				resultDetailRowView.addView(resultDetailView);
				
				// テーブルに行を追加する
				resultTable.addView(resultDetailRowView);
				
				// 詳細結果がある場合は子テーブルを追加
				if(resultDetailTitleView != null){
					// The empty first cell keeps the sub-row's text in the second column, under
					// the result cell.
					TextView resultDetailTitleViewNew = new TextView(
							new ContextThemeWrapper(
									mContext, 
									R.style.JSDialogTheme
							)
					);
					TableRow detailRow = new TableRow(
							new ContextThemeWrapper(
									mContext, 
									R.style.JSDialogTheme
							)
					);
					resultDetailTitleViewNew.setLayoutParams(
							new TableRow.LayoutParams(
									TableRow.LayoutParams.WRAP_CONTENT,
									TableRow.LayoutParams.WRAP_CONTENT
							)
					);
					resultDetailTitleView.setLayoutParams(
							new TableRow.LayoutParams(
									0,
									TableRow.LayoutParams.WRAP_CONTENT,
									1.0f
							)
					);
					resultDetailTitleView.setGravity(Gravity.LEFT);
					detailRow.addView(resultDetailTitleViewNew);
					detailRow.addView(resultDetailTitleView);
					resultTable.addView(detailRow);
				}
				
				// 再起動が必要な項目を含むかチェック
				if (!hasReviewableItem) {
					// Checks subType for every row type, not only type 2.
					hasReviewableItem = BackupConstants.excludedCategoryIds.contains(detail.subType);
				}
				
			}
			
			// メディアに重複があった場合はダイアログを出す
			if(hasMediaError) {
				showMessageDialog(86);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 評価ダイアログを表示するかどうかを判定します。
	 * 次のいずれかの場合は表示しません。<br />
	 * ・すでに評価ダイアログの表示・非表示の設定がされている<br />
	 * ・エラーがあった<br />
	 * ・PCから復元した<br />
	 * ・復元がキャンセルされた<br /><br />
	 * すべての条件を満たす場合は評価ダイアログを表示します。
	 * @return 評価ダイアログを表示する場合は<code>true</code>、それ以外の場合は<code>false</code>。
	 */
	protected boolean shouldShowRatingDialog() {
		// Any stored rating_status, whatever its value, stops the dialog for good.
		return !PreferenceUtil.getPreferences(getApplicationContext()).contains("rating_status") 
				&& !restoredWithErrors && !pcConnection
				&& !restoreCancelled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog;
		switch (id) {
		// Shown when loading fails in onCreate; OK finishes the screen.
		case 105:

			// 履歴一覧ヘッダの読み込みエラー
			dialog = new MessageDialog();
			dialog.setMessage(R.string.message_restore_complete_history_error);
			dialog.setTitle(R.string.title_error);
			dialog.setCancelable(false);
			dialog.setButton(R.string.button_ok, new ErrorOkClickListener(this));
			break;
			
		// Raised after the detail table when a successful media row had duplicates; OK just
		// dismisses it.
		case 86:
			
			// メディア復元エラー
			dialog = new MessageDialog();
			dialog.setMessage(R.string.message_media_after_restore);
			dialog.setTitle(R.string.title_restore_complete);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.button_ok);
			
			break;
			
		// Raised by back while hasReviewableItem is true; OK clears the flag and resumes the back
		// flow.
		case 39:
			
			// 再起動を促すダイアログ
			dialog = new MessageDialog();
			dialog.setMessage(R.string.message_reboot_after_restore);
			dialog.setTitle(R.string.title_restore_complete);
			dialog.setCancelable(false);
			dialog.setButton(R.string.button_ok, new OkClickListener(this));

			break;
			
		default:
			dialog = super.onCreateMessageDialog(id, args);
			break;
		}
		
		return dialog;
	}

	@Override
	public void finish() {
		// Always reports RESULT_OK. When isReturnToParent is true the activity stays open, but the
		// notification is still cleared.
		setResult(RESULT_OK);
		if (!isReturnToParent()) {
			super.finish();
		}
		clearNotification();
	}
	
	/**
	 * Empty here; subclasses may override it and it runs after loading in onCreate.
	 */
	protected void onContentReady() {
		
	}

	/**
	 * Subclasses returning true keep finish from closing the activity.
	 */
	protected boolean isReturnToParent() {
		return false;
	}

	/**
	 * 評価を促すダイアログを表示します。
	 */
	protected void showRatingDialog() {
		// The dialog cannot be cancelled, so one of its three buttons must be used; each stores
		// rating_status and finishes the screen.
		DialogBuilder db = new DialogBuilder();
		View dialogContentView = mInflater.inflate(
				R.layout.dialog_rating, null);
		db.setView(dialogContentView);
		db.setCancelable(false);
		JSDialogFragment dialog = db.build();
		
		((Button) dialogContentView.findViewById(R.id.btnDoReviewForNow))
			.setOnClickListener(new ReviewNowClickListener(this,dialog));
		((Button) dialogContentView.findViewById(R.id.btnDoReviewForNextTime))
			.setOnClickListener(new ReviewLaterClickListener(this ,dialog));
		((Button) dialogContentView.findViewById(R.id.btnNotReview))
			.setOnClickListener(new NoReviewClickListener(this,dialog));
		dialog.show(getSupportFragmentManager(), 
				CsRestoreCompleteActivity.class.getSimpleName(), true);
	}
	
	/**
	 * マーケットアプリケーションを開きます。
	 * @param applicationId アプリケーションのパッケージ名。
	 */
	protected void openMarketPage(String applicationId) {
		// Opens the store page for the given package; request 18 has no case here and goes to the
		// superclass.
		String uriString = "market://details?id=" + applicationId;
		startActivityForResult(
				new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)), 18);
	}
	
	protected boolean shouldShowScheduleDialog() {
		// The conductor is offered until the schedule preference is set, and at most once per
		// screen.
		return !PreferenceUtil.getPreferences(getApplicationContext()).getBoolean("pref_is_schedule_backup_once_set",false) && !conductorStarted;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// After the conductor returns, whatever its result, the rating dialog is shown if allowed;
		// otherwise the screen closes.
		case 71:
			if (shouldShowRatingDialog()) {
    			showRatingDialog();
    		} else {
    			finish();
    		}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * アプリ一覧の表示要求を受信し、アプリ一覧ボタンをクリックします。
	 */
	@Override
	public void onAppListRequested() {
		// Routes the request through CompleteClickListener, which starts the application list.
		appListButton.performClick();
	}

	@Override
	public void onSkipRequested() {	}
	
	/**
	 * Shown from loadRestoreResults only when the backup holds applications.
	 */
	private void showAppTransferConfirm() {
		AppTransferDialogs.getInstance().show(
				getSupportFragmentManager(), "appTransferConfirmDialog");
	}

	/** One row of the restore's results (t_history_detail2), as the table shows it. */
	static final class HistoryDetail {
		int type;
		int subType;
		int total;
		int success;
		int detailCount;
		int result;
		String errorMessage;

		HistoryDetail(CsRestoreCompleteActivity activity) {
		}
	}

	/**
	 * Back goes the way of the back key (reboot notice, auto backup, rating, close); the app list
	 * button opens the list of the backup's apps to transfer.
	 */
	static final class CompleteClickListener implements View.OnClickListener {
		private final CsRestoreCompleteActivity activity;

		CompleteClickListener(CsRestoreCompleteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnApplicationList) {
				Intent intent = new Intent(activity.mContext, CsRestoreApplicationListActivity.class);
				// Passes the current JS3 mode on to the application list.
				intent.putExtra("extra_is_js3", BackupApplication.isJs3Mode());
				activity.startActivity(intent);
			} else {
				// Any other view, here the back button, goes through the same steps as the
				// hardware back key.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		}
	}

	/** OK on the history error dialog closes the screen. */
	static final class ErrorOkClickListener implements BaseActivity.OnDialogButtonClickListener {
		private final CsRestoreCompleteActivity activity;

		ErrorOkClickListener(CsRestoreCompleteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			activity.finish();
		}
	}

	/** OK on the reboot notice: noted, and on the way the back key goes after it. */
	static final class OkClickListener implements BaseActivity.OnDialogButtonClickListener {
		private final CsRestoreCompleteActivity activity;

		OkClickListener(CsRestoreCompleteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			// Clearing the flag first stops onKeyDown from showing this dialog again, so back
			// moves on to the schedule, rating or finish step.
			activity.hasReviewableItem = false;
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** A button of the rating dialog: stores the answer (rating_status), closes the dialog and the screen. */
	static class RatingClickListener implements View.OnClickListener {
		final CsRestoreCompleteActivity activity;
		private final JSDialogFragment dialog;
		private final int status;

		RatingClickListener(CsRestoreCompleteActivity activity, JSDialogFragment dialog, int status) {
			this.activity = activity;
			this.dialog = dialog;
			this.status = status;
		}

		@Override
		public void onClick(View v) {
			// commit writes the answer at once, before the screen finishes, so
			// shouldShowRatingDialog sees it next time.
			SharedPreferences.Editor editor = PreferenceUtil.getPreferences(activity.getApplicationContext()).edit();
			editor.putInt("rating_status", status);
			editor.commit();
			dialog.dismiss();
			activity.finish();
		}
	}

	/** 「今すぐ評価」: the app's market page. */
	static final class ReviewNowClickListener extends RatingClickListener {
		ReviewNowClickListener(CsRestoreCompleteActivity activity, JSDialogFragment dialog) {
			super(activity, dialog, 2);
		}

		@Override
		public void onClick(View v) {
			// The market page is opened before the answer is stored and the screen is finished.
			activity.openMarketPage(activity.getPackageName());
			super.onClick(v);
		}
	}

	/** 「あとで」: stored as 1; any stored answer ends the asking. */
	static final class ReviewLaterClickListener extends RatingClickListener {
		ReviewLaterClickListener(CsRestoreCompleteActivity activity, JSDialogFragment dialog) {
			super(activity, dialog, 1);
		}
	}

	/** 「評価しない」. */
	static final class NoReviewClickListener extends RatingClickListener {
		NoReviewClickListener(CsRestoreCompleteActivity activity, JSDialogFragment dialog) {
			// Stores the same status, 2, as ReviewNowClickListener, but does not open the market
			// page.
			super(activity, dialog, 2);
		}
	}
}
