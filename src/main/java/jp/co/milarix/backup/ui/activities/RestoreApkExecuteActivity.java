/*
 * Installs a list of backed-up apps one at a time, either by opening each package's store page or
 * by handing each saved APK to the system installer. The caller passes parallel lists of APK
 * paths, package names and app names as extras, and currentIndex walks them from -1, so the first
 * installNext call moves to index 0. Each step ends in an activity launch or a confirmation
 * dialog, and the returning result or the dialog button calls installNext again, so the loop
 * advances only through these callbacks. dialogId3 records which dialog was built so the shared
 * button handlers know what to do. The install count and successful names go back to the caller
 * through setResult.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import jp.co.milarix.backup.R;

public class RestoreApkExecuteActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

	// 復元モード
	public static enum RestoreMode {
		MARKET_NEWEST,		// マーケットの最新版
		SELECTED_VERSION,	// 選択したバージョン
	}

	/**
	 * apkPaths, packageNames and appNames are parallel: one index refers to the same app in all
	 * three, read through the current* getters.
	 */
	private ArrayList<String> apkPaths;
	private ArrayList<String> packageNames;
	private ArrayList<String> appNames;
	/**
	 * Created here so returnResultOk and returnResultCancelled can build their arrays even when
	 * nothing was installed.
	 */
	private ArrayList<String> successAppNames = new ArrayList<String>();
	private RestoreMode restoreMode;
	/**
	 * Number of apps judged installed, returned as "installedappli".
	 */
	private int installedCount;
	/**
	 * Index of the app being processed; installNext pre-increments it, so -1 means no app has
	 * started yet.
	 */
	private int currentIndex;
	private int totalCount;
	private boolean canInstallUnknownApps;
	/**
	 * Id (19, 20 or 21) of the last dialog built; the button callbacks branch on this instead of
	 * their id argument.
	 */
	private int dialogId3;
	/**
	 * lastUpdateTime of the current package taken just before the installer opens, or -1 if it was
	 * absent; compared again when the installer returns.
	 */
	private long installedUpdateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fields come from onRestoreInstanceState, so the intent is not read
		// again and the install sequence is not restarted.
		if (savedInstanceState != null) return;
		if (getIntent() != null) {
			readIntentExtras();
		} else {
			//インストールを行うapk指定無しーー＞Activityをキャンセル
			returnResultCancelled();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The lists can be null when the intent lacked them, so only present ones are saved.
		if (apkPaths != null) 		outState.putStringArrayList("ApkToInstall" ,apkPaths);
		if (packageNames != null) 	outState.putStringArrayList("PackageToInstall" ,packageNames);
		if (appNames != null) 		outState.putStringArrayList("AppliNameToInstall" ,appNames);
		if (successAppNames != null)outState.putStringArrayList("SuccessedAppName" ,successAppNames);
		outState.putSerializable("RestoreMode", restoreMode);
		outState.putInt("NumInstalledApplications", installedCount);
		outState.putInt("NumCurrentApplication", currentIndex);
		outState.putInt("NumTotalApplications", totalCount);
		// Stored as 1 or 0 and read back as "!= 0".
		outState.putInt("CanInstallThirdPartyAppli", (canInstallUnknownApps) ? 1 : 0);
		outState.putInt("ShowMessageDialogId", dialogId3);
		outState.putLong("InstalledUpdateTime", installedUpdateTime);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		apkPaths			 = savedInstanceState.getStringArrayList("ApkToInstall");
		packageNames		 = savedInstanceState.getStringArrayList("PackageToInstall");
		appNames			 = savedInstanceState.getStringArrayList("AppliNameToInstall");
		successAppNames		 = savedInstanceState.getStringArrayList("SuccessedAppName");
		restoreMode			 = (RestoreMode)savedInstanceState.getSerializable("RestoreMode");
		installedCount		 = savedInstanceState.getInt("NumInstalledApplications");
		currentIndex		 = savedInstanceState.getInt("NumCurrentApplication");
		totalCount			 = savedInstanceState.getInt("NumTotalApplications");
		canInstallUnknownApps= (savedInstanceState.getInt("CanInstallThirdPartyAppli")!= 0);
		dialogId3			 = savedInstanceState.getInt("ShowMessageDialogId");
		installedUpdateTime	 = savedInstanceState.getLong("InstalledUpdateTime");
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		apkPaths			= intent.getStringArrayListExtra("apks");
		packageNames 		= intent.getStringArrayListExtra("packages");
		appNames	 		= intent.getStringArrayListExtra("applicationname");
		restoreMode			= (RestoreMode) intent.getSerializableExtra("restoremode");
		// Starts before the first entry so installNext lands on index 0.
		currentIndex 		= -1;
		if(apkPaths != null){
			// The count comes from apkPaths alone; shorter name or package lists make the getters
			// return "" for the missing entries.
			totalCount      = apkPaths.size();
		} else{
			totalCount      = 0;
		}
		showFragmentDialog(R.string.message_progress);
		// Store mode needs no unknown-sources permission and starts at once; APK mode first checks
		// the permission and shows dialog 19 if it is missing.
		if (RestoreMode.MARKET_NEWEST.equals(restoreMode)) {
			installNext();
		} else {
			canInstallUnknownApps = canInstallUnknownApps();
			if (!canInstallUnknownApps) {
				showMessage(19);
			} else {
				installNext();
			}
		}
	}

	private boolean canInstallUnknownApps() {
		//設定ーー>セキュリティーー>提供元不明のアプリにチェックが入っているか確認する
		if (android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
			return getPackageManager().canRequestPackageInstalls();
		}else{
			try {
				if (android.provider.Settings.Secure.getInt(
						getContentResolver(),
						android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
					return true;
				}
			} catch(Settings.SettingNotFoundException e) {
				// Secureに設定が無い場合はSystemの設定を見る
				if (android.provider.Settings.System.getInt(
						getContentResolver(),
						android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS,1) == 1) {
					return true;
				}
			}
		}
		return false;
	}

	private void installNext() {
		// Example with three apps: calls reach indices 0, 1 and 2, and the fourth call sees 3 >= 3
		// and finishes.
		currentIndex++;
		if (currentIndex >= totalCount) {
			// Store mode returns OK directly; APK mode shows dialog 20, whose buttons decide how
			// the activity ends.
			if (RestoreMode.MARKET_NEWEST.equals(restoreMode)) {
				returnResultOk();
			} else {
				showMessage(20);
			}
			return;
		}

		// An app whose package already exists gets dialog 21 first: OK installs over it, Cancel
		// skips to the next app.
		if (isPackageInstalled()) {
			showMessage(21);
		} else {
			installCurrentApk();
		}
	}

	/**
	 * These extras are read by the menu screen's request-code-7 handler.
	 */
	private void returnResultOk() {
		Intent data = new Intent();
		data.putExtra("installedappli", installedCount);
		data.putExtra("totalappli", totalCount);
		data.putExtra("successedappname",
				successAppNames.toArray(new String[successAppNames.size()]));
		setResult(RESULT_OK, data);
		finish();
	}

	private void returnResultCancelled() {
		Intent data = new Intent();
		data.putExtra("installedappli", installedCount);
		data.putExtra("totalappli", totalCount);
		data.putExtra("successedappname",
				successAppNames.toArray(new String[successAppNames.size()]));
		setResult(RESULT_CANCELED, data);
		finish();
	}

	private boolean isPackageInstalled() {
		try {
			getPackageManager().getApplicationInfo(currentPackageName(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException ignore) {
			return false;
		}
	}

	private String currentPackageName() {
		// Returns "" instead of throwing when the list is missing or shorter than the current
		// index.
		if (packageNames == null || packageNames.size() <= 0) return "";
		if(currentIndex >= packageNames.size()){return "";}
		return packageNames.get(currentIndex).toString();
	}

	@Override
	protected DialogParams getMessageDialogParams(int id) {
		switch (id) {
		case 19:
			return createNonMarketDialog();
		case 20:
			return createMarketDialog();
		case 21:
			return createUpdateDialog();
		}
		return super.getMessageDialogParams(id);
	}

	private void installCurrentApk() {
		if (RestoreMode.MARKET_NEWEST.equals(restoreMode)) {
			openMarketPage(currentPackageName());
		} else {
			// Captured before launching so onActivityResult can tell whether the install changed
			// the package.
			installedUpdateTime = currentUpdateTime();
			installApkFile(currentApkPath());
		}
	}

	private long currentUpdateTime() {
		try {
			return getPackageManager().getPackageInfo(currentPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 marks "not installed", so a fresh install returning a real time counts as
			// changed.
			return -1;
		}
	}

	private String currentApkPath() {
		if (apkPaths == null || apkPaths.size() <= 0) return "";
		if(currentIndex >= apkPaths.size()){return "";}
		return apkPaths.get(currentIndex).toString();
	}

	private String currentAppName() {
		if (appNames == null || appNames.size() <= 0) return "";
		if(currentIndex >= appNames.size()){return "";}
		return appNames.get(currentIndex).toString();
	}

	private DialogParams createUpdateDialog() {
		dialogId3 = 21;
		DialogParams params = new DialogParams();
		params.setTitleResId(R.string.title_confirm);
		// The app name is prefixed directly to the update message.
		params.setMessage(currentAppName() +
				getString(R.string.message_install_app_update));
		params.setCancelable(false);
		params.setPositiveButtonResId(R.string.button_ok);
		params.setNegativeButtonResId(R.string.button_cancel);
		return params;
	}

	private DialogParams createNonMarketDialog() {
		dialogId3 = 19;
		DialogParams params = new DialogParams();
		params.setTitleResId(R.string.title_confirm);
		params.setMessageResId(R.string.message_allow_non_market_app);
		params.setCancelable(false);
		params.setPositiveButtonResId(R.string.button_settle);
		params.setNegativeButtonResId(R.string.button_cancel);
		return params;
	}

	private DialogParams createMarketDialog() {
		dialogId3 = 20;
		DialogParams params = new DialogParams();
		params.setTitleResId(R.string.title_confirm);
		params.setMessageResId(R.string.message_allow_market_app);
		params.setCancelable(false);
		params.setPositiveButtonResId(R.string.button_settle);
		params.setNegativeButtonResId(R.string.button_cancel);
		return params;
	}

	@Override
	public void onPositiveResult(int id) {
		if (dialogId3  == 21 ) {
			installCurrentApk();
		} else if (dialogId3  == 19 ) {
			requestNonMarketSettings();
		} else if (dialogId3  == 20 ) {
			requestNonMarketSettingsRetry();
		}
	}

	@Override
	public void onNegativeResult(int id) {
		// Cancel on 21 skips only the current app; cancel on 19 or 20 ends the whole run as
		// cancelled.
		if (dialogId3  == 21 ) {
			installNext();
		} else if (dialogId3  == 19 ) {
			returnResultCancelled();
		} else if (dialogId3  == 20 ) {
			returnResultCancelled();
		}
	}

	private void requestNonMarketSettings() {
		// On API 26+ this opens the unknown-sources screen for the package in the URI, earlier the
		// general security settings; request code 8 leads back to the permission recheck.
		if (android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
			Intent permissionIntent =
					new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
			permissionIntent.setData(Uri.parse("package:jp.co.milarix.backup"));
			startActivityForResult(permissionIntent, 8);
		} else {
			startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS),
					8);
		}
	}

	/**
	 * Same screens as requestNonMarketSettings, but request code 10 makes the return handler end
	 * with OK if permission is still missing.
	 */
	private void requestNonMarketSettingsRetry() {
		if (android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
			Intent permissionIntent =
					new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
			permissionIntent.setData(Uri.parse("package:jp.co.milarix.backup"));
			startActivityForResult(permissionIntent, 10);
		} else {
			startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS),
					10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The installer's result code is not used. An app counts as installed only if its package
		// now exists with a new update time.
		case 5: // APKのインストールから戻ってきた後
			// Example: a package with time T before install still showing T afterwards, for
			// instance after the user backed out, is not counted; a package absent before (-1) and
			// present now is counted.
			if (isPackageInstalled() && currentUpdateTime() != installedUpdateTime) {
				installedCount++;
				successAppNames.add(currentAppName());
			}
			installNext();
			break;
		// Returning from the store counts the app as installed without any check.
		case 6: // マーケットから戻ってきた後
			installedCount++;
			successAppNames.add(currentAppName());
			installNext();
			break;
		case 7: //設定画面から戻ってきた後
		// After the settings opened from dialog 19: ask again if still blocked, otherwise start
		// installing.
		case 8:
			if (!canInstallUnknownApps()) {
				showMessage(19);
			} else {
				installNext();
			}
			break;
		case 9:
		// After the settings opened from dialog 20: still blocked ends with OK and the current
		// counts; otherwise installNext runs.
		case 10:
			if (!canInstallUnknownApps()) {
				returnResultOk();
			} else {
				installNext();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openMarketPage(String packageName) {
		String targetUrl = "market://details?id=" + packageName;
		Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(targetUrl));
		try {
			startActivityForResult(marketIntent, 6);
		} catch (ActivityNotFoundException e) {
			installNext();
		}
	}

	private void installApkFile(String apkPath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(
					context,
					"jp.co.milarix.backup.fileprovider",
					new File(apkPath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			uri = Uri.parse("file://" + apkPath);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		try {
			// Request code 5 routes the return to the update-time check in onActivityResult.
			startActivityForResult(intent, 5);
		} catch (ActivityNotFoundException e) {
		}
	}
}
