/*
 * Installs a list of apps one at a time and returns counts plus the names of apps counted as
 * installed. By default each APK file is opened in the system installer; in MARKET_NEWEST mode
 * each package's market page is opened instead. The lists and mode come from the launching intent,
 * and currentIndex walks them from -1 so the first installNext lands on 0. Each installer or
 * market return arrives in onActivityResult, which tallies and calls installNext again. Prompts
 * route through dialogId and the settings screens back into the same loop, and progress is saved
 * in the bundle so recreation resumes it.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.DialogResultListener;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.RestoreApkExecuteActivity.RestoreMode;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.util.PreferenceUtil;

public class ImportApkExecuteActivity extends BaseActivity implements DialogResultListener {

	private static final String TAG = ImportApkExecuteActivity.class.getSimpleName();

	/**
	 * Request codes for the installer, market and settings screens, plus ids for the three
	 * prompts. onActivityResult and the dialog callbacks switch on them, so each value must stay
	 * distinct.
	 */
	private static final int REQUEST_INSTALL_APPLICATION = 17;
	private static final int REQUEST_MARKET_APPLICATION = 18;

	private static final int REQUEST_SET_NON_MARKET_APPLICATION_ANDROID_2X = 19;
	private static final int REQUEST_SET_NON_MARKET_APPLICATION_ANDROID_4X = 20;
	private static final int REQUEST_SET_MARKET_APPLICATION_ANDROID_2X = 21;
	private static final int REQUEST_SET_MARKET_APPLICATION_ANDROID_4X = 22;
	private static final int DIALOG_SET_ALLOW_NON_MARKET_ID = 23;
	private static final int DIALOG_SET_ALLOW_MARKET_ID = 24;
	private static final int DIALOG_UPDATE_INSTALL_ID = 25;

	/**
	 * Parallel lists indexed by currentIndex. apkPaths sets totalCount; packageNames or appNames
	 * that are missing or shorter read as empty strings past their end.
	 */
	private ArrayList<String> apkPaths;
	private ArrayList<String> packageNames;
	private ArrayList<String> appNames;
	private ArrayList<String> successAppNames = new ArrayList<String>();
	private RestoreMode restoreMode;

	/**
	 * installedCount and successAppNames grow together on each counted install; currentIndex is
	 * the item now being handled.
	 */
	private int installedCount;
	private int currentIndex;
	private int totalCount;

	private boolean nonMarketAllowed;
	/**
	 * Id of the prompt last built, which decides what its positive and negative buttons do.
	 */
	private int dialogId;
	/**
	 * Last update time of the current package, captured just before a file install (-1 if not
	 * installed). It is compared after the installer returns.
	 */
	private long installedUpdateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a fresh start reads the intent. After recreation the fields come back in
		// onRestoreInstanceState, so the install loop is not restarted.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				initFromIntent();
			} else {
				finishCancelled();
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (apkPaths != null)
			outState.putStringArrayList("ApkToInstall", apkPaths);
		if (packageNames != null)
			outState.putStringArrayList("PackageToInstall", packageNames);
		if (appNames != null)
			outState.putStringArrayList("AppliNameToInstall", appNames);
		if (successAppNames != null)
			outState.putStringArrayList("SuccessedAppName", successAppNames);
		outState.putSerializable("RestoreMode", restoreMode);
		outState.putInt("NumInstalledApplications", installedCount);
		outState.putInt("NumCurrentApplication", currentIndex);
		outState.putInt("NumTotalApplications", totalCount);
		// Stored as 1 or 0 and turned back into a boolean with != 0 on restore.
		outState.putInt("CanInstallThirdPartyAppli", nonMarketAllowed ? 1 : 0);
		// Saved so a shown prompt's buttons still route correctly after the activity is recreated.
		outState.putInt("ShowMessageDialogId", dialogId);
		outState.putLong("InstalledUpdateTime", installedUpdateTime);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		apkPaths = savedInstanceState.getStringArrayList("ApkToInstall");
		packageNames = savedInstanceState.getStringArrayList("PackageToInstall");
		appNames = savedInstanceState.getStringArrayList("AppliNameToInstall");
		successAppNames = savedInstanceState.getStringArrayList("SuccessedAppName");
		restoreMode = (RestoreMode) savedInstanceState.getSerializable("RestoreMode");
		installedCount = savedInstanceState.getInt("NumInstalledApplications");
		currentIndex = savedInstanceState.getInt("NumCurrentApplication");
		totalCount = savedInstanceState.getInt("NumTotalApplications");
		nonMarketAllowed = savedInstanceState.getInt("CanInstallThirdPartyAppli") != 0;
		dialogId = savedInstanceState.getInt("ShowMessageDialogId");
		installedUpdateTime = savedInstanceState.getLong("InstalledUpdateTime");
	}

	private void initFromIntent() {
		Intent intent = getIntent();

		apkPaths = intent.getStringArrayListExtra("apks");

		packageNames = intent.getStringArrayListExtra("packages");

		appNames = intent.getStringArrayListExtra("applicationname");

		restoreMode = (RestoreMode) intent.getSerializableExtra("restoremode");

		// Starts before the first item, and installNext increments first. With three APKs it
		// handles indexes 0, 1 and 2, then ends when the index reaches 3.
		currentIndex = -1;
		if (apkPaths != null) {
			// The count comes from apkPaths in both modes. A MARKET_NEWEST run with no apks extra
			// has a count of 0, so installNext finishes with success at once.
			totalCount = apkPaths.size();
		} else {
			totalCount = 0;
		}

		showProgress(R.string.message_progress);
		// MARKET_NEWEST goes straight to the market pages with no unknown-sources check; other
		// modes must pass that check first.
		if (RestoreMode.MARKET_NEWEST.equals(restoreMode)) {
			installNext();
		} else {
			// マーケット外からのインストールを許可する設定が有効であればインストール開始する。
			nonMarketAllowed = isUnknownSourcesAllowed();
			if (nonMarketAllowed != true) {
				showMessageDialog(DIALOG_SET_ALLOW_NON_MARKET_ID);
			} else {
				installNext();
			}
		}
	}

	@Override
	protected void applyTheme() {
		return;
	}

	/** Shows the spinner with the message while the installs run. */
	private void showProgress(int message) {
		new JSDialogFragment.Builder().setSpinnerVisible(true).setMessageResId(message).setCancelable(false)
				.build().showDialog(getSupportFragmentManager(), TAG, false);
	}

	private boolean isUnknownSourcesAllowed() {
		boolean allowed;
		// Reads the secure setting first. If it is not found, it falls back to the system table
		// with default 1, so a setting absent from both counts as allowed.
		try {
			allowed = Settings.Secure.getInt(this.getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
		} catch (Settings.SettingNotFoundException e) {
			allowed = Settings.System.getInt(this.getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS, 1) == 1;
		}
		return allowed;
	}

	private void installNext() {
		this.currentIndex++;
		// Past the end, MARKET_NEWEST finishes with success, while file mode shows the
		// market-settings prompt instead.
		if (this.currentIndex >= totalCount) {
			if (RestoreMode.MARKET_NEWEST.equals(restoreMode)) {
				finishWithSuccess();
			} else {
				showMessageDialog(DIALOG_SET_ALLOW_MARKET_ID);
			}
		} else if (isPackageInstalled()) {
			this.showMessageDialog(DIALOG_UPDATE_INSTALL_ID);
		} else {
			launchCurrentInstall();
		}
	}

	private void finishWithSuccess() {
		Intent data;
		data = new Intent();
		data.putExtra("installedappli", installedCount);
		data.putExtra("totalappli", totalCount);
		// Names go out as a String array built from the list, so an empty list yields a
		// zero-length array.
		data.putExtra("successedappname",
				successAppNames.toArray(new String[successAppNames.size()]));

		setResult(RESULT_OK, data);
		finish();
	}

	private void finishCancelled() {
		Intent data;
		data = new Intent();
		// Same extras as the success path, so the caller also gets partial counts on cancel.
		data.putExtra("installedappli", installedCount);
		data.putExtra("totalappli", totalCount);
		data.putExtra("successedappname",
				successAppNames.toArray(new String[successAppNames.size()]));

		setResult(RESULT_CANCELED, data);
		finish();
	}

	private boolean isPackageInstalled() {
		try {
			// An empty name from currentPackageName is looked up like any other, and a
			// NameNotFoundException makes this return false.
			getPackageManager().getApplicationInfo(currentPackageName(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	private long currentUpdateTime() {
		try {
			return getPackageManager().getPackageInfo(currentPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			// A real update time never equals -1, so a package absent before the installer and
			// present after it counts as changed.
			return -1;
		}
	}

	private String currentPackageName() {
		if (packageNames != null && packageNames.size() > 0) {
			if (this.currentIndex >= packageNames.size()) {
				return "";
			} else {
				return packageNames.get(this.currentIndex).toString();
			}
		}
		return "";
	}

	@Override
	protected Builder onCreateMessageDialog(int id, Bundle arg) {

		Builder dialog;
		switch (id) {
		case DIALOG_SET_ALLOW_NON_MARKET_ID:
			dialog = createNonMarketDialog();
			break;
		case DIALOG_SET_ALLOW_MARKET_ID:
			dialog = createMarketDialog();
			break;
		case DIALOG_UPDATE_INSTALL_ID:
			dialog = createUpdateDialog();
			break;
		default:
			dialog = super.onCreateMessageDialog(id, arg);
		}

		return dialog;
	}

	private void launchCurrentInstall() {
		if (RestoreMode.MARKET_NEWEST.equals(restoreMode)) {
			this.openMarketPage(currentPackageName());
		} else {
			// Records the current update time before launching so onActivityResult can tell
			// whether the package changed.
			this.installedUpdateTime = currentUpdateTime();
			this.installApkFile(currentApkPath());
		}
	}

	private String currentApkPath() {
		if (apkPaths != null && apkPaths.size() > 0) {
			if (this.currentIndex >= apkPaths.size()) {
				return "";
			} else {
				return apkPaths.get(this.currentIndex).toString();
			}
		}
		return "";
	}

	private String currentAppName() {
		if (appNames != null && appNames.size() > 0) {
			if (this.currentIndex >= appNames.size()) {
				return "";
			} else {
				return appNames.get(currentIndex).toString();
			}
		}
		return "";
	}

	private MessageDialog createUpdateDialog() {
		// Each create method stores its id here as it builds the prompt, and the button callbacks
		// read it later.
		this.dialogId = DIALOG_UPDATE_INSTALL_ID;
		MessageDialog dialog = new MessageDialog();
		dialog.setTitle(R.string.title_confirm);
		// The app name is prefixed to the update message; past the end of appNames the message
		// starts with an empty name.
		dialog.setMessageText(currentAppName() + getString(R.string.message_install_app_update));
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.button_ok);
		dialog.setNegativeButton(R.string.button_cancel);
		return dialog;
	}

	private MessageDialog createNonMarketDialog() {
		this.dialogId = DIALOG_SET_ALLOW_NON_MARKET_ID;
		MessageDialog dialog = new MessageDialog();
		dialog.setTitle(R.string.title_confirm);
		dialog.setMessage(R.string.message_allow_non_market_app);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.button_settle);
		dialog.setNegativeButton(R.string.button_cancel);
		return dialog;
	}

	private MessageDialog createMarketDialog() {
		this.dialogId = DIALOG_SET_ALLOW_MARKET_ID;
		MessageDialog dialog = new MessageDialog();
		dialog.setTitle(R.string.title_confirm);
		dialog.setMessage(R.string.message_allow_market_app);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.button_settle);
		dialog.setNegativeButton(R.string.button_cancel);

		return dialog;
	}

	@Override
	public void onDialogPositive(int which) {
		// Positive on the update prompt installs over the existing app; on the other two prompts
		// it opens the matching settings screen.
		if (this.dialogId == DIALOG_UPDATE_INSTALL_ID) {
			launchCurrentInstall();
		} else if (this.dialogId == DIALOG_SET_ALLOW_NON_MARKET_ID) {
			openNonMarketSettings();
		} else if (this.dialogId == DIALOG_SET_ALLOW_MARKET_ID) {
			openMarketSettings();
		}
	}

	@Override
	public void onDialogNegative(int which) {
		// Negative on the update prompt skips this app uncounted, while either settings prompt
		// ends the whole run as cancelled.
		if (this.dialogId == DIALOG_UPDATE_INSTALL_ID) {
			installNext();
		} else if (this.dialogId == DIALOG_SET_ALLOW_NON_MARKET_ID) {
			finishCancelled();
		} else if (this.dialogId == DIALOG_SET_ALLOW_MARKET_ID) {
			finishCancelled();
		}
	}

	private void openNonMarketSettings() {
		// Ice Cream Sandwich and later open the security settings screen, and older levels open
		// the application settings. Each gets its own request code, but both are handled alike on
		// return.
		if (PreferenceUtil.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivityForResult(intent, REQUEST_SET_NON_MARKET_APPLICATION_ANDROID_4X);
		} else {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
			startActivityForResult(intent, REQUEST_SET_NON_MARKET_APPLICATION_ANDROID_2X);
		}
	}

	private void openMarketSettings() {
		if (PreferenceUtil.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivityForResult(intent, REQUEST_SET_MARKET_APPLICATION_ANDROID_4X);
		} else {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
			startActivityForResult(intent, REQUEST_SET_MARKET_APPLICATION_ANDROID_2X);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SET_NON_MARKET_APPLICATION_ANDROID_2X:
		case REQUEST_SET_NON_MARKET_APPLICATION_ANDROID_4X:
			// The check is repeated on return. If it is still disallowed the prompt shows again;
			// if allowed, installNext moves the index from -1 to 0.
			if (isUnknownSourcesAllowed() != true) {
				showMessageDialog(DIALOG_SET_ALLOW_NON_MARKET_ID);
			} else {
				installNext();
			}
			break;
		case REQUEST_SET_MARKET_APPLICATION_ANDROID_2X:
		case REQUEST_SET_MARKET_APPLICATION_ANDROID_4X:
			// This return comes from the closing prompt, with the index already past the end. A
			// disallowed setting finishes with success. An allowed one calls installNext, which
			// finds the index past the end again and shows the same prompt.
			if (isUnknownSourcesAllowed() != true) {
				finishWithSuccess();
			} else {
				installNext();
			}
			break;
		case REQUEST_INSTALL_APPLICATION:
			// A file install counts as a success only if the package is present afterwards with a
			// new update time.
			if (isPackageInstalled() && currentUpdateTime() != installedUpdateTime) {
				installedCount++;
				successAppNames.add(currentAppName());
			}
			installNext();
			break;
		case REQUEST_MARKET_APPLICATION:
			// A return from the market page is counted whatever resultCode says, since no package
			// check is made here.
			installedCount++;
			successAppNames.add(currentAppName());
			installNext();
			break;
		}
		// The base class sees every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void openMarketPage(String packageName) {
		String url = "market://details?id=" + packageName;
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivityForResult(marketIntent, REQUEST_MARKET_APPLICATION);
		} catch (ActivityNotFoundException e) {
			// With no app to open the link, this item is skipped uncounted and the loop moves on.
			installNext();
		}
	}

	protected void installApkFile(String apkPath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
		try {
			startActivityForResult(intent, REQUEST_INSTALL_APPLICATION);
		} catch (ActivityNotFoundException e) {
		}
	}
}
