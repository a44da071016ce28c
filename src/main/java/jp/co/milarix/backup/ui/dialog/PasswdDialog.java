/*
 * Asks for a password in one of two modes. In MODE_BACKUP the user types it twice and may reuse a
 * previous password read from shared preferences under the key given to the constructor. In
 * MODE_RESTORE the second field and both checkboxes are hidden. Settle runs validate, and only
 * when that passes does save hand the password and the store checkbox state to the listener before
 * dismissing; a failed check shows an alert and keeps this dialog open. Title, message and error
 * text set before onCreate are held in fields and applied once the views exist.
 */
package jp.co.milarix.backup.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.milarix.AbstractDialog;
import jp.co.milarix.backup.R;
import jp.co.milarix.util.Util;

public class PasswdDialog extends AbstractDialog{
	
	private OnSetPasswordListener mOnSetPasswordListener;
	
	/**
	 * Any mode value other than MODE_BACKUP takes the restore layout in onCreate.
	 */
	public static final int MODE_BACKUP = 1;
	public static final int MODE_RESTORE = 2;
	
	private int mMode;
	private String mTitle;
	private String mMessage;
	
	private String mErrorMessage;
	private TextView mTxtErrorMessage;
	
	private TextView mTxtTitle;
	private TextView mTxtMessage;
	private EditText mEdtPasswd1;
	private EditText mEdtPasswd2;
	private Button mBtnSettle;
	private Button mBtnCancel;
	private CheckBox mChkUsePrevPasswd;
	private CheckBox mChkStorePasswd;
	
	/**
	 * The dialog only reads this preference key; storing the password is left to the listener,
	 * which receives the store checkbox state.
	 */
	private String mPrevPasswdKey;
	private String mPrevPasswd;
	
	public PasswdDialog(Context context, String prevPasswdKey, int mode) {
		super(context);
		
		mPrevPasswdKey = prevPasswdKey;
		mMode = mode;
	}
	
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id= v.getId();
			
			switch (id) {
			case R.id.settle:
				if (validate()) {
					save();
					dismiss();
				}
				break;
			case R.id.cancel:
				cancel();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passwd_dialog);
		
		mTxtTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		mTxtMessage = (TextView)findViewById(R.id.message);
		mTxtErrorMessage = (TextView)findViewById(R.id.error_message);
		mTxtErrorMessage.setTextColor(mStyle.errorColor);
		mEdtPasswd1 = ((EditText)findViewById(R.id.passwd));
		mEdtPasswd2 = ((EditText)findViewById(R.id.passwd2));
		mBtnSettle = (Button)findViewById(R.id.settle);
		mBtnCancel = (Button)findViewById(R.id.cancel);
		mChkUsePrevPasswd = (CheckBox) findViewById(R.id.chkUsePrevPassword);
		mChkStorePasswd = (CheckBox) findViewById(R.id.chkStorePassword);
		
		mBtnSettle.setOnClickListener(mOnClick);
		mBtnCancel.setOnClickListener(mOnClick);
		mChkUsePrevPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking refills both fields with the previous password and unchecking clears
				// them, so the box switches between reuse and fresh entry.
				if (isChecked) {
					mEdtPasswd1.setText(mPrevPasswd);
					mEdtPasswd2.setText(mPrevPasswd);
				} else {
					mEdtPasswd1.setText(null);
					mEdtPasswd2.setText(null);
				}
			}
		});
		
		// In backup mode with a stored value, both fields are prefilled and the reuse box starts
		// checked; without one the box is hidden and the user must type a new password.
		if (mMode == MODE_BACKUP) {
			SharedPreferences pref = Util.getPref(getContext());
			if (pref.contains(mPrevPasswdKey)) {
				mPrevPasswd = pref.getString(mPrevPasswdKey, null);
				mEdtPasswd1.setText(mPrevPasswd);
				mEdtPasswd2.setText(mPrevPasswd);
				mChkUsePrevPasswd.setChecked(true);
			} else {
				mChkUsePrevPasswd.setChecked(false);
				mChkUsePrevPasswd.setVisibility(View.GONE);
			}
		} else {
			// Restore mode needs a single entry, so the confirmation field and its label are
			// hidden and both boxes are unchecked, which makes save report storePasswd as false.
			mEdtPasswd2.setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView2)).setVisibility(View.GONE);
			mChkStorePasswd.setChecked(false);
			mChkUsePrevPasswd.setChecked(false);
			mChkStorePasswd.setVisibility(View.GONE);
			mChkUsePrevPasswd.setVisibility(View.GONE);
		}
		
		// Reapplies values stored by setters that were called before the views existed.
		setHeaderTitle(mTitle);
		setMessage(mMessage);
		setErrorMessage(mErrorMessage);
	}

	private boolean validate() {
		boolean valid = false;
		String pass1 = mEdtPasswd1.getText().toString();
		String pass2 = mEdtPasswd2.getText().toString();
		// The match test only runs in backup mode, so in restore mode the hidden second field is
		// ignored. Examples: backup with abc and abd fails on mismatch; backup with both fields
		// empty passes the match and then fails the empty check; restore with an empty field fails
		// the empty check.
		if (!TextUtils.equals(pass1, pass2) && mMode == MODE_BACKUP) {
			new AlertDialog.Builder(getContext())
				.setTitle(R.string.title_passwd_error)
				.setMessage(R.string.message_wrong_password)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
		} else if (TextUtils.isEmpty(pass1)) {
			new AlertDialog.Builder(getContext())
				.setTitle(R.string.title_passwd_error)
				.setMessage(R.string.message_empty_password)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
		} else {
			valid = true;
		}
		return valid;
	}

	private void save() {
		String passwd = mEdtPasswd1.getText().toString();
		
		if (mOnSetPasswordListener != null) {
			mOnSetPasswordListener.onSetPassword(passwd, mChkStorePasswd.isChecked());
		}
	}
	
	public PasswdDialog setOnSetPasswordListener (OnSetPasswordListener listener) {
		mOnSetPasswordListener = listener;
		
		return this;
	}
	
	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	public PasswdDialog setHeaderTitle(int resId) {
		String title = getContext().getString(resId);
		return setHeaderTitle(title);
	}
	
	public PasswdDialog setHeaderTitle(String title) {
		mTitle = title;
		if (mTxtTitle != null) {
			mTxtTitle.setText(mTitle);
		}
		return this;
	}
	
	public PasswdDialog setMessage(String message) {
		mMessage = message;
		if (mTxtMessage != null) {
			mTxtMessage.setText(mMessage);
		}
		return this;
	}
	
	public PasswdDialog setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
		
		if (mTxtErrorMessage != null) {
			mTxtErrorMessage.setText(mErrorMessage);
			// A null or empty message hides the error view; any other text shows it.
			if(TextUtils.isEmpty(errorMessage)) {
				mTxtErrorMessage.setVisibility(View.GONE);
			} else {
				mTxtErrorMessage.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	
	public interface OnSetPasswordListener {
		void onSetPassword(String passwd, boolean storePasswd);
	}

}
