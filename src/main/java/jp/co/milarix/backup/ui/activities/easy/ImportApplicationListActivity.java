/*
 * Lists the apps moved by easy transfer and lets the user choose which ones to install. onCreate
 * starts ApplicationListLoadTask, which shows a wait dialog and, when done, hands its candidates
 * to showAppList, which sets the adapter. Until then the adapter is null, which the click handlers
 * check. Each candidate's installed flag is the shared selection state: it is changed by the row
 * checkboxes and the select-all box, and it is read when building the install list. Installation
 * runs in RestoreApplicationListExecuteActivity, followed by ImportApkResultActivity, whose result
 * code this screen returns before closing.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.EasyImportApplicationListBinding;
import jp.co.milarix.backup.databinding.ItemEasyImportApplicationListBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.RestoreApplicationListExecuteActivity;
import jp.co.milarix.backup.util.RestoreAppCandidates;
import jp.co.milarix.backup.util.RestoreAppCandidates.Candidate;

/**
 * 簡単データ移行で移行したアプリの一覧画面です。<br />
 * チェックしたアプリを RestoreApplicationListExecuteActivity でインストールし、
 * 続く ImportApkResultActivity の結果コード（1: 購入, 2: LINE の案内, 3: 評価, 4: 終了）をそのまま返します。
 */
public class ImportApplicationListActivity extends BaseDialogActivity2 {

	/**
	 * Request codes for the install step and the result step, in that order.
	 */
	private static final int REQUEST_INSTALL = 5;
	private static final int REQUEST_RESULT = 6;

	private EasyImportApplicationListBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.easy_import_application_list);
		binding.setActivity(this);
		setupToolbar(R.string.title_app_install, true);

		// the easy transfer's database, where the import restored the app list
		SQLiteDatabase database = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
		// Runs asynchronously; until onPostExecute calls showAppList, the list has no adapter.
		new ApplicationListLoadTask(context, database).execute();
	}

	/** 「すべて選択」 */
	public void onClickSelectAllChk() {
		// The adapter is null while loading, so the tap is ignored until the list is shown.
		ApplicationListAdapter adapter = (ApplicationListAdapter) binding.listApp.getAdapter();
		if (adapter == null) {
			return;
		}
		// Every item takes the box's current state, so one tap selects or clears all items at
		// once.
		boolean checked = binding.chkSelectApkAll.isChecked();
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getAppItem(i).installed = checked;
		}
		adapter.notifyDataSetChanged();
	}

	/** 選択したアプリをインストール */
	public void onClickSelectAppInstall() {
		Intent intent = new Intent(this, RestoreApplicationListExecuteActivity.class);
		ArrayList<RestoreApplicationListExecuteActivity.RestoreApplicationInfo> list = new ArrayList<>();
		ApplicationListAdapter adapter = (ApplicationListAdapter) binding.listApp.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				Candidate appItem = adapter.getAppItem(i);
				if (appItem.installed) {
					// A candidate without an ad source is passed with a null Uri; otherwise its
					// link URL is parsed.
					Uri adSource = appItem.appInfo.adSource == null ? null
							: Uri.parse(appItem.appInfo.adSource.getLinkUrl());
					list.add(new RestoreApplicationListExecuteActivity.RestoreApplicationInfo(
							appItem.appInfo.packageName, appItem.appInfo.applicationName, adSource));
				}
			}
		}
		// The key of RestoreApplicationListExecuteActivity's list extra.
		intent.putParcelableArrayListExtra("EXTRA_RESTORE_APPLICATION_INFO_LIST", list);
		// If nothing is checked, an empty list is still sent to the install screen.
		startActivityForResult(intent, REQUEST_INSTALL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_INSTALL:
			// The result screen opens whatever code the install screen returns, including when the
			// user backs out.
			startActivityForResult(new Intent(context, ImportApkResultActivity.class), REQUEST_RESULT);
			break;
		case REQUEST_RESULT:
			// The result screen's code is passed back, and this list closes with it.
			setResult(resultCode);
			finish();
			break;
		default:
			break;
		}
		// The superclass is called for every request code, after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true for an empty list, so the select-all box shows as checked when there are no
	 * apps.
	 */
	private boolean isAllSelected(ApplicationListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!adapter.getAppItem(i).installed) {
				return false;
			}
		}
		return true;
	}

	private void showAppList(List<Candidate> result) {
		ApplicationListAdapter adapter = new ApplicationListAdapter(getLayoutInflater(), result);
		binding.listApp.setAdapter(adapter);
		// The select-all box starts in the state that matches the loaded flags.
		binding.chkSelectApkAll.setChecked(isAllSelected(adapter));
	}

	private class ApplicationListAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final List<Candidate> items;

		private ApplicationListAdapter(LayoutInflater inflater, List<Candidate> items) {
			this.inflater = inflater;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getAppItem(position);
		}

		public Candidate getAppItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row positions serve as item ids; the list never reorders.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemEasyImportApplicationListBinding itemBinding;
			if (convertView == null) {
				itemBinding = ItemEasyImportApplicationListBinding.inflate(inflater, parent, false);
			} else {
				// A recycled row already carries its binding, which getBinding retrieves instead
				// of inflating again.
				itemBinding = DataBindingUtil.getBinding(convertView);
			}
			final Candidate candidate = getAppItem(position);
			itemBinding.setItem(candidate);
			itemBinding.iconView.setIconBinary(candidate.appInfo.applicationIcon);
			// The listener is set again on each bind because rows are recycled, so it must capture
			// the candidate at the current position.
			itemBinding.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					candidate.installed = ((CheckBox) v).isChecked();
					// After each row change, the select-all box is recomputed over all items so
					// that it stays consistent.
					binding.chkSelectApkAll.setChecked(isAllSelected(ApplicationListAdapter.this));
				}
			});
			final ItemEasyImportApplicationListBinding finalBinding = itemBinding;
			itemBinding.whiteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping anywhere on the row clicks the checkbox. This toggles it and runs
					// the checkbox's listener, so the flag and the select-all box update exactly
					// as on a direct tap.
					finalBinding.checkBox.performClick();
				}
			});
			return itemBinding.getRoot();
		}
	}

	private class ApplicationListLoadTask extends RestoreAppCandidates.CandidateLoadTask {

		private ApplicationListLoadTask(Context context, SQLiteDatabase database) {
			// No ad client: the easy-transfer list shows only the apps that were moved.
			super(context, database, null);
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog blocks interaction while the candidates load; onPostExecute
			// dismisses it.
			showFragmentDialog(R.string.message_please_simple_wait);
		}

		@Override
		protected void onPostExecute(List<Candidate> result) {
			// The dialog is dismissed before the list is shown, so the user sees the result as
			// soon as loading ends.
			dismissDialogFragment();
			showAppList(result);
		}
	}
}
