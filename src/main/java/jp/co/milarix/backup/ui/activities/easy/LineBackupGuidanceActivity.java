/*
 * Guidance screen for backing up the chat app whose package name is written here. It sets up the
 * toolbar and a tappable instructions link, and lets the user launch that app. When the app cannot
 * be launched it shows message 140, whose dialog content getMessageDialogParams builds.
 * finishWithSuccess reports RESULT_OK back to the caller.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.LineBackupGuidanceBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class LineBackupGuidanceActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    private LineBackupGuidanceBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.line_backup_guidance_activity);
        binding.setActivity(this);
        setupToolbar(R.string.title_easy_backup, true);

        //「こちら」テキストのセットアップ
        binding.clickHereText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.clickHereText.setText(createInstructionsLink());
    }

    /**
     * The whole label is one ClickableSpan that opens the backup FAQ page on the host named by
     * R.string.web_page_authority. It responds to taps only because of the LinkMovementMethod set
     * in onCreate.
     */
    private SpannableStringBuilder createInstructionsLink() {
        ClickableSpan link = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final String webUrl = "https://" + getString(R.string.web_page_authority) + "/faq/line/ope_backup.html";
                final Uri uri = Uri.parse(webUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
        SpannableStringBuilder string = new SpannableStringBuilder();
        string.append(getString(R.string.label_click_here_for_instructions));
        string.setSpan(link, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    @Override
    public void onPositiveResult(int messageId) {

    }

    @Override
    public void onNegativeResult(int messageId) {

    }

    /**
     * Unlike the import result screen, there is no installed check first: a null launch intent and
     * a failed start both lead to message 140.
     */
    public void openLineApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
        if (intent == null) {
            showMessage(140);
        } else {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showMessage(140);
            }
        }
    }

    /**
     * RESULT_OK is set before finish so the caller's onActivityResult sees success; closing any
     * other way returns the default canceled result.
     */
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only id 140 is built here; any other id comes from the base class.
     */
    @Override
    protected DialogParams getMessageDialogParams(int messageId) {
        DialogParams params = new DialogParams();
        if (messageId == 140) {
            params.setTitleResId(R.string.title_error);
            params.setMessageResId(R.string.message_not_found_line_app);
            params.setCancelable(false);
            params.setPositiveButtonResId(R.string.button_ok);
        } else {
            return super.getMessageDialogParams(messageId);
        }
        return params;
    }
}
