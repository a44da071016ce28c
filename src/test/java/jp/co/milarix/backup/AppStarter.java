package jp.co.milarix.backup;

import android.app.Activity;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.AlarmManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.content.res.TypedArray;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.milarix.backup.process.TableProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a user would and drives it from the command line (see README.md):
 * -Dactivity=CLASS (default: the manifest's launcher), -Dsteps="click:ID;click:LIST_ID#N (its N-th row, from 0; ID#N of a view in
 * each row: the N-th shown);type:ID=TEXT;back;allow;
 * activity:ACTION or CLASS[|key=value,...];service:ACTION or CLASS[|key=value,...]", -Dfill=FILE (rows put into the
 * phone's providers first: a line "URI&lt;tab&gt;column=value&lt;tab&gt;..."), -Drows=URI,... (the rows of
 * these providers, printed after the run), -Dfiles=TEXT,... (the files on the storage whose path holds one of them, printed after the run). After each step it prints the visible texts with their
 * view id names and saves a screenshot under target/screens/. The phone has mounted external storage
 * and its providers (contacts, calendar, call log, SMS/MMS, bookmarks, media) as the test tree's
 * TableProvider. Each intent is resolved through the package manager as Android does: a screen of
 * the app that the manifest lacks fails the run. Started and bound services of the manifest run,
 * and broadcasts reach the manifest's receivers; a step waits until the app is idle (its services, the
 * screens' AsyncTasks and the app's own threads). A screen that finishes hands its result to the screen below it;
 * "allow" answers the system's request of the current screen (the permissions, or making the app the
 * default SMS app) as a user who allows it; "back" on a screen of the system or another app returns to
 * the one that opened it. A click or a typed text reaches a view as a finger does: on the topmost window (a popup
 * that the screen shows, as a spinner's list, or its dialog, whose buttons have the system's ids: button1 is the
 * positive one, else the screen),
 * enabled, and within the window's visible area (a scrolling view first scrolls it into sight).
 * The phone's default SMS app is its own messaging app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class, AppStarter.Accounts.class, AppStarter.Notifications.class, Pages.class })
public class AppStarter {

