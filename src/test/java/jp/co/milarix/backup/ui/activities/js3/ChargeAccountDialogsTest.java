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

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.CommonMessageAppCompatDialogActivity;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid-account dialogs open as their screens open them, and a field left empty is refused with
 * the message the dialog gives, before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeAccountDialogsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The account entries of the top screen's transfer menu: login, delete, password reissue and change. */
    @Test
    public void transferMenuOpensTheAccountDialogs() {
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();

        top.findViewById(R.id.login_charge_account).performClick();
        Activity login = open(ChargeAccountLoginDialogActivity.class);
        assertTrue(login.findViewById(R.id.edit_account_email_address).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());

        top.findViewById(R.id.delete_charge_account).performClick();
        Activity delete = open(ChargeAccountDeleteDialogActivity.class);
        shadowOf(Looper.getMainLooper()).idle(); // the store's answer closes the wait dialog
        assertFalse(delete.isFinishing());
        assertTrue(delete.findViewById(R.id.btn_keep_executing).isShown());

        top.findViewById(R.id.reissue_charge_account_password).performClick();
        Activity reissue = open(ChargeAccountReissuePasswordReqDialogActivity.class);
        assertTrue(reissue.findViewById(R.id.btn_send).isShown());
        reissue.findViewById(R.id.btn_back).performClick();
        assertTrue(reissue.isFinishing());

        top.findViewById(R.id.update_charge_account_password).performClick();
        Activity change = open(ChargeAccountChangePasswordDialogActivity.class);
        change.findViewById(R.id.btn_change).performClick();
        assertRefused(R.string.message_validate_js3_account_password);
    }

    /** The sign-up dialogs as the export's paid plan opens them. */
    @Test
    public void signUpDialogsRefuseEmptyFields() {
        Intent tempIntent = new Intent(app, ChargeAccountCreateTempDialogActivity.class)
                .putExtra("extra_create_situation", "CREATE_SITUATION_EXPORT");
        Activity temp = Robolectric.buildActivity(ChargeAccountCreateTempDialogActivity.class, tempIntent).setup().get();
        temp.findViewById(R.id.btn_create_account).performClick();
        assertRefused(R.string.error_mailaddress_syntax);
        ((EditText) temp.findViewById(R.id.edit_mail_address)).setText("taro@example.com");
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
        sent.findViewById(R.id.btn_register_new_account).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeAccountCreateTempDialogActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("CREATE_SITUATION_EXPORT", again.getStringExtra("extra_create_situation"));

        Activity create = Robolectric.buildActivity(ChargeAccountCreateDialogActivity.class,
                new Intent(app, ChargeAccountCreateDialogActivity.class).putExtra("extra_token", "t1")).setup().get();
        assertTrue(create.findViewById(R.id.btn_definitive_signup).isShown());

        Activity reissue = Robolectric.buildActivity(ChargeAccountReissuePasswordDialogActivity.class,
                new Intent(app, ChargeAccountReissuePasswordDialogActivity.class).putExtra("extra_token", "t1")).setup().get();
        reissue.findViewById(R.id.btn_reissue).performClick();
        assertRefused(R.string.message_validate_js3_account_password);
    }

    private Activity open(Class<? extends Activity> dialog) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(dialog.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(dialog, intent).setup().get();
        assertFalse(activity.isFinishing());
        return activity;
    }

    /** The check runs in the dialog's task, which then shows the message dialog with this text. */
    private void assertRefused(int messageResId) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent message = shadowOf(app).getNextStartedActivity();
        assertNotNull("no message", message);
        assertEquals(CommonMessageAppCompatDialogActivity.class.getName(), message.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(CommonMessageAppCompatDialogActivity.class, message).setup().get();
        assertEquals(app.getString(messageResId), ((TextView) shown.findViewById(R.id.message)).getText().toString());
    }
}
