/*
 * Runs the screen where the user links this device to a PC, either by a manual sync or by a
 * scheduled sync. The mode is kept in the "pref_sync_status" preference: 1 is manual, 2 is
 * scheduled, and -1 is the default when no mode has been stored. onCreate, the Wi-Fi branch of
 * StatusReceiver and the mode buttons all read that value and call startPcServerIfWifi,
 * showManualSyncMode or showAutoSyncMode. Each mode method writes the value back and switches many
 * layouts on or off. While the screen is resumed, runningStatus pushes server address and
 * connection changes into onRunningStatusChanged, and StatusReceiver turns server error broadcasts
 * into dialogs. Picking scheduled sync without a stored schedule first shows a dialog; its yes
 * button writes a row to t_backup_autosync_schedule and starts the automation service.
 */
package jp.co.milarix.backup.ui.activities.pc;

import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.JsBackupPcServer;
import jp.co.milarix.backup.pc.JsBackupPcServerManager;
import jp.co.milarix.backup.pc.JsBackupPcServerManager.RunningStatus;
import jp.co.milarix.backup.pc.JsBackupPcServerManager.RunningStatusObserver;
import jp.co.milarix.backup.pc.JsBackupPcSyncService;
import jp.co.milarix.backup.pc.RunningStatusData;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.js3.CreateSituation;
import jp.co.milarix.backup.ui.activities.js3.PcSyncController;
import jp.co.milarix.backup.ui.activities.pc.PcSyncMainActivity.SyncFolderInfo;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.PreferenceCommitException;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.FinishActivityDialogListener;
import jp.co.milarix.util.AddressFormatter;
import jp.co.milarix.util.PreferenceUtil;
import android.app.Activity;

/**
 * Implements RunningStatusObserver so that the runningStatus created in onCreate, or again in
 * onActivityResult, can call onRunningStatusChanged on this instance.
 */
public class PcManualSyncActivity extends BaseActivity implements RunningStatusObserver {
	/** ログタグ */
	private static final String LOG_TAG = PcManualSyncActivity.class.getSimpleName();

	//画面用
	TextView connectionStatusText;
	private TextView ipAddressText;
	private TextView syncIpAddressText;
	private TextView confirmWordWifiText;
	TextView statusText;
	private TextView descriptionText;
	private ImageButton helpButton;
	private Button preButton;
	private Button cancelButton;
	private Button scheduleButton;
	Button autoSyncStartButton;
	/**
	 * This field and autoSyncStartButton are package-private. AutoSyncReleaseClickListener hides
	 * this button directly before it calls showAutoSyncMode.
	 */
	Button autoSyncReleaseButton;
	private Button closeButton;
	private Button syncChangeButton;
	ImageView wifiImage;
	private LinearLayout wifiNoConnectionLayout;
	private LinearLayout marginLayout;
	private LinearLayout waitingLayout;
	private LinearLayout connectionReminderLayout;
	private LinearLayout tutorialLayout;
	private LinearLayout scheduleLayout;
	private LinearLayout syncButtonsLayout;
	private LinearLayout autoSyncChangeLayout;
	private LinearLayout syncChangeLayout;
	private LinearLayout closeLayout;

	/** DBヘルパー */
	private final DatabaseHelper databaseHelper = DatabaseProvider.getHelper(false);

	//接続フラグ
	boolean connected;

	//同期処理クラス
	private PcSyncController syncController;

    //起動状態
    private RunningStatus runningStatus;

	//アカウントトークン
	String chargeAccountToken;

	//フィルター
	private static final IntentFilter statusFilter = new IntentFilter();
    static {
    	// The filter is static and shared by every instance. It mixes server broadcasts with the
    	// system Wi-Fi state change so that one StatusReceiver handles both. StatusReceiver has a
    	// branch for four of these five actions; ACTION_COMMAND_NONE matches none of them, so
    	// receiving it changes nothing.
    	statusFilter.addAction(JsBackupPcServer.ACTION_ERROR_SHUTDOWN);
    	statusFilter.addAction(JsBackupPcServer.ACTION_COMMAND_NONE);
    	statusFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    	statusFilter.addAction(JsBackupPcServer.ACTION_NO_SDCARD);
    	statusFilter.addAction(JsBackupPcServer.ACTION_ZIP_FILE_BROKEN);
    }
    /** ステータスブロードキャスト受信 */
    private final BroadcastReceiver statusReceiver = new StatusReceiver(this);

	/** ZIPファイル破損ダイアログ */
	private static final int DIALOG_ZIP_FILE_BROKEN = 130;


	@Override
    protected void applyTheme() {
		//テーマ切替はしない
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.pc_manual_sync);
    	syncController = new PcSyncController();
    	syncController.initialize(mContext);

        // 起動状態
        runningStatus = JsBackupPcServerManager.newRunningStatus();
        runningStatus.addObserver(this);

    	// アカウントトークン取得
    	Intent intent = getIntent();
    	// The token from the launching intent is handed to PcAutoSyncSettingActivity only once.
    	// Both this method and ScheduleClickListener set the field to null after passing it on.
    	chargeAccountToken = intent.getStringExtra("EXTRA_CHARGE_ACCOUNT_TOKEN");

    	//初期処理
    	initViews();

    	//同期ステータス
		int state = PreferenceUtil.getPreferences(mContext)
    			.getInt("pref_sync_status", -1);

