/*
 * Installs a list of backed-up apps one at a time and reports to its caller how many succeeded.
 * initFromIntent reads parallel lists of APK paths, package names and app names plus a
 * RestoreMode; installNext advances currentIndex and either hands the current entry to
 * installCurrent or, when the package already exists, asks first through dialog 25. In file mode
 * each APK goes to the system package installer (request 17), in market-newest mode to a store
 * page (request 18). Each result branch in onActivityResult calls installNext again, and dialogId
 * records which dialog is open so the shared dialog callbacks know which step to take.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.DialogResultListener;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.RestoreApkExecuteActivity.RestoreMode;
import jp.co.milarix.backup.ui.widget.DialogBuilder;
import jp.co.milarix.util.PreferenceUtil;

/**
 * アプリケーション復元実行Activity クラスです。
 */
public class CsRestoreApkExecuteActivity extends BaseActivity implements DialogResultListener{

	/**
	 * apkPaths, packageNames and appNames are parallel: entry i of each describes the same app,
	 * and currentIndex selects it.
	 */
	private ArrayList<String> apkPaths;
	private ArrayList<String> packageNames;
	private ArrayList<String> appNames;
	private RestoreMode restoreMode;
	/**
	 * Incremented only for apps judged installed in onActivityResult; returned to the caller
	 * together with totalCount.
	 */
	private int installedCount;
	/**
	 * Starts at -1 so the first installNext call moves to index 0.
	 */
	private int currentIndex;
	private int totalCount;
	private boolean canInstallThirdParty;
	/**
	 * Id of the last dialog built here (23, 24 or 25); the dialog callbacks branch on this, not on
	 * their id argument, so it is saved across recreation.
	 */
	private int dialogId;
	/**
	 * lastUpdateTime of the current package taken just before the installer opens, or -1 if it was
	 * not installed; compared in onActivityResult.
	 */
	private long installedUpdateTime;
	private ArrayList<String> successedAppNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a fresh start reads the intent; a recreated activity gets its fields from
		// onRestoreInstanceState instead, so the list does not restart from the first app.
		if(null==savedInstanceState){
			if(null!=getIntent()){
				initFromIntent();
			}else{
				cancelRestore();
			}
		}
	}
	
	@Override
	protected void applyTheme() { // override for not using theme
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(null!=apkPaths){
			outState.putStringArrayList("ApkToInstall", apkPaths);	
		}
		if(null!=packageNames){
			outState.putStringArrayList("PackageToInstall", packageNames);
		}
		if(null!=appNames){
			outState.putStringArrayList("AppliNameToInstall", appNames);
		}
		if(null!=successedAppNames){
			outState.putStringArrayList("SuccessedAppName", successedAppNames);	
		}
		outState.putSerializable("RestoreMode", restoreMode);
		outState.putInt("NumInstalledApplications", installedCount);
		outState.putInt("NumCurrentApplication", currentIndex);
		outState.putInt("NumTotalApplications", totalCount);
		// Stored as 1 or 0 and turned back into a boolean in onRestoreInstanceState.
		outState.putInt("CanInstallThirdPartyAppli", canInstallThirdParty?1:0);
		outState.putInt("ShowMessageDialogId", dialogId);
		outState.putLong("InstalledUpdateTime", installedUpdateTime);
		
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	apkPaths = savedInstanceState.getStringArrayList("ApkToInstall");
    	packageNames = savedInstanceState.getStringArrayList("PackageToInstall");
    	appNames = savedInstanceState.getStringArrayList("AppliNameToInstall");
    	successedAppNames = savedInstanceState.getStringArrayList("SuccessedAppName");
    	restoreMode = (RestoreMode) savedInstanceState.getSerializable("RestoreMode");
    	installedCount = savedInstanceState.getInt("NumInstalledApplications");
    	currentIndex = savedInstanceState.getInt("NumCurrentApplication");
    	totalCount = savedInstanceState.getInt("NumTotalApplications");
    	canInstallThirdParty = (savedInstanceState.getInt("CanInstallThirdPartyAppli")==0)?false:true;
    	dialogId = savedInstanceState.getInt("ShowMessageDialogId");
    	installedUpdateTime = savedInstanceState.getLong("InstalledUpdateTime");
    }
	
	private void initFromIntent(){
		Intent intent = getIntent();
		
		apkPaths = intent.getStringArrayListExtra("apks");
		packageNames = intent.getStringArrayListExtra("packages");
		appNames = intent.getStringArrayListExtra("applicationname");
		restoreMode = (RestoreMode) intent.getSerializableExtra("restoremode");
		
		currentIndex = -1;
		// With no apk list totalCount is 0, so the first installNext already finds the list done.
		totalCount = (null!=apkPaths) ? apkPaths.size() : 0;
		
		showProgressDialog();
		
		// Store pages need no unknown-sources permission, so market mode starts at once; file mode
		// first checks the setting and, if it is off, shows dialog 23, whose positive button opens
		// the settings.
		if(RestoreMode.MARKET_NEWEST.equals(restoreMode)){
			installNext();
		}else{
			canInstallThirdParty = isNonMarketInstallAllowed();
			if(!canInstallThirdParty){
				showMessageDialog(23);
		   	}else{
				installNext();
			}
		}
	}

    /**
     * アプリケーションインストールを許可しているかを判断します。
     * @return 許可されている場合、true。されていない場合、false。
     */
	private boolean isNonMarketInstallAllowed(){
		
		boolean isAllowed = false;
		// Reads the secure INSTALL_NON_MARKET_APPS setting; only if that setting is absent does it
		// fall back to the system one, where a missing value counts as allowed (default 1).
		try {
			isAllowed =
				Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
		} catch (Settings.SettingNotFoundException e) {
			isAllowed =
				Settings.System.getInt(getContentResolver(),
						Settings.System.INSTALL_NON_MARKET_APPS, 1) == 1;
		}
		
		return isAllowed;
	}
	
	private void installNext(){
		currentIndex++;
		
		// Past the last entry, market mode returns RESULT_OK with the counts while file mode shows
		// dialog 24. Example: with totalCount 2, the call after the second app makes currentIndex
		// 2 and this branch runs.
		if(totalCount<=currentIndex){
			
			if(RestoreMode.MARKET_NEWEST.equals(restoreMode)){
				finishWithResult();
			}else{
				showMessageDialog(24);				
			}
		}else{
			// An already installed package needs confirmation through dialog 25: positive installs
			// it anyway, negative skips to the next one.
			if(isPackageInstalled()){
				showMessageDialog(25);
			}else{
				installCurrent();
			}
		}
	}
	
	/**
	 * finishWithResult and cancelRestore put the same three extras and differ only in the result
	 * code; the menu reads the extras either way.
	 */
	private void finishWithResult(){
		Intent intent = new Intent();
		intent.putExtra("installedappli", installedCount);
		intent.putExtra("totalappli", totalCount);
		intent.putExtra("successedappname", successedAppNames.toArray(new String[successedAppNames.size()]));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void cancelRestore(){
		Intent intent = new Intent();
		intent.putExtra("installedappli", installedCount);
		intent.putExtra("totalappli", totalCount);
		intent.putExtra("successedappname", successedAppNames.toArray(new String[successedAppNames.size()]));
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	private boolean isPackageInstalled() {
		boolean isInstalled = false;
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package, which leaves
			// isInstalled false.
			getPackageManager().getApplicationInfo(currentPackageName(), 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return isInstalled;
	}

	private String currentPackageName(){
		// Returns an empty string when the list is null, empty, or has no entry at currentIndex or
		// beyond, so a shorter list does not throw for a high index; currentApkPath and
		// currentAppName follow the same rule.
		return (null!=packageNames &&0<packageNames.size()) ? 
				((currentIndex>=packageNames.size())?"":packageNames.get(currentIndex).toString())
				: "";
	}
	
	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog;
		// Maps the three ids used here to their builders; every other id goes to the base class.
		switch (id) {
		case 25:
			dialog = createUpdateConfirmDialog();
			break;
		case 23:
			dialog = createNonMarketDialog();
			break;
		case 24:
			dialog = createMarketDialog();
			break;
		default:
			dialog = (MessageDialog) super.onCreateMessageDialog(id, args);
			break;
		}

		return dialog;
	}
	
	private void installCurrent(){

		if(RestoreMode.MARKET_NEWEST.equals(restoreMode)){
			openMarketPage(currentPackageName());
		}else{
			// The update time is taken before the installer opens so case 17 of onActivityResult
			// can tell a real install from a return without one.
			installedUpdateTime = currentUpdateTime();
			openApkFile(currentApkPath());
		}
	}

	private long currentUpdateTime() {
		try {
			// -1 marks a package that is not installed, so any real install afterwards yields a
			// different time.
			return getPackageManager().getPackageInfo(currentPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
	
	private String currentApkPath(){
		return (null!=apkPaths &&0<apkPaths.size()) ? 
				((currentIndex>=apkPaths.size())?"":apkPaths.get(currentIndex).toString())
				: "";
	}
	
	private String currentAppName(){
		return (null!=appNames &&0<appNames.size()) ? 
				((currentIndex>=appNames.size())?"":appNames.get(currentIndex).toString())
				: "";
	}

	private void showProgressDialog(){
		DialogBuilder dialogBuilder = new DialogBuilder();
		dialogBuilder.setCancelable(false);
		dialogBuilder.setIndeterminate(true);
		dialogBuilder.setMessage(R.string.message_progress);
		
		// Not cancelable, so the user cannot dismiss it while the installs run.
		dialogBuilder.create().show(getSupportFragmentManager(), "CsRestoreApkExecuteActivity", true);
	}

	
	private MessageDialog createUpdateConfirmDialog() {
		// Each builder records its id in dialogId before returning.
		dialogId = 25;

		final MessageDialog dialog = new MessageDialog();

		dialog.setTitle(R.string.title_confirm);
		// The app name is prefixed to the update message; it is empty when appNames has no entry
		// at currentIndex.
		dialog.setMessageText(currentAppName() +getString(R.string.message_install_app_update));
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.button_ok, null);
		dialog.setNegativeButton(R.string.button_cancel, null);
		return dialog;
	}

	private MessageDialog createNonMarketDialog() {
		dialogId = 23;

		final MessageDialog dialog = new MessageDialog();

		dialog.setTitle(R.string.title_confirm);
		dialog.setMessage(R.string.message_allow_non_market_app);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.button_settle, null);
		dialog.setNegativeButton(R.string.button_cancel, null);
		return dialog;
	}

	private MessageDialog createMarketDialog() {
		dialogId = 24;

		final MessageDialog dialog = new MessageDialog();

		dialog.setTitle(R.string.title_confirm);
		dialog.setMessage(R.string.message_allow_market_app);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.button_settle, null);
		dialog.setNegativeButton(R.string.button_cancel, null);
		return dialog;
	}


	@Override
	public void onDialogPositive(int id) {
		// Positive: 25 installs the current app over the existing one, while 23 and 24 open the
		// settings screen with different request codes.
		if(dialogId ==25){
			installCurrent();
		}else if(dialogId ==23){
			openUnknownSourcesSettings();
		}else if(dialogId ==24){
			openUnknownSourcesSettingsForMarket();
		}
	}
	@Override
	public void onDialogNegative(int id) {
		// Negative: 25 skips this app without counting it; 23 and 24 end the whole run with
		// RESULT_CANCELED.
		if(dialogId ==25){
			installNext();
		}else if(dialogId ==23){
			cancelRestore();
		}else if(dialogId ==24){
			cancelRestore();
		}
	}
	
    private void openUnknownSourcesSettings() {
        // From API level 14 the unknown-sources switch is reached through the security settings
        // (request 20), before that through the application settings (request 19);
        // onActivityResult treats both codes alike.
        if (PreferenceUtil.getSdkVersion() >= 14) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 20);
        } else {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS), 19);
        }
    }
    
    private void openUnknownSourcesSettingsForMarket() {
        // Same screens as openUnknownSourcesSettings but with requests 22 and 21, whose results
        // end the run instead of asking again.
        if (PreferenceUtil.getSdkVersion() >= 14) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 22);
        } else {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS), 21);
        }
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
        // The installer's result code is ignored; success is judged by whether the package is now
        // present with a new update time.
        case 17: // package installer
        	if(isPackageInstalled() && currentUpdateTime()!=installedUpdateTime){
        		// Example: an app at update time 1000 that comes back still at 1000 is not
        		// counted; one that was absent (-1) and now exists is.
        		installedCount++;
        		successedAppNames.add(currentAppName());
        	}
        	installNext();
            break;
        case 18: // Market
        	// A return from the store page is counted as installed whatever happened there, since
        	// no check is made.
        	installedCount++;
        	successedAppNames.add(currentAppName());
			installNext();
            break;

        case 19:
        case 20:
			// Returning from settings re-reads the switch: still off shows dialog 23 again, on
			// starts the first install through installNext.
			if(!isNonMarketInstallAllowed()){
				showMessageDialog(23);
		   	}else{
				installNext();
			}
            break;
            
        case 21:
        case 22:
			// For the requests from dialog 24, a switch still off finishes with RESULT_OK and the
			// counts so far.
			if(!isNonMarketInstallAllowed()){
				finishWithResult();
		   	}else{
				installNext();
			}
            break;

  	  	default:
  	  		break;
        }

        // Every request code, handled above or not, also reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * マーケットページを開きます。
     * @param targetPackageName 対象のパッケージ名
     * <div class="ja">
     * マーケットページを開きます。
     * @param targetPackageName 対象のパッケージ名
     * </div>
     */	
    protected void openMarketPage(String targetPackageName){
    	final String url = "market://details?id="+targetPackageName;
    	final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	try {
    		startActivityForResult(i, 18);
    	} catch (ActivityNotFoundException e){
    		// 次のアプリへ進む
    		installNext();
    	}
    }
    
    /**
     * apk ファイルを開きます。
     * @param apkPath apkファイルのパス
     * <div class="ja">
     * apk ファイルを開きます。
     * @param apkPath apkファイルのパス
     * </div>
     */	
    protected void openApkFile(String apkPath){
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://"+apkPath), "application/vnd.android.package-archive");
		try {
			// If nothing handles the intent the exception is dropped and, unlike openMarketPage,
			// installNext is not called.
			startActivityForResult(intent, 17);
		} catch (ActivityNotFoundException e){
			// 何もしない
		}
    }


}
