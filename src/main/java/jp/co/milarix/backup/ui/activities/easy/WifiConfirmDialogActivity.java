package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

/**
 * Wi-Fi に接続していないときに、そのまま続けるか Wi-Fi の設定をするかを確認するダイアログです。<br />
 * 結果は RESULT_OK と "extra_is_continue"（true: そのまま続ける, false: Wi-Fi の設定をする）で返します。
 * キャンセルした場合は RESULT_CANCELED です。
 */
public class WifiConfirmDialogActivity extends BaseDialogActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easy_wifi_confirm_dialog);

		findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(true);
			}
		});
		findViewById(R.id.button_wifi_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(false);
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void finishWith(boolean isContinue) {
		Intent intent = new Intent();
		intent.putExtra("extra_is_continue", isContinue);
		setResult(RESULT_OK, intent);
		finish();
	}
}
