/*
 * Lets the user pick which backed-up apps to reinstall and how, then starts the install run and
 * routes its outcome. onCreate preselects the apps returned by
 * CsRestoreApkSelectionDialogActivity.getNotInstalledApps and fills three summary rows: storage
 * location, selected apps and restore mode. The target and option rows open other activities
 * (requests 27 and 25) whose results replace selectedApps, showOnlyNewest, isScanAll or
 * restoreMode before refreshSummary redraws the rows. Start hands parallel lists to
 * CsRestoreApkExecuteActivity (request 16); when it returns, a shortfall shows failure dialog 22,
 * otherwise CsRestoreApkResultActivity lists the installed names and this activity finishes.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.RestoreApkExecuteActivity.RestoreMode;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.BackupDataTitles;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import jp.co.milarix.backup.util.FinishActivityDialogListener;

/**
 * アプリケーション復元メニューActivity クラスです。
 */
public class CsRestoreApkMenuActivity extends CustomBaseActivity{

	/**
	 * Supplies the storage row text through getTitle(unitValue).
	 */
	private BackupDataTitles apkStorage;
	
	private TextView storageMessageView;
	private TextView targetMessageView;
	private TextView optionMessageView;
	
	private final int unitValue = 1;
	
	/**
	 * Set in onResume, cleared in onPause, and saved with the other state.
	 */
	private boolean isActiveWindow;
	
	/**
	 * Counts copied from the execute activity's result; createRestoreFailed derives the failure
	 * count from them.
	 */
	private int installedCount;
	private int totalCount;
	
	/**
	 * Apps to install, in the order they are sent to the execute activity; replaced, not merged,
	 * by the selection result.
	 */
	ArrayList<ApkMetadata> selectedApps = new ArrayList<ApkMetadata>();
	/**
	 * Selection-screen flags, passed to it by TargetClickListener and taken back from its result.
	 */
	boolean showOnlyNewest = true;
	boolean isScanAll = false;
	
