/*
 * Walks the settings, help and inquiry screens reached from TopActivity's menu under Robolectric,
 * finding each row by its visible text and clicking the nearest clickable view around it. setUp
 * stores consent and grants every permission the package requests, then builds TopActivity from
 * the launcher intent. open clicks a view, idles the main looper, checks which screen was started
 * and builds it from that intent; results of screens opened for a result are passed back by hand
 * with receiveResult. Opening a screen a second time from the same parent checks that a change was
 * stored, not only shown on the first instance.
 */
package jp.co.milarix.backup.ui.preference;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.selector.SelectExternalDirectoryDialogActivity;
import jp.co.milarix.common.ContextUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, help and inquiry screens of the top screen's menu: each opens from its row, and a
 * changed setting is there again when the screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TopActivity top;

    @Before
    public void setUp() throws Exception {
        AgreementVersion.CONSENT.saveVersion(app);
        // Grants the package's own requestedPermissions list, so whatever the manifest asks for is
        // granted before any screen checks.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Built from the launcher intent, so TopActivity gets the same action and category as when
        // started from the home screen.
        top = Robolectric.buildActivity(TopActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Clicks the view and opens the screen that it starts, as the system would. */
    private <T extends Activity> T open(Activity from, View view, Class<T> screen) {
        view.performClick();
        // The click may post the start to the main looper, so it is idled before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the clicked activity's shadow, so only screens that this activity started are
        // seen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static View withText(Activity activity, int textId) {
        // Searches the whole window for a text view whose text equals the string resource exactly.
        return withText(activity.getWindow().getDecorView(), activity.getString(textId), false);
    }

    /** The text view showing the text (or, with prefix, a text that begins with it). */
    private static View withText(View view, String text, boolean prefix) {
        // Prefix mode compares with startsWith; exact mode uses contentEquals on the character
        // sequence. The search is depth-first and returns the first match in child order, or null
        // when none matches.
        if (view instanceof TextView && (prefix ? ((TextView) view).getText().toString().startsWith(text)
                : text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable row around a label. */
    private static View row(View label) {
        View v = label;
        // Climbs parent by parent; the label must sit inside a view with a click listener, because
        // above the decor view getParent is not a View and the cast fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private DetailPreferenceActivity openDetail() {
        return open(top, top.findViewById(R.id.detail_preference), DetailPreferenceActivity.class);
    }

    @Test
    public void backupSettingsKeepAChangedSettingAfterReopening() {
        DetailPreferenceActivity detail = openDetail();
        BackupPreferenceActivity backup = open(detail, row(withText(detail, R.string.title_backup_preference)),
                BackupPreferenceActivity.class);
        // The new-app box starts unchecked; clicking the row around the limit-apk label checks it.
        CheckBox limitApk = (CheckBox) backup.findViewById(R.id.chk_backup_new_app);
        assertFalse(limitApk.isChecked());

        row(withText(backup, R.string.label_limit_apk_one)).performClick();
        assertTrue(limitApk.isChecked());

        // Opened again from the same detail screen: a new BackupPreferenceActivity must read the
        // stored value to show it checked.
        BackupPreferenceActivity reopened = open(detail, row(withText(detail, R.string.title_backup_preference)),
                BackupPreferenceActivity.class);
        assertTrue(((CheckBox) reopened.findViewById(R.id.chk_backup_new_app)).isChecked());
    }

    @Test
    public void thePathPickerChoosesThePhoneStorageAsBackupFolder() {
        // a phone whose backup folder was on an SD card that has been taken out
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ContextUtils.getDefaultPrefs(app).edit().putString("sdcard_path", "/storage/0000-0000").commit();
        DetailPreferenceActivity detail = openDetail();
        BackupPreferenceActivity backup = open(detail, row(withText(detail, R.string.title_backup_preference)),
                BackupPreferenceActivity.class);
        assertEquals("/storage/0000-0000", ((TextView) backup.findViewById(R.id.txt_sd_path)).getText().toString());

        SelectExternalDirectoryDialogActivity picker = open(backup,
                row(withText(backup, R.string.label_backup_folder)), SelectExternalDirectoryDialogActivity.class);
        RadioButton local = (RadioButton) picker.findViewById(R.id.radio_local);
        // The SD choice is hidden and neither choice is checked, so the decide button stays
        // disabled until the phone storage is picked.
        assertEquals(View.GONE, picker.findViewById(R.id.radio_sd).getVisibility());
        assertFalse(local.isChecked());
        assertFalse(picker.findViewById(R.id.btn_decide).isEnabled());
        local.performClick();
        picker.findViewById(R.id.btn_decide).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Picking the phone storage is expected to yield the external storage directory's absolute
        // path.
        String chosen = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The picker's result is matched to the backup screen's pending request through its
        // for-result intent.
        shadowOf(backup).receiveResult(shadowOf(backup).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(chosen, ((TextView) backup.findViewById(R.id.txt_sd_path)).getText().toString());

        BackupPreferenceActivity reopened = open(detail, row(withText(detail, R.string.title_backup_preference)),
                BackupPreferenceActivity.class);
        assertEquals(chosen, ((TextView) reopened.findViewById(R.id.txt_sd_path)).getText().toString());
    }

    @Test
    public void consentSettingIsKeptAfterReopening() {
        DetailPreferenceActivity detail = openDetail();
        ConsentPreferenceActivity consent = open(detail, row(withText(detail, R.string.title_consent_preference)),
                ConsentPreferenceActivity.class);
        CheckBox apply = (CheckBox) consent.findViewById(R.id.chk_apply);
        assertFalse(apply.isChecked());

        row(withText(consent, R.string.label_send_usage_data)).performClick();
        assertTrue(apply.isChecked());
        // Checking the usage-data row also records the CRASHLOG_KPI agreement, not only the box.
        assertTrue(AgreementVersion.CRASHLOG_KPI.isAgreed(app));

        ConsentPreferenceActivity reopened = open(detail, row(withText(detail, R.string.title_consent_preference)),
                ConsentPreferenceActivity.class);
        assertTrue(((CheckBox) reopened.findViewById(R.id.chk_apply)).isChecked());
    }

    @Test
    public void helpShowsTheAboutTextAndTheGlossary() {
        HelpPreferenceActivity help = open(top, top.findViewById(R.id.help_preference), HelpPreferenceActivity.class);

        row(withText(help, R.string.title_about_jsbackup)).performClick();
        android.app.Dialog about = ShadowDialog.getLatestDialog();
        // Matched by prefix because the about text begins with Phone Backup and carries more after
        // it.
        assertNotNull(withText(about.getWindow().getDecorView(), "Phone Backup", true));
        about.dismiss();

        row(withText(help, R.string.title_help)).performClick();
        android.app.Dialog glossary = ShadowDialog.getLatestDialog();
        WebView web = findWebView(glossary.getWindow().getDecorView());
        // The glossary HTML is the data of the last loadDataWithBaseURL call on the dialog's
        // WebView.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Glossary</h3>"));
    }

    @Test
    public void inquiryOpensTheFaqOnTheWebPagesServer() {
        InquiryPreferenceActivity inquiry = open(top, top.findViewById(R.id.inquiry_preference), InquiryPreferenceActivity.class);

        row(withText(inquiry, R.string.label_faq)).performClick();

        Intent browse = shadowOf(inquiry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The FAQ address is built from the web_page_authority string with https and the
        // faq/index.html path.
        assertEquals("https://" + app.getString(R.string.web_page_authority) + "/faq/index.html",
                browse.getData().toString());
    }

    /** The older settings hub (declared, opened by nothing built) lists its screens, and each opens with its preferences. */
    @Test
    public void theOlderSettingsScreensOpenWithTheirPreferences() {
        // The hub is built on its own, and each click goes through onPreferenceTreeClick; keys and
        // screens are paired by index.
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[] keys = {"screenConsent", "screenBackup", "screenHelp", "screenInquiry"};
        Class<?>[] screens = {ConsentSettingActivity.class, BackupSettingActivity.class, HelpSettingActivity.class,
                ContactSettingActivity.class};
        for (int i = 0; i < keys.length; i++) {
            hub.onPreferenceTreeClick(hub.getPreferenceScreen(), hub.findPreference(keys[i]));
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each opened screen is taken as a PreferenceActivity and must list at least one
            // preference.
            android.preference.PreferenceActivity screen = (android.preference.PreferenceActivity)
                    Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertTrue(screen.getPreferenceScreen().getPreferenceCount() > 0);
        }
    }

    /**
     * Depth-first like withText: returns the first WebView in child order, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
