/*
 * Shows a dialog-styled screen whose title, message, icon and two buttons all come from intent
 * extras, and returns RESULT_OK or RESULT_CANCELED to the caller depending on which button was
 * pressed. When an optional extra is absent, its view is hidden instead of being filled.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.widget.Space;

public class CommonMessageDialogActivity extends BaseActivity {
	/**
	 * Res-id keys hold int resource ids. EXTRA_KEY_MESSAGE holds literal text and wins over the
	 * message resource id. EXTRA_KEY_CANCELABLE defaults to true when absent.
	 */
	public static final String EXTRA_KEY_TITLE_RES_ID = "title_res_id";
	public static final String EXTRA_KEY_ICON_RES_ID = "icon_res_id";
	public static final String EXTRA_KEY_MESSAGE_RES_ID = "message_res_id";
	public static final String EXTRA_KEY_MESSAGE = "message";
	public static final String EXTRA_KEY_CANCELABLE = "cancelable";
	public static final String EXTRA_KEY_POSITIVE_BUTTON_RES_ID = "has_positive_button_res_id";
	public static final String EXTRA_KEY_NEGATIVE_BUTTON_RES_ID = "has_negative_button_res_id";
	
	@SuppressWarnings("unused")
	private static final String TAG = CommonMessageDialogActivity.class.getSimpleName();

    private TextView mTitle;
    private ImageView mIcon;
    private TextView mMessage;
    private Button mBtnPositive;
    private Button mBtnNegative;

    private boolean mCancelable;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_default);
		
		Intent intent = getIntent();
		mCancelable = intent.getBooleanExtra(EXTRA_KEY_CANCELABLE, true);

		mTitle = (TextView) findViewById(R.id.title);
		if (intent.hasExtra(EXTRA_KEY_TITLE_RES_ID)) {
			mTitle.setText(getString(intent.getIntExtra(EXTRA_KEY_TITLE_RES_ID, 0)));
		}
		
		Space space = (Space)findViewById(R.id.space);
		
		mMessage = (TextView) findViewById(R.id.message);
		// The resource id is used only when no literal string was passed, so sending both shows
		// the string. With neither, the layout's own text stays.
		if (intent.hasExtra(EXTRA_KEY_MESSAGE_RES_ID)
				&& intent.getStringExtra(EXTRA_KEY_MESSAGE) == null) {
			mMessage.setText(getString(intent.getIntExtra(EXTRA_KEY_MESSAGE_RES_ID, 0)));
		} else if (intent.getStringExtra(EXTRA_KEY_MESSAGE) != null) {
			mMessage.setText(intent.getStringExtra(EXTRA_KEY_MESSAGE));
		}
		
		mBtnPositive = (Button) findViewById(R.id.positive_button);
		// A button appears only when its label extra is present. Pressing it sets the result and
		// finishes.
		if (intent.hasExtra(EXTRA_KEY_POSITIVE_BUTTON_RES_ID)) {
			mBtnPositive.setText(getString(intent.getIntExtra(EXTRA_KEY_POSITIVE_BUTTON_RES_ID, 0)));
			mBtnPositive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			mBtnPositive.setVisibility(View.GONE);
			// The spacer is hidden as soon as either button is missing, so it stays only when both
			// buttons show.
			space.setVisibility(View.GONE);
		}

		mBtnNegative = (Button) findViewById(R.id.negative_button);
		if (intent.hasExtra(EXTRA_KEY_NEGATIVE_BUTTON_RES_ID)) {
			mBtnNegative.setText(getString(intent.getIntExtra(EXTRA_KEY_NEGATIVE_BUTTON_RES_ID, 0)));
			mBtnNegative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		} else {
			mBtnNegative.setVisibility(View.GONE);
			space.setVisibility(View.GONE);
		}
		
		mIcon = (ImageView) findViewById(R.id.icon);
		if (intent.hasExtra(EXTRA_KEY_ICON_RES_ID)) {
			mIcon.setImageResource(intent.getIntExtra(EXTRA_KEY_ICON_RES_ID, 0));
		} else {
			mIcon.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}
	
	/**
	 * Empty and without a super call, so the base applyTheme is not run for this dialog.
	 */
	@Override
	protected void applyTheme() {
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Only the back key-down is consumed when not cancelable. Every other event goes
				// to the default dispatch.
				if (!mCancelable)
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
