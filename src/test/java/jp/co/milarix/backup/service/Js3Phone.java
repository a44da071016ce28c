package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.StandIns;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;

/**
 * A phone under test for the easy transfer: the app from its top screen, with the JS3 server
 * (its stand-in) trusted. Screens open as the app starts them; a screen that finishes hands its
 * result to the one below; the transfer services that a screen starts run as Android runs them
 * (created, bound to whoever binds, started). Intents that no screen of the app takes (a QR reader,
 * the store) are kept for the test, which answers them as that other app would.
 */
public class Js3Phone {

	/** The services the transfer screens start. */
	private static final List<String> SERVICES = Arrays.asList(
			EasyBackupService.class.getName(), EasyRestoreService.class.getName());

	public final Application app = RuntimeEnvironment.getApplication();

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	/** The transfer services started and not stopped. */
	private final List<Service> running = new ArrayList<>();

	/** Intents for other apps, oldest first. */
	public final List<Intent> outside = new ArrayList<>();

	/** Starts the JS3 stand-in and makes this JVM's https clients (the OCSP check's and Apache's) trust its CA. */
	public static Js3ServerStandIn startJs3(Application app) throws Exception {
		Js3ServerStandIn server;
		long until = System.currentTimeMillis() + 180000L;
		while (true) {
			server = new Js3ServerStandIn(app);
			try {
				server.start();
				break;
			} catch (java.net.BindException e) {
				// the port of js3_authority is taken by another test run on this machine
				server.stop();
				assertTrue("the JS3 port stays taken", System.currentTimeMillis() < until);
				Thread.sleep(500);
			}
		}
		StandIns.trust("js3-ca", server.getCaCertificate());
		return server;
	}

	public static void stopJs3(Js3ServerStandIn server) throws Exception {
		if (server != null) {
			server.stop();
			StandIns.untrust("js3-ca");
		}
	}

	/**
	 * Waits (at most a minute) until the transfer services' work has ended: a service started
	 * while the last one still runs refuses to start, as on a phone.
	 */
	public void awaitServicesIdle() throws Exception {
		long until = System.currentTimeMillis() + 60000L;
		while (true) {
			if (!BackupService.running && !RestoreService.running && jp.co.milarix.backup.BackupApplication.tryLock()) {
				jp.co.milarix.backup.BackupApplication.unlock();
				return;
			}
			assertTrue("the transfer services do not end", System.currentTimeMillis() < until);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The top screen of a user who agreed to the terms and granted the permissions. */
	public TopActivity openTop() throws Exception {
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		AgreementVersion.CONSENT.saveVersion(app);
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return (TopActivity) current();
	}

	public Activity current() {
		return stack.peek().get();
	}

	/** Clicks the view with the id on the current screen. */
	public void click(int id) throws Exception {
		View view = current().findViewById(id);
		assertTrue(current().getClass().getSimpleName() + " shows no view " + id, view != null && view.isShown());
		view.performClick();
		settle();
	}

	/** Clicks the first shown button of the current screen with the text. */
	public void clickText(int textId) throws Exception {
		View view = find(current().getWindow().getDecorView(), View.class, current().getString(textId));
		assertTrue(current().getClass().getSimpleName() + " shows no " + current().getString(textId), view != null);
		view.performClick();
		settle();
	}

	public void type(int id, String text) {
		((TextView) current().findViewById(id)).setText(text);
	}

	/** The first shown view of the type (with the text, if one is given) under root. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && root.isShown()
				&& (text == null || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits (at most a minute) until the current screen is of the class. */
	public <T extends Activity> T waitFor(Class<T> screen) throws Exception {
		long until = System.currentTimeMillis() + 60000L;
		while (stack.isEmpty() || !screen.isInstance(current())) {
			if (System.currentTimeMillis() >= until) {
				throw new AssertionError("waiting for " + screen.getSimpleName() + ", at " + where());
			}
			Thread.sleep(20);
			settle();
		}
		return screen.cast(current());
	}

	private String where() {
		if (stack.isEmpty()) {
			return "nothing";
		}
		StringBuilder threads = new StringBuilder();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey().getName().contains("Backup") || t.getKey().getName().contains("AsyncTask")) {
				threads.append("\n").append(t.getKey().getName());
				for (StackTraceElement e : t.getValue()) {
					threads.append("\n  ").append(e);
				}
			}
		}
		View message = current().findViewById(jp.co.milarix.backup.R.id.message);
		return current().getClass().getSimpleName()
				+ (message instanceof TextView ? ": " + ((TextView) message).getText() : "") + threads;
	}

