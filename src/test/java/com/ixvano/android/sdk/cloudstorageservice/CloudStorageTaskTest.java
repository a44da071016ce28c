package com.ixvano.android.sdk.cloudstorageservice;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixvano.android.sdk.cloudstorageservice.standin.CloudStorageServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTaskTest {

    private final CloudStorageServerStandIn server = new CloudStorageServerStandIn();
    private final List<Message> results = new ArrayList<Message>();
    private Application app;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        server.setAccessToken("token-1");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PrefKeys.PREF_KEY_SERVER_URL, server.getUrl()).commit();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private Message await() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no result", !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void uploadsAFileIntoANewFolderAndReadsItBack() throws Exception {
        assertEquals(0, ServiceInterface.setAccessToken(app, "token-1"));
        assertNotNull(ServiceInterface.createCloudStorageFolder(app, handler, 7, StorageData.getCloudTopFolder(), "backup"));
        Message created = await();
        assertEquals(Const.MSG_CLOUD_CREATE_FOLDER, created.what);
        assertEquals(Const.RET_OK, created.arg1);
        assertEquals(7, created.arg2);
        StorageData folder = (StorageData) created.obj;
        assertEquals("/backup", folder.getPath(1));

        byte[] bytes = "contacts.vcf content".getBytes("UTF-8");
        File file = new File(app.getCacheDir(), "contacts.vcf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        StorageData source = StorageData.getDeviceInfo(file.getAbsolutePath());
        assertTrue(new CloudRequest().requestTransfer(app, handler, 3, source, folder));
        Message uploaded = await();
        assertEquals(203, uploaded.what);
        assertEquals(Const.RET_OK, uploaded.arg1);
        assertEquals("/backup/contacts.vcf", source.getPath(1));
        assertArrayEquals(bytes, server.find("/backup/contacts.vcf").content);

        StorageData query = new StorageData();
        query.allocate(1);
        query.setFid(1, source.getFid(1));
        assertTrue(new CloudRequest().requestDeleteAll(app, handler, 4, new StorageData[] { query }));
        Message info = await();
        assertEquals(201, info.what);
        assertEquals(Const.RET_OK, info.arg1);
        assertEquals(bytes.length, query.getFileSize(1));
        assertEquals(HashEncoder.encode(bytes, HashEncoder.HASH_TYPE_SHA), query.getHash(1));
        assertEquals("contacts.vcf", query.getFileName(1));
    }

    @Test
    public void refusedTokenEndsInAccessTokenExpiration() throws Exception {
        ServiceInterface.setAccessToken(app, "expired");
        ServiceInterface.createCloudStorageFolder(app, handler, 9, StorageData.getCloudTopFolder(), "backup");
        Message refused = await();
        assertEquals(Const.MSG_CLOUD_CREATE_FOLDER, refused.what);
        assertEquals(Const.RET_ACCESSTOKEN_EXPIRATION, refused.arg1);
        assertEquals(9, refused.arg2);
        assertNull(server.find("/backup"));
        assertEquals(Arrays.asList(), results);
    }
}
