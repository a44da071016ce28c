/*
 * Shows the outcome of one restore, identified by the uid extra, read from the backup database.
 * The storage type comes from the first history row, and each history detail gets one table row,
 * sometimes with a detail row beneath it. While the rows are built, the result flags decide
 * whether the restore counts as a success, whether a media-duplicates dialog is raised, and
 * whether a reboot is needed. Closing the screen, returning from the application list and
 * dismissing the reboot dialog all run one chain: the reboot dialog first, then the rating dialog
 * when allowed, then finish, which also cancels the notification. The success panel is measured
 * once after layout and then hidden, and that height drives the expand animation.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupApplicationListDao;
import jp.co.milarix.backup.dao.HistoryDetailV2Dao;
import jp.co.milarix.backup.dao.HistoryV2Dao;
import jp.co.milarix.backup.databinding.RestoreResultBinding;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.ui.activities.easy.RatingDialogActivity;
import jp.co.milarix.backup.util.DimenUtil;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.SmsDefaultUtil;

/**
 * 復元結果画面
 * 
 */
@SuppressWarnings("deprecation")
public class RestoreResultActivity extends BaseDialogActivity2 implements
    BaseDialogActivity2.DialogResultListener {

    /**
     * ViewDataBinding
     */
    private RestoreResultBinding binding;

    /**
     * ラベルプロバイダー
     */
    private ResourceLabelProvider messageFormatter;

    /**
     * 復元ID
     */
    private String uid;

    /**
     * キャンセルされた場合はtrue
     */
    private boolean cancelled;

    /**
     * Taken from the first history row for uid and passed to the application list screen.
     */
    private int storageType;

    /**
     * 再起動しなければならない場合はtrue
     */
    private boolean rebootRequired;

    /**
     * Obtained when the activity is constructed. loadResults reads every query from it.
     */
    private InternalBackupDatabase databaseHelper = BackupDbOpenHelper
        .getDatabase(false);

    /**
     * 復元完全成功ならtrue
     */
    private boolean succeeded = true;

    /**
     * 詳細が展開されたらtrue
     */
    private boolean detailsExpanded = false;

    /**
     * Height of the success panel measured by the first global layout pass, just before the panel
     * is hidden. It stays 0 until then, and at 0 the expand animation keeps the panel at height 0
     * until its last frame.
     */
    private int expandedHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DataBindingセットアップ
        binding = DataBindingUtil.setContentView(
                this, R.layout.restore_result_activity);
        binding.setActivity(this);

        setupToolbar(R.string.title_restore, false);

        // ラベルプロバイダーの生成
        messageFormatter = new ResourceLabelProvider(this);

        // エクストラを取得。
        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing uid abort with RuntimeException before any database query
        // runs.
        if (extras == null) {
            throw new RuntimeException("extras is null");
        }
        uid = extras.getString("uid");
        cancelled =
            extras.getBoolean("extra_restore_cancel", false);

        if (uid == null) {
            throw new RuntimeException("uid is null");
        }
        // 復元結果をロード
        loadResults();

        // KitkatでSMSのデフォルトアプリ解除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            SmsDefaultUtil.restoreSmsDefault(this);
        }

        // The listener reads the laid-out height, hides the panel and removes itself, so it runs
        // only once. removeGlobalOnLayoutListener is the pre-API-16 name of the same removal.
        binding.layoutSuccess.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                expandedHeight = binding.layoutSuccess.getHeight();
                                binding.layoutSuccess.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    binding.layoutSuccess
                                            .getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    binding.layoutSuccess
                                            .getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
    }

    /**
     * 復元結果をロード
     */
    private void loadResults() {
        // The install layout replaces the close button when the application list table has any
        // rows. loadStorageType throws when uid has no history, so addResultRows runs only when
        // one exists.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        if (hasRestoredItems(db)) {
            binding.layoutAppInstall.setVisibility(View.VISIBLE);
            binding.buttonClose.setVisibility(View.GONE);
        } else {
            binding.layoutAppInstall.setVisibility(View.GONE);
            binding.buttonClose.setVisibility(View.VISIBLE);
        }

        // 復元履歴を取得
        loadStorageType(db, uid);

        // 復元履歴詳細を取得
        addResultRows(db, uid);
    }

    /**
     * 復元された項目があるならtrue
     */
    private boolean hasRestoredItems(SQLiteDatabase db) {
        long count = BackupApplicationListDao.count(db);
        return (count != 0);
    }

    private void loadStorageType(SQLiteDatabase db, String uid) {
        // Throws when no history row exists for uid. When there are several, only the first one's
        // storageType is kept.
        List<HistoryDto> historyDtos = HistoryV2Dao.findHistories(db,
                uid);
        if (historyDtos.size() == 0)
            throw new RuntimeException("history info not found. [" + uid
                + "]");
        storageType = historyDtos.get(0).storageType;
    }

    private void addResultRows(SQLiteDatabase db, String id) {
        // error becomes true for result flag 4 or 5. incomplete becomes true only for a
        // media-group detail with skipped duplicates. After the loop, dialog 53 shows only when
        // incomplete is set and no error was seen.
        boolean error = false;
        boolean incomplete = false;
        List<HistoryDetail2Dto> details = HistoryDetailV2Dao
            .findHistoryDetailsV2(db, id);
        for (HistoryDetail2Dto dto : details) {
            // 結果を表示するView
            TextView dataType = new TextView(new ContextThemeWrapper(context,
                R.style.JSBackupRestoreTheme));
            dataType.setTextSize(DimenUtil.getDimen(context, R.dimen.font_size_small));
            TextView rowLabel = new TextView(new ContextThemeWrapper(context,
                R.style.JSBackupRestoreTheme));
            rowLabel.setTextSize(DimenUtil.getDimen(context, R.dimen.font_size_small));
            rowLabel.setGravity(Gravity.RIGHT);

            // カテゴリのラベルを得る。
            if (dto.dataGroupType == 2) {
                dataType.setText(messageFormatter.getSystemAppLabel(dto.dataType));
            } else {
                dataType.setText(messageFormatter.getDataTypeLabel(dto.dataGroupType));
            }

            // テキスト
            TextView detailText = null;
            // Flags 0, 4 and 5 produce a count label. Flag 4 also shows the media error text, and
            // flag 5 shows the detail's own resultMessage. Both of those mark the restore as not
            // succeeded.
            if (dto.resultFlag == 4
                || dto.resultFlag == 5
                || dto.resultFlag == 0) {
                if (dto.resultFlag == 4) {
                    markMediaError();
                    error = true;
                } else if (dto.resultFlag == 5) {
                    showErrorMessage(dto.resultMessage);
                    error = true;
                }
                // restoredCount and dataCount fill the format in that order. For example, 3 and 5
                // give the label for 3 of 5 items.
                StringBuilder sb = new StringBuilder(getString(R.string.label_sync_account_result, dto.restoredCount, dto.dataCount));
                // For subtypes 1 and 9, a nonzero skippedCount goes on its own row under the
                // result.
                if (dto.dataGroupType == 2 && (dto.dataType == 1 || dto.dataType == 9)) {
                    if (dto.skippedCount != 0) {
                        detailText = new TextView(new ContextThemeWrapper(context,
                            R.style.JSDialogTheme));
                        detailText.setTextSize(DimenUtil.getDimen(context, R.dimen.font_size_small));
                        if (dto.dataType == 1) {
                            detailText.setText(getString(R.string.label_sync_account_result_detail, dto.skippedCount));
                        } else if (dto.dataType == 9) {
                            detailText.setText(getString(R.string.label_sync_account_result_calendar_detail, dto.skippedCount));
                        }
                    }
                } else if (dto.dataGroupType == 2 &&
                        (dto.dataType == 2 || dto.dataType == 5 || dto.dataType == 6 || dto.dataType == 7)) {
                    // 復元に対応していない項目の件数を追記
                    if (dto.skippedCount != 0) {
                        // For these subtypes, the skipped count is appended to the same label
                        // after a newline instead of going on a separate row.
                        sb.append("\n");
                        sb.append(getString(R.string.label_not_support_restore_item, dto.skippedCount));
                    }
                } else if (dto.dataGroupType == 8 || dto.dataGroupType == 16
                        || dto.dataGroupType == 32 || dto.dataGroupType == 128) {
                    // Duplicate and virus counts are joined by a newline only when both are
                    // nonzero, and only duplicates set incomplete. For example, 2 duplicates and 1
                    // virus give two lines in one detail row and set incomplete.
                    StringBuilder duplicateBuilder = new StringBuilder();
                    if (dto.skippedDuplicateCount != 0) {
                        // 重複ファイルがあった場合のメッセージ
                        duplicateBuilder.append(getString(R.string.label_duplicate_media_file_restore_result, dto.skippedDuplicateCount));
                        incomplete = true;
                    }
                    if (dto.skippedDataSaveBoxVirusCount != 0) {
                        // ウイルスがあった場合のメッセージ
                        if (duplicateBuilder.length() > 0) {
                            duplicateBuilder.append("\n");
                        }
                        duplicateBuilder.append(getString(R.string.label_datasavebox_virus_restore_result, dto.skippedDataSaveBoxVirusCount));
                    }
                    if (duplicateBuilder.length() > 0) {
                        detailText = new TextView(new ContextThemeWrapper(context,
                                R.style.JSDialogTheme));
                        detailText.setTextSize(DimenUtil.getDimen(context, R.dimen.font_size_small));
                        detailText.setText(duplicateBuilder.toString());
                    }
                }
                rowLabel.setText(sb);
            } else {
                // Any other flag shows the detail's resultMessage, or a fallback label when it is
                // null, in the error color. This branch does not change succeeded or error.
                String errorMessage = dto.resultMessage;
                if (errorMessage != null) {
                    rowLabel.setText(errorMessage);
                } else {
                    rowLabel.setText(R.string.label_could_not_acquires);
                }
                rowLabel.setTextColor(ContextCompat.getColor(context, R.color.error_color));
            }

            // The category label wraps its content, while rowLabel gets width 0 and weight 1.
            // rowLabel therefore fills the rest of the row, and its right gravity puts the text at
            // the far edge.
            TableRow row = new TableRow(new ContextThemeWrapper(context,
                    R.style.JSDialogTheme));
            dataType.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT));
            row.addView(dataType);
            rowLabel.setGravity(Gravity.RIGHT);
            rowLabel.setLayoutParams(new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 1));
            row.addView(rowLabel);
            binding.tableResultDetail.addView(row);

            if (detailText != null) {
                // The empty first cell keeps the detail text in the second column, under the
                // result label.
                TextView nullTextView = new TextView(new ContextThemeWrapper(context,
                    R.style.JSDialogTheme));
                row = new TableRow(new ContextThemeWrapper(context,
                    R.style.JSDialogTheme));
                nullTextView.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
                detailText.setLayoutParams(new TableRow.LayoutParams(0,
                    TableRow.LayoutParams.WRAP_CONTENT, 1));
                detailText.setGravity(Gravity.LEFT);
                row.addView(nullTextView);
                row.addView(detailText);
                binding.tableResultDetail.addView(row);
            }

            if (!rebootRequired) {
                // Once true, this stays true. One detail whose dataType is in excludedCategoryIds
                // is enough.
                rebootRequired = BackupConstants.excludedCategoryIds.contains(dto.dataType);
            }
        }

        // エラーがなく重複ファイルがあった場合はメディアのメッセージを表示する
        if (!error && incomplete) {
            showMessage(53);
        }
    }

    /**
     * メディア復元エラーを含む旨を表示する。
     */
    private void markMediaError() {
        // This and showErrorMessage both clear succeeded, which shouldShowRating reads. When
        // several details fail, the text from the last one processed stays in txtErrorMessage.
        binding.txtErrorMessage.setText(R.string.message_restored_error_for_media);
        succeeded = false;
    }

    /**
     * エラーメッセージの表示
     */
    private void showErrorMessage(String errorMessage) {
        binding.txtErrorMessage.setText(errorMessage);
        succeeded = false;
    }

    public void onApplicationListClick() {
        openApplicationList();
    }

    public void onCloseClick() {
        // The reboot dialog comes first, and its OK button then checks rating itself. So on either
        // path, rating is offered only after the reboot notice.
        if (rebootRequired) {
            showMessage(32);
        } else if (shouldShowRating()) {
            openRatingDialog();
        } else {
            finish();
        }
    }

    public void onToggleDetails() {
        if (detailsExpanded) {
            binding.textDetail.setBackgroundResource(R.drawable.common_expand_close);
            collapseDetails(binding.layoutSuccess);
            detailsExpanded = false;
        } else {
            binding.textDetail.setBackgroundResource(R.drawable.common_expand_open);
            expandDetails(binding.layoutSuccess);
            detailsExpanded = true;
        }
    }

    private void expandDetails(final View v) {
        // The height starts at 1 before the panel is made visible. Each frame then sets the height
        // to expandedHeight times progress, and the last frame switches to WRAP_CONTENT. For
        // example, expandedHeight 400 at progress 0.5 gives 200.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(
                    float interpolatedTime,
                    Transformation t) {
                v.getLayoutParams().height =
                    interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT :
                        (int) (expandedHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(500);
        v.startAnimation(animation);
    }

    private void collapseDetails(final View v) {
        // Shrinks linearly from the current measured height. For example, 400 at progress 0.25
        // gives 300. The last frame hides the view instead of setting 0, leaving the previous
        // frame's height in place until expandDetails overwrites it.
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(
                    float interpolatedTime,
                    Transformation t) {
                if(interpolatedTime == 1)
                    v.setVisibility(View.GONE);
                else{
                    v.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(500);
        v.startAnimation(animation);
    }

    public boolean isSuccess() {
        return succeeded;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 is the application list started by openApplicationList, and 7 is the rating
        // dialog. Returning from 5 or 6 runs the close chain, and returning from rating finishes
        // whatever the result code.
        switch (requestCode) {
        case 5:
            if (rebootRequired) {
                showMessage(32);
            } else if (shouldShowRating()) {
                openRatingDialog();
            } else {
                finish();
            }
            break;
        case 6:
            if (rebootRequired) {
                showMessage(32);
            } else if (shouldShowRating()) {
                openRatingDialog();
            } else {
                finish();
            }
            break;
        case 7:
            finish();
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected DialogParams getMessageDialogParams(int msgCode) {
        switch (msgCode) {
        case 32: {
            // 再起動を促すダイアログ
            DialogParams dialogParams = new DialogParams();
            dialogParams.setMessageResId(R.string.message_reboot_after_restore);
            dialogParams.setTitleResId(R.string.title_restore_complete);
            dialogParams.setCancelable(false);
            dialogParams.setPositiveButtonResId(R.string.button_ok);
            return dialogParams;
        }
        case 53: {
            // メディア復元後のダイアログ
            DialogParams dialogParams = new DialogParams();
            dialogParams.setMessageResId(R.string.message_media_after_restore);
            dialogParams.setTitleResId(R.string.title_restore_complete);
            dialogParams.setCancelable(false);
            dialogParams.setPositiveButtonResId(R.string.button_ok);
            return dialogParams;
        }
        case 57: {
            // 履歴エラーのダイアログ
            DialogParams dialogParams = new DialogParams();
            dialogParams.setMessageResId(R.string.message_restore_complete_history_error);
            dialogParams.setTitleResId(R.string.title_error);
            dialogParams.setCancelable(false);
            dialogParams.setPositiveButtonResId(R.string.button_ok);
            return dialogParams;
        }
        }
        return super.getMessageDialogParams(msgCode);
    }

    @Override
    public void onPositiveResult(int id) {
        // After the reboot dialog, the rating check runs. Dialog 53 only closes itself and leaves
        // this screen open, and 57 finishes the screen.
        switch(id) {
        case 32:
            if (shouldShowRating()) {
                openRatingDialog();
            } else {
                finish();
            }
            break;
        case 53:
            break;
        case 57:
            finish();
            break;
        }
    }

    @Override
    public void onNegativeResult(int id) {
        // ignore
    }

    @Override
    public void finish() {
        super.finish();

        // 通知を消す。
        cancelNotification();
    }

    /**
     * レーティングダイアログを表示できる場合は、Trueを返却する。
     */
    private boolean shouldShowRating() {
        // Rating is offered only when rating_status was never stored, no detail had flag 4 or 5,
        // and the restore was not cancelled.
        return !PreferenceHelper.hasKey(context,
                "rating_status") && isSuccess() && !cancelled;
    }

    /**
     * アプリの復元内容を確認する。
     */
    private void openApplicationList() {
        Intent intent = new Intent(context, RestoreApplicationListActivity.class);
        intent.putExtra("EXTRA_STORAGE_TYPE", storageType);
        // Request code 5 routes the return through onActivityResult into the same reboot, rating
        // or finish chain as the close button.
        startActivityForResult(intent, 5);
    }

    /**
     * レーティングダイアログを表示する。
     */
    private void openRatingDialog() {
        startActivityForResult(new Intent(context, RatingDialogActivity.class), 7);
    }

    // CHECKSTYLE:OFF
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super stops the back key from closing the result screen,
        // so the user leaves through the close chain.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 戻るキーは無視する。
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    // CHECKSTYLE:ON
}
