/*
 * Shows one or two messages with up to two buttons, all chosen by intent extras, and returns the
 * caller's dialog_id with the result. The positive button finishes with RESULT_OK. The negative
 * button, the back key and any other way out finish with RESULT_CANCELED. onCreate presets that
 * cancelled result, so every exit path carries the id. When the caller passes cancelable=false,
 * the back key is swallowed and the dialog stays up.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import android.support.v4.widget.Space;

public class CommonInformationDialogActivity extends BaseActivity {
	private Button positiveButton;

	private Button negativeButton;

	private TextView messageView;

	private TextView secondMessageView;

	int dialogId;

	private boolean cancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_information);

		Intent intent = getIntent();
		// With no extra this is Integer.MIN_VALUE, and that value is echoed back unchanged in
		// every result.
		dialogId = intent.getIntExtra("dialog_id", Integer.MIN_VALUE);
		cancelable = intent.getBooleanExtra("cancelable", true);

		messageView = (TextView) findViewById(R.id.message);
		if (intent.hasExtra("message_res_id")) {
			messageView.setText(getString(intent.getIntExtra(
					"message_res_id", 0)));
		}
		secondMessageView = (TextView) findViewById(R.id.second_message);
		// A "second_message" string beats a resource id: with both present, the null check skips
		// the resource branch. With neither, the view is GONE so it takes no space.
		if (intent.hasExtra("second_message_res_id")
				&& intent.getStringExtra("second_message") == null) {
			secondMessageView.setText(getString(intent.getIntExtra(
					"second_message_res_id", 0)));
		}else if(intent.getStringExtra("second_message") != null){
			secondMessageView.setText(intent.getStringExtra("second_message"));
		}else {
			secondMessageView.setVisibility(View.GONE);
		}

		Space space = (Space) findViewById(R.id.space);

		positiveButton = (Button) findViewById(R.id.positive_button);
		// The extra's value is the label's string resource id, and its presence alone decides
		// whether the button shows.
		if (intent.hasExtra("has_positive_button_res_id")) {
			positiveButton.setText(getString(intent.getIntExtra(
					"has_positive_button_res_id", 0)));
			positiveButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("dialog_id", dialogId);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} else {
			positiveButton.setVisibility(View.GONE);
			// The gap between the buttons is only kept when both buttons show.
			space.setVisibility(View.GONE);
		}

		negativeButton = (Button) findViewById(R.id.negative_button);
		if (intent.hasExtra("has_negative_button_res_id")) {
			negativeButton.setText(getString(intent.getIntExtra(
					"has_negative_button_res_id", 0)));
			negativeButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("dialog_id", dialogId);
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});
		} else {
			negativeButton.setVisibility(View.GONE);
			space.setVisibility(View.GONE);
		}

		// Preset result so that finishing by any path other than a button still returns the dialog
		// id as RESULT_CANCELED.
		Intent result = new Intent();
		result.putExtra("dialog_id", dialogId);
		setResult(RESULT_CANCELED, result);
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	@Override
	protected void applyTheme() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Returning true consumes the back press, so default handling never runs and the
				// dialog cannot be closed this way.
				if (!cancelable) {
					return true;
				}
				Intent intent = new Intent();
				intent.putExtra("dialog_id", dialogId);
				setResult(RESULT_CANCELED, intent);
				break;
			}
		}
		// Other keys, and a back press when cancelable, get the default handling, which closes the
		// activity with the result set above.
		return super.dispatchKeyEvent(event);
	}
}
