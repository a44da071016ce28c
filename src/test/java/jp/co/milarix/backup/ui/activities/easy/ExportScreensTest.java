package jp.co.milarix.backup.ui.activities.easy;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.EasyBackupService;
import jp.co.milarix.backup.service.Js3Phone;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The easy export as the top screen opens it, for an unpaid user with the JS3 server's stand-in:
 * the free plan's password, the progress screen watching the service, then the QR result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Js3ServerStandIn server;

    @After
    public void tearDown() throws Exception {
        Js3Phone.stopJs3(server);
    }

    @Test
    public void freePlanExportGoesFromItsProgressScreenToTheResultScreen() throws Exception {
        server = Js3Phone.startJs3(app);
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.button_export).performClick();
        Activity export = Robolectric.buildActivity(ExportActivity.class, next(ExportActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // billing answers unavailable: the free plan stays, the paid plan is not offered
        assertEquals(View.GONE, export.findViewById(R.id.btn_charge_plan).getVisibility());

        export.findViewById(R.id.btn_free_plan).performClick();
        Intent passwordIntent = next(ExportPasswordInputActivity.class);
        Activity password = Robolectric.buildActivity(ExportPasswordInputActivity.class, passwordIntent).setup().get();
        ViewGroup form = (ViewGroup) password.findViewById(R.id.toolbar).getParent();
        ((EditText) form.getChildAt(3)).setText("pass1234");
        form.getChildAt(5).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the backup row is written at once
        shadowOf(export).receiveResult(passwordIntent, Activity.RESULT_OK, shadowOf(password).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the export screen starts the service, then opens the progress screen, which binds to it
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        while (serviceIntent != null && !EasyBackupService.class.getName().equals(serviceIntent.getComponent().getClassName())) {
            serviceIntent = shadowOf(app).getNextStartedService(); // the top screen's availability check
        }
        assertNotNull("the backup service was not started", serviceIntent);
        ServiceController<EasyBackupService> service = Robolectric.buildService(EasyBackupService.class, serviceIntent).create();
        IBinder binder = service.get().onBind(serviceIntent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EasyBackupService.class), binder);
        service.startCommand(0, 1);
        Activity progress = Robolectric.buildActivity(ExportProgressActivity.class, next(ExportProgressActivity.class)).setup().get();
        assertTrue(progress.findViewById(R.id.progress).isShown());

        Intent result = null;
        for (int i = 0; i < 600 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no result screen", result);
        assertEquals(ExportResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(progress.isFinishing());
        assertEquals(1, server.getBackups(server.getDeviceIds().get(0)).size());

        Activity qr = Robolectric.buildActivity(ExportResultActivity.class, result).setup().get();
        assertTrue(qr.findViewById(R.id.img_qr) != null && qr.findViewById(R.id.btn_send_qr).isShown());
        assertEquals(app.getString(R.string.title_easy_backup),
                ((android.widget.TextView) qr.findViewById(R.id.title)).getText().toString());
    }

    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getComponent().getClassName().isEmpty());
        return intent;
    }
}
