/*
 * Shows the progress of a restore run by RestoreService and moves on to RestoreCompleteActivity
 * when it ends. onCreate starts the service with the uid from the intent if it is not running.
 * onResume binds to the service, or goes straight to the result screen if it has already stopped,
 * and onPause unregisters the observer and unbinds. The observer's callbacks only post Messages to
 * three Handlers, so the views are updated on the thread that created those Handlers. The log list
 * reads lines from a progress log file through LogAdapter, which re-counts them on each progress
 * or completion message.
 */
package jp.co.milarix.backup;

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
import android.view.KeyEvent;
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

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.service.RestoreService2;
import jp.co.milarix.backup.service.RestoreServiceObserver;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.ProgressInfo;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.util.Util;

public class RestoreProgressActivity extends AbstractActivity {
	
	private static final String TAG = RestoreProgressActivity.class
			.getSimpleName();

    private final int HANDLE_ERROR = 1;
    /**
     * Message code for onServiceMessageHandler; receiving it sends the user to the result screen.
     */
    private final int HANDLE_CANCEL = 2;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private final int DIALOG_ERROR = 1;
    
	/**
	 * Restore id from the launching intent, handed to the service when it is started and to
	 * RestoreCompleteActivity. It is reassigned on completion from ServiceCompleteDto, which
	 * onRestoreFinished fills from this same field.
	 */
	private String mUid;
	private Button mBtnStop, mBtnClose;
	private TextView txtMessage, txtValue, txtCountDelimiter, txtTotal;
	private ListView mLstLog;
	private LogAdapter mAdapter;
	private ProgressBar pbStatus;
	/**
	 * Guards unbindService, which throws IllegalArgumentException for a connection that is not
	 * bound; onPause clears it.
	 */
	private boolean isServiceBinded = false;
	/**
	 * Null until onServiceConnected and again after a disconnect; the click handler and onPause
	 * check it before use.
	 */
	private RestoreService2 mRestoreService;

	/**
	 * 進捗を受け取り、画面に反映します.
	 */
	private Handler onProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// These Handlers are created with no Looper while the activity is constructed, so they
			// run on the main thread and may touch the views.
			ProgressInfo pi = (ProgressInfo) msg.obj;
			Log.d(TAG + "1", String.format("%s : %d + %d = %d", pi.message, pi.progress, pi.skip, pi.total));
			txtMessage.setText(pi.message);
			pbStatus.setMax(100);
			// With a known total the bar shows a percentage: progress 30 of total 120 gives 30.0 /
			// 120.0 * 100 = 25. The double casts stop integer division from truncating to 0 before
			// the multiply. skip is only logged.
			if(pi.total > 0) {
				txtValue.setVisibility(View.VISIBLE);
				txtValue.setText(Integer.toString(pi.progress));
				txtCountDelimiter.setVisibility(View.VISIBLE);
				txtTotal.setVisibility(View.VISIBLE);
				txtTotal.setText(Integer.toString(pi.total));
				pbStatus.setIndeterminate(false);
				pbStatus.setProgress((int) ((double)pi.progress/ (double)pi.total * 100));
			} else {
				// A total of zero or less means the count is unknown, so the counters are hidden
				// and the bar runs indeterminately.
				txtValue.setVisibility(View.INVISIBLE);
				txtValue.setText(null);
				txtCountDelimiter.setVisibility(View.INVISIBLE);
				txtTotal.setVisibility(View.INVISIBLE);
				txtTotal.setText(null);
				pbStatus.setProgress(0);
				pbStatus.setIndeterminate(true);
			}
			// Re-reads the log line count so new lines from the restore appear.
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 完了を受け取ります.エラーがあればダイアログを表示します.
	 */
	private Handler onRestoreCompletedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// ログ表示をリフレッシュしておく。
			mAdapter.notifyDataSetChanged();

