/*
 * Runs the app's main menu screen. Each button opens another screen, and each resume starts three
 * AsyncTasks that fill in the app-count, history and schedule summaries. Each task is guarded by a
 * field that is nulled in its onPostExecute, so a second load can't overlap the first. Until the
 * consent agreement is accepted, onResume opens the agreement screen and keeps the action buttons
 * disabled; acceptance then starts FOMA data detection. The recommend button first
 * re-authenticates with the index server, then GetRecommendParamsTask syncs backup results and
 * opens RecommendActivity with the fetched parameters. A backup starts from BackupMenuActivity's
 * result, which launches BackupService and a progress screen with the same extras.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import com.google.android.c2dm.C2DMessaging;

import java.util.List;
import java.util.Map;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.process.foma.FomaDataDetector;
import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.NotAuthenticatedException;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.service.ServiceException;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.ConsentAgreementActivity;
import jp.co.milarix.backup.ui.activities.BackupApkMenuActivity;
import jp.co.milarix.backup.ui.activities.BackupPrefsActivity;
import jp.co.milarix.backup.ui.preference.HelpSettingActivity;

public class MainMenuActivity extends AbstractActivity {
	private static final String TAG = MainMenuActivity.class.getSimpleName();
	
	/**
	 * With MENU_GROUP_A at 1 the item ids run from 1 (settings) to 9 (C2DM). Settings is added
	 * with no group; only the debug entries use group 1.
	 */
	private static final int MENU_GROUP_A = 1;
	private static final int MENU_ID_SETTING = MENU_GROUP_A + 0;
	private static final int MENU_ID_BACKUP = MENU_GROUP_A + 1;
	private static final int MENU_ID_DVST_LOG = MENU_GROUP_A + 2;
	private static final int MENU_ID_DVST_SEND = MENU_GROUP_A + 3;
	private static final int MENU_ID_DVST_SCH = MENU_GROUP_A + 4;
	private static final int MENU_ID_DVST_SCH_CAN = MENU_GROUP_A + 5;
	private static final int MENU_ID_DVST_SCH_SEND = MENU_GROUP_A + 6;
	private static final int MENU_ID_DVST_SCH_SEND_CAN = MENU_GROUP_A + 7;
	private static final int MENU_ID_C2DM = MENU_GROUP_A + 8;
	
	/**
	 * Ids for the managed showDialog/onCreateDialog mechanism: each dialog is built once in
	 * onCreateDialog and reused on later shows.
	 */
	private static final int DIALOG_SERVICE_RUNNING = 1;
	private static final int DIALOG_NOT_CONNECTED = 2;
	private static final int DIALOG_PROGRESS_RECOMMEND = 3;
	private static final int DIALOG_DETECTED_FOMA = 4;
	
	/**
	 * Codes dispatched in onActivityResult. REQUEST_BACKUP is used by both the APK backup menu and
	 * BackupMenuActivity, so an OK result from either takes the same path that starts
	 * BackupService.
	 */
	private static final int REQUEST_BACKUP = 1;
	private static final int REQUEST_SCHEDULE = 2;
	private static final int REQUEST_AUTH_INDEX = 3;
	private static final int REQUEST_CONSERT_AGREEMENT = 100;
	private static final int REQUEST_INDEX_SERVER_DIVERSION = 101;
	private static final int REQUEST_FOMA_DETECTION = 200;
	
	private Button mBtnBackup;
	private Button mBtnSchedule;
	private Button mBtnHistory;
	
	private TextView txtPrevBackupTime; 
	private TextView txtCounts;
	private TextView txtRule;
	
	/**
	 * Non-null while a schedule load is in flight; loadSchedule skips when it is set, and
	 * onPostExecute clears it.
	 */
	private AsyncTask<Void, Void, String> loadingSchedule;
	
	private Button mBtnBackupApk;
	private TextView mTextApk;
	
	private View mFomaImportPane;
	private Button mBtnImportFoma;
	private TextView mTxtFomaDetection;
	
	private Button mBtnTerminalManagement;

	private Button mBtnRecommend;
	
	private Button mBtnHelp;
	
	/**
	 * Set just before the task executes. The task checks it in doInBackground and onPostExecute
	 * and clears it after showing results, so a task with the field unset fetches and shows
	 * nothing.
	 */
	private GetRecommendParamsTask mRecommendTask;
	
	private AsyncTask<Void,Void,String> loadingApkStatus;
	
	private AsyncTask<Void,Void,Pair<String,String>> loadingHistory;
	
	/**
	 * True while the consent agreement is still pending. It is computed in onCreate and cleared
	 * when the agreement screen returns anything but cancel. It gates FOMA detection, the delayed
	 * agreement launch and the button enabling in onResume.
	 */
	private boolean isShowingAgreement = false;
	
	/**
	 * Taken from FLAG_DEBUGGABLE. It unlocks the debug options-menu entries and runs FOMA
	 * detection whatever the SIM operator is.
	 */
	private boolean mDebuggable;
	
	/**
	 * One listener serves every button and dispatches on view id; ids not listed here fall through
	 * and do nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
			case R.id.btnBackup:
				startIndexServerDiversionOrBackupMenu();
				break;
				
			case R.id.btnHistory:
				//履歴
				startActivity(HistoryActivity.class);
				break;
				
			case R.id.import_foma:
				startActivity(ImportFomaActivity.class);
				break;
				
			case R.id.btnBackupApk:
				startActivityForResult(BackupApkMenuActivity.class, REQUEST_BACKUP);
				break;
				
			case R.id.btnTerminalManagement:
				startActivity(DeviceStatusActivity.class);
				break;
			case R.id.btnRecommend:
				// Checking the network first means the re-authentication and its progress dialog
				// start only when connected; otherwise the not-connected dialog is shown instead.
				if (!Util.isNetworkConnected(MainMenuActivity.this)) {
					showDialog(DIALOG_NOT_CONNECTED);
				} else {
					// Re-authentication runs the hooks on mReAuth: completion starts
					// GetRecommendParamsTask, and an outdated account opens IndexAccountActivity,
					// whose result also starts that task.
					mReAuth.reAuthenticate();
				}
				
				break;
			case R.id.btnSchedule:
				//スケジュール
				startActivityForResult(ScheduleActivity.class, REQUEST_SCHEDULE);
				break;
			case R.id.btnHelp:
				//ヘルプ
				startActivity(HelpSettingActivity.class);
				break;
			}
		}
	};
	
	/**
	 * Runs FOMA detection off the UI thread and returns the detection label plus the flag the
	 * detector reports. An empty label means there is nothing to import.
	 */
	private class FomaDetectionTask extends AsyncTask<Void,Void,Pair<String,Boolean>> {

		@Override
		protected Pair<String, Boolean> doInBackground(Void... params) {
			
			Pair<String, Boolean> result = null;
			
			// Detection runs only on debuggable builds or when the SIM operator looks like docomo.
			// Other devices get ("", false), which hides the pane and never opens the detection
			// screen.
			if(mDebuggable || isDocomoDevice()) {
				FomaDataDetector detector = new FomaDataDetector(getApplicationContext());
				// The ThreadLocal serves as an out-parameter: generateDetectionLabel can set it on
				// this same worker thread, and get() reads it back right after the call.
				ThreadLocal<Boolean> meetsNewFace = new ThreadLocal<Boolean>();
				String label = detector.generateDetectionLabel(true, meetsNewFace);
				
				result = new Pair<String, Boolean>(label,meetsNewFace.get());
			} else {
				result = new Pair<String, Boolean>("", false);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Pair<String, Boolean> result) {
			// The import pane's visibility follows the label: a non-empty label shows it, and an
			// empty one hides it.
			mTxtFomaDetection.setText(result.first);
			if(!TextUtils.isEmpty(result.first)) {
				mFomaImportPane.setVisibility(View.VISIBLE);
			} else {
				mFomaImportPane.setVisibility(View.GONE);
			}
			
			SharedPreferences preferences = Util.getPref(getApplicationContext());
			// When the detector reports the flag, "foma_date_detection" is stored as true, so the
			// detection screen opens again even if the stored value had been false.
			if(result.second) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("foma_date_detection", true);
				edit.commit();
			}
			
			// The preference defaults to true when absent. For example, with a non-empty label and
			// no stored key, FomaDateDetectionActivity opens; its RESULT_OK then leads to
			// ImportFomaActivity in onActivityResult.
			boolean isFomaDateDetection = preferences.getBoolean("foma_date_detection", true);
			if(!TextUtils.isEmpty(result.first) && isFomaDateDetection) {
				Intent intent = new Intent(MainMenuActivity.this, FomaDateDetectionActivity.class);
				startActivityForResult(intent, REQUEST_FOMA_DETECTION);
			}
		}
		
		/**
		 * Does a case-insensitive substring match on the SIM operator name. An empty name gives
		 * false, and any exception from the telephony call is swallowed, leaving false.
		 */
		protected boolean isDocomoDevice() {
			boolean result = false;
			final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			try {
				String operater = telephonyManager.getSimOperatorName();
				result = !TextUtils.isEmpty(operater) && operater.toLowerCase().contains("docomo");
			} catch (Exception e) {
			    
			}
			return result;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Masks the application flags with FLAG_DEBUGGABLE; the result is true only when that bit
		// is set.
		mDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
		setContentView(R.layout.main_menu);
		
		setHeaderTitle(getString(R.string.app_name));
		
		 //初期化
		findViewById(R.id.btnBackupApk).setOnClickListener(mOnClickListener);
		
		mBtnBackup = (Button)findViewById(R.id.btnBackup);
		mBtnBackup.setOnClickListener(mOnClickListener);
		
		mBtnSchedule = (Button)findViewById(R.id.btnSchedule);
		mBtnSchedule.setOnClickListener(mOnClickListener);
		
		mBtnHistory = (Button)findViewById(R.id.btnHistory);
		mBtnHistory.setOnClickListener(mOnClickListener);
		
		mBtnRecommend = (Button)findViewById(R.id.btnRecommend);
		mBtnRecommend.setOnClickListener(mOnClickListener);
		
		mBtnHelp = (Button)findViewById(R.id.btnHelp);
		mBtnHelp.setOnClickListener(mOnClickListener);
		
        txtPrevBackupTime = (TextView)findViewById(R.id.prev_backup_time);
        txtCounts = (TextView)findViewById(R.id.counts); 
		txtRule = (TextView)findViewById(R.id.rule);
		
		mBtnBackupApk = (Button)findViewById(R.id.btnBackupApk);
		mBtnBackupApk.setOnClickListener(mOnClickListener);
       
		mTextApk = (TextView)findViewById(R.id.tvApk);
		
		
		mFomaImportPane = findViewById(R.id.foma_import_pane);
		// The pane starts hidden, and only FomaDetectionTask shows it, after a non-empty label
		// arrives.
		mFomaImportPane.setVisibility(View.GONE);
		
		mBtnImportFoma = (Button)findViewById(R.id.import_foma);
		mBtnImportFoma.setOnClickListener(mOnClickListener);
		
		mTxtFomaDetection = (TextView)findViewById(R.id.foma_detection);
		
		mBtnTerminalManagement = (Button)findViewById(R.id.btnTerminalManagement);
		mBtnTerminalManagement.setOnClickListener(mOnClickListener);

		SharedPreferences pref = Util.getPref(this);
		// The agreement is required when the key is absent or the stored version is below 1. For
		// example, a stored 0 shows the agreement, while a stored 1 skips it.
		isShowingAgreement = !pref.contains("consent_agreement_ver")
				|| pref.getInt("consent_agreement_ver", 0) < 1;
		
		// While the agreement is pending, detection waits; onActivityResult starts it once the
		// agreement returns a non-cancel result.
		if(!isShowingAgreement) {
			//foma自動検出チェック
			new FomaDetectionTask().execute((Void)null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//apk対象数読み込み
		loadApkStatus();
		//履歴読み込み
		loadHistory();
		//スケジュール
        loadSchedule();
        
		// onResume runs on every return to this screen, so the agreement launch is posted one
		// second later with SINGLE_TOP and REORDER_TO_FRONT flags, which bring an existing
		// instance forward instead of stacking copies.
		if(isShowingAgreement) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(MainMenuActivity.this, ConsentAgreementActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, REQUEST_CONSERT_AGREEMENT);
				}
			}, 1000);
		}
        
        //ボタン活性化
        if (Util.isServiceRunning(this, BackupService.class)
         || Util.isServiceRunning(this, RestoreService.class)
         || isShowingAgreement) {
            // The action buttons are disabled while a backup or restore service runs or the
            // agreement is pending. The recommend button is not part of this set, and help follows
            // the agreement state alone below.
            mBtnBackup.setEnabled(false);
            mBtnHistory.setEnabled(false);
            mBtnSchedule.setEnabled(false);
            
            mBtnBackupApk.setEnabled(false);
            mBtnImportFoma.setEnabled(false);
            mBtnTerminalManagement.setEnabled(false);
        } else {
            mBtnBackup.setEnabled(true);
            mBtnHistory.setEnabled(true);
            mBtnSchedule.setEnabled(true);
            
            mBtnBackupApk.setEnabled(true);
            mBtnImportFoma.setEnabled(true);
            mBtnTerminalManagement.setEnabled(true);
        }
    
		// The recommend row is hidden by default. It is shown only when Util.isJapanase passes and
		// both "use_indexserver" and "send_indexdata" are true; each defaults to false.
		LinearLayout llRecommend = (LinearLayout)findViewById(R.id.llRecommend);
		llRecommend.setVisibility(View.GONE);
		if(Util.isJapanase(this)
				&& Util.getPref(this).getBoolean("use_indexserver", false)
				&&Util.getPref(this).getBoolean("send_indexdata", false)){
			llRecommend.setVisibility(View.VISIBLE);
		}
		mBtnHelp.setEnabled(!isShowingAgreement);
	}
	/**
	 * Hooks for index-server re-authentication. The progress dialog brackets the authentication,
	 * and a server failure only prints the stack trace, with no dialog or toast for the user.
	 */
	private IndexReAuthenticator mReAuth = new IndexReAuthenticator(this) {
		
		@Override
		protected void onPreAuthentication() {
			MainMenuActivity.this.showDialog(DIALOG_PROGRESS_RECOMMEND);
		}
		
		@Override
		protected void onPostAuthentication() {
			MainMenuActivity.this.dismissDialog(DIALOG_PROGRESS_RECOMMEND);
		}

		@Override
		protected void onReAuthenticationCompleted() {
			// The same task is also started from onActivityResult after IndexAccountActivity
			// returns.
			mRecommendTask = new GetRecommendParamsTask();
			mRecommendTask.execute((Void)null);
		}
		
		@Override
		protected void onNeedToUpdateAccount() {
			Intent intent = new Intent(MainMenuActivity.this, IndexAccountActivity.class);
			MainMenuActivity.this.startActivityForResult(intent, REQUEST_AUTH_INDEX);
		}
		
		@Override
		protected void onFailedToAccessServer(Exception occured) {
			if(occured != null) {
				occured.printStackTrace(System.err);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CONSERT_AGREEMENT) {
			
			// Cancelling the agreement closes the menu. Any other result code counts as acceptance
			// and unlocks the screen on the next onResume.
			if(resultCode == RESULT_CANCELED) {
				finish();
			} else {
				isShowingAgreement = false;
				
				//foma自動検出チェック
				new FomaDetectionTask().execute((Void)null);
			}
			
		} else if(requestCode == REQUEST_BACKUP) {
			// Only RESULT_OK starts a backup. The extras chosen on the menu screen are copied as
			// they are into both the service intent and the progress intent.
			if(resultCode == RESULT_OK) {
				try {
					final Bundle extras = data.getExtras();
					
					Intent intent = new Intent(this, BackupService.class);
					intent.putExtras(extras);
					startService(intent);

					// The progress screen is posted to run after this callback returns, and only
					// once startService has not thrown. A ServiceException skips the post and
					// shows the already-running dialog.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(
									MainMenuActivity.this,
									BackupProgressActivity.class);
							intent.putExtras(extras);
							startActivity(intent);
						}
					});
				} catch (ServiceException e) {
					showDialog(DIALOG_SERVICE_RUNNING);
				}
			}
		}
		else if(requestCode == REQUEST_SCHEDULE) {
			// A non-OK schedule result leaves the displayed rule as it is. The diversion screen's
			// result, whatever its code, always goes on to BackupMenuActivity.
			if(resultCode != RESULT_OK) return;
			//ルール表示などを更新
			loadSchedule();
		} else if(requestCode == REQUEST_INDEX_SERVER_DIVERSION) {
			//BackupMenuへ遷移する
			startActivityForResult(BackupMenuActivity.class, REQUEST_BACKUP);
		} else if(requestCode == REQUEST_AUTH_INDEX) {
			// Any result from IndexAccountActivity, cancel included, starts the recommend task;
			// that task then skips fetching when no index account exists.
			mRecommendTask = new GetRecommendParamsTask();
			mRecommendTask.execute((Void)null);
		} else if(requestCode == REQUEST_FOMA_DETECTION && resultCode == RESULT_OK) {
			//foma移行画面に遷移する
			startActivity(ImportFomaActivity.class);
		}
		// super receives every result, including the ones already handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch(id) {
		case DIALOG_SERVICE_RUNNING:
			// サービスが起動しているためバックアップが出来ないことを表す
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.title_error)
				.setMessage(R.string.message_backup_was_already_running)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
			break;
		case DIALOG_NOT_CONNECTED:
			//ネットワークが繋がっていないためインデックスサーバとの接続ができないことを表す 
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_error)
				.setMessage(R.string.message_network_not_connected)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
			break;
		case DIALOG_PROGRESS_RECOMMEND:
		{
			// The progress dialog is not cancelable, so it stays until dismissDialog. Both the
			// re-authentication pre-hook and GetRecommendParamsTask.onPreExecute show it, and each
			// path dismisses it when done.
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setTitle(R.string.button_recommend);
			dlg.setMessage(getString(R.string.message_wait));
			dlg.setCancelable(false);
			break;
		}
		case DIALOG_DETECTED_FOMA:
		{
			String positive = getString(R.string.button_to_foma_import);
			
			// The positive button's label is substituted into the message's format string, so the
			// text can name the button the user should press.
			String message = String.format(getString(R.string.message_foma_data_detected), positive);
			dialog = new AlertDialog.Builder(this)
				 .setTitle(R.string.title_foma_data_detected)
				 .setMessage(message)
				 .setCancelable(true)
				 .setPositiveButton(positive, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//foma移行
						startActivity(ImportFomaActivity.class);
					}
				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onReceiveService(Intent intent, Class<? extends Service> serviceClass, int mode) {
		// Mode 1 disables the action buttons, and any other mode enables them. Unlike onResume,
		// this ignores isShowingAgreement.
		boolean enabled = mode != 1;
		mBtnBackup.setEnabled(enabled);
		mBtnHistory.setEnabled(enabled);
		mBtnSchedule.setEnabled(enabled);
		
		mBtnBackupApk.setEnabled(enabled);
		mBtnImportFoma.setEnabled(enabled);
		mBtnTerminalManagement.setEnabled(enabled);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Settings is always added. The debug-only entries in group 1 appear only when mDebuggable
		// is true.
		menu.add(Menu.NONE, MENU_ID_SETTING, Menu.NONE, R.string.title_settings)
			.setIcon(android.R.drawable.ic_menu_preferences);
		if(mDebuggable) {
			menu.add(MENU_GROUP_A, MENU_ID_BACKUP, Menu.NONE, "DB出力")
				.setIcon(R.drawable.icon)
				;
			menu.add(MENU_GROUP_A, MENU_ID_DVST_LOG, Menu.NONE, "状態記録")
				;
			menu.add(MENU_GROUP_A, MENU_ID_DVST_SEND, Menu.NONE, "状態送信")
				;
			menu.add(MENU_GROUP_A, MENU_ID_DVST_SCH, Menu.NONE, "記録スケジュール")
				;
			menu.add(MENU_GROUP_A, MENU_ID_DVST_SCH_CAN, Menu.NONE, "記録スケジュールキャンセル")
				;
			menu.add(MENU_GROUP_A, MENU_ID_DVST_SCH_SEND, Menu.NONE, "送信スケジュール")
				;
			menu.add(MENU_GROUP_A, MENU_ID_DVST_SCH_SEND_CAN, Menu.NONE, "送信スケジュールキャンセル")
				;
			menu.add(MENU_GROUP_A, MENU_ID_C2DM, Menu.NONE, "C2DM")
				;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled ids return true; any unlisted id is delegated to super and returns its value.
		boolean result = true;
		int id = item.getItemId();
		switch(id) {
		case MENU_ID_SETTING:
			//設定
			showPreference();
			break;
		case MENU_ID_BACKUP:
			BackupDbOpenHelper.backupAll();
			break;
		case MENU_ID_DVST_LOG:{
			// Debug actions that need an index account show a toast and stop when there is none.
			// The two cancel actions skip this check.
			List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
			if(accounts.isEmpty()){
				Toast.makeText(this, "アカウントを設定してから。", Toast.LENGTH_LONG).show();
				break;
			}
			Bundle extras = new Bundle();
			DeviceStatusLoggingManager.startLogStatus(getApplicationContext(),extras);
			Toast.makeText(this, "バックグラウンドで記録開始。", Toast.LENGTH_LONG).show();
			break;}
		case MENU_ID_DVST_SEND:{
			List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
			if(accounts.isEmpty()){
				Toast.makeText(this, "アカウントを設定してから。", Toast.LENGTH_LONG).show();
				break;
			}
			Bundle extras = new Bundle();
			DeviceStatusLoggingManager.startSend(getApplicationContext(),extras);
			Toast.makeText(this, "バックグラウンドで送信開始。", Toast.LENGTH_LONG).show();
			break;}
		case MENU_ID_DVST_SCH:{
			// 記録スケジュール
			List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
			if(accounts.isEmpty()){
				Toast.makeText(this, "アカウントを設定してから。", Toast.LENGTH_LONG).show();
				break;
			}
			Bundle extras = new Bundle();
			DeviceStatusLoggingManager.scheduleRepeatingLogStatus(getApplicationContext(),extras,true);
			Toast.makeText(this, "記録スケジュール", Toast.LENGTH_LONG).show();
			break;}
		case MENU_ID_DVST_SCH_CAN:{
			// 記録スケジュールキャンセル
			DeviceStatusLoggingManager.cancelRepeatingLogStatus(getApplicationContext());
			Toast.makeText(this, "記録スケジュールキャンセル", Toast.LENGTH_LONG).show();
			break;}
		case MENU_ID_DVST_SCH_SEND:{
			// 送信スケジュール
			List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
			if(accounts.isEmpty()){
				Toast.makeText(this, "アカウントを設定してから。", Toast.LENGTH_LONG).show();
				break;
			}
			Bundle extras = new Bundle();
			DeviceStatusLoggingManager.scheduleRepeatingSend(getApplicationContext(),extras);
			Toast.makeText(this, "送信スケジュール", Toast.LENGTH_LONG).show();
			break;}
		case MENU_ID_DVST_SCH_SEND_CAN:{
			// 送信スケジュールキャンセル
			DeviceStatusLoggingManager.cancelRepeatingSend(getApplicationContext());
			Toast.makeText(this, "送信スケジュールキャンセル", Toast.LENGTH_LONG).show();
			break;}
		case MENU_ID_C2DM:{
			Intent intent = new Intent(this,
	                jp.co.milarix.backup.c2dm.HistoryActivity.class);
            startActivity(intent);
			break;}
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void showPreference() {
		Intent intent = new Intent(this, BackupPrefsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Runs four queries on the internal database: the latest row by start time, the total row
	 * count, the count with result flag 0 (successes) and the count with flag 1 (failures). For
	 * example, five rows flagged 0,0,1,0,2 give total 5, successes 3 and failures 1; rows with
	 * other flag values count only in the total.
	 */
	private void loadHistory() {
		if(loadingHistory == null) {
			loadingHistory = new AsyncTask<Void,Void,Pair<String,String>>() {
				@Override
				protected Pair<String, String> doInBackground(Void... params) {
		            BackupDbOpenHelper helper = InternalBackupDatabase.getInstance("internal");
		            SQLiteDatabase db = helper.getReadableDatabase();
		            
		            String prevBackupTime;
		            long counts;
		            long completes;
		            long errors;
		            
		            // 直近の実行日時
		            Cursor c = db.query(
		                    "t_history",
		                    null,
		                    null,
		                    null,
		                    null,
		                    null,
		                    HistoryColumns.START_DATETIME.name + " DESC",
		                    "1"
		            );
		            try {
		                // With an empty table, the time label falls back to label_no_history
		                // instead of a formatted date.
		                if (c.moveToNext()) {
		                    long startTime = c.getLong(c.getColumnIndex(HistoryColumns.START_DATETIME.name));
		                    // The stored start time is read as epoch milliseconds and shown with
		                    // date and time in 24-hour form.
		                    prevBackupTime = DateUtils.formatDateTime(MainMenuActivity.this, startTime,
		                            DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_DATE
		                            | DateUtils.FORMAT_SHOW_TIME);
		                } else {
		                    prevBackupTime = getString(R.string.label_no_history);
		                }
		            } finally {
		                c.close();
		            }
		            
		            // 実行数
		            c = db.rawQuery(
		                    "select count(*) from t_history",
		                    null
		            );
		            try {
		            	// Each count stays 0 when the cursor has no row.
		            	counts = 0;
		                if (c.moveToFirst()) {
		                	counts = c.getLong(0);
		                }
		            } finally {
		                c.close();
		            }
		            
		            // 成功
		            c = db.rawQuery(
		                    "select count(*) from t_history"
		                    + " where " + HistoryDetailColumns.RESULT_FLAG.name + "=0", 
		                    null
		            );
		            try {
		                completes = 0;
		                if (c.moveToFirst()) {
		                	completes = c.getLong(0);
		                }
		            } finally {
		                c.close();
		            }
		            
		            // 失敗
		            c = db.rawQuery(
		                    "select count(*) from t_history"
		                    + " where " + HistoryDetailColumns.RESULT_FLAG.name + "=1", 
		                    null
		            );
		            try {
		                errors = 0;
		                if (c.moveToFirst()) {
		                	errors = c.getLong(0);
		                }
		            } finally {
		                c.close();
		            }
		            
		            // The format arguments go in this order: total, successes, failures.
		            return new Pair<String, String>(prevBackupTime,
		            		getString(R.string.format_history_count,counts, completes, errors));
				}
				
				@Override
				protected void onPostExecute(Pair<String, String> result) {
					txtPrevBackupTime.setText(result.first);
					txtCounts.setText(result.second);
					// Clearing the guard lets the next onResume start a fresh load.
					loadingHistory = null;
				}
				
			}.execute((Void)null);
		}
	}
	
	/**
	 * Counts the installed standard applications and the keys of the loaded APK metadata map, and
	 * places both counts as strings into format_apk.
	 */
	private void loadApkStatus() {
		if(loadingApkStatus == null) {
			loadingApkStatus = new AsyncTask<Void,Void,String>() {

				@Override
				protected String doInBackground(Void... params) {
					List<ApplicationInfo> appLists = AppUtil.getInstalledStandardApplications(getPackageManager());
					Map<String, List<ApkMetadata>> metadataMap = ApkMetadata.loadAllMetadata();
					
					String apk = String.format(getResources().getString(R.string.format_apk),
							String.valueOf(appLists.size()),
							String.valueOf(metadataMap.size()));
					return apk;
				}
				
				@Override
				protected void onPostExecute(String result) {
					mTextApk.setText(result);
					loadingApkStatus = null;
				}
				
			};
			loadingApkStatus.execute((Void)null);
		}
	}
	
	/**
	 * Reads the first schedule with a non-null rrule, joined to its backup row. With no such row
	 * it returns message_no_set; otherwise it builds frequency, day, time and type labels and
	 * passes them to getFormattedRecurrenceStr.
	 */
	private void loadSchedule() {
		if(loadingSchedule == null) {
			loadingSchedule = new AsyncTask<Void,Void,String>() {
				@Override
				protected String doInBackground(Void... params) {
					String ruleStr = "";
		            
		            BackupDbOpenHelper helper = InternalBackupDatabase.getInstance("internal");
		            SQLiteDatabase db = helper.getReadableDatabase();
		            Cursor c = db.rawQuery(
		                    "SELECT s.rrule, s.dtstart, b.backup_type, b.storage_type FROM t_backup_schedule s"
		                    + " INNER JOIN t_backup b ON (s.backup_id=b._id)"
		                    + " WHERE s.rrule IS NOT NULL", 
		                    null);
		            try {
		                if (!c.moveToFirst()) {
		                    ruleStr = getString(R.string.message_no_set);
		                    return ruleStr;
		                }
		                String rule = c.getString(0);
		                long dtStart = c.getLong(1);
		                int backupType = c.getInt(2);
		                int storageType = c.getInt(3);
		                
		                EventRecurrence er = new EventRecurrence();
		                // Parses the stored RRULE text into freq, byday and bymonthday fields.
		                er.parse(rule);
		                
		                String freq = null;
		                String day = "";
		                
		                StringBuffer tmpRrule = new StringBuffer();
		                // DAILY leaves day empty. WEEKLY joins weekday words with ", " and adds
		                // the week word, so BYDAY=MO,WE gives the Monday and Wednesday words plus
		                // word_week. MONTHLY uses the last BYMONTHDAY entry, so BYMONTHDAY=15
		                // gives "15" plus word_day. Any other frequency leaves freq null and day
		                // empty.
		                switch (er.freq) {
		                case EventRecurrence.DAILY:
		                    freq = getString(R.string.label_daily);
		                    break;
		                case EventRecurrence.WEEKLY:{
		                    freq = getString(R.string.label_weekly);
		                    int bydayCount = er.bydayCount;
		                    int[] byday = new int[bydayCount];
		                    for (int byd = 0; byd < bydayCount; byd++) {
		                    	byday[byd] = er.byday[byd];
		                        if(tmpRrule.length()>0){
		                        	tmpRrule.append(", ");
		                        }
		                        switch (byday[byd]) {
		                            case EventRecurrence.SU:
		                            	tmpRrule.append(getString(R.string.word_su));
		                                break;
		                            case EventRecurrence.MO:
		                            	tmpRrule.append(getString(R.string.word_mo));
		                                break;
		                            case EventRecurrence.TU:
		                            	tmpRrule.append(getString(R.string.word_tu));
		                                break;
		                            case EventRecurrence.WE:
		                            	tmpRrule.append(getString(R.string.word_we));
		                                break;
		                            case EventRecurrence.TH:
		                            	tmpRrule.append(getString(R.string.word_th));
		                                break;
		                            case EventRecurrence.FR:
		                            	tmpRrule.append(getString(R.string.word_fr));
		                                break;
		                            case EventRecurrence.SA:
		                            	tmpRrule.append(getString(R.string.word_sa));
		                                break;
		                        }
		                    }
		                    tmpRrule.append(getString(R.string.word_week));
		                }
		                    break;
		                case EventRecurrence.MONTHLY:
		                    freq = getString(R.string.label_monthly);
		                    int bymonthday = er.bymonthday[er.bymonthdayCount - 1];
		                    tmpRrule.append(bymonthday).append(getString(R.string.word_day));
		                    break;
		                }
		                day = tmpRrule.toString();
		                
		                // バックアップタイプ
		                String bt = "";
		                // Backup type 1 maps to full and 2 to selected; any other value stays
		                // empty.
		                if (backupType == 1) {
		                    bt = getString(R.string.label_backup_type_full);
		                } else if (backupType == 2) {
		                    bt = getString(R.string.label_backup_type_selected);
		                }
		                
		                //時刻取得
		                String time = DateUtils.formatDateTime(MainMenuActivity.this, dtStart,
		                        DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME);
		                
		                ruleStr = getFormattedRecurrenceStr(freq, day, time,bt);
		            } finally {
		                c.close();
		            }
		            return ruleStr;
				}
				
				@Override
				protected void onPostExecute(String result) {
					txtRule.setText(result);
					loadingSchedule = null;
				}
				
			}.execute((Void)null);
		}
	}
	
	/**	<p><b>機能概要：</b></p>
	 *	　頻度、日付、時間、種別のフォーマットされた文字列を返す
	 *	@param freq 頻度
	 *	@param day 日付
	 *	@param time 時間
	 *	@param bt 種別
	 *	@return フォーマット済み文字列
	 **/
	private String getFormattedRecurrenceStr(String freq, String day, String time, String bt){
		// Appends each piece that AppUtil.isNotNull accepts as "[label:value] ", in the order
		// frequency, day, time, type, each followed by a space. For example, weekly Monday at
		// 02:00 full gives four bracketed parts.
		StringBuffer rule = new StringBuffer("");
		if(AppUtil.isNotNull(freq)){
			rule.append(String.format("[" + getString(R.string.word_freq) + ":%1$s] ",freq));
		}
		if(AppUtil.isNotNull(day)){
			rule.append(String.format("[" + getString(R.string.word_day) + ":%1$s] ",day));
		}
		if(AppUtil.isNotNull(time)){
			rule.append(String.format("[" + getString(R.string.word_time) + ":%1$s] ",time));
		}
		if(AppUtil.isNotNull(bt)){
			rule.append(String.format("[" + getString(R.string.word_type) +":%1$s] ",bt));
		}
		return rule.toString();
	}

	
	/**	<p><b>機能概要：</b></p>
	 *	　おすすめパラメーターを表示する
	 *	@param paramList 先頭がアカウント名、以降がパラメーター
	 **/
	private void showRecommend(List<String> paramList) {
		try {
			// A null or empty list returns at once, so no RecommendActivity opens.
			if (paramList == null || paramList.size() < 1) {
				return;
			}
			
			// With [account, p1, p2], userLogName is the account and params ends up {p1, p2}. A
			// one-element list yields an empty params array. Any exception here is printed and
			// swallowed.
			String[] params = new String[paramList.size() - 1];
			paramList.toArray(params);
			
			String userLogName = paramList.get(0);
			for (int i = 1; i < paramList.size(); i++) {
				params[i - 1] = paramList.get(i);
			}
			Intent intent = new Intent(this, RecommendActivity.class);
			intent.putExtra(RecommendActivity.KEY_PARAMS, params);
			intent.putExtra(RecommendActivity.KEY_ACCOUNT, userLogName);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On the worker thread, first syncs backup results for the first index account's login id,
	 * logging and ignoring failures. It then asks for recommendation parameters for the same login
	 * id, and onPostExecute hands them to showRecommend.
	 */
	private class GetRecommendParamsTask extends AsyncTask<Void, Void, Void> {
		private List<String> paramList;
		private boolean requestFailed;
		
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_RECOMMEND);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			IndexClient client = new IndexClient();

			// Both the sync and the account lookup use the writable internal database.
			SQLiteDatabase internalDb = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
			List<ContentValues> accounts = AppUtil.getIndexAccounts(MainMenuActivity.this, internalDb);
			if (!accounts.isEmpty()) {
				try {
					client.syncBackupResults(MainMenuActivity.this, internalDb,
							accounts.get(0).getAsString(AccountsColumns.LOGIN_ID.name), false);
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
				Log.w(TAG, "no account for index-server. we don't recommend params.");
			}
			
			// The fetch runs only while mRecommendTask is set. With no accounts, paramList stays
			// null and requestFailed stays false, so nothing opens and no error toast appears.
			if(mRecommendTask != null) {
				if (!accounts.isEmpty()) {
					// Set before the call and cleared only after it returns, so any exception
					// leaves it true.
					requestFailed = true;
					try {
						paramList = client.getRecommendParams(
								MainMenuActivity.this,
								accounts.get(0).getAsString(AccountsColumns.LOGIN_ID.name));
						requestFailed = false;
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
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the progress dialog that onPreExecute showed.
			dismissDialog(DIALOG_PROGRESS_RECOMMEND);
			
			if(mRecommendTask != null) {
				// On failure the error toast is shown, and showRecommend still runs; a null
				// paramList makes it return without opening anything.
				if(requestFailed) {
					Toast.makeText(MainMenuActivity.this, R.string.title_error, Toast.LENGTH_LONG).show();
				}
				showRecommend(paramList);
				mRecommendTask = null;
			}
		}

	}

	/**	<p><b>機能概要：</b></p>
	 *	　初回でアカウント未設定ならインデックスサーバ誘導画面を、それ以外はバックアップメニューを起動する
	 **/
	private void startIndexServerDiversionOrBackupMenu() {
		// The "first_backp" flag defaults to true. While no index account type exists, each press
		// opens the diversion screen and leaves the flag set. Once an account exists, the flag is
		// stored false and later presses go straight to the backup menu.
		SharedPreferences pref = Util.getPref(this);
		// 前回のフラグを取得
		boolean isFirstBackup = pref.getBoolean("first_backp", true);
		if(isFirstBackup){
			Integer currentType = AppUtil.getCurrentIndexAccountType(this);
			if (currentType == null) {
				startActivityForResult(IndexServerDiversionActivity.class, REQUEST_INDEX_SERVER_DIVERSION);
			} else {
				pref.edit().putBoolean("first_backp", false).commit();
				startActivityForResult(BackupMenuActivity.class, REQUEST_BACKUP);
			}
		}else {
			startActivityForResult(BackupMenuActivity.class, REQUEST_BACKUP);
		}
	}

	/**	<p><b>機能概要：</b></p>
	 *	　ブックマークのリストアが可能でC2DMに登録できるかどうかを返す
	 **/
	private boolean isC2DMAvailable() {
        // Returns true only when RestorerManager supplies a BookmarksRestorer for a fresh restore
        // context and C2DMessaging.canRegister also passes.
        RestoreContext context = RestoreContext.create(getApplicationContext());
        BookmarksRestorer restorer = RestorerManager.getRestorer(context, BookmarksRestorer.class);
        return restorer != null 
        		&& C2DMessaging.canRegister(getApplicationContext());
	}
}
