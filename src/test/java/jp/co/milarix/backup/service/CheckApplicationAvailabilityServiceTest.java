/*
 * Starts the top screen, picks out the CheckApplicationAvailabilityService intent it starts, and
 * runs that service by hand. It then checks the result that checkAvailability reports and what the
 * top screen does with it. The service keeps its result in a static field, "state". That field is
 * set back to 0 by reflection before and after each test, so no result carries over from one test
 * to the next. With the local web pages started, the result is 2 and a licence message closes the
 * top screen. Without them, the result is 1 and the screen stays open.
 */
package jp.co.milarix.backup.service;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.help.WebPages;
import jp.co.milarix.backup.api.help.standin.WebPageServerStandIn;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckApplicationAvailabilityServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WebPageServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // Granting every permission the app requests and saving consent keeps the top screen from
        // stopping at its permission or agreement steps.
        setState(0);
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() throws Exception {
        WebPages.stop(server);
        setState(0);
    }

    private static void setState(int state) throws Exception {
        Field f = CheckApplicationAvailabilityService.class.getDeclaredField("state");
        f.setAccessible(true);
        f.setInt(null, state);
    }

    /** Opens the top screen and runs the check it starts, as the system would. */
    private TopActivity openTopAndRunTheCheck() throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent check = null;
        // Takes started services from the queue until it is empty. If more than one check was
        // started, the last one is kept.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (CheckApplicationAvailabilityService.class.getName().equals(started.getComponent().getClassName())) {
                check = started;
            }
        }
        assertNotNull(check);
        // Runs the service the way the system would: create it, then deliver the intent with start
        // id 1.
        Robolectric.buildService(CheckApplicationAvailabilityService.class, check).create().startCommand(0, 1);
        // The service checks in the background, and 0 stands for no result yet. This loop polls
        // every 10 ms and gives up after 1000 tries, about 10 seconds.
        for (int i = 0; i < 1000 && CheckApplicationAvailabilityService.checkAvailability() == 0; i++) {
            Thread.sleep(10);
        }
        // Runs the work the service posted to the main thread, so the effect of its result is in
        // place before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    @Test
    public void theLicencePageRefusesAndTheTopScreenShowsTheLicenceMessageAndCloses() throws Exception {
        server = WebPages.start(app);

        openTopAndRunTheCheck();

        assertEquals(2, CheckApplicationAvailabilityService.checkAvailability());
        assertTrue(server.getRequestedPaths().contains("/jsb/license_android_jp.html"));
        // the check opens the top screen again, which tells why the app can't be used
        Intent reopen = null;
        // The top screen is started again from another thread, so this waits for it, up to 500
        // tries of 10 ms each.
        for (int i = 0; i < 500 && reopen == null; i++) {
            reopen = shadowOf(app).getNextStartedActivity();
            if (reopen == null) {
                Thread.sleep(10);
            }
        }
        assertEquals(TopActivity.class.getName(), reopen.getComponent().getClassName());
        TopActivity top = Robolectric.buildActivity(TopActivity.class, reopen).setup().get();
        // The top screen shows its message in a support-library AlertDialog, so the latest dialog
        // is cast to that type.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.message_application_unavailable_license),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.isFinishing());

        // and every other screen closes at once
        assertTrue(CheckApplicationAvailabilityService.isAvailable());
    }

    @Test
    public void aPhoneThatCannotReachTheServerIsLetIn() throws Exception {
        // No web pages are started here, so the check cannot reach a server.
        TopActivity top = openTopAndRunTheCheck();

        assertEquals(1, CheckApplicationAvailabilityService.checkAvailability());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!top.isFinishing());
    }
}
