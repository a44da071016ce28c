/*
 * Shows a guidance screen with a link to an online help page and an action that opens a messaging
 * app, or its store listing when it is not installed. onCreate binds the layout, fills in the link
 * text and sets up the toolbar with an up button. openLineApp and close are public, which lets the
 * bound layout reference them. Launch failures are reported through message dialogs 140 and 112,
 * built in getMessageDialogParams.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ImportLineGuidanceBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.BackupUtils;

/**
 * アプリ内でのLINEアプリ起動を補助するガイダンス画面
 * - LINEインストール有無によって挙動を変える
 */
public class ImportLineGuidanceActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    private ImportLineGuidanceBinding binding;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.import_line_guidance_activity);
        // Gives the binding this activity, so layout expressions can reach its public methods.
        binding.setActivity(this);

        // The movement method must be set for the ClickableSpan to receive taps; without it the
        // text would display but not respond.
        binding.guidanceText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.guidanceText.setText(buildInstructionText());
        setupToolbar(R.string.title_import_line_talk, true);
    }

    /**
     * ガイダンスのページへのリンク付きのテキスト
     * @return spannable text
     */
    private SpannableStringBuilder buildInstructionText() {
        final ClickableSpan instructionLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URI is built at tap time over HTTPS from the authority string resource and a
                // fixed path.
                final Uri helpPageUri = Uri.parse("https://"
                        + getString(R.string.web_page_authority) + "/faq/line/ope_restore.html");
                startActivity(new Intent(Intent.ACTION_VIEW, helpPageUri));
            }
        };
        final SpannableStringBuilder guidanceText = new SpannableStringBuilder();
        guidanceText.append(getString(R.string.label_click_here_for_instructions));
        // The span runs from 0 to the label's length, so tapping anywhere on the label opens the
        // page; EXCLUSIVE_EXCLUSIVE keeps any later appended text outside the span.
        guidanceText.setSpan(instructionLink, 0, guidanceText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return guidanceText;
    }

    public void openLineApp() {
        // LINEアプリがインストールされていればLINEアプリを起動、されていなければGoogle Playで開く
        if (BackupUtils.isLineInstalled(context)) {
            // The launch intent is looked up by a hard-coded package name and comes back null when
            // that package has no launchable activity, which shows the same dialog as a failed
            // start.
            final Intent lineLaunchIntent = getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
            if (lineLaunchIntent == null) {
                showMessage(140);
                return;
            }
            try {
                startActivity(lineLaunchIntent);
            } catch (ActivityNotFoundException e) {
                showMessage(140);
            }
        } else {
            // The market: scheme is handled by a store app; if no app handles it, startActivity
            // throws and dialog 112 is shown instead.
            final Intent lineInstallIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=jp.naver.line.android"));
            try {
                startActivity(lineInstallIntent);
            } catch (ActivityNotFoundException e) {
                showMessage(112);
            }
        }
    }

    public void close() {
        finish();
    }

    @Override
    protected DialogParams getMessageDialogParams(int dialogId) {
        switch (dialogId) {
            // Braces give each case its own scope, so both cases can declare a final params
            // variable.
            case 140: { // LINE app not found
                final DialogParams params = new DialogParams();
                params.setMessageResId(R.string.message_not_found_line_app);
                params.setTitleResId(R.string.title_error);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case 112: { // Google Play Store app not found
                final DialogParams params = new DialogParams();
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_not_found_google_play_store_app);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            default: {
                // unknown dialog id
                return super.getMessageDialogParams(dialogId);
            }
        }
    }

    @Override
    public void onPositiveResult(int resultCode) {
        // do nothing
    }

    @Override
    public void onNegativeResult(int resultCode) {
        // do nothing
    }

}
