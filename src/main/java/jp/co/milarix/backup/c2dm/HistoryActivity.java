package jp.co.milarix.backup.c2dm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import jp.co.milarix.backup.R;

/**
 * The push state that the C2DM client keeps (the debug menu's "C2DM" item of the older main
 * menus): the account the phone is registered for, its registration id and the push server.
 */
public class HistoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c2dm_history);
		SharedPreferences prefs = Prefs.get(this);
		((TextView) findViewById(R.id.account)).setText(prefs.getString(Prefs.KEY_ACCOUNT_NAME, ""));
		((TextView) findViewById(R.id.registration_id)).setText(prefs.getString("deviceRegistrationID", ""));
		((TextView) findViewById(R.id.server)).setText(Setup.getServerUrl(this));
	}
}
