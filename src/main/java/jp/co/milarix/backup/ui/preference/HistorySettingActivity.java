/*
 * Builds the history settings screen from pref_history and fills the "category_servers" group to
 * match the stored index account type. Type 390 shows delete, account check, server URL and
 * abolition notice. Type 300 shows delete, server URL and abolition notice. No type shows only the
 * URL and the notice, and any other type throws InternalError. Taps are dispatched by preference
 * key to a browser, the account screen, the delete confirmation (request code 51) or an alert.
 */
package jp.co.milarix.backup.ui.preference;

import jp.co.milarix.backup.util.AppUtil;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.IndexTempAccountActivity;
import jp.co.milarix.backup.ui.activities.custom.CsConfirmDeleteHistoryActivity;
import jp.co.milarix.backup.util.BackupUtils;

public class HistorySettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	
	private static final String TAG = HistorySettingActivity.class.getSimpleName();
	
	private PreferenceCategory categoryServers;
	/**
	 * These references are kept because updateServerPreferences removes every item from the
	 * category. After that, findPreference would no longer find them, so they can only be added
	 * back through these fields.
	 */
	private Preference showIndexServerUrlPref;
	private Preference checkIndexServerAccountPref;
	private Preference indexServerDeleteDataPref;
	private Preference showHistoryServerAbolitionPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setFinishOnTouchOutside exists only from Honeycomb on, so the guard skips the call on
		// older versions. Where it runs, a touch outside does not close the screen.
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			setFinishOnTouchOutside(false);
		}

		addPreferencesFromResource(R.xml.pref_history);
		
		categoryServers = (PreferenceCategory) findPreference("category_servers");

		// preferenceアイテムを取得
		showIndexServerUrlPref			= findPreference("show_index_server_url");
        checkIndexServerAccountPref		= findPreference("check_indexserver_account");
        indexServerDeleteDataPref		= findPreference("index_server_delete_data");
        showHistoryServerAbolitionPref  = findPreference("show_history_server_abolition");
        
        // This must run after the lookups, because it empties the category that holds those
        // preferences.
        updateServerPreferences();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		if ("show_index_server_url".equals(key)) {
			// サーバのURLを開く
			Uri uri = Uri.parse(getString(R.string.uri_jsbackup_web));
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(uri);
			startActivity(i);
		} else if ("check_indexserver_account".equals(key)) {
			// サーバのアカウント情報を表示
			startActivity(new Intent(this, IndexTempAccountActivity.class));
		} else if ("index_server_delete_data".equals(key)) {
			// サーバからの削除
			Intent intent = new Intent(this, CsConfirmDeleteHistoryActivity.class);
			// These flags bring an existing confirmation screen forward instead of stacking a
			// second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The confirmation screen's RESULT_OK or RESULT_CANCELED comes back with request code
			// 51.
			startActivityForResult(intent, 51);
		} else if ("show_history_server_abolition".equals(key)) {
			// サーバの中止アラートを表示
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_history_server_abolition)
					.setMessage(R.string.message_history_server_abolition)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
		}
		// The superclass is also called for keys handled above, and its return value is passed on.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false rejects every change passed to this listener.
		return false;
	}
	
	private void updateServerPreferences() {
		Integer accountType = AppUtil.getCurrentIndexAccountType(this);
		// Clearing the group first means the items added below are the only ones in it, whichever
		// branch is taken.
		categoryServers.removeAll(); // 全部消す
		if (accountType != null) {
			switch (accountType) {
			case 390:
				// 削除ボタンも追加
				categoryServers.addPreference(indexServerDeleteDataPref);
				
				categoryServers.addPreference(checkIndexServerAccountPref);
                categoryServers.addPreference(showIndexServerUrlPref);
                categoryServers.addPreference(showHistoryServerAbolitionPref);
				break;
			case 300:
				// 削除ボタンも追加
				categoryServers.addPreference(indexServerDeleteDataPref);
				
				categoryServers.addPreference(showIndexServerUrlPref);
                categoryServers.addPreference(showHistoryServerAbolitionPref);
				break;
			default:
				// Any type other than 390 or 300, for example 301, stops with an InternalError
				// that includes the value.
				throw new InternalError(String.format(
						"unknown account type of index server. - %d",
						accountType));
			}
		} else {
			// With no stored account type, only the server URL and the abolition notice are
			// offered, with no delete or account items.
			categoryServers.addPreference(showIndexServerUrlPref);
            categoryServers.addPreference(showHistoryServerAbolitionPref);
		}
	}
}
