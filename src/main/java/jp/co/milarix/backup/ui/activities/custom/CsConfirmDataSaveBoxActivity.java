/*
 * Shows a confirmation dialog whose title, message and buttons depend on the mode the caller
 * passes under "key_mode" (1, 2 or 3), plus an "error_code" flag that only mode 2 reads. onCreate
 * reads both extras, sets a default title and message, finds the views and lets setupForMode
 * reconfigure them; a missing mode ends the activity at once with RESULT_CANCELED. Every button
 * ends in close, which returns RESULT_OK or RESULT_CANCELED together with the mode, so one caller
 * can tell the three dialogs apart. The help buttons open a web page instead and leave the dialog
 * up.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import android.support.v4.widget.Space;

/**
 * データ保存ボックス設定確認ダイアログ
 */
public class CsConfirmDataSaveBoxActivity extends CustomBaseActivity {
    /**
     * ダイアログのモード
     */
    private int mode;

    /**
     * Only read in mode 2, where true replaces the Back/Continue pair with a single Back button.
     */
    private boolean hasErrorCode;

    /** バックキー有効 */
    private boolean backEnabled;

    private TextView titleText;

    private TextView messageText;

    private ImageButton helpButton;

    private Button positiveButton;

    private Button negativeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cs_confirm_data_save_box);

        Intent intent = getIntent();
        // -1 marks that no mode was given and sends the activity straight to the cancel branch
        // below.
        mode = intent.getIntExtra(
                "key_mode", -1);
        hasErrorCode = intent.getBooleanExtra(
                "error_code", false);
        // This branch finishes with an empty result Intent, so the caller gets no key_mode back in
        // this case.
        if (mode == -1) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            titleText = (TextView) findViewById(R.id.title);
            // These texts are the fallback: a mode other than 1, 2 or 3 reaches setupForMode's
            // default case and keeps them.
            titleText.setText(getString(R.string.title_confirm_delete_data));

            messageText = (TextView) findViewById(R.id.message);
            messageText.setText(getString(R.string.message_confirm_delete_data));

            helpButton = (ImageButton) findViewById(R.id.btn_help);
            positiveButton = (Button) findViewById(R.id.positive_button);
            negativeButton = (Button) findViewById(R.id.negative_button);

            // Must run after the views above are found, since every case writes to them.
            setupForMode();
        }
    }

    private void setupForMode() {
        switch (mode) {
            case 1:
                titleText.setText(R.string.title_confirm);
                messageText.setText(
                        R.string.message_data_save_box_settings_assist);

                // Mode 1 uses only the positive button; the negative button and the layout's
                // spacer are hidden below.
                positiveButton.setText(R.string.button_ok);
                positiveButton.setOnClickListener(new ConfirmOkListener(this));
                helpButton.setOnClickListener(new HelpClickListener(this));

                ((Space) findViewById(R.id.space)).setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                break;
            case 2:
                // Mode 2 never offers help.
                helpButton.setVisibility(View.GONE);

                // With an error, only a Back button remains and it returns RESULT_CANCELED;
                // without one, Back cancels and Continue returns RESULT_OK.
                if (hasErrorCode) {
                    titleText.setText(R.string.title_confirm);
                    messageText.setText(
                            R.string.message_error_cloud_settings_off_wifi_connected);
                    negativeButton.setText(R.string.word_back);
                    negativeButton.setOnClickListener(new BackKeyListener(this));

                    ((Space) findViewById(R.id.space)).setVisibility(View.GONE);
                    positiveButton.setVisibility(View.GONE);
                } else {
                    titleText.setText(R.string.title_confirm);
                    messageText.setText(
                            R.string.message_not_cloud_settings);

                    negativeButton.setText(R.string.word_back);
                    negativeButton.setOnClickListener(
                            new SettingsBackListener(this));
                    positiveButton.setText(R.string.button_continue);
                    positiveButton.setOnClickListener(
                            new ContinueListener(this));
                }
                break;
            case 3:
                titleText.setText(R.string.title_confirm);
                messageText.setText(
                        R.string.message_data_save_box_app_download_guide);

                // Like mode 1, a single OK button, but help opens a different page.
                positiveButton.setText(R.string.button_ok);
                positiveButton.setOnClickListener(new DownloadOkListener(this));
                helpButton.setOnClickListener(new DownloadHelpListener(this));

                ((Space) findViewById(R.id.space)).setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of Back is consumed; the matching key-up still reaches
        // super.dispatchKeyEvent.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (!backEnabled) {
                        return true;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Closes the dialog with the given result; the caller reads the mode back from the result
     * under "key_mode".
     */
    final void close(int resultCode) {
        // A new Intent on each call; e.g. Continue in mode 2 yields RESULT_OK with key_mode 2, and
        // Back in mode 2 yields RESULT_CANCELED with key_mode 2.
        Intent data = new Intent();
        data.putExtra("key_mode", mode);
        setResult(resultCode, data);
        finish();
    }

    /** Mode 1: OK; the caller opens the cloud settings page. */
    static class ConfirmOkListener implements View.OnClickListener {
        private final CsConfirmDataSaveBoxActivity activity;

        ConfirmOkListener(CsConfirmDataSaveBoxActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // ContinueListener and DownloadOkListener inherit this unchanged, so all three report
            // RESULT_OK and differ only in the mode that close attaches.
            activity.close(RESULT_OK);
        }
    }

    /** Mode 1 help: the data save box's cloud settings page. */
    static final class HelpClickListener implements View.OnClickListener {
        private final CsConfirmDataSaveBoxActivity activity;

        HelpClickListener(CsConfirmDataSaveBoxActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The address comes from a string resource and goes to whichever app handles
            // ACTION_VIEW for it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.data_save_box_cloud_settings_url))));
        }
    }

    /** Mode 2 with an error: back closes without going on. */
    static class BackKeyListener implements View.OnClickListener {
        private final CsConfirmDataSaveBoxActivity activity;

        BackKeyListener(CsConfirmDataSaveBoxActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // SettingsBackListener inherits this, so both Back buttons of mode 2 cancel.
            activity.close(RESULT_CANCELED);
        }
    }

    /** Mode 2: back to the settings, without going on. */
    static final class SettingsBackListener extends BackKeyListener {
        SettingsBackListener(CsConfirmDataSaveBoxActivity activity) {
            super(activity);
        }
    }

    /** Mode 2: go on without the cloud settings. */
    static final class ContinueListener extends ConfirmOkListener {
        ContinueListener(CsConfirmDataSaveBoxActivity activity) {
            super(activity);
        }
    }

    /** Mode 3: OK; the caller opens the app's download guide. */
    static final class DownloadOkListener extends ConfirmOkListener {
        DownloadOkListener(CsConfirmDataSaveBoxActivity activity) {
            super(activity);
        }
    }

    /** Mode 3 help: the data save box's service page. */
    static final class DownloadHelpListener implements View.OnClickListener {
        private final CsConfirmDataSaveBoxActivity activity;

        DownloadHelpListener(CsConfirmDataSaveBoxActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Unlike HelpClickListener, the address is written in the code rather than read from
            // resources.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.ixvano.co.jp/smt/service/convenience/databox")));
        }
    }
}
