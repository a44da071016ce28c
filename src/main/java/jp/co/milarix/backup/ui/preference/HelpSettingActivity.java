/*
 * Shows the help screen from pref_help with three entries, each opening an OK-only dialog. The
 * about entry shows an asset text file in a scrollable, linkified view. The help entry renders an
 * asset HTML file in a WebView. The version entry shows the package's versionName.
 */
package jp.co.milarix.backup.ui.preference;

import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.AppUtil;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.util.Linkify;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.StorageUtil;

public class HelpSettingActivity extends PreferenceActivity implements OnPreferenceChangeListener {
	
	private static final String TAG = HelpSettingActivity.class.getSimpleName();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 11) {
			// onTouchisFinishを無効
			setFinishOnTouchOutside(false);
		}

		addPreferencesFromResource(R.xml.pref_help);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false would veto any change routed to this listener.
		return false;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		String key = preference.getKey();

		if ("show_about_jsbackup".equals(key)) {
			TextView tv = new TextView(this);
			// The asset path is "about/" plus a file name chosen by AppUtil for this context.
			tv.setText(BackupUtils.readAssetText(getAssets(), "about/"
					+ AppUtil.getAboutJSBackupTextFileName(this)));
			Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			ScrollView sv = new ScrollView(this);
			sv.addView(tv);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_about_jsbackup)
					.setView(sv)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.show();
		} else if ("show_help".equals(key)) {
			final WebView webview = new WebView(this);
			// Relative links and images in the help HTML resolve against the app's assets/html
			// folder through this base URL.
			String baseUrl = "file:///android_asset/html/";
			String content = BackupUtils.readAssetText(getAssets(), "help/"
					+ AppUtil.getHelpFileName(this, 10));
			webview.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_help)
					.setView(webview)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.show();
		} else if ("show_version_info".equals(key)) {
			// Stays null if the package lookup fails, in which case the dialog reads "Version:
			// null".
			String versionName = null;
			try {
				// Only versionName is used; the activities requested by GET_ACTIVITIES are
				// ignored.
				versionName = getPackageManager().getPackageInfo(
						getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_version_info)
					.setMessage("Version: " + versionName)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.show();
		}

		// Every key still goes through the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
}
