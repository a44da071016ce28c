/*
 * Installs a list of APKs one at a time through the system package installer, then reports how
 * many succeeded. Three parallel lists from the intent (paths, package names and app names) are
 * walked with the single index mNumCurrentApplication, which progressInstallation advances before
 * each step. Each step waits on another screen or dialog: the installer (request 17), the store
 * page after a success (19), or the settings screens (18 or 20) when unknown-source installs are
 * blocked. Each of these paths leads back to progressInstallation. Once the index passes the end,
 * finishWithResult returns the installed and total counts and the succeeded names.
 */
package jp.co.milarix.backup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.widget.JSDialogFragment;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.BaseActivity;

public class CsRestoreApkExecuteActivity extends BaseActivity {
	private static final String TAG = CsRestoreApkExecuteActivity.class.getSimpleName();
	
	/** APKパスの一覧。([String]) */
	public static final String EXTRA_APKS = "apks";
	/** パッケージ名の一覧。([String]) */
	public static final String EXTRA_PACKAGES = "packages";
	/** アプリ名の一覧。([String]) */
	public static final String EXTRA_APPLI_NAME = "applicationname";
	/** 成功したアプリ名 */
	public static final String EXTRA_SUCCESSED_APP_NAME = "successedappname";
	
	/** インストール済みのアプリ数。(int) */
	public static final String EXTRA_INSTALLED_APPLI = "installedappli";
	/** 総アプリ数。(int) */
	public static final String EXTRA_TOTAL_APPLI = "totalappli";
	
	/**
	 * showApplicationSetting picks a different settings screen from this API level upward.
	 */
	public static final int SDK_VERSION_ICS = 14;
	
