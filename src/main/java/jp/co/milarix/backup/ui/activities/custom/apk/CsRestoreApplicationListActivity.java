/*
 * Lists the apps recorded in the backup database, leaving out those in a bundled blacklist and
 * this app itself, lets the user tick which ones to reinstall, and hands the ticked ones to
 * CsRestoreApkExecuteActivity. onCreate loads the rows, then displayApplications builds appGroups,
 * one single-entry group per package. The list adapters and the selection methods both read and
 * write appGroups. The select-all box and each row keep each other in step through isAllSelected.
 * The result of the restore step decides between the result screen and a dialog that counts the
 * installs that did not finish.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupApplicationInfo;
import jp.co.milarix.backup.DatabaseProvider;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.columns.BackupApplicationListColumns;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.RestoreApkExecuteActivity.RestoreMode;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.widget.BackupApplicationListIconView;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.FinishActivityClickListener;
import android.support.v4.widget.Space;

public class CsRestoreApplicationListActivity extends CustomBaseActivity {
	/**
	 * Package-private so the row adapters and SelectAllClickListener can read it and set it
	 * directly.
	 */
	CheckBox selectAllCheckBox;
	
	private ListView appListView;

	/** キーはパッケージ名 */
	private Map<String, List<ApplicationEntry>> appGroups;

	/**
	 * Chooses which database helper loadBackupApplications opens; it is false when the
	 * extra_is_js3 extra is absent.
	 */
	private boolean js3Mode;

	/**
	 * Both counts are set from the restore step's result in onActivityResult and read by dialog
	 * 22, which shows totalCount minus installedCount.
	 */
	private int installedCount;

	private int totalCount;

	@Override
	protected boolean isDialogActivity() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_restore_application_list_dialog);

		js3Mode = getIntent().getBooleanExtra("extra_is_js3", false);
		

		initViews();


		List<BackupApplicationInfo> backupApps;
		// A failed load is recorded and treated as no backups, so displayApplications shows the
		// empty-state containers instead of the list.
		try {
			backupApps = loadBackupApplications();
		} catch (Exception e) {
			CrashReporter.recordException(e);
			backupApps = Collections.emptyList();
		}
		
		displayApplications(backupApps);
	}
	
	@Override
	protected void onDestroy() {
		BackupApplicationListIconView.dispose();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	private void initViews() {
		selectAllCheckBox = (CheckBox) findViewById(R.id.chk_select_apk_all);
		selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));

		appListView = (ListView) findViewById(R.id.list_app);

		// 閉じる
		findViewById(R.id.btn_close)
			.setOnClickListener(new CloseClickListener(this));
		// リストア
		findViewById(R.id.btn_select)
			.setOnClickListener(new SelectClickListener(this));
	}




	/**
	 * Collects the selected entries in appGroups order into three lists that line up by index, one
	 * position per app. It returns null when nothing is selected, so startRestore launches
	 * nothing.
	 */
	private Intent createRestoreIntent() {
		final Intent intent = new Intent(this, CsRestoreApkExecuteActivity.class);

		ArrayList<String> packages = new ArrayList<String>();
		ArrayList<String> apks = new ArrayList<String>();
		ArrayList<String> aplctnNames = new ArrayList<String>();
		for (List<ApplicationEntry> group : appGroups.values()) {
			for (ApplicationEntry item : group) {
				if (item.selected) {
					apks.add(item.info.packageName);
					packages.add(item.info.packageName);
					aplctnNames.add(item.info.applicationName);
				}
			}
		}
		if (apks.size() == 0) {
			return null;
		}

		intent.putStringArrayListExtra("apks", apks);

		intent.putStringArrayListExtra("packages", packages);

		intent.putStringArrayListExtra("applicationname", aplctnNames);

		intent.putExtra("restoremode", RestoreMode.MARKET_NEWEST);

		return intent;
	}
	
	/**
	 * Each backup app becomes its own one-entry group keyed by package name, and the LinkedHashMap
	 * keeps the load order, which is ascending by package name. Apps not installed on the device
	 * start selected and installed ones start cleared. This app's own package is left out. A later
	 * row with the same package name replaces the earlier group's list but keeps that group's
	 * position in the map.
	 */
	private void displayApplications(
			List<BackupApplicationInfo> backupApps) {
		appGroups = new LinkedHashMap<String, List<ApplicationEntry>>();

		for (BackupApplicationInfo apk : backupApps) {
			List<ApplicationEntry> group = new ArrayList<ApplicationEntry>();
			ApplicationEntry item = new ApplicationEntry();
			item.info = apk;
			
			if (isPackageInstalled(this.getPackageManager(), item.info.packageName)) {
				item.selected = false;
			} else {
				item.selected = true;
			}
			
			if (!item.info.packageName.equals(getPackageName())) {
				group.add(item);
				appGroups.put(apk.packageName, group);				
			}
		}

		if (appGroups.size() == 0) {
			setExistVisibility(false);
		} else {
			setExistVisibility(true);
			MergeAdapter adapter = new ApplicationListAdapter(this);
			boolean isAddedMargin = false;
			for (List<ApplicationEntry> items : appGroups.values()) {
				
				// A Space of margin_2 height goes between groups. The first group only sets the
				// flag and gets none, so three groups get two spaces.
				if (isAddedMargin) {
					Space space = new Space(this);
					space.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							getResources().getDimensionPixelSize(R.dimen.margin_2)));
					adapter.addView(space);
				} else {
					isAddedMargin = true;
				}
				
				ApplicationGroupItem item = new ApplicationGroupItem(this, this, items);
				adapter.addAdapter(item);
			}
			
			
			appListView.setAdapter(adapter);
			
			adapter.notifyDataSetChanged();
		}

		// Syncs the select-all box with the initial selection; with no groups isAllSelected
		// returns true, so the box starts checked.
		CheckBox selectAll = (CheckBox)findViewById(R.id.chk_select_apk_all);
		selectAll.setChecked(isAllSelected());
	}
	
	/**
	 * 指定されたViewContainerの子以下でタグが"exist_container"および、"not_exist_container"
	 * であるViewContainerを探し出し、backupExistの状態に応じて表示/非表示に設定する。
	 * 
	 * @param backupExist
	 */
	private void setExistVisibility(boolean backupExist) {
		// 再帰的に導出
		setContainerVisibility(
				(ViewGroup)getWindow().getDecorView(),
				backupExist);
	}

	/**
	 * 指定されたViewContainerの子以下でタグが"exist_container"および、"not_exist_container"
	 * であるViewContainerを探し出し、backupExistの状態に応じて表示/非表示に設定する。
	 * @param container
	 * @param backupExist
	 */
	private void setContainerVisibility(ViewGroup container, boolean backupExist) {
		// Walks the tree depth first. A child tagged exist_container or not_exist_container is
		// shown or hidden and is not searched further. Any other child is searched only if it is a
		// LinearLayout or FrameLayout (or a subclass), so tagged views inside other container
		// types are not reached.
		for (int i = 0; i < container.getChildCount(); i++) {
			boolean search = true;
			View childView = container.getChildAt(i);
			Object tagObject = childView.getTag();
			if (tagObject != null && tagObject instanceof String) {
				if ("exist_container".equals(tagObject)) {
					childView.setVisibility(backupExist ? View.VISIBLE : View.GONE);
					search = false;
				} else if ("not_exist_container".equals(tagObject)) {
					childView.setVisibility(backupExist ? View.GONE : View.VISIBLE);
					search = false;
				}
			}
			if (search) {
				if (childView instanceof LinearLayout) {
					setContainerVisibility((ViewGroup)childView, backupExist);
				} else if (childView instanceof FrameLayout) {
					setContainerVisibility((ViewGroup)childView, backupExist);
				}
			}
		}
	}
	
	private String getItemPackageName(ApplicationEntry e) {
		return e.info.packageName;
	}

	/**
	 * Looks only at the first entry of each group, which is the only entry displayApplications
	 * puts in one, and stops at the first cleared entry. With no groups the loop never runs and
	 * true is returned.
	 */
	final boolean isAllSelected() {
		boolean isAllSelected = true;
		for (List<ApplicationEntry> items : appGroups.values()) {
			isAllSelected &= items.iterator().next().selected;
			if (!isAllSelected) {
				break;
			}
		}
		return isAllSelected;
	}
	
	/**
	 * Selects the first entry of each group and clears any others, then refreshes the merged
	 * adapter so every row redraws its check state.
	 */
	final void selectAll() {
		for (List<ApplicationEntry> items : appGroups.values()) {
			int i = 0;
			for (ApplicationEntry item : items) {
				item.selected = (i == 0);
				i++;
			}
		}
		MergeAdapter adapter = (MergeAdapter)appListView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears every entry in every group, then refreshes the merged adapter so all rows show
	 * unchecked.
	 */
	final void deselectAll() {
		for (List<ApplicationEntry> items : appGroups.values()) {
			for (ApplicationEntry item : items) {
				item.selected = false;
			}
		}
		MergeAdapter adapter = (MergeAdapter)appListView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads all rows of t_backup_application_list in ascending package order and skips those named
	 * in the assets blacklist. The blacklist is read one line at a time alongside the cursor, like
	 * a merge of two sorted lists, so after its header line it must list packages in the same
	 * ascending order. The cursor and the reader are closed in finally, and a failure to close the
	 * reader is only recorded.
	 */
	private List<BackupApplicationInfo> loadBackupApplications() throws IOException {
		SQLiteDatabase db = DatabaseProvider.getDatabaseHelper(js3Mode).getWritableDatabase();
		Cursor c = null;
		List<BackupApplicationInfo> backupApplications = new ArrayList<BackupApplicationInfo>();

		BufferedReader blackListReader = null;
		try {
			c = db.query("t_backup_application_list",
					null, null, null, null, null, BackupApplicationListColumns.PACKAGE_NAME.name + " asc");
			
			blackListReader = new BufferedReader(
					new InputStreamReader(getAssets().open("csv/restoreAppBlackList.csv"), "UTF-8"));
			blackListReader.readLine(); // ヘッダ行を読み捨て
			String blackPackage = blackListReader.readLine();
			
			while (c.moveToNext()) {
				String packageName = c.getString(c.getColumnIndex(
						BackupApplicationListColumns.PACKAGE_NAME.name));
				
				// 除外対象の場合は自身を除外
				boolean isBlackApp = false;
				// Example: with rows a.x and b.y and blacklist b.y, the compare for a.x is
				// negative, so the loop stops and a.x is kept. For b.y the compare is zero, so b.y
				// is skipped and the blacklist moves on. Blacklist lines smaller than the current
				// package are passed over, and once the blacklist runs out (null) every later row
				// is kept.
				while (blackPackage != null) {
					int comp = packageName.compareTo(blackPackage);
					if (comp < 0) {
						// 対象がブラックリストの位置に達していない
						break;
					} else if (comp == 0) {
						// 除外対象である
						isBlackApp = true;
						blackPackage = blackListReader.readLine();
						break;
					} else {
						// 次をみる
						blackPackage = blackListReader.readLine();
					}
				}
				if (isBlackApp) {
					continue;
				}

				BackupApplicationInfo aInfo = new BackupApplicationInfo();
				aInfo.applicationName = c.getString(c.getColumnIndex(
						BackupApplicationListColumns.APP_NAME.name));
				// The list keeps no APK path or size: the apps come back from the store.
				aInfo.packageName = packageName;

				backupApplications.add(aInfo);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (blackListReader != null) {
				try {
					blackListReader.close();
				} catch (IOException e) {
					CrashReporter.recordException(e);
				}
			}
		}

		return backupApplications;
	}
	
	/**
	 * Launches the restore step with request code 16 and returns whether anything was selected.
	 */
	final boolean startRestore() {
		Intent intent = createRestoreIntent();
		if(intent == null) {
			// 一つも選択されていない
			return false;
		} else {
			startActivityForResult(intent, 16);
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 16 is handled here, and every code, 16 included, still goes to super
		// afterwards.
		switch (requestCode) {
		case 16:
			String[] successApps = null;
			// Without result data nothing counts as installed, and the total is the number of
			// listed groups.
			if (data != null) {
				installedCount = data.getIntExtra("installedappli", 0);
				totalCount = data.getIntExtra("totalappli", 0);
				successApps = data.getStringArrayExtra("successedappname");
			} else {
				installedCount = 0;
				totalCount = appGroups == null ? 0 : appGroups.size();
				successApps = new String[0];
			}
			// When every app was installed, the result screen gets the successful names and this
			// screen closes; otherwise dialog 22 reports the shortfall. With no data and no
			// groups, 0 >= 0 leads to the result screen with an empty name array.
			if (installedCount >= totalCount) {
				
				Intent apkResultIntent = new Intent(
						mContext,
						CsRestoreApkResultActivity.class);
				
				apkResultIntent.putExtra("jp.co.milarix.backup.activities.custom.CsRestoreApkResultActivity.extra.SUCCESSED_APP_NAME", successApps);
				startActivity(apkResultIntent);
				
				finish();
			} else {
				showInformationDialog(22, null);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected MessageDialog onCreateInformationDialog(int id, Bundle args) {
		MessageDialog infoDialog = null;
		switch (id) {
		case 22:
			// Example: totalCount 5 and installedCount 3 give count 2, which is formatted together
			// with 5 into the sub message.
			final int count = totalCount - installedCount;
			
			infoDialog = new MessageDialog();
			infoDialog.setCancelable(true);
			infoDialog.setMessage(R.string.message_restore_apk_failed);
			infoDialog.setSubMessage(getString(R.string.format_count_of_total_count, count, totalCount));
			infoDialog.setPositiveButton(R.string.button_close, null);
			break;
		default:
			infoDialog = super.onCreateInformationDialog(id, args);
			break;
		}
		return infoDialog;
	}

	/**
	 * Returns true when t_backup_application_list has at least one row; the cursor is closed in
	 * finally even if getCount throws.
	 */
	public static boolean hasBackupApplications(SQLiteDatabase db) {
		Cursor c = null;
		try {
			c = db.query("t_backup_application_list",
					null, null, null, null, null, null);
			return c.getCount() != 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Asks the package manager for the app's info; a NameNotFoundException means the app is not
	 * installed.
	 */
	private static boolean isPackageInstalled(PackageManager pm, String packageName) {
		try {
			pm.getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** An app of the list and whether it is chosen. */
	static final class ApplicationEntry {
		BackupApplicationInfo info;
		boolean selected;
	}

	/** The groups one after another. */
	static final class ApplicationListAdapter extends MergeAdapter {
		ApplicationListAdapter(CsRestoreApplicationListActivity activity) {
		}
	}

	/** One group's apps, each with its box; a change updates "select all". */
	static final class ApplicationGroupItem extends ArrayAdapter<ApplicationEntry> {
		private final CsRestoreApplicationListActivity activity;

		ApplicationGroupItem(Context context, CsRestoreApplicationListActivity activity,
				List<ApplicationEntry> items) {
			super(context, android.R.layout.simple_list_item_multiple_choice, items);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast relies on simple_list_item_multiple_choice being a CheckedTextView. A new
			// click listener is set on every call, so a recycled row always toggles the entry at
			// its current position. Each toggle re-evaluates the select-all box and redraws this
			// group.
			CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
			final ApplicationEntry item = getItem(position);
			row.setText(item.info.applicationName);
			row.setChecked(item.selected);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.selected = !item.selected;
					activity.selectAllCheckBox.setChecked(activity.isAllSelected());
					notifyDataSetChanged();
				}
			});
			return row;
		}
	}

	static final class SelectAllClickListener implements View.OnClickListener {
		private final CsRestoreApplicationListActivity activity;

		SelectAllClickListener(CsRestoreApplicationListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The CheckBox has already toggled when onClick runs, so isChecked gives the new
			// state.
			if (activity.selectAllCheckBox.isChecked()) {
				activity.selectAll();
			} else {
				activity.deselectAll();
			}
		}
	}

	static final class CloseClickListener extends FinishActivityClickListener {
		CloseClickListener(CsRestoreApplicationListActivity activity) {
			super(activity);
		}
	}

	/** Installs the chosen apps from the store; with none chosen nothing starts. */
	static final class SelectClickListener implements View.OnClickListener {
		private final CsRestoreApplicationListActivity activity;

		SelectClickListener(CsRestoreApplicationListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startRestore();
		}
	}
}
