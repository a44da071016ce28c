/*
 * Shows a message dialog configured entirely by intent extras and finishes with RESULT_OK or
 * RESULT_CANCELED depending on the button pressed. Texts come from resource ids, except that the
 * second message may also be a raw string. Each button appears only when its resource-id extra is
 * present, and the cancelable flag decides whether the back key works.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.widget.Space;

/**
 * 何かメッセージを表示するための共通のActivity。
 * ボタンを一つにするか、二つにするかは呼び出し側が決める。
 * 呼び出し側はテキストの表示を制御したい場合はリソースIDを渡す。
 * 
 */
public class CommonInformationDialogActivity extends BaseActivity {
	private static final String TAG = CommonInformationDialogActivity.class
			.getSimpleName();
	
	public static final String EXTRA_KEY_CANCELABLE = "cancelable";
	public static final String EXTRA_KEY_MESSAGE_RES_ID = "message_res_id";
	public static final String EXTRA_KEY_SECOND_MESSAGE_RES_ID = "second_message_res_id";
	public static final String EXTRA_KEY_SECOND_MESSAGE = "second_message";
	public static final String EXTRA_KEY_POSITIVE_BUTTON_RES_ID = "has_positive_button_res_id";
	public static final String EXTRA_KEY_NEGATIVE_BUTTON_RES_ID = "has_negative_button_res_id";
	
	/**
	 * Read from EXTRA_KEY_CANCELABLE with a default of true; dispatchKeyEvent checks it.
	 */
	private boolean mCancelable;

	private TextView mMessage;
	private TextView mSecondMessage;
	private Button mBtnPositive;
	private Button mBtnNegative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_information);

		Intent it = getIntent();
		mCancelable = it.getBooleanExtra(EXTRA_KEY_CANCELABLE, true);

		mMessage = (TextView) findViewById(R.id.message);
		if (it.hasExtra(EXTRA_KEY_MESSAGE_RES_ID)) {
			mMessage.setText(getString(it.getIntExtra(EXTRA_KEY_MESSAGE_RES_ID,
					0)));
		}

		mSecondMessage = (TextView) findViewById(R.id.second_message);
		// A raw second-message string takes precedence over its resource id. With neither extra,
		// the view is removed from the layout.
		if (it.hasExtra(EXTRA_KEY_SECOND_MESSAGE_RES_ID)
				&& it.getStringExtra(EXTRA_KEY_SECOND_MESSAGE) == null) {
			mSecondMessage.setText(getString(it.getIntExtra(
					EXTRA_KEY_SECOND_MESSAGE_RES_ID, 0)));
		} else if (it.getStringExtra(EXTRA_KEY_SECOND_MESSAGE) != null) {
			mSecondMessage.setText(it.getStringExtra(EXTRA_KEY_SECOND_MESSAGE));
		} else {
			mSecondMessage.setVisibility(View.GONE);
		}

		// The gap between the buttons is hidden as soon as either button is absent.
		final Space space = (Space) findViewById(R.id.space);
		mBtnPositive = (Button) findViewById(R.id.positive_button);
		if (it.hasExtra(EXTRA_KEY_POSITIVE_BUTTON_RES_ID)) {
			mBtnPositive.setText(getString(it.getIntExtra(
					EXTRA_KEY_POSITIVE_BUTTON_RES_ID, 0)));
			mBtnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Neither button attaches result data; the caller learns only the result code.
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			mBtnPositive.setVisibility(View.GONE);
			space.setVisibility(View.GONE);
		}

		mBtnNegative = (Button) findViewById(R.id.negative_button);
		if (it.hasExtra(EXTRA_KEY_NEGATIVE_BUTTON_RES_ID)) {
			mBtnNegative.setText(getString(it.getIntExtra(
					EXTRA_KEY_NEGATIVE_BUTTON_RES_ID, 0)));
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
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	@Override
	protected void applyTheme() {

	}

	/**
	 * Activityにdispatchされるキーイベントを制御する。backキーでキャンセルできない場合にキーイベントを抑制する。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Only ACTION_DOWN of the back key is swallowed, and only when the dialog is not
		// cancelable. Key-up events and all other keys go to the superclass. When the dialog is
		// cancelable, back uses the default handling, which leaves the result at RESULT_CANCELED.
		switch (keyEvent.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (!mCancelable) {
					return true;
				}
			}
			break;
		}

		return super.dispatchKeyEvent(keyEvent);
	}
}
