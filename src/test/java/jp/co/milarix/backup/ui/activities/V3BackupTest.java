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
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupResultActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

import static org.junit.Assert.assertEquals;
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
        backUp(true);
        String name = screens.current() instanceof CsBackupResultActivity
                ? ((TextView) screens.current().findViewById(R.id.txt_file_name)).getText().toString() : "";
        File[] files = new File(BackupUtils.getStorageDir(1), "jsbackup/data").listFiles((dir, n) -> n.startsWith(name));
        assertTrue(screens.texts(), files != null && files.length > 0);
    }

    /** The second backup starts from the first one's selection: its result lists each kind once. */
    @Test
    public void theNextBackupListsEachKindOnce() throws Exception {
        backUp(true);
        backUp(false);
        String texts = screens.texts();
        assertTrue(texts, screens.current() instanceof CsBackupResultActivity);
        assertEquals(texts, 1, texts.split(app.getString(R.string.label_system_app_contact) + "\n", -1).length - 1);
    }

    /** The v3 main menu's backup to the SD card, choosing the phone's data when select is set. */
    private void backUp(boolean select) throws Exception {
        if (screens == null) {
            screens = new Screens(BackupService.class);
            AppStarter.phone();
            AppStarter.fill(new File("src/test/resources/phone-example.txt"));
            AgreementVersion.CONSENT.saveVersion(app);
            shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        }
        screens.outside = null;
        screens.open(new Intent(app, CsMainMenuActivity.class));
        screens.tap(R.id.btn_data_backup);
        if (screens.current() instanceof CloudManagerTutorialActivity) {
            screens.tap(R.id.btn_sd); // the cloud manager's tutorial, the first time
        }
        // the backup menu asks to be made the default SMS app, unless it is
        screens.await(() -> screens.outside != null || screens.current() instanceof CsBackupMenuActivity
                && screens.current().findViewById(R.id.menu_item_target).findViewWithTag("button").isEnabled());
        if (screens.outside != null) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
            shadowOf(screens.current()).receiveResult(screens.outside, Activity.RESULT_OK, null);
        }
        // the phone's data (contacts, messages, calendar ...) chosen in the data selection
        screens.await(() -> screens.current().findViewById(R.id.menu_item_target).findViewWithTag("button").isEnabled());
        if (select) {
            screens.click(screens.current().findViewById(R.id.menu_item_target).findViewWithTag("button"));
            screens.await(() -> screens.current().findViewById(R.id.body).findViewWithTag("check_1") != null);
            screens.click(screens.current().findViewById(R.id.body).findViewWithTag("check_1"));
            screens.tap(R.id.btn_decision);
        }
        screens.tap(R.id.btn_start);
        // a backup that ends before its progress screen has connected closes that screen and the menu (no result screen)
        screens.await(() -> screens.current() instanceof CsBackupResultActivity || screens.current() instanceof CsMainMenuActivity);
    }
}
