/*
 * Runs AccountStore against an in-memory SQLite database created fresh for each test, so row ids
 * start at 1 and no rows carry over between tests. Entries are keyed by account type and login:
 * create returns the new row id, or -1 for a type and login pair that already exists. The test
 * expects getAsValues to return one type's rows in the order they were created.
 */
package jp.co.milarix.security;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account store saves, changes, reads back and removes login entries per account type.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

	private SQLiteDatabase db;

	@Before
	public void open() {
		// A null path gives an in-memory database, and createStore must make the table before any
		// other AccountStore call.
		db = SQLiteDatabase.create(null);
		AccountStore.createStore(db);
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void accountsAreSavedAndLoadedPerType() {
		assertEquals(1L, AccountStore.create(db, "dropbox", "alice", "pw1"));
		AccountStore.create(db, "dropbox", "bob", "pw2");
		AccountStore.create(db, "sugarsync", "alice", "pw3");
		// The same login for the same type is refused.
		assertEquals(-1L, AccountStore.create(db, "dropbox", "alice", "other"));

		List<ContentValues> dropbox = AccountStore.getAsValues(db, "dropbox");
		assertEquals(2, dropbox.size());
		assertEquals("alice", dropbox.get(0).getAsString(AccountsColumns.LOGIN_ID.name));
		assertEquals("pw1", dropbox.get(0).getAsString(AccountsColumns.PASSWD.name));
		assertEquals("bob", dropbox.get(1).getAsString(AccountsColumns.LOGIN_ID.name));

		// Update names only the type, so the single sugarsync entry changes from alice to carol;
		// it returns the number of changed rows.
		assertEquals(1, AccountStore.update(db, "sugarsync", "carol", "pw4"));
		List<ContentValues> sugarsync = AccountStore.getAsValues(db, "sugarsync");
		assertEquals("carol", sugarsync.get(0).getAsString(AccountsColumns.LOGIN_ID.name));
		assertEquals("pw4", sugarsync.get(0).getAsString(AccountsColumns.PASSWD.name));

		assertEquals(1, AccountStore.delete(db, "dropbox", "bob"));
		assertEquals(1, AccountStore.getAsValues(db, "dropbox").size());
		// Delete without a type removes every remaining row: one dropbox plus one sugarsync makes
		// 2.
		assertEquals(2, AccountStore.delete(db));
	}
}
