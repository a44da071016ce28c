/*
 * Drives the top screen's PC sync entries under Robolectric and checks what each dialog leaves in
 * the PC sync schedule, read back through PcAutoSyncScheduleStore. setUp records consent, grants
 * permissions and reports a connected Wi-Fi network named home before TopActivity is built, then
 * empties the started-activity queue so each test sees only what its own clicks start. Each dialog
 * is built from the intent the top screen started, and handBack feeds the dialog's result code and
 * intent into the top screen's receiveResult. Background work is awaited by idling the main looper
 * in 20 ms steps until a deadline.
 */
package jp.co.milarix.backup.ui.activities.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.model.autosync.PcAutoSyncScheduleStore;
import jp.co.milarix.backup.pc.PcTestPhone;
import jp.co.milarix.backup.service.Js3Phone;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;
import jp.co.milarix.common.ContextUtils;

/**
 * The PC sync entries of the top screen: the PC button, and the SSID, sync folder and Outlook
 * dialogs, whose choice is kept in the PC sync schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class PcDialogsTest {

	/**
	 * The Robolectric application; preferences, system services and the started-activity queue are
	 * all reached through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private TopActivity top;
	/**
	 * Only theOutlookPurchaseStaysUnpaid starts the JS3 server, so every other test reaches
	 * tearDown with this still null.
	 */
	private Js3ServerStandIn server;

	@Before
	public void setUp() {
		// Consent is stored before TopActivity is built, so the top screen is created with the
		// agreement already saved.
		AgreementVersion.CONSENT.saveVersion(app);
		shadowOf(app).grantPermissions(jp.co.milarix.backup.pc.JsBackupPcServerTest.PERMISSIONS);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The SSID is given in quotes, the form WifiInfo uses for UTF-8 names; the SSID test
		// expects the dialog to show plain home without them.
		shadowOf(wifi).setSSID("\"home\"");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi entry in the connectivity shadow, alongside the Wi-Fi connection info
		// above.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		top = Robolectric.buildActivity(TopActivity.class).setup().get();
		// Drops whatever TopActivity started while being set up, so the first
		// getNextStartedActivity in a test returns what that test's click opened.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() throws Exception {
		Js3Phone.stopJs3(server);
	}

	/**
	 * Clicks a top-screen row, checks that the next started activity targets the expected dialog,
	 * and builds the dialog from that same intent so it gets the same extras; if nothing was
	 * started, next is null and the test fails.
	 */
	private <T extends Activity> T openFromTop(int menu, Class<T> dialog) {
		top.findViewById(menu).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(dialog.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(dialog, next).setup().get();
	}

	/** The dialog hands its result to the top screen, as the system does when it finishes. */
	private void handBack(Activity dialog) {
		// The dialog must already have finished, the point at which the system would hand its
		// result back.
		assertTrue(dialog.isFinishing());
		// The top screen's pending for-result intent is passed back so receiveResult can match the
		// result to the request it was started with.
		Intent opened = shadowOf(top).getNextStartedActivityForResult().intent;
		shadowOf(top).receiveResult(opened, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** The storages are looked up in the background. */
	private static void awaitShown(View view) throws InterruptedException {
		// Each pass idles the main looper so results posted by the lookup get run; the test fails
		// once 20 seconds pass without the view being shown.
		for (long until = System.currentTimeMillis() + 20000L; !view.isShown(); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < until);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static BackupAutoSyncScheduleDto schedule() {
		return new PcAutoSyncScheduleStore(BackupDbOpenHelper.getDatabase(false).getWritableDatabase()).loadSchedule();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void thePcButtonOpensTheSetupStepsUntilThePhoneIsSetUpThenThePcSyncScreen() {
		top.findViewById(R.id.button_pc_sync).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(InitialSettingStep1Activity.class.getName(), next.getComponent().getClassName());
		Activity step1 = Robolectric.buildActivity(InitialSettingStep1Activity.class, next).setup().get();
		assertEquals(app.getString(R.string.button_next), text(step1, R.id.btn_next));

		// Written with commit so the flag is stored before the second click reads it; the same
		// button then opens PcSyncMainActivity instead of step 1.
		ContextUtils.getDefaultPrefs(app).edit().putBoolean("pref_is_pc_connection", true).commit();
		top.findViewById(R.id.button_pc_sync).performClick();
		assertEquals(PcSyncMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSsidChosenIsKeptAndShownTheNextTime() {
		PcSsidSettingDialogActivity dialog = openFromTop(R.id.menu_ssid, PcSsidSettingDialogActivity.class);
		assertTrue(dialog.findViewById(R.id.lay_all_accept).isShown());
		assertEquals("home", text(dialog, R.id.txt_connection_ssid));
		// Add takes the connected SSID; the schedule is checked only after handBack, once the top
		// screen has received the dialog's result.
		dialog.findViewById(R.id.btn_add).performClick();
		dialog.findViewById(R.id.btn_close).performClick();
		handBack(dialog);
		assertEquals("home", schedule().ssid);

		dialog = openFromTop(R.id.menu_ssid, PcSsidSettingDialogActivity.class);
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.body);
		// The saved SSID appears as exactly one row, its name in the view tagged title_1.
		assertEquals(1, rows.getChildCount());
		assertEquals("home", ((TextView) rows.getChildAt(0).findViewWithTag("title_1")).getText().toString());
		// the checked network is taken off the list: every network is allowed again
		dialog.findViewById(R.id.btn_modify_ssid).performClick();
		rows.getChildAt(0).performClick();
		dialog.findViewById(R.id.btn_reset).performClick();
		assertTrue(dialog.findViewById(R.id.lay_all_accept).isShown());
		dialog.findViewById(R.id.btn_close).performClick();
		handBack(dialog);
		// With its only network removed, the schedule keeps an empty string, not null, as ssid.
		assertEquals("", schedule().ssid);
	}

	@Test
	public void theSyncFolderChosenIsKeptAndCheckedTheNextTime() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// StatFs on the external storage path reports 1000 blocks, 400 free and 400 available, so
		// the folder dialog can read figures for that storage.
		ShadowStatFs.registerStats(storage, 1000, 400, 400);
		PcAutoSyncFolderDialogActivity dialog = openFromTop(R.id.menu_sync_folder, PcAutoSyncFolderDialogActivity.class);
		View internal = dialog.findViewById(R.id.row_internal);
		awaitShown(internal);
		internal.performClick();
		dialog.findViewById(R.id.btn_decision).performClick();
		handBack(dialog);
		// Choosing the internal row is expected to store jsbackup/syncfolder under external
		// storage as the path, together with storagetype 1.
		String folder = new File(storage, "jsbackup/syncfolder").getAbsolutePath();
		assertEquals(folder, schedule().syncpath);
		assertEquals(Integer.valueOf(1), schedule().storagetype);

		dialog = openFromTop(R.id.menu_sync_folder, PcAutoSyncFolderDialogActivity.class);
		awaitShown(dialog.findViewById(R.id.row_internal));
		assertEquals(folder, text(dialog, R.id.txt_internal_path));
		assertTrue(((CheckBox) dialog.findViewById(R.id.chk_internal)).isChecked());
		// going back keeps the folder as it was
		dialog.findViewById(R.id.btn_back).performClick();
		handBack(dialog);
		assertEquals(folder, schedule().syncpath);
	}

	@Test
	public void theOutlookPurchaseStaysUnpaid() throws Exception {
		// The purchase dialog asks the JS3 server for its products, so this test starts it.
		server = Js3Phone.startJs3(app);
		top.findViewById(R.id.menu_outlook_sync).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		PcOutlookPurchaseDialogActivity dialog = Robolectric.buildActivity(PcOutlookPurchaseDialogActivity.class, next)
				.setup().get();
		assertEquals(app.getString(R.string.button_use_outlook_sync), text(dialog, R.id.btn_use_outlook_sync));

		// the store sells nothing and the JS3 server lists no product: the dialog says so
		Intent notice = null;
		// Each pass idles the looper and drains the dialog's started activities, skipping intents
		// without dialog_id; the test fails after 20 seconds with no notice.
		for (long until = System.currentTimeMillis() + 20000L; notice == null; Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < until);
			shadowOf(Looper.getMainLooper()).idle();
			// Stops at the first intent carrying dialog_id or when the queue is empty, so a notice
			// started later is found on a later pass.
			for (Intent started; notice == null && (started = shadowOf(dialog).getNextStartedActivity()) != null;) {
				notice = started.hasExtra("dialog_id") ? started : null;
			}
		}
		assertEquals(96, notice.getIntExtra("dialog_id", -1));
		// Answering the notice with RESULT_CANCELED and no data must close the purchase dialog,
		// leave no schedule stored and leave the top screen open.
		shadowOf(dialog).receiveResult(notice, Activity.RESULT_CANCELED, null);
		assertTrue(dialog.isFinishing());
		assertNull(schedule());
		assertFalse(top.isFinishing());
	}

	@Test
	public void thePcSyncScreenClosedBeforeItsStatusIsLoadedEndsQuietly() throws Exception {
		PcTestPhone phone = new PcTestPhone(app);
		final List<Runnable> queued = new ArrayList<Runnable>();
		// AsyncTask work is added to the list instead of being run, so the screen can be destroyed
		// before its status task starts.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		try {
			ActivityController<PcSyncMainActivity> screen = Robolectric.buildActivity(PcSyncMainActivity.class)
					.create().start().resume();
			// the user closes the screen before its status task has run
			screen.pause().stop().destroy();
			// A copy is iterated on the other thread, so anything added to queued meanwhile does
			// not change the list being walked.
			final List<Runnable> tasks = new ArrayList<Runnable>(queued);
			Thread background = new Thread(new Runnable() {
				public void run() {
					for (Runnable task : tasks) {
						task.run();
					}
				}
			});
			background.start();
			// The phone is pumped from the test thread every 20 ms while the tasks run, and the
			// test fails if they take over 20 seconds.
			for (long until = System.currentTimeMillis() + 20000L; background.isAlive(); Thread.sleep(20)) {
				assertTrue(System.currentTimeMillis() < until);
				phone.pump();
			}
			// the task's result reaches the closed screen
			phone.pump();
			assertTrue(screen.get().isDestroyed());
		} finally {
			// In finally so the phone is shut down even when an assertion fails.
			phone.shutdown();
		}
	}
}
