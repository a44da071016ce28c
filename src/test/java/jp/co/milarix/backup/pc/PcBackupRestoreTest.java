package jp.co.milarix.backup.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.provider.CallLog;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.databinding.PcRestoreProgressBinding;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.pc.structs.BackupParam;
import jp.co.milarix.backup.pc.structs.RestoreParam;
import jp.co.milarix.backup.pc.structs.RestoreSession;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.ChunkIterator;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.JhpProtocol;
import jp.co.milarix.jhp.core.JhpTestClient;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseStatus;

/**
 * The phone's backup, asked for by the PC and kept there, is pushed back and restored through
 * PrepareRestore and StartRestoreAppData: the phone opens its PC restore screens, which restore
 * the data and end on the restore result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PcBackupRestoreTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private PcTestPhone phone;

	@Before
	public void setUp() {
		phone = new PcTestPhone(app, BackupService.class, RestoreService.class);
		AgreementVersion.CONSENT.saveVersion(app);
		AgreementManager.JSBACKUP.agree(app);
		shadowOf(app).grantPermissions(JsBackupPcServerTest.PERMISSIONS);
		// the phone's storage: the PC backup is written into the app's files
		ShadowStatFs.registerStats(app.getFilesDir(), 1000000, 500000, 500000);
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
	}

	@After
	public void tearDown() throws Exception {
		// the PC provider takes no other request until it has seen the restore end (30 s after it
		// opened the restore screens); its busy flag outlives this test's application
		final Field busy = JsBackupPcProvider.class.getDeclaredField("isRunning");
		busy.setAccessible(true);
		phone.await("the PC provider to end the restore", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !busy.getBoolean(null);
			}
		});
		phone.shutdown();
	}

	private String calls() {
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, "date");
		StringBuilder sb = new StringBuilder();
		try {
			while (c.moveToNext()) {
				sb.append(c.getString(c.getColumnIndexOrThrow("number"))).append('|')
						.append(c.getString(c.getColumnIndexOrThrow("duration"))).append('\n');
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	/** A part the PC keeps: its "name,hash" header and its (encrypted) content. */
	static class Part {
		String header;
		byte[] content;
	}

	/**
	 * Cancel tapped on the PC restore screen before it has connected to the running restore does
	 * nothing yet: the screen does not crash and its button stays usable.
	 */
	@Test
	public void cancelBeforeTheRestoreIsConnectedWaitsForIt() throws Exception {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, RestoreService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
		shadowOf(app).declareComponentUnbindable(info.service); // its connection has not come yet
		ActivityController<PcRestoreProgressActivity> screen = Robolectric.buildActivity(PcRestoreProgressActivity.class,
				new Intent(app, PcRestoreProgressActivity.class).putExtra("uid", "pc-restore"));
		screen.create().start().resume().visible();
		Button cancel = ((PcRestoreProgressBinding) DataBindingUtil.getBinding(
				((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0))).cancelButton;
		cancel.performClick();
		assertTrue(cancel.isEnabled());
	}

	@Test
	public void theBackupSentToThePcComesBackAndIsRestored() throws Exception {
		for (int i = 0; i < 2; i++) {
			ContentValues call = new ContentValues();
			call.put(CallLog.Calls.NUMBER, "031234567" + i);
			call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
			call.put(CallLog.Calls.DATE, 1700000000000L + i);
			call.put(CallLog.Calls.DURATION, 60 + i);
			call.put(CallLog.Calls.NEW, 0);
			resolver.insert(CallLog.Calls.CONTENT_URI, call);
		}
		String before = calls();
		final JhpTestClient pc = JsBackupPcServerTest.pair(app, phone);

		// the PC asks for the phone's data and keeps what it gets
		final BackupParam backup = new BackupParam();
		backup.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		backup.standardAppData = true;
		final List<Part> parts = new ArrayList<Part>();
		final Throwable[] failed = new Throwable[1];
		Thread pcThread = new Thread(new Runnable() {
			public void run() {
				try {
					JhpTestClient.Response<ResponseHeader> r = pc.call("BackupAppData", backup, null);
					assertEquals(r.header.status == ResponseStatus.OK ? "" : r.body.readString(), ResponseStatus.OK, r.header.status);
					ChunkIterator<JHPReadableBody> chunks = r.body.chunks();
					while (chunks.hasNext()) {
						Part part = new Part();
						part.header = chunks.next().readString();
						part.content = chunks.next().readBytes();
						parts.add(part);
					}
					r.close();
				} catch (Throwable e) {
					failed[0] = e;
				}
			}
		});
		pcThread.start();
		phone.await("the backup to reach the PC", new Callable<Boolean>() {
			public Boolean call() {
				return !pcThread.isAlive();
			}
		});
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
		assertTrue(parts.get(0).header.contains("_app_data.zip,"));
		// the backup service ends (after the media scan of its files, which no scanner answers here)
		phone.await("the backup service to end", new Callable<Boolean>() {
			public Boolean call() {
				return !phone.running(BackupService.class);
			}
		});
		resolver.delete(CallLog.Calls.CONTENT_URI, null, null);

		// the PC pushes the app data back and starts the restore
		List<ChannelBody> body = new ArrayList<ChannelBody>();
		body.add(ChannelBody.ofString("APPDATA," + parts.get(0).header.split(",")[1]));
		body.add(new ChannelBody.ByteArrayBody(parts.get(0).content));
		RestoreParam prepare = new RestoreParam();
		prepare.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		JhpTestClient.Response<ResponseHeader> r = pc.call("PrepareRestore", prepare,
				new ChannelBody.MultiPartBody(body.toArray(new ChannelBody[body.size()])));
		assertEquals(ResponseStatus.OK, r.header.status);
		RestoreSession session = JhpProtocol.fromEncryptedJson(r.body.readBytes(), RestoreSession.class,
				JsBackupPcServerTest.PC_DEVICE_ID);
		r.close();
		RestoreParam start = new RestoreParam();
		start.deviceId = JsBackupPcServerTest.PC_DEVICE_ID;
		start.standardAppData = true;
		r = pc.call("StartRestoreAppData", start,
				new ChannelBody.EncryptedBody(session, JsBackupPcServerTest.PC_UUID));
		assertEquals(ResponseStatus.OK, r.header.status);
		r.close();

		// the phone's PC restore screens take it from there
		Activity screen = null;
		String[] chain = { "PcRestoreMenuActivity", "RestoreStartupActivity", "PcRestoreProgressActivity",
				"PcRestoreResultActivity" };
		for (String name : chain) {
			final Intent[] next = new Intent[1];
			phone.await(name, new Callable<Boolean>() {
				public Boolean call() {
					next[0] = shadowOf(app).getNextStartedActivity();
					return next[0] != null;
				}
			});
			assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().endsWith("." + name));
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).create();
			// a service the screen starts is running (as the system records it) before the screen
			// resumes; what the screen posted runs after it has resumed, as on a phone
			phone.startServices();
			screen = controller.start().postCreate(null).resume().visible().get();
		}
		assertTrue(!screen.isFinishing());
		assertEquals(before, calls());
	}
}
