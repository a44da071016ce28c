/*
 * Shows the outcome of an easy restore and decides where the user goes next. onCreate reads the
 * restore flags and the history uid from the launching Intent. It fills a result table from the
 * history detail rows for that uid, then sets the title, image and buttons from the error and
 * compression flags. The public button handlers and onActivityResult share one routing order: stop
 * on cancel or error, stop when isSdkRestoreDone, then continuation-plan guidance, app guidance,
 * the rating dialog, or a plain finish. hasError is shared state, because showSyncResults can
 * switch it on from a row after it was read from the Intent.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TableRow;
import android.widget.TextView;

import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.ImportResultBinding;
import jp.co.milarix.backup.dao.HistoryDetailV2Dao;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DimenUtil;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.RestoreAppCandidates;
import jp.co.milarix.backup.util.SmsDefaultUtil;
import jp.co.milarix.common.ContextUtils;

/**
 * Both DialogResultListener callbacks are empty, so no dialog answer starts any action from this
 * class.
 */
public class ImportResultActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    private ImportResultBinding binding;
    /**
     * Starts false, so the first toggleDetails call expands resultDetailLayout, and each later
     * call flips between collapse and expand.
     */
    private boolean detailsExpanded = false;
    private JS3Model model;
    private String extraHash;
    private String userToken;
    private String uid;
    private InternalBackupDatabase dbHelper;
    private boolean restoreCancelled;
    /**
     * Starts from the extra_has_error extra, but showSyncResults also sets it to true when any row
     * has resultFlag 5; updateButtons and showResultMessage read it only after that.
     */
    private boolean hasError;
    private boolean compressIfNeeded;
    /**
     * Becomes true once any history row's dataType is in BackupConstants.excludedCategoryIds and
     * is never reset, which makes showSyncResults request message 32.
     */
    private boolean rebootRequired;
    private ResourceLabelProvider textFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.easy_import_result);
        // Exposes this activity to the layout's binding expressions, which is how the public
        // handler methods below can be reached from the views.
        binding.setActivity(this);
        textFormatter = new ResourceLabelProvider(this);

        //「こちら」テキストのセットアップ
        binding.clickHereText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.clickHereText.setText(createInstructionsLink());

        model = new JS3Model();
        model.isDeviceIdMissing(context);
        // A purchased state of exactly 1 calls QuatefenSdkManageService.requestStop and skips the
        // ad view; any other value sets up the ad view and calls startInitialize.
        if (JS3Model.getPurchasedState(context) == 1) {
            QuatefenSdkManageService.requestStop(context);
        } else {
            initAdView();
            QuatefenSdkManageService.startInitialize(context);
        }

        Intent intent = getIntent();
        // All extras are optional: missing booleans default to false and missing strings to null,
        // and a null uid is passed on as-is to the history lookup.
        extraHash = intent.getStringExtra("extra_hash");
        userToken = intent.getStringExtra("extra_user_token");
        uid = intent.getStringExtra("uid");
        restoreCancelled = intent.getBooleanExtra("extra_restore_cancel", false);
        hasError = intent.getBooleanExtra("extra_has_error", false);
        compressIfNeeded = intent.getBooleanExtra("extra_compress_if_need", false);

        dbHelper = BackupDbOpenHelper.getDatabase(true);
        // loadResults must come before showResultMessage, because its table pass may turn hasError
        // on, and the title, image and back-button text have to reflect that.
        loadResults();
        showResultMessage();
        // The default SMS app setting exists only from API 19, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SmsDefaultUtil.restoreSmsDefault(this);
        }
    }

    /**
     * Whatever that screen returns is handled in onActivityResult under
     * REQUEST_CODE_APPLICATION_LIST.
     */
    public void openApplicationList() {
        Intent intent = new Intent(context, ImportApplicationListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_APPLICATION_LIST);
    }

    /**
     * The order of the checks matters. A cancelled or failed restore closes without any follow-up,
     * and a finished SDK restore also just closes. Otherwise the first of continuation guidance,
     * app guidance or the rating dialog applies; the rating dialog is offered only while
     * rating_status has never been stored. After continuation guidance, the next step is chosen in
     * onActivityResult.
     */
    public void proceedAfterRestore() {
        // キャンセルまたはエラーで終了時にはアクションを何も走らせない
        if (restoreCancelled || hasError) {
            finish();
            return;
        }

        if (isSdkRestoreDone()) {
            finish();
            return;
        }

        if (hasContinuationPlan()) {
            openContinuationGuidance();

        } else if (needsLineGuidance()) {
            openLineGuidance();
        } else if (shouldShowRating()) {
            // The rating activity is started before finish, so it stays on screen after this one
            // closes.
            openRatingDialog();
            finish();
        } else {
            // それ以外は、終わり。
            finish();
        }
    }

    public void onPurchaseClicked() {
        openPurchase();
    }

    /**
     * When the app is installed, its launch intent is used, and message 140 is shown if there is
     * none or it cannot start. When it is not installed, its store page opens through a market:
     * URI, and message 112 is shown if nothing can handle that URI.
     */
    public void openLineApp() {
        if (BackupUtils.isLineInstalled(context)) {
            Intent intent = getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
            if (intent == null) {
                showMessage(140);
                return;
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showMessage(140);
            }
        } else {
            // LINEインストール済みでなければ、ストアへ
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showMessage(112);
            }
        }
    }

    /**
     * Runs the same tail of the routing as proceedAfterRestore, without the cancel, error, SDK and
     * continuation-plan checks.
     */
    public void finishOrProceed() {
        if (needsLineGuidance()) {
            openLineGuidance();
        } else if (shouldShowRating()) {
            openRatingDialog();
            finish();
        } else {
            // 案内ビューを出していない場合はfinish
            finish();
        }
    }

    /**
     * The finishText background is swapped before the animation starts, so the open or closed
     * marker changes at once while the height animates over 500 ms.
     */
    public void toggleDetails() {
        if (detailsExpanded) {
            // 詳細を収納
            binding.finishText.setBackgroundResource(R.drawable.common_expand_close);
            collapseView(binding.resultDetailLayout);
            detailsExpanded = false;
        } else {
            // 詳細を展開
            binding.finishText.setBackgroundResource(R.drawable.common_expand_open);
            expandView(binding.resultDetailLayout);
            detailsExpanded = true;
        }
    }

    /**
     * The whole label_click_here_for_instructions text carries one ClickableSpan, which opens the
     * restore FAQ page on the host named by R.string.web_page_authority. It reacts to taps only
     * because onCreate set LinkMovementMethod on the text view.
     */
    private SpannableStringBuilder createInstructionsLink() {
        ClickableSpan link = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final String webUrl = "https://" + getString(R.string.web_page_authority) + "/faq/line/ope_restore.html";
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

    /**
     * Measures the full height first, sets the height to 1 and makes the view visible, then grows
     * it. Example: a measured height of 400 gives 200 px at interpolatedTime 0.5. At exactly 1 the
     * height becomes WRAP_CONTENT, so after the animation the view follows its content instead of
     * staying at a fixed pixel size.
     */
    private void expandView(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // spaceView is hidden only once the expansion ends, and collapseView shows it
                // again when a collapse ends.
                binding.spaceView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Shrinks linearly from the current measured height over 500 ms. Example: from 400 px,
     * interpolatedTime 0.25 gives 400 - 100 = 300 px. At exactly 1 the view is set GONE instead of
     * being given height 0. The layout height keeps its last shrunk value, and expandView
     * overwrites it before the next expansion.
     */
    private void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                binding.spaceView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Chooses one of four title strings from the hasError and compressIfNeeded combination. On
     * error it also hides the install summary and button and relabels sizeOverButton as back,
     * which overrides the label updateButtons may have set just before.
     */
    private void showResultMessage() {
        if (hasError) {
            binding.appInstallSummaryText.setVisibility(View.GONE);
            binding.hasErrorText.setVisibility(View.VISIBLE);
            binding.appInstallButton.setVisibility(View.GONE);
            binding.appInstallSummaryText.setVisibility(View.GONE);
            binding.sizeOverButton.setText(R.string.button_back);
            binding.resultImage.setBackgroundResource(R.drawable.easy_restore_failure_img);
            if (compressIfNeeded) {
                binding.titleText.setText(getString(R.string.message_easy_restore_and_compression_completed_failure));
            } else {
                binding.titleText.setText(getString(R.string.message_easy_restore_completed_failure));
            }
        } else {
            binding.hasErrorText.setVisibility(View.GONE);
            binding.resultImage.setBackgroundResource(R.drawable.easy_restore_success_img);
            if (compressIfNeeded) {
                binding.titleText.setText(getString(R.string.message_easy_restore_and_compression_completed_success));
            } else {
                binding.titleText.setText(getString(R.string.message_easy_restore_completed_success));
            }
        }
        setupToolbar(R.string.title_easy_restore, false);
    }

    private void loadResults() {
        // インポート結果を読み込み
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        showSyncResults(db, uid);

        // ボタンの表示状態についての判断
        updateButtons(db);
    }

    /**
     * Pending app-restore candidates take priority over everything, even cancel or error: the
     * install area is shown and the back button is labelled for not installing the apps. Without
     * candidates, cancel or error only relabels the back button and does not call setButtonState.
     */
    private void updateButtons(SQLiteDatabase db) {
        if (RestoreAppCandidates.hasBackupData(db)) {
            binding.appInstallLayout.setVisibility(View.VISIBLE);
            setButtonState(BUTTON_STATE_RETURN);
            binding.sizeOverButton.setText(R.string.button_app_not_install);
            return;
        }

        binding.appInstallLayout.setVisibility(View.GONE);

        if (restoreCancelled || hasError) {
            binding.sizeOverButton.setText(R.string.button_back);
            return;
        }

        if (hasContinuationPlan()) {
            // 継続プランの案内を出す場合
            setButtonState(BUTTON_STATE_CONTINUATION_PLAN);
        } else if (needsLineGuidance()) {
            // LINEアプリの案内を出す場合
            setButtonState(BUTTON_STATE_LINE);
        } else {
            // それ以外で案内の対象外の場合
            setButtonState(BUTTON_STATE_RETURN);
            binding.sizeOverButton.setText(R.string.button_back);
        }

    }

    /**
     * RETURN hides all guidance and shows sizeOverButton. CONTINUATION_PLAN and LINE each show
     * guidanceLayout with exactly one inner panel, hide sizeOverButton and give jsbpButton their
     * own label. An unknown value changes nothing.
     */
    private void setButtonState(int button) {
        switch (button) {
            case BUTTON_STATE_RETURN:
                binding.guidanceLayout.setVisibility(View.GONE);
                binding.sizeOverButton.setVisibility(View.VISIBLE);
                break;

            case BUTTON_STATE_CONTINUATION_PLAN:
                binding.guidanceLayout.setVisibility(View.VISIBLE);
                binding.continuationGuidanceLayout.setVisibility(View.VISIBLE);
                binding.lineGuidanceLayout.setVisibility(View.GONE);
                binding.jsbpGuidanceLayout.setVisibility(View.GONE);
                binding.sizeOverButton.setVisibility(View.GONE);
                binding.jsbpButton.setText(R.string.button_not_backup_continue);
                break;

            case BUTTON_STATE_LINE:
                binding.guidanceLayout.setVisibility(View.VISIBLE);
                binding.continuationGuidanceLayout.setVisibility(View.GONE);
                binding.lineGuidanceLayout.setVisibility(View.VISIBLE);
                binding.jsbpGuidanceLayout.setVisibility(View.GONE);
                binding.sizeOverButton.setVisibility(View.GONE);
                binding.jsbpButton.setText(R.string.button_back_to_top);
                break;

            case BUTTON_STATE_APP_INSTALL:
                binding.appInstallLayout.setVisibility(View.GONE);
                binding.guidanceLayout.setVisibility(View.VISIBLE);
                binding.continuationGuidanceLayout.setVisibility(View.GONE);
                binding.lineGuidanceLayout.setVisibility(View.GONE);
                binding.jsbpGuidanceLayout.setVisibility(View.VISIBLE);
                binding.sizeOverButton.setVisibility(View.GONE);
                binding.jsbpButton.setVisibility(View.GONE);
                break;
        }
    }

    private boolean hasContinuationPlan() {
        return false;
    }

    private boolean needsLineGuidance() {
        return false;
    }

    @Override
    public void onPositiveResult(int messageId) { }

    @Override
    public void onNegativeResult(int messageId) { }

    @Override
    protected void onDestroy() {
        model.closeChargeApi();
        super.onDestroy();
    }

    /**
     * Overridden so that every route here that calls finish, including the routing and result
     * handlers, cancels the notification before the screen closes.
     */
    @Override
    public void finish() {
        cancelNotification();
        super.finish();
    }

    /**
     * Adds a TableRow to resultDetailTable for each history detail row of uid, in the order
     * findHistoryDetailsV2 returns them. A second row follows when there is extra detail text.
     * After the loop it may request message 53 for media duplicates and message 32 for a reboot.
     */
    private void showSyncResults(SQLiteDatabase db, String uid) {
        // アカウントの同期結果を表示
        boolean hasMediaSizeOver = false;
        for (HistoryDetail2Dto result : HistoryDetailV2Dao.findHistoryDetailsV2(db, uid)) {
            // 同期結果を表示するテーブルの行を生成
            TextView headerTextView = new TextView(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
            headerTextView.setTextSize(DimenUtil.getFontSize(context, R.dimen.font_size_small));
            TextView summaryTextView = new TextView(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
            summaryTextView.setTextSize(DimenUtil.getFontSize(context, R.dimen.font_size_small));
            summaryTextView.setGravity(Gravity.RIGHT);

            // 詳細テキストの場合設定
            TextView detailsTextView = null;

            // dataGroupType 2 rows are labelled by dataType; all others by dataGroupType.
            if (result.dataGroupType == 2) {
                headerTextView.setText(textFormatter.getSystemAppLabel(result.dataType));
            } else {
                headerTextView.setText(textFormatter.getDataTypeLabel(result.dataGroupType));
            }

            // Any resultFlag other than 0 or 5 is shown as a failure: the row's own message in the
            // error color, or the generic could-not-acquire label when the message is null. Flags
            // 0 and 5 both show restored and total counts. Flag 5 also puts its message in
            // hasErrorText and marks the whole screen as failed; if several rows have flag 5, the
            // last one's message remains.
            if (result.resultFlag != 5 && result.resultFlag != 0) {
                if (result.resultMessage == null) {
                    summaryTextView.setText(R.string.label_could_not_acquires);
                } else {
                    summaryTextView.setText(result.resultMessage);
                }

                summaryTextView.setTextColor(ContextCompat.getColor(context, R.color.error_color));
            } else {
                if (result.resultFlag == 5) {
                    binding.hasErrorText.setVisibility(View.VISIBLE);
                    binding.hasErrorText.setText(result.resultMessage);
                    hasError = true;
                }
                // 一般的なアカウントの場合 同期成功数を表示
                final StringBuilder summary = new StringBuilder(getString(R.string.label_sync_account_result, result.restoredCount, result.dataCount));
                if (result.dataGroupType == 2) {
                    // In group 2, dataTypes 1 and 9 move their skipped count into a separate
                    // detail row, using the calendar_detail string for 9. dataTypes 2, 5, 6 and 7
                    // instead append an unsupported-items line to the summary. A skipped count of
                    // zero adds nothing.
                    if (result.dataType == 1
                            || result.dataType == 9) {
                        if (result.skippedCount != 0) {
                            detailsTextView = new TextView(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
                            detailsTextView.setTextSize(DimenUtil.getFontSize(context, R.dimen.font_size_small));
                            if (result.dataType == 1) {
                                detailsTextView.setText(getString(R.string.label_sync_account_result_detail, result.skippedCount));
                            } else if (result.dataType == 9) {
                                detailsTextView.setText(getString(R.string.label_sync_account_result_calendar_detail, result.skippedCount));
                            }
                        }
                    } else if (result.dataType == 2
                            || result.dataType == 6
                            || result.dataType == 7
                            || result.dataType == 5) {
                        // 処理が対応していない旨を表示
                        if (result.skippedCount != 0) {
                            summary.append("\n");
                            summary.append(getString(R.string.label_not_support_restore_item, result.skippedCount));
                        }
                    }
                } else if (result.dataGroupType == 8
                        || result.dataGroupType == 16
                        || result.dataGroupType == 32
                        || result.dataGroupType == 128
                        || result.dataGroupType == 256) {
                    // Collects up to two lines, duplicate skips first and then virus skips, with a
                    // newline only when both exist. Example: 3 duplicates and 0 virus skips give
                    // one line. Only the duplicate count sets hasMediaSizeOver.
                    final StringBuilder details = new StringBuilder();
                    if (result.skippedDuplicateCount != 0) { // 重複スキップ
                        details.append(getString(R.string.label_duplicate_media_file_restore_result, result.skippedDuplicateCount));
                        hasMediaSizeOver = true;
                    }
                    if (result.skippedDataSaveBoxVirusCount != 0) { // ウイルス検知
                        if (details.length() > 0) {
                            details.append("\n");
                        }
                        details.append(getString(R.string.label_datasavebox_virus_restore_result, result.skippedDataSaveBoxVirusCount));
                    }
                    if (details.length() > 0) {
                        detailsTextView = new TextView(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
                        detailsTextView.setTextSize(DimenUtil.getFontSize(context, R.dimen.font_size_small));
                        detailsTextView.setText(details.toString());
                    }
                }

                summaryTextView.setText(summary);
            }

            TableRow row = new TableRow(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
            // The header cell wraps its text. The summary cell has zero width and weight 1, so it
            // takes the rest of the row and its right gravity pushes the text to the row's end.
            headerTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(headerTextView);

            summaryTextView.setGravity(Gravity.RIGHT);
            summaryTextView.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(summaryTextView);

            binding.resultDetailTable.addView(row);

            if (detailsTextView != null) {
                // The detail row gets an empty header cell so that the detail text lines up under
                // the summary column.
                TextView header = new TextView(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
                row = new TableRow(new ContextThemeWrapper(context, R.style.JSBackupAppCompatBaseTheme));
                header.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                detailsTextView.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                detailsTextView.setGravity(Gravity.LEFT);
                row.addView(header);
                row.addView(detailsTextView);
                binding.resultDetailTable.addView(row);
            }

            // Once any row's dataType is in excludedCategoryIds, the flag stays true for the
            // remaining rows.
            if (!rebootRequired) {
                rebootRequired = BackupConstants.excludedCategoryIds.contains(result.dataType);
            }
        }

        // Message 53 is held back whenever the screen reports an error, including an error raised
        // by a flag-5 row in the loop above.
        if (!hasError) {
            if (hasMediaSizeOver) {
                showMessage(53);
            }
        }

        if (rebootRequired) {
            // 端末再起動が必要なインポートを行った場合
            showMessage(32);
        }
    }

    /**
     * Supplies the dialog content for the ids used in this class: 53 and 32 after a restore, and
     * 140 and 112 when the app or the store cannot be opened. Each is non-cancelable with a single
     * OK button. Any other id goes to the base class.
     */
    @Override
    protected DialogParams getMessageDialogParams(int messageId) {
        DialogParams params = new DialogParams();
        switch (messageId) {
            // 共通メッセージ
            case 53:
                params.setMessageResId(R.string.message_media_after_restore);
                params.setTitleResId(R.string.title_restore_complete);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;

            case 32:
                params.setMessageResId(R.string.message_reboot_after_restore);
                params.setTitleResId(R.string.title_restore_complete);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;

            // LINE向けメッセージ
            case 140:
                params.setMessageResId(R.string.message_not_found_line_app);
                params.setTitleResId(R.string.title_error);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;

            case 112:
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_not_found_google_play_store_app);
                params.setCancelable(false);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
        }

        return super.getMessageDialogParams(messageId);
    }

    private void openContinuationGuidance() {
        Intent intent = new Intent(context, ContinuationPlanGuidanceActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CONTINUATION_PLAN_GUIDANCE);
    }

    private void openRatingDialog() {
        Intent intent = new Intent(context, RatingDialogActivity.class);
        startActivity(intent);
    }

    private boolean isSdkRestoreDone() {
        // True only when JS3Model reports provisioned and the device runs API 15 or later.
        return model.isProvisioned() && Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 <= Build.VERSION.SDK_INT;
    }

    /**
     * The check is for the presence of the key, not its value: once rating_status holds any value,
     * the rating is no longer offered.
     */
    private boolean shouldShowRating() {
        SharedPreferences prefs = ContextUtils.getDefaultPrefs(getApplicationContext());
        final String keyRatingStatus = "rating_status";
        return !prefs.contains(keyRatingStatus);
    }

    private void openPurchase() {
        Intent intent = new Intent(context, ContinuationPlanPurchaseActivity.class);
        intent.putExtra("EXTRA_IMPORT_FLOW", true);
        startActivityForResult(intent, REQUEST_CODE_CONTINUATION_PLAN_PURCHASE);
    }

    private void openLineGuidance() {
        Intent intent = new Intent(context, ImportLineGuidanceActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LINE_GUIDANCE);
    }

    /**
     * Continues the routing when a launched screen returns. From the application list: 4 finishes,
     * 1 opens purchase, 2 opens app guidance, 3 offers rating and finishes, and any other code
     * runs the proceedAfterRestore chain without its cancel and error check. From continuation
     * guidance, 2 finishes and anything else continues the chain. From purchase, 1 finishes and
     * anything else continues the chain. App guidance always offers rating, then finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_APPLICATION_LIST:
                if (resultCode == 4) {
                    finish();
                } else if (resultCode == 1) {
                    openPurchase();
                    break;

                } else if (resultCode == 2) {
                    openLineGuidance();
                    break;

                } else if (resultCode == 3) {
                    if (shouldShowRating()) {
                        openRatingDialog();
                    }
                    finish();
                    break;
                } else {
                    if (isSdkRestoreDone()) {
                        finish();
                        break;
                    }

                    if (hasContinuationPlan()) {
                        openContinuationGuidance();

                    } else if (needsLineGuidance()) {
                        openLineGuidance();
                    } else if (shouldShowRating()) {
                        openRatingDialog();
                        finish();
                    } else {
                        finish();
                    }
                }
                break;

            case REQUEST_CODE_CONTINUATION_PLAN_GUIDANCE:
                if (resultCode == 2) {
                    finish();
                    break;
                }
                if (needsLineGuidance()) {
                    openLineGuidance();
                } else if (shouldShowRating()) {
                    openRatingDialog();
                    finish();
                } else {
                    finish();
                }
                break;

            case REQUEST_CODE_CONTINUATION_PLAN_PURCHASE:
                if (resultCode == 1) {
                    finish();
                    break;
                }
                // そうじゃなかったら、そのまま案内へ
                if (needsLineGuidance()) {
                    openLineGuidance();
                } else if (shouldShowRating()) {
                    openRatingDialog();
                    finish();
                } else {
                    finish();
                }
                break;

            case REQUEST_CODE_LINE_GUIDANCE:
                if (shouldShowRating()) {
                    openRatingDialog();
                }
                finish();
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back key performs a click on sizeOverButton, so it does whatever that button is bound
     * to. super is not called for this key, so the platform's default back handling is not started
     * from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 戻るボタンが押された場合(バックキー, 端末バックボタン)
            binding.sizeOverButton.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * State codes for setButtonState; updateButtons chooses among them.
     */
    private static final int BUTTON_STATE_RETURN = 0;

    private static final int BUTTON_STATE_CONTINUATION_PLAN = 1;

    private static final int BUTTON_STATE_LINE = 2;

    private static final int BUTTON_STATE_APP_INSTALL = 3;

    /**
     * プランの案内画面へ
     */
    private static final int REQUEST_CODE_CONTINUATION_PLAN_GUIDANCE = 6;

    /**
     * プランの購入画面へ
     */
    private static final int REQUEST_CODE_CONTINUATION_PLAN_PURCHASE = 8;

    /**
     * LINEアプリ復元案内へ
     */
    private static final int REQUEST_CODE_LINE_GUIDANCE = 7;

    /**
     * 復元アプリ一覧へ
     */
    private static final int REQUEST_CODE_APPLICATION_LIST = 5;
}