	private List<String> mApkToInstall;			// インストールするAPKファイル
	private List<String> mPackageToInstall;		// インストールするパッケージ
	private List<String> mAppliNameToInstall;	// インストールするアプリ名
	private List<String> mSuccessedAppName = new ArrayList<String>(); // 成功したアプリ名
	/**
	 * Starts at -1 so the first progressInstallation call moves it to 0.
	 */
	private int mNumCurrentApplication;	// 現在処理中のアプリケーションのインデックス
	private int mNumInstalledApplications; // インストールしたアプリケーション数
	private int mNumTotalApplications;	// アプリケーション総数
	/**
	 * Saved just before the installer starts, or -1 when the package is absent; compared when the
	 * installer returns.
	 */
	private long mLastUpdateTime;	// インストーラ起動前の更新日時
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent() != null) {
			setupInstallation();
		} else {
			// 何もせず終了
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// 結果を返す
		finishWithResult();
		super.onDestroy();
	}
	
	/**
	 * インストールを開始するための準備をする。
	 */
	private void setupInstallation() {
		Intent i = getIntent();
		mApkToInstall = i.getStringArrayListExtra(EXTRA_APKS);
		mPackageToInstall = i.getStringArrayListExtra(EXTRA_PACKAGES);
		mAppliNameToInstall = i.getStringArrayListExtra(EXTRA_APPLI_NAME);
		mNumCurrentApplication = -1;
		if (mApkToInstall != null) {
			// A missing list counts as zero apps, so once installs are allowed the first step
			// finishes at once.
			mNumTotalApplications = mApkToInstall.size();
		} else {
			mNumTotalApplications = 0;
		}

		// The progress dialog cannot be cancelled and stays up for the whole run.
		showProgressDialog();
	
		// When unknown-source installs are blocked, dialog 24 offers the settings screen and
		// installation waits for its result.
		if (!canInstallThirdPartyAppli()) {
			showMessageDialog(24);
		} else {
			progressInstallation();
		}
	}
	
	/**
	 * インストールを進行させる。<br>
	 * 実際のインストールはPackageManagerに行わせる。
	 */
	private void progressInstallation() {
		// アプリの数を更新
		++mNumCurrentApplication;
		// Example: with 3 APKs the index takes 0, 1 and 2, and the fourth call, at 3, ends the
		// run.
		if (mNumCurrentApplication >= mNumTotalApplications) {
			finishWithResult();
		} else {
			// For an app that is already installed, dialog 25 asks first: OK reinstalls it, Cancel
			// moves on to the next one.
			if (isInstalledCurrentApplication()) {
				// すでにアプリがインストール済みの場合、確認する
				showMessageDialog(25);
			} else {
				// PackageManagerを呼び出し、アプリをインストール
				startPackageManager();
			}
		}
	}
	
	/**
	 * 結果を渡して<code>Activity</code>を終了する。
	 */
	private void finishWithResult() {
		Intent i = new Intent();
		i.putExtra(EXTRA_INSTALLED_APPLI, mNumInstalledApplications);
		i.putExtra(EXTRA_TOTAL_APPLI, mNumTotalApplications);
		// Sent as a String array, which CsRestoreApkActivity passes unchanged to the result
		// screen.
		i.putExtra(EXTRA_SUCCESSED_APP_NAME, mSuccessedAppName.toArray(new String[mSuccessedAppName.size()]));
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * 対象アプリが既にインストールされているかどうかを調べる。
	 * 
	 * @return インストールされていれば<code>true</code>
	 */
	private boolean isInstalledCurrentApplication(){
		boolean ret = false;
		try {
			getPackageManager().getApplicationInfo(getCurrentPackageName(), 0);
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {
			ret = false;
		}
		
		return ret;
	}
	
	
	/**
	 * 現在処理中のアプリのパッケージ名を取得する。
	 * 
	 * @return パッケージ名
	 */
	private String getCurrentPackageName() {
		return mPackageToInstall.get(mNumCurrentApplication).toString();
	}
	
	
	@Override
	protected void applyTheme() {
	}
	
	@Override
	protected Builder onCreateMessageDialog(int dialogID, Bundle args) {
		Builder builder = null;
		
		switch (dialogID) {
		case 25:
			builder = createConfirmDialog();
			break;
		case 24:
			builder = createShowSettingDialog();
			break;
		default:
			builder = super.onCreateMessageDialog(dialogID, args);
			break;
		}
		
		return builder;
	}
	
	/**
	 * PackageManagerを起動してAPKのインストールを開始する。
	 */
	private void startPackageManager() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(
			Uri.parse("file://" + getCurrentApk()),
			"application/vnd.android.package-archive" );
		// The installer's result code is ignored. Success is judged by whether the package is
		// installed and its update time changed afterwards.
		mLastUpdateTime = getCurrentLastUpdateTime();
		// Request 17 returns control to onActivityResult whether the user installed or backed out.
		startActivityForResult(i, 17);
	}
	
	/**
	 * 現在処理中のアプリの更新日時を取得する。
	 * 
	 * @return 更新日時。未インストールなら-1
	 */
	private long getCurrentLastUpdateTime() {
		try {
			return getPackageManager().getPackageInfo(getCurrentPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 marks a package that is not installed, so a first install differs from the saved
			// value.
			return -1;
		}
	}
	
	/**
	 * サードパーティアプリのインストールが許可されているかどうかを調べる。
	 * @return サードパーティアプリのインストールが許可されていれば<code>true</code>
	 */
	private boolean canInstallThirdPartyAppli(){
		// 提供元不明のアプリケーションのインストール許可をチェック
		boolean ret;
		try {
			int state = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
			ret = state == 1; // 1 -> 許可, 0 -> 不許可
		} catch (Settings.SettingNotFoundException e) {
			// If the Secure setting is absent, the System setting is read with a default of 1, so
			// a missing value counts as allowed.
			int state = Settings.System.getInt(getContentResolver(), Settings.System.INSTALL_NON_MARKET_APPS, 1);
			ret = state == 1; // 1 -> 許可, 0 -> 不許可
		}
		
		return ret;
	}
	
	/**
	 * 現在処理中のアプリのAPKパス名を取得する。
	 * 
	 * @return APKパス名
	 */
	private String getCurrentApk() {
		return mApkToInstall.get(mNumCurrentApplication).toString();
	}
	/*
	 * 現在処理中のアプリのアプリ名を取得する。
	 * 
	 * @return アプリ名
	 */
	private String getCurrentAppliName() {
		return mAppliNameToInstall.get(mNumCurrentApplication).toString();
	}
	
	/**
	 * 復帰中ダイアログを表示する。
	 */
	private void showProgressDialog(){
		JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
		builder.setCancelable(false);
		builder.setSpinnerVisible(true);
		builder.setMessageResId(R.string.message_progress);
		JSDialogFragment dialogFragment = builder.create();
		dialogFragment.show(getSupportFragmentManager(), TAG);
	}
	/**
	 * 確認ダイアログを作成する。
	 * 
	 * @return 作成したBuilder
	 */
	private Builder createConfirmDialog(){
		Builder builder = new Builder();
		builder.setTitleResId(R.string.title_confirm);
		// The current app's name is placed before the update message.
		builder.setMessage(getCurrentAppliName() + getString(R.string.message_install_app_update));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
			@Override
			public void onClick() {
				// インストール実行
				startPackageManager();
			}
		});
		
		builder.setNegativeButton(R.string.button_cancel, new OnDialogButtonClickListener() {
			@Override
			public void onClick() {
				// キャンセル
				progressInstallation();
			}
		});
		return builder;
	}
	/**
	 * 設定ダイアログを作成する。
	 * 
	 * @return 作成したBuilder
	 */
	private Builder createShowSettingDialog(){
		Builder builder = new Builder();
		builder.setTitleResId(R.string.title_confirm);
		builder.setMessageResId(R.string.message_allow_non_market_app);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_settle, new OnDialogButtonClickListener() {
			@Override
			public void onClick() {
				// 設定呼び出し
				showApplicationSetting();
			}
		});
		
		// Cancel ends the run and reports what has been counted so far.
		builder.setNegativeButton(R.string.button_cancel, new OnDialogButtonClickListener() {
			@Override
			public void onClick() {
				// キャンセル
				finishWithResult();
			}
		});
		
		return builder;
	}
	
	/**
	 * 各種アプリ設定画面を表示する。<br>
	 * SDKバージョンによって、表示するActivityを変更する。
	 */
	private void showApplicationSetting(){
		// ICS以降の場合はセキュリティ設定画面へ
		// APIバージョンごとに画面を切り替え
		int sdkInt = Util.getSDKVersion();
		// API 14 and above opens security settings (request 20), earlier versions application
		// settings (request 18); both re-check the setting on return.
		if (sdkInt >= SDK_VERSION_ICS) {
			startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 20);
		} else {
			startActivityForResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS), 18);
		}
	}
	
	/* 結果コールバック */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 17:
			// アプリインストール画面からの復帰
			if(isInstalledCurrentApplication() && getCurrentLastUpdateTime() != mLastUpdateTime){
				++mNumInstalledApplications;
				mSuccessedAppName.add(getCurrentAppliName());
				// アプリのマーケット画面を表示する。
				startMarket(getCurrentPackageName());
			} else {
				progressInstallation();
			}
			break;
		case 20:
		case 18:
			// Both settings screens lead here; if installs are still blocked, dialog 24 appears
			// again, so the user either allows them or cancels.
			if (!canInstallThirdPartyAppli()) {
				// 再度ダイアログを表示
				showMessageDialog(24);
			} else {
				// インストール開始
				progressInstallation();
			}
			break;
		case 19:
			// マーケットからの復帰
			progressInstallation();
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void startMarket(String packageName) {
		String scheme = "market://details?id="; 		
		String uri = scheme + packageName;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		
	    try {
	        startActivityForResult(intent, 19);
	    } catch (ActivityNotFoundException e) {
	    	// マーケットが無い場合は次のアプリへ進む
	    	progressInstallation();
	    }
	}

}
