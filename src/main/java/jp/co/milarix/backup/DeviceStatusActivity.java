/*
 * Shows a two-tab device status screen. The first tab fills text and progress bars with memory,
 * storage, OS, model, network, uptime, battery and signal figures from an InformationCollector.
 * The second tab lists installed apps that are running or have recorded usage. Three check boxes,
 * restored from default shared preferences, schedule or cancel repeating logging and sending
 * through DeviceStatusLoggingManager and start, bind or unbind UsageLogService. Turning on
 * server-side management first opens ConsentAgreementActivity and possibly IndexAccountActivity.
 * onActivityResult then either schedules the work or unchecks the box that asked.
 */
package jp.co.milarix.backup;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.widget.ButtonView;
import jp.co.milarix.backup.ui.activities.ConsentAgreementActivity;

/**
 * 端末情報画面
 *
 */
public class DeviceStatusActivity extends AbstractActivity implements InformationCollector.IBatteryCallback {
    /** デバイスタブのタグ */
    private static final String TAB_DEVICE = "device";
    /** アプリ情報タブのタグ */
    private static final String TAB_APP = "app";

    /** 設定のリクエストコード */
    private static final int REQUEST_APP_DETAILS = 1;
    /** アカウント設定 リクエストコード(端末状態) */
    private static final int REQUEST_CONFIRM_ACCOUNT_4_STATUS = 2;
    /** 使用サーバ確認ダイアログリクエストコード端末状態) */
    private static final int REQUEST_CONFIRM_USE_SERVER_4_STATUS = 3;
    /** アカウント設定 リクエストコード(アプリ利用状況送信) */
    private static final int REQUEST_CONFIRM_ACCOUNT_4_APPUSAGE = 4;
    /** 使用サーバ確認ダイアログリクエストコード(アプリ利用状況送信) */
    private static final int REQUEST_CONFIRM_USE_SERVER_4_APPUSAGE = 5;

    /** 情報収集クラス */
    private InformationCollector mInfo;
    /** アプリ利用情報取得サービス */
    private IUsageLogService mService;

