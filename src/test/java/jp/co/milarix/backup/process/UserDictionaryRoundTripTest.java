/*
 * Checks that user dictionary words survive a backup and restore. setUp opens the app databases
 * and binds TableProvider to the UserDictionary authority, and tearDown clears the databases
 * again. The test adds two words and snapshots them with words(). It then extracts them into the
 * backup tables and empties the dictionary. Finally it restores the words and expects the same
 * snapshot.
 */
package jp.co.milarix.backup.process;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.AppDatabases;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.process.restorer.UserDictionaryRestorer;

/**
 * The words of the user dictionary go into the backup tables and back (UserDictionaryRestorer4,
 * loaded by name) with their locale and frequency.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDictionaryRoundTripTest {

	private Context app;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppDatabases.setUp(app);
		// This ties the dictionary URIs to TableProvider, so the inserts, queries and delete in
		// this test reach it through the resolver.
		Robolectric.setupContentProvider(TableProvider.class, UserDictionary.AUTHORITY);
		resolver = app.getContentResolver();
	}

	@After
	public void tearDown() throws Exception {
		AppDatabases.clear();
	}

	/**
	 * Every word gets APP_ID 0. Only the word, locale and frequency are compared after the round
	 * trip.
	 */
	private void insertWord(String word, String locale, int frequency) {
		ContentValues v = new ContentValues();
		v.put(UserDictionary.Words.WORD, word);
		v.put(UserDictionary.Words.LOCALE, locale);
		v.put(UserDictionary.Words.APP_ID, 0);
		v.put(UserDictionary.Words.FREQUENCY, frequency);
		resolver.insert(UserDictionary.Words.CONTENT_URI, v);
	}

	/**
	 * Returns one "word|locale|frequency" line per row, sorted by word, so the order in which the
	 * restore writes rows does not affect the comparison. For example, the row backup, en_US, 128
	 * gives "backup|en_US|128\n", and an empty table gives "".
	 */
	private String words() {
		Cursor c = resolver.query(UserDictionary.Words.CONTENT_URI, null, null, null, "word");
		StringBuilder sb = new StringBuilder();
		try {
			while (c.moveToNext()) {
				sb.append(c.getString(c.getColumnIndex("word"))).append('|')
						.append(c.getString(c.getColumnIndex("locale"))).append('|')
						.append(c.getInt(c.getColumnIndex("frequency"))).append('\n');
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	@Test
	public void wordsComeBackEqualAfterBackupAndRestore() throws Exception {
		insertWord("単語帳", "ja_JP", 250);
		insertWord("backup", "en_US", 128);
		String before = words();

		RoundTripContexts.TestBackupContext backup = new RoundTripContexts.TestBackupContext(app);
		ExtractorManager.getExtractor(backup, UserDictionaryExtractor.class).extract(backup);
		// Emptying the dictionary shows that rows read after the restore came from the backup
		// tables, not from the rows inserted above.
		resolver.delete(UserDictionary.Words.CONTENT_URI, null, null);
		assertEquals("", words());

		RoundTripContexts.TestRestoreContext restore = new RoundTripContexts.TestRestoreContext(app);
		RestorerManager.getRestorer(restore, UserDictionaryRestorer.class).restore(restore);

		// Equal strings mean each word came back with its locale and frequency, and that no row
		// was added or lost.
		assertEquals(before, words());
	}
}