    	// The stored mode picks the first view. A value other than -1, 1 or 2 matches no case, so
    	// the inflated layout stays untouched and no server is started.
    	switch (state) {
		// No mode chosen yet: start the server and wait. When a PC connects,
		// onRunningStatusChanged offers the scheduled-sync dialog.
		case -1:
			startPcServerIfWifi();
			break;
		case 2: // 定期同期
            // A stored mode of 2 with no row in the schedule table means scheduled sync was picked
            // but never set up. The explanation dialog is therefore shown again.
            if (findAutoSyncScheduleId() == null) {

                //定期同期設定が存在しない場合
                //設定説明ダイアログを表示
            	showAutoSyncInfoDialog();
            	// The dialog does not block, so the scheduled-mode views are laid out underneath
            	// it at once. showAutoSyncMode also writes mode 2 again, which is harmless here.
            	showAutoSyncMode();
            } else {

            	//定期同期が設定済み
            	showAutoSyncMode();

            	// Only a situation equal to "CREATE_SITUATION_OUTLOOK" opens the schedule settings
            	// screen; any other non-null situation is just logged. A null situation does
            	// nothing.
            	CreateSituation situation = syncController.getCreateSituation();
            	if (situation != null) {
            		if ("CREATE_SITUATION_OUTLOOK".equals(situation.createSituation)) {

                		//Outlook連携中の場合は定期同期設定画面を表示する
                		final Intent outlookIntent = new Intent(getApplicationContext(),
                				PcAutoSyncSettingActivity.class);
                		outlookIntent.putExtra("EXTRA_CHARGE_ACCOUNT_TOKEN",
                				chargeAccountToken);
                        //引き継ぎトークンは1回だけ連携する
                        chargeAccountToken = null;
                        startActivity(outlookIntent);
            		} else {
            			Log.d(LOG_TAG, "createSituation=" + situation.createSituation);
            		}
            	}
            }
            break;
		case 1: // 手動同期
			showManualSyncMode();
			break;
    	}

    }

	@Override
    protected void onDestroy() {
		// The null check and reset make a second pass harmless. No later code can reach a
		// controller that has been disposed.
		if (syncController != null) {
			syncController.dispose();
			syncController = null;
		}
	    super.onDestroy();
    }

	/**
	 * 画面初期化処理。
	 */
	private void initViews() {
		// Every show* method and onRunningStatusChanged dereference these view fields. This lookup
		// must therefore finish before any of them can run, which is why onCreate calls it before
		// the mode switch.
		connectionStatusText = (TextView)findViewById(R.id.txt_pc_connection);
		ipAddressText = (TextView)findViewById(R.id.txt_ipaddress);
		syncIpAddressText = (TextView)findViewById(R.id.txt_sync_ipaddress);
		confirmWordWifiText = (TextView)findViewById(R.id.txt_pc_confirm_word_wifi);
		statusText = (TextView)findViewById(R.id.txt_pc_status);
		descriptionText = (TextView)findViewById(R.id.txt_pc_connection_description);

		helpButton = (ImageButton)findViewById(R.id.btn_pc_help);
		// The listeners are static nested classes that each hold the activity reference. They can
		// call its package-private members without being inner classes.
		helpButton.setOnClickListener(new HelpClickListener2(this));

		preButton = (Button)findViewById(R.id.button_pre);
		preButton.setOnClickListener(new PreClickListener(this));

		cancelButton = (Button)findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		scheduleButton = (Button)findViewById(R.id.btn_pc_schedule);
		scheduleButton.setOnClickListener(new ScheduleClickListener(this));

		autoSyncStartButton = (Button)findViewById(R.id.button_autosync_change_start);
		autoSyncStartButton.setOnClickListener(new AutoSyncStartClickListener(this));

		autoSyncReleaseButton = (Button)findViewById(R.id.button_autosync_change_release);
		autoSyncReleaseButton.setOnClickListener(new AutoSyncReleaseClickListener(this));

		syncChangeButton = (Button)findViewById(R.id.button_sync_change);
		syncChangeButton.setOnClickListener(new SyncChangeClickListener(this));

		closeButton = (Button)findViewById(R.id.button_close);
		closeButton.setOnClickListener(new CloseClickListener2(this));

		wifiImage = (ImageView)findViewById(R.id.img_wifi);

		waitingLayout = (LinearLayout)findViewById(R.id.lay_waiting);
		connectionReminderLayout = (LinearLayout)findViewById(R.id.lay_pc_connection_reminder);
		tutorialLayout = (LinearLayout)findViewById(R.id.lay_tutorial);
		syncChangeLayout = (LinearLayout)findViewById(R.id.lay_sync_change);
		closeLayout = (LinearLayout)findViewById(R.id.lay_close);
		scheduleLayout = (LinearLayout)findViewById(R.id.lay_pc_schedule);
		syncButtonsLayout = (LinearLayout)findViewById(R.id.lay_sync_buttons_management);
		autoSyncChangeLayout = (LinearLayout)findViewById(R.id.lay_autosync_change);
		wifiNoConnectionLayout = (LinearLayout)findViewById(R.id.lay_wifi_no_connection);
		marginLayout = (LinearLayout)findViewById(R.id.lay_pc_margin);
	}

    @Override
    protected void onResume() {
    	super.onResume();
        // Starting observation here and stopping it in onPause limits status callbacks to the time
        // the screen is in the foreground.
        runningStatus.startObserve(getApplicationContext());
    	// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering hands StatusReceiver the
    	// current Wi-Fi state at once. Each resume therefore reruns the current mode method. This
    	// register call is paired with the unregister in onPause; unregistering a receiver that is
    	// not registered would throw.
    	registerReceiver(statusReceiver, statusFilter);
    }

    @Override
    protected void onPause() {
		super.onPause();
        // This is the reverse of onResume, so a paused screen neither gets status callbacks nor
        // broadcasts.
        runningStatus.stopObserve(getApplicationContext());
    	unregisterReceiver(statusReceiver);
    }

    @Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Back is always consumed, because the method returns true. Only while closeLayout is GONE
		// does it stop the server and its process and finish. Both mode methods make closeLayout
		// VISIBLE, so once a mode is shown, Back does nothing and the user must use the on-screen
		// buttons.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (closeLayout.getVisibility() == View.GONE){

				JsBackupPcServerManager.shutdownServer(getApplicationContext());
				JsBackupPcServerManager.stopPcServerProcess(this);
				finish();

			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

    /**
     * Wi-Fi接続されている場合にPCサーバを起動する。
     */
    final void startPcServerIfWifi() {

        // Without Wi-Fi the server is not started and the address and cancel button are hidden.
        if(PreferenceUtil.isWifiConnected(this)){
        	// The waiting layout stays visible until a mode method hides it.
        	waitingLayout.setVisibility(View.VISIBLE);
        	JsBackupPcServerManager.startServer(this);
		} else {
           	// Without Wi-Fi, the address row is hidden here. The address only appears later
           	// through onRunningStatusChanged.
           	ipAddressText.setVisibility(View.GONE);
        	cancelButton.setVisibility(View.GONE);
        }
    }

	/**
     * この画面を開くPendingIntentを生成する。
     *  @param context コンテキスト
     *  @return PendingIntent
     */
    public static PendingIntent createPendingIntent(Context context) {
		final Intent intent = new Intent(context, PcManualSyncActivity.class);
		// SINGLE_TOP makes an instance already on top of the stack receive the intent rather than
		// a new copy being created. Request code 0 and flags 0 mean every call targets the same
		// PendingIntent slot.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the request code is examined; resultCode and data are ignored. Codes other than 43,
    	// 48 and 61 fall straight to super.
    	switch(requestCode) {
	    	case 43:
	    		startPcServerIfWifi();
	    		break;
	    	case 48:
	    		// A fresh RunningStatus replaces the old one, whose observation was already
	    		// stopped in onPause. onActivityResult runs before onResume, so onResume starts
	    		// observing this new instance.
	    		runningStatus = JsBackupPcServerManager.newRunningStatus();
	            runningStatus.addObserver(this);
	    		startPcServerIfWifi();
	    		break;
	    	case 61:
	    		// Hands RESULT_OK with an empty intent back to the caller and closes this screen.
	    		setResult(RESULT_OK, new Intent());
	    		finish();
	    		break;
    	}
		super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Builder onCreateMessageDialog(int id, Bundle args) {
		final MessageDialog dialog;
    	switch (id) {
    	// A non-cancelable error with a single back button, so the user must leave through
    	// BackClickListener. Every other id is built by the base class.
    	case DIALOG_ZIP_FILE_BROKEN:
    		dialog = new MessageDialog();
    		dialog.setCancelable(false);
    		dialog.setTitle(R.string.title_error);
    		dialog.setMessage(R.string.message_zip_file_broken);
    		dialog.setNegativeButton(R.string.button_back, new BackClickListener(this));
    		break;
    	default:
    		return super.onCreateMessageDialog(id, args);
    	}
		return dialog;
    }


	/**
	 * サーバの起動状態の変化に応じて画面表示を更新する。
	 */
	@Override
    public void onRunningStatusChanged(final RunningStatusData status) {
    	// The mode is read on every callback, because the buttons can change it while observation
    	// is running.
    	int state = PreferenceUtil.getPreferences(getApplicationContext())
    			.getInt("pref_sync_status", -1);

    	// A non-null status carries the server endpoint and a connected flag. The null branch only
    	// redraws the image and texts.
    	if (status != null) {
    		connected = false;
            // The text is the formatted address bytes, then " : ", then the port number. A server
            // on port 8080 ends in " : 8080".
            String address =
            		AddressFormatter.formatAddress(status.endpoint.getAddress().getAddress())
            			+ " : " + status.endpoint.getPort();

            // In mode -1 the address goes to ipAddressText, in mode 1 to syncIpAddressText, and in
            // mode 2 both are hidden, since scheduled mode needs no address.
            switch (state) {
            case -1:
            	ipAddressText.setText(address);
            	ipAddressText.setVisibility(View.VISIBLE);
            	break;
            case 2: // 定期同期
            	ipAddressText.setVisibility(View.GONE);
            	syncIpAddressText.setVisibility(View.GONE);
            	break;
            case 1: // 手動同期
            	syncIpAddressText.setText(address);
            	syncIpAddressText.setVisibility(View.VISIBLE);
            	descriptionText.setText(R.string.message_pc_manual_sync_description);
            	break;
            }

            if (status.connected) {

                connected = true;

                // The connection flag must be stored. A failed commit throws
                // PreferenceCommitException rather than going on with unsaved state.
                if (!PreferenceUtil.getPreferences(getApplicationContext()).edit()
                        .putBoolean("pref_is_pc_connection", true)
                        .commit()) {
                    throw new PreferenceCommitException();
                }

                connectionReminderLayout.setVisibility(View.GONE);
                marginLayout.setVisibility(View.VISIBLE);
                tutorialLayout.setVisibility(View.GONE);

                switch(state) {
                case -1:
            		// The first PC connection while no mode is stored offers scheduled sync. The
            		// dialog shuts the server down, and showAutoSyncMode writes mode 2, so later
            		// callbacks take the case 2 paths.
            		showAutoSyncInfoDialog();
            		showAutoSyncMode();
            		break;
                case 2: // 定期同期
                	wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_sync_all_blue);
                	statusText.setText(R.string.label_pc_autosync_mode_internal_execute);
                	connectionStatusText.setText(getString(R.string.label_pc_autosync_statusbar_check));
                	break;
                case 1: // 手動同期
                	wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_all_blue);
                	break;
                }
            } else if (state == 1) {

            	// Manual mode without a connection shows the reminder only while Wi-Fi is up.
            	// Without Wi-Fi, only the address is hidden.
            	if (PreferenceUtil.isWifiConnected(mContext)) {
            		marginLayout.setVisibility(View.GONE);
                	connectionReminderLayout.setVisibility(View.VISIBLE);
            	} else {
            		syncIpAddressText.setVisibility(View.GONE);
            	}
            }

    	} else {

            // With no status, only modes 2 and 1 redraw; mode -1 leaves the screen as it is.
            connected = false;
            switch(state) {
            case 2: // 定期同期
            	// The automation flag picks between the waiting image and the "start using" text,
            	// as in showAutoSyncMode.
            	if (PreferenceUtil.getPreferences(getApplicationContext())
                        .getBoolean("pref_is_automation_sync_for_pc", false)) {
                	wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_pc);
                	statusText.setText(R.string.label_pc_autosync_mode_wait);
                	connectionStatusText.setText(getString(R.string.label_pc_autosync_execution));
                } else {
                	wifiImage.setImageResource(R.drawable.ico_mobile_orange);
                	connectionStatusText.setText(getString(R.string.label_pc_autosync_use_start));
                }
            	// This runs after the flag check, so a missing Wi-Fi link overrides whichever
            	// image was just set.
            	if (!PreferenceUtil.isWifiConnected(PcManualSyncActivity.this)) {
                	wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_wifi);
            	}
            	break;
            case 1: // 手動同期
            	if (PreferenceUtil.isWifiConnected(PcManualSyncActivity.this)) {
            		wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_pc);
            	} else {
            		wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_wifi);
            	}
            	break;
            }


    	}
    }

	/**
	 * 定期同期のダイアログを表示する。
	 */
	final void showAutoSyncInfoDialog() {

		//PCサーバは停止させる
		JsBackupPcServerManager.shutdownServer(this);

		// The server is stopped before the dialog appears. The dialog cannot be cancelled, so it
		// closes only through the yes or no listener: yes writes a schedule and enables
		// automation, and no switches to manual mode, which restarts the server if Wi-Fi is up.
		final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
		final View layout = mInflater.inflate(R.layout.dialog_autosync_infomation, null);

		builder.setContentView(layout);
		builder.setCancelable(false);
		final JSDialogFragment dialog = builder.build();

		// はい
		final Button yesButton = (Button) layout.findViewById(R.id.button_yes);
		yesButton.setOnClickListener(new AutoSyncYesListener(this, dialog));

		// いいえ
		final Button noButton = (Button) layout.findViewById(R.id.button_no);
		noButton.setOnClickListener(new AutoSyncNoListener(this, dialog));

		final ImageButton helpButton = (ImageButton) layout.findViewById(R.id.btn_autosync_help);
		helpButton.setOnClickListener(new AutoSyncHelpListener(this));


		dialog.showDialog(getSupportFragmentManager(), PcManualSyncActivity.class.getSimpleName(), true);
	}

	/**
	 * シャットダウンエラー時のダイアログを表示する。
	 */
	final void showShutdownErrorDialog() {

		//PCサーバは停止させる
		JsBackupPcServerManager.shutdownServer(this);

		// Non-cancelable, so ShutdownCloseListener is the only way out, and it finishes the
		// screen.
		final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
		final View layout = mInflater.inflate(R.layout.dialog_error_shutdown_server, null);

		builder.setContentView(layout);
		builder.setCancelable(false);
		final JSDialogFragment dialog = builder.build();

		final Button button = (Button) layout.findViewById(R.id.button_close);
		button.setOnClickListener(new ShutdownCloseListener(this, dialog));

		dialog.showDialog(getSupportFragmentManager(), PcManualSyncActivity.class.getSimpleName(), true);
	}

	/**
	 * ストレージが書き込み不可状態の場合のダイアログを表示する。
	 */
	final void showStorageNotWritableDialog() {

		//PCサーバは停止させる
		JsBackupPcServerManager.shutdownServer(this);

		final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
		// Reuses the shutdown-error layout and only swaps its message text, so both dialogs look
		// the same apart from the wording.
		final View layout = mInflater.inflate(R.layout.dialog_error_shutdown_server, null);

		builder.setContentView(layout);
		builder.setCancelable(false);
		final JSDialogFragment dialog = builder.build();

		final Button button = (Button) layout.findViewById(R.id.button_close);
		button.setOnClickListener(new StorageCloseListener(this, dialog));

		final TextView message = (TextView) layout.findViewById(R.id.message);
		message.setText(R.string.message_storage_not_writable);


		dialog.showDialog(getSupportFragmentManager(), PcManualSyncActivity.class.getSimpleName(), true);
	}


    /**
     * 手動同期モードの表示
     */
    final void showManualSyncMode() {

    	// Starts the server only with Wi-Fi; the views are switched either way.
    	if (PreferenceUtil.isWifiConnected(PcManualSyncActivity.this)) {

    		//Wi-Fiに接続している場合

    		//PCサーバの起動
    		JsBackupPcServerManager.startServer(PcManualSyncActivity.this);

    		wifiNoConnectionLayout.setVisibility(View.GONE);
    		connectionStatusText.setText(R.string.message_pc_stanby);

    		confirmWordWifiText.setVisibility(View.GONE);

    		// connected holds the result of the last status callback. Before any PC has connected,
    		// the address and reminder are shown so the user can connect.
    		if (!connected) {
    			syncIpAddressText.setVisibility(View.VISIBLE);
    			marginLayout.setVisibility(View.GONE);
    			connectionReminderLayout.setVisibility(View.VISIBLE);
    		} else {
    			wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_all_blue);
    		}

    	} else {

    		//Wi-Fiに接続していない場合

    		wifiNoConnectionLayout.setVisibility(View.VISIBLE);
    		syncIpAddressText.setVisibility(View.GONE);
    		connectionReminderLayout.setVisibility(View.GONE);
    		marginLayout.setVisibility(View.VISIBLE);

			connectionStatusText.setText(R.string.message_wifi_please_connect);

      		confirmWordWifiText.setVisibility(View.VISIBLE);
      		confirmWordWifiText.setTextColor(getResources()
        			.getColor(R.color.pc_highlight_text_color));
      		wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_wifi);

    	}

		//手動同期モードに変更
    	PreferenceUtil.getPreferences(getApplicationContext()).edit()
    			.putInt("pref_sync_status", 1)
    			.commit();

    	//消す・変更
    	closeLayout.setVisibility(View.VISIBLE);
    	// These steps hide every scheduled-mode row, so a switch from scheduled mode leaves none
    	// of its buttons behind.
    	syncChangeLayout.setVisibility(View.VISIBLE);
    	scheduleLayout.setVisibility(View.GONE);
    	syncButtonsLayout.setVisibility(View.GONE);
    	waitingLayout.setVisibility(View.GONE);
		tutorialLayout.setVisibility(View.GONE);
    	autoSyncChangeLayout.setVisibility(View.GONE);

		// The change button always offers the other mode: this label switches to scheduled mode,
		// and showAutoSyncMode sets the manual label.
		syncChangeButton.setText(getString(R.string.button_auto_change));
        statusText.setTextColor(getResources().getColor(R.color.pc_blue_text_color));
		statusText.setText(getString(R.string.message_manualsync_mode_running));
		statusText.setVisibility(View.VISIBLE);
    }


    /**
     * 自動同期モードの表示
     */
    final void showAutoSyncMode() {
    	// Unlike the manual path, this commit is checked. A failure throws before any view
    	// changes.
    	SharedPreferences prefs = PreferenceUtil.getPreferences(getApplicationContext());

    	//自動同期に変更
    	if (!prefs.edit()
    			.putInt("pref_sync_status", 2)
    			.commit()) {
    		throw new PreferenceCommitException();
    	}

	    // Only one of the start and release buttons is made visible here; the other is never
	    // hidden by this method. Callers hide it: AutoSyncReleaseClickListener hides release, and
	    // enableAutoSyncForPc hides start.
	    if(prefs.getBoolean("pref_is_automation_sync_for_pc", false)) {
	    	autoSyncReleaseButton.setVisibility(View.VISIBLE);
	    	wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_pc);
	    	connectionStatusText.setText(getString(R.string.label_pc_autosync_execution));
	    	statusText.setTextColor(getResources()
    				.getColor(R.color.pc_blue_text_color));
	    	statusText.setText(R.string.label_pc_autosync_mode_wait);
	    } else {
	    	autoSyncStartButton.setVisibility(View.VISIBLE);
    		statusText.setTextColor(getResources()
    				.getColor(R.color.pc_highlight_text_color));
			statusText.setText(getString(R.string.message_autosync_mode_stopping));
	    	wifiImage.setImageResource(R.drawable.ico_mobile_orange);
	    	connectionStatusText.setText(getString(R.string.label_pc_autosync_use_start));
	    }

	    // Without Wi-Fi, the start and release row is hidden and the Wi-Fi prompt and image
	    // replace the texts set just above.
	    if (PreferenceUtil.isWifiConnected(PcManualSyncActivity.this)) {
	    	wifiNoConnectionLayout.setVisibility(View.GONE);
	    	autoSyncChangeLayout.setVisibility(View.VISIBLE);
	    	confirmWordWifiText.setVisibility(View.GONE);
	    } else {
	    	wifiNoConnectionLayout.setVisibility(View.VISIBLE);
	    	autoSyncChangeLayout.setVisibility(View.GONE);
			connectionStatusText.setText(R.string.message_wifi_please_connect);
      		confirmWordWifiText.setVisibility(View.VISIBLE);
      		confirmWordWifiText.setTextColor(getResources()
        			.getColor(R.color.pc_highlight_text_color));
      		wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_wifi);
	    }

    	//消す・変更・予定・手動実行
    	closeLayout.setVisibility(View.VISIBLE);
    	syncChangeLayout.setVisibility(View.VISIBLE);
    	scheduleLayout.setVisibility(View.VISIBLE);
    	syncButtonsLayout.setVisibility(View.VISIBLE);
    	connectionReminderLayout.setVisibility(View.GONE);
    	marginLayout.setVisibility(View.VISIBLE);
    	waitingLayout.setVisibility(View.GONE);
		tutorialLayout.setVisibility(View.GONE);

    	// Scheduled mode never shows a connection address.
    	ipAddressText.setVisibility(View.GONE);
		syncIpAddressText.setVisibility(View.GONE);

		syncChangeButton.setText(getString(R.string.button_manual_change));
		statusText.setVisibility(View.VISIBLE);
    }

    /**
     * 同期フォルダーの選択を行う。
     * <p>
     * {@link Environment#getExternalStorageDirectory()}と
     * {@link PcAutoSyncFolderDialogActivity#getCheckedStoragePath(Context)}で
     * 設定されたフォルダーから同期フォルダーを決定する。
     *
     * @param context コンテキスト
     * @return 同期フォルダー情報
     */
    private SyncFolderInfo chooseSyncFolder(Context context) {
        String normalStorage;

        //外部ストレージのパス
        try {
            // On KITKAT and later the primary external storage is the only candidate. The result
            // can still be null when createSyncFolderInfo finds no free space. An IOException
            // skips this early return and drops to the SD card search with normalStorage null.
            normalStorage = Environment.getExternalStorageDirectory().getCanonicalPath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //Android4.4以上の場合は標準のSDカードパスのみで行う
                return createSyncFolderInfo(normalStorage, 1);
            }
        } catch (IOException e) {
            normalStorage = null;
            e.printStackTrace();
        }

        //現在チェックされているパス
        String checkedStorage = PcAutoSyncFolderDialogActivity.findWritableSdCardPath(context);
        // The search tries three sources in order and stops at the first non-empty path: the
        // writable SD card path, the path known to the server, then SdCardStorage's directory.
        // Errors from the last one are swallowed, leaving the path empty.
        if (TextUtils.isEmpty(checkedStorage)) {
            checkedStorage = PcAutoSyncFolderDialogActivity.findSdCardPathFromServer(context);
        }
        if (TextUtils.isEmpty(checkedStorage)) {
            try {
                checkedStorage = SdCardStorage.findSdCardDir().getCanonicalPath();
            } catch (Exception e) {
                //何もしない
            }
        }

        SyncFolderInfo first = null;
        SyncFolderInfo second = null;

        // This branch runs when either path is missing or the two differ. Example: primary with
        // free space and a different SD card with free space gives a type 2 result for the SD
        // card. If the SD card has no free space, second is null and the type 1 primary result is
        // returned. If both are missing, the method returns null.
        if (TextUtils.isEmpty(normalStorage) || TextUtils.isEmpty(checkedStorage)
                || (!normalStorage.equals(checkedStorage))) {
            //標準のストレージと選択中ストレージが一致しない場合

            if (!TextUtils.isEmpty(normalStorage)) {
                first = createSyncFolderInfo(normalStorage, 1);
            }

            //標準のストレージ以外が選択されているかチェック
            if (!TextUtils.isEmpty(checkedStorage) && !checkedStorage.equals(normalStorage)) {
                second = createSyncFolderInfo(checkedStorage, 2);
            }

            //追加済みの場合は外部ストレージフォルダを優先
            if (second != null) {
                first = second;
            } else if (first == null) {
                first = null;
            }
        } else {
            //2つが一致している場合
            first = createSyncFolderInfo(checkedStorage, 2);
        }

        return first;
    }

    /**
     * 同期フォルダ情報を生成する。
     * <p>
     * 空き容量が0より大きい場合、同期フォルダ名を末尾に付けたパスを返却する。
     * @param path パス
     * @param type フォルダタイプ
     * @return 同期フォルダ情報
     */
    private SyncFolderInfo createSyncFolderInfo(String path, int type) {
        SyncFolderInfo result = null;

        File currentFolder = new File(path);
        // Zero or negative free space returns null, which callers read as "no usable folder".
        // Example: a path with 5 GB free gives that path plus "/jsbackup/syncfolder", with
        // freeSpace 5 GB and storageType set to the type passed in.
        final long uncopyedSpace = StorageUtil.getAvailableBytes(currentFolder);
        if (uncopyedSpace > 0) {
            result = new SyncFolderInfo();
            result.storageType = type;
            result.path = path + "/jsbackup/syncfolder";
            result.freeSpace = uncopyedSpace;
            result.totalSpace = StorageUtil.getTotalBytes(currentFolder);
        }
        return result;
    }

	/**
	 * 定期同期のIDを取得する。定期同期の設定が無い場合は null が返る。
	 * @return 定期同期IDまたはnull
	 */
	final Long findAutoSyncScheduleId() {
		SQLiteDatabase database = databaseHelper.getReadableDatabase();

		// Ordered by rowId with limit "1", so when several rows exist, the smallest id is
		// returned. The finally block closes the cursor on both return paths.
		Cursor scheduleCursor = database.query(
				"t_backup_autosync_schedule",
				new String[] { WifiSchedule.rowId.name }, null, null, null, null,
				WifiSchedule.rowId.name, "1");
		try {
			if (scheduleCursor.moveToFirst()) {
				return scheduleCursor.getLong(0);
			} else {
				return null;
			}
		} finally {
			scheduleCursor.close();
		}
	}

    /**
     * 定期同期設定保存処理。
     */
    final void saveAutoSyncSchedule() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // The existing id is read before the transaction and decides between update and insert.
        // Repeated saves therefore keep rewriting a single row.
        Long id = findAutoSyncScheduleId();

        Time currentTime = new Time();
        currentTime.setToNow();
        // The start is set to today at midnight, local time. Called at 14:35, it gives 00:00:00 of
        // the same day. normalize(true) recomputes the fields while ignoring the DST flag.
        currentTime.hour = 0;
        currentTime.minute = 0;
        currentTime.second = 0;
        currentTime.normalize(true);
        EventRecurrence rule = new EventRecurrence();

        // The rule has interval 1, and every by-day, by-month-day and by-set-position list is
        // cleared. The week start follows the device locale's first day of the week.
        rule.freq = 4;
        rule.interval = 1;
        rule.bydayCount = 0;
        rule.byday = null;
        rule.bymonthdayCount = 0;
        rule.bymonthday = null;
        rule.bysetposCount = 0;
        rule.bysetpos = null;
        rule.wkst = EventRecurrence.calendarDay2Day(Calendar.getInstance()
                .getFirstDayOfWeek());

        ContentValues values = new ContentValues();
        SyncFolderInfo folderInfo = chooseSyncFolder(getApplicationContext());
        values.put(WifiSchedule.dtStart.name, currentTime.toMillis(false));
        values.put(WifiSchedule.rrule.name, rule.toString());
        values.put(WifiSchedule.timeAfter.name, 24);
        // When no folder has free space, the storage type and sync path are left out of the row.
        // An update then keeps the old values for those columns.
        if (folderInfo != null) {
            values.put(WifiSchedule.storageType.name, folderInfo.storageType);
            values.put(WifiSchedule.syncPath.name, folderInfo.path);
        }

        // The write is inside a transaction, and endTransaction in finally rolls it back if the
        // update or insert throws before setTransactionSuccessful. The id in the update clause
        // comes from a Long, so it is always numeric.
        database.beginTransaction();
        try {
            if (id != null) {
                database.update("t_backup_autosync_schedule", values, WifiSchedule.rowId.name + "=" + id, null);
            } else {
                database.insert("t_backup_autosync_schedule", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * PC定期同期の再開処理。
     */
    final void enableAutoSyncForPc() {
		// The flag is written before the service starts. The texts and image match the flag-true
		// branch of showAutoSyncMode, while pref_sync_status is left as it is.
		PreferenceUtil.getPreferences(getApplicationContext()).edit().putBoolean(
		        "pref_is_automation_sync_for_pc", true).commit();
		JsBackupPcSyncService.startPcAutomationService(getApplicationContext(), true);

        autoSyncStartButton.setVisibility(View.GONE);
        autoSyncReleaseButton.setVisibility(View.VISIBLE);

        statusText.setTextColor(getResources().getColor(R.color.pc_blue_text_color));
        statusText.setText(R.string.label_pc_autosync_mode_wait);
        wifiImage.setImageResource(R.drawable.ico_mobile_and_pc_orange_pc);
        connectionStatusText.setText(getString(R.string.label_pc_autosync_execution));
    }

	/** ヘルプ（アプリのヘルプ画面）を開きます。 */
	static class HelpClickListener2 extends PcConfirmActivity.HelpClickListener {
		HelpClickListener2(Activity activity) {
			super(activity);
		}
	}

	/** 定期同期の説明ダイアログのヘルプ。 */
	static class AutoSyncHelpListener extends HelpClickListener2 {
		AutoSyncHelpListener(Activity activity) {
			super(activity);
		}
	}

	/** PC サーバーを止めて画面を閉じます（前へ・キャンセル・閉じる）。 */
	static class CloseClickListener2 implements View.OnClickListener {
		private final Activity activity;

		CloseClickListener2(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			JsBackupPcServerManager.shutdownServer(activity);
			activity.finish();
		}
	}

	/**
	 * Same behaviour as CloseClickListener2 under the name of the "previous" button.
	 */
	static class PreClickListener extends CloseClickListener2 {
		PreClickListener(Activity activity) {
			super(activity);
		}
	}

	/**
	 * Same behaviour as CloseClickListener2 under the name of the cancel button.
	 */
	static class CancelClickListener extends CloseClickListener2 {
		CancelClickListener(Activity activity) {
			super(activity);
		}
	}

	/** 定期同期の設定画面を開きます。 */
	static class ScheduleClickListener implements View.OnClickListener {
		private final PcManualSyncActivity activity;

		ScheduleClickListener(PcManualSyncActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, PcAutoSyncSettingActivity.class);
			// Passes the token on once and clears it, so a later tap, or the Outlook path in
			// onCreate, sends null.
			intent.putExtra("EXTRA_CHARGE_ACCOUNT_TOKEN", activity.chargeAccountToken);
			activity.chargeAccountToken = null;
			activity.startActivity(intent);
		}
	}

	/** 定期同期を始めます。 */
	static class AutoSyncStartClickListener implements View.OnClickListener {
		private final PcManualSyncActivity activity;

		AutoSyncStartClickListener(PcManualSyncActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.enableAutoSyncForPc();
		}
	}

	/** 定期同期を止めます。 */
	static class AutoSyncReleaseClickListener implements View.OnClickListener {
		private final PcManualSyncActivity activity;

		AutoSyncReleaseClickListener(PcManualSyncActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The flag is cleared and the service stopped first. showAutoSyncMode then reads the
			// false flag and shows the start button, and the release button is hidden here because
			// that method never hides it.
			PreferenceUtil.getPreferences(activity.getApplicationContext()).edit().putBoolean(
					"pref_is_automation_sync_for_pc", false).commit();
			JsBackupPcSyncService.stopPcAutomationService(activity.getApplicationContext());
			activity.autoSyncReleaseButton.setVisibility(View.GONE);
			activity.showAutoSyncMode();
		}
	}

	/** 手動同期と定期同期を切り替えます。定期同期の設定がなければ説明ダイアログから始めます。 */
	static class SyncChangeClickListener implements View.OnClickListener {
		private final PcManualSyncActivity activity;

		SyncChangeClickListener(PcManualSyncActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Mode 2 switches to manual. Modes 1 and -1 both switch to scheduled, showing the
			// explanation dialog first when no schedule row exists.
			if (PreferenceUtil.getPreferences(activity).getInt("pref_sync_status", -1) == 2) {
				activity.showManualSyncMode();
			} else {
				if (activity.findAutoSyncScheduleId() == null) {
					activity.showAutoSyncInfoDialog();
				}
				activity.showAutoSyncMode();
			}
		}
	}

	/** 定期同期にする: 毎日の定期同期を設定して始めます。 */
	static class AutoSyncYesListener implements View.OnClickListener {
		private final PcManualSyncActivity activity;
		private final JSDialogFragment dialog;

		AutoSyncYesListener(PcManualSyncActivity activity, JSDialogFragment dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog closes first. The schedule row is written or updated before the
			// automation service is started.
			dialog.onDismiss(dialog.getDialog());
			activity.saveAutoSyncSchedule();
			activity.enableAutoSyncForPc();
		}
	}

	/** 定期同期にしない: 手動同期にします。 */
	static class AutoSyncNoListener implements View.OnClickListener {
		private final PcManualSyncActivity activity;
		private final JSDialogFragment dialog;

		AutoSyncNoListener(PcManualSyncActivity activity, JSDialogFragment dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.onDismiss(dialog.getDialog());
			// Manual mode restarts the server when Wi-Fi is up, since the explanation dialog
			// stopped it.
			activity.showManualSyncMode();
		}
	}

	/** エラーのダイアログを閉じ、画面も閉じます（サーバーは止まっています）。 */
	static class ShutdownCloseListener implements View.OnClickListener {
		private final Activity activity;
		private final JSDialogFragment dialog;

		ShutdownCloseListener(Activity activity, JSDialogFragment dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Both show methods stop the server before this dialog appears, so closing only has to
			// dismiss and finish.
			dialog.onDismiss(dialog.getDialog());
			activity.finish();
		}
	}

	/**
	 * Same behaviour as ShutdownCloseListener, used by the storage-not-writable dialog.
	 */
	static class StorageCloseListener extends ShutdownCloseListener {
		StorageCloseListener(Activity activity, JSDialogFragment dialog) {
			super(activity, dialog);
		}
	}

	/** ZIP ファイル破損のダイアログの戻る。 */
	static class BackClickListener extends FinishActivityDialogListener {
		BackClickListener(Activity activity) {
			super(activity);
		}
	}

	/** サーバーのエラーと Wi-Fi の変化を画面に映します。 */
	static class StatusReceiver extends BroadcastReceiver {
		private final PcManualSyncActivity activity;

		StatusReceiver(PcManualSyncActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each error action shows its own dialog. The shutdown and storage dialogs also stop
			// the server.
			if (JsBackupPcServer.ACTION_ERROR_SHUTDOWN.equals(action)) {
				activity.showShutdownErrorDialog();
			} else if (JsBackupPcServer.ACTION_NO_SDCARD.equals(action)) {
				activity.showStorageNotWritableDialog();
			} else if (JsBackupPcServer.ACTION_ZIP_FILE_BROKEN.equals(action)) {
				activity.showMessageDialog(DIALOG_ZIP_FILE_BROKEN);
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// A Wi-Fi change reruns the current mode method, which rereads Wi-Fi and redraws
				// everything. With no stored mode, the server is started only if Wi-Fi is now
				// connected.
				switch (PreferenceUtil.getPreferences(context).getInt("pref_sync_status", -1)) {
				case 1:
					activity.showManualSyncMode();
					break;
				case 2:
					activity.showAutoSyncMode();
					break;
				default:
					activity.startPcServerIfWifi();
					break;
				}
			}
		}
	}
}
