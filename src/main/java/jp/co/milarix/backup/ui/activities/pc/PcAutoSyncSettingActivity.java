/*
 * Shows and edits the automatic PC sync settings (allowed SSIDs, interval and time, sync folder)
 * and checks whether the add-on with product number 3 has been bought. LoadSettingsTask reads the
 * stored schedule into the activity's fields, fills the views, then starts a chain: the Play
 * services check, the registration broadcast, CheckPurchaseTask, and, when not bought, billing
 * setup and InventoryTask for the price. Each settings button opens a dialog activity, and its
 * result comes back through onActivityResult into the same fields. StartClickListener saves those
 * fields and starts the automation service. The wait dialog opened at load stays up until a step
 * of the chain, or a message dialog's handling, ends it or finishes the screen.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.GregorianCalendar;

import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.billing.BillingHelper;
import jp.co.milarix.backup.billing.IabResult;
import jp.co.milarix.backup.model.autosync.PcAutoSyncScheduleStore;
import jp.co.milarix.backup.service.RegistrationIntentService;
import jp.co.milarix.backup.ui.activities.DialogResultListener;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.ui.activities.js3.PcSyncController;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.AutoBackupUtil;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Pair;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.ProductDto;
import jp.co.milarix.backup.billing.IabException;
import jp.co.milarix.backup.billing.SkuDetails;
import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.pc.JsBackupPcSyncService;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.util.PreferenceUtil;

/**
 * パソコン自動同期設定画面
 */
public class PcAutoSyncSettingActivity extends BaseCustomModeActivity implements BillingHelper.BillingSetupListener, DialogResultListener {
	/**
	 * Used both as the log tag and as the fragment tag of the wait dialog.
	 */
	static final String TAG = PcAutoSyncSettingActivity.class.getSimpleName();
	
	/**
	 * onCreate opens a writable database from this helper, and the schedule store uses that
	 * database for both loading and saving.
	 */
	private final DatabaseHelper databaseHelper = DatabaseProvider.getHelper(false);
	private SQLiteDatabase database;
	PcAutoSyncScheduleStore scheduleRepository;
	/**
	 * Released and set to null in onDestroy; the background tasks, RegistrationReceiver and
	 * onIabSetupFinished check for null so they stop once the screen is gone.
	 */
	PcSyncController purchaseManager;

	private TextView ssidMessageView;
	private TextView intervalMessageView;
	private TextView folderMessageView;
	private TextView outlookMessageView;
	private TextView outlookMessageView2;
	
	/**
	 * The current, unsaved settings of this screen: LoadSettingsTask fills them, onActivityResult
	 * changes them and StartClickListener writes them. acceptSsid is a comma-separated list, shown
	 * as the all-networks label when empty.
	 */
	String acceptSsid;
	int syncFrequency;
	int[] daysOfWeek;
	int monthDay;
	int hour;
	int minute;
	int timeAfter;
	String syncPath;
	int storageType;
	private BroadcastReceiver registrationReceiver;
	Long accountId;
	/**
	 * Passed in by the caller and handed to the purchase dialog at most once, then cleared. While
	 * it is present, the account-creation error dialogs (169, 171) are chosen over the login ones
	 * (170, 172).
	 */
	String chargeAccountToken;
	
