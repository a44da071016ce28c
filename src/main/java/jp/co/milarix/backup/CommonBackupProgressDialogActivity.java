/*
 * Shows backup progress while BackupService is running and closes at once if the service is not
 * running. On resume it binds to the service and registers an observer, and on pause it
 * unregisters and unbinds. The observer does no UI work itself: it posts messages to three
 * handlers created with the activity, which update the counters, progress bar and log list. The
 * log list reads lines from a progress log file and shows one CSV field per row. On success, or
 * after the error dialog, the backup result screen opens, and when it returns this activity
 * finishes with RESULT_OK.
 */
package jp.co.milarix.backup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVParser;

import java.io.File;
import java.util.List;

import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.IBackupService;
import jp.co.milarix.backup.service.IBackupServiceObserver;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.ProgressInfo;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.ui.activities.BaseActivity;

public class CommonBackupProgressDialogActivity extends BaseActivity {
	private static final String TAG = "CommonBackupProgressDialogActivity";
	public static final String EXTRA_NORMAL_BACKUP = "normal_backup";
	protected static final int HANDLE_ERROR = 3;
	protected static final int HANDLE_CANCEL = 2;
	protected static final int DIALOG_ERROR = 2;
	protected static final int DIALOG_CANCEL = 1;
	private Long mBackupId;
	private Button mBtnCancel;
	/**
	 * Once true, the cancel button acts as a Close button and finishes the activity.
	 */
	private boolean mCanceled;
	private TextView txtMessage;
	private TextView txtValue;
	private TextView txtCountDelimiter;
	private TextView txtTotal;
	private ProgressBar pbStatus;
	private ListView mLstLogs;
	private LogAdapter mAdapter;
	private IBackupService mBackupService;
	/**
	 * Holds what bindService returned, so onPause unbinds only after a bind that succeeded.
	 */
	private boolean isServiceBinded = false;
	/**
	 * Set from the completion callback and passed to the result screen.
	 */
	private String mUid;
	private Handler mHandler = new Handler();
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Checked both here and in onResume, because the service may stop while this activity is
	    // in the background.
	    if (!isBackupServiceRunning()) {
	    	finish();
	    	return;
	    }
        setContentView(R.layout.dialog_backup_progress);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
        	throw new RuntimeException("extras is null");
        }
        mBackupId = extras.getLong("backup_id");
        if (mBackupId == null) {
        	throw new RuntimeException("backup id is null.");
        }

        mBtnCancel = (Button)findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(mOnClickListener);
        txtMessage = (TextView)findViewById(R.id.txtMessage);
        txtValue = (TextView)findViewById(R.id.txtValue);
        txtCountDelimiter = (TextView)findViewById(R.id.count_delimiter);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        pbStatus = (ProgressBar)findViewById(R.id.pbStatus);
        mLstLogs = (ListView)findViewById(R.id.logs);
        // The adapter opens the log file now, but the list shows it only after the first progress
        // message.
        mAdapter = new LogAdapter();
        
    }
    
    protected void onResume() {
    	super.onResume();
	    if (!isBackupServiceRunning()) {
	    	finish();
	    	return;
	    }
        Intent intent = new Intent(this, BackupService.class);
        isServiceBinded = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    protected void onPause(){
    	try {
    		// Unregistering before unbinding stops the service from calling back into a paused
    		// activity. Binding and registering happen again in onResume.
    		if (mBackupService != null) {
				mBackupService.unregisterObserver(mBackupObserver);
    		}
    	} catch (RemoteException ex) {
    		Log.e("CommonBackupProgressDialogActivity", "error occured...", ex);
    	}
    	if(isServiceBinded){
    		unbindService(mConnection);
    	}
    	isServiceBinded = false;
    	super.onPause();
    }
    
    private class LogAdapter extends BaseAdapter {
    	
    	/**
    	 * Index of the CSV column whose text is displayed, which is the third field.
    	 */
    	private static final int MESSAGE_INDEX = 2; 
    	
    	private LayoutInflater mInflater;
    	private Logger mLogger;
    	private int mCount;
    	private CSVParser mParser;
    	
    	public LogAdapter() {
    		mInflater = getLayoutInflater();
    		mParser = new CSVParser();
    		File logPath = AppUtil.getProgressLogFile(mContext, "backup.log");
    		try {
    			mLogger = LogManager.getLogger(logPath);
    			// The count is cached here and refreshed only in notifyDataSetChanged.
    			mCount = mLogger.getCount();
    		} catch (LogException ex) {
    			new RuntimeException(ex);
    		}
    	}
    	
    	@Override
    	public int getCount() {
    		// The list always has at least 15 rows. For example, with 4 log lines it has 15 rows,
    		// and rows 4 to 14 are drawn blank by getView.
    		return mCount > 15 ? mCount : 15;
    	}

    	/**
    	 * @return このクラスはログファイルの行を文字列のまま返します。
    	 * これを処理するには、CSVParserにかける必要があります。
    	 * @see CSVParser#parseLine(String)
    	 */
		public String getItem(int position) {
			try {
				String log = mLogger.get(position);
				return log;
			} catch (LogException ex) {
				// ここに来ることはないはず。
				throw new RuntimeException(ex);
			}
		}

		public long getItemId(int position) {
			// Row ids start at 1, so the id is the position plus one.
			return position + 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LogViewHolder holder;
			// A recycled row keeps its holder in its tag, so findViewById runs only for new rows.
			if (convertView != null) {
				holder = (LogViewHolder)convertView.getTag();
			} else {
				View v = mInflater.inflate(R.layout.progress_log_row, parent, false);
				holder = new LogViewHolder();
				TextView txt = (TextView)v.findViewById(R.id.text1);
				holder.log = txt;
				v.setTag(holder);
				convertView = v; 
			}
			
			try {
				// This compares against the live line count instead of the cached one, so padding
				// rows beyond the file render empty.
				if (mLogger.getCount() <= position) {
					holder.log.setText("");
				} else {
					String log = getItem(position);
					// The raw line is split with CSV rules, and only the column at MESSAGE_INDEX
					// is shown.
					String[] values = mParser.parseLine(log);
					holder.log.setText(values[MESSAGE_INDEX]);
				}
			} catch (Exception ex) {
				// 表示系でエラーがおきたら面倒なのでログは握りつぶす
				holder.log.setText(null);
			}
			return convertView;
		}
		
		public void notifyDataSetChanged() {
			try {
				// The count is refreshed before the base class notifies the list, so getCount
				// already includes new lines. If reading fails, the count becomes 0 and the list
				// shows 15 blank rows.
				mCount = mLogger.getCount();
			} catch (Exception ex) {
				mCount = 0;
			}
			super.notifyDataSetChanged();
		};
		
		@Override
		public boolean isEnabled(int position) {
			// Rows are display only and cannot be selected.
			return false;
		}
    }
    
    private class LogViewHolder {
    	TextView log;
    }

	/**
	 * Carries the completion result from the observer callback to onBackupCompletedHandler.
	 */
	private class ServiceCompleteDto {
		public ServiceCompleteDto(String uid, boolean isCanceled,
				ParcelableException caught) {
			this.uid = uid;
			this.isCanceled = isCanceled;
			this.exception = caught;
		}
		public String uid;
		public boolean isCanceled;
		public ParcelableException exception;
	}
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            // サービスとの接続が切断されたときに呼び出されます。
            // 予期しない切断の場合のみ呼ばれ、unbindService() を
            // 呼び出したときには呼ばれません。
        	mBackupService = null;
            // The adapter is detached on an unexpected disconnect and attached again by the next
            // progress message.
            mLstLogs.setAdapter(null);
            Log.i(TAG, "BackupService was discinnected.");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // サービスとの接続が確立したときに呼び出されます。
        	mBackupService = IBackupService.BackupServiceStub.asInterface(service);

			Log.d(TAG, "connected...");
        	try {
				// Callbacks start only after this registration, so the UI stays unchanged until
				// the connection is made.
				mBackupService.registerObserver(mBackupObserver);
			} catch (RemoteException ex) {
				Log.e(TAG, "error occured...", ex);
			}
			isServiceBinded = true;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
        	
			// Only the cancel button is wired to this listener, and any other id throws.
			int id = v.getId();
			switch (id) {
			case R.id.btnCancel:
				// キャンセル・Closeボタン。完了時に使う場合もある。
				if (!mCanceled) {
					try {
						// Nothing happens until the service is connected.
						if (mBackupService != null) {
							mBackupService.startBackup();
							((Button)v).setText(R.string.button_close);
							mCanceled = true;
						}
					} catch (RemoteException ex) {
						Log.e(TAG, "error occured...", ex);
					}
				} else {
					finish();
				}
				break;
			default:
				throw new RuntimeException("id is not found. [" + id + "]");
			}
		}
	};

	private IBackupServiceObserver mBackupObserver = new IBackupServiceObserver.BackupServiceObserverStub() {
		public void totalProgress(long backupId, int percent, String dataName, int processed,
				int skipped, int total, int dataEntryType, boolean cancelRequested) throws RemoteException {
			// Once a cancel is requested, the cancel button is disabled (the older service's
			// cancelEnabled).
			if (cancelRequested) {
				// When no cancel has been requested, the totalProgress callback updates nothing.
				onServiceMessageHandler.sendEmptyMessage(HANDLE_CANCEL);
			}
		}
		public void completed(long backupId, String uid, boolean isCanceled, ParcelableException caught) throws RemoteException {
			ServiceCompleteDto dto = new ServiceCompleteDto(uid, isCanceled, caught);
			// A cancel goes to the service message handler. Both a normal end and an exception go
			// to the completion handler, which tells them apart by dto.exception.
			if (isCanceled) {
				// キャンセルされた
				Message msg = onServiceMessageHandler.obtainMessage(HANDLE_CANCEL);
				msg.obj = getString(R.string.message_cancelled);
				onServiceMessageHandler.sendMessage(msg);
			} else if (caught == null) {
				// 正常終了
				Message msg = onBackupCompletedHandler.obtainMessage();
				msg.obj = dto;
				onBackupCompletedHandler.sendMessage(msg);
			} else {
				// 例外発生
				Message msg = onBackupCompletedHandler.obtainMessage();
				msg.obj = dto;
				onBackupCompletedHandler.sendMessage(msg);
			}
		}

		public void progress(long backupId, int progress, int skip, int total, String message, int entryType)
				throws RemoteException {
			Message msg = onProgressHandler.obtainMessage();
			ProgressInfo pi = new ProgressInfo();
			// Skipped items count as done. For example, progress 40 with skip 10 and total 100 is
			// shown as 50 of 100.
			pi.progress = progress + skip;
			pi.total = total;
			pi.message = message;
			msg.obj = pi;
			onProgressHandler.sendMessage(msg);
		}
		
	};
	
	private Handler onServiceMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every service message refreshes the log list first, so the last log lines show up
			// with the cancel or completion.
			mAdapter.notifyDataSetChanged();
			switch (msg.what) {
			case HANDLE_CANCEL:
				mBtnCancel.setText(R.string.button_close);
				mCanceled = true;
				// 完了である通知を出している場合もあるので、1秒後に消す
				mHandler.postDelayed(new Runnable() {
					public void run() {
						clearNotification();
					}
				}, 1000);
				break;
			default:
				break;
			}
		}
	};

	private Handler onBackupCompletedHandler = new Handler() {
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();

			ServiceCompleteDto dto = (ServiceCompleteDto) msg.obj;
		
			// The uid is stored before branching, so the error dialog's OK button also opens the
			// result screen with it.
			mUid = dto.uid;
			if (dto.exception == null) {
				startBackupResult();
			} else {
				showDialog(DIALOG_ERROR);
			}
	        
		}
	};
	
	private Handler onProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressInfo pi = (ProgressInfo) msg.obj;
			int value = pi.progress;
			int total = pi.total;
			String message = pi.message;  
			txtMessage.setText(message);
			// The bar works in percent. For example, value 50 of total 200 gives (int)(0.25 * 100)
			// = 25.
			pbStatus.setMax(100);
			// When the total is zero or negative, the counts are hidden and the bar becomes
			// indeterminate, which also avoids dividing by zero.
			if (total > 0) {
				txtValue.setVisibility(View.VISIBLE);
				txtValue.setText(Integer.toString(value));
				txtCountDelimiter.setVisibility(View.VISIBLE);
				txtTotal.setVisibility(View.VISIBLE);
				txtTotal.setText(Integer.toString(total));
				pbStatus.setIndeterminate(false);
				pbStatus.setProgress((int)(value / (double)total * 100));
			} else {
				txtValue.setVisibility(View.INVISIBLE);
				txtValue.setText(null);
				txtCountDelimiter.setVisibility(View.INVISIBLE);
				txtTotal.setVisibility(View.INVISIBLE);
				txtTotal.setText(null);
				pbStatus.setProgress(0);
				pbStatus.setIndeterminate(true);
			}
	     	// The adapter is attached on the first progress message, and again after a disconnect
	     	// has cleared it.
	     	if(mLstLogs.getAdapter()==null){
	     		mLstLogs.setAdapter(mAdapter);
	     	}
     		mAdapter.notifyDataSetChanged();
		}
	};
	
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        // Only DIALOG_ERROR is built here, and other ids go to the base class. Its OK button opens
        // the result screen and closes this activity.
        switch(id) {
		case DIALOG_ERROR:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.title_error)
				.setMessage(R.string.message_error_occured_during_backup)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startBackupResult();
						finish();
					}
				}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

    private boolean isBackupServiceRunning() {
	    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	    // Passing Integer.MAX_VALUE lists every running service, and a match on the component name
	    // means this app's BackupService is running.
	    List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
	    ComponentName cn = new ComponentName(this, BackupService.class);
	    boolean isServiceRunning = false;
	    for (ActivityManager.RunningServiceInfo rs : services) {
	    	if (cn.equals(rs.service)) {
	    	   isServiceRunning = true;
	    	   break;
	    	}
	    }
	    return isServiceRunning;
    }
    
    private void startBackupResult() {
        Intent intent = new Intent(mContext, CsBackupResultActivity.class);
        intent.putExtra("uid", mUid);
        intent.putExtra("backup_id", mBackupId);
        intent.putExtra(EXTRA_NORMAL_BACKUP, true);
        // Request code 22 is matched in onActivityResult.
        startActivityForResult(intent, 22);
        
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 22:
			// The result screen returning with any result code finishes this activity with
			// RESULT_OK.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	protected void applyTheme() {
	}

	protected boolean isDialogActivity() {
		return true;
	}
}
