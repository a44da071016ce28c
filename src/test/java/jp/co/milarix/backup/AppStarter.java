package jp.co.milarix.backup;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a user would and drives it from the command line (see README.md):
 * -Dactivity=CLASS (default: the manifest's launcher), -Dsteps="click:ID;type:ID=TEXT;back;allow;
 * activity:ACTION[|key=value,...];service:ACTION[|key=value,...]". After each step it prints the
 * visible texts with their view id names and saves a screenshot under target/screens/. A screen
 * that finishes hands its result to the screen below it; "allow" answers the system's permission
 * request of the current screen as a user who allows them all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric makes the test tree's subclass (Test + the manifest's name) of the manifest's application
        System.out.println("application: " + app.getClass().getName() + " extends " + app.getClass().getSuperclass().getName());
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("the manifest names no launcher activity: give -Dactivity=CLASS");
            }
        } else {
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        open(intent);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
            }
        }
    }

    private void step(String step) throws Exception {
        System.out.println("== step: " + step);
        String[] kv = step.split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        Activity current = stack.peek().get();
        switch (kv[0]) {
            case "click":
                find(current, arg).performClick();
                break;
            case "type":
                String[] it = arg.split("=", 2);
                ((TextView) find(current, it[0])).setText(it.length > 1 ? it[1] : "");
                break;
            case "back":
                current.onBackPressed();
                break;
            case "allow":
                ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalStateException("no permission request on " + current.getClass().getName());
                }
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                break;
            case "activity":
                current.startActivity(intent(arg));
                break;
            case "service":
                Intent si = intent(arg);
                List<ResolveInfo> found = current.getPackageManager().queryIntentServices(si, 0);
                if (found.isEmpty()) {
                    throw new IllegalArgumentException("no service takes " + arg);
                }
                Class<? extends Service> cls = Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class);
                Robolectric.buildService(cls, si).create().startCommand(0, 1);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    private Intent intent(String arg) {
        String[] ae = arg.split("\\|", 2);
        Intent intent = new Intent(ae[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (ae.length > 1) {
            for (String pair : ae[1].split(",")) {
                String[] p = pair.split("=", 2);
                intent.putExtra(p[0], p.length > 1 ? p[1] : "");
            }
        }
        return intent;
    }

    private void open(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("== started outside the app: " + intent);
                settle();
                return;
            }
            cn = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
    }

    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = sa.getNextStartedActivity()) != null) {
            open(next);
            return;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            if (!stack.isEmpty()) {
                // The screen below gets the result only if it started this one for a result.
                ShadowActivity below = shadowOf(stack.peek().get());
                try {
                    below.receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: nothing to hand back
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if ((next = sa.getNextStartedActivity()) != null) {
                open(next);
                return;
            }
        }
        if (stack.isEmpty()) {
            System.out.println("== the last screen closed");
            return;
        }
        print(stack.peek().get());
    }

    private View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on " + activity.getClass().getName());
        }
        return v;
    }

    private void print(Activity activity) throws Exception {
        System.out.println("== screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        dump(root, activity);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private void dump(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView || view.isClickable()) {
            String id = "";
            if (view.getId() != View.NO_ID) {
                try {
                    id = activity.getResources().getResourceEntryName(view.getId());
                } catch (Exception e) {
                    id = String.valueOf(view.getId());
                }
            }
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
            if (!id.isEmpty() || (text != null && text.length() > 0)) {
                System.out.println("  [" + id + "] " + view.getClass().getSimpleName() + " \"" + text + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), activity);
            }
        }
    }
}
