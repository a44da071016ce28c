/*
 * Screen that runs the local PC sync server while Wi-Fi is up, shows the address and port it
 * listens on, keeps one auto-sync schedule row in the database and checks whether product 3 has
 * been bought. onCreate opens the schedule store, registers as a status observer and starts
 * ServerStatusTask. That task loads or seeds the schedule on a worker thread, reads the server
 * status, then hands control to a purchase chain: device registration if needed, an ownership
 * check or billing setup, then a product query. Each step ends in a numeric code that picks a
 * dialog from createDialogParams or opens the pending purchase screen. Schedule fields are shared
 * by the loader, the folder and SSID dialogs returned through onActivityResult, and saveSchedule,
 * which writes them all and starts the server again.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.ProductDto;
import jp.co.milarix.backup.billing.BillingHelper;
import jp.co.milarix.backup.billing.IabException;
import jp.co.milarix.backup.billing.IabResult;
import jp.co.milarix.backup.billing.SkuDetails;
import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.model.autosync.PcAutoSyncScheduleStore;
import jp.co.milarix.backup.pc.JsBackupPcServer;
import jp.co.milarix.backup.pc.JsBackupPcServerManager;
import jp.co.milarix.backup.pc.RunningStatusData;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.NetworkUtils;

/**
 * Implements three callbacks: billing setup completion, server running-status changes and dialog
 * button results, each of which acts on this activity's shared fields.
 */
