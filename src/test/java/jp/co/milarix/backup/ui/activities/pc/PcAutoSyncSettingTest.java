package jp.co.milarix.backup.ui.activities.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.model.autosync.PcAutoSyncScheduleStore;
import jp.co.milarix.backup.pc.JsBackupPcSyncService;
import jp.co.milarix.backup.pc.PcTestPhone;
import jp.co.milarix.backup.service.Js3Phone;
import jp.co.milarix.backup.service.RegistrationIntentService;
import jp.co.milarix.backup.ui.activities.CommonMessageDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;
import jp.co.milarix.backup.ui.activities.selector.DayOfWeekSelectionDialogActivity;
import jp.co.milarix.common.ContextUtils;

/**
 * The PC sync screen of a phone that is set up, reached from the Wi-Fi check, in scheduled mode:
 * the daily schedule it offers, and the auto sync settings (with Google Play services, which the phone has: they
 * register for push messages and find no Outlook add-on for sale) whose interval dialog (with its
 * number picker, after the days of a weekly one) sets a monthly schedule that is kept when the auto
 * sync starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PcAutoSyncSettingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PcTestPhone phone;
	private Js3ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		phone = new PcTestPhone(app);
		server = Js3Phone.startJs3(app);
		ContextUtils.getDefaultPrefs(app).edit()
				.putBoolean("pref_is_pc_connection", true)
				.putInt("pref_sync_status", 2)
				.commit();
	}

	private <T extends Activity> T open(Class<T> screen) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static View dialog(FragmentActivity activity, String tag, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return f.getDialog().findViewById(id);
	}

	private static BackupAutoSyncScheduleDto schedule() {
		return new PcAutoSyncScheduleStore(BackupDbOpenHelper.getDatabase(false).getWritableDatabase()).loadSchedule();
	}

	private Intent started(Class<?> service) {
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (service.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		return null;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@After
	public void tearDown() throws Exception {
		phone.shutdown();
		Js3Phone.stopJs3(server);
	}

	@Test
	public void theIntervalChosenIsKeptWhenTheAutoSyncStarts() throws Exception {
		PcConfirmWifiActivity wifi = Robolectric.buildActivity(PcConfirmWifiActivity.class).setup().get();
		wifi.findViewById(R.id.button_next).performClick();
		PcManualSyncActivity sync = open(PcManualSyncActivity.class);

		// no schedule yet: the screen offers the daily scheduled sync
		dialog(sync, "PcManualSyncActivity", R.id.button_yes).performClick();
		assertEquals("FREQ=DAILY", schedule().rrule.split(";")[0]);
		assertNotNull(started(JsBackupPcSyncService.class));

		sync.findViewById(R.id.btn_pc_schedule).performClick();
		PcAutoSyncSettingActivity settings = open(PcAutoSyncSettingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// the phone has Google Play services: the screen registers for push messages; registered, it
		// asks the JS3 server for the Outlook add-on, which it doesn't sell (until then the newest
		// screen opened for a result is the settings screen itself)
		Robolectric.buildService(RegistrationIntentService.class, started(RegistrationIntentService.class))
				.create().startCommand(0, 1);
		for (long until = System.currentTimeMillis() + 60000L; settings.getComponentName().equals(
				shadowOf(settings).peekNextStartedActivityForResult().intent.getComponent()); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < until);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent caution = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(R.string.message_product_list_not_content, caution.getIntExtra("message_res_id", 0));
		Activity ok = Robolectric.buildActivity(CommonMessageDialogActivity.class, caution).setup().get();
		ok.findViewById(R.id.positive_button).performClick();
		shadowOf(settings).receiveResult(caution, shadowOf(ok).getResultCode(), shadowOf(ok).getResultIntent());
		View interval = settings.findViewById(R.id.menu_item_interval_and_time_of_day);
		assertEquals(app.getString(R.string.button_full_time), text(interval.findViewWithTag("message")));

		interval.findViewWithTag("button").performClick();
		Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
		PcAutoSyncIntervalTimeSettingDialogActivity intervalDialog = Robolectric.buildActivity(
				PcAutoSyncIntervalTimeSettingDialogActivity.class, opened).setup().get();
		// the weekly row asks for the days (Sunday so far): Monday added is shown and weekly chosen
		intervalDialog.findViewById(R.id.row_weekly).performClick();
		Intent days = shadowOf(intervalDialog).getNextStartedActivityForResult().intent;
		DayOfWeekSelectionDialogActivity dayDialog = Robolectric.buildActivity(
				DayOfWeekSelectionDialogActivity.class, days).setup().get();
		dayDialog.findViewById(R.id.row_monday).performClick();
		dayDialog.findViewById(R.id.btn_decision).performClick();
		shadowOf(intervalDialog).receiveResult(days, shadowOf(dayDialog).getResultCode(),
				shadowOf(dayDialog).getResultIntent());
		assertTrue(((CheckBox) intervalDialog.findViewById(R.id.chk_weekly)).isChecked());
		assertTrue(text(intervalDialog.findViewById(R.id.txt_label_weekly)).contains(
				app.getString(R.string.word_su) + ", " + app.getString(R.string.word_mo)));
		// then monthly, on the 15th
		intervalDialog.findViewById(R.id.row_monthly).performClick();
		((NumberPicker) dialog(intervalDialog, "PcAutoSyncIntervalTimeSettingDialogActivity", R.id.num)).setValue(15);
		dialog(intervalDialog, "PcAutoSyncIntervalTimeSettingDialogActivity", R.id.settle).performClick();
		assertTrue(((CheckBox) intervalDialog.findViewById(R.id.chk_monthly)).isChecked());
		intervalDialog.findViewById(R.id.btn_setting).performClick();
		shadowOf(settings).receiveResult(opened, shadowOf(intervalDialog).getResultCode(),
				shadowOf(intervalDialog).getResultIntent());
		assertTrue(text(interval.findViewWithTag("message")).startsWith(
				app.getString(R.string.label_monthly) + app.getString(R.string.word_separator) + "15"));

		settings.findViewById(R.id.btn_start).performClick();
		assertTrue(settings.isFinishing());
		assertTrue(schedule().rrule, schedule().rrule.contains("FREQ=MONTHLY"));
		assertTrue(schedule().rrule, schedule().rrule.contains("BYMONTHDAY=15"));
		assertTrue(ContextUtils.getDefaultPrefs(app).getBoolean("pref_is_automation_sync_for_pc", false));
	}
}
