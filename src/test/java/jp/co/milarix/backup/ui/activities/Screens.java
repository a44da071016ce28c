package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import jp.co.milarix.backup.AppStarter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Follows the app's screens as Android would: a screen that one opens becomes the current one, a
 * screen that finishes hands its result to the one below, and a service a screen starts is
 * created and started. A task's background work runs at once.
 */
final class Screens {

    private final Application app = RuntimeEnvironment.getApplication();

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private final List<String> services = new ArrayList<>();

    /** The screens that another covers. */
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();

    private final List<Service> running = new ArrayList<>();

    /** The last intent that went to an app outside this one (a browser). */
    Intent outside;

    /** @param services the services to run when a screen starts them (the others stay idle) */
    Screens(Class<?>... services) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Class<?> c : services) {
            this.services.add(c.getName());
        }
    }

    Activity open(Intent intent) throws Exception {
        return open(intent, null);
    }

    /** @param caller the screen that started it for a result, or null */
    private Activity open(Intent intent, ComponentName caller) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            cn = new ComponentName(app, app.getPackageManager().queryIntentActivities(intent, 0)
                    .get(0).activityInfo.name);
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(cn, 0); // declared, or Android would not start it
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == cls) {
                    // the one there gets the intent; those above it go
                    while (stack.peek() != c) {
                        ActivityController<? extends Activity> above = stack.pop();
                        pause(above);
                        above.stop().destroy();
                    }
                    c.newIntent(intent);
                    resume(c);
                    settle();
                    return current();
                }
            }
        }
        if (!stack.isEmpty()) {
            pause(stack.peek()); // the screen below pauses while the new one is in front
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setCallingActivity(caller);
        controller.create();
        // a service started in onCreate runs (and counts as running) before the screen resumes
        startServices();
        stack.push(controller.start().postCreate(null).resume().visible());
        settle();
        return current();
    }

    private void pause(ActivityController<? extends Activity> c) {
        if (paused.add(c)) {
            c.pause();
        }
    }

    private void resume(ActivityController<? extends Activity> c) {
        if (paused.remove(c)) {
            c.resume();
        }
    }

    Activity current() {
        return stack.peek().get();
    }

    /** Clicks the view and follows where it leads. */
    Activity click(View view) throws Exception {
        view.performClick();
        settle();
        return current();
    }

    /**
     * Taps the view once the current screen shows it to a finger (the screens' tasks run in the background):
     * enabled, and no dialog of the screen over it (a task's "Please wait." covers the screen while it runs).
     */
    Activity tap(int id) throws Exception {
        await(() -> {
            View v = current().findViewById(id);
            return v != null && v.isShown() && v.isEnabled() && AppStarter.roots(current()).size() == 1;
        });
        return click(current().findViewById(id));
    }

    /** The first view under the root that shows the text. */
    View text(String text) {
        View v = find(current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + current().getClass().getName());
        }
        return v;
    }

    /** The texts the current screen shows, one a line. */
    String texts() {
        StringBuilder sb = new StringBuilder();
        texts(current().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Follows the screens until the work running beside them is done; it fails once the app's threads
     * have used no processor time and the main thread has had nothing to run for a minute, not at a fixed time that a busy machine passes.
     */
    void await(Callable<Boolean> done) throws Exception {
        long cpu = AppStarter.appCpu(), quiet = System.currentTimeMillis();
        while (!done.call()) {
            long now = AppStarter.appCpu();
            if (Math.abs(now - cpu) > 5000000L || !shadowOf(Looper.getMainLooper()).isIdle()) {
                cpu = now;
                quiet = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - quiet > 60000L) {
                throw new AssertionError("timed out on " + current().getClass().getName());
            }
            Thread.sleep(20);
            settle();
        }
        settle();
    }

    /** Runs the services started since, as Android would; true if there were any. */
    private boolean startServices() throws Exception {
        boolean started = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (!services.contains(service.getComponent().getClassName())) {
                continue;
            }
            if (isRunning(service.getComponent())) {
                continue; // Robolectric lists a bindService here too: binding creates nothing new
            }
            started = true;
            app.getPackageManager().getServiceInfo(service.getComponent(), 0);
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Service created = Robolectric.buildService(cls, service).create().get();
            // the screens that bind to it get its binder
            shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), created.onBind(service));
            running.add(created);
            created.onStartCommand(service, 0, 1);
        }
        // the running ones are those that have not stopped themselves
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Iterator<Service> it = running.iterator(); it.hasNext();) {
            Service s = it.next();
            if (shadowOf(s).isStoppedBySelf()) {
                it.remove();
            } else {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, s.getClass());
                infos.add(info);
            }
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(infos);
        return started;
    }

    private boolean isRunning(ComponentName component) {
        for (Service s : running) {
            if (s.getClass().getName().equals(component.getClassName()) && !shadowOf(s).isStoppedBySelf()) {
                return true;
            }
        }
        return false;
    }

    /** The current screen is made again, as a rotation makes it, with the state it saved. */
    Activity recreate() throws Exception {
        stack.peek().recreate();
        settle();
        return current();
    }

    void settle() throws Exception {
        ShadowApplication sa = shadowOf(app);
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (startServices()) {
                continue;
            }
            Intent next = sa.getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null && app.getPackageManager().queryIntentActivities(next, 0).isEmpty()) {
                    outside = next; // outside the app (a browser)
                    continue;
                }
                // started for a result: the screen knows its caller
                ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
                        : shadowOf(current()).getNextStartedActivityForResult();
                open(next, forResult != null && forResult.intent.filterEquals(next)
                        ? current().getComponentName() : null);
                return;
            }
            if (stack.isEmpty() || !current().isFinishing()) {
                return;
            }
            ActivityController<? extends Activity> top = stack.pop();
            pause(top);
            Activity done = top.get();
            if (!stack.isEmpty()) {
                ShadowActivity below = shadowOf(current());
                try {
                    below.receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: nothing to hand back
                }
                if (!current().isFinishing()) {
                    resume(stack.peek()); // the screen below comes back to the front
                }
            }
            top.stop().destroy();
        }
    }
}
