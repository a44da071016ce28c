/*
 * Shows the backup app's main menu, which has a data tab and an app tab whose buttons open the
 * backup, schedule, restore, delete and APK screens. onCreate wires the buttons and then runs its
 * start-up checks in this order: consent to the terms, recovery of the stored storage path,
 * detection of a change in install location, and a version check that may show an install or
 * update dialog. onActivityResult continues the consent and first-restore flows according to the
 * request code. onResume keeps every button disabled while mIsShowingAgreement is true. The
 * persistent state lives in the preferences returned by Util.getPref and in the private file
 * updateChecker.txt.
 */
package jp.co.milarix.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import jp.co.milarix.backup.c2dm.HistoryActivity;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.service.FomaDataDetectIntentService;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.backup.ui.dialog.StartupInfoDialog;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.ui.activities.custom.CsIndexAccountSettingDialogActivity;
import jp.co.milarix.backup.ui.activities.ConsentAgreementActivity;
import jp.co.milarix.backup.ui.activities.BackupApkMenuActivity;
import jp.co.milarix.backup.ui.activities.BackupPrefsActivity;

/**
 * mContext, mDebuggable and showHelp are not declared here, so they come from the
 * BaseCustomModeActivity superclass chain.
 */
public class CsMainMenuActivity extends BaseCustomModeActivity {
	private final static String TAG = "CsMainMenuActivity";
	
	/**
	 * Container for the data-side buttons; the tab handlers show it or mOnlyAppView and hide the
	 * other.
	 */
	private View mOnlyDataView;
	
	private View mOnlyAppView;
	
	private Button mBtnOnlyData;
	
	private Button mBtnOnlyApp;
	
	private ImageButton mBtnHelp;
	
	private Button mBtnBackup;
	
	private Button mBtnSchedule;
	
	private Button mBtnRestore;
	
	private Button mBtnDelete;
	
	private Button mBtnAppBackup;
	
	private Button mBtnAppRestore;
	
	/**
	 * True while no consent of version 1 or higher is recorded. It is set in onCreate, cleared in
	 * onActivityResult for request 37, and read by onResume to lock the buttons.
	 */
	private boolean mIsShowingAgreement = false;
	
	private boolean mIsApFirstStart = true;
	
	// オプションメニューのID
	private static final int MENU_ID_SETTING = 1;
	// オプションメニューのグループID
	private static final int MENU_GROUP_A = 1;
	// オプションメニューのID
	private static final int MENU_ID_BACKUP = 2;
	// オプションメニューのID
	private static final int MENU_ID_DVST_LOG = 3;
	// オプションメニューのID
	private static final int MENU_ID_DVST_SEND = 4;
	// オプションメニューのID
	private static final int MENU_ID_DVST_SCH = 5;
	// オプションメニューのID
	private static final int MENU_ID_DVST_SCH_CAN = 6;
	// オプションメニューのID
	private static final int MENU_ID_DVST_SCH_SEND = 7;
	// オプションメニューのID
	private static final int MENU_ID_DVST_SCH_SEND_CAN = 8;
	// オプションメニューのID
	private static final int MENU_ID_C2DM = 9;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view id looked up below must exist in this layout, or the setOnClickListener calls
        // that follow will throw a NullPointerException.
        setContentView(R.layout.cs_main_menu);
        
        mOnlyDataView = findViewById(R.id.view_only_data);
        mOnlyAppView = findViewById(R.id.view_only_app);
        // Only the data view is forced visible at start; the app view keeps whatever visibility
        // the layout gives it until a tab is clicked.
        mOnlyDataView.setVisibility(View.VISIBLE);
        
