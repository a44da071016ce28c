/*
 * Shows the top-level settings menu from pref_setting. Tapping one of four keys starts the
 * matching sub-screen activity: consent, backup, help or inquiry. Other keys get only the default
 * handling.
 */
package jp.co.milarix.backup.ui.preference;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import jp.co.milarix.backup.R;

public class SettingActivity extends PreferenceActivity implements OnPreferenceChangeListener {
	
	private static final String TAG = SettingActivity.class.getSimpleName();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 11) {
			// onTouchisFinishを無効
			setFinishOnTouchOutside(false);
		}
		
		addPreferencesFromResource(R.xml.pref_setting);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false would veto any change routed to this listener.
		return false;		
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		String key = preference.getKey();
		// Each sub-screen is started with a plain startActivity, so no result comes back to this
		// menu.
		if ("screenConsent".equals(key)) {
			this.startActivity(new Intent(this, ConsentSettingActivity.class));
		} else if ("screenBackup".equals(key)) {
			this.startActivity(new Intent(this, BackupSettingActivity.class));
		} else if ("screenHelp".equals(key)) {
			this.startActivity(new Intent(this, HelpSettingActivity.class));
		} else if ("screenInquiry".equals(key)) {
			this.startActivity(new Intent(this, ContactSettingActivity.class));
		}
		
		// Every key, including those that start a sub-screen, still goes through the default
		// handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
}
