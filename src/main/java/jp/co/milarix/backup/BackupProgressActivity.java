/*
 * Shows the live progress of a running BackupService and hands off to BackupResultActivity when
 * the backup ends. The screen binds to the service in onResume and releases it in onPause. Once
 * connected, it registers mBackupObserver, whose callbacks arrive off the UI thread and are turned
 * into Messages for three Handlers that update the views on the thread that created them. Every
 * handler refreshes LogAdapter, which re-reads the line count of the progress log file, so the
 * list grows as the service writes. The uid from the completion callback is kept in mUid and
 * passed on to the result screen.
 */
package jp.co.milarix.backup;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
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
import java.io.IOException;
import java.util.List;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.IBackupService;
import jp.co.milarix.backup.service.IBackupServiceObserver;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.ProgressInfo;
import jp.co.milarix.backup.util.AppUtil;

public class BackupProgressActivity extends AbstractActivity {
	
	private static final String TAG = BackupProgressActivity.class.getSimpleName();

	protected static final int DIALOG_CANCEL = 1;
	protected static final int DIALOG_ERROR = 2;
	
	/**
	 * Message codes for onServiceMessageHandler; that handler only acts on HANDLE_CANCEL.
	 */
	protected static final int HANDLE_CANCEL = 2;
	protected static final int HANDLE_ERROR = 3;

	private Button mBtnCancel;
	private Button mBtnClose;
	private TextView txtMessage;
	private TextView txtValue;
	private TextView txtCountDelimiter;
	private TextView txtTotal;
	private ProgressBar pbStatus;
	private Long mBackupId;
	/**
	 * Set only when the completion message arrives and null until then; passed to
	 * BackupResultActivity as the "uid" extra.
	 */
	private String mUid;
	private IBackupService mBackupService;
	
	private ListView mLstLogs;
	
	private LogAdapter mAdapter;
	
	/**
	 * True from a successful bindService until onPause; it guards unbindService so that it is
	 * called only for a live binding.
	 */
	private boolean isServiceBinded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The service check comes first, so the layout, extras and views are never touched when no
		// backup is running.
		if(!isBackupServiceRunning()) {
			// バックアップサービスが非実行時の場合は
			// この画面を終了する。
			finish();
		} else {
			setContentView(R.layout.backup_progress);
	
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
			mBtnClose = (Button)findViewById(R.id.btnClose);
			mBtnClose.setOnClickListener(mOnClickListener);

			txtMessage = (TextView)findViewById(R.id.txtMessage);
			txtValue = (TextView)findViewById(R.id.txtValue);
			txtCountDelimiter = (TextView)findViewById(R.id.count_delimiter);
			txtTotal = (TextView)findViewById(R.id.txtTotal);
			pbStatus = (ProgressBar)findViewById(R.id.pbStatus);
			
			mLstLogs = (ListView) findViewById(R.id.logs);
			
			// LogAdapter opens the progress log in its constructor and throws RuntimeException if
			// the log cannot be opened. It is attached to the list only after the service
			// connects.
			mAdapter = new LogAdapter();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume because the backup may have ended while the screen was
		// hidden.
		if(!isBackupServiceRunning()) {
			// バックアップサービスが非実行時の場合は
			// この画面を終了する。
			finish();
		} else {
			Intent intent = new Intent(this, BackupService.class);
	        // The return value only says whether binding started; the observer is registered
	        // later, in onServiceConnected.
	        isServiceBinded = bindService(intent, mConnection, BIND_AUTO_CREATE);
		}
	}
	
	@Override
	protected void onPause() {
		// The observer is unregistered before unbinding so the service stops calling into a paused
		// screen.
		try {
			if(mBackupService != null) {
				mBackupService.unregisterObserver(mBackupObserver);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "error occured...", ex);
		}
		// isServiceBinded turns true as soon as bindService succeeds, so a binding whose
		// connection has not completed yet is also released.
		if (isServiceBinded) {
			unbindService(mConnection);
		}
		isServiceBinded = false;
		
		super.onPause();
	}
	
