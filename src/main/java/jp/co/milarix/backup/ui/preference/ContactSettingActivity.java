/*
 * Shows the inquiry screen from pref_contact. One entry opens a mail composer to the support
 * address with a subject from resources. Another opens the FAQ page from a string resource in a
 * browser. When no app can handle either intent, an error dialog explains which kind of app is
 * needed.
 */
package jp.co.milarix.backup.ui.preference;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import jp.co.milarix.backup.R;

public class ContactSettingActivity extends PreferenceActivity implements OnPreferenceChangeListener {
	
	private static final String TAG = ContactSettingActivity.class.getSimpleName();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 11) {
			// onTouchisFinishを無効
			setFinishOnTouchOutside(false);
		}

		addPreferencesFromResource(R.xml.pref_contact);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false would veto any change routed to this listener.
		return false;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
				
		String key = preference.getKey();
		
		if ("show_contact".equals(key)) {
			try {
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
				Intent intent = new Intent(Intent.ACTION_SENDTO,  Uri.parse("mailto:support@company.example"));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_contact_mail_subject));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.title_error)
						.setMessage(R.string.message_enable_mail_app )
						.setPositiveButton(android.R.string.ok, null)
						.create();
				alertDialog.show();
			}
		} else if ("show_faq".equals(key)) {
			try {
				// The FAQ address comes from resources, so it can differ by locale.
				Uri uri = Uri.parse(getString(R.string.url_jsbackup_faq));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.title_error)
						.setMessage(R.string.message_not_enabled_any_browsers)
						.setPositiveButton(android.R.string.ok, null)
						.create();
				alertDialog.show();
			}
		}

		// Every key still goes through the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
}