	/** Waits (at most a minute) until the condition holds, with what the main thread starts. */
	public void until(java.util.function.BooleanSupplier condition) throws Exception {
		long until = System.currentTimeMillis() + 60000L;
		while (!condition.getAsBoolean()) {
			assertTrue("waited a minute, at " + where(), System.currentTimeMillis() < until);
			Thread.sleep(20);
			settle();
		}
	}

	/** Lets the main thread run for a while, with what it starts. */
	public void idle(long millis) throws Exception {
		long until = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < until) {
			Thread.sleep(20);
			settle();
		}
	}

	/** Answers the oldest intent for another app as that app would. */
	public Intent answerOutside(int resultCode, Intent data) throws Exception {
		assertTrue("no intent for another app", !outside.isEmpty());
		Intent intent = outside.remove(0);
		shadowOf(current()).receiveResult(intent, resultCode, data);
		settle();
		return intent;
	}

	/** The user comes back from the other app the oldest intent opened (started with no result asked). */
	public Intent returnFromOutside() throws Exception {
		assertTrue("no intent for another app, at " + where(), !outside.isEmpty());
		stack.peek().pause().resume();
		settle();
		return outside.remove(0);
	}

	public void open(Intent intent) throws Exception {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty()) {
				outside.add(intent);
				return;
			}
			cn = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		}
		if (!cn.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
			stack.peek().pause();
		}
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).create();
		// a service the screen starts in onCreate is running when it resumes
		startServices();
		stack.push(screen.start().postCreate(null).resume().visible());
		settle();
	}

	public void settle() throws Exception {
		ShadowApplication sa = shadowOf(app);
		runServices();
		Intent next;
		if ((next = sa.getNextStartedActivity()) != null) {
			open(next);
			return;
		}
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			Activity done = stack.pop().pause().stop().destroy().get();
			if (!stack.isEmpty()) {
				try {
					shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
							shadowOf(done).getResultIntent());
				} catch (RuntimeException notStartedForResult) {
					// started with startActivity: nothing to hand back
				}
				if (!stack.peek().get().isFinishing()) {
					stack.peek().resume();
				}
			}
			runServices();
			if ((next = sa.getNextStartedActivity()) != null) {
				open(next);
				return;
			}
		}
	}

	/**
	 * Runs the main thread's work, and the transfer services it started; the services that have not
	 * stopped themselves are the ones ActivityManager lists as running.
	 */
	private void runServices() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		startServices();
	}

	/** Starts the transfer services asked for; Android lists a service as running once it is asked to start. */
	private void startServices() throws Exception {
		ShadowApplication sa = shadowOf(app);
		Intent next;
		while ((next = sa.getNextStartedService()) != null) {
			if (next.getComponent() != null && SERVICES.contains(next.getComponent().getClassName())) {
				Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				Service service = Robolectric.buildService(cls, next).create().get();
				IBinder binder = service.onBind(next);
				sa.setComponentNameAndServiceForBindService(next.getComponent(), binder);
				running.add(service);
				service.onStartCommand(next, 0, 1);
			}
		}
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
		for (java.util.Iterator<Service> it = running.iterator(); it.hasNext();) {
			Service service = it.next();
			if (shadowOf(service).isStoppedBySelf()) {
				it.remove();
			} else {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app, service.getClass());
				infos.add(info);
			}
		}
		shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	/** The text of the current screen's view with the id. */
	public String text(int id) {
		return ((TextView) current().findViewById(id)).getText().toString();
	}
}
