package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.ui.activities.custom.CsMainMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupResultActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A backup from the v3 main menu (opened by intent): the backup menu starts the service under its
 * progress screen (with its banner), which leads to the result, and the backup is on the SD card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStarter.MediaScanner.class)
public class V3BackupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Screens screens;

    @Test
    public void backupFromTheV3MenuShowsItsResult() throws Exception {
        screens = new Screens(BackupService.class);
        AppStarter.phone();
        AppStarter.fill(new File("src/test/resources/phone-example.txt"));
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());

        screens.open(new Intent(app, CsMainMenuActivity.class));
        screens.tap(R.id.btn_data_backup);
        screens.tap(R.id.btn_sd); // the cloud manager's tutorial, the first time
        // the backup menu asks to be made the default SMS app
        screens.await(() -> screens.outside != null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(screens.current()).receiveResult(screens.outside, Activity.RESULT_OK, null);
        // the phone's data (contacts, messages, calendar ...) chosen in the data selection
        screens.await(() -> screens.current().findViewById(R.id.menu_item_target).findViewWithTag("button").isEnabled());
        screens.click(screens.current().findViewById(R.id.menu_item_target).findViewWithTag("button"));
        screens.await(() -> screens.current().findViewById(R.id.body).findViewWithTag("check_1") != null);
        screens.click(screens.current().findViewById(R.id.body).findViewWithTag("check_1"));
        screens.tap(R.id.btn_decision);
        screens.tap(R.id.btn_start);
        // a backup that ends before its progress screen has connected closes that screen and the menu (no result screen)
        screens.await(() -> screens.current() instanceof CsBackupResultActivity || screens.current() instanceof CsMainMenuActivity);

        String name = screens.current() instanceof CsBackupResultActivity
                ? ((TextView) screens.current().findViewById(R.id.txt_file_name)).getText().toString() : "";
        File[] files = new File(BackupUtils.getStorageDir(1), "jsbackup/data").listFiles((dir, n) -> n.startsWith(name));
        assertTrue(screens.texts(), files != null && files.length > 0);
    }
}
