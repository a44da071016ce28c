/*
 * Shows a dialog-style screen whose texts and button come from intent extras. The message comes
 * from a string resource id, the second message from a literal string or a resource id, and the
 * optional positive button returns RESULT_OK with the caller's dialog_id, so one caller can tell
 * several dialogs apart. When the cancelable extra is false, Back is swallowed.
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

/**
 * 自由度の高いダイアログのクラスです。
 * 呼び出し時に、メッセージIDやボタンのIDを Intent に付与します。
 */
public class CommonExclamationDialogActivity extends BaseActivity {

	/**
	 * From the 'cancelable' extra, true by default; read by dispatchKeyEvent.
	 */
	private boolean cancelable;

	private TextView messageView;
	
	private TextView secondMessageView;

	private Button positiveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exclamation);

		// 引数等の取得
		final Intent intent = getIntent();

		// キャンセル可否
		cancelable = intent.getBooleanExtra("cancelable", true);

    	messageView = (TextView) findViewById(R.id.message);
    	// Without message_res_id the layout's own text stays.
    	if(intent.hasExtra("message_res_id")) {
    		messageView.setText(getString(intent.getIntExtra("message_res_id",0)));
    	}

		secondMessageView = (TextView) findViewById(R.id.second_message);
		// A literal second_message wins over second_message_res_id; e.g. only the resource id set
		// shows that resource, and with neither the view is hidden.
		if(intent.hasExtra("second_message_res_id") && intent.getStringExtra("second_message") == null){
			secondMessageView.setText(getString(intent.getIntExtra("second_message_res_id",0)));
		} else if(intent.getStringExtra("second_message") != null){
			secondMessageView.setText(intent.getStringExtra("second_message"));
		} else {
			secondMessageView.setVisibility(View.GONE);
		}
		// findViewById can return null for the space, so it is checked before use.
		final Space space = (Space) findViewById(R.id.space);
		
		positiveButton = (Button) findViewById(R.id.positive_button);
    	// The extra holds the button's label resource id; without it the button and the space are
    	// both gone.
    	if(intent.hasExtra("has_positive_button_res_id")) {
    		positiveButton.setText(getString(intent.getIntExtra("has_positive_button_res_id", 0)));
    		positiveButton.setOnClickListener(new ExclamationPositiveListener(this));
    	} else {
    		positiveButton.setVisibility(View.GONE);
    		if(space != null){
    			space.setVisibility(View.GONE);
    		}
    	}

	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

	@Override
	protected void applyTheme() {
		return;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When not cancelable only the ACTION_DOWN of Back is consumed; other keys and actions
			// take the default path.
			if (action == KeyEvent.ACTION_DOWN && !cancelable) {
				// キャンセル可フラグが立っていなければ処理しない。
				return true;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * OK ボタンのリスナ。ダイアログIDを付けて RESULT_OK を返し、ダイアログを閉じます。
	 */
	private static class ExclamationPositiveListener implements View.OnClickListener {
		private final CommonExclamationDialogActivity activity;

		ExclamationPositiveListener(CommonExclamationDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Without a dialog_id extra the result carries Integer.MIN_VALUE.
			intent.putExtra("dialog_id", activity.getIntent().getIntExtra("dialog_id", Integer.MIN_VALUE));
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}
	}
}
