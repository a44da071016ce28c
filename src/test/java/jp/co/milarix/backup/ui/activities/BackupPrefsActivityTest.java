/*
 * Drives the older settings screen through its menus and dialogs and checks what each action
 * leaves behind. Before each test a local index server starts with one known account, and it stops
 * after the test. The first test toggles the overwrite setting and reopens the screen to check it
 * is kept. The other two follow the index server sign-in chain: a wrong password is refused with
 * nothing stored, and a temporary account is created, stored as the first account and turned on.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.time.Duration;

import jp.co.milarix.backup.MainMenuActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.indexserver.standin.IndexServerStandIn;
import jp.co.milarix.backup.ui.activities.custom.CsIndexAccountLoginDialogActivity;
import jp.co.milarix.backup.ui.activities.custom.CsIndexAccountSettingDialogActivity;
import jp.co.milarix.backup.util.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older settings screen, from the older main menu's settings item. */
@RunWith(RobolectricTestRunner.class)
public class BackupPrefsActivityTest {

    private final Screens screens = new Screens();
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server and its own
     * list of users.
     */
    private final IndexServerStandIn index = new IndexServerStandIn();

    @Before
    public void startIndexServer() throws Exception {
        // The server listens on the port of the app's own index server address, so the app's
        // requests reach it. An address with no port gives -1.
        index.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.indexsv_root)).getPort());
        // This is the only account the server knows. aWrongPasswordIsRefused signs in as it with
        // another password.
        index.addUser("user@example.com", "secret");
    }

    @After
    public void stopIndexServer() throws Exception {
        // Stopping the server after each test frees the port for the next test's start.
        index.stop();
    }

    @Test
    public void aChangedSettingIsKept() throws Exception {
        PreferenceActivity prefs = openSettings();
        CheckBoxPreference overwrite = (CheckBoxPreference) prefs.findPreference("overwrite_backupfile");
        assertFalse(overwrite.isChecked());
        clickPreference(prefs, "overwrite_backupfile");
        // Clicking the checkbox only opens a confirmation dialog. The positive button is what
        // leaves the setting checked.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        // The activity is finished and then reopened from the menu, so the assertions below read a
        // new instance of the screen.
        prefs.finish();
        screens.settle();

        prefs = (PreferenceActivity) select(1);
        assertTrue(((CheckBoxPreference) prefs.findPreference("overwrite_backupfile")).isChecked());
        // an overwritten backup has no count of backups to keep
        assertFalse(prefs.findPreference("save_limit").isEnabled());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        PreferenceActivity prefs = openSettings();
        clickPreference(prefs, "use_indexserver");
        Activity consent = screens.current();
        assertEquals(ConsentAgreementActivity.class, consent.getClass());
        // Consent, then the account setting dialog, then the login dialog: each click returns the
        // screen it leads to.
        Activity setting = screens.click(consent.findViewById(R.id.btn_ok));
        assertEquals(CsIndexAccountSettingDialogActivity.class, setting.getClass());
        Activity login = screens.click(setting.findViewById(R.id.btn_login));
        assertEquals(CsIndexAccountLoginDialogActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.edt_account)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("wrong");

        // the index server refuses the password: the sign-in fails and keeps nothing
        Activity failed = screens.click(login.findViewById(R.id.btn_decision));
        assertTrue(screens.texts(), screens.texts().contains(
                RuntimeEnvironment.getApplication().getString(R.string.message_authorize_failed)));
        // No account is stored after the server refuses the sign-in.
        assertTrue(AppUtil.getIndexAccounts(failed).isEmpty());
    }

    @Test
    public void theTemporaryAccountIsMadeAndActivated() throws Exception {
        PreferenceActivity prefs = openSettings();
        clickPreference(prefs, "use_indexserver");
        Activity setting = screens.click(screens.current().findViewById(R.id.btn_ok));

        // the server hands out the account, the app activates it and shows it
        Activity shown = screens.click(setting.findViewById(R.id.btn_create_temp_index_account));
        // The login id shown on screen must be one the server handed out and the first account the
        // app stored.
        String loginId = ((EditText) shown.findViewById(R.id.login_id)).getText().toString();
        assertTrue(index.getUsers().contains(loginId));
        assertEquals(loginId, AppUtil.getIndexAccounts(shown).get(0).getAsString("login_id"));
        screens.click(shown.findViewById(R.id.settle));
        assertTrue(((CheckBoxPreference) ((PreferenceActivity) screens.current()).findPreference("use_indexserver")).isChecked());
    }

    /** Opens the older main menu by intent, agrees to its terms and picks the settings item. */
    private PreferenceActivity openSettings() throws Exception {
        screens.open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        // Runs the main looper's tasks that fall due within two seconds, so anything the menu
        // delays that long happens before its terms button is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screens.settle();
        // Agreeing to the terms makes the menu usable. Item 1 is its settings item.
        screens.click(screens.current().findViewById(R.id.btn_ok));
        return (PreferenceActivity) select(1);
    }

    /** Picks the current screen's menu item and follows where it leads. */
    private Activity select(int itemId) throws Exception {
        // The shadow calls the activity's menu item handling with this id without showing a menu.
        shadowOf(screens.current()).clickMenuItem(itemId);
        screens.settle();
        return screens.current();
    }

    private void clickPreference(PreferenceActivity prefs, String key) throws Exception {
        ListView list = prefs.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the object findPreference returns, so a key with
            // no row falls through to the error below.
            if (adapter.getItem(i) == prefs.findPreference(key)) {
                // Clicking the adapter's view for the row goes through the list's item click
                // handling, as a tap on that row would.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                screens.settle();
                return;
            }
        }
        throw new AssertionError("no " + key + " on the settings screen");
    }
}
