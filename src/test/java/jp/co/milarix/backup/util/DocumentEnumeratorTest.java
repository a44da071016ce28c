package jp.co.milarix.backup.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The documents the backup counts and backs up in full are the media store's file rows of the
 * document types (DocumentEnumerator.create loads the enumerator by name).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentEnumeratorTest {

	/** Stands in for the media store's file table: every uri of the authority is that table. */
	public static class MediaFilesProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
					+ " _size INTEGER, mime_type TEXT, title TEXT, media_type INTEGER, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return db.delete("files", selection, selectionArgs);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return db.update("files", values, selection, selectionArgs);
		}
	}

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaFilesProvider.class, MediaStore.AUTHORITY);
		insertFile("/storage/emulated/0/Documents/report.epub", 1200, "application/epub+zip");
		insertFile("/storage/emulated/0/Books/novel.epub", 800, "application/epub+zip");
		insertFile("/storage/emulated/0/DCIM/photo.jpg", 5000, "image/jpeg");
	}

	private void insertFile(String path, long size, String mimeType) {
		ContentValues v = new ContentValues();
		v.put("_data", path);
		v.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
		v.put("_size", size);
		v.put("mime_type", mimeType);
		app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
	}

	@Test
	public void documentsAreCountedWithTheirSizeAndImagesAreNot() {
		BackupSizeCalculator.CountAndSize cs = new BackupSizeCalculator(app, null).documentCountAndSize(1L, 1);
		assertEquals(2, cs.count);
		assertEquals(2000L, cs.size);
	}

	@Test
	public void aFullDocumentBackupTakesOnlyTheDocumentsUnderTheStorageRoots() {
		Cursor c = DocumentEnumerator.create().getDocumentsFull(app, "external",
				java.util.Collections.singletonList("/storage/emulated/0/Documents"));
		try {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("/storage/emulated/0/Documents/report.epub", c.getString(0));
		} finally {
			c.close();
		}
	}

	/** A document saved without an extension (the media store knows its type) is listed under its whole name. */
	@Test
	public void aDocumentWhoseNameHasNoDotIsListedUnderItsWholeName() {
		insertFile("/storage/emulated/0/Download/invoice", 300, "application/pdf");

		String title = null;
		for (DocumentInfo info : DocumentEnumerator.create().createDocumentInfoList(app, 1)) {
			if ("/storage/emulated/0/Download/invoice".equals(info.getPath())) {
				title = info.getTitle();
			}
		}
		assertEquals("invoice", title);
	}
}
