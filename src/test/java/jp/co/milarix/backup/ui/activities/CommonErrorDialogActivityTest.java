/*
 * Runs a scheduled easy backup against a server started by Js3Phone.startJs3, and checks the error
 * dialog the failed run opens. The test builds a schedule with JS3EasyAutoUploadModel and fires
 * ScheduleReceiver with that schedule's backup id. It then drives the started EasyBackupService by
 * hand and polls the started activities until the dialog's intent appears. tearDown stops the
 * server.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.receiver.ScheduleReceiver;
import jp.co.milarix.backup.service.EasyBackupService;
import jp.co.milarix.backup.service.Js3Phone;
import jp.co.milarix.backup.ui.activities.js3.JS3EasyAutoUploadModel;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scheduled easy backup that fails ends in the error dialog, which the backup opens over
 * whatever the user is doing, with the message the run recorded. Unpaid, the scheduled upload is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonErrorDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned inside the test, so tearDown sees null if the test fails before startJs3 returns.
     */
    private Js3ServerStandIn server;

    @After
    public void tearDown() throws Exception {
        Js3Phone.stopJs3(server);
    }

    @Test
    public void failedScheduledBackupOpensTheErrorDialog() throws Exception {
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        server = Js3Phone.startJs3(app);
        // the daily easy backup as the paid account's login saves it
        JS3EasyAutoUploadModel model = new JS3EasyAutoUploadModel();
        model.isDeviceIdMissing(app);
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
        model.resetBackupSchedule(db, 4, new int[] {1}, 3, 0, 0);
        long backupId;
        // Reads back the backup_id the alarm intent must carry; the test fails if
        // resetBackupSchedule wrote no row.
        Cursor c = db.rawQuery("SELECT backup_id FROM t_backup_schedule", null);
        try {
            assertTrue(c.moveToFirst());
            backupId = c.getLong(0);
        } finally {
            c.close();
        }

        // its alarm, as the schedule service sets it, starts the easy backup
        new ScheduleReceiver().onReceive(app, new Intent("jp.co.milarix.backup.SCHEDULE_V13")
                .putExtra("backup_id", backupId).putExtra("jp.co.milarix.backup.EXTRA_IS_EASY_AUTO_BACKUP", true));
        // Drains the services the receiver started, in order, until EasyBackupService's intent
        // comes up; null means it was never started.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !EasyBackupService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the easy backup was not started", started);
        // Robolectric does not run a started service, so the service is built from that intent and
        // its start command is invoked here.
        ServiceController<EasyBackupService> service = Robolectric.buildService(EasyBackupService.class, started).create();
        service.startCommand(0, 1);
        Intent dialog = null;
        // Polls up to 600 times at 50 ms, about 30 seconds, idling the main looper each time so
        // the backup's posted work runs, until the dialog is started.
        for (int i = 0; i < 600 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && CommonErrorDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                dialog = next;
            }
        }
        assertNotNull("no error dialog", dialog);

        // The dialog is built from the captured intent, which carries the message the run
        // recorded.
        Activity error = Robolectric.buildActivity(CommonErrorDialogActivity.class, dialog).setup().get();
        assertEquals(app.getString(R.string.app_name), text(error, R.id.title));
        // the scheduled upload needs a paid plan: the unpaid run is refused and the schedule reset
        assertEquals(app.getString(R.string.message_error), text(error, R.id.message));
        assertFalse(JS3EasyAutoUploadModel.isEasyAutoUpload(app));
        // Only the negative button is offered.
        assertEquals(View.GONE, error.findViewById(R.id.positive_button).getVisibility());
        error.findViewById(R.id.negative_button).performClick();
        assertTrue(error.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(error).getResultCode());
        // Closing it sets a canceled result whose data carries the dialog's id under dialog_id.
        assertEquals(109, shadowOf(error).getResultIntent().getIntExtra("dialog_id", 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
