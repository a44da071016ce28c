/*
 * Shows the result of a failed backup. onCreate reads a uid from the intent and looks up that
 * history row in t_history. The stored result message is shown in the error color, and for result
 * flag 2 it adds a link to the Android data-saver settings for this package. A missing uid or
 * missing row opens error dialog 4, whose OK button finishes the screen. Ads are set up by
 * purchase state, and onDestroy closes the model's charge API and cancels the notification.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.SmsDefaultUtil;

public class ExportResultFailureActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    /**
     * Stays null when the uid extra is missing, because onCreate returns before creating it;
     * onDestroy checks for that.
     */
    private JS3Model model;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_export_result_failure);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // A missing uid opens dialog 4 and returns at once, so the model, toolbar, history row and
        // ads are all skipped.
        String uid = intent.getStringExtra("uid");
        if (uid == null) {
            showMessage(4);
            return;
        }

        model = new JS3Model();
        model.isDeviceIdMissing(context);

        // The failure title replaces the layout title only when image compression is on and the
        // auto-update extra is true.
        if(model.isImageCompression()) {
            boolean autoUpdateProduct = intent.getBooleanExtra("extra_available_auto_update_product", false);
            if(autoUpdateProduct) {
                TextView titleText = (TextView)findViewById(R.id.txt_title);
                titleText.setText(R.string.message_easy_backup_and_compression_completed_failure);
            }
        }

        setupToolbar(R.string.title_easy_backup, false);
        // The history query uses the readable database.
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getReadableDatabase();
        showBackupResult(db, uid);

        // Purchased state 1 stops the ad SDK; any other value sets up the ad view and initializes
        // the SDK.
        if (JS3Model.getPurchasedState(context) == 1) {
            // 広告非表示
            QuatefenSdkManageService.requestStop(context);
        } else {
            initAdView();
            QuatefenSdkManageService.startInitialize(context);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SmsDefaultUtil.restoreSmsDefault(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (model != null) {
            model.closeChargeApi();
        }

        cancelNotification();
        super.onDestroy();
    }

    /**
     * バックアップ結果表示
     */
    private void showBackupResult(SQLiteDatabase db, String id) {
        // Looks up the history row whose UID column equals id and uses its result flag and result
        // message.
        Cursor c = null;
        try {
            String[] projections = {
                    HistoryColumns._ID.name,
                    HistoryColumns.START_DATETIME.name,
                    HistoryColumns.BACKUP_TYPE.name,
                    HistoryColumns.FILE_NAME.name,
                    HistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name,
                    HistoryColumns.FILE_SIZE.name,
                    HistoryColumns.SCHEDULE_FLAG.name,
                    HistoryColumns.RESULT_FLAG.name,
                    HistoryColumns.RESULT_MESSAGE.name
            };
            String selection = HistoryColumns.UID.name + " = ?";
            String[] selectionArgs = { id };
            // No ordering is given, so if several rows share the uid, the first one returned is
            // used.
            c = db.query(
                    "t_history",
                    projections,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            // A missing history row shows the error dialog instead of the result.
            if (!c.moveToFirst()) {
                showMessage(4);
                return;
            }
            // Indexes follow the projection order: 7 is RESULT_FLAG and 8 is RESULT_MESSAGE.
            int resultFlag = c.getInt(7);

            // Flag 1 shows only the stored message in the error color.
            if (resultFlag == 1) {
                TextView tv = (TextView) findViewById(R.id.txt_result_message);
                tv.setText(c.getString(8));
                tv.setTextColor(ContextCompat.getColor(context, R.color.error_color));
                tv.setVisibility(View.VISIBLE);
            } else if (resultFlag == 2) {
                TextView tv = (TextView) findViewById(R.id.txt_result_message);
                tv.setText(c.getString(8));
                tv.setTextColor(ContextCompat.getColor(context, R.color.error_color));
                tv.setVisibility(View.VISIBLE);

                // データセーバーの設定画面への案内を表示する
                TextView infoTv = (TextView) findViewById(R.id.txt_setting_data_saver);
                infoTv.setVisibility(View.VISIBLE);
                // The movement method is needed for the clickable span below to react to taps.
                infoTv.setMovementMethod(LinkMovementMethod.getInstance());

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the background-data restriction settings for the hard-coded
                        // package jp.co.milarix.backup.
                        Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                                Uri.parse("package:jp.co.milarix.backup"));
                        startActivity(intent);
                    }
                };
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getString(R.string.label_setting_how_to_change_is_here));
                // The span covers the whole label, so a tap anywhere on it opens the settings.
                ssb.setSpan(clickableSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoTv.setText(ssb);
            }
        } finally {
            // The cursor is closed on every path, including the missing-row return.
            if (c != null) {
                c.close();
            }
        }
    }

    //----------------------------------------------
    // ダイアログ関連
    //----------------------------------------------
    @Override
    protected DialogParams getMessageDialogParams(int messageId) {
        switch (messageId) {
            // Dialog 4 is the error dialog with an OK button, shown for a missing uid or history
            // row.
            case 4:
                DialogParams params = new DialogParams();
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_error_occured_during_backup);
                params.setPositiveButtonResId(R.string.button_ok);
                return params;
        }

        return super.getMessageDialogParams(messageId);
    }

    @Override
    public void onPositiveResult(int messageId) {
        // Only dialog 4, for a missing uid or history row, finishes the screen.
        if (messageId == 4) {
            cancelNotification();
            finish();
        }
    }

    @Override
    public void onNegativeResult(int messageId) {

    }
}
