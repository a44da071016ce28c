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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DprofilerReceiverTest {

    private final ProfilerServerStandIn server = new ProfilerServerStandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        SdkSettings.setServerSdkUrl(app, server.getUrl());
        SdkSettings.setSdkEnabled(app, true);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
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

    @Test
    public void nothingRunsWhileTheSdkIsDisabled() {
        SdkSettings.setSdkEnabled(app, false);
        new DprofilerReceiver().onReceive(app, new Intent("com.quatefen.dprofiler.ACTION_LOCATION_TRANSMIT"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
