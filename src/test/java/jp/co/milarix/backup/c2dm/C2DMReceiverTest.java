package jp.co.milarix.backup.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.c2dm.standin.BookmarkServerStandIn;
import jp.co.milarix.backup.process.TableProvider;

/**
 * A push message reaches C2DMReceiver through the client library's receiver: the receiver fetches
 * the bookmarks of the message's hash id from the server, adds them to the browser's bookmarks and
 * tells the user.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	private final BookmarkServerStandIn server = new BookmarkServerStandIn();
	private Application app;

	@Before
	public void setUp() throws Exception {
		server.start();
		app = RuntimeEnvironment.getApplication();
		Prefs.get(app).edit().putString(Setup.KEY_SERVER_URL, server.getUrl()).commit();
		Robolectric.setupContentProvider(TableProvider.class, "browser");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void aPushedMessageAddsTheBookmarksOfItsHashId() throws Exception {
		server.addBookmark("h1", "Example", "https://example.com/");

		// the push service's broadcast for this app
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage(app.getPackageName()).addCategory(app.getPackageName()).putExtra("hashid", "h1"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric also hands it to firebase-iid's receiver (its filter names no category, which
		// a phone would not match), which starts the FCM messaging service by action
		if (started != null && started.getComponent() == null) {
			started = shadowOf(app).getNextStartedService();
		}
		assertNotNull(started);
		assertEquals(C2DMReceiver.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(C2DMReceiver.class, started).create().startCommand(0, 1);

		// the receiver works on its own thread; the notification comes after the bookmarks
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 500 && shadowOf(notifications).getNotification(1) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(shadowOf(notifications).getNotification(1));
		assertEquals("[h1]", server.getFetched().toString());
		String rows = "";
		Cursor c = app.getContentResolver().query(Uri.parse("content://browser/bookmarks"),
				new String[] { "title", "url", "bookmark" }, null, null, null);
		while (c.moveToNext()) {
			rows += c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + ";";
		}
		c.close();
		assertEquals("Example https://example.com/ 1;", rows);
	}
}
