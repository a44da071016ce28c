/*
 * Drives the APK install screen through its extras: lists of APK paths, package names and app
 * names given in the same order, plus a restore mode. For each APK it starts the platform
 * installer for a result. The test plays the installer by registering the package with the shadow
 * package manager and returning a result, and the screen then moves on to the next APK. After the
 * last APK it opens a message dialog, and once the dialog answers, the screen finishes with a
 * result giving the number of installed apps, the total, and the installed apps' names. The second
 * test starts with the package already present, so the screen first asks whether to update it, and
 * a cancelled install leaves the installed count at zero.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.CommonMessageDialogActivity;
import jp.co.milarix.backup.ui.activities.RestoreApkExecuteActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The APK install screen, opened by its intent (no screen of the tree opens it): it hands each APK
 * of its list to the installer in turn and reports the apps that got installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportApkExecuteActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installsTheGivenApksOneAfterAnother() {
        // Installs from unknown sources are allowed through the secure setting, and with that the
        // first start is expected to be the installer.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        // Entry i of each list describes the same APK, so the lists are given in the same order
        // and with the same length.
        Intent intent = new Intent(app, ImportApkExecuteActivity.class)
                .putStringArrayListExtra("apks", new ArrayList<>(Arrays.asList("/sdcard/a.apk", "/sdcard/b.apk")))
                .putStringArrayListExtra("packages", new ArrayList<>(Arrays.asList("com.example.a", "com.example.b")))
                .putStringArrayListExtra("applicationname", new ArrayList<>(Arrays.asList("App A", "App B")))
                .putExtra("restoremode", RestoreApkExecuteActivity.RestoreMode.SELECTED_VERSION);
        ImportApkExecuteActivity screen = Robolectric.buildActivity(ImportApkExecuteActivity.class, intent).setup().get();

        // Each pass expects the installer for the next path in list order, a then b, and the
        // screen only moves on once a result comes back.
        for (String name : new String[] {"a", "b"}) {
            ShadowActivity.IntentForResult install = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
            assertEquals("file:///sdcard/" + name + ".apk", install.intent.getDataString());
            assertEquals("application/vnd.android.package-archive", install.intent.getType());
            // the installer installs it and comes back
            PackageInfo p = new PackageInfo();
            p.packageName = "com.example." + name;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            // The package is registered before the result comes back, so it is present on the
            // phone when the screen handles the installer's OK.
            shadowOf(app.getPackageManager()).installPackage(p);
            shadowOf(screen).receiveResult(install.intent, Activity.RESULT_OK, null);
        }

        // past the last one it offers the market settings; the user declines
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CommonMessageDialogActivity.class.getName(), ask.intent.getComponent().getClassName());
        CommonMessageDialogActivity dialog = Robolectric.buildActivity(CommonMessageDialogActivity.class, ask.intent)
                .setup().get();
        // Declining returns the dialog's result, and its code and intent are handed back to the
        // screen by hand, since results are not delivered between activities here.
        dialog.findViewById(R.id.negative_button).performClick();
        shadowOf(screen).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // Two of two installed: both counts are 2, and the names keep the order of the list.
        assertEquals(2, result.getIntExtra("installedappli", -1));
        assertEquals(2, result.getIntExtra("totalappli", -1));
        assertArrayEquals(new String[] {"App A", "App B"}, result.getStringArrayExtra("successedappname"));
    }

    @Test
    public void anUpdateCancelledInTheInstallerIsNotCountedAsInstalled() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        // an older version of the app is already on the phone
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.a";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.lastUpdateTime = 1000L;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent intent = new Intent(app, ImportApkExecuteActivity.class)
                .putStringArrayListExtra("apks", new ArrayList<>(Arrays.asList("/sdcard/a.apk")))
                .putStringArrayListExtra("packages", new ArrayList<>(Arrays.asList("com.example.a")))
                .putStringArrayListExtra("applicationname", new ArrayList<>(Arrays.asList("App A")))
                .putExtra("restoremode", RestoreApkExecuteActivity.RestoreMode.SELECTED_VERSION);
        ImportApkExecuteActivity screen = Robolectric.buildActivity(ImportApkExecuteActivity.class, intent).setup().get();

        // it asks whether to update the installed app; the user agrees
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CommonMessageDialogActivity.class.getName(), ask.intent.getComponent().getClassName());
        CommonMessageDialogActivity update = Robolectric.buildActivity(CommonMessageDialogActivity.class, ask.intent)
                .setup().get();
        // Agreeing to update returns the dialog's result to the screen, which then opens the
        // installer.
        update.findViewById(R.id.positive_button).performClick();
        shadowOf(screen).receiveResult(ask.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());

        // the installer opens and the user cancels it: the old version stays as it was
        ShadowActivity.IntentForResult install = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("file:///sdcard/a.apk", install.intent.getDataString());
        // The installer is cancelled, and the package stays as it was registered above.
        shadowOf(screen).receiveResult(install.intent, Activity.RESULT_CANCELED, null);

        // past the last one it offers the market settings; the user declines
        ShadowActivity.IntentForResult market = shadowOf(screen).getNextStartedActivityForResult();
        CommonMessageDialogActivity dialog = Robolectric.buildActivity(CommonMessageDialogActivity.class, market.intent)
                .setup().get();
        dialog.findViewById(R.id.negative_button).performClick();
        shadowOf(screen).receiveResult(market.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // 0 installed out of 1 in total, and the names come back as an empty array rather than
        // null.
        assertEquals(0, result.getIntExtra("installedappli", -1));
        assertEquals(1, result.getIntExtra("totalappli", -1));
        assertArrayEquals(new String[0], result.getStringArrayExtra("successedappname"));
    }
}