			// onRestoreFinished is the only sender to this Handler, so obj is always a
			// ServiceCompleteDto.
			ServiceCompleteDto dto = (ServiceCompleteDto) msg.obj;
			// ResultActivityへ渡すため、クラスフィールドに保存。
			mUid = dto.uid;
			// With an exception the error dialog is shown instead; its OK button also leads to the
			// result screen.
			if (dto.exception == null) {
				startRestoreResult();
			} else {
				showDialog(DIALOG_ERROR);
			}
		}
	};

	private Handler onServiceMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// ログ表示をリフレッシュしておく。
			mAdapter.notifyDataSetChanged();

			// Only HANDLE_CANCEL is acted on; the message text that onRestoreFinished attaches is
			// not read.
			switch (msg.what) {
			case HANDLE_CANCEL:
				startRestoreResult();
				break;
			}
		}
	};

	private RestoreServiceObserver mRestoreObserver = new RestoreServiceObserver.RestoreServiceObserverStub() {
		@Override
		public void onTableProgress(String uid, int percent, String dataName, int processed, int total,
				int remainingSeconds, int dataType, boolean guessed) {
			// The older screens show no per-table detail.
		}

		/** Leads to the result screen (the older service's cancelEnabled). */
		public void cancelEnabled(boolean enabled) throws RemoteException {
			// The enabled value is ignored; every call sends HANDLE_CANCEL.
			onServiceMessageHandler.sendEmptyMessage(HANDLE_CANCEL);
		}

		@Override
		public void onRestoreFinished(String uid, boolean isCanceled, ParcelableException caught) throws RemoteException {
			// The dto takes this activity's mUid, not the uid argument.
			ServiceCompleteDto dto = new ServiceCompleteDto(mUid, isCanceled,
					caught);
			// A cancelled run goes to onServiceMessageHandler. Finished runs, with or without an
			// exception, both go to onRestoreCompletedHandler, which picks between the result
			// screen and the error dialog.
			if (isCanceled) {
				Message msg = onServiceMessageHandler
						.obtainMessage(HANDLE_CANCEL);
				msg.obj = getString(R.string.message_cancelled);
				onServiceMessageHandler.sendMessage(msg);
			} else if (caught == null) {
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
		public void onRestoreProgress(String uid, int progress, int skip, int total, String message)
					throws RemoteException {
			Log.d(TAG, String.format("%s : %d + %d = %d", message, progress, skip, total));
			Message msg = onProgressHandler.obtainMessage();
			// Packs the arguments into one ProgressInfo so the Handler receives them as a single
			// object.
			ProgressInfo pi = new ProgressInfo();
			pi.progress = progress;
			pi.skip = skip;
			pi.total = total;
			pi.message = message;
			msg.obj = pi;
			onProgressHandler.sendMessage(msg);
		}
	};

	/**
	 * 進捗ログファイルから、ログを取得するアダプター
	 *
	 */
	private class LogAdapter extends BaseAdapter {

		private LayoutInflater mInflater = getLayoutInflater();
		private CSVParser mParser = new CSVParser();
		private static final int MESSAGE_INDEX = 2;
		private Logger mLogger;

		/**
		 * Cached line count. The ListView sees only this number, refreshed in
		 * notifyDataSetChanged, so the count stays fixed between refreshes even while the log file
		 * grows.
		 */
		private int mCount;

		/**
		 * Opens the recovery.log file in the progress log location. A LogException is rethrown
		 * unchecked out of onServiceConnected, where the adapter is built.
		 */
		public LogAdapter() {
			final String ID_LOG_FILE_NAME = "recovery.log";
			File logPath = AppUtil.getProgressLogFile(RestoreProgressActivity.this, ID_LOG_FILE_NAME);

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
				// Returns one raw CSV line; position is zero-based, as the ListView supplies it.
				return mLogger.get(position);
			} catch (LogException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids run from 1, one above the position.
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogViewHolder holder;
			// A recycled row already carries its holder, so findViewById runs only when a row is
			// first inflated.
			if(convertView != null) {
				holder = (LogViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.progress_log_row, parent, false);
				View v = convertView;
		        holder = new LogViewHolder();
		        TextView txt = (TextView) v.findViewById(R.id.text1);
		        holder.log = txt;
		        v.setTag(holder);
			}

			String log;
			try {
				log = getItem(position);
				// Each log line is a CSV record whose third field is the text shown. If parsing
				// fails the row is cleared.
				String[] values = mParser.parseLine(log);
				holder.log.setText(values[MESSAGE_INDEX]);
			} catch (IOException e) {
				Log.w(TAG, "failed to parse log line.", e);
				holder.log.setText(null);
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// The count is refreshed before the ListView is told to redraw, so getCount matches
			// the log when rows are requested.
			mCount = mLogger.getCount();
			super.notifyDataSetChanged();
		}
	}

	private class LogViewHolder {
		TextView log;
	}

	/**
	 * RestoreServiceに接続するためのコネクション
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The list drops its adapter, but mAdapter is kept and reused if the service connects
			// again.
			mRestoreService = null;
			mLstLog.setAdapter(null);
			Log.i(TAG, "RestoreService was discinnected.");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service that is started and bound is RestoreService, but its binder is used
			// through the RestoreService2 interface.
			mRestoreService = RestoreService2.RestoreServiceStub
					.asInterface(service);
			Log.d(TAG, "connected...");

			try {
				// A failure here is only logged; the list still gets its adapter.
				mRestoreService.registerObserver(mRestoreObserver);
			} catch (RemoteException ex) {
				Log.e(TAG, "error occured...", ex);
			}

			// One adapter per activity instance, so the log file is opened once across reconnects.
			if (mAdapter == null) {
				mAdapter = new LogAdapter();
			}
			mLstLog.setAdapter(mAdapter);
			isServiceBinded = true;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the two buttons registered in onCreate use this listener; any other id throws.
			int id = v.getId();
			switch (id) {
			case R.id.btnClose:
				finish();
				break;
			case R.id.btnStop:
				try {
					// Nothing happens until the service is connected.
					if (mRestoreService != null) {
						// Calls startRestore on the bound service, then disables the button so it
						// takes effect once.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.restore_progress);

		// The uid extra is required; without it the activity throws at once.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			throw new RuntimeException("extras is null");
		}

		mUid = extras.getString("uid");
		if (mUid == null) {
			throw new RuntimeException("uid is null.");
		}

		mBtnStop = (Button) findViewById(R.id.btnStop);
		mBtnStop.setOnClickListener(mOnClickListener);

		mBtnClose = (Button) findViewById(R.id.btnClose);
		mBtnClose.setOnClickListener(mOnClickListener);

		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtValue = (TextView) findViewById(R.id.txtValue);
		txtCountDelimiter = (TextView) findViewById(R.id.count_delimiter);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		mLstLog = (ListView) findViewById(R.id.lstLog);

		pbStatus = (ProgressBar) findViewById(R.id.pbStatus);

		// サービスが起動していなければ開始
		if (!isRestoreServiceRunning()) {
			// Starting only when not running means that returning to this screen attaches to the
			// running restore instead of sending it a new start request.
			Intent intent = new Intent(this, RestoreService.class);
			intent.putExtra("uid", mUid);
			startService(intent);
		}

        Log.d(TAG, "after onCreate");
	}

	@Override
	protected void onPause() {
		try {
			// The observer is unregistered while the binder is still held, then the service is
			// unbound; the flag is cleared either way.
			if (mRestoreService != null) {
				mRestoreService.unregisterObserver(mRestoreObserver);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "error occured...", ex);
		}
		if (isServiceBinded) {
			unbindService(mConnection);
		}
		isServiceBinded = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RestoreService実行中ならバインド、終了していれば結果画面へ
		if (isRestoreServiceRunning()) {
			Intent intent = new Intent(this, RestoreService.class);
			// The return value of bindService sets the flag, so onPause unbinds even if
			// onServiceConnected never ran.
			isServiceBinded = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} else {
			startRestoreResult();
		}
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_ERROR:
			// showDialog caches the built dialog, so this builder runs once per activity instance.
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.title_error)
					.setMessage(
							R.string.message_error_occured_during_restore)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Dismissed first, then the result screen is opened and this
									// activity finishes.
									startRestoreResult();
								}
							}).create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

    /**
     * Opens RestoreCompleteActivity with mUid, reusing an existing instance through SINGLE_TOP and
     * REORDER_TO_FRONT, then finishes this screen so it leaves the back stack. It is reached on
     * cancel, on normal completion, from the error dialog, and from onResume when the service is
     * gone.
     */
    private void startRestoreResult() {
		// 復元終了画面を表示
		Intent intent = new Intent(getApplication(),
				RestoreCompleteActivity.class);
		intent.putExtra("uid", mUid);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        // Back is swallowed: the superclass handler never sees it, so the default back action does
        // not run and the close button is the way out.
        case KeyEvent.KEYCODE_BACK:
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Carries the outcome of onRestoreFinished to the main thread; only uid and exception are read
     * there.
     */
    private class ServiceCompleteDto {
		public ServiceCompleteDto(String uid, boolean isCanceled,
				ParcelableException caught) {
			super();
			this.uid = uid;
			this.isCanceled = isCanceled;
			this.exception = caught;
		}
		public String uid;
		public boolean isCanceled;
		public ParcelableException exception;
	}

    private boolean isRestoreServiceRunning() {
    	// Both onCreate and onResume decide between starting, binding and leaving based on this
    	// check.
    	return Util.isServiceRunning(this, RestoreService.class);
    }
}
