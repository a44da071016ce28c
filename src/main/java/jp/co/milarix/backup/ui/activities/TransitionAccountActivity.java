/*
 * Lets the user turn the stored temporary index-server account into a formal one. onCreate fills
 * and locks the current-account fields from the first stored index account, but only when the
 * current account type is 390. Otherwise it shows an error dialog whose OK closes the screen. The
 * transition button starts TransitionTask, which sends both credential pairs to
 * IndexClient.performMigration. On success it swaps the stored accounts in one database
 * transaction and finishes with RESULT_OK. On failure onPostExecute maps the returned exception to
 * one of two error dialogs, and all dialogs are managed ones created in onCreateDialog from the
 * DIALOG_ ids.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.indexserver.AuthenticationFailedException;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.security.AccountStore;
import jp.co.milarix.security.AccountsColumns;
import jp.co.milarix.util.Pair;

public class TransitionAccountActivity extends AbstractActivity implements
        View.OnClickListener {
	private TextView mTxtCreateAccount;

	private TextView mTxtHistoryServer;

	private EditText mTxtPresentAccount;

	private EditText mTxtPresentPassword;

	private EditText mTxtTransitionAccount;

	private EditText mTxtTransitionPassword;

	private Button mBtnTransition;

	private Button mBtnCancel;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog, so each must stay distinct.
	 */
	private static final int DIALOG_PROGRESS = 1;
	private static final int DIALOG_TRANSITION_FAILED = 2;
	private static final int DIALOG_AUTHENTICATION_FAILED = 3;
	private static final int DIALOG_TEMP_ACCOUNT_NOT_FOUND = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transition_account);
        
        // The window is stretched to fill the screen after setContentView has attached the layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

        // init must run first, because the model check and account fill below use the fields it
        // binds.
        init();
        
        // On one device model only, the two current-account fields get black text. This is set
        // before they may be disabled below.
        if ("L-01D".equals(Build.MODEL)) {
        	mTxtPresentAccount.setTextColor(Color.BLACK);
        	mTxtPresentPassword.setTextColor(Color.BLACK);
        }

		// The null check guards the unboxing in the comparison, so a missing type goes to the
		// error dialog instead of a NullPointerException.
		Integer type = AppUtil.getCurrentIndexAccountType(this);
		// 390: temporary account type
		if (type != null && type == 390) {
			// Only the first account is used. Its fields are disabled so TransitionTask sends
			// exactly the stored temporary credentials.
			List<ContentValues> accounts = AppUtil.getIndexAccounts(this);
			if (!accounts.isEmpty()) {
				mTxtPresentAccount.setText(accounts.get(0).getAsString(
						AccountsColumns.LOGIN_ID.name));
				mTxtPresentAccount.setEnabled(false);
				mTxtPresentPassword.setText(accounts.get(0).getAsString(
						AccountsColumns.PASSWD.name));
				mTxtPresentPassword.setEnabled(false);
				// Focus moves to the new-account field, the first one the user still has to fill.
				mTxtTransitionAccount.requestFocusFromTouch();
			} else {
				// Invalid state.
				showDialog(DIALOG_TEMP_ACCOUNT_NOT_FOUND);
			}
		} else {
			// Invalid state.
			showDialog(DIALOG_TEMP_ACCOUNT_NOT_FOUND);
		}
    }

    private void init() {
        mTxtCreateAccount = (TextView) findViewById(R.id.txtCreateAccount);
        mTxtHistoryServer = (TextView) findViewById(R.id.txtBackupHistoryServer);

        mTxtPresentAccount = (EditText) findViewById(R.id.txt_present_account);
        mTxtPresentPassword = (EditText) findViewById(R.id.txt_present_password);
        mTxtTransitionAccount = (EditText) findViewById(R.id.txt_transition_account);
        mTxtTransitionPassword = (EditText) findViewById(R.id.txt_transition_password);

        mBtnTransition = (Button) findViewById(R.id.btn_transition);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);

        mBtnTransition.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        
    	// The view's existing text is wrapped in an HTML anchor to a URI from resources.
    	// LinkMovementMethod is what makes a tap on the resulting span open it.
    	Uri uri = Uri.parse(getString(R.string.uri_jsbackup_web));
		String text = mTxtHistoryServer.getText().toString();
		String link = "<a href=\"" + uri.toString() + "\">" + text + "</a>";
		Spanned span = Html.fromHtml(link);
		mTxtHistoryServer.setText(span);
		// mStyle is inherited from AbstractActivity and gives both links the same colour.
		mTxtHistoryServer.setTextColor(mStyle.linkColor);
		mTxtHistoryServer.setMovementMethod(LinkMovementMethod.getInstance());
    	
		// The same wrapping is repeated for the account-creation link with its own URI.
		uri = Uri.parse(getString(R.string.uri_account_index));
		text = mTxtCreateAccount.getText().toString();
		span = Html.fromHtml("<a href=\"" + uri.toString() + "\">" + text
				+ "</a>");
		mTxtCreateAccount.setText(span);
		mTxtCreateAccount.setTextColor(mStyle.linkColor);
		mTxtCreateAccount.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_transition) {
            // The task takes no real input; it reads the four fields itself.
            new TransitionTask().execute((Void)null);
        } else if (id == R.id.btn_cancel) {
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this once per id and reuses the dialog afterwards. Unknown ids fall
        // through to the superclass.
        Dialog dialog;
        switch (id) {
        case DIALOG_PROGRESS:
		{
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			// The progress dialog cannot be cancelled, so it stays up until
			// TransitionTask.onPostExecute dismisses it.
			dlg.setCancelable(false);
			dlg.setTitle(R.string.title_transitioning_indexserver_account);
			dlg.setMessage(getString(R.string.message_transition_indexserver_account));
		}
            break;
        // Both failure dialogs only dismiss on OK, leaving the form open for another try.
        case DIALOG_TRANSITION_FAILED:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.word_error)
			.setMessage(R.string.message_failed_to_transition_indexserver_account)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
            break;
        case DIALOG_AUTHENTICATION_FAILED:
        	dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.title_authorize_failed)
            .setMessage(R.string.message_authorize_failed)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();
            break;
		// Unlike the other error dialogs, OK here closes the activity, since there is no temporary
		// account to migrate.
		case DIALOG_TEMP_ACCOUNT_NOT_FOUND:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.word_error)
					.setMessage(R.string.message_temp_account_not_found)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									TransitionAccountActivity.this.finish();
								}
							}).create();
		        break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * A null result means the migration and the local account swap both completed; otherwise the
     * exception thrown by the migration is returned.
     */
    class TransitionTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_PROGRESS);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // In each pair, first holds the login id and second the password, as read from the
            // current field text.
            Pair<String, String> tempAccount = new Pair<String, String>(mTxtPresentAccount.getText().toString(),
                    mTxtPresentPassword.getText().toString());
            final Pair<String, String> formalAccount =
                    new Pair<String, String>(mTxtTransitionAccount.getText().toString(),
                            mTxtTransitionPassword.getText().toString());

            IndexClient client = new IndexClient();
            // Any exception from the migration is returned rather than thrown, so the local
            // accounts are left untouched when the server step fails.
            try {
                client.performMigration(TransitionAccountActivity.this,
                        tempAccount, formalAccount);
            } catch (Exception e) {
            	return e;
            }
            
            ResourceHelper resHelper = new ResourceHelper(getApplicationContext());
            SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
            // The deletes and the create commit together only if setTransactionSuccessful is
            // reached. If any of them throws, endTransaction rolls all of them back.
            db.beginTransaction();
            try {
            	// replace the temporary account (390) with the formal one (300)
	            AccountStore.delete(db, resHelper.getAccountTypeNameOf(390));
	            // Both types are cleared before the formal account is created from the new
	            // credentials.
	            AccountStore.delete(db, resHelper.getAccountTypeNameOf(300));
            	AccountStore.create(db, resHelper.getAccountTypeNameOf(300),
            			formalAccount.first, formalAccount.second);
            	db.setTransactionSuccessful();
            } finally {
            	db.endTransaction();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            // The progress dialog is dismissed first on both the success and the failure path.
            dismissDialog(DIALOG_PROGRESS);
            if (result != null) {
            	// AuthenticationFailedException gets its own dialog; any other exception gets the
            	// generic transition-failure dialog.
            	if (result instanceof AuthenticationFailedException) {
            		showDialog(DIALOG_AUTHENTICATION_FAILED);
            	} else {
            		showDialog(DIALOG_TRANSITION_FAILED);
            	}
            } else {
                // RESULT_OK with no data tells the caller the migration finished.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
