/*
 * Handles push registration and push messages. Registration results go to DeviceRegistrar. A
 * message carrying a hashid triggers an HTTP GET to the configured server, and each bookmark in
 * the returned JSON array is inserted through the bookmarks restorer. Each successful insert posts
 * a notification whose tap intent comes back to this same service with a cancel action.
 * onHandleIntent intercepts that action before the base receiver sees it and passes every other
 * intent on.
 */
package jp.co.milarix.backup.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Iterator;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class C2DMReceiver extends C2DMBaseReceiver {

	public C2DMReceiver() {
		super(Setup.SENDER_ID);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		// The fresh registration ID goes straight to the server registrar; nothing is stored here.
		DeviceRegistrar.registerWithServer(context, registrationId);
	}

	@Override
	public void onUnregistered(Context context) {
		SharedPreferences prefs = Prefs.get(context);
		// getString returns null when no ID was ever saved, and that null is passed on to
		// unregisterWithServer as is.
		String deviceRegistrationID = prefs.getString("deviceRegistrationID", null);
		DeviceRegistrar.unregisterWithServer(context, deviceRegistrationID);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i("C2DMReceiver", "onMessage");
		// Errors are only logged and announced with a UI-update broadcast; no retry happens here.
		context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI"));
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Log.i("C2DMReceiver", "onMessage");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Only a message whose extras hold a non-null hashid leads to a fetch; any other
			// message is logged and dropped.
			String hashid = (String) extras.get("hashid");
			if (hashid != null) {
				Log.i("C2DMReceiver", "hashid:" + hashid);
				GetBookmark(context, hashid);
			}
		}
	}

	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks and returns it as one string, or an
	 * empty string when the stream is null.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		String string = "";
		if (is != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// Closing in finally releases the stream even when reading or decoding throws; the
				// exception still propagates to the caller.
				is.close();
			}
			string = writer.toString();
		}
		return string;
	}

	/**
	 * Every bookmark notification shares this id, so a later insert in the same batch replaces the
	 * earlier notification instead of stacking; the cancel intent carries the same value.
	 */
	private static final int NOTIFICATION_ID_RECEIVED = 1;

	private void GetBookmark(Context context, String hashid) {
		try {
			// For example hashid "a b" becomes base + "/API?hashid=a+b"; the base comes from the
			// push preferences or falls back to PROD_URL.
			String locationFeed = Setup.getServerUrl(context) + "/API?hashid=" + URLEncoder.encode(hashid, "UTF-8");
			HttpParams Params = new BasicHttpParams();
			// Connecting may take up to 10 s and each socket read up to 2 s; a read timeout
			// surfaces as SocketTimeoutException and is only logged.
			HttpConnectionParams.setConnectionTimeout(Params, 10000);
			HttpConnectionParams.setSoTimeout(Params, 2000);
			HttpClient objHttp = new DefaultHttpClient(Params);
			HttpGet objGet = new HttpGet(locationFeed);
			HttpResponse objResponse = objHttp.execute(objGet);
			// Only status 200 is handled; any other status falls through the switch and the method
			// returns without logging.
			switch (objResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				try {
					InputStream objStream = objResponse.getEntity().getContent();
					String json = convertStreamToString(objStream);
					Log.i("C2DMReceiver", json);
					JsonParser parser = new JsonParser();
					// A body that is not a JSON array makes getAsJsonArray throw, and the inner
					// catch logs it, so nothing is inserted.
					JsonArray json_array = parser.parse(json).getAsJsonArray();
					Iterator<JsonElement> iterator = json_array.iterator();
					RestoreContext restoreContext = RestoreContext.create(context);
					// The restorer is looked up once per response; if it is null, the elements are
					// still parsed but none is inserted or notified.
					BookmarksRestorer restorer = RestorerManager.getRestorer(restoreContext, BookmarksRestorer.class);
					while (iterator.hasNext()) {
						JsonElement json_element = iterator.next();
						Gson gson = new Gson();
						BookmarkDetail bookmarkDetail = gson.fromJson(json_element, BookmarkDetail.class);
						if (restorer != null) {
							Uri uri = restorer.insertBookmark(restoreContext, bookmarkDetail.title, bookmarkDetail.url);
							Log.d("C2DMReceiver", String.format("new bookmark uri=%s", uri));
							// A null URI means the insert produced no row, so no notification is
							// posted for that bookmark.
							if (uri != null) {
								NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								// The tap intent targets this service itself with the cancel
								// action, so onHandleIntent removes the notification instead of
								// opening a screen.
								Intent closeIntent = new Intent(C2DMReceiver.this, getClass());
								closeIntent.setAction(ACTION_CANCEL_NOTIFICATION);
								closeIntent.putExtra(EXTRA_NOTIFICATION_ID_RECEIVED, NOTIFICATION_ID_RECEIVED);
								PendingIntent closePendingIntent = PendingIntent.getService(C2DMReceiver.this, 0,
										closeIntent, PendingIntent.FLAG_IMMUTABLE);
								Notification notification = new NotificationCompat.Builder(C2DMReceiver.this, "channel_id_default")
										.setSmallIcon(R.drawable.icon)
										.setTicker(getString(R.string.c2dm_received))
										.setWhen(System.currentTimeMillis())
										.setContentTitle(getString(R.string.app_name))
										.setContentText(getString(R.string.c2dm_received))
										.setContentIntent(closePendingIntent).build();
								notificationManager.notify(NOTIFICATION_ID_RECEIVED, notification);
							}
						}
					}
				} catch (Exception e) {
					// Any failure while reading, parsing or inserting stops the rest of the batch;
					// bookmarks inserted before the failure stay.
					Log.e("C2DMReceiver", "failed to receive bookmark.", e);
				}
				break;
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so its clause must come before the general
			// IOException clause to compile.
			Log.i("C2DMReceiver", e.getMessage());
		} catch (IOException e) {
			Log.i("C2DMReceiver", e.getMessage());
		}
	}

	/**
	 * The fully qualified class name prefix keeps this action string and the extra key below
	 * specific to this class.
	 */
	private static final String ACTION_CANCEL_NOTIFICATION = C2DMReceiver.class.getName()
			+ ".ACTION_CANCEL_NOTIFICATION";
	private static final String EXTRA_NOTIFICATION_ID_RECEIVED = C2DMReceiver.class.getName()
			+ ".EXTRA_NOTIFICATION_ID_RECEIVED";

	@Override
	public void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_CANCEL_NOTIFICATION.equals(action)) {
			// -1 marks a missing extra; only a real id leads to a cancel.
			int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID_RECEIVED, -1);
			if (id != -1) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(id);
			}
		} else {
			// Every other intent, including registration and message intents, goes to the base
			// class handling.
			super.onHandleIntent(intent);
		}
	}

}