	/**
	 * Defaults to installing the backed-up file; the option screen can switch it to MARKET_NEWEST.
	 */
	RestoreMode restoreMode = RestoreMode.SELECTED_VERSION;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cs_restore_apk_menu);

		showOnlyNewest = true;
		isScanAll = false;
		selectedApps.clear();
		// The preselection is computed on every create; a recreated activity then overwrites it in
		// onRestoreInstanceState.
		selectedApps.addAll(CsRestoreApkSelectionDialogActivity.getNotInstalledApps(getApplicationContext()));

		apkStorage = new BackupDataTitles(mContext);

		// Views must be bound before refreshSummary, which writes into the message views.
		bindViews();
		setClickListeners();
		refreshSummary();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
        case 16: // restore execution

        	String[] successNames;
        	
        	// Without result data the run counts as zero installs of every selected app, so unless
        	// nothing was selected the failure dialog follows. Example: three apps selected and
        	// data null give 0 < 3, so dialog 22 shows with failedCount 3 and totalCount 3.
        	if(null!=data){
				installedCount = data.getIntExtra("installedappli", 0);
				totalCount = data.getIntExtra("totalappli", 0);
				successNames = data.getStringArrayExtra("successedappname");
        	}else{
        		installedCount = 0;
				totalCount = (null==selectedApps)?0:selectedApps.size();
				successNames = new String[0];
        	}

        	// Only the counts decide here, not the result code. Example: 2 installed of 2 opens
        	// the result screen, while 1 of 2 shows dialog 22.
        	if(installedCount<totalCount){
				showInformationDialog(22, null);
        	}else{
				// The result activity gets the installed names and this menu finishes, so it is no
				// longer below the result screen.
				final Intent intent = new Intent(mContext, CsRestoreApkResultActivity.class);
				intent.putExtra("jp.co.milarix.backup.activities.custom.CsRestoreApkResultActivity.extra.SUCCESSED_APP_NAME", successNames);
				startActivity(intent);
				finish();
        	}
            break;
        case 25: // restore option
        	// Only an OK result changes the mode, and only when the extra is present.
        	if(resultCode==RESULT_OK){
	           	if (data != null && data.hasExtra("RestoreMode")) {
	        		restoreMode = (RestoreMode)data.getSerializableExtra("RestoreMode");
	           	}
	           	refreshSummary();
        	}
            break;

        case 27: // app selection

        	if(resultCode==RESULT_OK){
				if (data != null) {
					// Each value is replaced only if its extra is present, so a partial result
					// keeps the other choices.
					if(data.hasExtra("SelectedApp")){
						selectedApps = data.getParcelableArrayListExtra("SelectedApp");
					}
					if(data.hasExtra("ShowOnlyNewest")){
						showOnlyNewest = data.getBooleanExtra("ShowOnlyNewest",false);
					}
					if(data.hasExtra("IsScanAll")){
						isScanAll = data.getBooleanExtra("IsScanAll",false);
					}
				}
				refreshSummary();
        	}
        	break;

		default:
			break;
        }

		// Runs after every result, whatever its request or result code.
		showMenuItems(requestCode,resultCode);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showMenuItems(int requestCode, int resultCode) {
		final View targetMenu = findViewById(R.id.menu_item_target);
		final View optionMenu = findViewById(R.id.menu_item_restore_option);
		
		targetMenu.setVisibility(View.VISIBLE);
		optionMenu.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog;
		// 19 is shown when Start finds nothing selected, 58 when the storage title cannot be read.
		switch (id) {
		case 19:
			dialog = createApkListNoDataDialog();
			break;
		case 20: 
			dialog = createApkInstalledAllDialog();
			break;
		case 58: 
			dialog = createMismatchDialog();
			break;
		default:
			dialog = super.onCreateMessageDialog(id, args);
			break;
		}

		return dialog;
	}

	@Override
	protected MessageDialog onCreateInformationDialog(int id, Bundle args) {
		MessageDialog dialog;
		switch (id) {
		// 22 is an information dialog, shown after a run with fewer installs than apps.
		case 22:
			dialog = createRestoreFailed();
			break;
		default:
			dialog = super.onCreateInformationDialog(id, args);
			break;
		}

		return dialog;
	}

	private MessageDialog createApkListNoDataDialog() {
		final MessageDialog dialog = new MessageDialog();

		dialog.setTitle(R.string.title_confirm);
		dialog.setMessage(R.string.message_apk_not_selected);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.button_close, null);
		return dialog;
	}
	
	private MessageDialog createApkInstalledAllDialog() {
		final MessageDialog dialog = new MessageDialog();

		dialog.setTitle(R.string.title_confirm);
		dialog.setMessage(R.string.message_apk_installed_all);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.button_close, null);
		return dialog;
	}
	
	private MessageDialog createMismatchDialog() {
        final MessageDialog dialog = new MessageDialog();

        dialog.setTitle(R.string.title_caution);
        // Not cancelable, so the OK button with MismatchOkListener is the only way out.
        dialog.setCancelable(false);
        dialog.setMessage(
            R.string.message_mismatch);
        dialog.setPositiveButton(
            android.R.string.ok, new MismatchOkListener(this));

        return dialog;
	}


	private MessageDialog createRestoreFailed(){
		// Example: totalCount 5 and installedCount 3 give failedCount 2, formatted together with
		// totalCount into the detail line.
		int failedCount = totalCount - installedCount;
        final MessageDialog dialog = new MessageDialog();

        dialog.setCancelable(true);
        dialog.setMessage(
            R.string.message_restore_apk_failed);
        dialog.setDetailText(
                getString(R.string.format_count_of_total_count,failedCount,totalCount));
        dialog.setNegativeButton(
                R.string.button_close, null);
		return dialog;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		isActiveWindow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		isActiveWindow = true;
	}

	private void bindViews(){
		final View storageMenu = findViewById(R.id.menu_item_storage);
		// Each menu row holds its title, message and button as children found by the tags title,
		// message and button; the storage row only displays text, so its button is hidden.
		final TextView storageTitleView = (TextView) storageMenu.findViewWithTag("title");
		storageMessageView = (TextView) storageMenu.findViewWithTag("message");
		((Button) storageMenu.findViewWithTag("button")).setVisibility(View.GONE);
		storageTitleView.setText(getString(R.string.label_save_location));
		
		final View targetMenu = findViewById(R.id.menu_item_target);
		final TextView targetTitleView = (TextView) targetMenu.findViewWithTag("title");
		targetMessageView = (TextView) targetMenu.findViewWithTag("message");
		targetTitleView.setText(getString(R.string.word_restore_app));
		
		final View optionMenu = findViewById(R.id.menu_item_restore_option);
		final TextView optionTitleView = (TextView) optionMenu.findViewWithTag("title");
		optionMessageView = (TextView) optionMenu.findViewWithTag("message");
		optionTitleView.setText(getString(R.string.word_advanced_option));
	}

	private void setClickListeners(){
		
		final Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new MenuBackClickListener(this));

		final Button startButton = (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new StartClickListener(this));

		final Button targetMenu = (Button) findViewById(R.id.menu_item_target).findViewWithTag("button");
		targetMenu.setOnClickListener(new TargetClickListener(this));
		
		final Button optionMenu = (Button) findViewById(R.id.menu_item_restore_option).findViewWithTag("button");
		optionMenu.setOnClickListener(new OptionClickListener(this));
	}
	
	private void refreshSummary(){
		
		try{
			// Any exception from reading the storage title shows dialog 58; the other two rows are
			// still filled.
			storageMessageView.setText(apkStorage.getTitle(unitValue));
		}catch(Exception e){
			showMessageDialog(58);
		}

		targetMessageView.setText(getSelectedAppNames());
		optionMessageView.setText(getRestoreModeLabel());
	}
	
	/**
	 * Returns false only when buildRestoreIntent finds no selected app, so the caller can show
	 * dialog 19.
	 */
	final boolean startRestore(){
		
		Intent intent = buildRestoreIntent();
		
		if(null==intent){
			return false;
		}
		
		startActivityForResult(intent, 16);
		return true;
	}
	
	private Intent buildRestoreIntent(){
		
		final Intent intent = new Intent(CsRestoreApkMenuActivity.this, CsRestoreApkExecuteActivity.class);
		final ArrayList<String> apksToInstall = new ArrayList<String>();
		final ArrayList<String> packageToInstall = new ArrayList<String>();
		final ArrayList<String> applicationName = new ArrayList<String>();
		
		// The three lists are filled in one pass so that index i of each describes the same app,
		// which the execute activity relies on.
		for (ApkMetadata metadata : selectedApps) {
			apksToInstall.add(metadata.getApkPath());
			packageToInstall.add(metadata.packageName);
			applicationName.add(metadata.applicationName);
		}
		
		// An empty selection yields null instead of an intent with empty lists.
		if(0==apksToInstall.size()){
			return null;
		}else{
			intent.putStringArrayListExtra("apks", apksToInstall);
			intent.putStringArrayListExtra("packages", packageToInstall);
			intent.putStringArrayListExtra("applicationname", applicationName);
			intent.putExtra("restoremode", restoreMode);
			
			return intent;
		}
	}
	
	private String getSelectedAppNames(){
		String applications = "";
		for (ApkMetadata metadata : selectedApps) {
			// Names are joined with a newline between them and none before the first; example: A
			// and B give A, newline, B. An empty result, as with no selection, shows the
			// unselected label.
			applications = (applications.length()==0) ? applications + metadata.applicationName: applications + "\n"+ metadata.applicationName;
		}
		return TextUtils.isEmpty(applications) ? getResources().getString(R.string.label_unselected) : applications;
	}
	
	private String getRestoreModeLabel(){
		// Any mode other than SELECTED_VERSION is labelled as market newest.
		return restoreMode.equals(RestoreMode.SELECTED_VERSION) ?
				getResources().getString(R.string.label_selected_version) :
				getResources().getString(R.string.label_market_newest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// All state goes into one nested bundle under the class name plus .myState, the same key
		// onRestoreInstanceState reads.
		final Bundle bundle = new Bundle();
		bundle.putBoolean("mIsActiveWindow", isActiveWindow);
		bundle.putInt("mNumInstalledApps", installedCount);
		bundle.putInt("mNumTotalApps", totalCount);
		bundle.putSerializable("mRestoreMode", restoreMode);
		bundle.putParcelableArrayList("mSelectedApps", selectedApps);
		bundle.putBoolean("mShowOnlyNewest", showOnlyNewest);
		bundle.putBoolean("isScanAll", isScanAll);

		outState.putBundle(getClass().getName()+".myState"
				, bundle);
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	final Bundle bundle = savedInstanceState.getBundle(getClass().getName()+".myState");
        // Without that bundle the values set in onCreate stay; with it, refreshSummary redraws the
        // rows from the restored values.
        if (bundle != null) {
        	isActiveWindow = bundle.getBoolean("mIsActiveWindow");
        	installedCount = bundle.getInt("mNumInstalledApps");
        	totalCount = bundle.getInt("mNumTotalApps");
        	restoreMode = (RestoreMode) bundle.getSerializable("mRestoreMode");
        	selectedApps = bundle.getParcelableArrayList("mSelectedApps");
        	showOnlyNewest = bundle.getBoolean("mShowOnlyNewest");
        	isScanAll = bundle.getBoolean("isScanAll");
        	refreshSummary();
        }

	}

	/** The storage can't be read as expected: the menu closes. */
	static final class MismatchOkListener extends FinishActivityDialogListener {
		MismatchOkListener(CsRestoreApkMenuActivity activity) {
			super(activity);
		}
	}

	static final class MenuBackClickListener extends FinishActivityClickListener {
		MenuBackClickListener(CsRestoreApkMenuActivity activity) {
			super(activity);
		}
	}

	/** Start installs the selected apps; with none selected, dialog 19. */
	static final class StartClickListener implements View.OnClickListener {
		private final CsRestoreApkMenuActivity activity;

		StartClickListener(CsRestoreApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (!activity.startRestore()) {
				activity.showMessageDialog(19);
			}
		}
	}

	/** Opens the selection of backed-up apps (request 27) with the current choices. */
	static final class TargetClickListener implements View.OnClickListener {
		private final CsRestoreApkMenuActivity activity;

		TargetClickListener(CsRestoreApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsRestoreApkSelectionDialogActivity.class);
			// The same extra names are read back in case 27 of onActivityResult.
			intent.putParcelableArrayListExtra("SelectedApp", activity.selectedApps);
			intent.putExtra("ShowOnlyNewest", activity.showOnlyNewest);
			intent.putExtra("IsScanAll", activity.isScanAll);
			activity.startActivityForResult(intent, 27);
		}
	}

	/** Opens the install options (request 25) with the current mode. */
	static final class OptionClickListener implements View.OnClickListener {
		private final CsRestoreApkMenuActivity activity;

		OptionClickListener(CsRestoreApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsRestoreApkOptionDialogActivity.class);
			// The option screen's result comes back as case 25 under the same RestoreMode extra.
			intent.putExtra("RestoreMode", activity.restoreMode);
			activity.startActivityForResult(intent, 25);
		}
	}
}
