/*
 * Shows the backup settings from pref_backup. The "sdcard_path" entry shows the current storage
 * path as its summary. Tapping it opens a folder chooser: SelectExternalDirectoryDialogActivity
 * with request code 5 on API 19 and later, or SelectSDCardPathActivity with request code 4, seeded
 * with the current summary, on older versions. onActivityResult copies the chosen path into the
 * summary. The media-scan check box is disabled from KitKat on. On API 8 to 10, turning it on
 * shows a toast.
 */
package jp.co.milarix.backup.ui.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ZipEncodingPreference;
import jp.co.milarix.backup.ui.activities.selector.SelectExternalDirectoryDialogActivity;
import jp.co.milarix.backup.ui.activities.selector.SelectSDCardPathActivity;
import jp.co.milarix.backup.util.StorageUtil;

public class BackupSettingActivity extends PreferenceActivity implements OnPreferenceChangeListener {
	
	private static final String TAG = BackupSettingActivity.class.getSimpleName();
	
	// 指定のSDカードパス
	private Preference pathPreference;
	private CheckBoxPreference mediaScanPreference;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setFinishOnTouchOutside exists only from API 11, hence this guard.
		if (Build.VERSION.SDK_INT >= 11) {
			// onTouchisFinishを無効
			setFinishOnTouchOutside(false);
		}

		addPreferencesFromResource(R.xml.pref_backup);

		pathPreference = findPreference("sdcard_path");
		mediaScanPreference = (CheckBoxPreference) findPreference("pref_do_media_scan");

		// The first summary comes from StorageUtil. Afterwards, only the chooser results change
		// it.
		String summary = StorageUtil.getSdCardDirectory().getPath();
		pathPreference.setSummary(summary);
		pathPreference.setOnPreferenceChangeListener(this);
		mediaScanPreference.setOnPreferenceChangeListener(this);
		
		// KITKAT is API 19, so from that version on the box is greyed out and its summary explains
		// why.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mediaScanPreference.setEnabled(false);
			mediaScanPreference.setSummary(R.string.message_media_scan_can_not_be_used);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 4 is the older chooser, which returns its path under its own
		// EXTRA_SELECTED_FOLDER_PATH constant. A cancelled result leaves the summary as it was.
		case 4:
			if (resultCode == RESULT_OK) {
				Bundle extra = data.getExtras();
				if (null != extra) {
					final String path = extra.getString(SelectSDCardPathActivity.EXTRA_SELECTED_FOLDER_PATH);
					pathPreference.setSummary(path);
				}
			}
			break;
		// Request code 5 is the API 19 and later chooser, which returns its path under the literal
		// key "EXTRA_SELECTED_PATH".
		case 5:
			if (resultCode == RESULT_OK) {
				Bundle extra = data.getExtras();
				if (null != extra) {
					final String path = extra.getString("EXTRA_SELECTED_PATH");
					pathPreference.setSummary(path);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 7:
			// Dialog id 7 is a progress dialog that the user cannot dismiss with Back.
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.title_connect_server);
			dialog.setMessage(getString(R.string.message_wait));
			dialog.setCancelable(false);
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		String key = preference.getKey();

		if ("sdcard_path".equals(key)) {
			// This threshold, API 19, matches the KITKAT check in onCreate.
			if (Build.VERSION.SDK_INT >= 19) {
				Intent intent = new Intent(this, SelectExternalDirectoryDialogActivity.class);
				startActivityForResult(intent, 5);
			} else {
				Intent intent = new Intent(this, SelectSDCardPathActivity.class);
				// Seeding the chooser from the summary opens it at whatever path the screen
				// currently shows.
				intent.putExtra(SelectSDCardPathActivity.EXTRA_INITIAL_FOLDER_PATH, pathPreference.getSummary().toString());
				startActivityForResult(intent, 4);
			}
		} else if ("show_temporary_file_description".equals(key)) {
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.message_about_temporary_file));
			// Linkify makes web addresses and email addresses in the explanation tappable.
			Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			
			ScrollView sv = new ScrollView(this);
			sv.addView(tv);
			
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.title_temporary_file_description))
					.setView(sv)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.show();
		} else if ("limit_apk_one".equals(key)) {
		} else if ("not_leave_temporary".equals(key)) {
		}
		
		// Every key, including the two empty branches, still goes through the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("zip_encoding")) {
			// The summary shows the entry label for the new value instead of the raw stored value.
			preference.setSummary(((ZipEncodingPreference) preference).getEntryForValue(newValue.toString()));
		} else if (key.equals("pref_do_media_scan")) {
			// FROYO to GINGERBREAD_MR1 is API 8 to 10, inclusive. Within that range a toast
			// appears only when the box is turned on.
			if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT
					&& Build.VERSION_CODES.GINGERBREAD_MR1 >= Build.VERSION.SDK_INT) {
				if ((Boolean) newValue) {
					Toast.makeText(this, R.string.message_do_media_scan_on, Toast.LENGTH_LONG).show();
				}
			}
		}
		// Returning true lets every change be stored.
		return true;
	}
	
}