    /** The phone's providers that the app backs up and restores. */
    private static final String[] PROVIDERS = { "com.android.contacts", "com.android.calendar", "call_log",
            "sms", "mms", "mms-sms", "browser", "media" };
    private static final AtomicInteger TASKS = new AtomicInteger();

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final Set<Activity> paused = new HashSet<>();
    /** The last intent that went to the system or another app. */
    private Intent outside;
    /** The screen that started it, which its result goes to. */
    private Activity asker;
    private int shot;
    /** The text of the last QR code that a screen showed. */
    private String qr;
    /** The stand-ins of the run (start()), whose mails are printed after each step and which the fill gives data. */
    private static StandIns servers;
    /** The token of the last mail that a stand-in sent. */
    private String mail;
    /** How many toasts had been shown by the last step. */
    private int toasts;
    /** Whether each screen is printed and saved (tests that drive the app through it may turn it off). */
    public boolean show = true;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric makes the test tree's subclass (Test + the manifest's name) of the manifest's application
        System.out.println("application: " + app.getClass().getName() + " extends " + app.getClass().getSuperclass().getName());
        if (!System.getProperty("locale", "").isEmpty()) {
            // the phone's language (ja: a phone in Japanese)
            RuntimeEnvironment.setQualifiers("+" + System.getProperty("locale"));
        }
        phone();
        PhoneClock.install();
        servers = StandIns.start(app);
        for (String fill : System.getProperty("fill", "").split(",")) {
            if (!fill.trim().isEmpty()) {
                fill(new File(fill.trim()));
            }
        }
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            launch();
        } else {
            open(new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name));
        }
        steps(System.getProperty("steps", ""));
        for (String uri : System.getProperty("rows", "").split(",")) {
            if (!uri.trim().isEmpty()) {
                System.out.println("== rows of " + uri.trim() + ":\n" + rows(Uri.parse(uri.trim())));
            }
        }
        if (!System.getProperty("files", "").isEmpty()) {
            // the files on the phone's storage (its directories under Robolectric's one root)
            File root = Environment.getExternalStorageDirectory().getParentFile();
            System.out.println("== files on the storage:");
            try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(root.toPath())) {
                all.filter(Files::isRegularFile).map(f -> root.toPath().relativize(f).toString())
                        .filter(f -> java.util.Arrays.stream(System.getProperty("files").split(",")).anyMatch(f::contains)).sorted().forEach(f -> System.out.println("  " + f));
            }
        }
        servers.stop();
        servers = null;
    }

    /** What a phone has: mounted external storage and internal storage with free space, Wi-Fi, and its providers. */
    public static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's storage (Robolectric keeps its directories under one root): 4 GB, 2 GB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getParentFile(), 1000000, 500000, 500000);
        // its internal storage (/data): the same
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        // Wi-Fi is up, with this machine's loopback address (as pc.PcTestPhone gives it)
        Application app = RuntimeEnvironment.getApplication();
        // the media scanner of the Android the older screens were written for: the mount broadcast
        // that a screen sends starts a scan of the storage, told by its start and finish broadcasts
        IntentFilter mounted = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mounted.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, intent.getData()));
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, intent.getData()));
            }
        }, mounted, Context.RECEIVER_EXPORTED);
        wifi(app);
        battery(app);
        playServices(app);
        for (String authority : PROVIDERS) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        // Google's account type syncs the contacts and the calendar
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("com.android.contacts", "com.google", true, true),
                new SyncAdapterType("com.android.calendar", "com.google", true, true) });
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("com.google");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        // The screens' AsyncTasks run in the background as on a phone; a step waits for them.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            TASKS.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    TASKS.decrementAndGet();
                }
            });
        });
    }

    /** The phone's Wi-Fi, up with this machine's loopback address. */
    public static void wifi(Application app) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setSSID("\"home\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        shadowOf(cm).setActiveNetworkInfo(connected);
    }

    /** The phone's battery: the sticky broadcast that a phone always holds (80%, not charging). */
    public static void battery(Application app) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 280)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    /**
     * Google Play services and the Play Store, as a common phone has them: signed with Google's
     * certificate (the first of the table that the served play-services-basement checks it against),
     * Play services of a version newer than the library asks for, so that its own check answers SUCCESS.
     */
    public static void playServices(Application app) {
        byte[] google;
        try {
            Field certificates = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
            certificates.setAccessible(true);
            google = (byte[]) com.google.android.gms.dynamic.ObjectWrapper.unwrap(
                    ((com.google.android.gms.common.internal.ICertData) java.lang.reflect.Array.get(
                            certificates.get(null), 0)).getBytesWrapped());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String[][] apps = { { "com.google.android.gms", "Google Play services", "24.43.37", "244337000", "GmsCore" },
                { "com.android.vending", "Google Play Store", "43.1.19", "84311900", "Phonesky" } };
        for (String[] a : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = a[0];
            info.versionName = a[2];
            info.versionCode = Integer.parseInt(a[3]);
            info.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature(google) };
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = a[0];
            info.applicationInfo.nonLocalizedLabel = a[1];
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/product/priv-app/" + a[4] + "/" + a[4] + ".apk";
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | ApplicationInfo.FLAG_SYSTEM;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Puts the rows of a file ("URI&lt;tab&gt;column=value&lt;tab&gt;...", # starts a comment) into the providers;
     * a line "package:NAME&lt;tab&gt;label=LABEL" installs an app of the user (its APK a small file),
     * "plugin:NAME&lt;tab&gt;label=LABEL&lt;tab&gt;uris=PATH,..." a plugin app with its data at content://NAME/PATH,
     * "push:HASHID&lt;tab&gt;title=TITLE&lt;tab&gt;url=URL" a bookmark that the push stand-in serves for a message's hash id,
     * "file:PATH&lt;tab&gt;FILE" copies a file (its path from the working directory) to PATH on the storage (an
     * image, audio or video file gets its media row, as the media scanner adds it), "google:PATH&lt;tab&gt;FILE"
     * puts a file of the checkout at PATH ("jsbackup/X_app_data.zip") on the Google Drive stand-in's account,
     * "dropbox:PATH&lt;tab&gt;FILE" (&lt;tab&gt;modified=yyyy-MM-ddTHH:mm) puts a file of the checkout into the Dropbox
     * stand-in's account at PATH, uploaded at that time, "storage:85%" sets how full the storage is, and
     * "account:NAME&lt;tab&gt;type=TYPE&lt;tab&gt;sync=off" adds an account to the phone, its contacts and calendar
     * auto-synced unless sync=off (the phone's master auto-sync then on, as Android's default).
     */
    public static void fill(File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (f[0].startsWith("package:")) {
                install(f[0].substring(8), f.length > 1 ? f[1].replaceFirst("^label=", "") : f[0].substring(8));
                continue;
            }
            if (f[0].startsWith("plugin:")) {
                plugin(f[0].substring(7), f.length > 1 ? f[1].replaceFirst("^label=", "") : f[0].substring(7),
                        f.length > 2 ? f[2].replaceFirst("^uris=", "").split(",") : new String[0]);
                continue;
            }
            if (f[0].startsWith("push:")) {
                // a push message's bookmark that the push stand-in serves for the message's hash id
                servers.addBookmark(f[0].substring(5), f[1].replaceFirst("^title=", ""), f[2].replaceFirst("^url=", ""));
                continue;
            }
            if (f[0].startsWith("dropbox:")) {
                // a file of the checkout in the Dropbox stand-in's account at PATH, uploaded at modified= (else now)
                servers.putDropboxFile(f[0].substring(8), Files.readAllBytes(new File(f[1]).toPath()), f.length < 3 ? PhoneClock.currentTimeMillis()
                        : java.time.LocalDateTime.parse(f[2].replaceFirst("^modified=", "")).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
                continue;
            }
            if (f[0].startsWith("file:")) {
                File to = new File(Environment.getExternalStorageDirectory(), f[0].substring(5));
                to.getParentFile().mkdirs();
                Files.copy(new File(f[1]).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                MediaScanner.scan(to);
                if (f[0].matches("file:(SD_PIM|PRIVATE)/.*") && jp.co.milarix.backup.util.AppUtil.getRootDirectoryOf(1) != null) {
                    // a feature phone's folder is on its SD card too, the card the app names as its SD card
                    to = new File(jp.co.milarix.backup.util.AppUtil.getRootDirectoryOf(1), f[0].substring(5));
                    to.getParentFile().mkdirs();
                    Files.copy(new File(f[1]).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                continue;
            }
            if (f[0].startsWith("google:")) {
                // a file that the Google Drive stand-in holds for the account, as an earlier version of the app left it there
                servers.putGoogleFile(f[0].substring(7), Files.readAllBytes(new File(f[1]).toPath()));
                continue;
            }
            if (f[0].startsWith("account:")) {
                // an account of the phone, its contacts and calendar auto-synced unless sync=off
                android.accounts.Account account = new android.accounts.Account(f[0].substring(8), f[1].replaceFirst("^type=", ""));
                shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
                android.content.ContentResolver.setMasterSyncAutomatically(true);
                android.content.ContentResolver.setSyncAutomatically(account, "com.android.contacts", !line.contains("\tsync=off"));
                android.content.ContentResolver.setSyncAutomatically(account, "com.android.calendar", !line.contains("\tsync=off"));
                continue;
            }
            if (f[0].startsWith("storage:")) {
                // how full the phone's storage is: storage:85% (of its 4 GB)
                int free = 10000 * (100 - Integer.parseInt(f[0].replaceAll("[^0-9]", "")));
                ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getParentFile(), 1000000, free, free);
                continue;
            }
            ContentValues values = new ContentValues();
            for (int i = 1; i < f.length; i++) {
                String[] kv = f[i].split("=", 2);
                String v = kv.length > 1 ? kv[1] : "";
                // a number is kept as one (a phone number, with its leading 0, stays text)
                if (v.matches("0|-?[1-9][0-9]*")) {
                    values.put(kv[0], Long.parseLong(v));
                } else {
                    values.put(kv[0], v);
                }
            }
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(f[0]), values);
        }
    }

    /** Installs an app of the user: a package with its label, its APK a small file of the phone's data. */
    private static void install(String name, String label) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getDir("installed", Context.MODE_PRIVATE), name + ".apk");
        Files.write(apk.toPath(), ("APK of " + label).getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.versionCode = 1;
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        // it has a launcher screen, as a user's app has
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = name;
        launcher.activityInfo.name = name + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /**
     * Installs a plugin app, one that offers its data to the backup: the app, its receiver of
     * jp.co.milarix.backup.START_BACKUP and its provider at its package name (process.PluginProvider),
     * which lists the data paths under backup/uris; rows for content://NAME/PATH are then put in as others.
     */
    public static void plugin(String name, String label, String... paths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(name, label);
        android.content.pm.ActivityInfo receiver = new android.content.pm.ActivityInfo();
        receiver.packageName = name;
        receiver.name = name + ".BackupReceiver";
        receiver.applicationInfo = app.getPackageManager().getPackageInfo(name, 0).applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(name, receiver.name),
                new IntentFilter("jp.co.milarix.backup.START_BACKUP"));
        Robolectric.setupContentProvider(jp.co.milarix.backup.process.PluginProvider.class, name);
        for (String path : paths) {
            ContentValues uri = new ContentValues();
            uri.put("authority", name);
            uri.put("path", path);
            app.getContentResolver().insert(Uri.parse("content://" + name + "/backup/uris"), uri);
        }
    }

    /**
     * The user deletes the photos, songs and videos whose path holds the text in a gallery or music app:
     * their files go, and their rows in the media provider and its files table, as Android's provider deletes them.
     */
    public static void deleteMedia(String text) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor c = resolver.query(MediaStore.Files.getContentUri("external"), new String[] { "_data" },
                "media_type IN (1, 2, 3) AND _data LIKE ?", new String[] { "%" + text + "%" }, null);
        try {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
                for (String table : new String[] { "images/media", "audio/media", "video/media", "file" }) {
                    resolver.delete(Uri.parse("content://media/external/" + table), "_data = ?", new String[] { c.getString(0) });
                }
                System.out.println("== the user deletes " + c.getString(0));
            }
        } finally {
            c.close();
        }
    }

    /** The rows of a provider, one a line. */
    public static String rows(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        StringBuilder sb = new StringBuilder();
        try {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                sb.append(v).append('\n');
            }
        } finally {
            c.close();
        }
        return sb.toString();
    }

    /** Opens the manifest's launcher activity. */
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity: give -Dactivity=CLASS");
        }
        open(intent);
    }

    /** The steps, ';' between them. */
    public void steps(String steps) throws Exception {
        String[] all = steps.split(";");
        for (int i = 0; i < all.length; i++) {
            if (stack.isEmpty() && !all[i].trim().isEmpty()) {
                // the app has closed (no screen is left): the run ends here
                System.out.println("== the app has closed; the steps not run: "
                        + String.join(";", java.util.Arrays.copyOfRange(all, i, all.length)));
                return;
            }
            if (!all[i].trim().isEmpty()) {
                step(all[i].trim());
            }
        }
    }

    /** The screen on top. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void step(String step) throws Exception {
        System.out.println("== step: " + step);
        String[] kv = step.split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        Activity current = stack.peek().get();
        if (!java.util.Arrays.asList("back", "allow", "answer", "wait", "browser", "install").contains(kv[0])) {
            outside = null; // the user is back in the app (a wait leaves the system's dialog open)
        }
        switch (kv[0]) {
            case "click":
                String[] row = arg.matches(".*#[0-9]+") && !arg.matches("(text|tag)=.*") ? arg.split("#(?=[0-9]+$)", 2) : new String[] { arg };
                View clicked = find(current, row[0]);
                if (row.length > 1 && !(clicked instanceof AdapterView) && !(clicked instanceof RecyclerView)) {
                    // a view of each list row (a row's check box): the N-th of those shown
                    List<View> like = new ArrayList<>();
                    withId(clicked.getRootView(), clicked.getId(), like);
                    if (like.size() <= Integer.parseInt(row[1])) {
                        throw new IllegalStateException("no view " + arg + ": " + like.size() + " with id " + row[0] + " are shown");
                    }
                    clicked = like.get(Integer.parseInt(row[1]));
                    row = new String[] { row[0] };
                }
                // a tap reaches only what a finger reaches (reach(): shown, in sight, on the topmost window)
                clicked = reach(clicked, arg);
                if (row.length == 1 && row[0].matches("(text|tag)=.*")) {
                    click(clicked, arg);
                } else if (row.length == 1) {
                    // a tap: a view that takes no clicks passes it to the row that holds it; where none takes it, a finger's touch
                    View touched = clicked;
                    while (!clicked.isClickable() && !clicked.hasOnClickListeners() && clicked.getParent() instanceof View) {
                        clicked = (View) enabled(clicked, arg).getParent();
                    }
                    if (clicked.isClickable() || clicked.hasOnClickListeners()) {
                        enabled(clicked, arg).performClick();
                    } else {
                        tap(touched);
                    }
                } else if (clicked instanceof RecyclerView) {
                    // the N-th row of a list (0 is the first), which the user first swipes into sight
                    RecyclerView list = (RecyclerView) clicked;
                    int n = Integer.parseInt(row[1]);
                    if (list.findViewHolderForAdapterPosition(n) == null) {
                        list.scrollToPosition(n);
                        layout();
                    }
                    if (list.findViewHolderForAdapterPosition(n) == null) {
                        throw new IllegalStateException("the list " + row[0] + " has no row " + n);
                    }
                    enabled(reach(list.findViewHolderForAdapterPosition(n).itemView, arg), arg).performClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) clicked;
                    int n = Integer.parseInt(row[1]);
                    if (list.getChildAt(n - list.getFirstVisiblePosition()) == null && n < list.getCount()) {
                        list.setSelection(n);
                        layout();
                    }
                    View item = list.getChildAt(n - list.getFirstVisiblePosition());
                    if (item == null) {
                        throw new IllegalStateException("the list " + row[0] + " shows no row " + n + " (it has " + list.getCount() + ")");
                    }
                    enabled(list, n, arg);
                    list.performItemClick(reach(item, arg), n, list.getItemIdAtPosition(n));
                }
                break;
            case "type":
                // text=SHOWN=TEXT and tag=TAG=TEXT: the text follows the second '='
                String[] it = arg.split("=", arg.startsWith("text=") || arg.startsWith("tag=") ? 3 : 2);
                String typed = it.length > 1 ? it[it.length - 1] : "";
                // the finger taps the field first: only one that it reaches, and that is enabled
                String field = arg.substring(0, arg.length() - typed.length() - (it.length > 1 ? 1 : 0));
                TextView typedInto = (TextView) enabled(reach(find(current, field), field), field);
                // the tap gives the field the focus (a NumberPicker takes its typed number when the field loses it)
                typedInto.requestFocus();
                typedInto.setText(typed);
                break;
            case "drawer":
                // the user swipes the screen's side menu (its drawer) open from the edge
                jp.co.milarix.backup.service.Js3Phone.find(current.getWindow().getDecorView(),
                        android.support.v4.widget.DrawerLayout.class, null).openDrawer(android.view.Gravity.START, false);
                break;
            case "back":
                if (outside != null) {
                    // back from the system's or another app's screen to the one that opened it
                    Intent left = outside;
                    outside = null;
                    // the screen was left for the other one and comes back to the front (paused and resumed)
                    boolean resumed = !paused.contains(current);
                    if (resumed) {
                        stack.peek().pause();
                    }
                    try {
                        result(left, Activity.RESULT_CANCELED, null);
                    } catch (RuntimeException notStartedForResult) {
                        // nothing to hand back
                    }
                    if (resumed) {
                        stack.peek().resume();
                    }
                } else {
                    // the back key, as the phone delivers it: to the window on top (a dialog the screen shows, or the
                    // screen), whose key handling (onKeyDown / onKeyUp) leads to its onBackPressed (Back)
                    View top = roots(current).get(0);
                    long at = SystemClock.uptimeMillis();
                    top.dispatchKeyEvent(new android.view.KeyEvent(at, at, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 0));
                    top.dispatchKeyEvent(new android.view.KeyEvent(at, at, android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK, 0));
                }
                break;
            case "allow":
                if (outside != null && Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(outside.getAction())) {
                    // the system's dialog that makes an app the default SMS app: the user agrees
                    ShadowTelephony.ShadowSms.setDefaultSmsPackage(outside.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
                    Intent asked = outside;
                    outside = null;
                    result(asked, Activity.RESULT_OK, null);
                    break;
                }
                if (outside != null && android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(outside.getAction())) {
                    // the system's setting that lets the app install apps: the user turns it on
                    shadowOf(current.getPackageManager()).setCanRequestPackageInstalls(true);
                    Intent asked = outside;
                    outside = null;
                    result(asked, Activity.RESULT_OK, null);
                    break;
                }
                ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalStateException("no permission request on " + current.getClass().getName());
                }
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                break;
            case "answer":
                // the other app that the screen asked for a result (its action) answers: RESULT_OK, or #CODE
                String[] ax = arg.split("\\|", 2);
                String[] code = ax[0].split("#", 2);
                if (outside == null || !code[0].equals(outside.getAction())) {
                    throw new IllegalStateException("no request to " + code[0] + " is pending (last: " + outside + ")");
                }
                Intent asked = outside;
                outside = null;
                Intent answer = ax.length > 1 ? intent(code[0] + "|" + ax[1]).setPackage(null) : null;
                if (code.length == 1 && "application/vnd.android.package-archive".equals(asked.getType())) {
                    reinstall(asked.getData());
                }
                result(asked, code.length > 1 ? Integer.parseInt(code[1]) : Activity.RESULT_OK, answer);
                break;
            case "activity":
                current.startActivity(intent(arg));
                break;
            case "menu":
                // the options menu (the menu key) and its item of that title
                org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(current);
                current.onCreateOptionsMenu(menu);
                current.onPrepareOptionsMenu(menu);
                if (menu.findMenuItem(arg) == null) {
                    throw new IllegalArgumentException("no menu item " + arg + " on " + current.getClass().getName());
                }
                current.onOptionsItemSelected(menu.findMenuItem(arg));
                break;
            case "open":
                current.startActivity(new Intent().setClassName(current, arg.startsWith(".") ? current.getPackageName() + arg : arg));
                break;
            case "broadcast":
                // to the manifest's receivers, as the system (boot), the SMS app or the push server sends it
                current.sendBroadcast(intent(arg).setPackage(null));
                break;
            case "wait":
                // the time passes: delayed posts run and the alarms that become due fire, each when it is due
                long end = SystemClock.uptimeMillis() + duration(arg);
                ShadowAlarmManager.ScheduledAlarm due;
                while ((due = nextAlarm()) != null && due.triggerAtTime - now(due) <= end - SystemClock.uptimeMillis()) {
                    pass(Math.max(0, due.triggerAtTime - now(due)));
                    fire(due);
                }
                pass(Math.max(0, end - SystemClock.uptimeMillis()));
                break;
            case "alarm":
                // the clock moves on to the next alarm that the app booked, which fires
                ShadowAlarmManager.ScheduledAlarm next = nextAlarm();
                if (next == null) {
                    throw new IllegalStateException("no alarm is booked");
                }
                pass(Math.max(0, next.triggerAtTime - now(next)));
                fire(next);
                break;
            case "service":
                if (current.startService(intent(arg)) == null) {
                    throw new IllegalArgumentException("no service takes " + arg);
                }
                break;
            case "pc":
                jp.co.milarix.backup.pc.PcSteps.step(current, arg);
                break;
            case "clear":
                clear();
                return;
            case "delete":
                deleteMedia(arg);
                break;
            case "notification":
                Notifications.tap(arg);
                break;
            case "browser":
                browse(current, arg);
                break;
            case "install":
                // on the store app's page of an app (market://details?id=PACKAGE), the user taps Install
                if (outside == null || outside.getData() == null || !"market".equals(outside.getData().getScheme())) {
                    throw new IllegalStateException("no store page is open (last: " + outside + ")");
                }
                String pkg = outside.getData().getQueryParameter("id");
                try {
                    current.getPackageManager().getPackageInfo(pkg, 0);
                    System.out.println("== the store updates " + pkg);
                } catch (android.content.pm.PackageManager.NameNotFoundException notYet) {
                    install(pkg, arg.isEmpty() ? pkg : arg);
                    System.out.println("== the store installs " + pkg);
                }
                break;
            case "page":
                Pages.step(current, arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
        mails();
    }

    /**
     * The user clears the app's storage in the phone's settings: Android closes its screens and deletes
     * its preferences and databases (made anew, empty, as the application makes them at its start); the
     * user then opens the app from the launcher, as on its first run.
     */
    private void clear() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.pop();
            if (!paused.remove(top.get()) && !stopped.contains(top.get())) {
                top.pause();
            }
            if (!stopped.remove(top.get())) {
                top.stop();
            }
            top.destroy();
        }
        File[] prefs = new File(app.getDataDir(), "shared_prefs").listFiles();
        for (File f : prefs == null ? new File[0] : prefs) {
            app.deleteSharedPreferences(f.getName().replaceFirst("\\.xml$", ""));
        }
        AppDatabases.clear();
        for (String db : app.databaseList()) {
            app.deleteDatabase(db);
        }
        AppDatabases.setUp(app);
        System.out.println("== the app's storage is cleared");
        launch();
    }

    /** Prints the step's last toast and the mails that the stand-ins sent during the step; @mail is the last one's token. */
    private void mails() {
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("== toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        for (String[] m : servers == null ? java.util.Collections.<String[]>emptyList() : servers.newMails()) {
            System.out.println("== mail to " + m[0] + ": " + m[1] + " with the mail's link, which carries the token " + m[2]);
            mail = m[2];
        }
    }

    /**
     * ACTION|key=value,...: a value L:5 is a long, I:5 an int, B:true a boolean, SL:a|b a list of strings,
     * E:CLASS.NAME a constant of an enum (a nested class named with dots too), S:... a string that
     * would look like one of these, @qr the text of the last QR code a screen showed, @mail the token of the last
     * mail a stand-in sent (its link carries it); @data=URI is the intent's data.
     */
    private Intent intent(String arg) {
        String[] ae = arg.split("\\|", 2);
        Intent intent = new Intent(ae[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            // a class of the app (a screen that no intent filter names, as another of its screens opens it)
            intent = new Intent().setClassName(intent.getPackage(), Class.forName(ae[0]).getName());
        } catch (ClassNotFoundException anAction) {
            // an action
        }
        if (ae.length > 1) {
            for (String pair : ae[1].split(",")) {
                String[] p = pair.split("=", 2);
                // @storage: the path of the phone's external storage
                String v = p.length > 1 ? p[1].replace("@storage", Environment.getExternalStorageDirectory().getPath()) : "";
                if ("@data".equals(p[0])) {
                    intent.setData(Uri.parse(v));
                } else if ("@qr".equals(v)) {
                    intent.putExtra(p[0], qr);
                } else if ("@mail".equals(v)) {
                    intent.putExtra(p[0], mail);
                } else if (v.startsWith("L:")) {
                    intent.putExtra(p[0], Long.parseLong(v.substring(2)));
                } else if (v.startsWith("I:")) {
                    intent.putExtra(p[0], Integer.parseInt(v.substring(2)));
                } else if (v.startsWith("B:")) {
                    intent.putExtra(p[0], Boolean.parseBoolean(v.substring(2)));
                } else if (v.startsWith("SL:")) {
                    intent.putStringArrayListExtra(p[0], new ArrayList<>(java.util.Arrays.asList(v.substring(3).split("\\|"))));
                } else if (v.startsWith("E:")) {
                    intent.putExtra(p[0], constant(v.substring(2)));
                } else {
                    intent.putExtra(p[0], v.startsWith("S:") ? v.substring(2) : v);
                }
            }
        }
        return intent;
    }

    /** The enum constant CLASS.NAME (a nested enum's class named with dots as in the code). */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Enum<?> constant(String name) {
        String cls = name.substring(0, name.lastIndexOf('.'));
        while (true) {
            try {
                return Enum.valueOf((Class<? extends Enum>) Class.forName(cls), name.substring(name.lastIndexOf('.') + 1));
            } catch (ClassNotFoundException e) {
                if (cls.indexOf('.') < 0) {
                    throw new IllegalArgumentException("no enum " + name, e);
                }
                // a nested class: its outer class's name, '$', its own
                cls = cls.substring(0, cls.lastIndexOf('.')) + "$" + cls.substring(cls.lastIndexOf('.') + 1);
            }
        }
    }

    /** 90s, 5m, 2h, 3d (or milliseconds). */
    private static long duration(String arg) {
        long n = Long.parseLong(arg.replaceAll("[a-z]+$", ""));
        return arg.endsWith("d") ? Duration.ofDays(n).toMillis() : arg.endsWith("h") ? Duration.ofHours(n).toMillis()
                : arg.endsWith("m") ? Duration.ofMinutes(n).toMillis() : arg.endsWith("s") ? Duration.ofSeconds(n).toMillis() : n;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm that is due first. */
    private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (first == null || a.triggerAtTime - now(a) < first.triggerAtTime - now(first)) {
                first = a;
            }
        }
        return first;
    }

    /** The clock an alarm is set on: the wall clock (RTC) or the time since boot. */
    private static long now(ShadowAlarmManager.ScheduledAlarm alarm) {
        return alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP ? PhoneClock.currentTimeMillis() : SystemClock.elapsedRealtime();
    }

    /** The time passes on the phone's clocks; what the app posted for that time runs, and what it starts. */
    private void pass(long millis) throws Exception {
        System.out.println("== time passes: " + millis / 1000 + " s");
        // from one posted task to the next, so that the services that each starts run in their time too
        for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end; ) {
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            long to = next > SystemClock.uptimeMillis() && next < end ? next : end;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(to - SystemClock.uptimeMillis()));
            // from task to task (a screen's animation posts one each frame): the services and tasks are waited for
            idle(0);
        }
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        System.out.println("== alarm: " + (alarm.operation != null ? shadowOf(alarm.operation).getSavedIntent() : alarm.onAlarmListener));
        alarms().fireAlarm(alarm);
        idle();
    }

    /** Opens the screen that the intent resolves to, as Android does; an undeclared screen of the app fails. */
    public void open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        ComponentName cn = intent.getComponent();
        if (found == null && cn != null && app.getPackageName().equals(cn.getPackageName())) {
            throw new ActivityNotFoundException("Unable to find explicit activity class " + cn.toShortString()
                    + "; have you declared this activity in your AndroidManifest.xml?");
        }
        if (found == null || !app.getPackageName().equals(found.activityInfo.packageName)) {
            System.out.println("== started outside the app: " + intent);
            outside = intent;
            asker = current();
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && String.valueOf(intent.getData()).matches("https?:.*")) {
                browser(intent.getDataString());
            }
            settle();
            return;
        }
        Class<? extends Activity> cls = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
        clearTop(intent, cls);
        ActivityController<? extends Activity> below = stack.peek();
        if (reopen(found.activityInfo, cls, intent)) {
            return;
        }
        if (below != null && paused.add(below.get())) {
            below.pause();
        }
        System.out.println("== open: " + cls.getName());
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(cls, intent);
        if (below != null && forResult(intent)) {
            // started with startActivityForResult: the screen sees its caller, as on Android
            shadowOf(opened.get()).setCallingActivity(below.get().getComponentName());
            shadowOf(opened.get()).setCallingPackage(below.get().getPackageName());
        }
        // a screen above another is not its task's root: back finishes it (Android moves a root's task back instead)
        shadowOf(opened.get()).setIsTaskRoot(below == null);
        stack.push(opened.setup());
        // The screen below stays visible (started) under a dialog or a translucent screen.
        TypedArray a = stack.peek().get().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent });
        if (below != null && !a.getBoolean(0, false) && !a.getBoolean(1, false) && stopped.add(below.get())) {
            below.stop();
        }
        a.recycle();
        settle();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP, as Android handles it for a screen of the standard launch mode: when
     * one of that class is open, it and the screens above it close, and a new one takes its place.
     */
    private void clearTop(Intent intent, Class<? extends Activity> cls) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || stack.stream().noneMatch(c -> c.get().getClass() == cls)) {
            return;
        }
        ActivityController<? extends Activity> top;
        do {
            top = stack.pop();
            top.get().finish();
            if (!paused.remove(top.get())) {
                top.pause();
            }
            if (!stopped.remove(top.get())) {
                top.stop();
            }
            top.destroy();
        } while (top.get().getClass() != cls);
    }

    /**
     * The phone's browser, which the app sent to a page: the user fills the fields of its form (key=value,...)
     * and sends it; the browser follows the server's redirects, and an address of an app (not http) opens
     * that app, as Android's browser opens it.
     */
    private void browse(Activity current, String arg) throws Exception {
        if (outside == null || !String.valueOf(outside.getData()).matches("https?:.*")) {
            throw new IllegalStateException("no page in the browser (last: " + outside + ")");
        }
        String shown;
        try {
            shown = page(outside.getDataString());
        } catch (java.io.IOException unreachable) {
            shown = ""; // the browser's error page
        }
        java.util.regex.Matcher form = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"(.*?)</form>",
                java.util.regex.Pattern.DOTALL).matcher(shown);
        if (!form.find()) {
            throw new IllegalStateException("no form on " + outside.getDataString());
        }
        Map<String, String> typed = new java.util.LinkedHashMap<>();
        for (String pair : arg.isEmpty() ? new String[0] : arg.split(",")) {
            typed.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
        }
        StringBuilder query = new StringBuilder();
        java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input[^>]*>").matcher(form.group(2));
        while (input.find()) {
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(input.group());
            java.util.regex.Matcher value = java.util.regex.Pattern.compile("value=\"([^\"]*)\"").matcher(input.group());
            if (name.find()) {
                String v = typed.containsKey(name.group(1)) ? typed.get(name.group(1)) : value.find() ? value.group(1) : "";
                query.append(query.length() > 0 ? "&" : "").append(name.group(1)).append('=').append(java.net.URLEncoder.encode(v, "UTF-8"));
            }
        }
        String url = form.group(1) + (form.group(1).contains("?") ? "&" : "?") + query;
        for (int i = 0; i < 10; i++) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            int code;
            try {
                code = c.getResponseCode();
            } catch (java.io.IOException unreachable) {
                outside = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browser(url);
                return;
            }
            String to = c.getHeaderField("Location");
            c.disconnect();
            if (code / 100 != 3 || to == null) {
                outside = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                System.out.println("== the browser answers " + code);
                browser(url);
                return;
            }
            url = to.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? to : new java.net.URL(new java.net.URL(url), to).toString();
            if (!url.matches("https?:.*")) {
                // the page sends the browser to an app: the browser opens it (the user is back in the app)
                System.out.println("== the browser opens " + url);
                outside = null;
                current.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        throw new IllegalStateException("the browser was sent on too often: " + url);
    }

    /**
     * Prints what the browser shows of the page: its text, its form's fields and buttons; where the page's server
     * can't be reached (it refuses the connection), the browser's error page.
     */
    private static void browser(String url) throws Exception {
        String page;
        try {
            page = page(url);
        } catch (java.io.IOException unreachable) {
            System.out.println("== the browser shows its error page for " + url + ":\n  This site can't be reached: "
                    + Uri.parse(url).getAuthority() + " (" + unreachable + ")");
            return;
        }
        System.out.println("== the browser shows " + url + ":\n  " + page.replaceAll("(?s)<script.*?</script>", "")
                .replaceAll("<input[^>]*type=\"hidden\"[^>]*>", "").replaceAll("<input[^>]*name=\"([^\"]*)\"[^>]*>", " [field $1] ")
                .replaceAll("<input[^>]*value=\"([^\"]*)\"[^>]*>", " [button $1] ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
    }

    /** The page at the address. */
    private static String page(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Hands the other app's result to the screen that asked for it; one that has finished gets none, as on a phone. */
    private void result(Intent asked, int code, Intent data) {
        if (!asker.isFinishing() && !asker.isDestroyed()) {
            shadowOf(asker).receiveResult(asked, code, data);
        }
    }

    /** Whether the screen that the intent opens was started for a result (a request code of 0 or more). */
    private static boolean forResult(Intent intent) {
        try {
            Object asked = ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(
                    org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "getTargetAndRequestCodeForIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            return ReflectionHelpers.<Integer>getField(asked, "requestCode") >= 0;
        } catch (RuntimeException notStartedByTheApp) {
            return false;
        }
    }

    /** The installer's OK: it installs the APK again over the app whose APK it is (a new update time). */
    private static void reinstall(android.net.Uri apk) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] bytes;
        try (java.io.InputStream in = app.getContentResolver().openInputStream(apk)) {
            bytes = in.readAllBytes();
        }
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            String source = info.applicationInfo == null ? null : info.applicationInfo.sourceDir;
            if (source != null && new File(source).isFile() && java.util.Arrays.equals(bytes, Files.readAllBytes(new File(source).toPath()))) {
                info.lastUpdateTime = Math.max(System.currentTimeMillis(), info.lastUpdateTime + 1);
                shadowOf(app.getPackageManager()).installPackage(info);
                System.out.println("== the installer installs " + info.packageName);
            }
        }
    }

    /**
     * As Android: an intent for a singleTask screen that is open (or for a singleTop one on top) reaches
     * that screen through onNewIntent; the screens above it close. Whether it went so.
     */
    private boolean reopen(android.content.pm.ActivityInfo info, Class<? extends Activity> cls, Intent intent) throws Exception {
        boolean top = info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        ActivityController<? extends Activity> open = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == cls && !c.get().isFinishing()
                    && (info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || top && c == stack.peek())) {
                open = c;
                break;
            }
        }
        if (open == null) {
            return false;
        }
        while (stack.peek() != open) {
            ActivityController<? extends Activity> above = stack.pop();
            if (!paused.remove(above.get()) && !stopped.contains(above.get())) {
                above.pause();
            }
            if (!stopped.remove(above.get())) {
                above.stop();
            }
            above.destroy();
        }
        System.out.println("== new intent: " + cls.getName());
        if (paused.add(open.get())) {
            open.pause();
        }
        open.newIntent(intent);
        if (stopped.remove(open.get())) {
            open.restart();
        }
        open.resume();
        paused.remove(open.get());
        settle();
        return true;
    }

    /** Waits until the app is idle, then follows the screens that were started or finished. */
    public void settle() throws Exception {
        idle();
        ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = sa.getNextStartedActivity()) != null) {
            open(next);
            return;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            // as Android, a screen that is paused (or stopped) already is not paused (or stopped) again
            ActivityController<? extends Activity> top = stack.pop();
            if (paused.remove(top.get()) | stopped.contains(top.get())) {
                if (!stopped.remove(top.get())) {
                    top.stop();
                }
            } else {
                top.pause().stop();
            }
            Activity done = top.destroy().get();
            if (shadowOf(done).getResultIntent() != null) {
                System.out.println("== " + done.getClass().getName() + " closed with its result " + shadowOf(done).getResultCode()
                        + ": " + extras(shadowOf(done).getResultIntent()));
            }
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                if (stopped.remove(stack.peek().get())) {
                    stack.peek().restart();
                }
                // The screen below gets the result only if it started this one for a result.
                ShadowActivity below = shadowOf(stack.peek().get());
                try {
                    below.receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: nothing to hand back
                }
                stack.peek().resume();
                paused.remove(stack.peek().get());
            }
            idle();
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

    /** An intent's extras, key=value (an array's items in brackets). */
    private static String extras(Intent intent) {
        StringBuilder sb = new StringBuilder();
        for (String key : intent.getExtras() == null ? new HashSet<String>() : new java.util.TreeSet<>(intent.getExtras().keySet())) {
            Object v = intent.getExtras().get(key);
            sb.append(sb.length() > 0 ? ", " : "").append(key).append('=')
                    .append(v instanceof Object[] ? java.util.Arrays.toString((Object[]) v) : String.valueOf(v));
        }
        return sb.toString();
    }

    /**
     * Runs the main thread until the app is idle, or until a screen is started. The app is idle once
     * the main thread has had nothing to run and the app's threads have used no processor time (those
     * that a screen starts, as the v3 main menu opens its screens from one) for a moment: 0.2 s; two
     * seconds while a started service has not stopped (a server, or one that stops itself later, when
     * the time has passed); a minute while a screen's AsyncTask is not done. No fixed time ends it.
     */
    public static void idle() throws InterruptedException {
        idle(200);
    }

    /** As idle(), the moment without a task or a service being the given one. */
    private static void idle(long least) throws InterruptedException {
        ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        long quiet = 0, cpu = -1, looks = 0;
        while (true) {
            // taken before the main thread is looked at: a task (or a service) posts its answer before it ends
            long moment = TASKS.get() > 0 ? 60000 : Services.busy() ? 2000 : least;
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Services.sweep();
            if (!ran) {
                long now = appCpu();
                if (cpu < 0 || Math.abs(now - cpu) > 5000000L) {
                    cpu = now;
                    quiet = System.currentTimeMillis();
                    looks = 0;
                }
            } else {
                cpu = -1;
            }
            // the moment is also counted in looks, so that a stop of the whole process (a garbage
            // collection on a busy machine) does not pass for a quiet app
            if (sa.peekNextStartedActivity() != null || (cpu >= 0 && System.currentTimeMillis() - quiet >= moment && looks * 40 >= moment)) {
                return;
            }
            if (!ran) {
                Thread.sleep(20);
                looks++;
            }
        }
    }

    /** The processor time (ns) that the app's threads (those with the app's code on their stack) have used. */
    public static long appCpu() {
        java.lang.management.ThreadMXBean mx = java.lang.management.ManagementFactory.getThreadMXBean();
        long sum = 0;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                if (!frame.getClassName().matches("(java|javax|jdk|sun|com\\.sun|android|com\\.android|dalvik|libcore|org\\.robolectric|org\\.junit|org\\.apache\\.maven|org\\.conscrypt|okhttp3|okio|com\\.google)\\..*")) {
                    sum += Math.max(0, mx.getThreadCpuTime(t.getKey().getId()));
                    break;
                }
            }
        }
        return sum;
    }

    /**
     * The view of an id name (android:NAME for Android's own, e.g. android:list), or text=SHOWN (the
     * first view that shows the text, or a field with it as its hint), or tag=TAG (a view's tag; binding_N,
     * which the data binding clears, is the view that the screen's binding keeps for it, and a name that
     * the screen prints in [tag=...] is the binding's name for it), on the topmost window, as a finger finds it:
     * while the screen shows a dialog over it, on the dialog only (whose buttons have the system's ids:
     * button1 is the positive one), else on the screen.
     */
    private View find(Activity activity, String idName) {
        View root = roots(activity).get(0);
        // while the screen's side menu is open, its views are the ones a finger finds (reach() refuses those behind it)
        View drawer = openDrawer(root);
        // text=SHOWN#N, tag=TAG#N: the N-th of the views that show the text (or have the tag), from 0
        String[] nth = idName.matches("(text|tag)=.*#[0-9]+") ? idName.split("#(?=[0-9]+$)", 2) : new String[] { idName, "0" };
        List<View> like = new ArrayList<>();
        if (idName.startsWith("text=")) {
            shown(drawer != null ? drawer : root, nth[0].substring(5), like);
            if (like.isEmpty() && drawer != null) {
                shown(root, nth[0].substring(5), like);
            }
        } else if (idName.startsWith("tag=")) {
            tagged(drawer != null ? drawer : root, nth[0].substring(4), like);
            if (like.isEmpty() && drawer != null) {
                tagged(root, nth[0].substring(4), like);
            }
        } else {
            int id = idName.startsWith("android:") ? activity.getResources().getIdentifier(idName.substring(8), "id", "android")
                    : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            if (id == 0 && root != activity.getWindow().getDecorView()) {
                id = activity.getResources().getIdentifier(idName, "id", "android");
            }
            View v = id == 0 ? null : drawer != null && drawer.findViewById(id) != null ? drawer.findViewById(id) : root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        if (like.size() > Integer.parseInt(nth[1])) {
            return like.get(Integer.parseInt(nth[1]));
        }
        throw new IllegalArgumentException("no view with " + (idName.matches("(text|tag)=.*") ? "" : "id ") + idName
                + (root != activity.getWindow().getDecorView() ? " on the dialog over " : " on ") + activity.getClass().getName());
    }

    /** The windows a user sees, the topmost first: the popups and dialogs that the screen shows over it, and the screen. */
    public static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != activity && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == activity) {
                // the last one shown is on top
                roots.remove(d.getWindow().getDecorView());
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        // over them the popup windows that it shows (a spinner's list), the last one opened on top
        for (View w : ReflectionHelpers.<List<View>>getField(ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance"), "mViews")) {
            Context c = w.getContext();
            while (c != activity && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (w.getClass().getEnclosingClass() == android.widget.PopupWindow.class && c == activity) {
                roots.add(0, w);
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** The side menu (a DrawerLayout's drawer) that is open under the view, or null. */
    private static View openDrawer(View view) {
        if (view instanceof android.support.v4.widget.DrawerLayout) {
            android.support.v4.widget.DrawerLayout layout = (android.support.v4.widget.DrawerLayout) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                int gravity = android.view.Gravity.getAbsoluteGravity(((android.support.v4.widget.DrawerLayout.LayoutParams) child.getLayoutParams()).gravity,
                        layout.getLayoutDirection());
                if ((gravity & (android.view.Gravity.LEFT | android.view.Gravity.RIGHT)) != 0 && layout.isDrawerOpen(child)) {
                    return child;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View drawer = openDrawer(((ViewGroup) view).getChildAt(i));
            if (drawer != null) {
                return drawer;
            }
        }
        return null;
    }

    /** Adds the views that show the text (or have it as a field's hint), in the order a user reads them. */
    private static void shown(View view, String text, List<View> like) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (text.equals(String.valueOf(((TextView) view).getText()).trim())
                || ((TextView) view).getText().length() == 0 && text.equals(String.valueOf(((TextView) view).getHint())))) {
            like.add(view);
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), text, like);
        }
    }

    /** Adds the shown views with the id. */
    private static void withId(View view, int id, List<View> like) {
        if (view.isShown() && view.getId() == id) {
            like.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, like);
        }
    }

    /** Adds the views with the tag (or the binding's name). */
    private static void tagged(View view, String tag, List<View> like) {
        if (tag.equals(view.getTag()) || view.getId() == View.NO_ID && tag.equals(bindingName(view))) {
            like.add(view);
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tagged(((ViewGroup) view).getChildAt(i), tag, like);
        }
    }

    /**
     * The name that the data binding of the screen (or of the list row) holding the view keeps it
     * under: binding_N for its N-th bound view without a name (mboundViewN), else its field's name.
     */
    private static String bindingName(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewDataBinding binding = DataBindingUtil.getBinding(v);
            for (Class<?> c = binding == null ? ViewDataBinding.class : binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    try {
                        f.setAccessible(true);
                        if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.get(binding) == view) {
                            return f.getName().replaceFirst("^mboundView([0-9]+)$", "binding_$1");
                        }
                    } catch (ReflectiveOperationException | RuntimeException notReadable) {
                        // not a view
                    }
                }
            }
        }
        return null;
    }

    /** Clicks as a finger does: the view, or the clickable view or the list row that holds it (each enabled); else tap(). */
    private static void click(View view, String name) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int n = list.getPositionForView(v);
                enabled(list, n, name);
                list.performItemClick(v, n, list.getItemIdAtPosition(n));
                return;
            }
            if (enabled(v, name).isClickable() || v.getParent() instanceof RecyclerView) {
                v.performClick();
                return;
            }
        }
        tap(view);
    }

    /**
     * A finger's tap where no view takes a click (a view that follows the touch itself, as a gesture's single
     * tap): down and up at the view's centre, through its window; the finger lifts long enough that a next tap
     * is no double tap.
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
            android.view.MotionEvent touch = android.view.MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout()));
    }

    /** The view, when it is enabled: a disabled one ignores a finger (it takes the tap and does nothing). */
    private static View enabled(View view, String name) {
        if (!view.isEnabled()) {
            throw new IllegalStateException("the view " + name + " is disabled: a tap does nothing");
        }
        return view;
    }

    /** Whether a list and its N-th row are enabled (a list's adapter may disable a row): else a tap does nothing. */
    private static void enabled(AdapterView<?> list, int n, String name) {
        enabled(list, name);
        if (list.getAdapter() instanceof android.widget.ListAdapter && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(n)) {
            throw new IllegalStateException("row " + n + " of " + name + " is disabled: a tap does nothing");
        }
    }

    /**
     * The view as a finger reaches it: shown, and within the visible area of its window (find() looks on the
     * topmost window only). A view in a scrolling view (ScrollView, NestedScrollView, a list, a RecyclerView)
     * is first scrolled into sight, as the user swipes; one that lies beyond the edge of a screen that does not
     * scroll can't be reached.
     */
    private static View reach(View view, String name) {
        if (!view.isShown()) {
            // a user taps only what the screen shows
            throw new IllegalStateException("the view " + name + " is not shown");
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            // a screen's content under its open side menu: the menu and its shade take the tap
            View drawer = v.getParent() instanceof android.support.v4.widget.DrawerLayout ? openDrawer((View) v.getParent()) : null;
            if (drawer != null && drawer != v) {
                throw new IllegalStateException("the view " + name + " lies behind the open side menu (drawer): a finger can't reach it");
            }
        }
        // the scrolling views that hold it scroll it into sight (each scrolls only as far as it must)
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        layout();
        android.graphics.Rect seen = new android.graphics.Rect();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("the view " + name + " has no size on the screen (" + view.getWidth() + "x" + view.getHeight()
                    + " px): there is nothing to tap");
        }
        if (!view.getGlobalVisibleRect(seen)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            View window = view.getRootView();
            throw new IllegalStateException("the view " + name + " lies outside the window's visible area (at " + at[0] + "," + at[1]
                    + ", " + view.getWidth() + "x" + view.getHeight() + " px; the window is " + window.getWidth() + "x" + window.getHeight()
                    + " px) and nothing scrolls it into sight: a finger can't reach it");
        }
        return view;
    }

    /** The layout pass that follows a scroll (the phone's next frame, which the main looper runs). */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(Activity activity) throws Exception {
        if (!show) {
            return;
        }
        System.out.println("== screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        dump(root, activity);
        for (View window : roots(activity)) {
            if (window != root) {
                System.out.println(window.getClass().getEnclosingClass() == android.widget.PopupWindow.class ? "== popup:" : "== dialog:");
                dump(window, activity);
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        Bitmap bitmap = screen(activity);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
        // a QR code on the screen, as a reader app pointed at it reads it (an extra's value @qr)
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            qr = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                    new com.google.zxing.RGBLuminanceSource(w, h, pixels)))).getText();
            System.out.println("== QR code on the screen: " + qr);
        } catch (com.google.zxing.ReaderException none) {
            // no QR code shows, or zxing's finder missed it (about one code in 200): an image that shows a code alone
            images(root, bitmap);
        }
    }

    /**
     * What the phone's screen shows, after its next frame (the layout that the last step asked for, a drawable's
     * change of state, as a box ticked, at its end): each window in sight (the screens that the one on top leaves in
     * sight, their dialogs and popups), stacked and placed as the window manager does, with the dim that a dialog
     * lays behind it.
     */
    private Bitmap screen(Activity activity) {
        Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> windows = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        List<android.view.WindowManager.LayoutParams> params = new ArrayList<>(ReflectionHelpers.getField(global, "mParams"));
        for (Object window : new ArrayList<>(ReflectionHelpers.<List<?>>getField(global, "mRoots"))) {
            if (ReflectionHelpers.<Boolean>getField(window, "mTraversalScheduled")) {
                ReflectionHelpers.callInstanceMethod(window, "doTraversal");
            }
        }
        // in sight: the windows of the screens that no full screen covers (stopped); stacked as the window manager
        // stacks them: by screen (the one opened last on top), a screen's own window under its dialogs and popups, else
        // in the order they were opened (a dialog shown in onCreate is opened before its screen's window)
        List<Activity> screens = new ArrayList<>();
        stack.descendingIterator().forEachRemaining(c -> screens.add(c.get()));
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < windows.size(); i++) {
            if (windows.get(i).getVisibility() == View.VISIBLE && screens.contains(owner(windows.get(i))) && !stopped.contains(owner(windows.get(i)))) {
                order.add(i);
            }
        }
        order.sort(java.util.Comparator.comparingInt((Integer i) -> screens.indexOf(owner(windows.get(i))))
                .thenComparingInt(i -> params.get(i).type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1));
        android.util.DisplayMetrics display = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(display);
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i : order) {
            View window = windows.get(i);
            if ((params.get(i).flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb(Math.round(params.get(i).dimAmount * 255), 0, 0, 0));
            }
            // its place, as the window manager puts it by its gravity (a dialog in the middle)
            android.graphics.Rect at = new android.graphics.Rect();
            android.view.Gravity.apply(params.get(i).gravity, window.getWidth(), window.getHeight(), new android.graphics.Rect(0, 0,
                    display.widthPixels, display.heightPixels), params.get(i).x, params.get(i).y, at, window.getLayoutDirection());
            window.jumpDrawablesToCurrentState();
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** The screen whose window, dialog or popup the window is. */
    private Activity owner(View window) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().peekDecorView() == window) {
                return c.get();
            }
        }
        Context c = window.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Reads a QR code that an image under the view shows alone (its part of the screen, as a pure code). */
    private void images(View view, Bitmap screen) {
        if (view instanceof android.widget.ImageView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int w = Math.min(view.getWidth(), screen.getWidth() - at[0]), h = Math.min(view.getHeight(), screen.getHeight() - at[1]);
            int[] pixels = new int[Math.max(w, 0) * Math.max(h, 0)];
            try {
                screen.getPixels(pixels, 0, w, at[0], at[1], w, h);
                qr = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                        new com.google.zxing.RGBLuminanceSource(w, h, pixels))),
                        java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
                System.out.println("== QR code on the screen: " + qr);
            } catch (com.google.zxing.ReaderException | IllegalArgumentException none) {
                // not a code
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            images(((ViewGroup) view).getChildAt(i), screen);
        }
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
            if (id.isEmpty() && view.getTag() instanceof String) {
                id = "tag=" + view.getTag();
            } else if (id.isEmpty() && bindingName(view) != null) {
                id = "tag=" + bindingName(view);
            }
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
            if (!id.isEmpty() || (text != null && text.length() > 0)) {
                System.out.println("  [" + id + "] " + view.getClass().getSimpleName() + " \"" + text + "\"");
            }
        }
        if (view instanceof android.webkit.WebView) {
            Pages.print((android.webkit.WebView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * The system's part for services: a service that the manifest declares runs when it is started
     * or bound, one instance per component, its calls on the main thread as Android makes them; it
     * is destroyed when it is stopped and nothing is bound to it. The app's worker threads start
     * services too (a backup's calendar extractor), so what is running is kept in concurrent maps.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends Sticky {
        private static final Map<ComponentName, Service> running = new ConcurrentHashMap<>();
        private static final Map<ComponentName, Boolean> started = new ConcurrentHashMap<>();
        private static final Map<ServiceConnection, ComponentName> bound = new ConcurrentHashMap<>();
        /** Each service's latest start id, given when it is started, as ActivityManager gives it. */
        private static final Map<ComponentName, Integer> lastStart = new ConcurrentHashMap<>();
        private static final AtomicInteger startId = new AtomicInteger();

        @Resetter
        public static void reset() {
            running.clear();
            started.clear();
            bound.clear();
            lastStart.clear();
            TASKS.set(0);
        }

        private static ComponentName resolve(Intent intent) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (ri == null) {
                System.out.println("== no service takes " + intent);
                return null;
            }
            return new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        private static Service service(ComponentName cn, Intent intent) {
            Service s = running.get(cn);
            if (s == null) {
                ServiceController<? extends Service> controller;
                try {
                    controller = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("the manifest names a service that is not built: " + cn, e);
                }
                // kept before onCreate: create() runs the main looper, and a start or bind waiting there takes this instance
                s = controller.get();
                running.put(cn, s);
                controller.create();
                list();
                System.out.println("== service: " + cn.getClassName());
            }
            return s;
        }

        /** What ActivityManager.getRunningServices tells: a started service is listed at once, as the system records it. */
        private static synchronized void list() {
            List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
            Set<ComponentName> listed = new HashSet<>(running.keySet());
            started.forEach((cn, on) -> { if (on) listed.add(cn); });
            for (ComponentName cn : listed) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = cn;
                info.started = Boolean.TRUE.equals(started.get(cn));
                infos.add(info);
            }
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setServices(infos);
        }

        /** Destroys each service that is stopped and unbound. */
        static void sweep() {
            for (ComponentName cn : new ArrayList<>(running.keySet())) {
                Service s = running.get(cn);
                // as Android, stopSelf(startId) stops the service only when startId is its latest start
                if (Boolean.TRUE.equals(started.get(cn)) && shadowOf(s).isStoppedBySelf()
                        && (shadowOf(s).getStopSelfId() == 0 || shadowOf(s).getStopSelfId() == lastStart.getOrDefault(cn, 0))) {
                    started.put(cn, false);
                }
                if (!Boolean.TRUE.equals(started.get(cn)) && !bound.containsValue(cn)) {
                    running.remove(cn);
                    started.remove(cn);
                    s.onDestroy();
                    list();
                }
            }
        }

        /** Whether a started service has not stopped yet. */
        static boolean busy() {
            return started.containsValue(true);
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            final ComponentName cn = resolve(intent);
            if (cn != null) {
                final Intent i = new Intent(intent).setComponent(cn);
                started.put(cn, true);
                final int id = startId.incrementAndGet();
                lastStart.put(cn, id);
                list();
                // created in a task of its own: creating runs the main looper, and the starts waiting there come after this one
                post(() -> service(cn, i));
                post(() -> {
                    Service s = service(cn, i);
                    list();
                    // a stop asked before this start was done with: it is not the running start's
                    ReflectionHelpers.setField(shadowOf(s), "selfStopped", false);
                    ReflectionHelpers.setField(shadowOf(s), "stopSelfId", 0);
                    s.onStartCommand(i, 0, id);
                });
            }
            return cn;
        }

        @Implementation
        protected ComponentName startForegroundService(Intent intent) {
            return startService(intent);
        }

        @Implementation
        protected boolean stopService(Intent intent) {
            ComponentName cn = resolve(intent);
            boolean was = cn != null && Boolean.TRUE.equals(started.get(cn));
            if (was) {
                started.put(cn, false);
                list();
                post(Services::sweep);
            }
            return was;
        }

        @Implementation
        protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
            final ComponentName cn = resolve(intent);
            if (cn == null) {
                // as Android, the connection stays registered: the caller still unbinds it
                bound.put(conn, new ComponentName("", ""));
                return false;
            }
            bound.put(conn, cn);
            post(() -> {
                if (bound.get(conn) != null) {
                    IBinder binder = service(cn, intent).onBind(intent);
                    // as pc.PcTestPhone does: a bind that reaches Robolectric's own bindService gets the binder too
                    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent().setComponent(cn), cn, binder);
                    if (binder != null) {
                        conn.onServiceConnected(cn, binder);
                    } else {
                        conn.onNullBinding(cn);
                    }
                }
            });
            return true;
        }

        @Implementation
        protected void unbindService(ServiceConnection conn) {
            if (bound.remove(conn) == null) {
                throw new IllegalArgumentException("Service not registered: " + conn);
            }
            post(Services::sweep);
        }
    }

    /**
     * The phone's account manager: a listener that asks to be told at once gets its first call posted
     * to its handler (the main thread's without one), as Android posts it, not within the call.
     */
    @Implements(AccountManager.class)
    public static class Accounts extends ShadowAccountManager {
        @Implementation
        protected void addOnAccountsUpdatedListener(final OnAccountsUpdateListener listener, Handler handler, boolean updateImmediately) {
            addOnAccountsUpdatedListener(listener, handler, updateImmediately, null);
        }

        @Implementation
        protected void addOnAccountsUpdatedListener(final OnAccountsUpdateListener listener, Handler handler,
                boolean updateImmediately, String[] accountTypes) {
            super.addOnAccountsUpdatedListener(listener, handler, false, accountTypes);
            if (updateImmediately) {
                final AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
                (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> {
                    if (getListeners().containsKey(listener)) {
                        listener.onAccountsUpdated(am.getAccounts());
                    }
                });
            }
        }
    }

    /**
     * Back on a screen, as Android's Activity.onBackPressed: a fragment on the back stack is popped, otherwise the
     * screen's own finish() runs (where the app's screens hand back their result). Robolectric's only marks the
     * screen finished. A managed dialog opens as on a phone too (showDialog below). It shadows Activity in every test
     * (src/test/resources/robolectric.properties), as a shadow of a class that some tests only had would reach screens
     * made with the others' (Robolectric keeps a class's shadow).
     */
    @Implements(Activity.class)
    public static class Back extends ShadowActivity {
        @org.robolectric.annotation.RealObject
        private Activity screen;

        @Implementation
        protected void onBackPressed() {
            android.app.FragmentManager fragments = screen.getFragmentManager();
            if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) {
                return;
            }
            screen.finish();
        }

        /**
         * A managed dialog as Android's Activity.showDialog opens it: made by onCreateDialog the first time and
         * created then (its onCreate makes its views), then prepared by onPrepareDialog at each showing, then shown.
         * Robolectric's prepares it before its onCreate, and only the first time. Its record of the dialogs
         * (getDialogById, dismissDialog, removeDialog) is kept.
         */
        @Implementation
        protected boolean showDialog(int id, android.os.Bundle args) {
            Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
            ReflectionHelpers.setField(this, "lastShownDialogId", id);
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = ReflectionHelpers.callInstanceMethod(screen, "onCreateDialog",
                        ReflectionHelpers.ClassParameter.from(int.class, id), ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, args));
                if (dialog == null) {
                    return false;
                }
                dialog.create();
                dialogs.put(id, dialog);
            }
            ReflectionHelpers.callInstanceMethod(screen, "onPrepareDialog", ReflectionHelpers.ClassParameter.from(int.class, id),
                    ReflectionHelpers.ClassParameter.from(Dialog.class, dialog), ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, args));
            dialog.show();
            return true;
        }
    }

    /**
     * The sticky broadcasts (the battery's) as Android hands them to a receiver that registers for them:
     * registerReceiver returns the one that matches, and the receiver gets it later, posted to its
     * handler's thread (the main thread), not within the call as Robolectric calls it (DeviceStatusActivity's
     * receiver reads the InformationCollector that is still being made in that call). For every test
     * (src/test/resources/robolectric.properties); the start command's Services extends it.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Sticky extends ShadowContextImpl {
        @org.robolectric.annotation.RealObject
        private Context context;

        private Intent later(BroadcastReceiver receiver, IntentFilter filter, Handler handler, java.util.function.Supplier<Intent> register) {
            if (receiver == null) {
                return register.get();
            }
            Map<String, Intent> sticky = ReflectionHelpers.getField(
                    shadowOf(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "stickyIntents");
            Map<String, Intent> held = new java.util.LinkedHashMap<>(sticky);
            sticky.clear();
            try {
                register.get();
            } finally {
                sticky.putAll(held);
            }
            Intent matching = null;
            for (Intent intent : held.values()) {
                if (filter.matchAction(intent.getAction())) {
                    matching = matching == null ? intent : matching;
                    new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(() -> {
                        for (org.robolectric.shadows.ShadowApplication.Wrapper w
                                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                            if (w.getBroadcastReceiver() == receiver) {
                                receiver.setPendingResult(ReflectionHelpers.callStaticMethod(
                                        org.robolectric.shadows.ShadowBroadcastPendingResult.class, "createSticky",
                                        ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
                                receiver.onReceive(context, intent);
                                receiver.setPendingResult(null);
                                return;
                            }
                        }
                    });
                }
            }
            return matching;
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            return later(receiver, filter, null, () -> super.registerReceiver(receiver, filter));
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            return later(receiver, filter, null, () -> super.registerReceiver(receiver, filter, flags));
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
            return later(receiver, filter, handler, () -> super.registerReceiver(receiver, filter, permission, handler));
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
            return later(receiver, filter, handler, () -> super.registerReceiver(receiver, filter, permission, handler, flags));
        }
    }

    /** The phone's media scanner: it adds the rows of a media file it is given that the provider does not hold yet, and reports each file as scanned, as a phone does. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner extends ShadowMediaScannerConnection {
        /** The media types of the files that the scanner adds, by their extension. */
        private static final Map<String, String> TYPES = new java.util.HashMap<>();
        static {
            for (String t : ("jpg=image/jpeg,jpeg=image/jpeg,png=image/png,gif=image/gif,bmp=image/bmp,webp=image/webp,"
                    + "mp3=audio/mpeg,m4a=audio/mp4,aac=audio/aac,ogg=audio/ogg,wav=audio/x-wav,flac=audio/flac,"
                    + "mp4=video/mp4,3gp=video/3gpp,webm=video/webm,mkv=video/x-matroska").split(",")) {
                TYPES.put(t.split("=")[0], t.split("=")[1]);
            }
        }

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
            for (int i = 0; i < paths.length; i++) {
                // a media file that the provider does not know yet (one restored) gets its rows, as Android's scanner adds them
                Cursor known = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] { "_id" },
                        "_data = ?", new String[] { new File(paths[i]).getAbsolutePath() }, null);
                Uri row = !known.moveToFirst() && new File(paths[i]).isFile() ? scan(new File(paths[i])) : null;
                known.close();
                if (callback != null) {
                    callback.onScanCompleted(paths[i], row);
                }
            }
        }

        /**
         * The media row of an image, audio or video file put on the storage, as Android's scanner adds it
         * (_data, size, type, dates, folder; an image's size in pixels); null for another file.
         */
        static Uri scan(File file) {
            String name = file.getName();
            String mime = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT));
            if (mime == null) {
                return null;
            }
            String type = mime.startsWith("image/") ? "images" : mime.startsWith("audio/") ? "audio" : "video";
            File storage = Environment.getExternalStorageDirectory();
            ContentValues v = new ContentValues();
            v.put("_data", file.getAbsolutePath());
            v.put("_size", file.length());
            v.put("_display_name", name);
            v.put("title", name.replaceFirst("\\.[^.]*$", ""));
            v.put("mime_type", mime);
            v.put("date_added", PhoneClock.currentTimeMillis() / 1000);
            v.put("date_modified", file.lastModified() / 1000);
            v.put("bucket_id", String.valueOf(file.getParent().toLowerCase(java.util.Locale.ROOT).hashCode()));
            v.put("bucket_display_name", file.getParentFile().getName());
            v.put("relative_path", storage.toPath().relativize(file.getParentFile().toPath()) + "/");
            v.put("volume_name", "external_primary");
            if ("audio".equals(type)) {
                v.put("is_music", 1);
            } else {
                v.put("datetaken", file.lastModified());
            }
            if ("images".equals(type)) {
                android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                v.put("width", bounds.outWidth);
                v.put("height", bounds.outHeight);
            }
            Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://media/external/" + type + "/media"), v);
            // Android's files table holds each media file too (MediaStore.Files, which the restore's duplicate check reads)
            v.put("media_type", "images".equals(type) ? 1 : "audio".equals(type) ? 2 : 3);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
            System.out.println("== media scanner: " + row + " " + file.getAbsolutePath() + " (" + mime + ")");
            return row;
        }
    }

    /** The phone's notifications: each one posted is printed (its title and text) as it shows, and a tap runs one. */
    @Implements(NotificationManager.class)
    public static class Notifications extends ShadowNotificationManager {
        /** The text of each notification (by tag and id) last printed: an update that shows the same is not printed again. */
        private static final Map<String, String> shown = new ConcurrentHashMap<>();

        @Resetter
        public static void clearShown() {
            shown.clear();
        }

        @Implementation
        protected void notify(String tag, int id, Notification notification) {
            super.notify(tag, id, notification);
            String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!text.equals(shown.put(tag + "#" + id, text))) {
                System.out.println("== notification " + id + ": " + text);
            }
        }

        /**
         * A tap on the notification whose title or text holds the text (the latest one with no text):
         * its content intent runs, and an auto-cancel one goes, as the phone's notification shade does.
         */
        static void tap(String text) throws Exception {
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            android.service.notification.StatusBarNotification tapped = null;
            for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
                Notification it = n.getNotification();
                if ((it.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + it.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)
                        && (tapped == null || it.when >= tapped.getNotification().when)) {
                    tapped = n;
                }
            }
            if (tapped == null || tapped.getNotification().contentIntent == null) {
                throw new IllegalStateException("no notification to tap shows " + text);
            }
            if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                nm.cancel(tapped.getTag(), tapped.getId());
                shown.remove(tapped.getTag() + "#" + tapped.getId());
            }
            tapped.getNotification().contentIntent.send();
        }
    }
}