	/**
	 * Only the error dialog is built here, and any other id goes to the superclass. Its OK button
	 * opens the result screen with mUid, which the completion handler sets before calling
	 * showDialog, and then closes this screen.
	 */
	protected Dialog onCreateDialog (int id) {
		switch (id) {
		case DIALOG_ERROR:
			return new AlertDialog.Builder(this)
				.setTitle(R.string.title_error)
				.setMessage(R.string.message_error_occured_during_backup)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// バックアップ結果を表示
						startBackupResult();
						
						finish();
					}
				})
				.create();
		default:
			return super.onCreateDialog(id);
		}
	}
	
	private boolean isBackupServiceRunning() {
		// Integer.MAX_VALUE asks for every running service so no limit can hide a match; the loop
		// compares component names and stops at the first hit.
		List<ActivityManager.RunningServiceInfo> services = ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		ComponentName cn = new ComponentName(this, BackupService.class);
		boolean isServiceRunning = false;
		for(ActivityManager.RunningServiceInfo rs : services) {
			if(cn.equals(rs.service)) {
				isServiceRunning = true;
				break;
			}
		}
		
		return isServiceRunning;
	}
	
	/**
	 * Relies on mUid, which only the completion handler sets, so this is reached only after a
	 * completion message.
	 */
	private void startBackupResult() {
		Intent intent = new Intent(this, BackupResultActivity.class);
		intent.putExtra("uid", mUid);
		startActivity(intent);
	}
	
	private Handler onProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The obj is always a ProgressInfo, because only the observer's progress callback
			// posts to this handler.
			ProgressInfo pi = (ProgressInfo)msg.obj;
			int value = pi.progress;
			int total = pi.total;
			txtMessage.setText(pi.message);
			
			pbStatus.setMax(100);
			
			// A positive total gives a determinate bar in percent: value 30 and total 120 give
			// 30/120*100 = 25. A zero or negative total hides the counts and switches to an
			// indeterminate bar.
			if(total > 0) {
    			txtValue.setVisibility(View.VISIBLE);
    			txtValue.setText(Integer.toString(value));
    			
    			txtCountDelimiter.setVisibility(View.VISIBLE);
    			
    			txtTotal.setVisibility(View.VISIBLE);
    			txtTotal.setText(Integer.toString(total));
    			
    			pbStatus.setIndeterminate(false);
    			// The division is done in double so that a partial ratio is not truncated to 0
    			// before scaling.
    			pbStatus.setProgress((int)((double)value / (double)total * 100));
    		} else {
    			txtValue.setVisibility(View.INVISIBLE);
    			txtValue.setText(null);
    			
    			txtCountDelimiter.setVisibility(View.INVISIBLE);
    			
    			txtTotal.setVisibility(View.INVISIBLE);
    			txtTotal.setText(null);
    			
    			pbStatus.setProgress(0);
    			pbStatus.setIndeterminate(true);
    		}
			
			mAdapter.notifyDataSetChanged();
		}
	};
	
	private Handler onBackupCompletedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();

			// Only non-cancelled completions reach this handler; cancelled ones go to
			// onServiceMessageHandler instead.
			ServiceCompleteDto dto = (ServiceCompleteDto)msg.obj;
			// mUid must be stored before either branch, since both the direct path and the error
			// dialog's OK button pass it to the result screen.
			mUid = dto.uid;
			
			if(dto.exception == null) {
				// 正常終了時
				// バックアップ結果を表示
				startBackupResult();
				
				// 実行画面を閉じる
				finish();
			} else {
				// 例外発生によるバックアップの強制終了
				showDialog(DIALOG_ERROR);
			}
		}
	};

	private Handler onServiceMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();

			// Any code other than HANDLE_CANCEL only refreshes the log list; HANDLE_CANCEL also
			// disables the cancel button and removes notification 1.
			switch (msg.what) {
			case HANDLE_CANCEL:
				mBtnCancel.setEnabled(false);
				clearNotification();
				break;
			}
		}
		
		private void clearNotification() {
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(1);
		}
	};

	
	
    /**
     * Callbacks run on a binder thread, so each one only packs its arguments into a Message and
     * posts it to a Handler instead of touching views.
     */
    private IBackupServiceObserver mBackupObserver = new IBackupServiceObserver.BackupServiceObserverStub(){
    	
		@Override
		public void completed(long backupId, String uid, boolean isCanceled, ParcelableException caught) throws RemoteException {
			ServiceCompleteDto dto = new ServiceCompleteDto(uid, isCanceled, caught);
			// 終了処理
			if(isCanceled) {
				// キャンセル時はキャンセルボタンを無効化する
				Message msg = onServiceMessageHandler.obtainMessage(HANDLE_CANCEL);
				msg.obj = getString(R.string.message_cancelled);
				onServiceMessageHandler.sendMessage(msg);
			} else {
				// 正常時とエラー時で処理は変わらない
				if(caught == null) {
					Message msg = onBackupCompletedHandler.obtainMessage();
					msg.obj = dto;
					onBackupCompletedHandler.sendMessage(msg);
				} else {
					Message msg = onBackupCompletedHandler.obtainMessage();
					msg.obj = dto;
					onBackupCompletedHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void progress(long backupId, int progress, int skip, int total, String message, int dataEntryType) throws RemoteException {
			
			Log.d(TAG,String.format("%s : %d : %d", message, progress, total));
			Message msg = onProgressHandler.obtainMessage();
			ProgressInfo pi = new ProgressInfo();
			// Skipped items count as done, so progress 20, skip 10 and total 120 show as 30 of
			// 120.
			pi.progress = progress + skip;
			pi.total = total;
			pi.message = message;
			msg.obj = pi;
			onProgressHandler.sendMessage(msg);
		}

		@Override
		public void totalProgress(long backupId, int percent, String dataName, int processed,
				int skipped, int total, int dataEntryType, boolean cancelRequested) throws RemoteException {
			// Once a cancel is requested, the cancel button is disabled (the older service's
			// cancelEnabled).
			if (cancelRequested) {
				onServiceMessageHandler.sendEmptyMessage(HANDLE_CANCEL);
			}
		}
	
    };
    
    private ServiceConnection mConnection = new ServiceConnection() {
    	public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
    		mBackupService = null;
    		// Detaching the adapter stops the list from reading the log while no service is
    		// attached; onServiceConnected attaches it again.
    		mLstLogs.setAdapter(null);
    		Log.i(TAG, "BackupService was discinnected.");
    	}
    
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
        	mBackupService = IBackupService.BackupServiceStub.asInterface(service);
        	Log.d(TAG, "connected...");
            try {
                // If registration fails, the error is only logged; the screen stays bound but gets
                // no progress or completion callbacks.
                mBackupService.registerObserver(mBackupObserver);
            } catch (RemoteException ex) {
            	Log.e(TAG, "error occured...", ex);
            }

        	// The adapter is attached only after the observer is registered, so the list appears
        	// together with live updates.
        	mLstLogs.setAdapter(mAdapter);

        	isServiceBinded = true;
        }
    };
	
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		int id = v.getId();
    		switch (id) {
    		case R.id.btnCancel:
    			try {
    				// Nothing happens until the service is connected.
    				if (mBackupService != null) {
    					mBackupService.startBackup();
    					// キャンセルは一回だけ押せればよい。これ以降は押さない。
    					v.setEnabled(false);
    				}
    			} catch (RemoteException ex) {
    				Log.e(TAG, "error occured...", ex);
    			}
    			break;
    		case R.id.btnClose:
    			finish();
    			break;
    		default:
    			// Any other view id reaching this listener is a wiring error and fails loudly.
    			throw new RuntimeException("id is not found. [" + id + "]");
    		}
    	};
    };
    
    /**
     * Carries the completion callback's arguments across the thread hop from the observer to
     * onBackupCompletedHandler.
     */
    private class ServiceCompleteDto {
    	public String uid;
    	public boolean isCanceled;
    	public ParcelableException exception;
    	
    	public ServiceCompleteDto(String uid, boolean isCanceled, ParcelableException caught) {
    		this.uid = uid;
    		this.isCanceled = isCanceled;
    		this.exception = caught; 
    	}
    }
    
	/**
	 * Lists the lines of the "backup.log" progress file, fetching each line from the Logger on
	 * demand. mCount is a snapshot that changes only in notifyDataSetChanged.
	 */
	private class LogAdapter extends BaseAdapter {
		/**
		 * Each log line is a CSV record; the zero-based field 2 is the text shown in the row.
		 */
		private static final int MESSAGE_INDEX = 2;
		private LayoutInflater mInflater;
		private CSVParser mParser;
		private Logger mLogger;
		private int mCount;

		public LogAdapter() {
			mInflater = getLayoutInflater();
			mParser = new CSVParser();
			File logPath = AppUtil.getProgressLogFile(BackupProgressActivity.this, "backup.log");
			try {
				mLogger = LogManager.getLogger(logPath);
				mCount = mLogger.getCount();
			} catch (LogException e) {
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public String getItem(int position) {
			try {
				return mLogger.get(position);
			} catch (LogException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids are 1-based, so position 0 maps to id 1.
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogViewHolder holder;

			// Recycled rows reuse the LogViewHolder in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView != null) {
				holder = (LogViewHolder)convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.progress_log_row, parent, false);
				View v = convertView;
				holder = new LogViewHolder();
				TextView txt = (TextView)v.findViewById(R.id.text1);
				holder.log = txt;
				v.setTag(holder);
			}

			try {
				// ログの行を取得する
				String log = getItem(position);
				// An IOException from parsing blanks this row instead of failing the whole list.
				String[] values = mParser.parseLine(log);
				holder.log.setText(values[MESSAGE_INDEX]);
			} catch (IOException e) {
				Log.e(TAG, "error occured...", e);
				holder.log.setText(null);
			}
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// The count is re-read before notifying so that lines the service appended since the
			// last refresh become visible; every handler above calls this.
			mCount = mLogger.getCount();
			
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Row tag that caches the TextView of a progress_log_row.
	 */
	private class LogViewHolder {
		TextView log;
	}

}
