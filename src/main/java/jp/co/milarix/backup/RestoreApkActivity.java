/*
 * Installs backed-up APKs one at a time from three parallel lists in the intent: APK paths,
 * package names and app names. progressInstallation advances a shared index and shows either an
 * update confirmation or the progress dialog. Building the progress dialog also launches the
 * system installer, so that dialog is removed and rebuilt for every app. When the installer
 * returns, a changed lastUpdateTime counts the app as installed and opens its market page. Market
 * and skip results then advance to the next index. If non-market installs are disallowed, the user
 * is first sent to settings, and the check runs again on return. finishWithResult reports
 * installed and total counts.
 */
package jp.co.milarix.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

import jp.co.milarix.util.Util;

/** APK復元をするActivity */
public class RestoreApkActivity extends Activity {
	public static final String EXTRA_TOTAL_APPLI = "totalappli";
	public static final String EXTRA_INSTALLED_APPLI = "installedappli";
	public static final String EXTRA_APKS = "apks";
	public static final String EXTRA_PACKAGES = "packages";
	public static final String EXTRA_APPLI_NAME = "applicationname";

	private static final int REQUEST_PACKAGE_MANAGER = 1;
	private static final int REQUEST_APP_SETTING = 2;
	private static final int REQUEST_MARKET = 3;
	private static final int REQUEST_SECURITY_SETTINGS = 4;

	private static final int ID_PROGRESS_DIALOG = 1;
	private static final int ID_CONFIRM_DIALOG = 2;
	private static final int ID_THIRD_PARTY_DIALOG = 3;

	public static final int SDK_VERSION_ICS = 14;
	