public class PcSyncMainActivity extends BaseDialogActivity2 implements
		BillingHelper.BillingSetupListener, JsBackupPcServerManager.RunningStatusObserver,
		BaseDialogActivity2.DialogResultListener {

	private static final String logTag = PcSyncMainActivity.class.getSimpleName();
	
	/**
	 * Server error broadcasts handled by errorReceiver; filled once in the static block and
	 * registered only between onResume and onPause.
	 */
	private static final IntentFilter actionFilter = new IntentFilter();
	
	/**
	 * 課金対象の商品ID
	 */
	private static final int TARGET_PRODUCT_ID = 3;
	/**
	 * The fields below mirror one stored schedule row: loadSyncSchedule fills them, the folder and
	 * SSID dialogs change some of them, and saveSchedule writes all of them back together.
	 */
	private int syncMinute;
	private int syncHour;
	private int recurrenceDayOfMonth;
	private int[] recurrenceDays;
	private int recurrenceType;
	private String acceptSsid;
	private PcAutoSyncScheduleStore syncScheduleDao;
	private final InternalBackupDatabase databaseHelper = BackupDbOpenHelper.getDatabase(false);
	/**
	 * Null until a stored row is loaded; a null after loading makes ServerStatusTask write the
	 * default schedule at once.
	 */
	private Long scheduleId;
	private int syncIntervalHours;
	private JS3Model js3Model;
	private BillingHelper billingHelper;
	/**
	 * Comes from the launching intent; openPendingPurchase hands it to the purchase screen once
	 * and then clears it.
	 */
	private String chargeAccountToken;
	private String syncPath;
	private int storageType;

	static {
		actionFilter.addAction(JsBackupPcServer.ACTION_ERROR_SHUTDOWN);
		actionFilter.addAction(JsBackupPcServer.ACTION_NO_SDCARD);
		actionFilter.addAction(JsBackupPcServer.ACTION_ZIP_FILE_BROKEN);
	}
	
	/**
	 * Pushes status changes to onRunningStatusChanged, but only while observing between onResume
	 * and onPause.
	 */
	private JsBackupPcServerManager.RunningStatus runningStatus;
	
	private TextView ipAddressView;
	private Button mainMenuButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.pc_sync_main_activity);

        // Given the writable database because the store both loads and saves the schedule.
        syncScheduleDao = new PcAutoSyncScheduleStore(databaseHelper.getWritableDatabase());
        
        js3Model = new JS3Model();
        js3Model.isDeviceIdMissing(context);
        
        runningStatus = JsBackupPcServerManager.newRunningStatus();
	    runningStatus.addObserver(this);
	    
	    chargeAccountToken = getIntent().getStringExtra("EXTRA_CHARGE_ACCOUNT_TOKEN");
	    
		initViews();
        
        // Also called on every resume, so the server state follows the Wi-Fi state current at that
        // moment.
        startPcServer();
        
        // サーバーの状態や設定をロードする
        new ServerStatusTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Observation and the receiver are paired with onPause, so no status or error callback
	    // reaches a paused screen.
	    runningStatus.startObserve(context);
		registerReceiver(errorReceiver, actionFilter);
		startPcServer();
	}

	@Override
	protected void onPause() {
		super.onPause();
	    runningStatus.stopObserve(context);
        unregisterReceiver(errorReceiver);
	}

	@Override
	protected void onDestroy() {
		// Nulling js3Model and billingHelper is what lets late task callbacks (onStatusLoaded,
		// checkPurchase, onIabSetupFinished) detect a destroyed screen and stop.
		if (js3Model != null) {
			js3Model.closeChargeApi();
			js3Model = null;
		}
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
        
		JsBackupPcServerManager.shutdownServer(this);
		
		super.onDestroy();
	}

	/**
	 * View周りの初期化
	 */
	private void initViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ipAddressView = (TextView) findViewById(R.id.txt_ip_address);
		mainMenuButton = (Button) findViewById(R.id.btn_main_menu);
		mainMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		setupToolbar(R.string.title_pc_sync_main, false);
		initDrawer();
	}
	
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	
	@SuppressWarnings("deprecation")
	private void initDrawer() {
		// The open, close and state callbacks do nothing; the toggle only drives the toolbar
		// indicator and the drawer gesture.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.label_open, R.string.label_close) {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
			
		};
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.setDrawerIndicatorEnabled(true);
		
		initMenuListeners();
	}
	
	private void initMenuListeners() {
		findViewById(R.id.menu_ssid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PcSsidSettingDialogActivity.class);
				intent.putExtra("extra_accept_ssid", acceptSsid);
				// Request codes 13 (SSID) and 12 (folder) are matched in onActivityResult, which
				// saves the schedule only when the dialog returns RESULT_OK.
				startActivityForResult(intent, 13);
			}
		});
		findViewById(R.id.menu_sync_folder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PcAutoSyncFolderDialogActivity.class);
				if(!TextUtils.isEmpty(syncPath)) {
					intent.putExtra("extra_syncpath", syncPath);
				}
				startActivityForResult(intent, 12);
			}
		});
		findViewById(R.id.menu_outlook_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PcOutlookPurchaseDialogActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Picks a default sync folder when no schedule exists. On KITKAT and later the result rests on
	 * primary storage alone: its folder as type 1, or null if it has no free space. Otherwise an
	 * SD path is searched three ways in turn; one equal to the primary path returns type 2, a
	 * distinct SD path with space wins over primary, and null comes back when neither has space.
	 * Example: primary /storage/emulated/0 and SD /storage/sdcard1, both with space, give type 2
	 * and /storage/sdcard1/jsbackup/syncfolder.
	 */
	private SyncFolderInfo findSyncFolder(Context context) {
		String primaryPath = null;
		try {
			primaryPath = Environment.getExternalStorageDirectory().getCanonicalPath();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				return createSyncFolder(primaryPath, 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String secondaryPath = PcAutoSyncFolderDialogActivity.findWritableSdCardPath(context);
		if(TextUtils.isEmpty(secondaryPath)){
			secondaryPath = PcAutoSyncFolderDialogActivity.findSdCardPathFromServer(context);
		}
		
		if(TextUtils.isEmpty(secondaryPath)){
			try {
				// Any failure here, including a null directory that throws on getCanonicalPath, is
				// swallowed and leaves the path empty.
				secondaryPath = SdCardStorage.findSdCardDir().getCanonicalPath();
			} catch (Exception e) {
				//ignore
			}
		}
		
		if (!TextUtils.isEmpty(primaryPath) && !TextUtils.isEmpty(secondaryPath)
				&& primaryPath.equals(secondaryPath)) {
			return createSyncFolder(secondaryPath, 2);
		}
		
		SyncFolderInfo primary = null;
		if (!TextUtils.isEmpty(primaryPath)) {
			primary = createSyncFolder(primaryPath
				, 1);
		}
		
		SyncFolderInfo secondary = null;
		if (!TextUtils.isEmpty(secondaryPath)
				&& !secondaryPath.equals(primaryPath)) {
			secondary = createSyncFolder(secondaryPath
				, 2);
		}
		
		if (secondary != null) {
			return secondary;
		}
		if (primary != null) {
			return primary;
		}
		
		return null;
	}

	/**
	 * Returns null when the path reports zero or fewer free bytes, so such storage is never
	 * chosen; the folder sits under the root, e.g. /mnt/sd gives /mnt/sd/jsbackup/syncfolder.
	 */
	private SyncFolderInfo createSyncFolder(String path, int storageType) {
		long freeSpace = StorageUtil.getAvailableBytesAt(path);
		if (freeSpace > 0L) {
			SyncFolderInfo f = new SyncFolderInfo();
			f.storageType = storageType;
			f.path = path + "/jsbackup/syncfolder";
			f.freeSpace = freeSpace;
			f.totalSpace = StorageUtil.getTotalBytesAt(path);
			return f;
		}
		
		return null;
	}

	static class SyncFolderInfo {
		public String path;
		public int storageType;
		public long freeSpace;
		public long totalSpace;
	}
	
	/**
	 * The wait dialog shown in onPreExecute stays up after onPostExecute; a later step in the
	 * purchase chain dismisses it or shows another dialog.
	 */
	private class ServerStatusTask extends AsyncTask<Void, Void, RunningStatusData> {

		@Override
		protected RunningStatusData doInBackground(Void... params) {
			return loadStatus(params);
		}

		@Override
		protected void onPostExecute(RunningStatusData result) {
			onStatusLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_wait);
		}

		protected RunningStatusData loadStatus(Void... params) {
			loadSyncSchedule();

			// The defaults loaded above are written immediately; saveSchedule re-reads scheduleId
			// from the table before writing.
			if (scheduleId == null) {
				saveSchedule();
			}
			
			return JsBackupPcServerManager.getStatus(context, 1000L);
		}

		protected void onStatusLoaded(RunningStatusData data) {
			if (data != null) {
				// A null status leaves the address view with whatever startPcServer last put
				// there.
				String ipAndPort = NetworkUtils.formatIp(data.endpoint.getAddress().getAddress())
						+ " : " + data.endpoint.getPort();
				ipAddressView.setText(ipAndPort);
			}

			// js3Model is null after onDestroy, so a screen closed before the status loaded ends
			// here.
			if (js3Model == null) {
				return;
			}

			if (js3Model.getDeviceId() != null) {
				checkPurchase(); // 既にデバイス登録済みなら課金チェック
			} else {
				// 未登録ならデバイス登録して利用可能チェック
				new LoadChargeConditionTask().execute();
			}
		}

		/**
		 * Copies the stored row into the fields and fills recurrence details the rule lacks: the
		 * day list is kept only for type 5 and the month day only for type 6, otherwise Monday and
		 * today's day of month are kept as defaults, so switching type later still has values.
		 */
		private void loadSyncSchedule() {
			BackupAutoSyncScheduleDto event = syncScheduleDao.loadSchedule();
			EventRecurrence eventRecurrence = new EventRecurrence();
			if (event != null) {
				scheduleId = event.id;
				acceptSsid = event.ssid;
				Long startTime = event.dtstart;
				String rrule = event.rrule;
				syncIntervalHours = event.timeAfter;
				syncPath = event.syncpath;
				storageType = event.storagetype;

				// With no rule nothing is parsed, and a freq of 0 below falls back to type 4.
				if(rrule != null) {
					eventRecurrence.parse(rrule);
				}

				if (eventRecurrence.freq != 0) {
					recurrenceType = eventRecurrence.freq;
				} else {
					// 日次
					recurrenceType = 4;
				}

				// 週次
				if (recurrenceType == 5) {
					recurrenceDays = eventRecurrence.byday;
				} else {
					// 月曜日
					recurrenceDays = new int[] { 65536 };
				}

				// 月次
				if (recurrenceType == 6) {
					// The last BYMONTHDAY entry is used: entries {1, 15} with count 2 give 15.
					recurrenceDayOfMonth = eventRecurrence.bymonthday[eventRecurrence.bymonthdayCount - 1];
				} else {
					recurrenceDayOfMonth = new GregorianCalendar().get(Calendar.DAY_OF_MONTH);
				}

				// Only hour and minute of dtstart are kept, read in the default time zone; a start
				// at 22:30 local gives syncHour 22 and syncMinute 30.
				Calendar startCal = new GregorianCalendar();
				startCal.setTimeInMillis(startTime);
				syncHour = startCal.get(Calendar.HOUR_OF_DAY);
				syncMinute = startCal.get(Calendar.MINUTE);
			} else {
				scheduleId = null;
				acceptSsid = null;
				recurrenceType = 4;
				recurrenceDays = new int[] { 65536 };
				recurrenceDayOfMonth = new GregorianCalendar().get(Calendar.DAY_OF_MONTH);
				syncHour = 0;
				syncMinute = 0;
				syncIntervalHours = 24;

				// 同期場所が設定されていないので自動的にそれっぽい場所を割り当てる
				SyncFolderInfo syncFolder = findSyncFolder(context);
				if(syncFolder != null) {
					syncPath = syncFolder.path;
					storageType = syncFolder.storageType;
				}
			}
		}
	}
	
	/**
	 * Writes every schedule field as one row, then starts the server with it on the UI thread.
	 * scheduleId is first re-read as the lowest row id in the table; on an empty table it is null,
	 * and the next save re-reads whatever row exists by then.
	 */
	private void saveSchedule() {
		scheduleId = loadScheduleId();
		syncScheduleDao.saveSchedule(
				scheduleId
				, acceptSsid
				, recurrenceType
				, recurrenceDays
				, recurrenceDayOfMonth
				, syncHour
				, syncMinute
				, syncIntervalHours
				, syncPath
				, storageType
				);
		
		// ServerStatusTask saves from its worker thread; startPcServer touches a view, so it runs on
		// the UI thread (at once when already there).
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startPcServer();
			}
		});
	}

	/**
	 * With a charge id on record the server-side ownership check runs, otherwise billing setup
	 * starts directly; after onDestroy it does nothing.
	 */
	private void checkPurchase() {
		if (js3Model == null) {
			return;
		}
		
		if (js3Model.hasChargeId()) {
			new CheckPurchasesTask().execute();
		} else {
			startBillingSetup();
		}
	}

	private class CheckPurchasesTask extends
			AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return checkAvailablePurchases(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onCheckResult(result);
		}

		/**
		 * Turns the ownership lookup into a code for onCheckResult: 0 owns product 3, 1 does not,
		 * -1 charge account deleted, -2 network failure, -3 anything else, so the UI-thread step
		 * never sees an exception.
		 */
		protected Integer checkAvailablePurchases(Void... params) {
			try {
				// 所有している？
				if (js3Model.getProductChargeMap().hasCharge(TARGET_PRODUCT_ID)) {
					return 0;
				} else {
					return 1;
				}
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return -1;
			} catch (NetworkIOException e) {
				Log.w(logTag, "failed to getAvailablePurchases", e);
				return -2;
			} catch (UnexpectedException | JS3Model.FailedToChargeListException e) {
				CrashReporter.recordException(e);
				Log.e(logTag, "failed to getAvailablePurchases", e);
				return -3;
			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				Log.e(logTag, "failed to getAvailablePurchases", e);
				return -3;
			}
		}

		/**
		 * Only the owned case closes the wait dialog here; 1 continues into billing setup, and -1,
		 * -2 and -3 lead to dialogs 87, 99 and 100.
		 */
		protected void onCheckResult(Integer result) {
			switch (result) {
			case 0: {
				dismissDialogFragment();
				break;
			}
			case 1: {
				startBillingSetup();
				break;
			}
			case -1: {
				// チャージアカウント削除済み
				showMessage(87);
				break;
			}
			case -2: {
				// 通信エラー
				showMessage(99);
				break;
			}
			case -3: {
				// その他のエラー
				showMessage(100);
				break;
			}
			default:
				throw new IllegalArgumentException("result=" + result);
			}
		}
	}

	private void startBillingSetup() {
		billingHelper = new BillingHelper(this);
		billingHelper.startSetup(this);
	}

	/**
	 * Ignored once onDestroy has cleared js3Model or billingHelper. -1001 shows dialog 95, whose
	 * close button finishes the screen; 0 goes on to QueryPurchaseTask; any other response skips
	 * the product query, opens a pending purchase if there is one and closes the wait dialog.
	 */
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (js3Model != null && billingHelper != null) {
			final int response = result.getResponse();
			if (response == -1001) {
				Log.e(logTag, "failed to IabSetup");
				
				Bundle args = new Bundle();
				args.putInt("response", response);
				showMessageDialog(95, args);
			} else if (response == 0) {
				// 購入可能アイテムがあるかチェック
				new QueryPurchaseTask().execute();
			} else {
				// エラー発生。購入チェックはスキップ
				Log.e(logTag, "iab setup finished result=" + response);
				
				openPendingPurchase();
				dismissDialogFragment();
			}

			return;
		}
	}

	private class QueryPurchaseTask extends
			AsyncTask<Void, Void, Pair<Integer, Object>> {
		@Override
		protected Pair<Integer, Object> doInBackground(Void... params) {
			return queryPurchase(params);
		}

		@Override
		protected void onPostExecute(Pair<Integer, Object> result) {
			onPurchaseResult(result);
		}

		/**
		 * Two steps: the server must list exactly one purchasable item for product 3, then the
		 * billing inventory must know its code. Results are (0, price), (-1, null) when the server
		 * has no content or the store lacks the SKU, (-2, null) on IOException, (-3, null) for a
		 * list size other than one or a runtime failure, and (-4, response code) when the
		 * inventory query throws; a list of two items gives -3.
		 */
		protected Pair<Integer, Object> queryPurchase(Void... params) {
			int productId = TARGET_PRODUCT_ID;
			String productCode;
			try {
				List<ProductDto> products = js3Model.getPurchasableItems(productId);
				if (products.size() != 1) {
					return new Pair<Integer, Object>(-3, null);
				}
				productCode = products.get(0).productId;
			} catch (JS3NoContentException e) {
				return new Pair<Integer, Object>(-1, null);
			} catch (IOException e) {
				Log.e(logTag, "", e);
				return new Pair<Integer, Object>(-2, null);
			} catch (RuntimeException e) {
				return new Pair<Integer, Object>(-3, null);
			}
			try {
				// The inventory query is asked about this one product code only.
				SkuDetails sku = billingHelper.queryInventory(true,
						Collections.singletonList(productCode)).getSkuDetails(productCode);
				if (sku == null) {
					// 購入可能一覧にない場合
					return new Pair<Integer, Object>(-1, null);
				} else {
					// 購入可能
					return new Pair<Integer, Object>(0, sku.getPrice());
				}
			} catch (IabException e) {
				return new Pair<Integer, Object>(-4, e.getResult()
						.getResponse());
			} catch (RuntimeException e) {
				return new Pair<Integer, Object>(-3, null);
			}
		}

		/**
		 * Only -4 reads second, unboxing it into dialog 97's message. -1, -2 and -3 show dialogs
		 * 96, 101 and 102; the first two have OK buttons that still open the pending purchase in
		 * onPositiveResult, while 102's close button finishes the screen.
		 */
		protected void onPurchaseResult(Pair<Integer, Object> result) {
			switch (result.first) {
			case 0:
				// NOTE: PURCHASEアクティビティで課金プロセスが動く
				openPendingPurchase();
				dismissDialogFragment();
				break;
			case -4:
				Bundle args = new Bundle();
				args.putInt("response", (Integer) result.second);
				showMessageDialog(97, args);
				break;
			case -3:
				showMessage(102);
				break;
			case -2:
				showMessage(101);
				break;
			case -1:
				showMessage(96);
				break;
			default:
				throw new IllegalArgumentException("result=" + result);
			}
		}
	}

	private class LoadChargeConditionTask extends
			AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return loadCharges(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoadResult(result);
		}

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		/**
		 * Only an IOException becomes 1; other failures from registerDevice are not caught here.
		 */
		protected Integer loadCharges(Void... params) {
			try {
				js3Model.registerDevice(null);
				return 0;
			} catch (IOException e) {
				return 1;
			}
		}

		/**
		 * Dismisses its own wait dialog first; success re-enters checkPurchase, and an IO failure
		 * shows dialog 74, which createDialogParams leaves to the superclass.
		 */
		protected void onLoadResult(Integer result) {
			dismissDialogFragment();

			switch (result) {
			case 0:
				checkPurchase();
				break;
			case 1:
				showMessage(74);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shutdown and missing-SD-card broadcasts open non-cancelable information dialogs 116 and 38;
	 * a broken zip shows message dialog 73. Null intents and other actions are ignored.
	 */
	private BroadcastReceiver errorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			
			String action = intent.getAction();
			if (JsBackupPcServer.ACTION_ERROR_SHUTDOWN.equals(action)) {
				showInformationDialog(116);
				return;
			}
			
			if (JsBackupPcServer.ACTION_NO_SDCARD.equals(action)) {
				// NOTE: SDカード不正
				showInformationDialog(38);
				return;
			}
			
			if (JsBackupPcServer.ACTION_ZIP_FILE_BROKEN.equals(action)) {
				// NOTE: zip壊れてる
				showMessage(73);
			}
		}
	};
	
	/**
	 * Returns the smallest row id in the schedule table (ordered by row id, limit 1), or null when
	 * the table is empty; the cursor is closed in finally even if reading fails.
	 */
	private Long loadScheduleId() {
		Cursor cursor = databaseHelper.getReadableDatabase().query("t_backup_autosync_schedule"
				, new String[] { WifiSchedule.rowId.name }
				, null, null, null, null
				, WifiSchedule.rowId.name
				, "1");
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		
		return null;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after state restore so the toolbar indicator matches whether the drawer is open.
		drawerToggle.syncState();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * A null status keeps the last address on screen.
	 */
	@Override
	public void onRunningStatusChanged(RunningStatusData statusData) {
		if (statusData != null) {
			String ipAndPort = NetworkUtils.formatIp(statusData.endpoint.getAddress().getAddress())
					+ " : " + statusData.endpoint.getPort();
			ipAddressView.setText(ipAndPort);
		}
	}

	/**
	 * サーバーを起動する。
	 * WiFiネットワークがなければ終了する。
	 */
	private void startPcServer() {
		// Both Wi-Fi and the manager's startable check must pass; otherwise the server is shut
		// down and the view shows the failure text until a later status arrives.
		if(ContextUtils.isWifiConnected(PcSyncMainActivity.this)
				&& JsBackupPcServerManager.isStartableServer(this)) {
			JsBackupPcServerManager.startServer(PcSyncMainActivity.this);
		} else {
			JsBackupPcServerManager.shutdownServer(PcSyncMainActivity.this);
			ipAddressView.setText(getString(R.string.message_failure_get_ipaddress));
		}
	}

	/**
	 * Ids with a close button (87, 95, 97, 100, 102) are the ones onNegativeResult turns into
	 * finish(); ids with OK (96, 99, 101) are handled in onPositiveResult. 73 cannot be cancelled,
	 * and its back button reaches the default branch of onNegativeResult, leaving the screen open.
	 */
	@Override
	protected DialogParams createDialogParams(int dialogId, Bundle args) {
		switch (dialogId) {
		case 87:
		{
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_charge_account_deleted);
			params.setNegativeButtonResId(R.string.button_close);

			return params;
		}
		case 96:
		{
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_caution);
			params.setMessageResId(R.string.message_product_list_not_content);
			params.setPositiveButtonResId(R.string.button_ok);

			return params;
		}
		case 101:
		{
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_caution);
			params.setMessageResId(R.string.message_failed_to_get_product_list_because_io_exception);
			params.setPositiveButtonResId(R.string.button_ok);

			return params;
		}
		case 102:
		{
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_failed_to_get_product_list_because_unexpected_error);
			params.setNegativeButtonResId(R.string.button_close);

			return params;
		}
		case 99:
		{
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_caution);
			params.setMessageResId(R.string.message_failed_to_get_charge_condition_because_io_exception);
			params.setPositiveButtonResId(R.string.button_ok);

			return params;
		}
		case 100:
		{
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_failed_to_get_charge_condition_because_unexpected_error);
			params.setNegativeButtonResId(R.string.button_close);

			return params;
		}
		case 97:
		{
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_error);
			// The billing response stored under "response" is formatted into the text; a missing
			// key reads as 0.
			String err = getString(R.string.message_failed_to_query_inventory, args.getInt("response"));
			params.setMessage(err);
			params.setNegativeButtonResId(R.string.button_close);

			return params;
		}
		case 95:
		{
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_error);
			String err = getString(R.string.message_failed_to_setup_in_app_billing, args.getInt("response"));
			params.setMessage(err);
			params.setNegativeButtonResId(R.string.button_close);

			return params;
		}
		case 73: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_zip_file_broken);
			params.setNegativeButtonResId(R.string.button_back);
			return params;
		}
		default:
			return super.getMessageDialogParams(dialogId);
		}
	}

	@Override
	protected DialogParams getInformationDialogParams(int id) {
		switch (id) {
		case 116: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setMessageResId(R.string.message_error_shutdown);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}
		case 38: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setMessageResId(R.string.message_storage_not_writable);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}
		default:
			return super.getInformationDialogParams(id);
		}
	}
	
	/**
	 * 99 only closes the dialog; 96 and 101 still try the pending purchase before closing it.
	 */
	@Override
	public void onPositiveResult(int requestId) {
		switch (requestId) {
		case 99:
			// 次に進む
			dismissDialogFragment();
			break;
		case 96:
			// NOTE: PURCHASEアクティビティで課金プロセスが動く
			openPendingPurchase();
			dismissDialogFragment();
			break;
		case 101:
			// 課金し直しだ
			openPendingPurchase();
			dismissDialogFragment();
			break;
		}
	}

	/**
	 * Opens the purchase screen only with a token from the launching intent or a temporary charge
	 * account. The token is cleared after the first hand-off, so later calls pass null and open
	 * the screen only when a temporary account exists.
	 */
	private void openPendingPurchase() {
		if (TextUtils.isEmpty(chargeAccountToken) && js3Model.getTempChargeAccount() == null) {
			return;
		}

		Intent intent = new Intent(context, PcOutlookPurchaseDialogActivity.class);
		intent.putExtra("EXTRA_CHARGE_ACCOUNT_TOKEN", chargeAccountToken);
		chargeAccountToken = null;
		startActivity(intent);
	}

	@Override
	public void onNegativeResult(int requestId) {
		switch (requestId) {
		case 87:
		case 97:
		case 100:
		case 102:
		case 95:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * RESULT_OK from the folder (12) or SSID (13) dialog updates the fields and calls
	 * saveSchedule, which writes the whole schedule and starts the server again; a missing storage
	 * type becomes -1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 転送フォルダ設定ダイアログが戻ってきた場合
		case 12:
			// キャンセルされた場合は何もしない
			if(resultCode == RESULT_OK){
				syncPath = data.getStringExtra("extra_syncpath");
				storageType = data.getIntExtra("extra_storage_type", -1);
				saveSchedule();
			}
			break;
		case 13:
			if (resultCode == RESULT_OK) {
				acceptSsid = data.getStringExtra("extra_accept_ssid");
				saveSchedule();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A BACK key-down is consumed after drawerLayout.closeDrawers() when drawerLayout.isDrawerOpen(Gravity.LEFT) is
		// true. Every other key event goes to the default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawers();
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
