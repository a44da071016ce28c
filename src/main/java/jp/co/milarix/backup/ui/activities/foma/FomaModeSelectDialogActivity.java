/*
 * A dialog-style screen that returns result code 33 (import everything) or 34 (import chosen
 * files) to its caller and then finishes. If the launching intent already carries "requestCode" 33
 * or 34, that code is passed straight back and the buttons are never wired. Otherwise the choice
 * comes from a button tap, and the help button opens help entry 12. Back key-down events are
 * consumed, so the screen leaves only through a button or through the OK of the authorization
 * failure dialog (id 7).
 */
package jp.co.milarix.backup.ui.activities.foma;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.FinishActivityDialogListener;

/**
 * モード選択画面
 */
public class FomaModeSelectDialogActivity extends CustomBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.foma_mode_select_dialog);

        // A missing extra reads as 0, which falls through to the else branch and shows the
        // buttons.
        int requestCode = this.getIntent().getIntExtra("requestCode", 0);
        // The layout is already set, but finish() here closes the screen before any listener is
        // attached, so the user sees no choice.
        if (requestCode == 33) {
            setResult(33);
            finish();
        } else if (requestCode == 34) {
            setResult(34);
            finish();
        } else {
            ((ImageButton) findViewById(R.id.btn_help))
                    .setOnClickListener(new HelpClickListener(this));
            ((Button) findViewById(R.id.btn_foma_import_all))
                    .setOnClickListener(new ImportAllClickListener(this));
            ((Button) findViewById(R.id.btn_foma_import_individually))
                    .setOnClickListener(new ImportIndividuallyClickListener(this));
        }
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    /**
     * Only id 7 is built here; every other id goes to the base class.
     */
    @Override
    protected MessageDialog onCreateMessageDialog(int id, Bundle extra) {
        switch (id) {
        case 7: {
            MessageDialog dialog = new MessageDialog();
            // Not cancelable, so the dialog cannot be dismissed without pressing OK and running
            // AuthorizeFailedOkListener.
            dialog.setCancelable(false);
            dialog.setTitle(R.string.title_authorize_failed);
            dialog.setMessage(R.string.message_authorize_failed);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setPositiveButton(R.string.button_ok, new AuthorizeFailedOkListener(this));
            return dialog;
        }
        default:
            return super.onCreateMessageDialog(id, extra);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of BACK is consumed, so the base class never sees a back press. Key-up
        // and all other keys still reach super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /** Help on the FOMA import: the older table's FOMA page (12), as the root mode dialog asks. */
    static final class HelpClickListener implements View.OnClickListener {
        private final FomaModeSelectDialogActivity activity;

        HelpClickListener(FomaModeSelectDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showHelp(12);
        }
    }

    /** Import the whole backup: result code 33. */
    static final class ImportAllClickListener implements View.OnClickListener {
        private final FomaModeSelectDialogActivity activity;

        ImportAllClickListener(FomaModeSelectDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The result must be set before finish() so the caller receives 33 rather than the
            // default result.
            activity.setResult(33);
            activity.finish();
        }
    }

    /** Import chosen files: result code 34. */
    static final class ImportIndividuallyClickListener implements View.OnClickListener {
        private final FomaModeSelectDialogActivity activity;

        ImportIndividuallyClickListener(FomaModeSelectDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.setResult(34);
            activity.finish();
        }
    }

    static final class AuthorizeFailedOkListener extends FinishActivityDialogListener {
        AuthorizeFailedOkListener(FomaModeSelectDialogActivity activity) {
            super(activity);
        }
    }
}
