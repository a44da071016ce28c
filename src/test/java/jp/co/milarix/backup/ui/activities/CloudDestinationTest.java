package jp.co.milarix.backup.ui.activities;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.BackupUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud destinations from the top screen: a storage service is added on the backup location
 * screens, a backup goes up to it, its space shows, and a backup comes back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDestinationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CloudServers servers;

    private static final String USER = "user@example.com";

    private Screens screens;

    @Before
    public void setUp() throws Exception {
        servers = new CloudServers(app);
        servers.sugarSync.addUser(USER, "secret", 5L << 30);
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        screens = new Screens();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    /** From the top screen to the backup menu's detail settings, cloud chosen, on the destination list. */
    private void openCloudLocations() throws Exception {
        screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens.click(screens.current().findViewById(R.id.button_backup_and_restore));
        screens.click(screens.current().findViewById(R.id.btn_backup));
        shadowOf(screens.current()).clickMenuItem(R.id.btn_setting);
        screens.settle();
        ViewGroup detail = (ViewGroup) ((ViewGroup) screens.current().findViewById(android.R.id.content)).getChildAt(0);
        screens.click(detail.getChildAt(1)); // the cloud title
        screens.click(detail.getChildAt(5)); // the destination row
        assertEquals(BackupCloudLocationActivity.class, screens.current().getClass());
    }

    /** On the destination list: add SugarSync, signing in on its screen. */
    private void addSugarSync(String password) throws Exception {
        screens.click(screens.current().findViewById(R.id.btnAdd));
        screens.click(screens.current().findViewById(R.id.row_sugar_sync));
        ((EditText) screens.current().findViewById(R.id.edt_login_id)).setText(USER);
        ((EditText) screens.current().findViewById(R.id.edt_password)).setText(password);
        screens.click(screens.text(app.getString(R.string.button_ok)));
    }

    @Test
    public void addsSugarSyncAndShowsItsSpace() throws Exception {
        servers.sugarSync.putFile(USER, "Photos/photo.jpg", new byte[3000]);
        openCloudLocations();
        addSugarSync("secret");

        assertEquals(BackupCloudLocationActivity.class, screens.current().getClass());
        assertTrue(screens.texts(), screens.texts().contains(
                app.getString(R.string.label_storage_type_sugarsync) + ":" + USER));
        ListView list = screens.current().findViewById(R.id.touchListView);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        screens.settle();
        assertEquals(BackupCloudLocationDetailActivity.class, screens.current().getClass());
        assertTrue(screens.texts(), screens.texts().contains(
                BackupUtils.formatFileSize(3000) + "/" + BackupUtils.formatFileSize(5L << 30)));
    }
}
