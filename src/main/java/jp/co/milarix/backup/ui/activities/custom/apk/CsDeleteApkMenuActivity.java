/*
 * Lists backed-up APKs in the groups that ApkMetadata.loadMetadataMap returns, lets the user tick
 * which to delete, and deletes them in the background. onCreate loads the list on the main thread
 * with the limited scan. "Scan all folders" sets isScanAll and reads the list again through
 * ScanTask, and every load goes through showDeleteInfos, which rebuilds deleteInfos and the merged
 * adapter while keeping earlier ticks. Deletion is offered only when each group has its first
 * entry unticked and all its other entries ticked. A confirmed deletion fills the count fields,
 * and its result dialog triggers another rescan. deleteInfos, the counts and isScanAll are saved
 * across recreation.
 */
package jp.co.milarix.backup.ui.activities.custom.apk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.widget.BackupIconView;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import android.support.v4.widget.Space;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.FinishActivityClickListener;

public class CsDeleteApkMenuActivity extends CustomBaseActivity {
	private final int mode;
	
	ScanTask scanTask;
	boolean isScanAll = false;
	/**
	 * Groups keyed as loadMetadataMap returns them, in insertion order (a LinkedHashMap); groups
	 * with no entries left are never stored.
	 */
	HashMap<String, List<DeleteInfo>> deleteInfos;
	/**
	 * Set by the deletion task: the successes, the failures, and the number of APKs targeted.
	 */
	int successCount;
	int errorCount;
	int totalCount;
	CheckBox deleteAllExceptLatest;
	private ListView appList;
	JSDialogFragment dialog;

	public CsDeleteApkMenuActivity() {
		super();
		mode = 1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_delete_apk_menu);
		
