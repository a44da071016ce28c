/*
 * Asks for a password for a backup or a restore and hands it to a listener together with whether
 * to store it. Backup mode shows a confirmation field and, when the preferences hold the given
 * key, prefills both fields and offers a checkbox to reuse that value; restore mode hides the
 * confirmation field, its label and both checkboxes, unchecked. Title, message and error text can
 * be set before or after creation through chainable setters, and onCreate applies the stored
 * values. Settle runs validate, then save, then dismiss.
 */
package jp.co.milarix.backup;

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
import jp.co.milarix.util.Util;

public class PasswdDialog extends AbstractDialog {
    public static final int MODE_BACKUP = 1;
    public static final int MODE_RESTORE = 2;

    private String mPrevPasswdKey;
    private String mTitle;
    private String mMessage;
    private String mErrorMessage;
    private TextView mTxtTitle;
    private TextView mTxtMessage;
    private TextView mTxtErrorMessage;
    private String mPrevPasswd;
    private EditText mEdtPasswd1;
    private EditText mEdtPasswd2;
    private Button mBtnSettle;
    private Button mBtnCancel;
    private CheckBox mChkUsePrevPasswd;
    private CheckBox mChkStorePasswd;
    private int mMode;
    private OnSetPasswordListener mOnSetPasswordListener;
    
    /**
     * On a failed validation the dialog stays open behind the alert so the user can correct the
     * input.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
        }
    };
    
    /**
     * prevPasswdKey names the preference entry read for the previous password; any mode other than
     * MODE_BACKUP gets the restore layout.
     */
    public PasswdDialog(Context context, String prevPasswdKey, int mode) {
        super(context);
        mPrevPasswdKey = prevPasswdKey;
        mMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove the title space
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.passwd_dialog);
        mTxtTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        mTxtMessage = (TextView) findViewById(R.id.message);
        mTxtErrorMessage = (TextView) findViewById(R.id.error_message);
        mTxtErrorMessage.setTextColor(mStyle.error_color);
        mEdtPasswd1 = (EditText) findViewById(R.id.passwd);
        mEdtPasswd2 = (EditText) findViewById(R.id.passwd2);
        mBtnSettle = (Button) findViewById(R.id.settle);
        mBtnCancel = (Button) findViewById(R.id.cancel);
        mChkUsePrevPasswd = (CheckBox) findViewById(R.id.chkUsePrevPassword);
        mChkStorePasswd = (CheckBox) findViewById(R.id.chkStorePassword);
        
        mBtnSettle.setOnClickListener(mOnClick);
        mBtnCancel.setOnClickListener(mOnClick);
        
        // Registered before the checkbox state is set below, so setChecked(true) in backup mode
        // also runs this and refills the fields; unchecking clears both.
        mChkUsePrevPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    mEdtPasswd1.setText(mPrevPasswd);
                    mEdtPasswd2.setText(mPrevPasswd);
                } else {
                    mEdtPasswd1.setText(null);
                    mEdtPasswd2.setText(null);
                }
            }
        });
        
        if (mMode == MODE_BACKUP) {
            final SharedPreferences pref = Util.getPref(getContext());
            // The reuse checkbox is shown only when the key exists; otherwise it is hidden and
            // nothing is prefilled.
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
            // Unchecking the store checkbox here makes save always report storePasswd as false in
            // restore mode.
            mEdtPasswd2.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView2)).setVisibility(View.GONE);
            mChkUsePrevPasswd.setChecked(false);
            mChkStorePasswd.setChecked(false);
            mChkUsePrevPasswd.setVisibility(View.GONE);
            mChkStorePasswd.setVisibility(View.GONE);
        }

        // Reapplies values given before the views existed.
        setHeaderTitle(mTitle);
        setMessage(mMessage);
        setErrorMessage(mErrorMessage);
    }

    /**
     * Passes only a non-empty password that, in backup mode, equals the confirmation; e.g. backup
     * with abc and abd shows the mismatch alert, while restore ignores the hidden second field.
     * The mismatch check runs first, so two empty backup fields pass it and then hit the
     * empty-password alert.
     */
    private boolean validate() {
        boolean noValidationError = false;
        String pass1 = mEdtPasswd1.getText().toString();
        String pass2 = mEdtPasswd2.getText().toString();

        if (!TextUtils.equals(pass1, pass2) && mMode == MODE_BACKUP) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.title_passwd_error)
                    .setMessage(R.string.message_wrong_password)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        } else if (TextUtils.isEmpty(pass1)) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.title_passwd_error)
                    .setMessage(R.string.message_empty_password)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        } else {
            noValidationError = true;
        }
        
        return noValidationError;
    }

    /**
     * Reads only the first field, which validate has found non-empty; with no listener set the
     * password goes nowhere.
     */
    private void save() {
        String passwd = mEdtPasswd1.getText().toString();
        
        if (mOnSetPasswordListener != null) {
            mOnSetPasswordListener.onSetPassword(passwd, mChkStorePasswd.isChecked());
        }
    }

    public PasswdDialog setOnSetPasswordListener(OnSetPasswordListener listener) {
        mOnSetPasswordListener = listener;
        return this;
    }

    /**
     * Resolves the string resource with the dialog's context and delegates to the String overload.
     */
    public PasswdDialog setHeaderTitle(int resId) {
        String title = this.getContext().getString(resId);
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
    
    /**
     * Before onCreate only the value is kept; once the view exists, empty or null text hides it
     * and anything else shows it.
     */
    public PasswdDialog setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
        if (mTxtErrorMessage != null) {
            mTxtErrorMessage.setText(mErrorMessage);
            if (TextUtils.isEmpty(errorMessage)) {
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
