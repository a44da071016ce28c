/*
 * Builds a generic dialog screen from intent extras: title, message, icon and up to two buttons
 * come from resource ids. A button or icon without its extra is hidden, and a missing title or
 * message keeps the layout's text. Each result set here carries the dialog_id extra so the caller
 * can tell dialogs apart. onCreate presets RESULT_CANCELED, the positive button replaces it with
 * RESULT_OK, and the negative button and the back key set RESULT_CANCELED again. When cancelable
 * is false the back key does nothing.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.R;

/**
 * エラーダイアログ表示Activity
 */
public class CommonErrorDialogActivity extends BaseDialogActivity2 {

	private int dialogId;
	private boolean cancelable;
	private boolean linkable;

	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private ImageView iconView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.common_error_dialog_activity);

		Intent intent = getIntent();

		// Integer.MIN_VALUE is the dialog_id reported back when the caller passed none.
		dialogId = intent.getIntExtra("dialog_id", Integer.MIN_VALUE);

		cancelable = intent.getBooleanExtra("cancelable", true);

		linkable = intent.getBooleanExtra("linkable", false);

		titleView = (TextView) findViewById(R.id.title);
		if (intent.hasExtra("title_res_id")) {
			titleView.setText(getString(intent.getIntExtra("title_res_id", 0)));
		}

		// リンク先を有効にする場合はtrue
		messageView = (TextView) findViewById(R.id.message);
		// The link mask is set before the text is assigned, so web links, e-mail addresses, phone
		// numbers and map addresses in the message become tappable.
		if (linkable) {
			messageView.setAutoLinkMask(Linkify.ALL);
		}
		// A message string extra wins over message_res_id; with neither, the layout's own text
		// stays.
		if (intent.hasExtra("message_res_id") && intent.getStringExtra("message") == null) {
			messageView.setText(getString(intent.getIntExtra("message_res_id", 0)));
		} else if (intent.getStringExtra("message") != null) {
			messageView.setText(intent.getStringExtra("message"));
		}

		positiveButton = (Button) findViewById(R.id.positive_button);
		// The button extras hold the label's string resource id under the keys
		// has_positive_button_res_id and has_negative_button_res_id.
		if (intent.hasExtra("has_positive_button_res_id")) {
			positiveButton.setText(getString(intent.getIntExtra("has_positive_button_res_id", 0)));
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("dialog_id", dialogId);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		} else {
			// ボタン未設定の場合はGone
			positiveButton.setVisibility(View.GONE);
		}

		negativeButton = (Button) findViewById(R.id.negative_button);
		if (intent.hasExtra("has_negative_button_res_id")) {
			negativeButton.setText(getString(intent.getIntExtra("has_negative_button_res_id", 0)));
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("dialog_id", dialogId);
					setResult(RESULT_CANCELED, data);
					finish();
				}
			});
		} else {
			// ボタン未設定の場合はGone
			negativeButton.setVisibility(View.GONE);
		}

		// アイコンがある場合は配置
		iconView = (ImageView) findViewById(R.id.icon);
		if (intent.hasExtra("icon_res_id")) {
			iconView.setImageResource(intent.getIntExtra("icon_res_id", 0));
		} else {
			// アイコン未設定の場合はGone
			iconView.setVisibility(View.GONE);
		}

		// Presetting a cancelled result means that closing by any route other than the positive
		// button still reports RESULT_CANCELED together with the dialog id.
		Intent data = new Intent();
		data.putExtra("dialog_id", dialogId);
		// デフォルトはキャンセル
		setResult(RESULT_CANCELED, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				// Returning true consumes the back press before the base class sees it, so the
				// dialog stays open.
				if (!cancelable) {
					return true;
				}

				Intent data = new Intent();
				data.putExtra("dialog_id", dialogId);
				setResult(RESULT_CANCELED, data);
				break;
			}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected boolean shouldHideContent() {
		return true;
	}

}