	/**
	 * Holds the single wait dialog; null while none is shown.
	 */
	private JSDialogFragment dialogFragment = null;
	/**
	 * Created only by setupIab, when the purchase can't be checked from the account; disposed in
	 * onDestroy.
	 */
	BillingHelper iabHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pc_automatic_sync_settings);
		
		// Must be opened before the store is built, because the store takes this database.
		database = databaseHelper.getWritableDatabase();
		scheduleRepository = new PcAutoSyncScheduleStore(database);
		
		purchaseManager = new PcSyncController();
		purchaseManager.initialize(mContext);
		// Null when the caller sent no token.
		chargeAccountToken = getIntent().getStringExtra("EXTRA_CHARGE_ACCOUNT_TOKEN");
		
		// The views must be bound before LoadSettingsTask's onPostExecute writes to the message
		// views, and that task starts right after this call.
		bindMenuItems();
		// 前回の状態を設定
		new LoadSettingsTask(this).execute();
	}
	
	@Override
	protected void onPause() {
		// The registration receiver stays registered across pauses, so a result that arrives while
		// the screen is in the background still reaches it; it is unregistered only when the
		// activity is finishing.
		if (isFinishing()) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(registrationReceiver);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		//アウトルックアドオン課金関連の解放
		if (purchaseManager != null) {
			// Released before super.onDestroy, so any task that finishes later sees null and
			// returns without touching the screen.
			purchaseManager.release();
			purchaseManager = null;
		}
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 各設定項目を初期化します。
	 */
	private void bindMenuItems() {
		View menu;
		TextView message;
		Button button;
		
		// All menu rows share one layout, and their child views are found by the tags title,
		// message and button rather than by id.
		menu = findViewById(
				R.id.menu_item_ssid);
		((TextView)menu.findViewWithTag(
				"title")).setText(
				getString(
						R.string.label_ssid_restrictions));
		ssidMessageView = ((TextView)menu.findViewWithTag(
				"message"));
		((Button)menu.findViewWithTag(
				"button")).setOnClickListener(
				new SsidClickListener(this));
		
		menu = findViewById(
				R.id.menu_item_interval_and_time_of_day);
		((TextView)menu.findViewWithTag(
				"title")).setText(
				R.string.label_autosync_interval_and_time_of_day);
		intervalMessageView = ((TextView)menu.findViewWithTag(
				"message"));
		((Button)menu.findViewWithTag(
				"button")).setOnClickListener(
				new IntervalClickListener(this));
		
		menu = findViewById(
				R.id.menu_item_auto_sync_folder);
		((TextView)menu.findViewWithTag(
				"title")).setText(
				R.string.label_autosync_folder);
		folderMessageView = (TextView)menu.findViewWithTag(
				"message");
		((Button)menu.findViewWithTag(
				"button")).setOnClickListener(
				new FolderClickListener(this));
		
		menu = findViewById(
				R.id.menu_item_outlook_sync);
		message = (TextView)menu.findViewWithTag(
				"title");
		message.setText(
				getString(
						R.string.label_sync_outlook));
		outlookMessageView = (TextView)menu.findViewWithTag(
				"message");
		// The add-on row has a second message view, which shows the price (see showPurchaseState).
		outlookMessageView2 = (TextView)menu.findViewWithTag(
				"message2");
		((Button)menu.findViewWithTag(
				"button")).setOnClickListener(
				new OutlookClickListener(this));
		
		button = (Button)findViewById(
				R.id.btn_back);
		button.setOnClickListener(
				new BackClickListener2(this));
		
		button = (Button)findViewById(
				R.id.btn_start);
		button.setOnClickListener(
				new StartClickListener(this));
	}


	/**
	 * インジケータを表示します。
	 */
	final void showWaitDialog(final int resId) {
		// Calls made while a dialog is already up are ignored, so only one is ever shown. It is
		// not cancelable, so the user can't leave it before the checks end.
		if (dialogFragment == null) {
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setSpinnerVisible(true)
				.setMessageResId(resId)
				.setCancelable(false);
			dialogFragment = builder.build();
			dialogFragment.showDialog(getSupportFragmentManager(), TAG, true);
		}
	}
	/**
	 * インジケータを消します。
	 */
	final void dismissWaitDialog() {
		if (dialogFragment != null) {
			// Dismisses through the fragment's onDismiss and drops the reference, so a later
			// showWaitDialog builds a fresh dialog.
			dialogFragment.onDismiss(dialogFragment.getDialog());
			dialogFragment = null;
		}
	}
	
	/**
	 * Google Play Services を確認します。
	 */
	final void checkPlayServices() {
		GoogleApiAvailability gApiAvail = GoogleApiAvailability.getInstance();
        int resultCode = gApiAvail.isGooglePlayServicesAvailable(this);
        // 0 is the success code of isGooglePlayServicesAvailable. The receiver is registered
        // before the service starts so its broadcast can't be missed, and RegistrationReceiver
        // continues the check. A user-resolvable error shows Play services' own dialog with
        // request 90; its result lands in onActivityResult case 90 and a cancel lands in
        // PlayServicesErrorListener.
        if (resultCode == 0) {
            // GCM登録
        	registrationReceiver = new RegistrationReceiver(this);
    		IntentFilter filter = new IntentFilter("registrationComplete");
    		LocalBroadcastManager.getInstance(mContext).registerReceiver(registrationReceiver, filter);
    		startService(new Intent(mContext, RegistrationIntentService.class));
        } else if (gApiAvail.isUserResolvableError(resultCode)) {
        	// Google Play Services の更新が必要
            gApiAvail.getErrorDialog(this, resultCode, 90,
            		new PlayServicesErrorListener(this, resultCode)).show();
        } else if (!TextUtils.isEmpty(chargeAccountToken)) {
			// Play services is unusable and the user can't fix it. With a token, the
			// account-creation error is shown; with an existing charge account, the login error is
			// shown. Both finish the screen when closed.
			Bundle args = new Bundle();
			args.putInt("resultCode", resultCode);
			showMessageDialog(169, args);
        } else if (purchaseManager.getChargeAccount() != null){
			Bundle args = new Bundle();
			args.putInt("resultCode", resultCode);
			showMessageDialog(170, args);
		} else {
			// With no charge account there is nothing to check, so the state is shown as unknown
			// and the wait ends here.
			Log.e(TAG, "isAvailableGooglePlayServices="+resultCode);
        	showPurchaseState(getString(R.string.label_purchase_state_unknown),
        			getString(R.string.label_price_unacquired));
        	dismissWaitDialog();
        }
	}
	
	/**
	 * 購入確認をします。
	 */
	final void checkPurchase() {
		// If the account can be queried, CheckPurchaseTask answers from the server; otherwise
		// billing setup starts and its result arrives in onIabSetupFinished.
		if (purchaseManager.canCheckPurchase()) {
			new CheckPurchaseTask(this).execute();
		} else {
			setupIab();
		}
	}
	
	/**
	 * In-App Billingをセットアップします。
	 */
	final void setupIab() {
		// This activity is both the context and the setup listener. The helper is kept so that
		// InventoryTask can query it and onDestroy can dispose it.
		iabHelper = new BillingHelper(this);
		iabHelper.startSetup(this);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (this.purchaseManager == null
				|| this.iabHelper == null) {
			// Purchase controller has already been disposed.
			return;
		}
		
		int response = result.getResponse();
		// Dialog 165 shows this response code and finishes the screen when closed.
		if (response == -1001) {
			// 課金がセットアップできない
			Log.e(TAG, "failed to IabSetup");
			Bundle args = new Bundle();
			args.putInt("response", response);
			showMessageDialog(165, args);
		} else if (response == 0) {
			// セットアップ出来たので在庫チェックをします。
			new InventoryTask(this).execute();
		} else {
			// UIを未購入状態にする
			Log.e(TAG, "iab setup finished result="+response);
			// Any other non-zero response still lets the user buy: the row shows unpurchased with
			// no price, and the purchase dialog opens if a token or charge account exists.
			showPurchaseState(getString(R.string.label_unpurchased), getString(R.string.label_price_unacquired));
			startOutlookPurchase();
			dismissWaitDialog();
		}
	}
	
	/**
	 * パソコン同期アドオンの購入画面を開きます。
	 */
	final void startOutlookPurchase() {
		// The dialog opens only when there is a token to create an account with or an existing
		// charge account; otherwise nothing happens. The token is cleared after it goes into the
		// intent, so it is passed on only once.
		if (!TextUtils.isEmpty(chargeAccountToken)
				|| purchaseManager.getChargeAccount() != null) {
			Intent intent = new Intent(mContext, PcOutlookPurchaseDialogActivity.class);
			intent.putExtra("EXTRA_CHARGE_ACCOUNT_TOKEN", chargeAccountToken);
			chargeAccountToken = null;
			startActivityForResult(intent, 91);
		}
	}
	
	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog;
		// Caution dialogs (173, 175, 166, 177) offer OK, and error dialogs offer Close. 165 and
		// 167 format the billing response from args, while 169 and 170 format the Play services
		// result code. Any other id goes to the base class.
		switch (id) {
		case 173:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_caution);
			dialog.setMessage(R.string.message_failed_to_get_charge_condition_because_io_exception);
			dialog.setPositiveButton(R.string.button_ok);
			break;
		case 175:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_caution);
			dialog.setMessage(R.string.message_failed_to_get_product_list_because_io_exception);
			dialog.setPositiveButton(R.string.button_ok);
			break;
		case 166:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_caution);
			dialog.setMessage(R.string.message_product_list_not_content);
			dialog.setPositiveButton(R.string.button_ok);
			break;
		case 177:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_caution);
			dialog.setMessage(R.string.message_could_not_open_outlook_purchase_because_gcm_unregistered);
			dialog.setPositiveButton(R.string.button_ok);
			break;
		case 146:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_charge_account_deleted);
			dialog.setNegativeButton(R.string.button_close);
			break;
		case 174:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_failed_to_get_charge_condition_because_unexpected_error);
			dialog.setNegativeButton(R.string.button_close);
			break;
		case 176:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_failed_to_get_product_list_because_unexpected_error);
			dialog.setNegativeButton(R.string.button_close);
			break;
		case 165:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessageText(getString(
					R.string.message_failed_to_setup_in_app_billing,
					args.getInt("response")));
			dialog.setNegativeButton(R.string.button_close);
			break;
		case 167:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessageText(getString(
					R.string.message_failed_to_query_inventory,
					args.getInt("response")));
			dialog.setNegativeButton(R.string.button_close);
			break;
		case 169:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessageText(getString(
					R.string.message_failed_to_create_account_because_google_play_services_error,
					args.getInt("resultCode")));
			dialog.setNegativeButton(R.string.button_close);
			break;
		case 171:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_failed_to_create_account_because_gcm_error);
			dialog.setNegativeButton(R.string.button_close);
			break;
		case 170:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessageText(getString(
					R.string.message_failed_to_login_because_google_play_services_error,
					args.getInt("resultCode")));
			dialog.setNegativeButton(R.string.button_close);
			break;
		case 172:
			dialog = new MessageDialog();
			dialog.setCancelable(true);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_failed_to_login_because_gcm_error);
			dialog.setNegativeButton(R.string.button_close);
			break;
		default:
			return super.onCreateMessageDialog(id, args);
		}
		return dialog;
	}

	@Override
	public void onMessageDialogDismissed(int type) {
		// 173 only ends the wait. 166 and 175, where no price could be had, still open the
		// purchase dialog. Every error id finishes the activity.
		switch (type) {
		case 173:
			dismissWaitDialog();
			break;
		case 166:
		case 175:
			startOutlookPurchase();
			dismissWaitDialog();
			break;
		case 174:
		case 176:
		case 146:
		case 165:
		case 167:
		case 169:
		case 171:
		case 170:
		case 172:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMessageDialogButton(int type) {
		// Handled exactly as in onMessageDialogDismissed, so closing a dialog either way has the
		// same effect.
		switch (type) {
		case 173:
			dismissWaitDialog();
			break;
		case 166:
		case 175:
			startOutlookPurchase();
			dismissWaitDialog();
			break;
		case 174:
		case 176:
		case 146:
		case 165:
		case 167:
		case 169:
		case 171:
		case 170:
		case 172:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 91:
				// Only RESULT_FIRST_USER from the purchase dialog marks the row as purchased, with
				// the price cleared; other results leave the row as it was.
				if (resultCode == RESULT_FIRST_USER) {
					showPurchaseState(getString(R.string.label_purchased), "");
				}
				break;
			case 61:
				if (resultCode == RESULT_OK) {
					// On cancel, acceptSsid keeps its previous value.
					acceptSsid = data.getStringExtra("extra_accept_ssid");
				}
				showAcceptSsid(acceptSsid); // SSIDが変更されていなくても現在の設定を表示する
				break;
			case 7:
				if (resultCode == RESULT_OK) {
					// Every interval field is copied back under the dialog's extra names before
					// the redraw. updateIntervalText also reads the fields, so they must be set
					// first.
					Bundle args = data.getExtras();
					syncFrequency = args.getInt("PcAutoSyncIntervalTimeSettingDialogActivity.extra.FREQE");
					daysOfWeek = args.getIntArray("PcAutoSyncIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK");
					hour = args.getInt("PcAutoSyncIntervalTimeSettingDialogActivity.extra.HOUR");
					minute = args.getInt("PcAutoSyncIntervalTimeSettingDialogActivity.extra.MINUTE");
					monthDay = args.getInt("PcAutoSyncIntervalTimeSettingDialogActivity.extra.MONTH_DAY");
					timeAfter = args.getInt("PcAutoSyncIntervalTimeSettingDialogActivity.extra.TIME_AFTER");
					updateIntervalText(syncFrequency, daysOfWeek, monthDay, hour, minute, timeAfter);
				}
				break;
			case 60:
				if (resultCode == RESULT_OK) {
					syncPath = data.getStringExtra("extra_syncpath");
					// A missing storage type becomes -1, which updateSyncPathText shows without a
					// storage label.
					storageType = data.getIntExtra("extra_storage_type", -1);
					updateSyncPathText(syncPath, storageType);
				}
				break;
			case 90:
				// This is the return from Play services' error dialog (request 90). It is handled
				// whatever the result, with Integer.MIN_VALUE in the message in place of a real
				// result code.
				if (!TextUtils.isEmpty(chargeAccountToken)) {
					Bundle args = new Bundle();
					args.putInt("resultCode", Integer.MIN_VALUE);
					showMessageDialog(169, args);
				} else if (purchaseManager.getChargeAccount() != null){
					Bundle args = new Bundle();
					args.putInt("resultCode", Integer.MIN_VALUE);
					showMessageDialog(170, args);
				} else {
					Log.e(TAG, "isAvailableGooglePlayServices="+Integer.MIN_VALUE);
		        	showPurchaseState(getString(R.string.label_purchase_state_unknown),
		        			getString(R.string.label_price_unacquired));
		        	dismissWaitDialog();
		        }
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 無線LAN接続時の自動同期設定-接続先無線LANについてを表示する。
	 * @param text SSID一覧（カンマ区切り）
	 */
	private void showAcceptSsid(String text) {
		// 一覧が空だったら「全ての無線LANで許可」と表示する
		if (TextUtils.isEmpty(text)) {
			ssidMessageView.setText(
					getString(R.string.label_all_accept_ssid));
		} else {
			// Example: "home,office" is shown as two lines, home and office.
			ssidMessageView.setText(
					text.replace(",", "\n"));
		}
	}
	
	/**
	 * 実行間隔・時刻についてのテキストを作成してセットします。
	 * @param syncFrequency 実行間隔
	 * @param daysOfWeek 同期を行う曜日
	 * @param monthDay 同期を行う日付
	 * @param hour 同期を行う時刻(時)
	 * @param minute 同期を行う時刻(分)
	 * @param timeAfter 間隔時刻-以降
	 */
	final void updateIntervalText(int syncFrequency, int[] daysOfWeek, int monthDay, int hour, int minute, int timeAfter) {
		// 毎日かつ間隔時刻-以降24時以外なら設定されている値を表示する
		if (syncFrequency != 4
				|| timeAfter != 24) {
			// Daily adds only its label, and monthly adds its label, the separator, the day number
			// and the day word. Weekly first appends the day names: days {131072, 262144} give the
			// Monday and Tuesday words joined by a comma. A value outside the seven flags adds
			// only the comma.
			StringBuilder str = new StringBuilder();
			switch (syncFrequency) {
				case 4:
					str.append(getString(R.string.label_daily));
					break;
				case 5:
					for (int day : daysOfWeek) {
						if (str.length() > 0) {
							str.append(", ");
						}
						switch (day) {
							case 65536:
								str.append(getString(R.string.word_su_long));
								break;
							case 131072:
								str.append(getString(R.string.word_mo_long));
								break;
							case 262144:
								str.append(getString(R.string.word_tu_long));
								break;
							case 524288:
								str.append(getString(R.string.word_we_long));
								break;
							case 1048576:
								str.append(getString(R.string.word_th_long));
								break;
							case 2097152:
								str.append(getString(R.string.word_fr_long));
								break;
							case 4194304:
								str.append(getString(R.string.word_sa_long));
								break;
						}
					}
					// Both inserts go to index 0, so they are made in reverse order to give the
					// weekly label, then the separator, then the days.
					str.insert(0, getString(R.string.word_separator));
					str.insert(0, getString(R.string.label_weekly));
					break;
				case 6:
					str.append(getString(R.string.label_monthly));
					str.append(getString(R.string.word_separator));
					str.append(monthDay);
					str.append(getString(R.string.word_days));
					break;
			}
			
			// Only the hour and minute are set on today's date. The result is formatted with the
			// device's 12/24-hour setting, and the from label and the timeAfter hours label follow
			// it; for example 9, 30 and 3 give the local form of 9:30 followed by those labels.
			GregorianCalendar time = new GregorianCalendar();
			time.set(GregorianCalendar.HOUR_OF_DAY, hour);
			time.set(GregorianCalendar.MINUTE, minute);
			java.text.DateFormat format = DateFormat.getTimeFormat(mContext);
			String hourMinute = format.format(time.getTime())
					+ getString(R.string.label_from)
					+ getString(R.string.label_time_after, timeAfter);
			// 月単位で29日以降が選択されている場合は
			// 同期が実行される次の日付を表示する。
			if (syncFrequency == 6
					&& 28 < monthDay) {
				// Days 29 to 31 are not in every month, so the computed next date goes on its own
				// line; for example, monthDay 31 adds that line.
				str.append(" ");
				str.append(hourMinute);
				str.append("\n");
				// This call reads the activity's fields rather than this method's parameters.
				// Every caller in this class passes those same fields, so they agree.
				long nextDate = AutoBackupUtil.computeNextBackupTime(null,
						this.syncFrequency,
						this.daysOfWeek,
						this.hour,
						this.minute,
						this.monthDay);
				str.append(getString(
						R.string.label_next_sync_date,
						DateUtils.formatDateTime(
								mContext,
								nextDate,
								DateUtils.FORMAT_SHOW_DATE)));
				
			} else {
				str.append("\n");
				str.append(hourMinute);
			}
			
			intervalMessageView.setText(str.toString());
			
		// 毎日かつ間隔時刻-以降24時であれば「全日」と表示する
		} else {
			intervalMessageView.setText(
					getString(R.string.button_full_time));
		}
	}
	
	/**
	 * 自動同期フォルダについてのテキストを作成してセットします。
	 * @param syncPath 自動同期フォルダの相対パス
	 * @param storageType 自動同期ストレージのタイプ
	 */
	private void updateSyncPathText(String syncPath, int storageType) {
		// A null or empty path shows the none label. Otherwise storage type 1 or 2 puts its label
		// on the first line, and any other type, such as the -1 default, leaves that line empty
		// before the path.
		if (TextUtils.isEmpty(syncPath)) {
			folderMessageView.setText(R.string.label_settle_none);
		} else {
			StringBuilder str = new StringBuilder();
			switch (storageType) {
				case 1:
					str.append(getString(R.string.label_built_in_storage));
					break;
				case 2:
					str.append(getString(R.string.label_storage_group_type_local));
					break;
			}
			str.append("\n").append(syncPath);
			folderMessageView.setText(str.toString());
		}
	}
	
	/**
	 * The first view gets the purchase state, the second the price or an empty string.
	 */
	private void showPurchaseState(String state, String price) {
		outlookMessageView.setText(state);
		outlookMessageView2.setText(price);
	}

	/** Outlook 連携アドオンの商品番号 */
	private static final int OUTLOOK_PRODUCT_ID = 3;

	/**
	 * 保存されている設定（なければ PC 同期画面と同じ既定: 毎日 0 時から 24 時間）を表示し、
	 * アドオンの購入状態の確認に進みます。
	 */
	static class LoadSettingsTask extends AsyncTask<Void, Void, BackupAutoSyncScheduleDto> {
		private final PcAutoSyncSettingActivity activity;

		LoadSettingsTask(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.showWaitDialog(R.string.message_please_wait);
		}

		@Override
		protected BackupAutoSyncScheduleDto doInBackground(Void... params) {
			// Runs off the UI thread; it returns null when no schedule has been saved.
			return activity.scheduleRepository.loadSchedule();
		}

		@Override
		protected void onPostExecute(BackupAutoSyncScheduleDto schedule) {
			EventRecurrence rule = new EventRecurrence();
			Calendar start = new GregorianCalendar();
			// Defaults are set first and then overwritten from the stored schedule. The weekly
			// default is flag 65536, which updateIntervalText shows as Sunday, and the month day
			// is today's.
			activity.syncFrequency = 4;
			activity.daysOfWeek = new int[] { 65536 };
			activity.monthDay = start.get(Calendar.DAY_OF_MONTH);
			activity.hour = 0;
			activity.minute = 0;
			activity.timeAfter = 24;
			if (schedule != null) {
				activity.acceptSsid = schedule.ssid;
				activity.syncPath = schedule.syncpath;
				// A null storage type becomes -1 and a null timeAfter becomes 24, matching the
				// defaults.
				activity.storageType = schedule.storagetype == null ? -1 : schedule.storagetype;
				activity.timeAfter = schedule.timeAfter == null ? 24 : schedule.timeAfter;
				if (schedule.rrule != null) {
					// The rule gives the frequency. Only weekly rules take byday, and only monthly
					// rules take the last entry of bymonthday; other fields keep their defaults.
					rule.parse(schedule.rrule);
					activity.syncFrequency = rule.freq;
					if (rule.freq == 5) {
						activity.daysOfWeek = rule.byday;
					} else if (rule.freq == 6) {
						activity.monthDay = rule.bymonthday[rule.bymonthdayCount - 1];
					}
				}
				if (schedule.dtstart != null) {
					// dtstart is epoch milliseconds. Only its local hour and minute are kept, and
					// its date is not used.
					start.setTimeInMillis(schedule.dtstart);
					activity.hour = start.get(Calendar.HOUR_OF_DAY);
					activity.minute = start.get(Calendar.MINUTE);
				}
			}
			activity.showAcceptSsid(activity.acceptSsid);
			activity.updateIntervalText(activity.syncFrequency, activity.daysOfWeek, activity.monthDay,
					activity.hour, activity.minute, activity.timeAfter);
			activity.updateSyncPathText(activity.syncPath, activity.storageType);
			// Continues into the purchase check; the wait dialog from onPreExecute stays up until
			// that chain ends it.
			activity.checkPlayServices();
		}
	}

	/**
	 * 課金アカウントの購入一覧でアドオンを持っているか確かめます。結果は 0: 購入済み、1: 未購入、
	 * -1: 課金アカウント削除済み、-2: 通信エラー、-3: その他のエラー。
	 */
	static class CheckPurchaseTask extends AsyncTask<Void, Void, Integer> {
		private final PcAutoSyncSettingActivity activity;

		CheckPurchaseTask(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Unexpected failures and RuntimeExceptions are reported to CrashReporter and
				// become -3, while network failures are only logged.
				return activity.purchaseManager.getModel().getProductChargeMap().hasCharge(OUTLOOK_PRODUCT_ID) ? 0 : 1;
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return -1;
			} catch (NetworkIOException e) {
				Log.w(TAG, "failed to get the charges", e);
				return -2;
			} catch (UnexpectedException | JS3Model.FailedToChargeListException | RuntimeException e) {
				CrashReporter.recordException(e);
				return -3;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The activity may have been destroyed while the query ran.
			if (activity.purchaseManager == null) {
				return;
			}
			switch (result) {
			case 0:
				activity.showPurchaseState(activity.getString(R.string.label_purchased), "");
				activity.dismissWaitDialog();
				break;
			case 1:
				// Not bought on the account, so billing setup runs to fetch the price and offer
				// the purchase.
				activity.setupIab();
				break;
			case -1:
				activity.showMessageDialog(146);
				break;
			case -2:
				activity.showMessageDialog(173);
				break;
			default:
				activity.showMessageDialog(174);
				break;
			}
		}
	}

	/**
	 * アドオンの商品をサーバーとストアに問い合わせ、価格を得ます。結果は 0: 価格、-1: 商品なし、
	 * -2: 通信エラー、-3: その他のエラー、-4: ストアの応答コード。
	 */
	static class InventoryTask extends AsyncTask<Void, Void, Pair<Integer, Object>> {
		private final PcAutoSyncSettingActivity activity;

		InventoryTask(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Pair<Integer, Object> doInBackground(Void... params) {
			String productCode;
			try {
				// The server must list exactly one purchasable item for the product. Zero or
				// several items give -3, and a no-content response gives -1.
				List<ProductDto> products = activity.purchaseManager.getModel().getPurchasableItems(OUTLOOK_PRODUCT_ID);
				if (products.size() != 1) {
					return new Pair<Integer, Object>(-3, null);
				}
				productCode = products.get(0).productId;
			} catch (JS3NoContentException e) {
				return new Pair<Integer, Object>(-1, null);
			} catch (IOException e) {
				return new Pair<Integer, Object>(-2, null);
			} catch (RuntimeException e) {
				return new Pair<Integer, Object>(-3, null);
			}
			try {
				// A blocking store query for that single code. Missing details are reported as -1,
				// like a missing product.
				SkuDetails sku = activity.iabHelper.queryInventory(true,
						Collections.singletonList(productCode)).getSkuDetails(productCode);
				return sku == null ? new Pair<Integer, Object>(-1, null) : new Pair<Integer, Object>(0, sku.getPrice());
			} catch (IabException e) {
				return new Pair<Integer, Object>(-4, e.getResult().getResponse());
			} catch (RuntimeException e) {
				return new Pair<Integer, Object>(-3, null);
			}
		}

		@Override
		protected void onPostExecute(Pair<Integer, Object> result) {
			if (activity.purchaseManager == null) {
				return;
			}
			switch (result.first) {
			case 0:
				activity.showPurchaseState(activity.getString(R.string.label_unpurchased), (String) result.second);
				activity.startOutlookPurchase();
				activity.dismissWaitDialog();
				break;
			case -4: {
				Bundle args = new Bundle();
				// The store's response code travels as the pair's second value into dialog 167.
				args.putInt("response", (Integer) result.second);
				activity.showMessageDialog(167, args);
				break;
			}
			case -3:
				activity.showMessageDialog(176);
				break;
			case -2:
				activity.showMessageDialog(175);
				break;
			default:
				// Covers -1, no product. It is treated as a caution that still opens the purchase
				// dialog when closed.
				activity.showMessageDialog(166);
				break;
			}
		}
	}

	/** GCM の登録が終わったら購入状態を確かめます。登録できなければその旨を表示します。 */
	static class RegistrationReceiver extends BroadcastReceiver {
		private final PcAutoSyncSettingActivity activity;

		RegistrationReceiver(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (activity.purchaseManager == null) {
				return;
			}
			// A token means registration worked, so the purchase check goes on. Without one, the
			// same token, account or neither split as in checkPlayServices picks what to show.
			if (activity.purchaseManager.getModel().hasToken(activity)) {
				activity.checkPurchase();
			} else if (!TextUtils.isEmpty(activity.chargeAccountToken)) {
				activity.showMessageDialog(171);
			} else if (activity.purchaseManager.getChargeAccount() != null) {
				activity.showMessageDialog(172);
			} else {
				activity.showPurchaseState(activity.getString(R.string.label_purchase_state_unknown),
						activity.getString(R.string.label_price_unacquired));
				activity.dismissWaitDialog();
			}
		}
	}

	/** Google Play 開発者サービスの更新を断ったとき: 購入状態は確かめられません。 */
	static class PlayServicesErrorListener implements DialogInterface.OnCancelListener {
		private final PcAutoSyncSettingActivity activity;
		private final int resultCode;

		PlayServicesErrorListener(PcAutoSyncSettingActivity activity, int resultCode) {
			this.activity = activity;
			this.resultCode = resultCode;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Same three-way choice as in checkPlayServices, using the code of the error that was
			// offered.
			Bundle args = new Bundle();
			args.putInt("resultCode", resultCode);
			if (!TextUtils.isEmpty(activity.chargeAccountToken)) {
				activity.showMessageDialog(169, args);
			} else if (activity.purchaseManager.getChargeAccount() != null) {
				activity.showMessageDialog(170, args);
			} else {
				activity.showPurchaseState(activity.getString(R.string.label_purchase_state_unknown),
						activity.getString(R.string.label_price_unacquired));
				activity.dismissWaitDialog();
			}
		}
	}

	/** 接続を許可する SSID の設定ダイアログを開きます。 */
	static class SsidClickListener implements View.OnClickListener {
		private final PcAutoSyncSettingActivity activity;

		SsidClickListener(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, PcSsidSettingDialogActivity.class);
			// The result comes back under request 61 and is shown even when unchanged.
			intent.putExtra("extra_accept_ssid", activity.acceptSsid);
			activity.startActivityForResult(intent, 61);
		}
	}

	/** 実行間隔・時刻の設定ダイアログを開きます。 */
	static class IntervalClickListener implements View.OnClickListener {
		private final PcAutoSyncSettingActivity activity;

		IntervalClickListener(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Passes the current interval fields under the same extra names that onActivityResult
			// reads back for request 7.
			Intent intent = new Intent(activity, PcAutoSyncIntervalTimeSettingDialogActivity.class);
			intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.FREQE", activity.syncFrequency);
			intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.DAYS_OF_WEEK", activity.daysOfWeek);
			intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.MONTH_DAY", activity.monthDay);
			intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.HOUR", activity.hour);
			intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.MINUTE", activity.minute);
			intent.putExtra("PcAutoSyncIntervalTimeSettingDialogActivity.extra.TIME_AFTER", activity.timeAfter);
			activity.startActivityForResult(intent, 7);
		}
	}

	/** 同期フォルダの設定ダイアログを開きます。 */
	static class FolderClickListener implements View.OnClickListener {
		private final PcAutoSyncSettingActivity activity;

		FolderClickListener(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, PcAutoSyncFolderDialogActivity.class);
			// The path is passed only when set, so the dialog gets no extra rather than an empty
			// one.
			if (!TextUtils.isEmpty(activity.syncPath)) {
				intent.putExtra("extra_syncpath", activity.syncPath);
			}
			activity.startActivityForResult(intent, 60);
		}
	}

	/** Outlook 連携アドオンの購入ダイアログを開きます。 */
	static class OutlookClickListener implements View.OnClickListener {
		private final PcAutoSyncSettingActivity activity;

		OutlookClickListener(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Unlike startOutlookPurchase, this opens even with no token or charge account; the
			// token is still cleared once it has been passed.
			Intent intent = new Intent(activity, PcOutlookPurchaseDialogActivity.class);
			intent.putExtra("EXTRA_CHARGE_ACCOUNT_TOKEN", activity.chargeAccountToken);
			activity.chargeAccountToken = null;
			activity.startActivityForResult(intent, 91);
		}
	}

	/** 戻る */
	static class BackClickListener2 extends FinishActivityClickListener {
		BackClickListener2(PcAutoSyncSettingActivity activity) {
			super(activity);
		}
	}

	/** 設定を保存して定期同期を始めます。 */
	static class StartClickListener implements View.OnClickListener {
		private final PcAutoSyncSettingActivity activity;

		StartClickListener(PcAutoSyncSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Passes the stored schedule's id, or null when none is saved, together with the
			// edited fields.
			BackupAutoSyncScheduleDto current = activity.scheduleRepository.loadSchedule();
			activity.scheduleRepository.saveSchedule(current == null ? null : current.id, activity.acceptSsid,
					activity.syncFrequency, activity.daysOfWeek, activity.monthDay, activity.hour, activity.minute,
					activity.timeAfter, activity.syncPath, activity.storageType);
			// commit() writes synchronously, so status 2 and the automation flag are stored before
			// the service starts.
			PreferenceUtil.getPreferences(activity).edit()
					.putInt("pref_sync_status", 2)
					.putBoolean("pref_is_automation_sync_for_pc", true)
					.commit();
			JsBackupPcSyncService.startPcAutomationService(activity.getApplicationContext(), true);
			// RESULT_OK tells the caller the settings were saved.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
