/*
 * Shows the QR code for a finished backup and lets the user send it by mail. onCreate wires the
 * buttons, sets up ads by purchase state, applies the intent extras and starts qrTask. qrTask
 * fetches the backup result in the background and decodes the QR image file into qrBitmap. On
 * success it shows the image; on a network or unexpected error it falls back to fetchQrCode, which
 * reloads the stored result; if there is no data or the account was deleted, the screen finishes.
 * Each outcome is reported to the caller through setResult.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3BackupResultModel;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.ShareHelper;
import jp.co.milarix.backup.util.SmsDefaultUtil;

/**
 * バックアップ結果のQRコード表示画面
 */
public class ExportResultActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    /**
     * Must be assigned in onCreate before applyIntentExtras, which writes the compression title
     * into this field.
     */
    private TextView titleText;
    private Button sendQrButton;
    private Button backButton;
    /**
     * Decoded on a background thread by qrTask or the task in fetchQrCode, and put on screen by
     * showQrImage; onDestroy and qrTask.onCancelled recycle it.
     */
    private Bitmap qrBitmap;
    /**
     * Read by applyIntentExtras, both background tasks and the send dialog, so onCreate creates it
     * before any of them run; onDestroy closes its charge API.
     */
    private JS3BackupResultModel backupResultModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_export_result);
        sendQrButton = (Button) findViewById(R.id.btn_send_qr);
        sendQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendConfirmDialog();
            }
        });

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView)findViewById(R.id.txt_title);

        new JS3Model().isDeviceIdMissing(context);

        // Purchased state 1 stops the ad SDK; any other value sets up the ad view and initializes
        // the SDK.
        if (JS3Model.getPurchasedState(context) == 1) {
            // 広告非表示
            QuatefenSdkManageService.requestStop(context);
        } else {
            initAdView();
            QuatefenSdkManageService.startInitialize(context);
        }

        // Created before applyIntentExtras and qrTask.execute, because both read it.
        backupResultModel = new JS3BackupResultModel();
        backupResultModel.isDeviceIdMissing(context);

        applyIntentExtras();

        // qrTask is one field instance and an AsyncTask can run only once, so this is the single
        // place it starts; its onPreExecute shows the progress dialog first.
        qrTask.execute();

        // restoreSmsDefault is only called on Android 6.0 (M) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SmsDefaultUtil.restoreSmsDefault(this);
        }
    }

    @Override
    protected void onResume() {
        // The check runs on every resume rather than once, so the button follows mail apps that
        // were installed or removed while the screen was hidden.
        super.onResume();

        // メールアプリがあるかどうかで送信ボタンの有効・無効を切り替える
        if (ShareHelper.hasMailApp(context)) {
            sendQrButton.setEnabled(true);
        } else {
            sendQrButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling sends a running task to onCancelled instead of onPostExecute, so handleResult
        // does not run on a destroyed screen.
        qrTask.cancel(true);
        ImageView imageView = (ImageView) findViewById(R.id.img_qr);
        // The bitmap is detached from the view before it is recycled, so the view never draws a
        // recycled bitmap.
        imageView.setImageBitmap(null);
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }

        cancelNotification();
        backupResultModel.closeChargeApi();
        super.onDestroy();
    }

    /**
     * Intent extra をもとにUIの文字列を修正
     */
    private void applyIntentExtras() {
        // Both extras default to false, so a missing extra leaves the layout's own texts. The
        // toolbar is set up only when an intent is present.
        Intent intent = getIntent();
        if (intent != null) {
            // QRコード画像表示画面の場合のみ変更
            boolean showCachedQr = intent.getBooleanExtra("showPreviousQr", false);
            if (showCachedQr) {
                TextView titleText = (TextView) findViewById(R.id.txt_title);
                titleText.setText(R.string.title_previous_qr_code);
                backButton.setText(R.string.button_back);
            }

            // This title is set after the previous-QR title, so it wins when both apply: with
            // showPreviousQr true, compression on and the auto-update extra true, the title shows
            // the compression message and the back button keeps the back label.
            if(backupResultModel.isImageCompression()) {
                boolean autoUpdateProduct = intent.getBooleanExtra("extra_available_auto_update_product", false);
                if(autoUpdateProduct) {
                    titleText.setText(R.string.message_easy_backup_and_compression_completed_success);
                }
            }

            setupToolbar(R.string.title_easy_backup, false);
        }
    }

    private void showQrImage() {
        ImageView imageView = (ImageView) findViewById(R.id.img_qr);
        imageView.setImageBitmap(qrBitmap);
    }

    /**
     * A new formatter is built on each call from the pattern in a string resource and the default
     * locale; ms is epoch milliseconds.
     */
    private String formatTimestamp(long ms) {
        SimpleDateFormat fmt = new SimpleDateFormat(getString(R.string.format_js3_timestamp),
                Locale.getDefault());
        return fmt.format(new Date(ms));
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons.
     */
    private void showSendConfirmDialog() {
        JSDialogFragment.Builder dialogBuilder = new JSDialogFragment.Builder();
        View contentView = layoutInflater.inflate(R.layout.dialog_confirm_sending_qrcode, null);
        dialogBuilder.setContentView(contentView);
        dialogBuilder.setCancelable(false);
        final JSDialogFragment dialog = dialogBuilder.build();

        Button noAgree = (Button) contentView.findViewById(R.id.btn_no_agree);
        noAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissAllowingStateLoss();
            }
        });

        Button agree = (Button) contentView.findViewById(R.id.btn_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メーラー
                ShareHelper.grantMailAppPermissions(context);

                // Token info with exportedByChargeMode set gives the contract-period label; null
                // token info or any other account gives the expiry date passed through
                // formatTimestamp.
                String purposeText;
                JS3Model.UserTokenInfo chargeAccount = backupResultModel.getUserTokenInfo();
                if (chargeAccount != null && chargeAccount.exportedByChargeMode) {
                    purposeText = getString(R.string.label_enable_during_contract_period);
                } else {
                    purposeText = formatTimestamp(backupResultModel.getExpireDate());
                }

                // The dialog is dismissed before the share activity starts;
                // dismissAllowingStateLoss avoids an error if the state has already been saved.
                dialog.dismissAllowingStateLoss();

                Intent shareIntent = ShareHelper.createQrShareIntent(
                        context, purposeText);
                startActivity(shareIntent);
            }
        });

        dialog.showDialog(getSupportFragmentManager(), "ConfirmSendingQrcode", true);
    }

    /**
     * QRコード画像を再読み込みして表示する
     */
    private void fetchQrCode() {
        // Fallback used by handleResult for codes 1 and 5. It calls loadBackupResult instead of
        // fetchBackupResult and decodes the same QR file.
        AsyncTask<Void, Void, Boolean> regenTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return regenerateQr(voids);
            }

            @Override
            protected void onPostExecute(Boolean succeeded) {
                handleRegenerated(succeeded);
            }

            protected Boolean regenerateQr(Void... voids) {
                // Any exception, including one from getQrResultFile or decoding, counts as
                // failure.
                try {
                    backupResultModel.loadBackupResult();
                    qrBitmap = BitmapFactory.decodeFile(backupResultModel.getQrResultFile().getAbsolutePath());
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            // Success sets result 2, replacing the 1 or 5 that handleResult set earlier. On
            // failure that earlier code stays: a network error followed by a failed reload
            // finishes the screen with result 1.
            protected void handleRegenerated(Boolean succeeded) {
                dismissDialogFragment();
                if (succeeded) {
                    setResult(2);
                    showQrImage();
                } else {
                    finish();
                }
            }
        };
        regenTask.execute((Void) null);
    }

    /**
     * Main QR request: the progress dialog opens on the UI thread, requestQr runs in the
     * background, and handleResult runs on the UI thread with its code.
     */
    private final AsyncTask<Void, Void, Integer> qrTask = new AsyncTask<Void, Void, Integer>() {
        @Override
        protected Integer doInBackground(Void... voids) {
            return requestQr(voids);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            handleResult(resultCode);
        }

        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_getting_qr);
        }

        @Override
        protected void onCancelled(Integer resultCode) {
            // A cancelled task only frees the bitmap it may have decoded; handleResult is not
            // called.
            if (qrBitmap != null) {
                qrBitmap.recycle();
            }
        }

        // 結果コード: 1=通信エラー, 3=データなし, 4=アカウント削除済み, 5=想定外エラー
        protected Integer requestQr(Void... voids) {
            // The temporary charge account is cleared before the result is fetched; the QR file is
            // decoded only if the fetch throws nothing. Success returns Activity.RESULT_OK (-1).
            try {
                backupResultModel.clearTempChargeAccount();
                backupResultModel.fetchBackupResult();
                qrBitmap = BitmapFactory.decodeFile(backupResultModel.getQrResultFile().getAbsolutePath());
                return RESULT_OK;
            } catch (JS3Model.JS3ChargeAccountDeletedException e) {
                return 4;
            } catch (JS3NoContentException e) {
                return 3;
            } catch (IOException | NetworkIOException e) {
                return 1;
            } catch (UnexpectedException e) {
                return 5;
            }
        }

        protected void handleResult(Integer resultCode) {
            // The code is set before branching, so the caller receives it even on the paths that
            // finish at once.
            setResult(resultCode);

            switch (resultCode) {
                case RESULT_OK:
                    // Media over the size limit opens caution dialog 89, but the QR is still shown
                    // and marked uploaded.
                    if (backupResultModel.getUserTokenInfo().mediaSizeOver) {
                        showMessage(89);
                    }
                    dismissDialogFragment();
                    showQrImage();
                    // markUploaded is called only on this success path, not after the fetchQrCode
                    // fallback.
                    backupResultModel.markUploaded();
                    break;
                // For codes 1 and 5 the progress dialog stays open until fetchQrCode's task
                // dismisses it.
                case 1:
                    fetchQrCode();
                    break;
                case 3:
                    dismissDialogFragment();
                    finish();
                    break;
                case 4:
                    dismissDialogFragment();
                    finish();
                    break;
                case 5:
                    fetchQrCode();
                    break;
            }
        }
    };

    //----------------------------------------------
    // ダイアログ関連
    //----------------------------------------------
    @Override
    protected DialogParams getMessageDialogParams(int messageId) {
        // Dialog 89 cannot be cancelled and has only a close button; any other id goes to the base
        // class.
        switch (messageId) {
            case 89:
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_caution);
                params.setMessageResId(R.string.message_js3_export_result_media_size_over);
                params.setNegativeButtonResId(R.string.button_close);
                return params;
        }

        return super.getMessageDialogParams(messageId);
    }

    /**
     * Dialog results need no handling on this screen, so both callbacks are empty.
     */
    @Override
    public void onPositiveResult(int messageId) {

    }

    @Override
    public void onNegativeResult(int messageId) {

    }
}
