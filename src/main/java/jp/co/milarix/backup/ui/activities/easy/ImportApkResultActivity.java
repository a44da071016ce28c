/*
 * Guides the user after an app-restore step and returns a result code to the caller. onCreate
 * binds the layout with this activity as its variable, fills the clickable instructions link and
 * picks the toolbar title. updateButtonVisibility then shows one guidance section from the restore
 * state, the backup schedule and the plan selection. The public methods end the screen with codes
 * 1 (success), 2 (continuation plan chosen) or 3 (otherwise); back and home give code 4 when the
 * restore is done. Launching LINE or its store page shows error dialog 140 or 112 when that cannot
 * happen.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.databinding.ImportApkResultBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.RestoreAppCandidates;

public class ImportApkResultActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    private JS3Model model;
    /**
     * Generated binding for easy_import_apk_result; every view used below is reached through it.
     */
    private ImportApkResultBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.easy_import_apk_result);
        // Sets this activity as the binding variable, so binding expressions in the layout can
        // refer to it.
        binding.setActivity(this);

        model = new JS3Model();
        model.isDeviceIdMissing(context);

        // The movement method lets the clickable span set on the next line receive taps.
        binding.clickHereText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.clickHereText.setText(buildInstructionsText());

        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getReadableDatabase();
        // The recommendation title is used only when the restore is done and the database has no
        // restorable app backup; otherwise the plain install title is used.
        if (isRestoreDone() && !RestoreAppCandidates.hasBackupData(db)) {
            setupToolbar(R.string.title_recommend_app_install, true);
        } else {
            setupToolbar(R.string.title_app_install, true);
        }

        updateButtonVisibility();
    }

    @Override
    protected void onDestroy() {
        if (model != null) {
            model.closeChargeApi();
        }
        super.onDestroy();
    }

    private SpannableStringBuilder buildInstructionsText () {
        // The whole label is one span that opens the instructions page. Its host comes from the
        // web_page_authority string resource, with a fixed https scheme and path.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 手順説明のページを開く
                final Uri uri = Uri.parse("https://" + getString(R.string.web_page_authority) + "/faq/line/ope_restore.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        };

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.label_click_here_for_instructions));
        ssb.setSpan(clickableSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public void finishWithSuccess() {
        // Result code 1 marks success for the calling screen.
        setResult(1);
        finish();
    }

    public void openLineApp() {
        // If LINE is installed, its launch intent is started; a null intent or no matching
        // activity both show dialog 140.
        if(BackupUtils.isLineInstalled(context)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
            if (launchIntent == null) {
                showMessage(140);
                return;
            }
            try {
                startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                showMessage(140);
            }
        } else {
            // If LINE is not installed, its store page is opened through a market URI; with no
            // store app, dialog 112 is shown.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showMessage(112);
            }
        }
    }

    public void onContinue() {
    }

    public void finishWithSelection() {
        // Both conditions must hold for code 2. A visible plan section with no plan selected, or a
        // hidden section, gives code 3.
        boolean hasContinuationPlanActive = binding.continuationPlanLayout.getVisibility() == View.VISIBLE
                && isContinuationPlanSelected();

        if (hasContinuationPlanActive) {
            setResult(2);
        } else {
            setResult(3);
        }
        finish();
    }

    private void updateButtonVisibility() {
        // Exactly one guidance section becomes visible, or none in the final branch.
        // lineGuidanceButton is hidden only when the restore is done; the other branches leave its
        // visibility as it was.
        if (isRestoreDone()) {
            binding.jsbpGuidanceLayout.setVisibility(View.VISIBLE);
            binding.continuationPlanLayout.setVisibility(View.GONE);
            binding.lineGuidanceLayout.setVisibility(View.GONE);
            binding.lineGuidanceButton.setVisibility(View.GONE);
        } else {
            if (hasNoBackupSchedule()) {
                // スケジュールがセットされていない場合は「バックアップせずに続ける」にボタンの文言を変える
                binding.jsbpGuidanceLayout.setVisibility(View.GONE);
                binding.continuationPlanLayout.setVisibility(View.VISIBLE);
                binding.lineGuidanceLayout.setVisibility(View.GONE);
                binding.lineGuidanceButton.setText(R.string.button_not_backup_continue);
            } else if (isLinePlanActive()) {
                binding.jsbpGuidanceLayout.setVisibility(View.GONE);
                binding.continuationPlanLayout.setVisibility(View.GONE);
                binding.lineGuidanceLayout.setVisibility(View.VISIBLE);
            } else {
                binding.jsbpGuidanceLayout.setVisibility(View.GONE);
                binding.continuationPlanLayout.setVisibility(View.GONE);
                binding.lineGuidanceLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasNoBackupSchedule() {
        return !model.hasBackupSchedule();
    }

    private boolean isLinePlanActive() {
        // Uses the same check as the continuation-plan selection.
        return isContinuationPlanSelected();
    }

    @Override
    protected DialogParams getMessageDialogParams(int messageId) {
        // All three error dialogs cannot be cancelled and close through an OK button; any other id
        // goes to the base class.
        switch (messageId) {
            case 111: {
                DialogParams params = new DialogParams();
                params.setMessageResId(R.string.message_not_found_jsbv_app);
                params.setTitleResId(R.string.title_error);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case 112: {
                DialogParams params = new DialogParams();
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_not_found_google_play_store_app);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
            case 140: {
                DialogParams params = new DialogParams();
                params.setMessageResId(R.string.message_not_found_line_app);
                params.setTitleResId(R.string.title_error);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
            }
        }

        return super.getMessageDialogParams(messageId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Once the restore is done, back finishes with code 4; before that it acts as a tap on
            // the guidance button.
            if (isRestoreDone()) {
                setResult(4);
                finish();
            } else {
                binding.lineGuidanceButton.performClick();
            }
            // Returning false without calling super keeps the base key handling from running for
            // back.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button follows the same rules as back, but super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            if (isRestoreDone()) {
                setResult(4);
                finish();
            } else {
                binding.lineGuidanceButton.performClick();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isRestoreDone() {
        return false;
    }

    private boolean isContinuationPlanSelected() {
        return false;
    }

    @Override
    public void onPositiveResult(int messageId) {
    }

    @Override
    public void onNegativeResult(int messageId) {
    }
}
