/*
 * Checks that the paid-account dialogs refuse an empty field: after the button click, the dialog's
 * AsyncTask starts the common message dialog with the expected text. AsyncTask background work
 * runs at once on the calling thread, and assertRefused idles the main looper for the posted
 * results. It then reads the next activity the application started and builds that message dialog
 * to compare its text. The test also checks the mail-sent notice, whose new sign-up button reopens
 * the temporary dialog with the same situation extra.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.CommonMessageAppCompatDialogActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid-account dialogs refuse a field left empty with the message the dialog gives, before
 * anything is sent. (The entries of the top screen and the sign-up from the export screen:
 * ChargeAccountTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeAccountDialogsTest {

    /**
     * Each started activity is recorded on this application's shadow, where assertRefused looks
     * for the message dialog.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test.
     */
    @Before
    public void runTasksAtOnce() {
        // Background work of every paused AsyncTask runs synchronously on the calling thread, so
        // no test waits on a worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The sign-up, reissue and password change dialogs. */
    @Test
    public void signUpDialogsRefuseEmptyFields() {
        Intent tempIntent = new Intent(app, ChargeAccountCreateTempDialogActivity.class)
                .putExtra("extra_create_situation", "CREATE_SITUATION_EXPORT");
        Activity temp = Robolectric.buildActivity(ChargeAccountCreateTempDialogActivity.class, tempIntent).setup().get();
        // Both fields are empty, and the address is checked first, so the address syntax message
        // comes back.
        temp.findViewById(R.id.btn_create_account).performClick();
        assertRefused(R.string.error_mailaddress_syntax);
        ((EditText) temp.findViewById(R.id.edit_mail_address)).setText("taro@example.com");
        // With a valid address the password check is reached and refuses the empty password.
        temp.findViewById(R.id.btn_create_account).performClick();
        assertRefused(R.string.message_validate_js3_account_password);

        // a temporary account waits for its mail: the result names the address and offers a new sign-up
        Activity sent = Robolectric.buildActivity(ChargeAccountMailSendResultDialogActivity.class,
                new Intent(app, ChargeAccountMailSendResultDialogActivity.class)
                        .putExtra("extra_mail_address", "taro@example.com")
                        .putExtra("extra_register_account", true)
                        .putExtra("extra_create_situation", "CREATE_SITUATION_EXPORT")).setup().get();
        assertEquals(app.getString(R.string.message_js3_account_mail_transmission_result, "taro@example.com"),
                ((TextView) sent.findViewById(R.id.txt_js3_account_mail_transmission_result)).getText().toString());
        // The new sign-up button reopens the temporary sign-up dialog, passing on the situation
        // extra.
        sent.findViewById(R.id.btn_register_new_account).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeAccountCreateTempDialogActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("CREATE_SITUATION_EXPORT", again.getStringExtra("extra_create_situation"));

        Activity create = Robolectric.buildActivity(ChargeAccountCreateDialogActivity.class,
                new Intent(app, ChargeAccountCreateDialogActivity.class).putExtra("extra_token", "t1")).setup().get();
        // Opened with a token, the dialog shows its definitive sign-up button.
        assertTrue(create.findViewById(R.id.btn_definitive_signup).isShown());

        Activity reissue = Robolectric.buildActivity(ChargeAccountReissuePasswordDialogActivity.class,
                new Intent(app, ChargeAccountReissuePasswordDialogActivity.class).putExtra("extra_token", "t1")).setup().get();
        reissue.findViewById(R.id.btn_reissue).performClick();
        assertRefused(R.string.message_validate_js3_account_password);

        Activity change = Robolectric.buildActivity(ChargeAccountChangePasswordDialogActivity.class).setup().get();
        change.findViewById(R.id.btn_change).performClick();
        assertRefused(R.string.message_validate_js3_account_password);
    }

    /** The check runs in the dialog's task, which then shows the message dialog with this text. */
    private void assertRefused(int messageResId) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent message = shadowOf(app).getNextStartedActivity();
        // A null intent means no dialog was started, for example because the check passed.
        assertNotNull("no message", message);
        assertEquals(CommonMessageAppCompatDialogActivity.class.getName(), message.getComponent().getClassName());
        // The intent is only recorded, not run, so the dialog is built from it to read its message
        // text.
        Activity shown = Robolectric.buildActivity(CommonMessageAppCompatDialogActivity.class, message).setup().get();
        assertEquals(app.getString(messageResId), ((TextView) shown.findViewById(R.id.message)).getText().toString());
    }
}
