package com.quatefen.dprofiler;

import android.app.Application;
import android.content.Intent;

import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.standin.ProfilerServerStandIn;
import com.quatefen.platform.jortesdk.ProfilerBroadcast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Locale;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.help.WebPages;
import jp.co.milarix.backup.api.help.standin.WebPageServerStandIn;
import jp.co.milarix.backup.service.QuatefenSdkManageService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The dprofiler SDK as the app runs it: {@code QuatefenSdkManageService} starts it (as the backup
 * progress screen does) through the quatefen SDK entry point, which binds {@code DprofilerService};
 * its broadcasts reach {@code DprofilerReceiver}, whose worker talks to the dprofiler stand-in at
 * the SDK's server address. The app lets the SDK profile only in Japan: the phone is set there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class })
public class DprofilerReceiverTest {

    private final ProfilerServerStandIn server = new ProfilerServerStandIn();
    private Application app;
    private WebPageServerStandIn web;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        app = RuntimeEnvironment.getApplication();
        server.start(URI.create(app.getString(R.string.dprofiler_server_sdk_url)).getPort());
        web = WebPages.start(app);
        // the running services, the SDKs' entry point and databases outlive each test's application
        AppStarter.Services.reset();
        for (String singleton : new String[] { "com.quatefen.platform.jortesdk.ProfilerBroadcast",
                "com.quatefen.platform.jortesdk.SdkDatabaseHelper", "com.quatefen.platform.jortesdk.AlarmScheduler",
                "com.quatefen.platform.jortesdk.task.TaskFactory", "com.quatefen.dprofiler.database.DatabaseHelper",
                "com.quatefen.dprofiler.database.SettingsDatabases", "com.quatefen.dprofiler.database.AdsDatabaseHelper2" }) {
            Field instance = Class.forName(singleton).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        WebPages.stop(web);
        server.stop();
    }

    /**
     * The app starts the SDK as the backup progress screen does; the started services run until
     * the SDK has asked its server for the user's id, or (while the ad-stop page is up) until it
     * has been stopped.
     */
    private void appStartsTheSdk(boolean adsStopped) throws InterruptedException {
        QuatefenSdkManageService.startInitialize(app);
        long until = System.currentTimeMillis() + 60000L;
        while (System.currentTimeMillis() < until && (adsStopped ? ProfilerBroadcast.getInstance().isStarted(app)
                || SdkSettings.isSdkEnabled(app) : server.received("/getUserID").isEmpty())) {
            AppStarter.idle();
            Thread.sleep(10);
        }
    }

    /** One test: the SDK's state (its own statics and settings) carries from one start to the next. */
    @Test
    public void theAppStartsTheSdkItsFirstCallReachesTheServerAndTheAdStopPageStopsIt() throws Exception {
        appStartsTheSdk(false);
        // the SDK's start work asked its server (the app's setting) for the user's id
        assertFalse(server.received("/getUserID").isEmpty());

        // while the ad-stop page is up the app stops the SDK and nothing is sent
        web.setAdsStopped(true);

        appStartsTheSdk(true);
        assertFalse(SdkSettings.isSdkEnabled(app));
        app.sendBroadcast(new Intent("com.quatefen.dprofiler.ACTION_LOCATION_TRANSMIT").setClass(app, DprofilerReceiver.class));
        AppStarter.idle();
        assertTrue(server.received("/sendData").isEmpty());
    }
}