    /** サービス接続クラス */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Only the proxy is cleared here; the list is not rebuilt, so it keeps the last usage data
        // until the next rebuild.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        // Runs asynchronously after setupService binds. It closes the progress dialog shown when
        // the usage box was checked, re-enables that box, and rebuilds the list so usage data from
        // the service is included.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IUsageLogService.Stub.asInterface(service);
            if(mProgress!=null) mProgress.dismiss();
            if(cbGatherInfo!=null)cbGatherInfo.setEnabled(true);
            setupList();
        }
    };
    /** 現在動作中のアプリの集合 */
    private Set<String> mRunningSet;
    /**
     * Mirrors the manage_device_status_on_server preference.
     */
    private CheckBox mChkManageStatus;
    /**
     * Mirrors manage_app_usage_on_server; it is visible only while cbGatherInfo is checked.
     */
    private CheckBox mChkManageAppUsage;
    /**
     * Mirrors log_app_usage_on_server in the app tab. It is disabled while a delayed service start
     * or stop is pending, and its listener reverts any change made while it is disabled.
     */
    private CheckBox cbGatherInfo;
    /**
     * A modal, non-cancelable dialog shown while waiting for the service connection.
     */
    private ProgressDialog mProgress;
    /**
     * Main-thread handler that delays the service start and stop tasks posted by the usage box
     * listener.
     */
    private Handler mHandler = new Handler();
    /**
     * Started in setDeviceStatus; it reports signal readings through a callback.
     */
    private AbstractSignalStrengthGetter mSignalGetter;

    /**
     * Whole hours in a millisecond span, e.g. 5,400,000 ms gives 1.
     */
    private long getHour(long mills) {
        return mills / (60 * 60 * 1000);// time/1000/60/60;
    }

    /**
     * Minutes past the last whole hour, e.g. 5,400,000 ms leaves 1,800,000 ms, which gives 30.
     */
    private long getMinutes(long mills) {
        return (mills % (60 * 60 * 1000)) / (60 * 1000);//time/1000/60%60
    }

    /**
     * 起動中のアプリを集合にセットする。
     */
    private void setupRunningSet() {
        // Rebuilt from scratch on each call so that apps which stopped drop out.
        mRunningSet = new HashSet<String>();
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task; a package counts as running only when it is the
        // package of some task's base activity.
        List<ActivityManager.RunningTaskInfo> running = manager.getRunningTasks(Integer.MAX_VALUE);
        if (running != null) {
            for (ActivityManager.RunningTaskInfo info : running) {
                mRunningSet.add(info.baseActivity.getPackageName());
            }
        }
    }

    /**
     * Handles returns from the app details, consent and account screens. A non-OK result from any
     * of the four confirm requests unchecks the box that started it, which runs that box's
     * listener again with false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilt whatever the result code, so the running state is read again after the details
        // screen.
        if (requestCode == REQUEST_APP_DETAILS) {
            resetListView(findListView());
        }
        switch (requestCode) {
        case REQUEST_CONFIRM_ACCOUNT_4_STATUS:
            if (resultCode != RESULT_OK) {
                mChkManageStatus.setChecked(false);
                break;
            }

            String loginId = data.getStringExtra("login_id");
            Bundle extras = new Bundle();
            // The account screen returned OK: repeating status logging is scheduled, then sending
            // is scheduled.
            DeviceStatusLoggingManager.scheduleRepeatingLogStatus(getApplicationContext(), extras, true);

            scheduleSend();
            break;
        case REQUEST_CONFIRM_USE_SERVER_4_STATUS:
            if (resultCode != RESULT_OK) {
                mChkManageStatus.setChecked(false);
                break;
            }

            // With an existing account, scheduling happens at once. With none, the account screen
            // is opened and null comes back, so scheduling waits for
            // REQUEST_CONFIRM_ACCOUNT_4_STATUS.
            loginId = confirmAccountIfNecessary(REQUEST_CONFIRM_ACCOUNT_4_STATUS);
            if (loginId != null) {
                extras = new Bundle();
                DeviceStatusLoggingManager.scheduleRepeatingLogStatus(getApplicationContext(), extras, true);
                scheduleSend();
            }
            
            break;
        case REQUEST_CONFIRM_ACCOUNT_4_APPUSAGE:
            if (resultCode != RESULT_OK) {
                mChkManageAppUsage.setChecked(false);
                break;
            }

            // After the account screen, only the send schedule is set here.
            scheduleSend();
            break;
        case REQUEST_CONFIRM_USE_SERVER_4_APPUSAGE:
            if (resultCode != RESULT_OK) {
                mChkManageAppUsage.setChecked(false);
                break;
            }

            // Same flow as the status case: an existing account schedules at once, otherwise the
            // result arrives later as REQUEST_CONFIRM_ACCOUNT_4_APPUSAGE.
            loginId = confirmAccountIfNecessary(REQUEST_CONFIRM_ACCOUNT_4_APPUSAGE);
            if (loginId != null) {
                extras = new Bundle();
                DeviceStatusLoggingManager.scheduleRepeatingLogAppUsage(getApplicationContext(), extras, true);
                scheduleSend();
            }
            
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * アプリが起動中かどうかを取得する。
     * 
     * @param app アプリ情報
     * @return 起動中かどうか
     */
    private boolean isAppRunning(ApplicationInfo app) {
        // Relies on mRunningSet filled by setupRunningSet; createAdapter and the adapter
        // constructor refresh it before rows are formatted.
        return mRunningSet.contains(app.packageName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: mInfo must exist before the signal getter and setDeviceStatus read it,
        // and the layout must be set before the tabs and boxes are looked up.
        super.onCreate(savedInstanceState);
        mInfo = new InformationCollector(this,this);
        mSignalGetter = AbstractSignalStrengthGetter.get(this,mInfo);
        setContentView(R.layout.device_status);
        setupTabWidget();
        setDeviceStatus();
        setupCheckbox();
        
        // Created after setupCheckbox, so the listener call made at the end of setup finds
        // mProgress null and shows no dialog; later checks do show it.
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getString(R.string.message_progress));
        mProgress.setCancelable(false);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        mInfo.dispose();
        // mService is non-null only after onServiceConnected, so unbinding happens only when a
        // binding completed.
        if(mService!=null){
            unbindService(mConnection);
        }
        
        View th = findViewById(R.id.tcTab1);
        CheckBox check = (CheckBox)th.findViewById(R.id.cbGatherInfo);
        // With the usage box unchecked the service is also stopped. When checked, it keeps running
        // after the activity ends, because it was started with startService.
        if(check.isChecked()==false){
        	Intent i = new Intent(this,UsageLogService.class);
            stopService(i);
            mService = null;
        }
        
        AppIconView.dispose();
                
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppIconView.dispose();
        super.onConfigurationChanged(newConfig);
    }

    private void setupCheckbox() {
        // Each of the three boxes persists its state under its own key in the default preferences.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        View th = findViewById(R.id.tcTab1);
        CheckBox check = (CheckBox)th.findViewById(R.id.cbGatherInfo);
        // Restored before the listener is attached, so this causes no side effects; the listener
        // is replayed by hand at the end of this method.
        check.setChecked(pref.getBoolean("log_app_usage_on_server", false));
        cbGatherInfo = check;
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The listener is detached while reverting so that setChecked does not re-enter
				// it. No preference is written in this case.
				if(buttonView.isEnabled()==false){
	        		// 無効中の変更は元に戻す
	        		buttonView.setOnCheckedChangeListener(null);
	        		buttonView.setChecked(!isChecked);
	        		buttonView.setOnCheckedChangeListener(this);
	        	}else{	
	        		// Checking shows the sub-box, disables this box and shows the progress dialog;
	        		// onServiceConnected re-enables the box.
	        		if(isChecked){
	        			mChkManageAppUsage.setVisibility(View.VISIBLE);
	        			
                        cbGatherInfo.setEnabled(false);
                        if(mProgress!=null){
                            mProgress.show();
                        }
                        final Bundle extras = new Bundle();
                        
	        			// Drops any pending delayed task before posting. 500 ms later it schedules
	        			// repeating app usage logging and starts and binds the service if it is
	        			// not bound.
	        			mHandler.removeCallbacksAndMessages(null);
	        			mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
	                    		DeviceStatusLoggingManager.scheduleRepeatingLogAppUsage(getApplicationContext(), extras, true);
	                    		if(mService==null){
	                    			setupService();
	                    		}
							}
						},500);
	                    
	        		}else{
	        			// Unchecking the sub-box runs its own listener, which saves
	        			// manage_app_usage_on_server as false.
	        			mChkManageAppUsage.setVisibility(View.GONE);
	        			mChkManageAppUsage.setChecked(false);
	        			cbGatherInfo.setEnabled(false);
	        			// After 100 ms: unbind if bound, rebuild the list, cancel repeating app
	        			// usage logging, then re-enable the box. mService is nulled before
	        			// setupList, so createAdapter takes the no-service path and lists running
	        			// apps only.
	        			mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mService!=null){
			        				mService = null;
			        				unbindService(mConnection);
			        			}
		        				setupList();
	        					DeviceStatusLoggingManager.cancelRepeatingLogAppUsage(getApplicationContext());
	        					cbGatherInfo.setEnabled(true);
							}
						},100);
	        		}
	        		// Written synchronously with commit on every enabled change, including the
	        		// replayed call at the end of setup.
	        		pref.edit().putBoolean("log_app_usage_on_server", isChecked).commit();
	        	}
			}
		};
        
        check.setOnCheckedChangeListener(listener);
        
        mChkManageStatus = (CheckBox) findViewById(R.id.cbManageStatus);
        // Restored before the listener is attached, so the stored value triggers nothing.
        mChkManageStatus.setChecked(pref.getBoolean("manage_device_status_on_server", false));
        mChkManageStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With loginId empty, the consent screen is opened with type history_server, and
				// its result arrives as REQUEST_CONFIRM_USE_SERVER_4_STATUS.
				if (isChecked) {
					String loginId = ""; // 常にログインID未設定として扱う
					if (loginId.equals("")) {
						// アカウント設定なければログインID取得
								Intent intent = new Intent(DeviceStatusActivity.this, ConsentAgreementActivity.class);
								intent.putExtra("type", "history_server");
								startActivityForResult(intent, REQUEST_CONFIRM_USE_SERVER_4_STATUS);
					} else {
						String loginIdFromAccount = confirmAccountIfNecessary(REQUEST_CONFIRM_ACCOUNT_4_STATUS);
						if (loginIdFromAccount != null) {
							Bundle extras = new Bundle();
							DeviceStatusLoggingManager
									.scheduleRepeatingLogStatus(getApplicationContext(), extras, true);
						}
					}
				} else {
					// Also reached when onActivityResult unchecks the box after a refused consent
					// or account screen.
					DeviceStatusLoggingManager.cancelRepeatingLogStatus(getApplicationContext());
				}
				// Saved as checked at once, before consent completes. A refusal later unchecks the
				// box, which writes false.
				pref.edit().putBoolean("manage_device_status_on_server", isChecked).commit();
			}
		});
        
        mChkManageAppUsage = (CheckBox) findViewById(R.id.cbManageAppUsage);
        mChkManageAppUsage.setChecked(pref.getBoolean("manage_app_usage_on_server", false));
        mChkManageAppUsage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The consent result arrives as REQUEST_CONFIRM_USE_SERVER_4_APPUSAGE. Unchecking
                // only saves the preference; the gather box listener cancels app usage logging.
                if (isChecked) {
					String loginId = ""; // 常にログインID未設定として扱う
                    if (loginId.equals("")) {
					Intent intent = new Intent(DeviceStatusActivity.this, ConsentAgreementActivity.class);
								intent.putExtra("type", "history_server");

                                startActivityForResult(intent, REQUEST_CONFIRM_USE_SERVER_4_APPUSAGE);
                    } else {
                    	confirmAccountIfNecessary(REQUEST_CONFIRM_ACCOUNT_4_APPUSAGE);
                    }
                }
                pref.edit().putBoolean("manage_app_usage_on_server", isChecked).commit();
            }
        });

		// Replays the stored state through the listener. Stored true starts the service after 500
		// ms, with no dialog yet. Stored false still posts the 100 ms stop task, which fills the
		// list with running apps and cancels repeating app usage logging.
		listener.onCheckedChanged(check, pref.getBoolean("log_app_usage_on_server", false));
    }

    /**
     * タブの設定を行う。
     */
    private void setupTabWidget() {
        TabHost th = (TabHost)findViewById(R.id.thTabHost);
        // Needed before adding tabs when the TabHost is found by id.
        th.setup();
        // デバイスタブ
        TabHost.TabSpec tabSpec = th.newTabSpec(TAB_DEVICE);
        tabSpec.setIndicator(TabIndicator.create(this, getLayoutInflater(), getString(R.string.tab_device)));
        // The tab containers tcTab0 and tcTab1 are the roots other methods search for their views.
        tabSpec.setContent(R.id.tcTab0);
        th.addTab(tabSpec);
        // アプリ情報タブ
        tabSpec = th.newTabSpec(TAB_APP);
        tabSpec.setIndicator(TabIndicator.create(this, getLayoutInflater(), getString(R.string.tab_app)));
        tabSpec.setContent(R.id.tcTab1);
        th.addTab(tabSpec);

        th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals(TAB_DEVICE)) {
                } else if (tabId.equals(TAB_APP)) {
                }
            }
        });
    }

    /**
     * デバイス情報画面タブを設定する。
     */
    private void setDeviceStatus() {
        long internalStorageSizesTotal = mInfo.getInternalMemorySize();
        long internalStorageSizesAvailable = mInfo.getInternalMemoryUsed();
        // Ratio times 100, truncated by the int cast, e.g. 1,500 of 4,000 gives 37.5, then 37.
        int intInternalStorageSize = (int)(((double)internalStorageSizesAvailable / (double)internalStorageSizesTotal) * 100);
        setStorageText(R.id.tvMemoryLeft, R.string.format_memory_left, internalStorageSizesAvailable,
                internalStorageSizesTotal);
        setProgressBarPercent(R.id.pgMemoryLeft, intInternalStorageSize);

        long totalInternalStorageSize = mInfo.getTotalInternalStorageSize();
        long availableInternalStorageSize = mInfo.getAvailableInternalStorageSize();
        // Used space is total minus available.
        long usedInternalStorageSize = totalInternalStorageSize - availableInternalStorageSize;
        int intStorageSize = (int)(((double)usedInternalStorageSize / (double)totalInternalStorageSize) * 100);
        setStorageText(R.id.tvInternalStorage, R.string.format_status_internal_storage, usedInternalStorageSize,
                totalInternalStorageSize);
        setProgressBarPercent(R.id.pgInternalStorage, intStorageSize);

        
        // These zeros are shown when the storage check below fails.
        long totalExternalStorageSize=0l;
        long availableExternalStorageSize=0l;
        long usedExternalStorageSize=0l;
        int intStorageSizeEx=0;
        
        // SDカードが存在する場合のみ
        if (StorageHelper.getStorageTypes().contains(1)) {
            totalExternalStorageSize = mInfo.getTotalExternalStorageSize();
            availableExternalStorageSize = mInfo.getAvailableExternalStorageSize();
            usedExternalStorageSize = totalExternalStorageSize - availableExternalStorageSize;
            // A zero total leaves the percent at 0 and forces used to 0, so the text shows zero of
            // zero without dividing.
            if(totalExternalStorageSize!=0){
                intStorageSizeEx = (int)(((double)usedExternalStorageSize / (double)totalExternalStorageSize) * 100);
            }else{
                usedExternalStorageSize = 0l;
            }
        }
        setStorageText(R.id.tvExternalStorage, R.string.format_status_external_storage, usedExternalStorageSize,
                totalExternalStorageSize);
        setProgressBarPercent(R.id.pgExternalStorage, intStorageSizeEx);

        setStatusText(R.id.tvOSVersion, R.string.format_os_version, mInfo.getOSVersion());
        setStatusText(R.id.tvModelNumber, R.string.format_model_number, mInfo.getModelNumber());
        // The primary connection label comes first; each other state is appended as " (-label)".
        String networkType = getConnectionStateString(mInfo.getConnectionState());
        for(Integer i : mInfo.getOtherConnectionState()){
            networkType += " (-"+getConnectionStateString(i)+")";
        }
        setStatusText(R.id.tvConnectionType, R.string.format_network_type, networkType);
        // Placeholder until the signal callback reports a value.
        setStatusText(R.id.tvSignalStrength, R.string.format_signal_strength, "---");
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Uptime since boot, e.g. 5,400,000 ms shows "  1h30m".
        setStatusText(R.id.tvBootTime, R.string.format_boot_time, "" + "  " + getHour(elapsedRealtime) + "h"
                + getMinutes(elapsedRealtime) + "m");
        // The callback may fire repeatedly; a null value resets the text to the placeholder.
        mSignalGetter.start(new AbstractSignalStrengthGetter.SignalStrengthCallback() {
            @Override
            public void onSignalChanged(Integer value) {
                if(value==null){
                    setStatusText(R.id.tvSignalStrength, R.string.format_signal_strength, "---");
                }else{
                    setStatusText(R.id.tvSignalStrength, R.string.format_signal_strength, String.valueOf(value));
                }
            }
        });
    }

    /**
     * @param connectionType 接続種別
     * @return 接続種別の表示文字列
     */
    private String getConnectionStateString(int connectionType) {
        // Maps codes 0 to 3 to labels; any other code returns null.
        String networkType = null;
        switch (connectionType) {
        case 0:
            networkType = getString(R.string.message_connection_none);
            break;
        case 1:
            networkType = getString(R.string.message_connection_wifi);
            break;
        case 2:
            networkType = getString(R.string.message_connection_mobile);
            break;
        case 3:
            networkType = getString(R.string.message_connection_wimax);
            break;
        }
        return networkType;
    }

    /**
     * startService keeps the service alive beyond this binding. BIND_AUTO_CREATE creates it if
     * needed, and the connection arrives later in onServiceConnected.
     */
    public void setupService(){
    	Intent intent = new Intent(DeviceStatusActivity.this, UsageLogService.class);
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    private String getStringRes(int pResId) {
        return getResources().getString(pResId);
    }

    /**
     * The format resource takes two strings: the formatted amount, then the formatted total.
     */
    private void setStorageText(int pResId, int pFormatRes, long pNum, long pTotal) {
        String freeSpace = String.format(getStringRes(pFormatRes), AppUtil.formatFileSize(pNum),
                AppUtil.formatFileSize(pTotal));
        View th = findViewById(R.id.tcTab0);
        TextView tv = (TextView)th.findViewById(pResId);
        tv.setText(freeSpace);
    }
    private void setProgressBarPercent(int id, int value){
        View th = findViewById(R.id.tcTab0);
        ProgressBar pr = (ProgressBar)th.findViewById(id);
        // Every bar uses a 0 to 100 scale, so callers pass percents.
        pr.setMax(100);
        pr.setProgress(value);
    }

    private void setStatusText(int pResId, int pFormatRes, String pSrc) {
        String connectionType = getString(pFormatRes, pSrc);
        View th = findViewById(R.id.tcTab0);
        TextView tv = (TextView)th.findViewById(pResId);
        tv.setText(connectionType);
    }

    /**
     * Called when the service connects and after the service is unbound; each call installs a
     * fresh adapter and click listener.
     */
    private void setupList() {
        ListView lvAppList = findListView();
        resetListView(lvAppList);

        // アプリ詳細画面に遷移
        lvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Intent intent = null;

                ApplicationInfo app = (ApplicationInfo)l.getItemAtPosition(position);
                final int apiLevel = Build.VERSION.SDK_INT;
                // API 9 and later use the public settings action with a package: URI. Older
                // versions address InstalledAppDetails directly, with extra key "pkg" on API 8 and
                // "com.android.settings.ApplicationPkgName" below.
                if (apiLevel >= 9) { // above 2.3
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:"
                            + app.packageName));
                } else { // below 2.2
                    final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");

                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra(appPkgName, app.packageName);
                }
                try {
                    // Uses REQUEST_APP_DETAILS so the list is rebuilt on return; a missing
                    // settings screen is only logged.
                    startActivityForResult(intent, REQUEST_APP_DETAILS);
                } catch (ActivityNotFoundException e) {
                    Log.e("ERROR", e.getMessage());
                }
            }
        });
    }

    private ListView findListView() {
        View th = findViewById(R.id.tcTab1);
        ListView lvAppList = (ListView)th.findViewById(R.id.lvAppList);
        return lvAppList;
    }

    private void resetListView(ListView lvAppList) {
        AppItemAdapter adapter = createAdapter();
        // A RemoteException makes createAdapter return null, which leaves the current adapter in
        // place.
        if(adapter != null){
            lvAppList.setAdapter(createAdapter());
        }
    }

    private AppItemAdapter createAdapter() {
        PackageManager pm = getPackageManager();
        // Flag 0 returns every installed application without extra metadata.
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        setupRunningSet();

        AppItemAdapter adapter;
        List<ApplicationInfo> valid = new ArrayList<ApplicationInfo>(); //現在起動中のアプリ
        List<ApplicationInfo> invalid = new ArrayList<ApplicationInfo>(); //現在起動中でないアプリ
        // With the service: running apps first, then non-running apps with recorded usage; apps
        // with neither are left out. Without the service, only running apps are listed and rows
        // get no usage text.
        if (mService != null) {
            List<UsageInformation> usageInfos;
            try {
                // A remote call; failure makes the whole adapter null.
                usageInfos = mService.getSystemInfo();
                for (ApplicationInfo app : apps) {
                    if (isAppRunning(app)) {
                        valid.add(app);
                    } else if (usageContains(app, usageInfos)) {
                        invalid.add(app);
                    }
                    
                }

                List<ApplicationInfo> objects = new ArrayList<ApplicationInfo>();
                objects.addAll(valid);
                objects.addAll(invalid);
                adapter = new AppItemAdapter(this, R.layout.app_status_row, objects, usageInfos);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            for (ApplicationInfo app : apps) {
                if (isAppRunning(app)) {
                    valid.add(app);
                }
            }
            adapter = new AppItemAdapter(this, R.layout.app_status_row, valid, null);
        }
        return adapter;
    }
    
    private boolean usageContains(ApplicationInfo app,List<UsageInformation> infos){
        boolean result = false;
        for(UsageInformation i : infos){
            // Needs a matching package with a nonzero launch count or launch time; an entry with
            // both zero does not count. Stops at the first match.
            if(app.packageName.equals(i.packageName) && (i.launchCount!=0||i.launchTime!=0)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * @param request リクエストコード
     * @return ログインID(アカウント未設定の場合はnull)
     */
    private String confirmAccountIfNecessary(int request) {
        // Uses the first account's login ID. With no accounts, the account screen is opened with
        // the given request code and null is returned, so callers wait for onActivityResult.
        List<ContentValues> accounts = AppUtil.getIndexAccounts(getApplicationContext());
        String accountId = null;
        if (accounts.isEmpty()) {
            startConfirmAccount(request);
        } else {
            ContentValues account = accounts.get(0);
            accountId = account.getAsString(AccountsColumns.LOGIN_ID.name);
        }
        
        return accountId;
    }

    /**
     * アカウント設定画面表示
     * 
     * @param request リクエストコード(だれがリクエストしてきたのかのパラメータ)
     */
    private void startConfirmAccount(int request) {
        Intent intent = new Intent(DeviceStatusActivity.this, IndexAccountActivity.class);
        startActivityForResult(intent, request);
    }

    /**
     * サーバ送信のスケジューリングを行う。
     */
	private void scheduleSend() {
		Bundle extras = new Bundle();
		DeviceStatusLoggingManager.scheduleRepeatingSend(this, extras);
	}
	
    @Override
    public void onChangeBatteryInfo(InformationCollector collector) {
        // Rounded percent, e.g. level 2 of scale 3 gives 66.67, then 67.
        int level = mInfo.getBatteryLevel();
        int scale = mInfo.getBatteryScale();
        int percent = (int) Math.round(((double) level / (double) scale) * 100.0f);
        String batteryStatus = String.format(getStringRes(R.string.format_battery_left),percent);
        View th = findViewById(R.id.tcTab0);
        TextView tv = (TextView)th.findViewById(R.id.tvBatteryLeft);
        tv.setText(batteryStatus);
        setProgressBarPercent(R.id.pgBatteryLeft, percent);
    }

    /**
     * Builds each row with icon, name with a running marker, and usage text; the kill button is
     * always hidden.
     */
    private class AppItemAdapter extends ArrayAdapter<ApplicationInfo> {
        private Map<String, UsageInformation> mInfoMap;
        private Set<String> mStandardApp;

        public AppItemAdapter(Context context, int textViewResourceId, List<ApplicationInfo> objects, List<UsageInformation> infos) {
            super(context, textViewResourceId, objects);
            // Keyed by package name, so a duplicate package keeps the last entry. Null infos leave
            // the map empty, and every row then shows no usage text.
            mInfoMap = new HashMap<String, UsageInformation>();
            if(infos != null){
                for(UsageInformation info : infos){
                    mInfoMap.put(info.packageName, info);
                }
            }

            // Refreshes the running set used by formatAppText.
            setupRunningSet();
            mStandardApp = new HashSet<String>();
            for (ApplicationInfo app : AppUtil.getInstalledStandardApplications(getPackageManager())) {
                mStandardApp.add(app.packageName);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Reuses a recycled row when given one; otherwise it inflates a new row.
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.app_status_row, null);
            } else {
                v = convertView;
            }
            setupRow(v, getItem(position));
            return v;
        }

        private void setupRow(View v, ApplicationInfo appInfo) {
            AppIconView appIcon = (AppIconView)v.findViewById(R.id.ivIcon);
            appIcon.setApplicationIcon(appInfo);

            TextView appName = (TextView)v.findViewById(R.id.tvAppName);
            UsageInformation info = mInfoMap.get(appInfo.packageName);
            appName.setText(formatAppText(appInfo, info));

            TextView appStatus = (TextView)v.findViewById(R.id.tvAppStatus);
            appStatus.setText(formatAppStatus(appInfo, info));

            ButtonView btnKill = (ButtonView)v.findViewById(R.id.btnKill);
            btnKill.setVisibility(View.GONE);
        }

        private String formatAppText(ApplicationInfo appInfo, UsageInformation info) {
            String appText;
            // Running apps use the running format. The name comes from UsageInformation when
            // present, otherwise from the package manager label.
            if (info != null && isAppRunning(appInfo)) {
                appText = getString(R.string.format_app_running, info.applicationName);
            } else {
                PackageManager pm = getPackageManager();
                if(isAppRunning(appInfo)){
                    appText = getString(R.string.format_app_running, pm.getApplicationLabel(appInfo).toString());
                }else{
                    appText = pm.getApplicationLabel(appInfo).toString();
                }
            }
            return appText;
        }

        private String formatAppStatus(ApplicationInfo appInfo, UsageInformation info) {
            String appStatus = "";
                try{
            // Apps without usage data get an empty status.
            if (info == null) {
                return appStatus;
            }

            // launchTime is split into hours and minutes, e.g. 3,900,000 ms gives 1 and 5.
            long hours = getHour(info.launchTime);// time/1000/60/60;
            long minutes = getMinutes(info.launchTime);// time/1000/60%60;
            // A launch count of zero is shown as 1.
            appStatus = getString(R.string.format_app_usage_info, (info.launchCount != 0 ? info.launchCount : 1), hours,
                    minutes);
                }catch(Exception e){
                    appStatus ="";
                }
            return appStatus;
        }
    }
}
