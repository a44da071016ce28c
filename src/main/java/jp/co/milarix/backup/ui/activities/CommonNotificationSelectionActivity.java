/*
 * Turns a notification tap into an error dialog. onCreate reads "extra_notification_id" and calls
 * showDialog3 with one of four dialog ids, and buildDialog supplies the matching DialogBuilder.
 * Notification 1 picks between two database-corruption dialogs depending on whether a web browser
 * is available. Notification 2 shows the broken-database message. Any other value, including a
 * missing Intent or extra, falls back to the restart_application error. Each of the four dialogs
 * is set non-cancelable, and its single button's callback finishes the activity.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.BrowserUtils;

public class CommonNotificationSelectionActivity extends BaseDialogActivity {

    // No content view; only shows a dialog chosen by the notification id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null Intent and an absent extra both map to -1, which reaches the default case.
        int key = intent!=null ? intent.getIntExtra("extra_notification_id", -1):-1;

        switch (key) {
            case 1:
                // With a browser, dialog 64 shows the corruption message marked linkable. Without
                // one, dialog 50 shows the same text plus the no-browser note and is not marked
                // linkable.
                if (!BrowserUtils.hasWebBrowser(context)) {
                    showDialog3(50);
                } else {
                    showDialog3(64);
                }
                break;
            case 2:
                showDialog3(63);
                break;
            default:
                showDialog3(59);
                break;
        }
    }

    @Override
    protected DialogBuilder buildDialog(int dialogId, Bundle extra) {
        switch (dialogId) {
            case 59:
                DialogBuilder builder10 = new DialogBuilder();
                // Marked non-cancelable. Its close button's callback finishes this activity, so
                // nothing is left behind the dialog.
                builder10.setCancelable(false);
                builder10.setTitleResId(R.string.title_error);
                builder10.setMessageResId(R.string.message_restart_application_error);
                builder10.setPositiveButton(R.string.button_close, new DialogCallback() {
                    @Override
                    public void onDialogAction() {
                        finish();
                    }
                });
                return builder10;
            case 63:
                DialogBuilder builder11 = new DialogBuilder();
                builder11.setCancelable(false);
                builder11.setTitleResId(R.string.title_error);
                builder11.setMessageResId(R.string.message_broken_db);
                builder11.setPositiveButton(R.string.button_close, new DialogCallback() {
                    @Override
                    public void onDialogAction() {
                        finish();
                    }
                });
                return builder11;
            case 64:
                DialogBuilder builder12 = new DialogBuilder();
                builder12.setCancelable(false);
                builder12.setTitleResId(R.string.title_error);
                builder12.setMessageResId(R.string.message_db_corruption);
                builder12.setLinkable(true);
                builder12.setPositiveButton(R.string.button_close, new DialogCallback() {
                    @Override
                    public void onDialogAction() {
                        finish();
                    }
                });
                return builder12;
            case 50:
                DialogBuilder builder13 = new DialogBuilder();
                builder13.setCancelable(false);
                builder13.setTitleResId(R.string.title_error);
                // Built from a literal string rather than a resource id because it joins two
                // resources with a newline.
                builder13.setMessage(getString(R.string.message_db_corruption)
                    + "\n"+ getString(R.string.message_not_enabled_any_browsers));
                // This is the only dialog here whose button uses the OK label; the other three use
                // the close label.
                builder13.setPositiveButton(R.string.button_ok, new DialogCallback() {
                    @Override
                    public void onDialogAction() {
                        finish();
                    }
                });
                return builder13;
            default:
                // Ids not handled here are passed to the base class.
                return super.buildDialog(dialogId, extra);
        }
    }

    @Override
    protected boolean shouldSizeDialog() {
        return true;
    }
}
