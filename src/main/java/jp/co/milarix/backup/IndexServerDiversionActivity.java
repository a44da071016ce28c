/*
 * Asks the user whether to use the index server. Choosing yes opens IndexAccountActivity with the
 * temporary-account extra. A successful login stores use_indexserver as true and send_indexdata
 * from the checkbox, then finishes with RESULT_OK. Choosing no finishes without setting a result.
 * Whenever the activity finishes, onPause stores "first_backp" as false.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.util.Util;
import jp.co.milarix.widget.ButtonView;

public class IndexServerDiversionActivity extends AbstractActivity {

	private static final int REQUEST_LOGIN = 0;

	private SharedPreferences mPref;
	private ButtonView mBtnIndexServerUse;
	private ButtonView mBtnIndexServerNo;
	private TextView mTxtTermsAndConditions;
	private CheckBox mChkSaveIndexInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index_server_diversion);

		mPref = Util.getPref(this);
		mBtnIndexServerUse = (ButtonView) findViewById(R.id.index_server_use);
		mBtnIndexServerNo = (ButtonView) findViewById(R.id.index_server_no);
		mChkSaveIndexInfo = (CheckBox) findViewById(R.id.chkSaveIndexInfo);

		mBtnIndexServerUse.setOnClickListener(mOnClick);
		mBtnIndexServerNo.setOnClickListener(mOnClick);

		mTxtTermsAndConditions = (TextView) findViewById(R.id.txt_terms_and_condition);
		mTxtTermsAndConditions.setOnClickListener(mOnClick);
		mTxtTermsAndConditions.setTextColor(mStyle.linkColor);
		// The checkbox starts checked, so index data is sent unless the user unticks it.
		mChkSaveIndexInfo.setChecked(true);

		// 「利用規約」のリンク書式化
		final String text = getString(R.string.label_terms_and_conditions);
		final Spannable.Factory factory = Spannable.Factory.getInstance();
		final Spannable span = factory.newSpannable(text);
		final UnderlineSpan underline = new UnderlineSpan();
		// The underline spans the whole label so it reads as a link.
		span.setSpan(underline, 0, text.length(), span.getSpanFlags(underline));
		mTxtTermsAndConditions.setText(span);
	}

	@Override
	protected void onPause() {
		// Only when finishing, not when the login screen merely covers this one.
		if (isFinishing()) {
			// 次回以降は表示しない
			mPref.edit().putBoolean("first_backp", false).commit();
		}

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOGIN:
			// ログインした場合
			if (resultCode == RESULT_OK) {
				// インデックスサーバを使用する
				mPref.edit()
						.putBoolean("use_indexserver", true)
						.putBoolean("send_indexdata",
								mChkSaveIndexInfo.isChecked()).commit();

				setResult(RESULT_OK);

				finish();
				break;
			}

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * One handler serves both buttons and the terms link, dispatched by view id.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txt_terms_and_condition:
				// 「利用規約」をクリックした場合
				processTermsAndConditions();
				break;
			case R.id.index_server_use:
				// 「インデックスサーバを使う」をクリックした場合
				processAction(true);
				break;
			case R.id.index_server_no:
				// 「しない」をクリックした場合
				processAction(false);
				break;
			}
		}
	};

	private void processAction(boolean isUse) {
		if (!isUse) {
			finish();
		} else {
			Intent intent = new Intent(this, IndexAccountActivity.class);
			intent.putExtra("jp.co.milarix.backup.IndexAccountActivity.EXTRA_ASK_TEMP_ACCOUNT", true);
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}

	private void processTermsAndConditions() {
		// Shows the consent agreement dialog; the choice buttons work regardless of whether it was
		// read.
		AppUtil.createInderServerConsentAgreement(this).show();
	}
}
