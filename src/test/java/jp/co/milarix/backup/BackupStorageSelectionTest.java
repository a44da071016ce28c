/*
 * Drives the menu and storage list screens under Robolectric and inspects the intents and results
 * they record rather than real screens. The first test takes the intent captured from the menu's
 * click and builds the selection activity from it. The second writes an sdcard_path that no longer
 * exists and expects StorageHelper.renewSdcardPath to report a renewal and to store the external
 * storage directory in its place.
 */
package jp.co.milarix.backup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.util.StorageHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older backup menu's storage button opens the storage list: the online storages (no account
 * set yet) and, last, the phone's storage, which picked hands its storage type back to the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupStorageSelectionTest {

    @Test
    public void storageListShowsThePhoneStorageAndHandsItBack() {
        AppStarter.phone();
        Activity menu = Robolectric.buildActivity(BackupMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BackupMenuActivity.class)).setup().get();
        menu.findViewById(R.id.storage).performClick();
        // The click only records the intent; it is read back here and then used to build the
        // selection activity, so that activity gets the same extras.
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(BackupStorageSelectionActivity.class.getName(), opened.getComponent().getClassName());

        Activity storages = Robolectric.buildActivity(BackupStorageSelectionActivity.class, opened).setup().get();
        ListView list = storages.findViewById(R.id.lstStorage);
        // Makes the ListView create its item views without a layout pass, so getChildAt(0) below
        // is not null.
        shadowOf(list).populateItems();
        assertTrue(list.getCount() > 1);
        TextView account = list.getChildAt(0).findViewById(R.id.login_id);
        assertEquals(storages.getString(R.string.message_no_set), account.getText().toString());
        // The phone's storage is the last item, so the click goes to position count - 1.
        shadowOf(list).performItemClick(list.getCount() - 1);
        // Runs the work posted to the main looper by the click, so the finish and the result are
        // in place before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storages.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(storages).getResultCode());
        // The default of -1 tells a missing storage_type extra apart from a stored value.
        assertEquals(1, shadowOf(storages).getResultIntent().getIntExtra("storage_type", -1));
    }

    @Test
    public void aSavedCardPathThatIsGoneIsRenewedToThePhonesStorage() {
        AppStarter.phone();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the stale path is stored before renewSdcardPath runs.
        prefs.edit().putString("sdcard_path", "/storage/0000-0000").commit();
        assertTrue(StorageHelper.renewSdcardPath());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), prefs.getString("sdcard_path", ""));
    }
}
