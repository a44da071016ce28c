package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

/**
 * 移行データのパスワードを入力する画面です。<br />
 * "extra_pref_password" があれば入力欄に設定します。
 * OK で入力したパスワードを "extra_password" に入れて RESULT_OK を返します。戻る場合は RESULT_CANCELED です。
 */
public class ImportPasswordInputActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

	/** パスワード未入力 */
	private static final int DIALOG_EMPTY_PASSWORD = 1;

	private EditText passwordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easy_import_password_input);
		setupToolbar(R.string.title_password_input, true);

		passwordEditText = (EditText) findViewById(R.id.edit_password);
		String password = getIntent().getStringExtra("extra_pref_password");
		if (password != null) {
			passwordEditText.setText(password);
		}
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPassword();
			}
		});
	}

	private void confirmPassword() {
		String password = passwordEditText.getText().toString();
		if (TextUtils.isEmpty(password)) {
			showMessage(DIALOG_EMPTY_PASSWORD);
			return;
		}
		Intent result = new Intent();
		result.putExtra("extra_password", password);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected DialogParams getMessageDialogParams(int dialogId) {
		if (dialogId == DIALOG_EMPTY_PASSWORD) {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_empty_password);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		return super.getMessageDialogParams(dialogId);
	}

	@Override
	public void onPositiveResult(int dialogId) {
	}

	@Override
	public void onNegativeResult(int dialogId) {
	}
}
