package jp.co.milarix.backup.history;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.CommonCloudCertificationActivity;
import jp.co.milarix.backup.cloudapi.sugarsync.standin.SugarSyncServerStandIn;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupItemInfo;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.UploadTaskInfo;
import jp.co.milarix.backup.util.UploadTaskState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SugarSync history of the older storage type 5: after signing in to the account on the
 * SugarSync stand-in, its backup folder lists the backups an older version uploaded there, and one
 * of them downloads and comes into the backup history, as the older restore menu does it.
 */
@RunWith(RobolectricTestRunner.class)
public class SugarSyncHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SugarSyncServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new SugarSyncServerStandIn(app);
        server.startServing();
        server.addUser("user@example.com", "secret", 1L << 30);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A backup archive of one contact, as the app writes it. */
    private File backup() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        AgreementManager.JSBACKUP.agree(app);
        org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppUtil.getRootDirectoryOf(1), 1000000, 500000, 500000);
        for (String authority : new String[] {CalendarContract.AUTHORITY, CallLog.AUTHORITY, ContactsContract.AUTHORITY,
                "sms", "browser", MediaStore.AUTHORITY}) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.DELETED, 0);
        long rawId = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw)
                .getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.Data.DATA1, "Taro");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        long backupId = BackupMenuUtil2.addBackupHistory(app, db, 1, "20120304050607", 0);
        BackupMenuUtil2.saveDataTypeCounts(app, db, backupId, 0);
        // no media on this phone
        MediaListCache.setImages(new ArrayList<BackupItemInfo>());
        MediaListCache.setAudio(new ArrayList<UploadTaskState>());
        MediaListCache.setVideos(new ArrayList<UploadTaskInfo>());
        BackupMenuUtil2.saveImageRecords(db, backupId);
        BackupMenuUtil2.saveAudioRecords(db, backupId);
        BackupMenuUtil2.saveVideoRecords(db, backupId);
        ContentValues selected = new ContentValues();
        selected.put("selected_flag", 1);
        assertEquals(1, db.update("t_backup_standard_app_data", selected, "backup_id = ? AND data_type = 1",
                new String[] {Long.toString(backupId)}));
        Intent intent = new Intent(app, BackupService.class);
        intent.putExtra("backup_id", (Long) backupId);
        intent.putExtra("storage_type", 1);
        intent.putExtra("EXTRA_COMPRESSION_CONFIRM", false);
        Robolectric.buildService(BackupService.class, intent).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 60000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "BackupService".equals(t.getName()))
                && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BackupDto dto = BackupDao.findById(db, backupId);
        File zip = AppUtil.getLocalAppFile(1, dto.fileName);
        assertTrue(zip.getPath(), zip.isFile());
        return zip;
    }

    @Test
    public void listsTheBackupsOfTheAccountAndDownloadsOne() throws Exception {
        File zip = backup();
        byte[] data = Files.readAllBytes(zip.toPath());
        // an older version's uploads: the pair of one backup, and one of another name
        server.putFile("user@example.com", "jsbackup/20120304050607_app_data.zip", data);
        server.putFile("user@example.com", "jsbackup/20120304050607_media.zip", new byte[10]);
        server.putFile("user@example.com", "jsbackup/renamed.zip", new byte[20]);
        server.putFile("user@example.com", "jsbackup/notes.txt", new byte[30]);
        try {
            new SugarSyncHistory().getHistory(app);
            fail("listed without signing in");
        } catch (OnlineStorageHistory.OnlineStorageException expected) {
        }

        // the SugarSync sign-in screen of the older storage settings saves the account's sign-in
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CommonCloudCertificationActivity signIn = Robolectric.buildActivity(CommonCloudCertificationActivity.class,
                new Intent(app, CommonCloudCertificationActivity.class).putExtra("storage_type", 5)).setup().get();
        ((EditText) signIn.findViewById(R.id.edt_login_id)).setText("user@example.com");
        ((EditText) signIn.findViewById(R.id.edt_password)).setText("secret");
        signIn.findViewById(R.id.btn_settle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        List<OnlineStorageHistory> history = new SugarSyncHistory().getHistory(app);

        assertEquals(2, history.size());
        OnlineStorageHistory pair = history.get(0).fileName.equals("renamed") ? history.get(1) : history.get(0);
        assertEquals("20120304050607", pair.fileName);
        assertTrue(pair.hasBothFile());
        assertEquals(data.length, pair.appFile.fileSize);
        assertTrue(pair.createFileDateTime > 0);

        // a phone that has neither the file nor its history
        zip.delete();
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        db.delete("t_history", null, null);
        db.delete("t_history_detail", null, null);
        OnlineStorageDownload.DownloadInfo info = new SugarSyncDownload(app).download(app, pair);

        assertArrayEquals(data, Files.readAllBytes(info.appFile.toPath()));
        assertNotNull(info.uid);
        Cursor c = db.rawQuery(
                "SELECT COUNT(*) FROM t_history WHERE uid = ?", new String[] {info.uid});
        try {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        } finally {
            c.close();
        }
    }
}
