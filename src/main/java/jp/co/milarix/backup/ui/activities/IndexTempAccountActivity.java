/*
 * Sets up the shared account screen to show the index server account, using a plain text input and
 * a hidden footer. The extra message depends on whether the stored account type is 390, and
 * confirming closes the screen with RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities;

import jp.co.milarix.backup.util.AppUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.BackupUtils;

public class IndexTempAccountActivity extends BaseAccountActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ラベルを指定する。
		labelView.setText(R.string.label_account);

		inputView.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		setAccountInputMode(true);
		
		// 追加メッセージを設定。
		additionalMessageStub.setLayoutResource(R.layout.account_additional_message);
		// A ViewStub can be inflated only once, and the view it returns is the root of
		// account_additional_message.
		View content = additionalMessageStub.inflate();
		setAdditionalView(content, null);
		
		TextView messageView = (TextView) content.findViewById(R.id.additional_message);
		Integer type = AppUtil.getCurrentIndexAccountType(this);
		// The null check comes before the comparison, because comparing a null Integer with 390
		// would unbox it and throw. Any type other than 390, or no type at all, shows the
		// not-found message.
		if (type != null && type == 390) {
			messageView.setText(R.string.message_temp_account_usage);
		} else {
			messageView.setText(R.string.message_temp_account_not_found);
		}

		// フッタを無効化。
		footerView.setVisibility(View.GONE);
	}

	@Override
	protected Uri getIndexUri() {
		// The index URI comes from the uri_account_index string resource.
		return Uri.parse(getString(R.string.uri_account_index));
	}
	@Override
	protected void onConfirm() {
		// Confirming does nothing except report RESULT_OK to the caller and close.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected String getActionLabel() {
		return getString(R.string.label_create_account);
	};
}