	/** インストール対象のパッケージ一覧 */
	private List<String> mApkToInstall;
	/**
	 * These lists are read with the same index as mApkToInstall, so they must be at least as long
	 * as it.
	 */
	private List<String> mPackageToInstall;
	private List<String> mAppliNameToInstall;
	/** 合計のインストール数 */
	private int mNumTotalApplications;
	/** 現在インストールしようとしているアプリ */
	private int mNumCurrentApplication;
	/** これまでインストールされたアプリ */
	private int mNumInstalledApplications;
	/**
	 * The current package's lastUpdateTime, taken just before the installer starts, or -1 if it
	 * was not installed then.
	 */
	private long mLastUpdateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			setupInstallation();
		} else {
			finish();
		}
	}

	/**
	 * Sets the counts as the result even when the activity is destroyed without passing through
	 * finishWithResult.
	 */
	@Override
	protected void onDestroy() {
		finishWithResult();
		super.onDestroy();
	}

	private void setupInstallation() {
		Intent intent = getIntent();
		mApkToInstall = intent.getStringArrayListExtra(EXTRA_APKS);
		mPackageToInstall = intent.getStringArrayListExtra(EXTRA_PACKAGES);
		mAppliNameToInstall = intent.getStringArrayListExtra(EXTRA_APPLI_NAME);

		// Starts at -1 so the first progressInstallation call moves to index 0.
		mNumCurrentApplication = -1;
		// Without an APK list the total is 0, and progressInstallation finishes at once.
		if (mApkToInstall != null) {
			mNumTotalApplications = mApkToInstall.size();
		} else {
			mNumTotalApplications = 0;
		}

		if (!canInstallThirdPartyAppli()) {
			showDialog(ID_THIRD_PARTY_DIALOG);
		} else {
			progressInstallation();
		}
	}

	/** サードパーティのインストールの可否を取得する。 */
	private boolean canInstallThirdPartyAppli() {
		boolean result;
		try {
			// The secure setting is read first. Only if it is missing does the code fall back to
			// the system setting, which defaults to 1 (allowed).
			if (Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS)==1){
				result = true;
			} else {
				result = false;
			}
		} catch (Settings.SettingNotFoundException e) {
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.INSTALL_NON_MARKET_APPS, 1)==1){
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	private void progressInstallation() {
		/* アプリのインストールを更新する */
		mNumCurrentApplication++;

		// With an empty list, index 0 is already at or past the total of 0, so the activity
		// finishes immediately.
		if (mNumCurrentApplication >= mNumTotalApplications) {
			/* 全アプリインストールを終了する */
			finishWithResult();
		} else {
			if (isInstalledCurrentApplication()) {
				/* すでに現在のアプリがインストール済みの場合 */
				removeDialog(ID_CONFIRM_DIALOG);
				showDialog(ID_CONFIRM_DIALOG);
			} else {
				/* まだインストールされていないアプリをインストールする */
				/* プログレスダイアログを消す */
				removeDialog(ID_CONFIRM_DIALOG);
				// Removing the progress dialog forces onCreateDialog to run again, which starts
				// the installer for the new index.
				removeDialog(ID_PROGRESS_DIALOG);
				showDialog(ID_PROGRESS_DIALOG);
			}
		}
	}

	/**
	 * The result code is RESULT_OK in every case, including when the user cancels. Callers compare
	 * the two counts to see how many apps were installed.
	 */
	private void finishWithResult() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(EXTRA_INSTALLED_APPLI, mNumInstalledApplications);
		resultIntent.putExtra(EXTRA_TOTAL_APPLI, mNumTotalApplications);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private boolean isInstalledCurrentApplication() {
		boolean installed = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, which
			// leaves installed false.
			getPackageManager().getApplicationInfo(getCurrentPackageName(), 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException nf) {
		}
		return installed;
	}

	private String getCurrentPackageName() {
		return mPackageToInstall.get(mNumCurrentApplication).toString();
	}

	private long getCurrentLastUpdateTime() {
		try {
			return getPackageManager().getPackageInfo(getCurrentPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ID_PROGRESS_DIALOG:
			// Starting the installer here ties each launch to the creation of a fresh progress
			// dialog.
			startPackageManager();
			dialog = createProgressDialog();
			break;
		case ID_CONFIRM_DIALOG:
			dialog = createConfirmDialog();
			break;
		case ID_THIRD_PARTY_DIALOG:
			dialog = createShowSettingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/* パッケージマネージャーの呼び出し */
	private void startPackageManager() {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + getCurrentApk()),
				"application/vnd.android.package-archive");
		// The timestamp is captured before launching, so the result handler can tell whether the
		// installer changed the package.
		mLastUpdateTime = getCurrentLastUpdateTime();
		startActivityForResult(intent, REQUEST_PACKAGE_MANAGER);
	}

	private String getCurrentApk() {
		return mApkToInstall.get(mNumCurrentApplication).toString();
	}

	private String getCurrentAppliName() {
		return mAppliNameToInstall.get(mNumCurrentApplication).toString();
	}

	private Dialog createProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.message_progress));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	private Dialog createConfirmDialog() {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.title_confirm)
				.setMessage(
						getCurrentAppliName()
								+ getString(R.string.message_install_app_update))
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* プログレスダイアログを表示する */
								removeDialog(ID_PROGRESS_DIALOG);
								// Accepting the update runs the same path as a new install, by
								// rebuilding the progress dialog.
								showDialog(ID_PROGRESS_DIALOG);
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancelling skips this app without counting it.
								progressInstallation();
							}
						}).create();
	}

	private Dialog createShowSettingDialog() {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.title_confirm)
				.setMessage(R.string.message_allow_non_market_app)
				.setCancelable(false)
				.setPositiveButton(R.string.button_settle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showApplicationSetting();
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finishWithResult();
							}
						}).create();
	}

	private void showApplicationSetting() {
		// API 14 and later open security settings; older versions open application settings. Both
		// results re-run the permission check.
		if (Util.getSDKVersion() >= SDK_VERSION_ICS) {
			startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS),
					REQUEST_SECURITY_SETTINGS);
		} else {
			startActivityForResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS),
					REQUEST_APP_SETTING);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PACKAGE_MANAGER:
			// An app that is present and updated after the installer is counted and its market
			// page opened, and the REQUEST_MARKET result advances. Otherwise the next app starts
			// directly.
			dismissDialog(ID_PROGRESS_DIALOG);
			// For example, a package that was absent has mLastUpdateTime -1. After a successful
			// install it has a real time, which is not -1, so it is counted. If an update is
			// declined, the time is unchanged and the code moves straight to the next app.
			if (isInstalledCurrentApplication() && getCurrentLastUpdateTime() != mLastUpdateTime) {
				mNumInstalledApplications++;
				startMarket(getCurrentPackageName());
			} else {
				progressInstallation();
			}
			break;
		case REQUEST_APP_SETTING:
		case REQUEST_SECURITY_SETTINGS:
			if (!canInstallThirdPartyAppli()) {
				showDialog(ID_THIRD_PARTY_DIALOG);
			} else {
				progressInstallation();
			}
			break;
		case REQUEST_MARKET:
			progressInstallation();
			break;
		default:
			break;
		}
	}

	protected void startMarket(String packageName) {
		String uriString = "market://details?id=" + packageName;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
		try {
			startActivityForResult(intent, REQUEST_MARKET);
		} catch (ActivityNotFoundException anfe) {
			progressInstallation();
		}
	}
}
