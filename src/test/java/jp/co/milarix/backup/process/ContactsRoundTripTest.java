package jp.co.milarix.backup.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import jp.co.milarix.backup.AppDatabases;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;

/**
 * Contacts go from the contacts provider into the backup tables (the extractor chosen for the
 * device) and back (ContactsRestorer5, the restorer the name table gives from API level 5 on):
 * each raw contact comes back with its data rows tied to the new raw contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsRoundTripTest {

	private Context app;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppDatabases.setUp(app);
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		// a phone with no sync adapters installed: Robolectric's list is null until set
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
		resolver = app.getContentResolver();
	}

	@After
	public void tearDown() throws Exception {
		AppDatabases.clear();
	}

	private void insertContact(String name, String phone) {
		ContentValues raw = new ContentValues();
		raw.put(ContactsContract.RawContacts.DELETED, 0);
		raw.put(ContactsContract.RawContacts.STARRED, 1);
		long rawId = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
		ContentValues n = new ContentValues();
		n.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		n.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		n.put(ContactsContract.Data.DATA1, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, n);
		ContentValues p = new ContentValues();
		p.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		p.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		p.put(ContactsContract.Data.DATA1, phone);
		p.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, p);
	}

	/** Each data row as name-or-number of its raw contact, in raw contact and mimetype order. */
	private String contacts() {
		StringBuilder sb = new StringBuilder();
		Cursor raws = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, "_id");
		try {
			while (raws.moveToNext()) {
				Cursor data = resolver.query(ContactsContract.Data.CONTENT_URI, null,
						"raw_contact_id = ?", new String[] { raws.getString(raws.getColumnIndex("_id")) }, "mimetype");
				try {
					while (data.moveToNext()) {
						sb.append(data.getString(data.getColumnIndex("mimetype"))).append('|')
								.append(data.getString(data.getColumnIndex("data1"))).append('\n');
					}
				} finally {
					data.close();
				}
			}
		} finally {
			raws.close();
		}
		return sb.toString();
	}

	@Test
	public void contactsComeBackWithTheirDataAfterBackupAndRestore() throws Exception {
		insertContact("山田太郎", "09011112222");
		insertContact("Hanako", "0312345678");
		String before = contacts();
		assertEquals(4, before.split("\n").length);

		RoundTripContexts.TestBackupContext backup = new RoundTripContexts.TestBackupContext(app);
		ContactsExtractor extractor = ExtractorManager.getExtractor(backup, ContactsExtractor.class);
		assertNotNull(extractor);
		extractor.extract(backup);
		resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
		resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		assertEquals("", contacts());

		final BackupMetadata metadata = BackupMetadata.createFromDatabase(app, backup.getInternalDatabase());
		RoundTripContexts.TestRestoreContext restore = new RoundTripContexts.TestRestoreContext(app) {
			@Override
			public BackupMetadata getMetadata() {
				return metadata;
			}
		};
		ContactsRestorer restorer = RestorerManager.getRestorer(restore, ContactsRestorer.class);
		assertEquals("ContactsRestorer5", restorer.getClass().getSimpleName());
		restorer.restore(restore);

		assertEquals(before, contacts());
	}
}
