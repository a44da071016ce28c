/*
 * Menu screen where the user chooses which backed-up apps to restore and how, then starts the
 * install run and reports its outcome. On creation the selection is filled from
 * CsRestoreApkSelectionDialogActivity.getNotInstalledApps and the mode defaults to
 * selected-version. The selection and mode screens return their choices through request codes 5
 * and 6, after which refreshLabels redraws the two labels. Starting builds parallel lists from the
 * selection for RestoreApkExecuteActivity under request code 7; when it returns, fewer installs
 * than the total show a failure dialog with counts, otherwise the result screen lists the
 * installed names and this menu closes.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreApkMenuBinding;
import jp.co.milarix.backup.ui.activities.RestoreApkExecuteActivity.RestoreMode;
import jp.co.milarix.backup.ui.activities.custom.apk.CsRestoreApkOptionDialogActivity;
import jp.co.milarix.backup.ui.activities.custom.apk.CsRestoreApkSelectionDialogActivity;

public class RestoreApkMenuActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
	/**
	 * Set true in onResume and false in onPause, and kept across recreation.
	 */
	private boolean isActive;
	/**
	 * installedCount and totalCount hold the last executor result and feed the failure dialog's
	 * counts.
	 */
	private int installedCount;
	private int totalCount;
	private RestoreMode restoreMode;
	/**
	 * Apps currently chosen; shown in the summary, passed to the selection screen and turned into
	 * the executor's lists.
	 */
	private ArrayList<ApkMetadata> selectedApps;
	private boolean showOnlyNewest;
	private boolean isScanAll;

	private RestoreApkMenuBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedApps = new ArrayList<ApkMetadata>();
		restoreMode = RestoreMode.SELECTED_VERSION;

		binding = DataBindingUtil.setContentView(this, R.layout.restore_apk_menu_activity);
		// Gives the layout this activity so its buttons can call the public click methods.
		binding.setActivity(this);

		setupToolbar(R.string.title_restore_apk, true);

		showOnlyNewest = true;
		isScanAll = false;
		selectedApps.clear();

		// The starting selection is the apps that getNotInstalledApps returns.
		List<ApkMetadata> apks =
				CsRestoreApkSelectionDialogActivity.getNotInstalledApps(getApplicationContext());
		selectedApps.addAll(apks);

		refreshLabels();

	}

	// アプリ選択画面へ
	public void onSelectAppsClick() {
		Intent intent = new Intent(context, CsRestoreApkSelectionDialogActivity.class);
		// The current selection and flags are passed so the selection screen opens with them.
		intent.putExtra("SelectedApp", selectedApps);
		intent.putExtra("ShowOnlyNewest", showOnlyNewest);
		intent.putExtra("IsScanAll", isScanAll);
		startActivityForResult(intent, 5);
	}


	// 復元選択画面へ
	public void onRestoreOptionClick() {
		Intent intent = new Intent(context, CsRestoreApkOptionDialogActivity.class);
		intent.putExtra("RestoreMode", restoreMode);
		startActivityForResult(intent, 6);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5: // アプリ選択画面から戻ってきた後
			if (resultCode == RESULT_OK) {
				if(data != null){
					if (data.hasExtra("SelectedApp")) {
						// Each extra replaces its field only when present, so a result missing one
						// keeps the earlier value.
						selectedApps = data.getParcelableArrayListExtra(
								"SelectedApp");
					}
					if (data.hasExtra("ShowOnlyNewest")){
						showOnlyNewest = data.getBooleanExtra("ShowOnlyNewest",false);
					}
					if (data.hasExtra("IsScanAll")){
						isScanAll = data.getBooleanExtra("IsScanAll",false);
					}
				}
				refreshLabels();
			}
			break;
		case 6: // 復元選択画面から戻ってきた後
			if (resultCode == RESULT_OK) {
				if(data != null){
					if (data.hasExtra("RestoreMode")) {
						restoreMode = (RestoreMode) data.getSerializableExtra(
								"RestoreMode");
					}
				}
				refreshLabels();
			}
			break;
		case 7: { // インストール実行画面から戻ってきた後
			String[] sAppNames;
			// With no result data, zero installed out of all selected is assumed; example: 3
			// selected gives 0 < 3, so the failure dialog reports 3 of 3.
			if(data != null){
				installedCount = data.getIntExtra("installedappli",0);
				totalCount = data.getIntExtra("totalappli",0);
				sAppNames = data.getStringArrayExtra("successedappname");
			}else{
				installedCount = 0;
				totalCount =(selectedApps == null) ? 0 : selectedApps.size();
				sAppNames = new String[0];
			}
			// Example: 2 of 3 installed gives the failure dialog; an equal count, including 0 of
			// 0, opens the result screen.
			if (installedCount < totalCount) {
				showInformationDialog(18);
			} else { /*apks are all installed successfully*/
				Intent RestoreResultIntent = new Intent(context, RestoreApkResultActivity.class);
				RestoreResultIntent.putExtra("EXTRA_SUCCESSED_APP_NAME", sAppNames);
				startActivity(RestoreResultIntent);
				finish();
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNegativeResult(int id) {
	}


	// =========== 画面表示関連 ===========

	@Override
	protected DialogParams getMessageDialogParams(int id) {
		switch (id) {
		case 15: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_confirm);
			params.setMessageResId(R.string.message_apk_not_selected);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_close);
			return params;
		}
		case 16: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_confirm);
			params.setMessageResId(R.string.message_apk_installed_all);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_close);
			return params;
		}
		case 44:{
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_caution);
			params.setCancelable(false);
			params.setMessageResId(R.string.message_mismatch);
			params.setPositiveButtonResId(android.R.string.ok);
			return params;
		}
		}
		return super.getMessageDialogParams(id);
	}


	@Override
	protected DialogParams getInformationDialogParams(int id) {
		switch (id) {
		case 18: {
			// Number of apps not installed, shown with the total through the format string;
			// example: total 5, installed 3 gives 2 and 5.
			int diff = totalCount - installedCount;
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setMessageResId(R.string.message_restore_apk_failed);
			params.setSecondMessage(
			getString(R.string.format_count_of_total_count, diff, totalCount));
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}
		}
		return super.getInformationDialogParams(id);
	}

	@Override
	public void onPositiveResult(int id) {
		// Only dialog 44 acts on OK by closing the screen; 15 and 16 just dismiss.
		switch (id) {
		case 44:
			finish();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = new Bundle();
		state.putBoolean("isActiveWindow", isActive);
		state.putInt("numInstalledApps", installedCount);
		state.putInt("numTotalApps", totalCount);
		state.putSerializable("restoreMode", restoreMode);
		state.putParcelableArrayList("selectedApps", selectedApps);
		state.putBoolean("showOnlyNewest",showOnlyNewest);
		state.putBoolean("isScanAll",isScanAll);
		// Stored in a nested bundle under a class-named key, apart from whatever the base class
		// saves in outState.
		outState.putBundle(getClass().getName() + ".myState", state);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing nested bundle leaves the values set in onCreate.
		Bundle state = savedInstanceState.getBundle(getClass().getName() + ".myState");
		if (state != null) {
			isActive = state.getBoolean("isActiveWindow");
			installedCount = state.getInt("numInstalledApps");
			totalCount = state.getInt("numTotalApps");
			restoreMode = (RestoreMode) state.getSerializable("restoreMode");
			selectedApps = state.getParcelableArrayList("selectedApps");
			showOnlyNewest = state.getBoolean("showOnlyNewest");
			isScanAll = state.getBoolean("isScanAll");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	private void refreshLabels() {
		binding.selectedAppsText.setText(selectedAppsSummary());
		binding.restoreModeText.setText(restoreModeLabel());
	}

	public void onStartRestoreClick() {
		// Fails only when the selection yields no APK paths.
		if (!startExecuteActivity()) {
			//アプリケーションが選択されていない　＝apkのpathが一つも無い
			showMessage(15);
		}
	}

	private boolean startExecuteActivity() {
		Intent intent = buildExecuteIntent();
		if(intent == null){
			return false;
		} else {
			startActivityForResult(intent, 7);
			return true;
		}
	}

	private Intent buildExecuteIntent() {
		Intent intent = new Intent(this, RestoreApkExecuteActivity.class);
		ArrayList<String> apks = new ArrayList<String>();
		ArrayList<String> packages = new ArrayList<String>();
		ArrayList<String> appNames = new ArrayList<String>();
		// The three lists are filled in the same order, which the executor relies on when it reads
		// them by one index.
		for (ApkMetadata apk : selectedApps) {
			apks.add(apk.getApkPath());
			packages.add(apk.packageName);
			appNames.add(apk.applicationName);
		}
		// An empty selection returns null, which the caller turns into dialog 15.
		if (apks.size() == 0) return null;
		intent.putStringArrayListExtra("apks", apks);
		intent.putStringArrayListExtra("packages", packages);
		intent.putStringArrayListExtra("applicationname", appNames);
		intent.putExtra("restoremode", restoreMode);
		return intent;
	}


	private String selectedAppsSummary() {
		String summary = "";
		// Joins names with newlines, with no leading newline before the first one; an empty result
		// shows the "unselected" label.
		for (ApkMetadata each : selectedApps) {
			if (summary.length() == 0) {
				summary += each.applicationName;
			} else {
				summary += "\n" + each.applicationName;
			}
		}
		return TextUtils.isEmpty(summary) ?
				getResources().getString(R.string.label_unselected) : summary;
	}

	private String restoreModeLabel() {
		// Any mode other than SELECTED_VERSION gets the store label.
		return restoreMode.equals(RestoreMode.SELECTED_VERSION) ?
				getResources().getString(R.string.label_selected_version) :
					getResources().getString(R.string.label_market_newest);
	}
}
