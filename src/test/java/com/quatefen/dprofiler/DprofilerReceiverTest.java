package com.quatefen.dprofiler;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.quatefen.dprofiler.ads.impl.PushManagerImpl;
import com.quatefen.dprofiler.database.LocationLogDao;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.standin.ProfilerServerStandIn;
import com.quatefen.platform.jortesdk.ProfilerBroadcast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Collections;
import java.util.Locale;

import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.help.WebPages;
import jp.co.milarix.backup.api.help.standin.WebPageServerStandIn;
import jp.co.milarix.backup.service.QuatefenSdkManageService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dprofiler SDK. The first test runs it as the app does: {@code QuatefenSdkManageService}
 * starts it (as the backup progress screen does) through the quatefen SDK entry point, which binds
 * {@code DprofilerService}; its broadcasts reach {@code DprofilerReceiver}, whose worker talks to the
 * dprofiler stand-in at the SDK's server address. The app lets the SDK profile only in Japan: the
 * phone is set there. The other tests enable the SDK and drive its receiver and worker.
 */
@RunWith(RobolectricTestRunner.class)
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
        // the SDKs' entry point and databases are the process's: each test is a new start of the app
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
        if (web != null) {
            WebPages.stop(web);
        }
        server.stop();
    }

    private void enableTheSdk() {
        SdkSettings.setServerSdkUrl(app, server.getUrl());
        SdkSettings.setSdkEnabled(app, true);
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

    @Test
    @Config(shadows = { AppStarter.Services.class })
    public void theAppStartsTheSdkItsFirstCallReachesTheServerAndTheAdStopPageStopsIt() throws Exception {
        web = WebPages.start(app);
        // the services an earlier test's app left running are that app's process's
        AppStarter.Services.reset();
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

    /** Delivers the action to the receiver and runs the worker service it starts, until done. */
    private void receiveAndWork(Intent intent, Runnable done) throws InterruptedException {
        new DprofilerReceiver().onReceive(app, intent);
        Intent work = shadowOf(app).getNextStartedService();
        assertNotNull(work);
        assertEquals(DprofilerWorkerService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(DprofilerWorkerService.class, work).create().startCommand(0, 1);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                done.run();
                return;
            } catch (AssertionError notYet) {
                Thread.sleep(10);
            }
        }
        done.run();
    }

    @Test
    public void locationTransmitSendsTheLoggedLocationsAndMarksThemSent() throws Exception {
        enableTheSdk();
        Location location = new Location("gps");
        location.setLatitude(35.68);
        location.setLongitude(139.76);
        location.setTime(System.currentTimeMillis());
        SdkSettings.insertLocation(app, location, System.currentTimeMillis());

        receiveAndWork(new Intent("com.quatefen.dprofiler.ACTION_LOCATION_TRANSMIT"), new Runnable() {
            @Override
            public void run() {
                Cursor unsent = LocationLogDao.queryUnsynced(app);
                try {
                    assertEquals(0, unsent.getCount());
                } finally {
                    unsent.close();
                }
            }
        });

        assertEquals(1, server.received("/getUserID").size());
        assertTrue(SdkSettings.hasUserId(app));
        JSONObject sent = new JSONObject(server.received("/sendData").get(0).bodyText());
        assertEquals(SdkSettings.getUserId(app), sent.getString("user_id"));
        JSONArray locations = sent.getJSONArray("location");
        assertEquals(1, locations.length());
        assertEquals(35.68, locations.getJSONObject(0).getDouble("latitude"), 1e-9);
    }

    @Test
    public void aSubmittedScheduleLogIsTransmittedByTheWorker() throws Exception {
        enableTheSdk();
        IDprofilerService service = IDprofilerService.Stub.asInterface(
                Robolectric.buildService(DprofilerService.class).create().get()
                        .onBind(new Intent(IDprofilerService.class.getName()).setPackage(app.getPackageName())));
        long begin = System.currentTimeMillis();

        assertEquals(0, service.submitScheduleLog("cal1", "ev1", "meeting", begin, begin + 3600000L,
                "Tokyo", "Asia/Tokyo", false, Collections.singletonList("work")));

        Intent transmit = shadowOf(app).getNextStartedService();
        // the submit broadcast reaches the receiver, which starts the worker
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = transmit != null ? transmit : shadowOf(app).getNextStartedService();
        assertNotNull(work);
        assertEquals("com.quatefen.dprofiler.ACTION_DATA_TRANSMIT", work.getAction());
        Robolectric.buildService(DprofilerWorkerService.class, work).create().startCommand(0, 1);
        for (int i = 0; i < 500 && server.received("/sendData").isEmpty(); i++) {
            Thread.sleep(10);
        }
        JSONObject sent = new JSONObject(server.received("/sendData").get(0).bodyText());
        JSONObject log = sent.getJSONArray("schedule").getJSONObject(0);
        assertEquals("cal1", log.getString("calendar_id"));
        assertEquals("ev1", log.getString("schedule_id"));
    }

    @Test
    public void aPushedAdIsStoredAndScheduledAndTheProviderAnswers() throws Exception {
        enableTheSdk();
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("service_id", "dprofiler")
                .addData("push_type", "ad")
                .addData("notification_id", "n1")
                .addData("title", "Sale")
                .addData("body", "Half price today")
                .build();
        assertTrue(new PushManagerImpl(app).acceptMessage(message));
        boolean download = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            download |= "com.quatefen.dprofiler.ACTION_DOWNLOAD_PERSONALIZE_AD".equals(sent.getAction());
        }
        assertTrue(download);

        Uri params = Uri.parse("content://" + app.getPackageName() + ".dprofiler.DprofilerProvider/personalize_ads_params");
        Cursor c = app.getContentResolver().query(params, null, "notification_id=?", new String[] {"n1"}, null);
        try {
            assertEquals(1, c.getCount());
        } finally {
            c.close();
        }

        receiveAndWork(new Intent("com.quatefen.dprofiler.ACTION_SCHEDULE_PERSONALIZE_AD"), new Runnable() {
            @Override
            public void run() {
                Cursor c = app.getContentResolver().query(Uri.parse("content://" + app.getPackageName()
                        + ".dprofiler.DprofilerProvider/personalize_ads_params"), new String[] {"status"},
                        "notification_id=?", new String[] {"n1"}, null);
                try {
                    assertTrue(c.moveToFirst());
                    assertEquals(1, c.getInt(0));
                } finally {
                    c.close();
                }
            }
        });
    }
}
