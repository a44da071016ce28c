/*
 * Confirmation dialog that, on OK, calls uploadPendingCharge on the model and, when that returns
 * true, clears locally cached backup history. It then reports the outcome in a toast and closes.
 * The work runs in an AsyncTask: onPreExecute shows a wait dialog, doInBackground maps every
 * outcome and every exception to a string resource, and onPostExecute dismisses the dialog, shows
 * the toast and finishes. The JS3Model created in onCreate is shared with the task and closed in
 * onDestroy.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model.js3.JS3BackupHistoryCacheModel;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;

public class BackupFileDeleteActivity extends BaseDialogActivity2 {
	
	private static final String TAG = BackupFileDeleteActivity.class.getSimpleName();
	
	private Button cancelButton;
	private Button okButton;

	private JS3Model model;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.easy_backup_file_delete);
		
	    setupButtons();
	
	    model = new JS3Model();
	    model.isDeviceIdMissing(context);
	}
	
	@Override
	protected void onDestroy() {
		model.closeChargeApi();
		
		super.onDestroy();
	}

	private void setupButtons() {
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DeleteTask().execute();
			}
		});
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down is consumed here and never reaches super, so the default Back handling
        // that would close this dialog does not start, including while a delete is running.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
        		event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

	@Override
	protected boolean shouldHideContent() {
		return true;
	}
	
	private class DeleteTask extends AsyncTask<Void, Void, Pair<Boolean, Integer>>  {
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_wait);
		}

		@Override
		protected Pair<Boolean, Integer> doInBackground(Void... params) {
			try {
				if (model.isDeviceIdMissing(context)) {
					return new Pair<Boolean, Integer>(false, R.string.message_no_upload_easy_backup);
				}
				
				if (model.uploadPendingCharge()) {
				    SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
				    // The two database deletes commit together only if setTransactionSuccessful is
				    // reached. An exception from any of the three calls skips it, so
				    // endTransaction rolls the database deletes back and the exception is mapped
				    // to a message by the catches below.
				    db.beginTransaction();
				    try {
				        JS3BackupHistoryCacheModel.deleteLastBackupTime(new JS3Model(), context);
	                    JS3BackupHistoryCacheModel.deleteStandardAppData(db);
	                    JS3BackupHistoryCacheModel.deleteMediaData(db);
	                    
	                    db.setTransactionSuccessful();
				    } finally {
				        db.endTransaction();
				    }
				    return new Pair<Boolean, Integer>(true, R.string.message_delete_success_from_backupserver);
				}
				
				if (model.isUploaded()) {
					return new Pair<Boolean, Integer>(false, R.string.message_already_deleted_file);
				} else {
					return new Pair<Boolean, Integer>(false, R.string.message_no_upload_easy_backup);
				}
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return new Pair<Boolean, Integer>(false, R.string.message_charge_account_deleted);
			} catch (JS3NoContentException e) {
				return new Pair<Boolean, Integer>(false, R.string.message_already_deleted_file);
			} catch (IOException e) {
				return new Pair<Boolean, Integer>(false, R.string.message_error_not_connection_for_backupserver);
			} catch (Exception e) {
				return new Pair<Boolean, Integer>(false, R.string.message_error_easy_transfer_other);
			}
		}
		
		@Override
		protected void onPostExecute(Pair<Boolean, Integer> result) {
			showResult(result);
		}
		
		protected void showResult(Pair<Boolean, Integer> result) {
			dismissDialogFragment();
			// result.second is a string resource id, unboxed into the resource-id overload of
			// makeText.
			Toast.makeText(context, result.second, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
