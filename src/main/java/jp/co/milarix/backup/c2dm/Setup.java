package jp.co.milarix.backup.c2dm;

import android.content.Context;

/**
 * Constants for push registration and for the server that bookmark requests are sent to.
 */
public class Setup {

	// This is the sender ID for this program.
	public static final String SENDER_ID = "push-sender@mail.example";

	// Put the name of your App Engine instance here.
	private static final String APP_NAME = "backup-service";

	// Set up the URL to the server.
	public static final String PROD_URL = "https://backup-service.example";

	/** Key of the setting that points the push settings at another server than PROD_URL. */
	public static final String KEY_SERVER_URL = "serverUrl";

	/** The server's URL: the setting KEY_SERVER_URL of the push settings, PROD_URL by default. */
	public static String getServerUrl(Context context) {
		return Prefs.get(context).getString(KEY_SERVER_URL, PROD_URL);
	}

}
