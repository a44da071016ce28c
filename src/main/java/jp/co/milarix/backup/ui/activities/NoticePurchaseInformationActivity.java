/*
 * Screen that shows an important purchase notice: a JavaScript-enabled WebView loads the URL from
 * a string resource, under a toolbar with no up arrow. Both the close action and the back key end
 * the screen with RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.NoticePurchaseInformationBinding;

public class NoticePurchaseInformationActivity extends BaseAppCompatActivity {
  private static final String TAG = NoticePurchaseInformationActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    NoticePurchaseInformationBinding binding = DataBindingUtil.setContentView(this, R.layout.notice_purchase_information);
    binding.setActivity(this);
    settingToolbar(R.string.message_important_information, false);

    binding.webNotice.getSettings().setJavaScriptEnabled(true);
    binding.webNotice.loadUrl(getString(R.string.url_jsbackup_purchase_notice));
  }

  /** Called before the activity is destroyed. */
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Sets RESULT_OK before finishing so the caller receives it.
   */
  public void onCloseButtonClick() {
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(Activity.RESULT_OK);
    finish();
  }
}
