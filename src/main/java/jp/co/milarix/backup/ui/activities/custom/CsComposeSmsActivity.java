/*
 * Stands in for an SMS compose screen: it reports RESULT_CANCELED to its caller and finishes at
 * once without showing anything.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.os.Bundle;

import jp.co.milarix.backup.ui.activities.BaseDialogActivity;

/**
 * SMS作成アクティビティの代替です。<br />
 * 起動されると結果をキャンセルとして直ちに終了します。
 */
public class CsComposeSmsActivity extends BaseDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setResult(RESULT_CANCELED);
		finish();
	}
}
