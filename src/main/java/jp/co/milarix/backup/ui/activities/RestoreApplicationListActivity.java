/*
 * Lets the user pick which backed-up applications to reinstall and hands the selection to the
 * install screen. onCreate starts a background load of candidates, and its result becomes the list
 * adapter. Each candidate's installed flag is its checked state, edited by the row checkboxes and
 * the select-all box. The install button logs events and starts
 * RestoreApplicationListExecuteActivity. onActivityResult compares the installed and total counts
 * and shows either a failure dialog or the result screen, whose return finishes this activity with
 * the same result code; leaving by back or home logs every candidate as not installed.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreApplicationItemBinding;
import jp.co.milarix.backup.databinding.RestoreApplicationListBinding;
import jp.co.milarix.backup.util.TalterelTracker;
import jp.co.milarix.backup.util.ApplicationListTracker;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.RestoreAppCandidates;
import jp.co.milarix.backup.util.RestoreAppCandidates.Candidate;

import net.talterel.sdk.TalterelClient;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.exception.AdcSecurityException;

public class RestoreApplicationListActivity extends BaseDialogActivity2 implements
		BaseDialogActivity2.DialogResultListener {
	/**
	 * Request codes that tell the two returns apart in onActivityResult.
	 */
	private static final int REQUEST_INSTALL = 5;
	private static final int REQUEST_RESULT = 6;

	/**
	 * Read by getStorageType, which falls back to -1 when the extra is absent.
	 */
	static final String EXTRA_STORAGE_TYPE = "EXTRA_STORAGE_TYPE";

	private TalterelClient talterelClient;
	private RestoreApplicationListBinding binding;

	/**
	 * Filled from the install screen's result and read by the failure dialog, which reports how
	 * many of totalCount were not installed.
	 */
	private int installedCount = 0;
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.restore_application_list_activity);
		binding.setActivity(this);
		setupToolbar(R.string.title_app_install, true);
		SQLiteDatabase database = BackupDbOpenHelper.getDatabase(false)
				.getWritableDatabase();
		// If TalterelClient.init throws, talterelClient stays null, and getView skips its ad calls.
		try {
			TalterelClient.init(context);
			talterelClient = new TalterelClient();
		} catch (AdcSecurityException e) {
			CrashReporter.recordException(e);
		}
		new ApplicationListLoadTask(context, database, talterelClient)
				.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AdcController.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		AdcController.pause();
	}

	/**
	 * performClick flips the box and fires its click handling, just as a direct tap would.
	 */
	public void clickSelectAllCheckBox() {
		binding.selectAllCheckBox.performClick();
	}

	/**
	 * Reads the box after it has toggled, so checked means select every candidate and unchecked
	 * means clear every one.
	 */
	public void onSelectAllToggled() {
		if (binding.selectAllCheckBox.isChecked()) {
			selectAll();
		} else {
			clearAll();
		}
	}

	public void onInstallButtonClick() {
		startInstall();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home action counts as cancelling, so every candidate is logged as not
		// installed before the superclass handles the item.
		if (item.getItemId() == android.R.id.home) {
			sendInstallEvents(true);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		sendInstallEvents(true);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQUEST_INSTALL: {
			// With no result data, nothing is counted as installed out of the whole list: with 3
			// listed apps, the dialog reports 3 of 3.
			if (data != null) {
				installedCount = data.getIntExtra(
						RestoreApplicationListExecuteActivity.EXTRA_INSTALLED_APP_COUNT, 0);
				totalCount = data.getIntExtra(
						RestoreApplicationListExecuteActivity.EXTRA_TOTAL_APP_COUNT, 0);
			} else {
				installedCount = 0;
				ApplicationListAdapter adapter = (ApplicationListAdapter) binding.appList.getAdapter();
				totalCount = adapter != null ? adapter.getCount() : 0;
			}
			// Equal counts, including 0 of 0 for an empty selection, go to the result screen.
			if (installedCount < totalCount) {
				showInformationDialog(18);
			} else {
				Intent intent = new Intent(context, RestoreApplicationResultActivity.class);
				startActivityForResult(intent, REQUEST_RESULT);
			}
			break;
		}
		case REQUEST_RESULT: {
			// Passes the result screen's code on to this activity's caller.
			setResult(resultCode);
			finish();
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A candidate counts as selected when its installed flag is set, and an empty list counts as
	 * all selected; the adapter must already be set.
	 */
	private boolean isAllSelected() {
		ApplicationListAdapter adapter = (ApplicationListAdapter) binding.appList.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!adapter.getAppItem(i).installed) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Flags are changed on the Candidate objects the adapter holds, and notifyDataSetChanged then
	 * redraws the checkboxes from them.
	 */
	private void selectAll() {
		ApplicationListAdapter adapter = (ApplicationListAdapter) binding.appList.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			RestoreAppCandidates.Candidate appItem = adapter.getAppItem(i);
			appItem.installed = true;
		}
		adapter.notifyDataSetChanged();
	}

	private void clearAll() {
		ApplicationListAdapter adapter = (ApplicationListAdapter) binding.appList.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			RestoreAppCandidates.Candidate appItem = adapter.getAppItem(i);
			appItem.installed = false;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * buildInstallIntent always returns an intent, so this always logs the current selections and
	 * starts the install screen, even when nothing is checked.
	 */
	private boolean startInstall() {
		Intent intent = buildInstallIntent();
		if (intent != null) {
			sendInstallEvents(false);
			startActivityForResult(intent, REQUEST_INSTALL);
			return true;
		}
		return false;
	}

	/**
	 * Only checked candidates are sent, in list order; an ad source's link URL becomes the uri the
	 * install screen opens in place of the store page.
	 */
	private Intent buildInstallIntent() {
		Intent intent = new Intent(this, RestoreApplicationListExecuteActivity.class);
		ArrayList<RestoreApplicationListExecuteActivity.RestoreApplicationInfo> list = new ArrayList<>();
		ApplicationListAdapter adapter = (ApplicationListAdapter) binding.appList.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			RestoreAppCandidates.Candidate appItem = adapter.getAppItem(i);
			if (appItem.installed) {
				String packageName = appItem.appInfo.packageName;
				String applicationName = appItem.appInfo.applicationName;
				Uri adSource = appItem.appInfo.adSource == null ? null : Uri
						.parse(appItem.appInfo.adSource.getLinkUrl());
				RestoreApplicationListExecuteActivity.RestoreApplicationInfo ai = new RestoreApplicationListExecuteActivity.RestoreApplicationInfo(
						packageName, applicationName, adSource);
				list.add(ai);
			}
		}
		// This key must equal EXTRA_RESTORE_APPLICATION_INFO_LIST in the install screen, which
		// reads the list from it.
		intent.putParcelableArrayListExtra("EXTRA_RESTORE_APPLICATION_INFO_LIST", list);
		return intent;
	}

	@Override
	protected DialogParams getInformationDialogParams(int dialogId) {
		switch (dialogId) {
		case 18:
			// With totalCount 5 and installedCount 3, the message shows 2 and 5 through
			// format_count_of_total_count.
			int count = totalCount - installedCount;
			DialogParams params = new DialogParams();
			// The dialog can't be cancelled and has only a close button; the empty result
			// callbacks below leave the user on the list.
			params.setCancelable(false);
			params.setMessageResId(R.string.message_restore_apk_failed);
			params.setSecondMessage(getString(R.string.format_count_of_total_count,
					count, totalCount));
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		default:
			return super.getInformationDialogParams(dialogId);
		}
	}

	@Override
	public void onPositiveResult(int dialogId) {
	}

	@Override
	public void onNegativeResult(int dialogId) {
	}

	/**
	 * Adapter over the loaded Candidate list; it keeps the list reference it was given, so flag
	 * changes made through getAppItem show on the next redraw.
	 */
	private class ApplicationListAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final List<Candidate> items;

		private ApplicationListAdapter(LayoutInflater inflater, List<Candidate> items) {
			super();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RestoreApplicationItemBinding binding;
			// Recycled rows reuse their binding, so the listeners below are set again on every
			// call to capture this position's candidate.
			if (convertView == null) {
				binding = RestoreApplicationItemBinding.inflate(inflater, parent, false);
			} else {
				binding = DataBindingUtil.getBinding(convertView);
			}
			final Candidate candidate = getAppItem(position);
			binding.setItem(candidate);
			binding.iconView.setIconBinary(candidate.appInfo.applicationIcon);

			binding.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Store the new check state on the candidate, then recompute select-all so it
					// unchecks as soon as any row is cleared.
					candidate.installed = ((CheckBox) v).isChecked();
					RestoreApplicationListActivity.this.binding.selectAllCheckBox
							.setChecked(isAllSelected());
				}
			});
			final RestoreApplicationItemBinding finalBinding = binding;
			binding.whiteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap anywhere on the row goes through the checkbox click, so the flag and
					// select-all stay in step.
					finalBinding.checkBox.performClick();
				}
			});
			// An impression is sent on every getView for a candidate with an ad source, so
			// scrolling back to a row sends it again.
			if (talterelClient != null && candidate.appInfo.adSource != null) {
				talterelClient.sendImpression(candidate.appInfo.adSource);
			}
			return binding.getRoot();
		}

	}

	/**
	 * Runs when loading completes and sets the starting select-all state from the candidates'
	 * existing flags.
	 */
	private void showAppList(List<Candidate> result) {
		ApplicationListAdapter adapter = new ApplicationListAdapter(getLayoutInflater(),
				result);
		binding.appList.setAdapter(adapter);
		binding.selectAllCheckBox.setChecked(isAllSelected());
	}

	private class ApplicationListLoadTask extends RestoreAppCandidates.CandidateLoadTask {

		private ApplicationListLoadTask(Context context, SQLiteDatabase database,
				TalterelClient talterelClient) {
			super(context, database, talterelClient);
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog stays up until onPostExecute dismisses it, just before the list is
			// shown.
			showFragmentDialog(R.string.message_please_simple_wait);
		}

		@Override
		protected void onPostExecute(List<RestoreAppCandidates.Candidate> result) {
			RestoreApplicationListActivity.this.dismissDialogFragment();
			RestoreApplicationListActivity.this.showAppList(result);
		}
	}

	/**
	 * Logs one event per candidate: install only for a checked candidate when not cancelling, and
	 * do-not-install for every candidate when cancelling. Nothing is logged before the list has
	 * loaded.
	 */
	private void sendInstallEvents(boolean isCanceledByBackPress) {
		ApplicationListAdapter adapter = (ApplicationListAdapter) binding.appList.getAdapter();
		if (adapter != null) {
			int screenName = 0, eventCategory = 0;
			// The storage-type extra chooses between two sets of screen and category names.
			if (MultiCloudUtil2.isFailureStatus(getStorageType())) {
				screenName = R.string.screen_name_restore_application;
				eventCategory = R.string.event_category_restore_application;
			} else {
				screenName = R.string.screen_name_restore_application_sd;
				eventCategory = R.string.event_category_restore_application_sd;
			}
			for (int i = 0; i < adapter.getCount(); i++) {
				RestoreAppCandidates.Candidate app = adapter.getAppItem(i);
				int event = isCanceledByBackPress || !app.installed ?
						R.string.event_value_do_not_install : R.string.event_value_install;
				// sourceType 0 and 1 go to different trackers, and any other value logs nothing.
				switch (app.sourceType) {
				case 0:
					TalterelTracker.trackEvent(screenName, eventCategory, app.titleResId,
							app.appInfo.packageName, event);
					break;
				case 1:
					ApplicationListTracker.trackEvent(screenName, eventCategory, app.titleResId,
							app.appInfo.packageName, event);
					break;
				}
			}
		}
	}

	private int getStorageType() {
		return getIntent().getIntExtra(EXTRA_STORAGE_TYPE, -1);
	}

}
