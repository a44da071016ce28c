/*
 * Drives the app's backup, history sync, recommend page and history deletion through Screens
 * against an index server object started on the port of the indexsv_root address. setUp starts
 * that server with one user, then prepares the phone with the example data, the saved consent and
 * every missing permission granted, and tearDown stops the server after each test. Each test first
 * runs backUpAndSync, which leaves the history screen current once the server holds a result uid
 * for the user. It then checks what the server recorded or what the app's database and screens
 * show.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.util.Collections;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.HistoryActivity;
import jp.co.milarix.backup.MainMenuActivity;
import jp.co.milarix.backup.Pages;
import jp.co.milarix.backup.RecommendActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.indexserver.standin.IndexServerStandIn;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.ui.preference.HistorySettingActivity;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The root main menu's backup with the index server (its stand-in at indexsv_root): sign in, a
 * backup to the SD card, the history synced with the server, and the history deleted there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.MediaScanner.class, Pages.class })
public class RootMenuIndexServerTest {

    // The login id typed on the sign-in screen and the one the server was given, so result uids
    // and row counts are looked up under it.
    private static final String USER = "user@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private final IndexServerStandIn index = new IndexServerStandIn();
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        // Only the port is taken from the address; the server must listen there before any screen
        // sends a request to that root.
        index.start(URI.create(app.getString(R.string.indexsv_root)).getPort());
        index.addUser(USER, "secret");
        // Only BackupService is created and started when a screen starts it; any other service
        // stays idle.
        screens = new Screens(BackupService.class);
        AppStarter.phone();
        AppStarter.fill(new File("src/test/resources/phone-example.txt"));
        AgreementVersion.CONSENT.saveVersion(app);
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
    }

    @After
    public void tearDown() throws Exception {
        index.stop();
    }

    /** Back up, use the index server, sign in, the SD card, full, start, OK; then History, Sync. */
    private HistoryActivity backUpAndSync() throws Exception {
        screens.open(new Intent(app, MainMenuActivity.class));
        screens.tap(R.id.btnBackup);
        screens.tap(R.id.index_server_use);
        screens.tap(R.id.use_temp_account);
        ((EditText) screens.current().findViewById(R.id.login_id)).setText(USER);
        ((EditText) screens.current().findViewById(R.id.passwd)).setText("secret");
        screens.tap(R.id.settle);
        screens.tap(R.id.storage);
        ListView storages = screens.current().findViewById(R.id.lstStorage);
        // The last row of the storage list is taken as the SD card.
        storages.performItemClick(null, storages.getCount() - 1, 0);
        screens.settle();
        screens.tap(R.id.btnBackupFull);
        screens.tap(R.id.btnStartBackup);
        screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits for the backup service to stop itself rather than for a result screen, so the sync
        // below sees a finished backup.
        screens.await(() -> !Util.isServiceRunning(app, BackupService.class));

        screens.open(new Intent(app, MainMenuActivity.class));
        screens.tap(R.id.btnHistory);
        screens.tap(R.id.btnSyncHistories);
        // The sync runs in the background; the wait ends once the server has stored a result uid
        // for the user, which the first test then reads.
        screens.await(() -> !index.getResultUids(USER).isEmpty());
        return (HistoryActivity) screens.current();
    }

    @Test
    public void theBackupsIndexDataReachesTheServerAndItsHistoryComesBack() throws Exception {
        backUpAndSync();
        // One backup was made, so the first uid is its uid.
        String uid = index.getResultUids(USER).iterator().next();
        assertTrue(index.count(USER, "log_data") > 0);

        // a phone without the history (as a new one): the sync brings the server's row back
        SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
        // Emptying t_history makes the phone look new, so the next sync can only get the row back
        // from the server.
        db.delete("t_history", null, null);
        screens.tap(R.id.btnSyncHistories);
        // The server counts /send_log requests over the whole test, so the wait for 2 takes the
        // earlier sync's request into account.
        screens.await(() -> Collections.frequency(index.getAsked(), "/send_log") == 2);
        try (Cursor c = db.rawQuery("SELECT use_indexserver, sent FROM t_history WHERE uid = ?", new String[] { uid })) {
            assertTrue(c.moveToFirst());
            // the backup wrote 3 (history and index data); a row from the server has 1 and is sent
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
    }

    /** Recommend: the page of the user's recommend parameters, sent on to the server's recommend page. */
    @Test
    public void recommendSendsTheUsersPageToTheRecommendServer() throws Exception {
        // the menu offers it on a phone in Japanese
        RuntimeEnvironment.setQualifiers("+ja");
        backUpAndSync();
        screens.open(new Intent(app, MainMenuActivity.class));
        screens.tap(R.id.btnRecommend);
        screens.await(() -> screens.current() instanceof RecommendActivity);
        // The recommend screen's web view is taken as the first child of its content view.
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) screens.current()
                .findViewById(android.R.id.content)).getChildAt(0);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals(app.getString(R.string.indexsv_root) + "recommend_page", page.baseUrl);
        assertTrue(page.data, page.data.contains("name=\"uc\" value=\"" + USER + "\""));
        // Presses "send" on the loaded page; the wait passes once the server has been asked for
        // /recommend_page.
        Pages.step(screens.current(), "send");
        screens.await(() -> index.getAsked().contains("/recommend_page"));
    }

    @Test
    public void theHistoryIsDeletedOnTheServer() throws Exception {
        backUpAndSync();

        // the history settings (no screen of the app opens them), delete on the server, Delete
        PreferenceActivity settings = (PreferenceActivity) screens.open(new Intent(app, HistorySettingActivity.class));
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // The preference's row is found by comparing each adapter item with findPreference by
        // identity, and the click passes that row's view, position and id as a real list click
        // would.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == settings.findPreference("index_server_delete_data")) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        screens.settle();
        // Confirms the deletion; once the success title shows, the user's result uids on the
        // server must be empty.
        screens.tap(R.id.positive_button);
        screens.await(() -> screens.texts().contains(app.getString(R.string.title_delete_success)));
        assertTrue(index.getResultUids(USER).isEmpty());
    }
}
