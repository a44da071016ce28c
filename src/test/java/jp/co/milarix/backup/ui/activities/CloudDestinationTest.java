/*
 * Drives the app's screens end to end through a Screens helper, against local cloud servers that
 * setUp builds for each test and tearDown stops: it adds SugarSync, Google Drive and Dropbox
 * destinations, backs up, reads the history and restores. The private helpers only work in a fixed
 * order. openCloudLocations must run first to land on BackupCloudLocationActivity. addSugarSync or
 * addDropbox then adds a destination there, and backUp leaves the list, saves the settings and
 * waits for BackupResultActivity. Tests seed contacts and photos through insertContact and
 * insertPhoto before the flow, then check the servers' records or the texts on screen.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupDataViewActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsCreateBackupDataThumbnailConfirmDialogActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.model.BackupHistoryCacheModel;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.DateFormats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud destinations from the top screen: a storage service is added on the backup location
 * screens, a backup goes up to it, its space shows, and a backup comes back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDestinationTest {

    /**
     * The Robolectric application used by every step; its content resolver reaches the
     * TableProvider authorities registered in setUp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Rebuilt in setUp and stopped in tearDown, so accounts, files and records are fresh in each
     * test.
     */
    private CloudServers servers;

    /**
     * SugarSync login id; addSugarSync types it, and the list row is expected to read the
     * SugarSync label, a colon, then this id.
     */
    private static final String USER = "user@example.com";

    /**
     * Tracks the current activity and the last intent sent outside the app; it is built last in
     * setUp with the backup and restore services it runs.
     */
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        servers = new CloudServers(app);
        // Gives the account 5L << 30 bytes (5 × 1073741824 = 5368709120), the total that
        // addsSugarSyncAndShowsItsSpace expects to see; addSugarSync("wrong") is refused against
        // this password.
        servers.sugarSync.addUser(USER, "secret", 5L << 30);
        // Records the consent version before any screen opens, since openCloudLocations expects
        // the launch to reach the top screen's buttons.
        AgreementVersion.CONSENT.saveVersion(app);
        // Grants every permission the manifest requests, so no runtime permission prompt comes
        // between the screens.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
        // Backs each authority the backup and restore read, including the plain "sms" and
        // "browser" ones, with TableProvider, so rows inserted by the helpers below are the ones
        // the app later queries.
        for (String authority : new String[] {CalendarContract.AUTHORITY, CallLog.AUTHORITY, ContactsContract.AUTHORITY,
                "sms", "browser", MediaStore.AUTHORITY}) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        // the phone has its storage and is on Wi-Fi
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000000 blocks, 500000 of them free and available, for the backup storage directory, so
        // space checks on it find room.
        ShadowStatFs.registerStats(BackupUtils.getStorageDir(14), 1000000, 500000, 500000);
        // The same connected Wi-Fi info is registered both under TYPE_WIFI and as the active
        // network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        screens = new Screens(BackupService.class, RestoreService.class);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even after a failed test, so no server from one test is left running
        // into the next.
        servers.stop();
    }

    /** From the top screen to the backup menu's detail settings, cloud chosen, on the destination list. */
    private void openCloudLocations() throws Exception {
        // Starts from the launcher intent, as a tap on the app icon would.
        screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens.click(screens.current().findViewById(R.id.button_backup_and_restore));
        screens.click(screens.current().findViewById(R.id.btn_backup));
        shadowOf(screens.current()).clickMenuItem(R.id.btn_setting);
        screens.settle();
        // The first child of the content frame is the activity's own root layout; its second child
        // wraps the detail rows.
        ViewGroup screen = (ViewGroup) ((ViewGroup) screens.current().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup detail = (ViewGroup) ((ViewGroup) screen.getChildAt(1)).getChildAt(0); // the rows in their scroll view
        screens.click(detail.getChildAt(0)); // the cloud title
        screens.click(detail.getChildAt(4)); // the destination row
        // Fails here, early, if the child indices above no longer reach the destination list.
        assertEquals(BackupCloudLocationActivity.class, screens.current().getClass());
    }

    /** On the destination list: add SugarSync, signing in on its screen. */
    private void addSugarSync(String password) throws Exception {
        // Picking SugarSync on the add screen opens its sign-in screen, whose fields are filled
        // next.
        screens.click(screens.current().findViewById(R.id.btnAdd));
        screens.click(screens.current().findViewById(R.id.row_sugar_sync));
        ((EditText) screens.current().findViewById(R.id.edt_login_id)).setText(USER);
        ((EditText) screens.current().findViewById(R.id.edt_password)).setText(password);
        // OK is found by its text, not an id; with a wrong password the flow stays on
        // SugarSyncAuthActivity and shows a failure message.
        screens.click(screens.text(app.getString(R.string.button_ok)));
    }

    /** On the destination list: tap the first one. */
    private void openFirstDestination() throws Exception {
        ListView list = screens.current().findViewById(R.id.touchListView);
        // populateItems lays out the adapter's rows so that performItemClick(0) has a child to
        // click; settle then lets the detail activity come up.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        screens.settle();
        assertEquals(BackupCloudLocationDetailActivity.class, screens.current().getClass());
    }

    @Test
    public void addsSugarSyncAndShowsItsSpace() throws Exception {
        // A 3000-byte file makes the used space nonzero, so the detail must read
        // formatFileSize(3000) + "/" + formatFileSize(5L << 30).
        servers.sugarSync.putFile(USER, "Photos/photo.jpg", new byte[3000]);
        openCloudLocations();
        addSugarSync("secret");

        assertEquals(BackupCloudLocationActivity.class, screens.current().getClass());
        assertTrue(screens.texts(), screens.texts().contains(
                app.getString(R.string.label_storage_type_sugarsync) + ":" + USER));
        openFirstDestination();
        assertTrue(screens.texts(), screens.texts().contains(
                BackupUtils.formatFileSize(3000) + "/" + BackupUtils.formatFileSize(5L << 30)));

        // its Delete removes it: the list comes back without it
        screens.click(screens.current().findViewById(R.id.btn_delete));
        // Deleting finishes in the background, so the test waits until the detail screen is gone
        // before checking the list.
        screens.await(() -> !(screens.current() instanceof BackupCloudLocationDetailActivity));
        assertEquals(screens.texts(), BackupCloudLocationActivity.class, screens.current().getClass());
        // Only the label is checked, without the id, so any SugarSync row still listed fails the
        // test.
        assertFalse(screens.texts(), screens.texts().contains(app.getString(R.string.label_storage_type_sugarsync)));
    }

    @Test
    public void addsGoogleDriveSignedInInTheBrowser() throws Exception {
        // An account with 15L << 30 bytes and no files, so the detail is expected to show
        // formatFileSize(0) as used.
        servers.google.addAccount("taro@gmail.com", 15L << 30);
        // Sign-ins to com.google.drive through the cloud-management server resolve to this
        // account, with tokens from the Google server.
        servers.cloud.setSignIn("com.google.drive", "taro@gmail.com", servers.google::issueToken);
        openCloudLocations();
        screens.click(screens.current().findViewById(R.id.btnAdd));
        screens.click(screens.current().findViewById(R.id.row_google_drive));

        // the sign-in runs in the browser, which comes back to the app's OAuth callback
        String callback = Browser.get(Browser.form(screens.outside.getDataString()));
        // screens.outside holds the sign-in URL the app sent out; Browser.form and Browser.get
        // submit its form and return where it leads, which must use the app's own scheme.
        assertTrue(callback, callback.startsWith("jp.co.milarix.backup:"));
        // Delivers the callback as a browser would, a BROWSABLE VIEW intent, which must open
        // GoogleAuthActivity.
        screens.open(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)).addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(GoogleAuthActivity.class, screens.current().getClass());
        // The auth screen's WebView pages are run through Browser first; settle then lets the
        // result reach the destination list.
        Browser.run((WebView) screens.current().findViewById(R.id.web));
        screens.settle();

        assertEquals(BackupCloudLocationActivity.class, screens.current().getClass());
        assertTrue(screens.texts(), screens.texts().contains(
                app.getString(R.string.label_storage_google) + ":taro@gmail.com"));
        openFirstDestination();
        assertTrue(screens.texts(), screens.texts().contains(
                BackupUtils.formatFileSize(0) + "/" + BackupUtils.formatFileSize(15L << 30)));
    }

    @Test
    public void addsDropboxSignedInOnItsPage() throws Exception {
        // No files in the account, so the used space is formatFileSize(0) out of 2L << 30 bytes.
        servers.dropbox.addAccount("hanako", 2L << 30);
        servers.cloud.setSignIn("com.dropbox", "hanako", servers.dropbox::issueToken);
        openCloudLocations();
        addDropbox();

        assertEquals(BackupCloudLocationActivity.class, screens.current().getClass());
        assertTrue(screens.texts(), screens.texts().contains(
                app.getString(R.string.label_storage_type_dropbox) + ":hanako"));
        openFirstDestination();
        assertTrue(screens.texts(), screens.texts().contains(
                BackupUtils.formatFileSize(0) + "/" + BackupUtils.formatFileSize(2L << 30)));
    }

    @Test
    public void backsAPhotoUpToDropbox() throws Exception {
        servers.dropbox.addAccount("hanako", 2L << 30);
        servers.cloud.setSignIn("com.dropbox", "hanako", servers.dropbox::issueToken);
        // A 64 × 48 photo, inserted before the flow so that the backup selects it.
        insertPhoto("IMG_0001.jpg", 64);
        openCloudLocations();
        addDropbox();
        backUp();

        // the photo is in the Dropbox account where the cloud-management server's record says
        JSONObject meta = servers.cloud.getMetaFiles().stream()
                .filter(m -> ((String) m.get("fileName")).startsWith("IMG_0001.jpg")).findFirst().get();
        // The record's cloudPath locates the uploaded copy in the Dropbox account.
        byte[] uploaded = servers.dropbox.getFile("hanako", (String) meta.get("cloudPath"));
        // The length is cast to long so assertEquals compares two Long objects; an int would box
        // to Integer and never equal the record's Long.
        assertEquals(meta.get("fileSize"), (long) uploaded.length);
    }

    /**
     * 987654321L is an id with no stored credential; getAccountName must return a value rather
     * than throw.
     */
    @Test
    public void aStorageWithNoStoredCredentialHasNoAccountName() throws Exception {
        // a storage still in the backup settings whose service the cloud-management server no longer lists
        assertEquals("", CloudServiceUtil.getAccountName(987654321L, app));
    }

    /** On the destination list: add Dropbox, signing in on its page. */
    private void addDropbox() throws Exception {
        screens.click(screens.current().findViewById(R.id.btnAdd));
        screens.click(screens.current().findViewById(R.id.row_dropbox));
        // the sign-in page shows in the screen's WebView; its last page calls the app
        WebView web = screens.current().findViewById(R.id.web);
        // Robolectric's WebView does not fetch pages, so Browser.form resolves the last loaded URL
        // to the sign-in page, which is loaded back into the view and run.
        web.loadUrl(Browser.form(shadowOf(web).getLastLoadedUrl()));
        Browser.run(web);
        screens.settle();
    }

    /**
     * Adding a second service must not replace the first: both rows stay listed.
     */
    @Test
    public void keepsSugarSyncWhenDropboxIsAdded() throws Exception {
        servers.dropbox.addAccount("hanako", 2L << 30);
        servers.cloud.setSignIn("com.dropbox", "hanako", servers.dropbox::issueToken);
        openCloudLocations();
        addSugarSync("secret");
        addDropbox();

        assertEquals(BackupCloudLocationActivity.class, screens.current().getClass());
        // Rows are laid out again so the texts include every row added so far.
        shadowOf((ListView) screens.current().findViewById(R.id.touchListView)).populateItems();
        assertTrue(screens.texts(), screens.texts().contains(
                app.getString(R.string.label_storage_type_sugarsync) + ":" + USER));
        assertTrue(screens.texts(), screens.texts().contains(
                app.getString(R.string.label_storage_type_dropbox) + ":hanako"));
    }

    @Test
    public void aRefusedSignInAddsNothing() throws Exception {
        openCloudLocations();
        // The account's password is "secret", so this sign-in is refused.
        addSugarSync("wrong");

        assertTrue(screens.texts(), screens.texts().contains(app.getString(R.string.message_authorize_failed)));
        screens.click(screens.text(app.getString(R.string.button_ok)));
        assertEquals(SugarSyncAuthActivity.class, screens.current().getClass());
        // After the refusal, no credential may be stored.
        assertEquals(null, MultiCloudUtil2.loadCredential(app));
    }

    /** From the top screen, a backup to a SugarSync account added on the way; it waits for the result. */
    private void backUpToSugarSync() throws Exception {
        openCloudLocations();
        addSugarSync("secret");
        backUp();
    }

    /** On the destination list: close it, keep the settings and start the backup; it waits for the result. */
    private void backUp() throws Exception {
        // Closes the list back to the backup menu, saves its settings, then starts the backup.
        screens.click(screens.current().findViewById(R.id.btn_close));
        screens.click(screens.current().findViewById(R.id.btn_save));
        screens.click(screens.current().findViewById(R.id.btn_start_backup));
        // the result shows, and the service's worker is done (it holds the database permit till then)
        screens.await(() -> !(screens.current() instanceof BackupProgressActivity) && Thread.getAllStackTraces()
                .keySet().stream().noneMatch(t -> "BackupService".equals(t.getName())));
        // The texts are passed as the message, so a failed run shows what the screen said.
        assertEquals(screens.texts(), BackupResultActivity.class, screens.current().getClass());
    }

    @Test
    public void theHistoryShowsTheCloudBackup() throws Exception {
        insertContact("Taro", "09011112222");
        // Three photos, so the count label formatted with (3, 3) is expected in the history.
        for (int i = 1; i <= 3; i++) {
            insertPhoto("IMG_000" + i + ".jpg", 64);
        }
        backUpToSugarSync();
        screens.click(screens.text(app.getString(R.string.button_back_to_top)));
        screens.click(screens.current().findViewById(R.id.menu_backup_history));

        assertEquals(BackupHistoryCheckActivity.class, screens.current().getClass());
        // The history shows the last backup time as HH:mm, taken from the stored time.
        long time = BackupHistoryCacheModel.getLastBackupTime(app);
        assertTrue(screens.texts(), screens.texts().contains(DateFormats.format2("HH:mm", time)));
        assertFalse(screens.texts(), screens.texts().contains(
                app.getString(R.string.label_confirm_status_error_cloud_description)));
        String photos = app.getString(R.string.label_confirm_status_format_count_image, 3, 3);
        assertTrue(screens.texts(), screens.texts().contains(photos));

        // a refresh reads the history back from the cloud: the backup's start time, the photos
        shadowOf(screens.current()).clickMenuItem(R.id.btn_refresh);
        screens.settle();
        // The refresh must bring back the same start time from the cloud, not the time of the
        // refresh.
        assertEquals(time, BackupHistoryCacheModel.getLastBackupTime(app));
        assertTrue(screens.texts(), screens.texts().contains(photos));
    }

    /** A plugin app's items count 128 bytes each against the account's room: 1000 do not fit in 100000 bytes. */
    @Test
    public void aPluginAppsItemsCountAgainstTheCloudsRoom() throws Exception {
        // A second addUser for the same id with 100000 bytes; the test expects this smaller room
        // to apply.
        servers.sugarSync.addUser(USER, "secret", 100000);
        AppStarter.plugin("com.example.notes", "Notes", "notes");
        // 1000 notes × 128 bytes = 128000 bytes, more than the 100000 bytes of room.
        for (int i = 0; i < 1000; i++) {
            ContentValues note = new ContentValues();
            note.put("text", "note " + i);
            app.getContentResolver().insert(Uri.parse("content://com.example.notes/notes"), note);
        }
        openCloudLocations();
        addSugarSync("secret");
        screens.click(screens.current().findViewById(R.id.btn_close));
        screens.click(screens.current().findViewById(R.id.btn_save));
        screens.click(screens.current().findViewById(R.id.btn_start_backup));
        // Waits for either outcome, so a backup that wrongly fits ends the wait too and fails the
        // assertion instead of timing out.
        screens.await(() -> screens.current() instanceof CloudCapacityShortageActivity
                || screens.current() instanceof BackupResultActivity);
        assertEquals(screens.texts(), CloudCapacityShortageActivity.class, screens.current().getClass());
    }

    @Test
    public void uploadsABackupAndRestoresIt() throws Exception {
        insertContact("Taro", "09011112222");
        backUpToSugarSync();

        // the archive is in the SugarSync account and the cloud-management server has its record
        JSONObject meta = servers.cloud.getMetaFiles().get(0);
        String name = (String) meta.get("fileName");
        assertTrue(name, name.endsWith("_app_data.zip"));
        // The archive is looked up at jsbackup/<deviceId>/jsbackup/<fileName>, built from the
        // record's own fields.
        byte[] uploaded = servers.sugarSync.getFile(USER, "jsbackup/" + meta.get("deviceId") + "/jsbackup/" + name);
        assertEquals(meta.get("fileSize"), (long) uploaded.length);

        ContentResolver resolver = app.getContentResolver();
        // Both data rows and raw contacts are deleted, so a phone number found after the restore
        // can only come from the archive.
        resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        screens.click(screens.text(app.getString(R.string.button_back_to_top)));
        screens.click(screens.current().findViewById(R.id.btn_restore));
        // The restore screen must list the uploaded archive by its file name.
        assertTrue(screens.texts(), screens.texts().contains(name));
        screens.click(screens.current().findViewById(R.id.btn_start_restore));
        screens.click(screens.text(app.getString(R.string.button_ok)));
        // Waits until the flow has passed both the startup screen and the progress screen.
        screens.await(() -> !(screens.current() instanceof RestoreStartupActivity)
                && !(screens.current() instanceof RestoreProgressActivity));

        assertEquals(screens.texts(), RestoreResultActivity.class, screens.current().getClass());
        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, null, "mimetype = ?",
                new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        // The cursor is closed in finally, so a failed assertion does not leave it open.
        try {
            assertTrue(screens.texts(), c.moveToFirst());
            assertEquals("09011112222", c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.DATA1)));
        } finally {
            c.close();
        }
    }

    /**
     * The v3 backup data view, which nothing in the app opens (started by its intent), lists the
     * photo of a cloud backup, once after it is restored; the photo has no thumbnail yet, so the
     * view offers to make it, and the thumbnail dialog makes it and hands it to the
     * cloud-management server.
     */
    @Test
    public void theDataViewListsABackedUpPhotoAndMakesItsThumbnail() throws Exception {
        // 640 × 480, so that the thumbnail, asserted 96 wide, is smaller than the photo.
        File photo = insertPhoto("IMG_0001.jpg", 640);
        backUpToSugarSync();
        // the photo is lost and comes back from the cloud as a copy, which the view does not list as another file
        photo.delete();
        // The media row goes as well as the file, so the only copy left is the one the restore
        // brings back.
        app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        screens.click(screens.text(app.getString(R.string.button_back_to_top)));
        screens.click(screens.current().findViewById(R.id.btn_restore));
        screens.click(screens.current().findViewById(R.id.btn_start_restore));
        screens.click(screens.text(app.getString(R.string.button_ok)));
        screens.await(() -> screens.current() instanceof RestoreResultActivity);

        screens.open(new Intent(app, CsBackupDataViewActivity.class));
        screens.click(screens.current().findViewById(R.id.btn_close)); // the tutorial, the first time
        // the list loads; its photo has no thumbnail, so the offer shows over it
        screens.await(() -> screens.current() instanceof CsCreateBackupDataThumbnailConfirmDialogActivity);
        // Accepts the offer; the thumbnail dialog then runs and returns to the data view.
        screens.click(screens.current().findViewById(R.id.btn_reserve));
        screens.await(() -> screens.current() instanceof CsBackupDataViewActivity);
        WebView list = screens.current().findViewById(R.id.webView);
        String page = shadowOf(list).getLastLoadDataWithBaseURL().data;
        // Splitting the page on the item marker and subtracting one counts its occurrences:
        // exactly one, so the restored copy is not listed twice.
        assertEquals(page, 1, page.split("<li>IMG_0001.jpg").length - 1);
        JSONObject meta = servers.cloud.getMetaFiles().stream()
                .filter(m -> ((String) m.get("fileName")).startsWith("IMG_0001.jpg")).findFirst().get();
        // thumbnailData holds a Base64 image; once decoded and read, it must be 96 pixels wide.
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(
                java.util.Base64.getDecoder().decode((String) meta.get("thumbnailData"))));
        assertEquals(96, thumbnail.getWidth());
    }

    /** A photo of the given width in the phone's DCIM folder, in its media provider. */
    private File insertPhoto(String name, int width) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        photo.getParentFile().mkdirs();
        // Height is width * 3 / 4 in integer division: 64 gives 48, 640 gives 480.
        ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, photo.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, photo.getName());
        v.put(MediaStore.MediaColumns.SIZE, photo.length());
        v.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, 1700000000L);
        // The path, name, size and type are registered so the media provider lists the photo, not
        // only the file system.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return photo;
    }

    /**
     * Inserts a raw contact, then a name row and a phone row that both point at its id, read from
     * the last path segment of the returned URI.
     */
    private void insertContact(String name, String phone) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.DELETED, 0);
        long rawId = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        String[][] data = {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone}};
        for (String[] d : data) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            v.put(ContactsContract.Data.MIMETYPE, d[0]);
            v.put(ContactsContract.Data.DATA1, d[1]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }
}
