package jp.co.milarix.backup.ui.activities.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;
import jp.co.milarix.backup.ui.activities.RequestPermissionActivity;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    private static final String[] PERMISSIONS = {
            "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.WRITE_SMS",
            "android.permission.CAMERA", "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
            "android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_CALL_LOG"};

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<TopActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TopActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(TopActivity.class, launcher).setup();
    }

    @Test
    public void startsThroughBackupApplicationToTheTopScreenWithItsMenus() {
        assertTrue(app instanceof BackupApplication);
        assertTrue(BackupApplication.getInstance() == app);
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(PERMISSIONS);

        TopActivity top = launch().get();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(top.isFinishing());
        assertTrue(top.findViewById(R.id.button_backup_and_restore).isShown());
        assertTrue(top.findViewById(R.id.setting_easy_backup).isShown());
        assertTrue(top.findViewById(R.id.menu_ssid).isShown());
        assertTrue(top.findViewById(R.id.detail_preference).isShown());
    }

    @Test
    public void firstRunShowsTheConsentScreenAndThenAsksForPermissions() {
        TopActivity top = launch().get();

        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsOfServiceActivity.class.getName(), consent.getComponent().getClassName());

        // agreeing records the consent: the next start goes straight to the menus
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(top).receiveResult(consent, Activity.RESULT_OK, null);
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertFalse(top.isFinishing());
        assertFalse(AgreementVersion.CONSENT.needsAgreement(app));
    }

    @Test
    public void withoutConsentTheTopScreenCloses() {
        TopActivity top = launch().get();
        Intent consent = shadowOf(app).getNextStartedActivity();

        shadowOf(top).receiveResult(consent, Activity.RESULT_CANCELED, null);

        assertTrue(top.isFinishing());
    }

    @Test
    public void backupAndRestoreEntryOpensItsMenu() {
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(PERMISSIONS);
        TopActivity top = launch().get();

        top.findViewById(R.id.button_backup_and_restore).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BackupAndRestoreMainMenuActivity.class.getName(), next.getComponent().getClassName());
    }
}
