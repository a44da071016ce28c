/*
 * Asks, in a dialog-styled screen, whether to delete history data from the server, and reports the
 * outcome to the caller. Delete first checks for a network: without one it shows dialog 5 and
 * stays open, otherwise it creates and executes a DeleteHistoryHelper. onDeleted shows dialog 55
 * or 56, and their OK buttons close the screen with RESULT_OK or RESULT_CANCELED. Cancel closes
 * with RESULT_CANCELED. The listeners are static nested classes that hold the activity passed to
 * their constructors.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.util.Util;

/**
 * データ削除の確認ダイアログです。
 * 
 */
public class CsConfirmDeleteHistoryActivity extends CustomBaseActivity {
	@Override
	protected boolean isDialogActivity() {
		// Returning true marks this screen as a dialog activity for the base class.
		return true;
	}
    
    /** ヘルパーです。 */
    DeleteHistoryHelper deleteHistoryHelper;
    
    /** タイトル部分です。 */
    private TextView titleView;
    /** メッセージ部分です。 */
    private TextView messageView;
    /** 肯定ボタンです。 */
    private Button positiveButton;
    /** 否定ボタンです。 */
    private Button negativeButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_default);
		setTheme(R.style.JSBackupCustomModeTheme);

        // タイトルを設定します。
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.title_confirm_delete_data));

        // メッセージを設定します。
        messageView = (TextView) findViewById(R.id.message);
        messageView.setText(getString(R.string.message_confirm_delete_data));

        // 肯定ボタンです。
		positiveButton = (Button) findViewById(R.id.positive_button);
		positiveButton.setText(R.string.word_delete);
        // Each listener is handed this activity so it can reach showMessageDialog, setResult and
        // finish.
        positiveButton.setOnClickListener(new DeleteClickListener(this));

        // 否定ボタンです。
		negativeButton = (Button) findViewById(R.id.negative_button);
		negativeButton.setText(getString(R.string.word_cancel));
        negativeButton.setOnClickListener(new CancelClickListener(this));
	}
    
    /**
     * ダイアログを生成します。
     */
	@Override
    protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
    	MessageDialog dialog;
    	switch (id) {
        case 5:
            dialog = new MessageDialog();
            dialog.setTitle(R.string.title_error);
            dialog.setMessage(R.string.message_network_not_connected);
            // Each of these dialogs is non-cancelable, so it can be closed only with its OK
            // button.
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.button_ok, new ErrorOkListener(this));
            break;
        case 55:
        	dialog = new MessageDialog();
        	dialog.setTitle(R.string.title_delete_success);
        	dialog.setMessage(R.string.message_delete_success);
        	dialog.setCancelable(false);
        	dialog.setPositiveButton(R.string.button_ok, new DeleteSuccessListener(this));
        	break;
        case 56:
        	dialog = new MessageDialog();
        	dialog.setTitle(R.string.title_delete_failed);
        	dialog.setMessage(R.string.message_delete_failed);
        	dialog.setCancelable(false);
        	dialog.setPositiveButton(R.string.button_ok, new DeleteFailedListener(this));
        	break;
        default:
        	// Any ID other than 5, 55 and 56 is built by the base class.
        	dialog = super.onCreateMessageDialog(id, args);
        }
    	return dialog;
    }

    /** Shows the outcome of the deletion: 55 when the server deleted the history, else 56. */
    void onDeleted(boolean deleted) {
        showMessageDialog(deleted ? 55 : 56);
    }

    /** 削除: without a network dialog 5, else the history is deleted on the server. */
    static final class DeleteClickListener implements View.OnClickListener {
        private final CsConfirmDeleteHistoryActivity activity;

        DeleteClickListener(CsConfirmDeleteHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Nothing is sent without a network. Dialog 5 is shown instead, and the screen stays
            // open so the user can try again.
            if (!Util.isNetworkConnected(activity)) {
                activity.showMessageDialog(5);
                return;
            }
            // Every tap that passes the network check creates and executes a new helper and
            // overwrites the field with it.
            activity.deleteHistoryHelper = new DeleteHistoryHelper(activity);
            activity.deleteHistoryHelper.execute();
        }
    }

    /** キャンセル: closes without deleting. */
    static final class CancelClickListener implements View.OnClickListener {
        private final CsConfirmDeleteHistoryActivity activity;

        CancelClickListener(CsConfirmDeleteHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }

    /** No network: back to the confirmation, to try again or cancel. */
    static final class ErrorOkListener implements OnDialogButtonClickListener {
        /**
         * The activity argument is not kept, and onClick does nothing, so after this dialog closes
         * the confirmation screen is still shown.
         */
        ErrorOkListener(CsConfirmDeleteHistoryActivity activity) {
        }

        @Override
        public void onClick() {
        }
    }

    /** Deleted: the caller hears RESULT_OK. */
    static final class DeleteSuccessListener implements OnDialogButtonClickListener {
        private final CsConfirmDeleteHistoryActivity activity;

        DeleteSuccessListener(CsConfirmDeleteHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            // Only this path returns RESULT_OK. It is reached through dialog 55, which onDeleted
            // shows when the deletion succeeds.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    /** Not deleted: the screen closes as cancelled. */
    static final class DeleteFailedListener implements OnDialogButtonClickListener {
        private final CsConfirmDeleteHistoryActivity activity;

        DeleteFailedListener(CsConfirmDeleteHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick() {
            // A failed deletion is reported to the caller the same way as Cancel.
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }
}
