/*
 * Drives a restore and shows its progress. onCreate starts RestoreService when it is not already
 * running, and onResume binds to it. On connection, an observer is registered whose callbacks post
 * messages to handlers; these update the progress views and a list of lines read from the
 * recovery.log progress log. When the service reports the end, the screen moves to
 * CsRestoreCompleteActivity, or first shows a non-cancelable error dialog whose OK does the same.
 * onPause unregisters and unbinds, so progress is observed only while the screen is in the
 * foreground.
 */
package jp.co.milarix.backup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVParser;

import java.io.File;
import java.io.IOException;

import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.service.RestoreService2;
import jp.co.milarix.backup.service.RestoreServiceObserver;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.ProgressInfo;
import jp.co.milarix.backup.service.RestoreNotFoundEntryException;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.BaseActivity;

public class CommonRestoreProgressDialogActivity extends BaseActivity {
	private static final String TAG = CommonRestoreProgressDialogActivity.class.getSimpleName();
	/**
	 * Ids passed to showMessageDialog and matched again in onCreateMessageDialog. 41 is for a
	 * missing restore entry, 40 for any other failure.
	 */
	private static final int DIALOG_ID_ERROR_OCCURED_DURING_RESTORE = 40;
	private static final int DIALOG_ID_ERROR_OCCURED_DURING_RESTORE_FILE = 41;
	/**
	 * Used both to read the restore pattern list from the incoming intent and to forward it to the
	 * service.
	 */
	private static final String EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN = "jp.co.milarix.backup.CsRestoreSelectionDialogActivity.EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN";
	private final int HANDLE_ERROR = 1;
	private final int HANDLE_CANCEL = 2;
	private Button mBtnStop;
	private TextView txtMessage;
	private TextView txtValue;
	private TextView txtCountDelimiter;
	private TextView txtTotal;
	private ProgressBar pbStatus;
	private ListView mLstLog;
	
	private String mUid;
	/**
	 * True only while a successful bindService has not been undone, so onPause unbinds just once
	 * per bind.
	 */
	private boolean isServiceBinded = false;
	private RestorePatternListDto mRestorePatternList;
	private EditText mEdtEncodeText;
	
	private LogAdapter mAdapter;
	
	/**
	 * Set while an error dialog is built and cleared when the result screen starts. It keeps
	 * onResume from skipping past an error dialog after the service has stopped.
	 */
	private boolean isDialogShowing = false;

	/**
	 * Created during field initialisation, so these handlers run on the thread that built the
	 * activity. The observer posts to them instead of touching views itself.
	 */
	private Handler onProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ProgressInfo pi = (ProgressInfo)msg.obj;
			Log.d(TAG + "1", String.format(pi.message + " : %d + %d = %d", pi.progress, pi.skip, pi.total));
			
			txtMessage.setText(pi.message);
			
			pbStatus.setMax(100);
			// With a known total the bar shows a percentage: for example, progress 30 of total 120
			// gives (30/120)*100 = 25. A total of 0 or less hides the counts and makes the bar
			// indeterminate. The skip count is only logged.
			if (pi.total > 0) {
				txtValue.setVisibility(TextView.VISIBLE);
				txtValue.setText(Integer.toString(pi.progress));
				txtCountDelimiter.setVisibility(TextView.VISIBLE);
				txtTotal.setVisibility(TextView.VISIBLE);
				txtTotal.setText(Integer.toString(pi.total));
				
				pbStatus.setIndeterminate(false);
				pbStatus.setProgress((int)(((double)pi.progress / (double)pi.total) * 100));
			} else {
				txtValue.setVisibility(TextView.INVISIBLE);
				txtValue.setText(null);
				txtCountDelimiter.setVisibility(TextView.INVISIBLE);
				txtTotal.setVisibility(TextView.INVISIBLE);
				txtTotal.setText(null);
				
				pbStatus.setProgress(0);
				pbStatus.setIndeterminate(true);
			}
			
