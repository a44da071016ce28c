/*
 * Runs the history, history-detail, restore-pattern and backup-setting DAOs against the app's real
 * SQLite schema under Robolectric. Every test writes rows, reads them back through the DAO or
 * repository, and checks the mapped DTO fields. Some rows are inserted as raw ContentValues into
 * t_history and t_history_detail, so the tests also pin the column names the readers rely on.
 * Databases are set up before each test and cleared after it, so each test starts from empty
 * tables.
 */
package jp.co.milarix.backup.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.milarix.backup.AppDatabases;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.repository.HistoryRepository;
import jp.co.milarix.backup.repository.RestorePatternRepository;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndSettingsDaoTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Must run before getHelper, because the helper is looked up from the databases registered
        // here.
        AppDatabases.setUp(RuntimeEnvironment.getApplication());
        db = DatabaseProvider.getHelper(false).getWritableDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the databases keeps rows from one test out of the counts and empty-list checks
        // of the next.
        AppDatabases.clear();
    }

    @Test
    public void writesAndReadsHistoryRows() {
        // The returned row id is checked later against the id field of the DTO that is read back.
        long id = HistoryV2Dao.insertHistory(db, "uid-1", 1, 2, 0, "backup.zip", 1234L, 1000L, 0L, 0, "ok", 1);
        // The return value is the number of rows changed for uid-1; the new value 55 later reads
        // back as elapsedTime.
        assertEquals(1, HistoryV2Dao.updateHistoryLong(db, "uid-1", 55L));

        List<HistoryDto> rows = HistoryV2Dao.findHistories(db, "uid-1");
        assertEquals(1, rows.size());
        HistoryDto h = rows.get(0);
        assertEquals(id, h.id);
        assertEquals("backup.zip", h.fileName);
        assertEquals(1234L, h.fileSize);
        assertEquals(55L, h.elapsedTime);
        assertEquals(1, h.fileExistFlag);

        // Deleting by uid returns the one row removed, after which the lookup yields an empty list
        // rather than null.
        assertEquals(1, HistoryV2Dao.deleteHistory(db, "uid-1"));
        assertTrue(HistoryV2Dao.findHistories(db, "uid-1").isEmpty());
    }

    @Test
    public void readsTheDetailRowsOfOneHistory() {
        // The same ContentValues is reused with only uid changed, so the second row matches the
        // first in every other column; only the uid filter can exclude it.
        ContentValues v = new ContentValues();
        v.put("uid", "uid-2");
        v.put("data_group_type", 1);
        v.put("data_type", 5);
        v.put("data_count", 12);
        v.put("data_size", 4096L);
        v.put("result_flag", 0);
        v.put("result_message", "done");
        db.insertOrThrow("t_history_detail", null, v);
        v.put("uid", "uid-other");
        db.insertOrThrow("t_history_detail", null, v);

        // Only the uid-2 row is expected, even though an identical row exists under uid-other.
        List<HistoryDetailDto> details = HistoryDetailDao.findHistoryDetails(db, "uid-2");
        assertEquals(1, details.size());
        assertEquals(5, details.get(0).dataType);
        assertEquals(12, details.get(0).dataCount);
        assertEquals(Long.valueOf(4096L), details.get(0).dataSize);
        assertEquals("done", details.get(0).resultMessage);
    }

    @Test
    public void readsTHistoryNewestFirstWithItsAccountFields() {
        // Two rows share storage type 14 with start times 1000 and 2000; a third row, type 1 at
        // 3000, is the newest overall.
        insertHistory("old", 14, 1000L, 0, "a@example.com");
        insertHistory("new", 14, 2000L, 1, null);
        insertHistory("other", 1, 3000L, 1, null);

        // Only type 14 rows come back, newest start first, so "new" (2000) precedes "old" (1000).
        List<HistoryDto> group = HistoryDao.findHistoriesByGroup(db, 14);
        assertEquals(2, group.size());
        assertEquals("new", group.get(0).uid);
        assertEquals(1, group.get(0).useIndexServer);
        // The null account of "new" is allowed, and the older row keeps its account name.
        assertEquals("a@example.com", group.get(1).onlineStorageAccountName);
        assertEquals(2, HistoryDao.countHistories(db, 14));

        // With no type filter, "other" (3000) comes first because it has the latest start time.
        assertEquals("other", HistoryRepository.listOrderByStartDateTimeDesc(db).get(0).uid);
        assertEquals(1000L, HistoryDao.findHistoryByKey(db, "old").startDatetime);
        // A uid that is absent yields null, not an exception.
        assertNull(HistoryDao.findHistoryByKey(db, "none"));
    }

    @Test
    public void writesAndReadsRestorePatterns() {
        RestorePatternDao.insert(db, "raw-7", "cal-2", 2, 3, 0, "com.google", "a@example.com");
        RestorePatternDao.insert(db, "raw-8", null, 1, 1, 0, "com.example", "b");

        // Exactly one of the two patterns changes; afterwards raw-7 reads back confirm result 4
        // next to its pattern 3.
        assertEquals(1, RestorePatternDao.updateFlagById(db, 3, 4));
        List<RestorePatternDto> all = RestorePatternDao.getAll(db);
        assertEquals(2, all.size());
        // getAll promises no order, so raw-7 is picked by its id rather than by its position.
        RestorePatternDto p = "raw-7".equals(all.get(0).id) ? all.get(0) : all.get(1);
        assertEquals("cal-2", p.calendarId);
        assertEquals(3, p.restorePattern);
        assertEquals(4, p.restorePatternUserConfirmResult);
        assertEquals("com.google", p.accountType);

        // the repository reads the same rows, the record id into id
        List<RestorePatternDto> listed = RestorePatternRepository.list(db);
        // Either position is accepted, for the same ordering reason.
        assertTrue("raw-7".equals(listed.get(0).id) || "raw-7".equals(listed.get(1).id));

        // deleteAll returns the number of removed rows, 2 here.
        assertEquals(2, RestorePatternDao.deleteAll(db));
        assertTrue(RestorePatternDao.getAll(db).isEmpty());
    }

    @Test
    public void writesAndReadsBackupSettingRows() {
        // The returned id is the _id key that updateName, findById and deleteById use.
        long id = BackupDao.insert(db, 1, 2, "daily", 1, 5000L, "ja_JP", 1, "secret");
        assertEquals(1, BackupDao.updateName(db, id, "weekly"));

        BackupDto b = BackupDao.findById(db, id);
        assertEquals(id, b._id);
        // Reads "weekly", so updateName replaced the "daily" given at insert.
        assertEquals("weekly", b.fileName);
        assertEquals(5000L, b.createDatetime);
        assertEquals("ja_JP", b.locale);
        assertEquals(1, b.useIndexServer);
        assertEquals("secret", b.password);
        assertEquals(1, BackupDao.findByType(db, 1).size());

        assertEquals(1, BackupDao.deleteById(db, id));
        // After the delete, a lookup by the same id gives null.
        assertNull(BackupDao.findById(db, id));
    }

    /**
     * Writes t_history directly with its column names, so the readers are tested against the
     * stored layout itself. A null account is stored as NULL.
     */
    private void insertHistory(String uid, int storageType, long start, int useIndexServer, String account) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("storage_type", storageType);
        v.put("start_datetime", start);
        v.put("use_indexserver", useIndexServer);
        v.put("sent", 0);
        v.put("online_storage_account_name", account);
        db.insertOrThrow("t_history", null, v);
    }
}
