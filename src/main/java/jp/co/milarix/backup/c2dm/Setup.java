package jp.co.milarix.backup.c2dm;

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

}
