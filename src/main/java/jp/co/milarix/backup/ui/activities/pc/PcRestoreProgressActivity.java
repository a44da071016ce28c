/*
 * Shows the progress of a PC-connected restore that RestoreService runs for the uid passed in,
 * then hands off to PcRestoreResultActivity when it ends. onCreate checks the intent extras and
 * starts the service in the foreground if it is not already running. onResume binds to the
 * service, and the connection registers an observer whose callbacks ignore every uid but this one.
 * Table progress updates the bound BindingAccountForm, and a finish callback is posted to one of
 * two handlers that either open the result screen or first show an error dialog. onPause
 * unregisters and unbinds, so updates arrive only while the activity is resumed.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.PcRestoreProgressBinding;
import jp.co.milarix.backup.model2.BindingAccountForm;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.RestoreNotFoundEntryException;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.service.RestoreService2;
import jp.co.milarix.backup.service.RestoreServiceObserver;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.common.ContextUtils;

public class PcRestoreProgressActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
	private static final String TAG = "PcRestoreProgressActivity";

	private final int mode = 2;
	
	/**
	 * Id of the restore run. It is set from the intent in onCreate and is non-null after that, is
	 * compared against every observer callback, and is passed on to the result screen.
	 */
	private String uid;
	private String pcAppPath;
	private String pcMediaPath;
	/**
	 * True after bindService reported success and until onPause unbinds, so onPause never calls
	 * unbindService for a connection that was not made.
	 */
	private boolean bound;
	/**
	 * Set whenever dialog parameters are built and cleared when the result screen opens, so
	 * onResume does not jump past an error dialog the user has not yet acknowledged.
	 */
	private boolean dialogShown;
	private RestoreService2 restoreService;
	
	private PcRestoreProgressBinding binding;

	public PcRestoreProgressActivity() {
		super();
		bound = false;
		dialogShown = false;
		
	}

    /**
     * Handles a finish that did not report success. The Handler is created with the activity, so
     * messages run on that thread's looper rather than on the thread that called the observer. An
     * error whose cause is RestoreNotFoundEntryException shows dialog 34, any other error shows
     * dialog 33, and no error goes straight to the result screen.
     */
    private Handler mResultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            RestoreStatus status = (RestoreStatus) message.obj;
            uid = status.uid;
            if (status.error == null) {
                openResultActivity();
            } else if (status.error.getCause() instanceof RestoreNotFoundEntryException){
            	showMessage(34);
            } else {
                showMessage(33);
            }
        }
    };
    
    /**
     * Receives the success path from onRestoreFinished, which posts what = 2. The string put in
     * obj is never read, and any other what value is ignored.
     */
    private Handler mCancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                openResultActivity();
            }
        }
    };

    /**
     * Carries the arguments of onRestoreFinished over to mResultHandler, where only uid and error
     * are read.
     */
    private class RestoreStatus {
        public String uid;
        public boolean success;
        public ParcelableException error;
        public RestoreStatus(String uid, boolean success, ParcelableException error) {
            this.uid = uid;
            this.success = success;
            this.error = error;
        }
    }
    
	private RestoreServiceObserver progressCallback = new RestoreServiceObserver.RestoreServiceObserverStub() {
		@Override
		public void onRestoreProgress(String uid, int curSortOrder,int curTableMax, int curTableCount,
				String message) {
            // Callbacks for any uid other than this activity's are dropped. uid is non-null after
            // onCreate, so equals cannot throw here.
            if (!PcRestoreProgressActivity.this.uid.equals(uid)) {
                return;
            }
		}
		
		@Override
		public void onTableProgress(String uid, int sortOrder, String tableName, int totalCount, int processedCount,
				int detailTotal, int detailProgress, boolean state) {
            if (!PcRestoreProgressActivity.this.uid.equals(uid)) {
                return;
            }
            
            // Writes into the form bound in onCreate, reusing its fields for the sort order, the
            // table name, a formatted total/processed count and a fixed success label.
            BindingAccountForm progress = binding.getProgress();
            progress.setSortOrder(sortOrder);
            progress.setName(tableName);
            progress.setEmail(getString(R.string.format_easy_progress_proccess_count, totalCount, processedCount));
            progress.setAvatarUrl(getString(R.string.word_success));
		}

		@Override
		public void onRestoreFinished(String uid, boolean success, ParcelableException e) {
            if (!PcRestoreProgressActivity.this.uid.equals(uid)) {
            	return;
            }
            final RestoreStatus status = new RestoreStatus(PcRestoreProgressActivity.this.uid, success, e);
            
            // Success opens the result screen through mCancelHandler. Both failure branches post
            // the same RestoreStatus to mResultHandler, which chooses between the result screen
            // and a dialog by inspecting the error.
            if(success) {
                Message msg = mCancelHandler.obtainMessage(2);
                msg.obj = getString(R.string.message_cancelled);
                mCancelHandler.sendMessage(msg);
            }else if (e == null) {
                Message msg = mResultHandler.obtainMessage();
                msg.obj = status;
                mResultHandler.sendMessage(msg);
            } else {
                Message msg = mResultHandler.obtainMessage();
                msg.obj = status;
                mResultHandler.sendMessage(msg);
            }
		}

	};
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			restoreService = null;
			Log.i(TAG, "RestoreService was disconnected.");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The observer is registered as soon as the binder is wrapped. A RemoteException is
			// only logged, which leaves the screen without progress updates until the next bind.
			restoreService = RestoreService2.RestoreServiceStub.asInterface(service);
			Log.d(TAG, "connected...");
			try {
				restoreService.registerObserver(progressCallback);
			} catch (RemoteException e) {
				Log.e(TAG, "error occured...", e);
			}
			bound = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // A missing extras bundle or uid ends the activity with a RuntimeException before any
        // layout or service work. The PC paths may be null and are passed to the service
        // unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new RuntimeException("extras is null");
        }
        uid = extras.getString("uid");
        pcAppPath = extras.getString("pc_app_path");
        pcMediaPath = extras.getString("pc_media_path");
        if (uid == null) {
            throw new RuntimeException("uid is null");
        }
        
        // レイアウトをセット
        binding = DataBindingUtil.setContentView(this, R.layout.pc_restore_progress_activity);
        binding.setActivity(this);
        binding.setProgress(new BindingAccountForm());
        binding.progressBar.setMax(100);
        binding.progressBar.setForegroundColor(ContextCompat.getColor(context, R.color.progress_foreground));

        // 広告表示
        boolean isPurchased = (JS3Model.getPurchasedState(context) == 2) ? true : false;
        if (isPurchased) {
            // 広告なし
            QuatefenSdkManageService.requestStop(context);
        } else {
            // 広告あり
            initAdView();
            QuatefenSdkManageService.startInitialize(context);
        }
        setupToolbar(R.string.title_restore, false);
		
		// Starting only when the service is not running lets a recreated activity attach to a
		// restore already in progress. The actual binding is done in onResume.
		if (!isServiceRunning()) {
			Intent intent = new Intent(this, RestoreService.class);
			intent.putExtra("uid", uid);
			//↓PC連携のリストア
			intent.putExtra("pc_connection", true);
			intent.putExtra("pc_app_path", pcAppPath);
			intent.putExtra("pc_media_path", pcMediaPath);
			ContextCompat.startForegroundService(context, intent);
		}
        Log.d(TAG, "after onCreate");
	}

	@Override
	protected void onPause() {
		// The observer is removed while restoreService is still set, before the connection is
		// dropped. An IllegalArgumentException from unbindService is swallowed, and bound is
		// cleared in every case so the next onResume binds afresh.
		try {
			if (restoreService != null) {
				restoreService.unregisterObserver(progressCallback);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "error occured...", e);
		}
        if (bound) {
        	try {
        		unbindService(serviceConnection);
        	} catch (IllegalArgumentException e) {
        		e.printStackTrace();
        	}
        }
        bound = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // If the service stopped while the activity was paused, no finish callback can come
        // through the observer. In that case the result screen is opened directly, unless an error
        // dialog is still waiting.
        if (isServiceRunning()) {
            Intent intent = new Intent(PcRestoreProgressActivity.this, RestoreService.class);
            bound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } else {
			if (!dialogShown) {
	            openResultActivity();
	        }
        }
	}

	/**
	 * The cancel button is disabled only when the service call did not throw. Nothing happens
	 * until the service is connected.
	 */
	public void cancelRestore() {
		try {
			if (restoreService != null) {
				restoreService.startRestore();
				binding.cancelButton.setEnabled(false);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "error occured...", e);
		}
	}
	
	@Override
	protected DialogParams getMessageDialogParams(int messageId) {
		DialogParams params;
		// Set for every messageId, including the ids handed to the superclass.
		dialogShown = true;
		
	    switch (messageId) {
	    case 33:
	    	params = new DialogParams();
	    	params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_occured_during_restore);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
	    case 34:
	    	params = new DialogParams();
	    	params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_file);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
	    default:
	    	return super.getMessageDialogParams(messageId);
	    }
	}
	
	@Override
	public void onPositiveResult(int messageId) {
		// Acknowledging either restore error dialog (33 or 34) continues to the result screen.
		// Other ids do nothing.
		switch (messageId) {
		case 33:
			openResultActivity();
			break;
		case 34:
			openResultActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeResult(int messageId) {
		// do nothing.
	}
	
	private void openResultActivity() {
		dialogShown = false;
        // Stores UTF-8 as zip_encoding before leaving. SINGLE_TOP with REORDER_TO_FRONT lets an
        // existing result activity in the task be brought forward instead of stacking another, and
        // finish removes this screen so it cannot be returned to.
        PreferenceHelper.putString(context, "zip_encoding", "UTF-8");
		Intent intent = new Intent(getApplicationContext(), PcRestoreResultActivity.class);
		intent.putExtra("uid", uid);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Returning false without calling the superclass skips the activity's default back
        // handling, so the back key does not leave the progress screen.
        case KeyEvent.KEYCODE_BACK:
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private boolean isServiceRunning() {
    	return ContextUtils.isServiceRunning(this, RestoreService.class);
	}
}