		bindViews();
		// Passing true gives the same limited scan that ScanTask does while isScanAll is false.
		showDeleteInfos(ApkMetadata.loadMetadataMap(getApplicationContext(), true));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs a ScanTask that was created but not yet started; started becomes true in
		// onPreExecute.
		if (scanTask != null && !scanTask.started) {
			scanTask.execute((Void) null);
		}
	}

	@Override
	protected void onDestroy() {
		BackupIconView.dispose();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog d;
		switch (id) {

		case 27:
			d = new MessageDialog();
			d.setTitle(R.string.title_confirm);
			d.setMessage(R.string.message_delete_backup_not_selected);
			d.setCancelable(true);
			d.setPositiveButton(R.string.button_close, null);
			break;
			
		case 28:
			d = new MessageDialog();
			d.setTitle(R.string.title_error);
			d.setMessage(R.string.message_storage_not_writable);
			d.setCancelable(true);
			d.setPositiveButton(android.R.string.ok, null);
			break;

		default:
			d = super.onCreateMessageDialog(id, args);
			break;
		}

		return d;
	}

	@Override
	protected MessageDialog onCreateInformationDialog(int id, Bundle args) {
		MessageDialog d;
		switch (id) {

		case 26:
			d = new MessageDialog();
			d.setMessage(R.string.message_confirm_delete_backup);
			d.setCancelable(true);
			d.setPositiveButton(R.string.word_delete, new ConfirmDeleteListener(this));
			d.setNegativeButton(R.string.button_close, null);
			break;

		case 29:
			d = new MessageDialog();
			d.setCancelable(false);
			d.setMessage(R.string.message_delete_backup_failed);
			// The counts are read when the dialog is built, after the deletion task has finished,
			// e.g. 1 of 3.
			d.setSubMessage(getString(R.string.format_count_of_total_count, errorCount, totalCount));
			
			d.setNegativeButton(R.string.button_close, new DeleteFailedListener(this));
			break;

		case 30:
			d = new MessageDialog();
			d.setCancelable(true);
			d.setCancelable(false);
			d.setMessage(R.string.message_delete_backup_success);
			d.setNegativeButton(R.string.button_close, new DeleteSuccessListener(this));
			break;

		default:
			d = super.onCreateInformationDialog(id, args);
			break;
		}

		return d;
	}

	private void bindViews() {
		deleteAllExceptLatest = (CheckBox) findViewById(R.id.chk_delete_all_except_latest);
		deleteAllExceptLatest.setOnClickListener(new ExceptLatestClickListener(this));
		appList = (ListView) findViewById(R.id.list_app);
		findViewById(R.id.btn_scan_all_folders_again)
				.setOnClickListener(new ScanAgainClickListener(this));
		findViewById(R.id.btn_close)
				.setOnClickListener(new CloseClickListener(this));
		findViewById(R.id.btn_delete)
				.setOnClickListener(new DeleteClickListener(this));
	}


	private void showDeleteInfos(Map<String, List<ApkMetadata>> deleteInfos) {

		// Keeps the input's key order, so the groups appear in the order loadMetadataMap gave
		// them.
		HashMap<String, List<DeleteInfo>> newDeleteInfos = new LinkedHashMap<String, List<DeleteInfo>>();
		for (Entry<String, List<ApkMetadata>> deleteInfo : deleteInfos
				.entrySet()) {
			List<DeleteInfo> items = newDeleteInfos.get(deleteInfo.getKey());
			if (items == null) {
				items = new ArrayList<DeleteInfo>();
			}
			for (ApkMetadata metadata : deleteInfo.getValue()) {
				if (metadata.packageName.equals(getPackageName()))
					break;
				DeleteInfo item = new DeleteInfo();
				item.metadata = metadata;
				items.add(item);
			}
			// A group left with no entries is dropped, and so gets no section in the list.
			if (items.size() > 0) {
				newDeleteInfos.put(deleteInfo.getKey(), items);
			}
		}
		// On a rescan the ticks from the old map are copied to matching entries before the old map
		// is replaced.
		if (this.deleteInfos != null) {
			mergeSelections(this.deleteInfos, newDeleteInfos);
		}
		CsDeleteApkMenuActivity.this.deleteInfos = newDeleteInfos;

		// An empty result switches the screen to its "not exist" layout and leaves the old adapter
		// in place.
		if (CsDeleteApkMenuActivity.this.deleteInfos.size() == 0) {
			updateExistVisibility(false);
		} else {
			updateExistVisibility(true);
			com.commonsware.cwac.merge.MergeAdapter adapter = new DeleteAppAdapter(this);
			int i = 0;
			for (List<DeleteInfo> items : CsDeleteApkMenuActivity.this.deleteInfos
					.values()) {
				// i only marks the first group; each later group is preceded by a Space that is
				// margin_2 high, as a separator.
				if (i != 0) {
					Space line = new Space(this);
					line.setLayoutParams(new ListView.LayoutParams(
							ListView.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(
									R.dimen.margin_2)));
					adapter.addView(line);
				} else {
					i = 1;
				}
				adapter.addAdapter(new DeleteItemListAdapter(this, this, items));
			}
			appList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	private void updateExistVisibility(boolean exist) {
		// Starts from the window's decor view so that both containers are found wherever they sit
		// in the layout.
		applyExistVisibility((ViewGroup) getWindow().getDecorView(), exist);
	}
	
	private void applyExistVisibility(ViewGroup v, boolean exist) {
		// A child tagged "exist_container" or "not_exist_container" is toggled and not searched
		// further. Other children are searched only if they are a LinearLayout or a FrameLayout,
		// so tagged views inside other layout types are not reached.
		for (int i = 0; i < v.getChildCount(); i++) {
			boolean isTargetAll = true;
			View c = v.getChildAt(i);
			Object tagObj = c.getTag();
			if (tagObj != null && tagObj instanceof String) {
				if ("exist_container".equals((String) tagObj)) {
					c.setVisibility(exist ? View.VISIBLE : View.GONE);
					isTargetAll = false;
				} else if ("not_exist_container".equals((String) tagObj)) {
					c.setVisibility(exist ? View.GONE : View.VISIBLE);
					isTargetAll = false;
				}
			}
			if (isTargetAll == true) {
				if (c instanceof LinearLayout) {
					applyExistVisibility((LinearLayout) c,
							exist);
				} else if (c instanceof FrameLayout) {
					applyExistVisibility((FrameLayout) c, exist);
				}
			}
		}
	}

	private String buildMetadataText(ApkMetadata appInfo) {
		// The application name on the first line, then format_metadata filled with the version,
		// the file size and the date.
		return appInfo.applicationName + "\n"
				+ String.format(getResources().getString(R.string.format_metadata),
						appInfo.versionName, formatFileSize(appInfo), appInfo.getDateText());
	}
	
	final String formatFileSize(ApkMetadata appInfo) {
		String apkFilePath = appInfo.getApkPath();
		String formatted;
		// With no path the size shows as "???"; a path whose file is missing gives File.length()
		// of 0.
		if (apkFilePath != null) {
			File apkFile = new File(apkFilePath);
			formatted = BackupUtils.formatFileSize(apkFile.length());
		} else {
			formatted = "???";
		}
		return formatted;
	}

	// Carries the selection state of the previous scan over to the matching new entries.
	private void mergeSelections(HashMap<String, List<DeleteInfo>> src,
			HashMap<String, List<DeleteInfo>> dest) {
		// Only keys present in both maps are matched. Each old entry gives its tick to the first
		// new entry with equal metadata, and new entries with no match stay unticked.
		for (Entry<String, List<DeleteInfo>> deleteInfo : dest.entrySet()) {
			if (src.containsKey(deleteInfo.getKey())) {
				for (DeleteInfo srcDeleteInfo : src.get(deleteInfo.getKey())) {
					for (DeleteInfo destDeleteInfo : deleteInfo.getValue()) {
						if (srcDeleteInfo.metadata.equals(destDeleteInfo.metadata)) {
							destDeleteInfo.selected = srcDeleteInfo.selected;
							break;
						}
					}
				}
			}
		}
	}


	final boolean isValidSelection() {
		boolean valid = true;
		boolean isSelected = false;
		for (List<DeleteInfo> info : deleteInfos.values()) {
			int idx = 0;
			for (DeleteInfo itemInGroup : info) {
				// A group passes only if its first entry is unticked and every later entry is
				// ticked, and the first miss returns false. isSelected turns true once the second
				// entry of any group passes. For example, groups [off, on, on] and [off] are
				// valid, while [off] alone selects nothing and gives false.
				if (idx++ == 0 ? valid &= !itemInGroup.selected : (valid &= itemInGroup.selected)) {
					if (!isSelected && idx > 1) {
						isSelected = true;
					}
				} else {
					return false;
				}
			}
		}
		return isSelected && valid;
	}

	final void selectAllExceptLatest() {
		boolean select = true;
		for (List<DeleteInfo> info : deleteInfos.values()) {
			int idx = 0;
			for (DeleteInfo itemInGroup : info) {
				// select never changes, so each group's first entry is unticked and all the others
				// are ticked, which is exactly what isValidSelection accepts.
				itemInGroup.selected = idx++ == 0 ? !select : select;
			}
		}
		((com.commonsware.cwac.merge.MergeAdapter) appList.getAdapter()).notifyDataSetChanged();
	}

	final void clearSelection() {
		for (List<DeleteInfo> info : deleteInfos.values()) {
			for (DeleteInfo itemInGroup : info) {
				itemInGroup.selected = false;
			}
		}
		((com.commonsware.cwac.merge.MergeAdapter) appList.getAdapter()).notifyDataSetChanged();
	}
	

	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Bundle myState = new Bundle();
		// The whole map with its ticks is stored, and onRestoreInstanceState uses it only to carry
		// the ticks over.
		myState.putSerializable("mDeleteInfos", deleteInfos);
		myState.putInt("mErrorCount", errorCount);
		myState.putInt("mSuccessCount", successCount);
		myState.putInt("mTotalCount", totalCount);
		myState.putBoolean("isScanAll", isScanAll);
		outState.putBundle(getClass().getName().concat(".myState"), myState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Bundle myState = savedInstanceState.getBundle(getClass().getName().concat(".myState"));

		if (myState != null) {
			// Selections in the restored map are carried over into the one onCreate built.
			HashMap<String, List<DeleteInfo>> restored = (HashMap<String, List<DeleteInfo>>) myState.getSerializable("mDeleteInfos");
			if (restored != null) {
				mergeSelections(restored, deleteInfos);
				// There is no adapter when the first load found nothing.
				if (appList.getAdapter() != null) {
					((com.commonsware.cwac.merge.MergeAdapter) appList.getAdapter()).notifyDataSetChanged();
				}
			}
			errorCount = myState.getInt("mErrorCount");
			successCount = myState.getInt("mSuccessCount");
			totalCount = myState.getInt("mTotalCount");
			isScanAll = myState.getBoolean("isScanAll");
		}
	}

	/** A backed-up APK and whether it is chosen for deletion. */
	static final class DeleteInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		ApkMetadata metadata;
		boolean selected;
	}

	/**
	 * Reads the backed-up APKs again, off the main thread: only the phone's own storage, or every
	 * storage after "scan all folders".
	 */
	static final class ScanTask extends AsyncTask<Void, Void, Map<String, List<ApkMetadata>>> {
		private final CsDeleteApkMenuActivity activity;
		boolean started;

		ScanTask(CsDeleteApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			started = true;
		}

		@Override
		protected Map<String, List<ApkMetadata>> doInBackground(Void... params) {
			// isScanAll false gives loadMetadataMap true, the limited scan; after "scan all
			// folders" it gets false.
			return ApkMetadata.loadMetadataMap(activity.getApplicationContext(), !activity.isScanAll);
		}

		@Override
		protected void onPostExecute(Map<String, List<ApkMetadata>> result) {
			// Cleared before the list is rebuilt, so onResume does not run this finished task
			// again.
			activity.scanTask = null;
			activity.showDeleteInfos(result);
		}
	}

	/** Scans again, then shows the list. */
	final void rescan() {
		scanTask = new ScanTask(this);
		scanTask.execute((Void) null);
	}

	/** The groups one after another. */
	static final class DeleteAppAdapter extends com.commonsware.cwac.merge.MergeAdapter {
		DeleteAppAdapter(CsDeleteApkMenuActivity activity) {
		}
	}

	/** One group's APKs, each with its box. */
	static final class DeleteItemListAdapter extends ArrayAdapter<DeleteInfo> {
		private final CsDeleteApkMenuActivity activity;

		DeleteItemListAdapter(Context context, CsDeleteApkMenuActivity activity, List<DeleteInfo> items) {
			super(context, android.R.layout.simple_list_item_multiple_choice, items);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The platform's simple_list_item_multiple_choice row is a CheckedTextView, which is
			// why this cast works.
			CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
			final DeleteInfo item = getItem(position);
			row.setText(activity.buildMetadataText(item.metadata));
			row.setChecked(item.selected);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.selected = !item.selected;
					// A manual change may break the all-but-first pattern, so the bulk box is
					// unticked.
					activity.deleteAllExceptLatest.setChecked(false);
					notifyDataSetChanged();
				}
			});
			return row;
		}
	}

	/** Checking it selects every APK but the newest of each app; unchecking clears the choice. */
	static final class ExceptLatestClickListener implements View.OnClickListener {
		private final CsDeleteApkMenuActivity activity;

		ExceptLatestClickListener(CsDeleteApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.deleteAllExceptLatest.isChecked()) {
				activity.selectAllExceptLatest();
			} else {
				activity.clearSelection();
			}
		}
	}

	static final class ScanAgainClickListener implements View.OnClickListener {
		private final CsDeleteApkMenuActivity activity;

		ScanAgainClickListener(CsDeleteApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Left true afterwards, so later rescans after a deletion also cover every folder.
			activity.isScanAll = true;
			activity.rescan();
		}
	}

	static final class CloseClickListener extends FinishActivityClickListener {
		CloseClickListener(CsDeleteApkMenuActivity activity) {
			super(activity);
		}
	}

	/** Delete: a selection that keeps the newest of each app is confirmed (26), any other shows 27. */
	static final class DeleteClickListener implements View.OnClickListener {
		private final CsDeleteApkMenuActivity activity;

		DeleteClickListener(CsDeleteApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.isValidSelection()) {
				activity.showInformationDialog(26, null);
			} else {
				activity.showMessageDialog(27);
			}
		}
	}

	/**
	 * Deletes the chosen APKs (metadata, thumbnail and file) off the main thread and shows the
	 * outcome (29 with the failures, 30).
	 */
	static final class ConfirmDeleteListener implements OnDialogButtonClickListener {
		private final CsDeleteApkMenuActivity activity;

		ConfirmDeleteListener(CsDeleteApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			// The targets are collected on the main thread, and the counts reset, before the
			// background work starts.
			final List<ApkMetadata> targets = new ArrayList<ApkMetadata>();
			for (List<DeleteInfo> group : activity.deleteInfos.values()) {
				for (DeleteInfo item : group) {
					if (item.selected) {
						targets.add(item.metadata);
					}
				}
			}
			activity.totalCount = targets.size();
			activity.successCount = 0;
			activity.errorCount = 0;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					for (ApkMetadata metadata : targets) {
						// The thumbnail is removed in every case. Because of &&, the APK file is
						// deleted only if removing its metadata succeeded, and a failure at either
						// step counts as an error.
						metadata.deleteThumbnail();
						if (ApkMetadata.removeMetadata(metadata) && metadata.deleteApk()) {
							activity.successCount++;
						} else {
							activity.errorCount++;
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Any failure shows 29 with "errors of total", e.g. 1 of 3; otherwise 30 is
					// shown. Both lead to a rescan.
					activity.showInformationDialog(activity.errorCount > 0 ? 29 : 30, null);
				}
			}.execute();
		}
	}

	/** After a deletion the list is read again. */
	static final class DeleteFailedListener implements OnDialogButtonClickListener {
		private final CsDeleteApkMenuActivity activity;

		DeleteFailedListener(CsDeleteApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			// rescan keeps the current isScanAll, so the list is read with the same scope as
			// before.
			activity.rescan();
		}
	}

	static final class DeleteSuccessListener implements OnDialogButtonClickListener {
		private final CsDeleteApkMenuActivity activity;

		DeleteSuccessListener(CsDeleteApkMenuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick() {
			activity.rescan();
		}
	}
}
