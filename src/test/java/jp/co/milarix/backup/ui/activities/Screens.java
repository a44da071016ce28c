package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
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
import java.util.List;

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

    /** @param services the services to run when a screen starts them (the others stay idle) */
    Screens(Class<?>... services) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Class<?> c : services) {
            this.services.add(c.getName());
        }
    }

    Activity open(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            cn = new ComponentName(app, app.getPackageManager().queryIntentActivities(intent, 0)
                    .get(0).activityInfo.name);
        }
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
        return current();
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

    void settle() throws Exception {
        ShadowApplication sa = shadowOf(app);
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = sa.getNextStartedService();
            if (service != null && services.contains(service.getComponent().getClassName())) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                continue;
            }
            Intent next = sa.getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null && app.getPackageManager().queryIntentActivities(next, 0).isEmpty()) {
                    continue; // outside the app (a browser)
                }
                open(next);
                return;
            }
            if (stack.isEmpty() || !current().isFinishing()) {
                return;
            }
            Activity done = stack.pop().pause().stop().destroy().get();
            if (!stack.isEmpty()) {
                ShadowActivity below = shadowOf(current());
                try {
                    below.receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: nothing to hand back
                }
            }
        }
    }
}