        mBtnHelp = (ImageButton)findViewById(R.id.btn_help);
        mBtnHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(7);
			}
		});
        mBtnOnlyData = (Button)findViewById(R.id.btn_only_data);
        mBtnOnlyData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab handler gives its own button the current style, gives the other button
				// the uncurrent style, and swaps which container is visible, so the two handlers
				// mirror each other.
				mBtnOnlyData.setBackgroundResource(R.xml.cs_sel_tab_data_app_current);
				mBtnOnlyData.setTextColor(getResources().getColor(R.color.LightBlack));
				mOnlyAppView.setVisibility(View.GONE);
				mOnlyDataView.setVisibility(View.VISIBLE);
				
				mBtnOnlyApp.setBackgroundResource(R.xml.cs_sel_tab_data_app_uncurrent);
				mBtnOnlyApp.setTextColor(getResources().getColor(R.color.White));
			}
		});
        mBtnOnlyApp = (Button)findViewById(R.id.btn_only_app);
        mBtnOnlyApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnOnlyApp.setBackgroundResource(R.xml.cs_sel_tab_data_app_current);
				mBtnOnlyApp.setTextColor(getResources().getColor(R.color.LightBlack));
				mOnlyDataView.setVisibility(View.GONE);
				mOnlyAppView.setVisibility(View.VISIBLE);
				
				mBtnOnlyData.setBackgroundResource(R.xml.cs_sel_tab_data_app_uncurrent);
				mBtnOnlyData.setTextColor(getResources().getColor(R.color.White));
			}
		});
        
        mBtnBackup = (Button)findViewById(R.id.btn_data_backup);
        mBtnBackup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, CsBackupMenuActivity.class));
			}
		});
        mBtnSchedule = (Button)findViewById(R.id.btn_data_schedule);
        mBtnSchedule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, CsScheduleMenuActivity.class));
			}
		});
        
        mBtnRestore = (Button)findViewById(R.id.btn_data_restore);
        mBtnRestore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "first_backp" defaults to true and is cleared before the consent screen opens,
				// so consent is offered only on the first restore tap even if the user then backs
				// out.
				SharedPreferences prefs = Util.getPref(mContext);
				boolean isFirst = prefs.getBoolean("first_backp", true);
				if( isFirst ){
					// save it!
					prefs.edit().putBoolean("first_backp", false).commit();
					// Request code 5 is handled in onActivityResult, which leads to the account
					// setting dialog or straight to the restore menu.
					Intent accountIntent = new Intent(mContext, ConsentAgreementActivity.class);
	            	accountIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	accountIntent.putExtra("type", "history_server");
	            	startActivityForResult(accountIntent, 5);
				}
				else {
					startActivity(new Intent(mContext, CsRestoreMenuActivity.class));
				}
			}
		});
        mBtnDelete = (Button)findViewById(R.id.btn_data_delete);
        mBtnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, CsDeleteMenuActivity.class));
			}
		});
        mBtnAppBackup = (Button)findViewById(R.id.btn_app_backup);
        mBtnAppBackup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, BackupApkMenuActivity.class));
			}
		});
        mBtnAppRestore = (Button)findViewById(R.id.btn_app_restore);
        mBtnAppRestore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, CsRestoreApkActivity.class));
			}
		});
        
        // 規約同意済みかチェックし、同意済みなら隠蔽解除
       SharedPreferences prefs = Util.getPref(this);
       // Consent counts as given only when "consent_agreement_ver" exists and holds at least 1;
       // for example, a stored 0 still shows the agreement.
       mIsShowingAgreement = !prefs.contains("consent_agreement_ver")
		 || (prefs.getInt("consent_agreement_ver", 0) < 1);
       mIsApFirstStart = mIsShowingAgreement;
        
        // 未同意なら同意画面を表示し、同意済みならデータ検知サービスをスタートさせる
        if( mIsShowingAgreement ){
	        // The Handler is created on the main thread inside onCreate, so the consent screen
	        // opens there 1000 ms later; its result comes back under request code 37.
	        final Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent accountIntent = new Intent(mContext, ConsentAgreementActivity.class);
	            	accountIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	accountIntent.putExtra("type", "js_backup");
	            	startActivityForResult(accountIntent, 37);
				}
			}, 1000);    	   
        } else {
        	// 検知サービス起動
        	Intent intent = new Intent(mContext, FomaDataDetectIntentService.class);
        	// Started here only when consent is already on record; otherwise onActivityResult
        	// starts it after the user agrees.
        	startService(intent);
        }
        
        /*
         * SDカードのパスが取得できていない場合の対応
         */
        try {
			// SDカードのディレクトリ情報を取得
			String sdcardDir = Util.getPref(getApplicationContext())
					.getString("sdcard_path", "");
			// If the stored sdcard_path does not name an existing directory, the block below looks
			// under StorageHelper.getExternalDir() for jsbackup/data holding a name ending in zip,
			// then for jsbackup/apk holding a name ending in apk. The first hit stores the storage
			// root, not the subfolder, as sdcard_path. Any exception is only printed.
			File sdcardDirFile = new File(sdcardDir);
			// SDカードの情報が取得できていない場合の対応
			if (!sdcardDirFile.exists() || !sdcardDirFile.isDirectory()) {
				// SDカードのルート（ストレージ）のディレクトリ情報を取得
				String rootDir = "";
				rootDir = StorageHelper.getExternalDir().getPath();
				// SDカードのルート（ストレージ）からデータの存在するディレクトリを取得
				// データの存在するべきディレクトリ（バックアップアプリ下のdata
				// ディレクトリ）の存在チェック
				String target = rootDir + "/jsbackup/data";
				File dir = new File(target);
				boolean flg = false;
				if (dir.exists() && dir.isDirectory()) {
					// データが存在するかを確認
					String[] files = dir.list();
					// File.list returns null when the directory cannot be read, so both null and
					// empty listings skip the scan.
					if (files != null && files.length != 0) {
						// ファイルの拡張子の確認
						for (String s : files) {
							// ZIPファイルの拡張子
							if (s.endsWith("zip")) {
								// SharedPreferencesにSDカードのルートを持つ
								Util.getPref(getApplicationContext()).edit()
										.putString("sdcard_path", rootDir)
										.commit();
								// For example, a file "backup1.zip" in the data folder stores the
								// root and sets flg, so the apk folder is never checked.
								flg = true;
								break;
							}
						}
					}
				}
				// The apk folder is a fallback consulted only when no zip was found in the data
				// folder.
				if (!flg) {
					// バックアップアプリ下のapk
					target = rootDir + "/jsbackup/apk";
					dir = new File(target);
					if (dir.exists() && dir.isDirectory()) {
						// データが存在するかを確認
						String[] files = dir.list();
						if (files != null && files.length != 0) {
							// ファイルの拡張子の確認
							for (String s : files) {
								// APKファイルの拡張子
								if (s.endsWith("apk")) {
									// SharedPreferencesにSDカードのルートを持つ
									Util.getPref(getApplicationContext()).edit()
											.putString("sdcard_path", rootDir)
											.commit();
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        /*
         * 本体アドレスがAPIから取得できていない場合の対応
         */
        try {
			// SDカードのディレクトリ情報を取得
			String sdcardDir = Util.getPref(getApplicationContext())
					.getString("sdcard_path", "");
			// The preference is read again, so this network lookup runs only if the local search
			// above stored nothing usable.
			File sdcardDirFile = new File(sdcardDir);
			// SDカードの情報が取得できていない場合の対応
			if (!sdcardDirFile.exists() || !sdcardDirFile.isDirectory()) {
				// ネットワークに繋がっているかを確認
				if (Util.isNetworkConnected(getApplicationContext())) {
					final android.content.Context appContext = getApplicationContext();
					// The index server request runs on a separate thread, off the main thread. Any
					// address it stores is written later and is not seen by the rest of this
					// onCreate.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// インデックスサーバークライアントの用意
								IndexClient client = new IndexClient();
								// apiからSDカードのアドレスを取得
								String address = client.requestModelInfo(appContext);
								// 取得できていれば
								if (!address.equals("")) {
									// ファイルの確認
									File dir = new File(address);
									// 存在しているディレクトリであれば
									if (dir.exists() && dir.isDirectory()) {
										// SharedPreferencesに取得したアドレスを持つ
										Util.getPref(appContext).edit()
												.putString("sdcard_path", address)
												.commit();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // アプリケーションインストール先の対応
        // インストールフラグ 0:未確認 1:本体 2:外部ストレージ
        try{
        	PackageManager packageManager = getPackageManager();
        	PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        	// Install flag values: 0 means not yet recorded, 1 means device memory, 2 means
        	// external storage.
        	int pref_storage_installed = prefs.getInt("pref_storage_installed", 0);
        	// FLAG_EXTERNAL_STORAGE is set in applicationInfo.flags when the package is currently
        	// installed on external storage.
        	if( (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0 ){
        		// 外部ストレージにインストールされている
        		// インストールフラグを確認し、未確認ならセットして終了。本体なら更新スタート
        		switch(pref_storage_installed){
        		case 0:
        			prefs.edit().putInt("pref_storage_installed", 2).commit();
        			break;
        		case 1:
        			// Recorded 1 but now external means the app was moved. It starts
        			// ScheduleService, shows the toast, and records 2, so this runs once per move.
        			Intent updateIntent = new Intent(this, ScheduleService.class);
        			startService(updateIntent);
        			
        			// インストール場所が変更になりました、というトーストを出す。
        			Toast.makeText(this, R.string.message_installed_storage_changed, Toast.LENGTH_LONG).show();
        			prefs.edit().putInt("pref_storage_installed", 2).commit();
        			break;
        		// A recorded 2 here already matches the current location, so nothing happens.
        		default:
        			// no-op
        			break;
        		}
        	} else {
        		// 外部ストレージにインストールされていない（本体にインストールされている）
        		// インストールフラグを確認し、未確認ならセットして終了。外部なら更新スタート
        		switch(pref_storage_installed){
        		case 0:
        			prefs.edit().putInt("pref_storage_installed", 1).commit();
        			break;
        		case 2:
        			// Mirror of the external case: recorded 2 but now in device memory starts
        			// ScheduleService, shows the toast, and records 1.
        			Intent updateIntent = new Intent(this, ScheduleService.class);
        			startService(updateIntent);
        			
        			// インストール場所が変更になりましたというトーストを出す。
        			Toast.makeText(this, R.string.message_installed_storage_changed, Toast.LENGTH_LONG).show();        			
        			prefs.edit().putInt("pref_storage_installed", 1).commit();
        			break;
        		default:
        			// no-op
        			break;
        		}
        	}
        } catch(Exception e){
        	e.printStackTrace();
        }
        
        // オンラインストレージにmediazip/mediadbzipを増やす場合のフラグ設定
        if( 
        	!prefs.getBoolean("pref_mediazip_to_onlinestorage", false)  
        ){
        	// The flag is switched on at the first launch that reaches here and is never turned
        	// back off in this class.
        	prefs.edit().putBoolean("pref_mediazip_to_onlinestorage", true).commit();
        }
        
        // Version管理
        if( !checkVersionProcess() ){
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These request codes match the ones passed to startActivityForResult above: 37 for the
		// startup consent, 5 for the first-restore consent, 13 for the account setting dialog.
		switch( requestCode ){
		case 37:
			// Refusing the startup consent closes the main menu. Accepting clears the lock, and
			// the onResume that follows the result enables the buttons.
			if( resultCode == Activity.RESULT_CANCELED ){
				finish();
			}
			else {
				// 隠蔽解除。データ検出サービスを開始
            	mIsShowingAgreement = false;
				startService(new Intent(mContext, FomaDataDetectIntentService.class));
			}
			break;
		case 5:
			// After the first-restore consent is accepted, the index account setting dialog opens;
			// a refusal goes straight to the restore menu.
			if( resultCode == Activity.RESULT_OK ){
				Intent intent = new Intent(mContext, CsIndexAccountSettingDialogActivity.class);
				
        		startActivityForResult(intent, 13);
			}
			else {
				startActivity(new Intent(mContext, CsRestoreMenuActivity.class));
			}
			break;
		case 13:
			if( resultCode == Activity.RESULT_OK ){
				// use_indexserver is stored only when the account dialog returns OK, but the
				// restore menu opens on either result.
				Util.getPref(mContext).edit().putBoolean("use_indexserver", true).commit();
			}
			startActivity(new Intent(mContext, CsRestoreMenuActivity.class));
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_SETTING,
                Menu.NONE, R.string.title_settings)
                .setIcon(android.R.drawable.ic_menu_preferences);
        
        // The debug entries are added only when the inherited mDebuggable is true, and they share
        // group MENU_GROUP_A.
        if(mDebuggable) {
        	menu.add(MENU_GROUP_A, MENU_ID_BACKUP,
        			Menu.NONE, "DB出力")
        			.setIcon(R.drawable.icon);
        	menu.add(MENU_GROUP_A, MENU_ID_DVST_LOG,
        			Menu.NONE, "状態記録");
        	menu.add(MENU_GROUP_A, MENU_ID_DVST_SEND,
        			Menu.NONE, "状態送信");
        	menu.add(MENU_GROUP_A, MENU_ID_DVST_SCH,
        			Menu.NONE, "記録スケジュール");
        	menu.add(MENU_GROUP_A, MENU_ID_DVST_SCH_CAN,
        			Menu.NONE, "記録スケジュールキャンセル");
        	menu.add(MENU_GROUP_A, MENU_ID_DVST_SCH_SEND,
        			Menu.NONE, "送信スケジュール");
        	menu.add(MENU_GROUP_A, MENU_ID_DVST_SCH_SEND_CAN,
        			Menu.NONE, "送信スケジュールキャンセル");
        	menu.add(MENU_GROUP_A, MENU_ID_C2DM,
        			Menu.NONE, "C2DM");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ID_SETTING:
        {
        	Intent intent = new Intent(mContext, BackupPrefsActivity.class);
            startActivity(intent);
        	return true;
        }
        case MENU_ID_C2DM:
        {
        	Intent intent = new Intent(this, HistoryActivity.class);
        	startActivity(intent);
        	return true;
        }
        case MENU_ID_DVST_LOG:
        {
        	// The log, send and schedule entries need at least one index account from
        	// AppUtil.getIndexAccounts. Without one they show a toast and still return true, which
        	// consumes the selection. The two cancel entries skip this check.
        	List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
        	if(accounts.isEmpty()) {
        		Toast.makeText(this, "アカウントを設定してから。", Toast.LENGTH_LONG).show();
        		return true;
        	}
        	Bundle bundle = new Bundle();
        	// An empty Bundle is passed; no options are set for the logging run.
        	DeviceStatusLoggingManager.startLogStatus(getApplicationContext(), bundle);
        	Toast.makeText(this, "バックグラウンドで記録開始。", Toast.LENGTH_LONG).show();
        	return true;
        }
        case MENU_ID_DVST_SEND:
        {
        	List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
        	if(accounts.isEmpty()) {
        		Toast.makeText(this, "アカウントを設定してから。", Toast.LENGTH_LONG).show();
        		return true;
        	}
        	Bundle bundle = new Bundle();
        	DeviceStatusLoggingManager.startSend(getApplicationContext(), bundle);
        	Toast.makeText(this, "バックグラウンドで送信開始。", Toast.LENGTH_LONG).show();
        	return true;
        }
        case MENU_ID_DVST_SCH:
        {
        	List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
        	if(accounts.isEmpty()) {
        		Toast.makeText(this, "アカウントを設定してから。", Toast.LENGTH_LONG).show();
        		return true;
        	}
        	Bundle bundle = new Bundle();
        	DeviceStatusLoggingManager.scheduleRepeatingLogStatus(getApplicationContext(), bundle, true);
        	Toast.makeText(this, "記録スケジュール", Toast.LENGTH_LONG).show();
        	return true;
        }
        case MENU_ID_DVST_SCH_CAN:
        {
        	DeviceStatusLoggingManager.cancelRepeatingLogStatus(getApplicationContext());
        	Toast.makeText(this, "記録スケジュールキャンセル", Toast.LENGTH_LONG).show();
        	return true;
        }
        case MENU_ID_DVST_SCH_SEND:
        {
        	List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
        	if(accounts.isEmpty()) {
        		Toast.makeText(this, "アカウントを設定してから。", Toast.LENGTH_LONG).show();
        		return true;
        	}
        	Bundle bundle = new Bundle();
        	DeviceStatusLoggingManager.scheduleRepeatingSend(getApplicationContext(), bundle);
        	Toast.makeText(this, "送信スケジュール", Toast.LENGTH_LONG).show();
        	return true;
        }
        case MENU_ID_DVST_SCH_SEND_CAN:
        {
        	DeviceStatusLoggingManager.cancelRepeatingSend(getApplicationContext());
        	Toast.makeText(this, "送信スケジュールキャンセル", Toast.LENGTH_LONG).show();
        	return true;
        }
        case MENU_ID_BACKUP:
        {
        	BackupDbOpenHelper.backupAll();
        	return true;
        }
        default:
        {
        	// Ids not handled here are passed to the superclass.
        	return super.onOptionsItemSelected(item);
        }
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to this screen, including right after onActivityResult, so the
    	// buttons stay disabled until consent is recorded.
    	if( mIsShowingAgreement ){
    		setBtnEnabled(false);
    	} else {
    		setBtnEnabled(true);
    	}
    }
    
    /**
     * Covers both tabs, the help button and the six action buttons.
     */
    private void setBtnEnabled(boolean enable) {
    	mBtnOnlyData.setEnabled(enable);
    	mBtnOnlyApp.setEnabled(enable);
    	mBtnHelp.setEnabled(enable);
        mBtnBackup.setEnabled(enable);
        mBtnSchedule.setEnabled(enable);
        mBtnRestore.setEnabled(enable);
        mBtnDelete.setEnabled(enable);
        mBtnAppBackup.setEnabled(enable);
        mBtnAppRestore.setEnabled(enable);	
    }
    
    /**
     * 最終起動バージョンを取得して、
     * 最終起動バージョンが異なればupdateChecker.txtで新規インストールかアップデートの
     * 動作を判定し、ダイアログを出す。
     * @return アップデートでバージョンが異なればtrue
     */
	private boolean checkVersionProcess () {
		/*
		 * SharedPreferencesに最終起動バージョンがある場合
		 */
		String lastExecutedVersion = AppUtil.getPreferenceValue(this, KEY_LAST_EXECUTED_VERSION);
		// Preference path: a stored last version is compared with the current versionName.
		// Example: stored "1.2" and current "1.3" show the update text, store "1.3" and return
		// true; equal values return false with no dialog.
		if (AppUtil.isNotNull(lastExecutedVersion) ) {
			String currentVersion = null;
			try {
				currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				if( !lastExecutedVersion.equals(currentVersion)){
					showDialogForInstalled(getText(false));
					saveVersion(currentVersion);
					return true;
				} else {
					return false;
				}
			} catch (NameNotFoundException e) {
				// ここに処理が来ることはない
			}
		}
		
		/*
		 * 更新チェックファイルで判定する場合
		 */
		String currentVersion = "";
		// Reached when AppUtil.isNotNull rejects the stored version, or when the package lookup
		// above threw.
		try {
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// openFileInput reads FN_CHKUPDATE from the app's private files, and only its first
			// line is compared with the current versionName.
			FileInputStream fis = openFileInput(FN_CHKUPDATE);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis), DEFAULT_BUFFER_SIZE);
			try {
				String tmp = br.readLine();
				if( currentVersion.equals(tmp) ){
					return false;
				} else {
					// A first line that differs from the current versionName is treated as an
					// update: it shows the update text, records the version and returns true.
					showDialogForInstalled(getText(false));
					saveVersion(currentVersion);
					return true;
				}
			} finally {
				br.close();
			}
		} catch (FileNotFoundException e) {
			// ファイルが存在しない＝初回インストールとして処理
			showDialogForInstalled(getText(true));
			saveVersion(currentVersion);
			return false;
		} catch (IOException e) {
			// 読み込みエラー時は処理なし
			return false; 
		} catch (NameNotFoundException e1) {
			// ここに処理が来ることはない
			return false; 
		}
	}
	
	private void saveVersion(String currentVersion) {
		// Deleting the check file and storing the version means later launches take the preference
		// path at the top of checkVersionProcess.
		deleteFile(FN_CHKUPDATE);
		AppUtil.setPreferenceValue(this, KEY_LAST_EXECUTED_VERSION, currentVersion);
	}
	
    /**
	 * インストール完了(アップデート完了)のダイアログを出す
	 * @param dialogText
	 */
	private void showDialogForInstalled(final String dialogText) {
	        // initStartupInfoFlg stays true from here until the dialog's dismiss listener clears
	        // it.
	        initStartupInfoFlg = true;
	    	// ダイアログを出す
	        StartupInfoDialog dialog = new StartupInfoDialog(CsMainMenuActivity.this, dialogText);
	        // ダイアログが閉じられた時の処理
	        dialog.setOnDismissListener(new OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	                // ダイアログがクローズした状態に変更
	                initStartupInfoFlg = false;
	            }
	        });
	        // ダイアログの表示
	        dialog.show();
	}
	
	private String getText(boolean isInstalled) {
		// Picks one of four asset texts by install versus update and by Util.isJapanase. For
		// example, an update on a Japanese device reads FN_RESOURCES[UPD_JP],
		// "startup/Upd-ja.txt". The indices INS_JP to UPD_EN, 0 to 3, must stay in the same order
		// as the FN_RESOURCES entries.
		return	isInstalled	?	Util.isJapanase(this)	?	
								Util.getAssetFileContents(getAssets(), FN_RESOURCES[INS_JP])			
														:	Util.getAssetFileContents(getAssets(), FN_RESOURCES[INS_EN])
								:	Util.isJapanase(this)	?
								Util.getAssetFileContents(getAssets(), FN_RESOURCES[UPD_JP])			
														:	Util.getAssetFileContents(getAssets(), FN_RESOURCES[UPD_EN]);	
	}
	
	/**
	 * ダイアログ表示中か否かのFLG
	 */
	private boolean initStartupInfoFlg;			       
	         
	/** ファイルID：インストール　日本語　 */
	private static final int INS_JP = 0;               
         
	/** ファイルID：インストール　英語　   */
	private static final int INS_EN = 1;               
         
	/** ファイルID：アップデート　日本語　 */
    private static final int UPD_JP = 2;               
         
    /** ファイルID：アップデート　英語　   */
    private static final int UPD_EN = 3;
         
    /** ファイルパス(リソースパス)の格納 */
    private String[] FN_RESOURCES = {      
    		"startup/Inst-ja.txt",         
    		"startup/Inst-en.txt",         
    		"startup/Upd-ja.txt",         
    		"startup/Upd-en.txt"
    };
	
	/** バージョン更新チェックファイル名称 */
    public static final String FN_CHKUPDATE = "updateChecker.txt";
    
    /** デフォルトバッファサイズ */
    public static final int DEFAULT_BUFFER_SIZE = 64;
    
    /** SharedPreferencesの最終起動バージョン用key値 */
    public static final String KEY_LAST_EXECUTED_VERSION = "last_executed_version";
}
