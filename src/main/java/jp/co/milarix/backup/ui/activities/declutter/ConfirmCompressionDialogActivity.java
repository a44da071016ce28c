/*
 * Confirmation dialog for image compression whose message and button depend on two intent extras.
 * extra_enabled_compression chooses between a plain message and one with a tappable FAQ link, and
 * extra_transition_from_setting chooses the button color and label. Pressing the compression
 * button returns RESULT_OK; cancel finishes with no result set, so the caller receives
 * RESULT_CANCELED.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.common.ContextUtils;

public class ConfirmCompressionDialogActivity extends BaseDialogActivity2 {

    private Button cancelButton;

    private Button compressionButton;

    private TextView messageView;

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_compression_dialog_activity);
        Intent intent = getIntent();
        // Both extras read as false when missing; both launches in CompressionActivity set
        // extra_enabled_compression to true.
        boolean isTransitionFromSetting = intent.getBooleanExtra(
                "extra_transition_from_setting", false);
        boolean isEnabledCompression = intent.getBooleanExtra(
                "extra_enabled_compression", false);
        // The labeled blocks only group the code; nothing breaks out of them.
        message: {
            messageView = (TextView) findViewById(R.id.txt_message);
            if (isEnabledCompression) {
                messageView.setText(getString(
                        R.string.message_compression_setting_enabled));
            } else {
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan, so it is set only on the branch that builds one.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder messageFormat = createFaqMessage();
                messageView.setText(messageFormat);
            }
        }
        compressionBtn: {
            compressionButton = (Button) findViewById(R.id.btn_compression);
            // Opened from settings, the button is orange and labeled OK; otherwise it is green
            // with the compression label.
            int buttonResId = isTransitionFromSetting
                    ? R.drawable.sel_btn_orange : R.drawable.sel_btn_green;
            compressionButton.setBackgroundResource(buttonResId);
            int textResId = isTransitionFromSetting
                    ? R.string.button_ok : R.string.button_compression;
            compressionButton.setText(getString(textResId));
            compressionButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        cancelBtn: {
            cancelButton = (Button) findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Finishing without setResult gives the caller RESULT_CANCELED, which
                    // CompressionActivity ignores for both of its confirmation request codes.
                    finish();
                }
            });
        }
    }

    private SpannableStringBuilder createFaqMessage() {
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Opens the Japanese or the English FAQ page on the web_page_authority host; both
                // go to the same section anchor.
                Uri faqUri = Uri.parse(ContextUtils.isJapanese(context)
                        ? "https://" + getString(R.string.web_page_authority) + "/faq/index.html#j002" : "https://"
                        + getString(R.string.web_page_authority) + "/faq/index_en.html#j002");
                Intent view = new Intent(Intent.ACTION_VIEW, faqUri);
                startActivity(view);
            }
        };
        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(getString(
                R.string.message_compression_setting_disabled_a));
        // Only part b becomes the link, because start is the length after part a. With a
        // 12-character part a and an 8-character part b, for example, the span covers 12 to 20.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps part c, appended afterwards, outside the span.
        int start = message.length();
        message.append(getString(
                R.string.message_compression_setting_disabled_b));
        message.setSpan(clickableSpan, start, message.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append(getString(
                R.string.message_compression_setting_disabled_c));
        return message;
    }
}
