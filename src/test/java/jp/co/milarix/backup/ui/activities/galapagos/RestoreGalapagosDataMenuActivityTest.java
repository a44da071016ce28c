/*
 * Checks the Galapagos data restore menu and its detail setting. The menu's restore info is set
 * either by the detail setting's result, delivered through onActivityResult, or by the menu's own
 * search of external storage. The setting item opens the detail setting only once there is info,
 * and the detail setting returns the edited info in the same extra. The second test waits for the
 * search to find files under the card's backup folders and checks the listed rows, and that Start
 * opens the confirm dialog. The third queues the search's tasks, recreates the menu before they
 * run, then runs them and checks that the new menu still gets the result and holds no fragment.
 */
package jp.co.milarix.backup.ui.activities.galapagos;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu's setting item opens the detail setting with the restore info, and the detail
 * setting's item toggles and select-all keep hidden (4) items as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreGalapagosDataMenuActivityTest {

    @Test
    public void settingItemOpensDetailSettingWithTheRestoreInfo() {
        RestoreGalapagosDataMenuActivity menu = Robolectric.buildActivity(RestoreGalapagosDataMenuActivity.class).setup().get();
        // Restore id 2, with one file in the first slot of setFiles and null in the other three.
        OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
        info.setFiles(new java.io.File[] { new java.io.File("a.vcf") }, null, null, null);
        // no source found yet: the setting item opens nothing
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.btn_setting));
        assertNull(shadowOf(menu).getNextStartedActivity());

        // A result is handed to the menu to set the info, so this test needs no search.
        setInfo(menu, info);
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.btn_setting));
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(RestoreGalapagosDataDetailSettingActivity.class.getName(), opened.getComponent().getClassName());
        // The info arrives as a parcelable extra, and its restore id of 2 shows it is the info
        // that was set.
        OnMemoryGalapagosRestoreInfo passed = opened.getParcelableExtra(RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO);
        assertEquals(2, passed.getRestoreId());

        RestoreGalapagosDataDetailSettingActivity detail = Robolectric.buildActivity(RestoreGalapagosDataDetailSettingActivity.class, opened).setup().get();
        detail.onClickSelectAll();   // all selected -> all deselected, hidden items stay hidden
        detail.onClickOk();
        OnMemoryGalapagosRestoreInfo back = shadowOf(detail).getResultIntent()
                .getParcelableExtra(RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO);
        // After select-all and OK, the returned content visibility reads 1 and the photo
        // visibility stays 4.
        assertEquals(1, back.getContentVisibility());
        assertEquals(4, back.getPhotoVisibility());
    }

    /** A SoftBank phone's card: the menu takes the files from SoftBank's folders, as type 4. */
    @Test
    public void softbankCardIsListedFromItsOwnFolders() throws Exception {
        // An empty address file and an empty calendar file under the card's backup folder are
        // enough for the search to find a card.
        java.io.File pim = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "PRIVATE/MEIGROUP/PMC/BACKUP/SD_PIM");
        java.io.File vcf = new java.io.File(pim, "ADDRESS/0001.vcf");
        java.io.File vcs = new java.io.File(pim, "CALENDAR/0001.vcs");
        for (java.io.File f : new java.io.File[] { vcf, vcs }) {
            f.getParentFile().mkdirs();
            new java.io.FileOutputStream(f).close();
        }
        RestoreGalapagosDataMenuActivity menu = Robolectric.buildActivity(RestoreGalapagosDataMenuActivity.class).setup().get();
        OnMemoryGalapagosRestoreInfo info = null;
        // The search is not run inline in this test, so the loop idles the main looper, asks for
        // the setting screen and sleeps 20 ms. It stops as soon as an opened screen carries the
        // info, and fails once 30 seconds have passed.
        for (long until = System.currentTimeMillis() + 30000L; info == null; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            menu.onOptionsItemSelected(new RoboMenuItem(R.id.btn_setting));
            Intent opened = shadowOf(menu).getNextStartedActivity();
            info = opened == null ? null : (OnMemoryGalapagosRestoreInfo) opened.getParcelableExtra(
                    RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO);
        }
        // The search reports restore id 4, the .vcf as the first contents file and the .vcs as the
        // first photo file, with content visibility 0 and video and doc visibility 4.
        assertEquals(4, info.getRestoreId());
        assertEquals(vcf, info.getContentFiles()[0]);
        assertEquals(vcs, info.getPhotoFiles()[0]);
        assertEquals(0, info.getContentVisibility());
        assertEquals(4, info.getVideoVisibility());
        assertEquals(4, info.getDocVisibility());

        // the rows say what is on the card, and Start asks to confirm the restore
        android.view.ViewGroup content = (android.view.ViewGroup) menu.findViewById(android.R.id.content);
        android.view.ViewGroup screen = (android.view.ViewGroup) content.getChildAt(0);
        // The rows sit in the first child of the scroll view that is the screen's second child,
        // and the start button is the screen's last child.
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) screen.getChildAt(1)).getChildAt(0); // in its scroll view
        assertEquals(menu.getString(R.string.label_soft_bank_data), ((android.widget.TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(menu.getString(R.string.label_galapagos_contacts), ((android.widget.TextView) rows.getChildAt(1)).getText().toString());
        android.widget.Button start = (android.widget.Button) screen.getChildAt(screen.getChildCount() - 1);
        assertEquals(menu.getString(R.string.button_galapagos_start_restore), start.getText().toString());
        start.performClick();
        assertEquals(jp.co.milarix.backup.ui.dialog.ConfirmRestoreGalapagosPhoneDialogActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** Turned while the search runs: the turned menu finds the card, and Start asks to confirm the restore. */
    @Test
    public void menuTurnedWhileSearchingFindsTheCard() throws Exception {
        java.io.File vcf = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "PRIVATE/MEIGROUP/PMC/BACKUP/SD_PIM/ADDRESS/0001.vcf");
        vcf.getParentFile().mkdirs();
        new java.io.FileOutputStream(vcf).close();
        java.util.List<Runnable> queued = new java.util.ArrayList<Runnable>();
        // Async tasks are collected instead of run, so the search is still pending when the menu
        // is recreated.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(queued::add);
        org.robolectric.android.controller.ActivityController<RestoreGalapagosDataMenuActivity> controller =
                Robolectric.buildActivity(RestoreGalapagosDataMenuActivity.class).setup();
        // recreate rebuilds the menu as a rotation would, while the first menu's search has not
        // yet run.
        controller.recreate();
        // the searches (the first screen's and any of the turned one's) end after the turn
        for (int i = 0; i < queued.size(); i++) {
            queued.get(i).run();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RestoreGalapagosDataMenuActivity menu = controller.get();
        // Start on the recreated menu is expected to open the confirm dialog, which shows the
        // search's result reached it. Null would mean nothing was started.
        menu.onClickStartRestore();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(jp.co.milarix.backup.ui.dialog.ConfirmRestoreGalapagosPhoneDialogActivity.class.getName(),
                opened == null ? null : opened.getComponent().getClassName());
        // the wait dialog that came back with the turned menu is gone
        assertTrue(menu.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Sets the menu's info through the detail setting's result path instead of a search.
     */
    private static void setInfo(RestoreGalapagosDataMenuActivity menu, OnMemoryGalapagosRestoreInfo info) {
        Intent result = new Intent().putExtra(RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO, info);
        // the detail setting's answer (request 9) sets the menu's restore info
        menu.onActivityResult(9, android.app.Activity.RESULT_OK, result);
    }
}
