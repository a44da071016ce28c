package jp.co.milarix.backup.ui.activities.galapagos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

/**
 * A feature phone's exported files go through the progress screen as the galapagos restore menu
 * starts it, into the phone's providers; the result screen gets the counts.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreGalapagosDataProgressActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(TableProvider.class, android.provider.CalendarContract.AUTHORITY);
		Robolectric.setupContentProvider(TableProvider.class, "browser");
	}

	private File file(String name, String text) throws Exception {
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.replace("\n", "\r\n").getBytes("Shift_JIS"));
		} finally {
			out.close();
		}
		return file;
	}

	/** Starts the progress screen with the intent the menu sends, runs its task to the end. */
	private Intent restore(OnMemoryGalapagosRestoreInfo info) throws Exception {
		Intent intent = new Intent(app, RestoreGalapagosDataProgressActivity.class);
		intent.putExtra(RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO, info);
		intent.putExtra("EXTRA_ACCOUNT", (android.os.Parcelable) null);
		intent.putExtra("EXTRA_CALENDAR", (android.os.Parcelable) null);
		ActivityController<RestoreGalapagosDataProgressActivity> controller =
				Robolectric.buildActivity(RestoreGalapagosDataProgressActivity.class, intent).setup();
		RestoreGalapagosDataProgressActivity activity = controller.get();
		long until = System.currentTimeMillis() + 60000L;
		while (!activity.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(20);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(RestoreGalapagosDataResultActivity.class.getName(), result.getComponent().getClassName());
		return result;
	}

	private String rows(Uri uri, String order, String... columns) {
		Cursor c = app.getContentResolver().query(uri, null, null, null, order);
		StringBuilder sb = new StringBuilder();
		try {
			while (c.moveToNext()) {
				for (String column : columns) {
					sb.append(c.getString(c.getColumnIndexOrThrow(column))).append('|');
				}
				sb.append('\n');
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	private static String text(android.view.View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void docomoVCardContactsGoIntoTheContactsProvider() throws Exception {
		File vcf = file("contacts.vcf", "BEGIN:VCARD\nVERSION:2.1\nN;CHARSET=SHIFT_JIS:山田;太郎;;;\n"
				+ "TEL;CELL:09011112222\nTEL;HOME:0312345678\nEND:VCARD\n"
				+ "BEGIN:VCARD\nVERSION:2.1\nN:Hanako;;;;\nEMAIL;INTERNET:hanako@example.com\nEND:VCARD\n");
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
		info.setFiles(new File[] { vcf }, null, null, null);

		Intent result = restore(info);

		assertEquals("vnd.android.cursor.item/name|山田|\n"
				+ "vnd.android.cursor.item/phone_v2|09011112222|\n"
				+ "vnd.android.cursor.item/phone_v2|0312345678|\n"
				+ "vnd.android.cursor.item/email_v2|hanako@example.com|\n"
				+ "vnd.android.cursor.item/name|Hanako|\n",
				rows(ContactsContract.Data.CONTENT_URI, "raw_contact_id, mimetype", "mimetype", "data1"));
		// the result screen shows the item with its counts (failures: successes)
		RestoreGalapagosDataResultActivity screen =
				Robolectric.buildActivity(RestoreGalapagosDataResultActivity.class, result).setup().get();
		assertTrue(screen.isSuccess());
		android.view.ViewGroup table = screen.findViewById(jp.co.milarix.backup.R.id.layout_result_detail);
		assertEquals(1, table.getChildCount());
		assertEquals("FOMA contacts", text(table.getChildAt(0), jp.co.milarix.backup.R.id.txt_item));
		assertEquals("0: 2", text(table.getChildAt(0), jp.co.milarix.backup.R.id.txt_count));
	}
}
