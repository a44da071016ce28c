/*
 * Presents a dialog-styled screen for setting up the index-server account, with a help button, a
 * login button and a button that creates a temporary account. The temporary path runs
 * RequestAndSaveTempAccountTask. That task requests credentials, activates them, replaces the
 * stored account row in a database transaction and authorizes an online data store. It then opens
 * IndexTempAccountActivity, or shows message dialog 8 when any step recorded an error. The screen
 * hides itself while a child dialog or the progress dialog is in front and comes back through
 * showMe. A successful login, or any return from the temporary-account screen, ends this screen
 * with RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.IOException;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.OnlineDataStoreFactory;
import jp.co.milarix.backup.process.indexserver.ErrorInIndexServerException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.IndexTempAccountActivity;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.store.DataStoreSpi;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;

public class CsIndexAccountSettingDialogActivity extends BaseCustomModeActivity {

	private static final String TAG = "CsIndexAccountSettingDialogActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_index_account_setting_dialog);
		
		{
			ImageButton btnHelp = (ImageButton) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHelp(11);
				}
			});
		}
		
		{
			Button btnCreateTempIndexAccount = (Button) findViewById(R.id.btn_create_temp_index_account);
			btnCreateTempIndexAccount.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        // The network check runs on the UI thread before any task starts, so without a
			        // connection no progress dialog appears and only message dialog 6 is shown.
			        if (Util.isNetworkConnected(mContext)) {
			            new RequestAndSaveTempAccountTask().execute((Void)null);
			        } else {
			            showMessageDialog(6);
			        }
			    }
			});
		}
		
		{
	        Button btnLogin = (Button) findViewById(R.id.btn_login);
	        btnLogin.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Hidden before the login dialog starts; onActivityResult calls showMe for
	                // REQUEST_LOGIN_DIALOG whatever the result, so a cancelled login brings this
	                // screen back.
	                hideMe();
	                Intent intent = new Intent(mContext, CsIndexAccountLoginDialogActivity.class);
	                startActivityForResult(intent, REQUEST_LOGIN_DIALOG);
	            }
	        });
	    }
		
	}	
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	@Override
	protected BaseActivity.Builder onCreateMessageDialog(int id, Bundle args) {
		BaseActivity.Builder result = null;
		
		switch (id) {
		// Built for the task's onPostExecute when any step recorded an error; it cannot be
		// cancelled, and its OK listener does nothing, so this screen stays open for another try.
		case 8:
		    result = new BaseActivity.Builder();
			result.setCancelable(false);
			result.setTitleResId(R.string.title_authorize_failed);
			result.setMessageResId(R.string.message_authorize_failed);
			result.setIncoresId(android.R.drawable.ic_dialog_alert);
			result.setPositiveButton(R.string.button_ok, new BaseActivity.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
				}
			});
			break;
		default:
			// Other ids, such as 6 raised for a missing connection, are built by the base class.
			result = super.onCreateMessageDialog(id, args);
			break;
		}
		
		return result;
	}
	
	/**
	 * Distinct request codes let onActivityResult tell the two child screens apart.
	 */
	private static final int REQUEST_LOGIN_DIALOG = 10;
    private static final int REQUEST_DISPLAY_AND_SAVE_TEMP_ID = 41;
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
        case REQUEST_LOGIN_DIALOG:
        {
            // Restores the screen hidden by the login button handler before checking the result;
            // on RESULT_OK success is passed on to this screen's caller and it closes, otherwise
            // it stays for another choice.
            showMe();
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;
        }
        // The temporary-account screen is started only after the account was saved, so any return
        // from it, whatever its result code, finishes this screen with RESULT_OK.
        case REQUEST_DISPLAY_AND_SAVE_TEMP_ID:
            setResult(RESULT_OK);
            finish();
            break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private String getAccountTypeName(int type) {
        ResourceHelper rh = new ResourceHelper(this);
        return rh.getAccountTypeNameOf(type);
    }
    
    private class RequestAndSaveTempAccountTask extends AsyncTask<Void, Void, Intent> {
        
        /**
         * The presence of this key in the result Intent is the failure signal read by
         * onPostExecute; putExtra stores the key even when getLocalizedMessage returns null, so a
         * failure without a message still counts.
         */
        static final String EXTRA_ERROR = "error";
        
        /**
         * Created on the UI thread in onPreExecute and dismissed in onPostExecute.
         */
        private JSDialogFragment dialog;
        
        @Override
        protected void onPreExecute() {
            JSDialogFragment.Builder builder;
            builder = new JSDialogFragment.Builder();
            dialog = builder.setTitleResId(R.string.title_authorizing)
                    .setSpinnerVisible(true)
                    .setMessageResId(R.string.message_wait)
                    .setCancelable(false)
                    .build();
            // The progress dialog is shown before hideMe hides this screen, and onPostExecute
            // undoes both in the reverse order.
            dialog.show(getSupportFragmentManager(), TAG, true);
            hideMe();
        }
        
        @Override
        protected Intent doInBackground(Void... params) {
            // One Intent carries either the error extra or, on success, login_id and passwd; each
            // failing step returns it early, so later steps never run without an account.
            Intent result = new Intent();
            
            IndexClient client = new IndexClient();
            Pair<String, String> account;

            try {
                account = client.requestTemporaryAccount(mContext);
            } catch (IOException e) {
                Log.e(TAG, "failed to request temporary account.", e);
                result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
                return result;
            } catch (Exception e) {
                // as the login's task: any failure of the request (the server's address is a setting
                // that stays unset since the server's abolition) ends in the failure dialog
                Log.e(TAG, "failed to request temporary account.", e);
                result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
                return result;
            }
            
            try {
                // Reached only after the request succeeded, so account is assigned; IOException
                // and server errors are recorded the same way.
                client.activateTempAccount(mContext, account);
            } catch (IOException e) {
                Log.e(TAG, "failed to activate temporary account.", e);
                result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
                return result;
            } catch (ErrorInIndexServerException e) {
                Log.e(TAG, "failed to activate temporary account.", e);
                result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
                return result;
            }
            
            BackupDbOpenHelper helper = BackupDbOpenHelper.getInstance("internal");
            SQLiteDatabase db = helper.getWritableDatabase();
            // The transaction makes saveAccount's delete and create one unit.
            // setTransactionSuccessful is reached only if saving does not throw, and
            // endTransaction in finally then commits or rolls back, so a failed save leaves the
            // earlier row in place.
            db.beginTransaction();
            try {
                // The account type name comes from ResourceHelper for the fixed code passed here
                // and serves as the row key in AccountStore.
                saveAccount(db, getAccountTypeName(390), account.first, account.second);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "failed to store temporary account.", e);
                result.putExtra(EXTRA_ERROR, e.getLocalizedMessage());
                return result;
            } finally {
                db.endTransaction();
            }
            
            // The credentials are added only after the save committed, so a success result never
            // names an account that was not stored.
            result.putExtra("login_id", account.first);
            result.putExtra("passwd", account.second);

            DataStoreSpi dataStore = new OnlineDataStoreFactory(mContext,
                    300).create();
            // Authorization with the new credentials runs last, after all error checks, and
            // nothing from it is written into the result.
            dataStore.authorize(account.first, account.second);
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Intent result) {
            dialog.dismiss();
            // プログレス ダイアログ非表示後にこのアクティビティを復帰させる。
            showMe();
            
            if (!result.hasExtra(EXTRA_ERROR)) {
                Intent intent = new Intent(CsIndexAccountSettingDialogActivity.this, IndexTempAccountActivity.class);
                startActivityForResult(intent, REQUEST_DISPLAY_AND_SAVE_TEMP_ID);
            } else {
                showMessageDialog(8);
            }
        }
        
        /**
         * Replaces the stored account for type. If the lookup cursor has any row, the rows for
         * that type are deleted before the new one is created; otherwise the row is simply
         * created. It runs inside the caller's transaction and closes the cursor in finally even
         * when a store call throws.
         */
        private void saveAccount(SQLiteDatabase db, String type, String loginId, String passwd) {
            Cursor c = AccountStore.get(db, type);
            try {
                if (c.moveToFirst()) {
                    AccountStore.delete(db, type);
                    AccountStore.create(db, type, loginId, passwd);
                } else {
                    AccountStore.create(db, type, loginId, passwd);
                }
            } finally {
                c.close();
            }
        }
    }
}
