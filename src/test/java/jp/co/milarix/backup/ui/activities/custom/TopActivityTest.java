/*
 * Drives the app's launcher entry point in three runs. In the first, consent is recorded and
 * permissions are granted, so the top screen stays open and shows its menus. In the second, on a
 * first run, it opens the consent screen, and agreeing there leads on to the permission request.
 * In the third, refusing consent finishes the top screen. The launch helper resolves the package's
 * launcher intent and checks that it names TopActivity before building the activity, so each test
 * starts the screen the way the home screen would.
 */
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
import jp.co.milarix.backup.ui.activities.RequestPermissionActivity;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    // what RequestPermissionActivity asks for (RuntimePermissionUtil.checkPermissions): the backup
    // permissions and the location ones (the PC sync's Wi-Fi SSID needs them)
    private static final String[] PERMISSIONS = {
            "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.WRITE_SMS",
            "android.permission.CAMERA", "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
            "android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_CALL_LOG",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails the test if the manifest's launcher activity is not TopActivity. setup() runs create,
     * start and resume, so any screen TopActivity starts during those steps is already queued when
     * this returns.
     */
    private ActivityController<TopActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TopActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(TopActivity.class, launcher).setup();
    }

    @Test
    public void startsThroughBackupApplicationToTheTopScreenWithItsMenus() {
        // Checks that the manifest's Application class is the one running and that its static
        // instance points at that same object.
        assertTrue(app instanceof BackupApplication);
        assertTrue(BackupApplication.getInstance() == app);
        // With consent saved and every requested permission granted, neither the consent screen
        // nor the permission request is expected to start.
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(PERMISSIONS);

        TopActivity top = launch().get();

        // Null here means TopActivity started no other screen while it was set up.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(top.isFinishing());
        assertTrue(top.findViewById(R.id.button_backup_and_restore).isShown());
        assertTrue(top.findViewById(R.id.setting_easy_backup).isShown());
        assertTrue(top.findViewById(R.id.menu_ssid).isShown());
        assertTrue(top.findViewById(R.id.detail_preference).isShown());
    }

    @Test
    public void firstRunShowsTheConsentScreenAndThenAsksForPermissions() {
        // No consent is saved in this test, so the first screen started must be the consent
        // screen.
        TopActivity top = launch().get();

        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsOfServiceActivity.class.getName(), consent.getComponent().getClassName());

        // agreeing on the consent screen records the consent: the next start goes straight to the menus
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, consent).setup().get();
        // agreeing needs the terms box ticked first
        assertFalse(terms.findViewById(R.id.btn_accept).isEnabled());
        terms.findViewById(R.id.chk_agree_terms_of_service).performClick();
        assertTrue(terms.findViewById(R.id.btn_accept).isEnabled());
        terms.findViewById(R.id.btn_accept).performClick();
        assertFalse(AgreementVersion.CONSENT.needsAgreement(app));
        shadowOf(app).getNextStartedActivity(); // the opt-in notice, whose OK ends the consent screen
        // Passing a positive result ends the consent screen with RESULT_OK, the code TopActivity
        // then receives below.
        terms.onPositiveResult(119);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // One activity's result is not delivered to another here, so the consent screen's OK is
        // handed to TopActivity by hand. Only after that is the permission request expected to
        // start.
        shadowOf(top).receiveResult(consent, Activity.RESULT_OK, null);
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertFalse(top.isFinishing());
    }

    @Test
    public void withoutConsentTheTopScreenCloses() {
        TopActivity top = launch().get();
        Intent consent = shadowOf(app).getNextStartedActivity();

        // A cancelled consent screen must finish TopActivity instead of going on to the permission
        // request.
        shadowOf(top).receiveResult(consent, Activity.RESULT_CANCELED, null);

        assertTrue(top.isFinishing());
    }
}
