package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.util.Arrays;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.ui.activities.custom.CsMainMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreSelectionDialogActivity;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A restore from the v3 main menu (opened by intent) runs through the current engine: the v3
 * restore menu loads the newest backup, and its start leads to the restore's progress and result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStarter.MediaScanner.class)
public class V3RestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Screens screens;

    /** The contacts' data without their row ids, sorted. */
    private static String contacts() {
        String[] lines = AppStarter.rows(ContactsContract.Data.CONTENT_URI)
                .replaceAll("(?m)(^|\\s)(_id|raw_contact_id)=\\w+", "").split("\n");
        Arrays.sort(lines);
        return String.join("\n", lines);
    }

    /** A backup of the README example's phone from the top screen; the contacts it holds. */
    private String backUp() throws Exception {
        screens = new Screens(BackupService.class, RestoreService.class);
        // the phone of the README example; its tasks run in the background (the backup scanner refuses the main thread)
        AppStarter.phone();
        AppStarter.fill(new File("src/test/resources/phone-example.txt"));
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        // a backup from the top screen, the app made the default SMS app on the way
        screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens.tap(R.id.button_backup_and_restore);
        screens.tap(R.id.btn_backup);
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.outside != null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(screens.current()).receiveResult(screens.outside, Activity.RESULT_OK, null);
        screens.tap(R.id.btn_start_backup);
        screens.tap(R.id.positive_button);
        // a backup that ends before its progress screen has connected closes that screen, back to the menu
        screens.await(() -> screens.current() instanceof BackupResultActivity
                || screens.current() instanceof BackupAndRestoreMainMenuActivity);
        String before = contacts();
        app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        return before;
    }

    @Test
    public void restoreFromTheV3MenuBringsTheContactsBack() throws Exception {
        String before = backUp();
        screens.open(new Intent(app, CsMainMenuActivity.class));
        screens.tap(R.id.btn_data_restore);
        screens.await(() -> screens.current() instanceof CsRestoreMenuActivity
                && screens.current().findViewById(R.id.btn_start).isEnabled());
        screens.tap(R.id.btn_start);
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.current() instanceof RestoreResultActivity);

        assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.message_restore_data_completed_success)));
        assertEquals(before, contacts());
    }

    /** The target selection: SMS unticked, the contacts come back and the SMS don't. */
    @Test
    public void targetSelectionRestoresTheChosenRowsOnly() throws Exception {
        String before = backUp();
        app.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
        screens.open(new Intent(app, CsMainMenuActivity.class));
        screens.tap(R.id.btn_data_restore);
        screens.await(() -> screens.current() instanceof CsRestoreMenuActivity
                && screens.current().findViewById(R.id.btn_start).isEnabled());
        screens.click(screens.current().findViewById(R.id.menu_item_target).findViewWithTag("button"));
        screens.await(() -> screens.current() instanceof CsRestoreSelectionDialogActivity);
        screens.click(screens.text(app.getString(R.string.label_system_app_data)));
        screens.click((View) screens.text(app.getString(R.string.label_system_app_sms)).getParent());
        screens.tap(R.id.btn_decision);
        screens.tap(R.id.btn_start);
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.current() instanceof RestoreResultActivity);

        assertEquals(before, contacts());
        assertEquals("", AppStarter.rows(Telephony.Sms.CONTENT_URI));
    }
}
