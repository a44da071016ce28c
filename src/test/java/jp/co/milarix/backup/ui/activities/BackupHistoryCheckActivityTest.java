package jp.co.milarix.backup.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.AccountDataCacheDao;
import jp.co.milarix.backup.dao.BackupDataCacheDao;
import jp.co.milarix.backup.model.BackupHistoryCacheModel;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupHistoryCheckActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The backup menu's history item opens the history screen, which shows what the cache tables hold. */
    @Test
    public void historyMenuOpensTheScreenShowingTheCachedLastBackup() {
        AgreementVersion.CONSENT.saveVersion(app);
        // what the top screen would ask for first
        shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
        // the last backup as the cloud refresh leaves it: contacts (group 2, type 1) were backed
        // up, 3 images lie in the cloud, one Dropbox account uses 1 GiB of 4 GiB
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        BackupDataCacheDao.insert(db, 2, 1, 120);
        BackupDataCacheDao.insert(db, 8, 0, 3);
        AccountDataCacheDao.insert(db, 4, "taro", 1L << 30, 4L << 30);
        BackupHistoryCacheModel.cacheLastBackupTime(app, 1700000000000L);

        BackupAndRestoreMainMenuActivity menu = Robolectric.buildActivity(BackupAndRestoreMainMenuActivity.class).setup().get();
        menu.onClickMenuBackupHistoryCheck();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BackupHistoryCheckActivity.class.getName(), next.getComponent().getClassName());

        BackupHistoryCheckActivity screen = Robolectric.buildActivity(BackupHistoryCheckActivity.class, next).setup().get();
        assertFalse(screen.isFinishing());
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.toolbar).getParent();
        // contacts stand out in the backed-up categories, the calendar does not (binding_7, binding_8)
        assertEquals(ContextCompat.getColor(app, R.color.text_dark_normal), ((TextView) content.getChildAt(7)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.text_dark_disabled), ((TextView) content.getChildAt(8)).getCurrentTextColor());
        // the image row: 3 in the cloud of the images on the phone (none here)
        TextView images = (TextView) content.getChildAt(20);
        assertEquals(app.getString(R.string.label_confirm_status_format_count_image, 3, 0), images.getText().toString());

        RecyclerView accounts = (RecyclerView) screen.findViewById(R.id.account_data_recycler_view);
        assertEquals(1, accounts.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = accounts.getAdapter().createViewHolder(accounts, 0);
        accounts.getAdapter().bindViewHolder(row, 0);
        assertEquals(app.getString(R.string.message_backup_history_check_account,
                app.getString(R.string.label_storage_type_dropbox), "taro"), text(row.itemView, R.id.account));
        assertEquals("1GB/4GB", text(row.itemView, R.id.capacity));
        assertEquals(app.getString(R.string.message_backup_history_check_remains, 75), text(row.itemView, R.id.remains));
    }

    /**
     * Refresh clears the cache before it fetches; without a cloud sign-in nothing is fetched, so the
     * screen drops the old last backup instead of showing it again.
     */
    @Test
    public void refreshWithoutCloudSignInDropsTheOldCache() {
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        BackupDataCacheDao.insert(db, 2, 1, 120);
        BackupDataCacheDao.insert(db, 8, 0, 3);
        BackupHistoryCacheModel.cacheLastBackupTime(app, 1700000000000L);
        Intent intent = new Intent().setClassName(app, BackupHistoryCheckActivity.class.getName());
        BackupHistoryCheckActivity screen = Robolectric.buildActivity(BackupHistoryCheckActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.toolbar).getParent();
        assertEquals(View.VISIBLE, content.getChildAt(19).getVisibility());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the task's background work at once
        shadowOf(screen).clickMenuItem(R.id.btn_refresh);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BackupHistoryCacheModel.getStandardAppData(db).isEmpty());
        assertTrue(BackupHistoryCacheModel.c(db).isEmpty());
        assertEquals(-1L, BackupHistoryCacheModel.a(app));
        assertEquals(View.GONE, content.getChildAt(19).getVisibility());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