			// Refreshes the adapter's cached line count so that new log lines appear.
			mAdapter.notifyDataSetChanged();
		}
  	 };
  	 
  	 private Handler onRestoreCompletedHandler = new Handler() {
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			
			ServiceCompleteDto dto = (ServiceCompleteDto)msg.obj;
			// The uid in the DTO was filled by onRestoreFinished from this activity's own mUid,
			// not from the callback's uid.
			mUid = dto.uid;
			if (dto.exception == null) {
				startRestoreResult();
			} else {
				ParcelableException caught = dto.exception;
				Throwable cause = caught.getCause();
					
				// The wrapped cause picks the dialog: a RestoreNotFoundEntryException gives the
				// file error, anything else the general restore error.
				if (cause instanceof RestoreNotFoundEntryException) {
					showMessageDialog(DIALOG_ID_ERROR_OCCURED_DURING_RESTORE_FILE);
				} else {
					showMessageDialog(DIALOG_ID_ERROR_OCCURED_DURING_RESTORE);
				}
			}
			
		}
  	 };
  	 
  	 
  	 private Handler onServiceMessageHandler = new Handler(){
  		@Override
		public void handleMessage(Message msg) {
  			mAdapter.notifyDataSetChanged();
  			
  			// Only HANDLE_CANCEL is acted on; the text attached to a cancel message is not read
  			// here.
  			switch(msg.what) {
	  			case HANDLE_CANCEL:
	  				startRestoreResult();
	  				break;
  			}
		}
  	 };
  	 
	private RestoreServiceObserver mRestoreObserver = new RestoreServiceObserver.RestoreServiceObserverStub() {
		
		public void onRestoreProgress(String uid, int progress, int skip, int total, String message) throws RemoteException {
			Log.d(TAG, String.format("%s : %d + %d = %d", message, progress, skip, total));
			
			Message msg = onProgressHandler.obtainMessage();
			ProgressInfo pi = new ProgressInfo();
			pi.progress = progress;
			pi.skip = skip;
			pi.total = total;
			pi.message = message;
			
			msg.obj = pi;
			onProgressHandler.sendMessage(msg);
		}
		
		@Override
		public void onRestoreFinished(String uid, boolean isCancelled, ParcelableException exception)
				throws RemoteException {
			
			// Success and failure both go to the completion handler, which tells them apart by the
			// exception. A cancellation goes to the service-message handler and ends on the result
			// screen without any dialog.
			ServiceCompleteDto dto = new ServiceCompleteDto(mUid, isCancelled, exception);
			if (isCancelled) {
				Message msg = onServiceMessageHandler.obtainMessage(HANDLE_CANCEL);
				msg.obj = getString(R.string.message_cancelled);
				onServiceMessageHandler.sendMessage(msg);
			} else if (exception == null) {
				Message msg = onRestoreCompletedHandler.obtainMessage();
				msg.obj = dto;
				onRestoreCompletedHandler.sendMessage(msg);
			} else {
				Message msg = onRestoreCompletedHandler.obtainMessage();
				msg.obj = dto;
				onRestoreCompletedHandler.sendMessage(msg);
			}
		}
		
		@Override
		public void onTableProgress(String uid, int percent, String dataName, int processed, int total,
				int remainingSeconds, int dataType, boolean guessed) {
			// The older screens show no per-table detail.
		}

		/** Leads to the result screen (the older service's cancelEnabled). */
		public void cancelEnabled(boolean enabled) throws RemoteException {
			onServiceMessageHandler.sendEmptyMessage(HANDLE_CANCEL);
		}
	};
	
	private RestoreService2 mRestoreService;
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// isServiceBinded is left set here, so onPause still calls unbindService.
			mRestoreService = null;
			mLstLog.setAdapter(null);
			Log.i(TAG, "RestoreService was discinnected.");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mRestoreService = RestoreService2.RestoreServiceStub.asInterface(service);
			Log.d(TAG, "connected...");
			try {
				// A failed registration is only logged. The adapter is still attached and the
				// connection is still marked bound.
				mRestoreService.registerObserver(mRestoreObserver);
				
			} catch (RemoteException ex) {
				Log.e(TAG, "error occured...",ex);
			}
			// The adapter is kept across reconnects, so the log is opened only on the first
			// connection.
			if (mAdapter == null) {
				mAdapter = new LogAdapter();
			}
			mLstLog.setAdapter(mAdapter);
			isServiceBinded = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_restore_progress);
		
		Bundle extras = getIntent().getExtras();
		// Both checks throw, so the activity never runs without a uid for the service and the
		// result screen.
		if (extras == null) throw new RuntimeException("extras is null");
		mUid = extras.getString("uid");
		mRestorePatternList = extras.getParcelable(EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN);
		
		if (mUid == null) throw new RuntimeException("uid is null.");
		
		mBtnStop = (Button)findViewById(R.id.btnStop);
		mBtnStop.setOnClickListener(mOnClickListener);
		txtMessage = (TextView)findViewById(R.id.txtMessage);
		txtValue = (TextView)findViewById(R.id.txtValue);
		txtCountDelimiter = (TextView)findViewById(R.id.count_delimiter);
		txtTotal = (TextView)findViewById(R.id.txtTotal);
		mLstLog = (ListView)findViewById(R.id.lstLog);
		pbStatus = (ProgressBar)findViewById(R.id.pbStatus);

		// Starting only when not running lets a re-created activity attach to the restore already
		// in progress instead of launching another.
		if (!isRestoreServiceRunning()) {
			Intent intent = new Intent(this, RestoreService.class);
			intent.putExtra("uid", mUid);
			intent.putExtra(EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN
					, mRestorePatternList);
			
			startService(intent);
		}
		
		Log.d(TAG, "after onCreate");
	}
	
	@Override
	protected void onPause() {
		try {
			if (mRestoreService != null) {
				// The observer is unregistered before unbinding, while the service binder is still
				// held. A RemoteException is logged and unbinding still happens.
				mRestoreService.unregisterObserver(mRestoreObserver);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "error occured...", ex);
		}

		if (isServiceBinded) {
			unbindService(mConnection);
		}
		// Reset unconditionally so that the next onResume decides afresh whether to bind.
		isServiceBinded = false;
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (isRestoreServiceRunning()) {
			Intent intent = new Intent(this, RestoreService.class);
			isServiceBinded = bindService(intent, mConnection, BIND_AUTO_CREATE);
		} else if (!isDialogShowing) {
			startRestoreResult();
		}
		
	}
	
	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {
		// Marked before building so that a later onResume does not leave while the dialog is
		// pending.
		isDialogShowing = true;
		Builder builder;
		switch (id) {
	    case DIALOG_ID_ERROR_OCCURED_DURING_RESTORE:
	    	builder = new Builder();
	    	builder.setTitleResId(R.string.title_error);
	    	builder.setMessageResId(R.string.message_error_occured_during_restore);
	    	// Both error dialogs are built non-cancelable, and their OK button leads on to the
	    	// result screen.
	    	builder.setCancelable(false);
	    	builder.setPositiveButton(android.R.string.ok, new OnDialogButtonClickListener() {
				
				@Override
				public void onClick() {
					startRestoreResult();
				}
			});
	    	break;
	    case DIALOG_ID_ERROR_OCCURED_DURING_RESTORE_FILE:
	    	builder = new Builder();
	    	builder.setTitleResId(R.string.title_error);
	    	builder.setMessageResId(R.string.message_error_file);
	    	builder.setCancelable(false);
	    	builder.setPositiveButton(android.R.string.ok, new OnDialogButtonClickListener() {
				
				@Override
				public void onClick() {
					startRestoreResult();
				}
			});
	    	break;
	    default:
	    	// Any other id falls back to the base class's dialogs.
	    	builder = super.onCreateMessageDialog(id, args);
		}
		return builder;
	}
	
    private void startRestoreResult(){
        isDialogShowing = false;
        
        // Stores UTF-8 as the zip_encoding preference with a synchronous commit before leaving.
        SharedPreferences pref = Util.getPref(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("zip_encoding", "UTF-8");
        editor.commit();
        
        Intent intent = new Intent(getApplication(), CsRestoreCompleteActivity.class);
        intent.putExtra("uid", mUid);
        // SINGLE_TOP and REORDER_TO_FRONT reuse an existing result activity instead of stacking a
        // new one, and finish removes this progress screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btnStop:
				try {
					// Nothing happens until the service is connected.
					if (mRestoreService != null) {
						mRestoreService.startRestore();
						v.setEnabled(false);
					}
				} catch (RemoteException ex) {
					Log.e(TAG, "error occured...", ex);
				}
				break;
			default:
				throw new RuntimeException("id is not found. [" + id + "]");
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A back key-down returns false without reaching super.onKeyDown; other keys go to super.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		return false;
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	private class LogViewHolder {
		TextView log;
	}
	private class LogAdapter extends BaseAdapter {
		/**
		 * Index of the message column in each CSV log line; only this column is displayed.
		 */
		private static final int MESSAGE_INDEX = 2;
		
		private LayoutInflater mInflater;
		private CSVParser mParser;
		private Logger mLogger;
		/**
		 * Cached line count, refreshed in notifyDataSetChanged and returned through getCount.
		 */
		private int mCount;

		public LogAdapter() {
			mInflater = LayoutInflater.from(new ContextThemeWrapper(mContext, R.style.JSDialogTheme));
			
			mParser = new CSVParser();
			
			// The log is opened once here. A LogException is rethrown unchecked, so an unopenable
			// log fails inside onServiceConnected.
			File logPath = AppUtil.getProgressLogFile(CommonRestoreProgressDialogActivity.this, "recovery.log");
			try {
				mLogger = LogManager.getLogger(logPath);
				mCount = mLogger.getCount();
			} catch (LogException e) {
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Rows are display-only and cannot be selected.
			return false;
		}
		
		@Override
		public int getCount() {
			// At least 15 rows are always reported, padding the list with blanks: 4 log lines give
			// 15 rows with 11 empty, while 20 lines give 20 rows.
			return mCount > 15 ? mCount : 15;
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
			return position  + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogViewHolder holder;
			if (convertView != null) {
				holder = (LogViewHolder)convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.progress_log_row, parent, false);
				View v = convertView;
				holder = new LogViewHolder();
				
				TextView txt = (TextView) v.findViewById(R.id.text1);
				holder.log = txt;
				v.setTag(holder);
			}
			
			try {
				// Compared with the logger's live count rather than mCount, so padding rows and
				// any row beyond the current log show empty text.
				if (mLogger.getCount() <= position) {
					holder.log.setText("");
				} else {
					String log = getItem(position);
					String[] values = mParser.parseLine(log);
					holder.log.setText(values[MESSAGE_INDEX]);
				}
			} catch (IOException ex) {
				// A line the CSV parser rejects leaves the row with no text instead of failing the
				// list.
				holder.log.setText(null);
			}

			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// The count is re-read before notifying, so getCount matches the log at redraw time.
			mCount = mLogger.getCount();
			super.notifyDataSetChanged();
		}
	}

	private boolean isRestoreServiceRunning() {
		return Util.isServiceRunning(this, RestoreService.class);
	}

	/**
	 * Carries the finish callback's values from the observer thread to onRestoreCompletedHandler.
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
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}
	
	/**
	 * Empty and without a super call, so the base applyTheme does not run here.
	 */
	@Override
	protected void applyTheme() {
	}
}
