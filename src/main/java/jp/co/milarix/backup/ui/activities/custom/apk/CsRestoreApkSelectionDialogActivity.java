/*
 * Lets the user choose which backed-up APK versions to restore, in one list with a bordered group
 * for each package. onCreate first wires the buttons and checkboxes through resizeDialog. It then
 * seeds selectionsByPackage from the "SelectedApp" extra and loads metadata, either directly or on
 * a background thread through LoadApkTask. updateAppList rebuilds selectionsByPackage from the
 * loaded map and carries earlier choices over with mergeChecked. It then builds a MergeAdapter of
 * per-package ApkListAdapters separated by Space rows. Selection state lives only in the ApkItem
 * objects that the adapters share with selectionsByPackage, and the Select button returns the
 * selected APKs together with both option flags.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;
import jp.co.milarix.backup.ui.widget.BackupIconView;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupUtils;

public class CsRestoreApkSelectionDialogActivity extends BaseDialogActivity {
	
	/**packageとApkItemの対応。 */
	private Map<String, List<ApkItem>> selectionsByPackage;
	
	private CheckBox selectAllBox;
	
	private CheckBox notInstalledBox;
	
	private ListView appListView;
	
	private CheckBox showNewestBox;
	
	/**
	 * Chooses how metadata is loaded: true goes through LoadApkTask, false through the synchronous
	 * loadAllMetadata. Once the rescan button sets it, it stays true, and it is returned as
	 * "IsScanAll".
	 */
	private boolean scanAllFolders = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_restore_apk_dialog);
		// Must run before the extras are read, because it assigns showNewestBox, which the
		// "ShowOnlyNewest" branch uses; calling it later would throw a NullPointerException there.
		resizeDialog();
		if (getIntent() != null && getIntent().hasExtra("SelectedApp")) {
			List<ApkMetadata> savedSelections =
					getIntent().getParcelableArrayListExtra("SelectedApp");
			// Each saved APK becomes a one-item, selected list keyed by its package, and a later
			// APK of the same package replaces an earlier one. These entries only act as the
			// previous selection that updateAppList merges into the freshly loaded list.
			selectionsByPackage = new LinkedHashMap<String, List<ApkItem>>();
			for (ApkMetadata apk : savedSelections) {
				List<ApkItem> items = new ArrayList<ApkItem>();
				ApkItem item = new ApkItem();
				item.apk = apk;
				item.selected = true;
				items.add(item);
				selectionsByPackage.put(apk.packageName, items);
			}
		}
		if (getIntent() != null && getIntent().hasExtra("ShowOnlyNewest")) {
			showNewestBox.setChecked(getIntent().getBooleanExtra("ShowOnlyNewest", false));
		}
		if (getIntent() != null && getIntent().hasExtra("IsScanAll")) {
			scanAllFolders = getIntent().getBooleanExtra("IsScanAll", false);
		}
		if (scanAllFolders) {
			new LoadApkTask().execute((Void) null);
		} else {
			// Synchronous path: the list is built before onCreate returns.
			updateAppList(ApkMetadata.loadAllMetadata(), isShowOnlyNewest());
		}
	}
	
	@Override
	protected boolean shouldSizeDialog() {
		return true;
	}
	
	@Override
	protected void onDestroy() {
		BackupIconView.dispose();
		super.onDestroy();
	}
	
	private void resizeDialog() {
		findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelp(2);
			}
			
		});
		findViewById(R.id.btn_scan_all_folders_again).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// フォルダからの再読み込み。
				scanAllFolders = true;
				// Rescanning keeps the current choices, because selectionsByPackage is non-null
				// and updateAppList merges it into the new result.
				new LoadApkTask().execute((Void) null);
			}
			
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel returns no intent, so the caller's earlier selection is left as it was.
				setResult(RESULT_CANCELED);
				finish();
			}
			
		});
		findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("SelectedApp", getSelectedApps());
				intent.putExtra("ShowOnlyNewest", isShowOnlyNewest());
				intent.putExtra("IsScanAll", scanAllFolders);
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
		selectAllBox = (CheckBox) findViewById(R.id.chk_select_apk_all);
		selectAllBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) v).isChecked();
				// The select-all and not-installed boxes act as exclusive presets, so checking one
				// unchecks the other. Unchecking select-all clears every item, while unchecking
				// not-installed changes nothing.
				if (isChecked) {
					selectAll();
					notInstalledBox.setChecked(false);
				} else {
					deselectAll();
				}
			}
			
		});
		
		notInstalledBox = (CheckBox) findViewById(R.id.chk_select_apk_not_installed);
		notInstalledBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					selectNotInstalled();
					selectAllBox.setChecked(false);
				}
			}
			
		});
		
		appListView = (ListView) findViewById(R.id.list_app);
		
		showNewestBox = (CheckBox) findViewById(R.id.chk_show_only_newest);
		showNewestBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In scan mode the new box state is read later in onApksLoaded, not here. Both
				// preset boxes are cleared now, and updateAppList then sets them again from the
				// actual selection.
				if (scanAllFolders) {
					new LoadApkTask().execute((Void) null);
				} else {
					updateAppList(
							ApkMetadata.loadAllMetadata(),
							((CheckBox) v).isChecked());
				}
				selectAllBox.setChecked(false);
				notInstalledBox.setChecked(false);
			}
			
		});
	}
	
	private ArrayList<ApkMetadata> getSelectedApps() {
		// Flattens the selected items of every package in map order, which is the order the list
		// shows.
		ArrayList<ApkMetadata> selectedApps = new ArrayList<ApkMetadata>();
		for (List<ApkItem> list : selectionsByPackage.values()) {
			for (ApkItem item : list) {
				if (item.selected) {
					selectedApps.add(item.apk);
				}
			}
		}
		return selectedApps;
	}
	
	private boolean isShowOnlyNewest() {
		return showNewestBox.isChecked();
	}
	
	/**
	 * インストールされていないアプリの最新版を返す。本アプリは除く。
	 */
	public static List<ApkMetadata> getNotInstalledApps(Context context) {
		// Each package's version list must be non-empty, since pickNewest reads its first element.
		// Only the newest version's package name is tested, so a package counts as installed in
		// any version. An empty metadata map yields an empty list.
		Map<String, List<ApkMetadata>> serverVersions = ApkMetadata.loadAllMetadata();
		PackageManager pm = context.getPackageManager();
		List<ApkMetadata> applications = new ArrayList<ApkMetadata>();
		for (List<ApkMetadata> versions : serverVersions.values()) {
			ApkMetadata newest = pickNewest(versions);
			if (newest.packageName.equals("jp.co.milarix.backup") || isInstalled(pm, newest.packageName)) {
				continue;
			}
			applications.add(newest);
		}
		return applications;
	}
	
	private void updateAppList(Map<String, List<ApkMetadata>> serverVersions, boolean isShowOnlyNewest) {
		// 選択されたものを取っておく。
		Map<String, List<ApkItem>> newVersions = new LinkedHashMap<String, List<ApkItem>>();
		for (Map.Entry<String, List<ApkMetadata>> entry : serverVersions.entrySet()) {
			List<ApkItem> newItems = newVersions.get(entry.getKey());
			if (newItems == null) {
				newItems = new ArrayList<ApkItem>();
			}
			if (!isShowOnlyNewest) {
				// Lists every version in loaded order. The loop stops at the first version of this
				// app's own package, so that package contributes no items.
				for (ApkMetadata version : entry.getValue()) {
					// 本アプリは除外する。
					if (version.packageName.equals("jp.co.milarix.backup")) {
						break;
					}
					ApkItem newItem = new ApkItem();
					newItem.apk = version;
					newItems.add(newItem);
				}
			} else {
				// Newest-only mode gives each package exactly one item, chosen by versionCode.
				ApkItem newItem = new ApkItem();
				newItem.apk = pickNewest(entry.getValue());
				// 本アプリは除外する。
				if (newItem.apk.packageName.equals("jp.co.milarix.backup")) {
					continue;
				}
				newItems.add(newItem);
			}
			// Packages left without items are dropped. Every list kept here is therefore
			// non-empty, which the iterator().next() calls in the selection helpers rely on.
			if (newItems.size() > 0) {
				newVersions.put(entry.getKey(), newItems);
			}
		}
		// Null only on the first load when no "SelectedApp" extra was passed; in that case nothing
		// needs merging.
		if (selectionsByPackage != null) {
			mergeChecked(selectionsByPackage, newVersions);
		}
		selectionsByPackage = newVersions;
		
		// With no packages, the not-exist container is shown and the current adapter is left in
		// place.
		if (selectionsByPackage.size() == 0) {
			setExistenceVisible(false);
		} else {
			setExistenceVisible(true);
			// アダプタをセット
			boolean hasMultipleSections = false;
			// Space separators and rows are given separate view types so that a recycled separator
			// is never handed to a row adapter as its convertView.
			MergeAdapter adapter = new MergeAdapter() {
				@Override
				public int getItemViewType(int position) {
					return (getItem(position) instanceof Space ? 0 : 1);
				}
				@Override
				public int getViewTypeCount() {
					return 2;
				}
			};
			// A Space goes before every group except the first; for example, three packages give
			// group, space, group, space, group.
			for (List<ApkItem> item : selectionsByPackage.values()) {
				if (hasMultipleSections) {
					Space space = new Space(this);
					space.setLayoutParams(
							new AbsListView.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									getResources().getDimensionPixelSize(R.dimen.margin_2)));
					adapter.addView(space);
				} else {
					hasMultipleSections = true;
				}
				adapter.addAdapter(new ApkListAdapter(this, item));
			}
			appListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		((CheckBox) findViewById(R.id.chk_select_apk_all)).setChecked(isAllSelected());
		((CheckBox) findViewById(R.id.chk_select_apk_not_installed)).setChecked(isNotInstalledSelected());
	}
	
	/**
	 * exist_containerとnot_exist_containerのvisibilityを、visibleに応じて切り替える。
	 */
	private void setExistenceVisible(boolean visible) {
		// The search starts from the window's decor view, so the tagged containers may sit
		// anywhere in the layout.
		setContainerVisibility((ViewGroup) getWindow().getDecorView(), visible);
	}
	
	/**
	 * Recurses only into LinearLayout and FrameLayout children and does not descend into a tagged
	 * container. A tagged view inside any other ViewGroup type is not reached.
	 */
	private void setContainerVisibility(ViewGroup vg, boolean visible) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			boolean doRecurse = true;
			Object tag = child.getTag();
			if (tag != null && tag instanceof String) {
				if ("exist_container".equals(tag)) {
					child.setVisibility(visible ? View.VISIBLE : View.GONE);
					doRecurse = false;
				} else if ("not_exist_container".equals(tag)) {
					child.setVisibility(visible ? View.GONE : View.VISIBLE);
					doRecurse = false;
				}
			}
			if (doRecurse) {
				if (child instanceof LinearLayout) {
					setContainerVisibility((ViewGroup) child, visible);
				} else if (child instanceof FrameLayout) {
					setContainerVisibility((ViewGroup) child, visible);
				}
			}
		}
	}
	
	/**
	 * Compares versionCode strings as integers, and a tie keeps the earlier entry; for example,
	 * codes "3","7","5" give "7". A code that does not parse ends the scan and returns the best
	 * found so far, so "3","x","9" gives "3". An empty list throws.
	 */
	private static ApkMetadata pickNewest(List<ApkMetadata> versions) {
		ApkMetadata newest = versions.get(0);
		try {
			for (ApkMetadata version : versions) {
				if (Integer.parseInt(version.versionCode) > Integer.parseInt(newest.versionCode)) {
					newest = version;
				}
			}
		} catch (NumberFormatException e) {
		}
		return newest;
	}
	
	/**
	 * current内に、previousと等しい{@link ApkMetadata}が存在する場合、selectedのみ等しくする。
	 */
	private void mergeChecked(
			Map<String, List<ApkItem>> previous,
			Map<String, List<ApkItem>> current) {
		// For each package still present, every previous item copies its flag onto the first
		// current item whose apk is equal. Choices for packages that vanished from the new load
		// are lost.
		for (Map.Entry<String, List<ApkItem>> entry : current.entrySet()) {
			List<ApkItem> prevItems = previous.get(entry.getKey());
			if (prevItems == null) {
				continue;
			}
			for (ApkItem prevItem : prevItems) {
				for (ApkItem item : entry.getValue()) {
					if (item.apk.equals(prevItem.apk)) {
						item.selected = prevItem.selected;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * "All" means that the first item of every package is selected, which matches what selectAll
	 * sets. An empty map gives true.
	 */
	private boolean isAllSelected() {
		boolean result = true;
		for (List<ApkItem> versions : selectionsByPackage.values()) {
			// 各パッケージの最初の項目が選択されているかどうかを確かめる。
			result &= versions.iterator().next().selected;
			if (!result) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * True when, for every package, the first item's selection equals whether that package is not
	 * installed, which is the state selectNotInstalled produces.
	 */
	private boolean isNotInstalledSelected() {
		PackageManager pm = getPackageManager();
		boolean result = true;
		for (Map.Entry<String, List<ApkItem>> entry : selectionsByPackage.entrySet()) {
			result &= (!isInstalled(pm, entry.getKey())) ==
					entry.getValue().iterator().next().selected;
			if (!result) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Only the first item of each package is selected: in newest-only mode that is the single
	 * newest item, otherwise it is the first version in loaded order.
	 */
	private void selectAll() {
		for (List<ApkItem> versions : selectionsByPackage.values()) {
			int i = 0;
			for (ApkItem item : versions) {
				item.selected = (i++ == 0);
			}
		}
		((MergeAdapter) appListView.getAdapter()).notifyDataSetChanged();
	}
	
	private void deselectAll() {
		for (List<ApkItem> versions : selectionsByPackage.values()) {
			for (ApkItem item : versions) {
				item.selected = false;
			}
		}
		((MergeAdapter) appListView.getAdapter()).notifyDataSetChanged();
	}
	
	private static boolean isInstalled(PackageManager pm, String packageName) {
		try {
			// Flags 0 ask only whether the package exists; NameNotFoundException means it is not
			// installed.
			pm.getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void selectNotInstalled() {
		PackageManager pm = getPackageManager();
		for (Map.Entry<String, List<ApkItem>> entry : selectionsByPackage.entrySet()) {
			for (ApkItem item : entry.getValue()) {
				item.selected = false;
			}
			// Every item is cleared first, so at most the first item of a package ends up
			// selected, and only when that package is not installed.
			entry.getValue().iterator().next().selected = !isInstalled(pm, entry.getKey());
		}
		((MergeAdapter) appListView.getAdapter()).notifyDataSetChanged();
	}
	
	private static class ApkItem {
		
		ApkMetadata apk;
		
		boolean selected = false;
		
	}
	
	private class ApkListAdapter extends BaseAdapter {
		
		private final Context context;
		
		private final LayoutInflater inflater;
		
		private final List<ApkItem> items;
		
		/**
		 * One dp rounded to pixels; for example, density 2.0 gives (int) 2.5 = 2 px, and density
		 * 1.5 gives (int) 2.0 = 2 px.
		 */
		private final int densityPadding;
		
		private final int marginPadding;
		
		private ApkListAdapter(Context context, List<ApkItem> items) {
			this.context = context;
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			this.items = items;
			densityPadding = (int) (1 * context.getResources().getDisplayMetrics().density + 0.5f);
			marginPadding = context.getResources().getDimensionPixelSize(R.dimen.margin_1);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public ApkItem getItemAt(int position) {
			return items.get(position);
		}
		
		private boolean isFirstItem(int position) {
			return position == 0;
		}
		
		private boolean isSecondItem(int position) {
			return position == 1;
		}
		
		private boolean isLastItem(int position) {
			return position == items.size() - 1;
		}
		
		private String formatInfo(ApkItem item) {
			ApkMetadata data = item.apk;
			return String.format(
					context.getResources().getString(R.string.format_metadata),
					data.versionName,
					formatSize(data),
					data.getDateText());
		}
		
		private String formatSize(ApkMetadata data) {
			String ioPath = data.getApkPath();
			if (ioPath != null) {
				return BackupUtils.formatFileSize(new File(ioPath).length());
			}
			// Shown when the metadata has no APK path, so no file length can be read.
			return "???";
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old padding and listener, so every padding and the click
			// listener are set again on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cs_apk_row, parent, false);
			}
			int margin;
			int padding;
			
			// cs_apk_row ... outer row padding
			margin = (isFirstItem(position) ? densityPadding : 0);
			padding = (isLastItem(position) ? densityPadding : 0);
			convertView.setPadding(densityPadding, margin, densityPadding, padding);
			
			// ll_out_white padding
			LinearLayout llOutWhite;
			llOutWhite = (LinearLayout) convertView.findViewById(R.id.ll_out_white);
			// The first row has no inner frame. Later rows are indented and bordered, with the top
			// edge on the second row and the bottom edge on the last row, so together they form
			// one framed block.
			if (isFirstItem(position)) {
				llOutWhite.setPadding(0, 0, 0, 0);
			} else {
				margin = (isSecondItem(position) ? marginPadding: 0);
				padding = (isLastItem(position) ? marginPadding : 0);
				llOutWhite.setPadding(marginPadding, margin, marginPadding, padding);
			}
			
			// ll_in_silver padding
			LinearLayout llInSilver;
			llInSilver = (LinearLayout) llOutWhite.findViewById(R.id.ll_in_silver);
			if (isFirstItem(position)) {
				llInSilver.setPadding(0, 0, 0, 0);
			} else {
				margin = (isSecondItem(position) ? densityPadding : 0);
				padding = (isLastItem(position) ? densityPadding : 0);
				llInSilver.setPadding(densityPadding, margin, densityPadding, padding);
			}
			
			// ll_in_white ... item body
			LinearLayout llInWhite;
			llInWhite = (LinearLayout) llInSilver.findViewById(R.id.ll_in_white);
			
			final ApkItem apkItem = getItemAt(position);
			
			BackupIconView bivIcon = (BackupIconView) llInWhite.findViewById(R.id.biv_icon);
			
			TextView txtTitle = (TextView) llInWhite.findViewById(R.id.txt_title);
			TextView txtInfo = (TextView) llInWhite.findViewById(R.id.txt_info);
			
			CheckBox cbxItem = (CheckBox) llInWhite.findViewById(R.id.chk_item);
			
			txtTitle.setText(apkItem.apk.applicationName);
			txtInfo.setText(formatInfo(apkItem));
			bivIcon.setIconFile(apkItem.apk.getPngPath());
			
			cbxItem.setChecked(apkItem.selected);
			
			// The listener captures this bind's apkItem; it is replaced on rebind, so a recycled
			// row never toggles its previous item.
			cbxItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 同じパッケージの選択をすべて外す。
					for (ApkItem item : items) {
						item.selected = false;
					}
					apkItem.selected = ((CheckBox) v).isChecked();
					notifyDataSetChanged();
					// A manual click can complete or break a preset, so both header boxes are
					// recomputed from the data.
					selectAllBox.setChecked(isAllSelected());
					notInstalledBox.setChecked(isNotInstalledSelected());
				}
				
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Loads metadata off the UI thread. A non-cancelable spinner and hidden content prevent
	 * interaction until onPostExecute rebuilds the list on the UI thread.
	 */
	private class LoadApkTask extends AsyncTask<Void, Void, Map<String, List<ApkMetadata>>> {
		
		private JSDialogFragment progressDialog;
		
		@Override
		protected void onPreExecute() {
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setCancelable(false);
			builder.setSpinnerVisible(true);
			builder.setMessageResId(R.string.message_wait);
			progressDialog = builder.build();
			progressDialog.showDialog(getSupportFragmentManager(), "CsRsApkSelDgActivity", true);
			hideContent();
		}
		
		@Override
		protected Map<String, List<ApkMetadata>> doInBackground(Void[] params) {
			return loadApkMetadata(params);
		}
		
		@Override
		protected void onPostExecute(Map<String, List<ApkMetadata>> result) {
			onApksLoaded(result);
		}
		
		protected Map<String, List<ApkMetadata>> loadApkMetadata(Void... params) {
			return ApkMetadata.loadMetadataMap(getApplicationContext(), false);
		}
		
		protected void onApksLoaded(Map<String, List<ApkMetadata>> result) {
			// Reads the newest-only box when loading finishes, so a toggle made during the load is
			// honoured.
			updateAppList(result, isShowOnlyNewest());
			showContent();
			if (progressDialog != null) {
				// The spinner is dismissed only after the list is rebuilt and the content is
				// visible again.
				progressDialog.onDismiss(progressDialog.getDialog());
			}
		}
		
	}
	
}
