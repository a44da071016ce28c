/*
 * A menu that shows the data view's current sort and grouping and returns a new pair. The caller's
 * modes arrive as EXTRA_SORT and EXTRA_VIEW and are marked through the selected state of their
 * text views. Each choice returns both modes, replacing the tapped one and keeping the other as it
 * came in, then sets RESULT_OK and closes. Leaving without a choice gives the default
 * RESULT_CANCELED, which the caller ignores.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;

public class CsBackupDataViewOptionMenuActivity extends CustomBaseActivity {

	/**
	 * The same names and values are used by CsBackupDataViewActivity, which puts the values into
	 * the server list URL.
	 */
	private static final String EXTRA_VIEW = "EXTRA_VIEW";
	private static final String EXTRA_SORT = "EXTRA_SORT";
	private static final int SORT_MODE_DATE_DESC = 1;
	private static final int SORT_MODE_DATE_ASC = 2;
	private static final int VIEW_MODE_BY_MONTH = 1;
	private static final int VIEW_MODE_BY_SERVICE = 2;
	private static final int VIEW_MODE_BY_ACCOUNT_GROUP = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_backup_data_view_option_menu);
		initViews();
	}

	private void initViews() {
		// Integer.MIN_VALUE marks a missing extra. It fails the checks below, which accept only
		// sorts 1 and 2 and groupings 1 to 3, so it throws IllegalStateException.
		final int sortMode = getIntent().getIntExtra(EXTRA_SORT, Integer.MIN_VALUE);
		final int viewMode = getIntent().getIntExtra(EXTRA_VIEW, Integer.MIN_VALUE);
		
		TextView txtSortDateAsc = (TextView) findViewById(R.id.txt_sort_date_asc);
		// Sort choices carry the current grouping and grouping choices carry the current sort, so
		// one tap changes only one mode.
		txtSortDateAsc.setOnClickListener(new SortDateAscClickListener(this, viewMode));
		TextView txtSortDateDesc = (TextView) findViewById(R.id.txt_sort_date_desc);
		txtSortDateDesc.setOnClickListener(new SortDateDescClickListener(this, viewMode));
		TextView txtViewByMonth = (TextView) findViewById(R.id.txt_view_by_month);
		txtViewByMonth.setOnClickListener(new ViewByMonthClickListener(this, sortMode));
		TextView txtViewByService = (TextView) findViewById(R.id.txt_view_by_cloud);
		txtViewByService.setOnClickListener(new ViewByCloudClickListener(this, sortMode));
		TextView txtViewByAccountGroup = (TextView) findViewById(R.id.txt_view_by_device);
		txtViewByAccountGroup.setOnClickListener(new ViewByDeviceClickListener(this, sortMode));
		
		// Exactly one sort text ends up selected.
		if (sortMode == SORT_MODE_DATE_ASC) {
			txtSortDateAsc.setSelected(true);
			txtSortDateDesc.setSelected(false);
		} else if (sortMode == SORT_MODE_DATE_DESC) {
			txtSortDateAsc.setSelected(false);
			txtSortDateDesc.setSelected(true);
		} else {
			throw new IllegalStateException("sort=" + sortMode);
		}
		
		// Exactly one grouping text ends up selected; for example, viewMode 2 selects
		// txtViewByService.
		if (viewMode == VIEW_MODE_BY_MONTH) {
			txtViewByMonth.setSelected(true);
			txtViewByService.setSelected(false);
			txtViewByAccountGroup.setSelected(false);
		} else if (viewMode == VIEW_MODE_BY_SERVICE) {
			txtViewByMonth.setSelected(false);
			txtViewByService.setSelected(true);
			txtViewByAccountGroup.setSelected(false);
		} else if (viewMode == VIEW_MODE_BY_ACCOUNT_GROUP) {
			txtViewByMonth.setSelected(false);
			txtViewByService.setSelected(false);
			txtViewByAccountGroup.setSelected(true);
		} else {
			throw new IllegalStateException("view=" + viewMode);
		}
	}

	/**
	 * This only sets the result, and each listener finishes the activity right after. For example,
	 * tapping ascending while grouped by service returns sort 2 and view 2.
	 */
	final void returnSelection(int sortMode, int viewMode) {
		Intent data = new Intent();
		data.putExtra(EXTRA_SORT, sortMode);
		data.putExtra(EXTRA_VIEW, viewMode);
		setResult(RESULT_OK, data);
	}

	static final class SortDateAscClickListener implements View.OnClickListener {
		private final CsBackupDataViewOptionMenuActivity activity;
		private final int viewMode;

		SortDateAscClickListener(CsBackupDataViewOptionMenuActivity activity, int viewMode) {
			this.activity = activity;
			this.viewMode = viewMode;
		}

		@Override
		public void onClick(View v) {
			activity.returnSelection(SORT_MODE_DATE_ASC, viewMode);
			activity.finish();
		}
	}

	static final class SortDateDescClickListener implements View.OnClickListener {
		private final CsBackupDataViewOptionMenuActivity activity;
		private final int viewMode;

		SortDateDescClickListener(CsBackupDataViewOptionMenuActivity activity, int viewMode) {
			this.activity = activity;
			this.viewMode = viewMode;
		}

		@Override
		public void onClick(View v) {
			activity.returnSelection(SORT_MODE_DATE_DESC, viewMode);
			activity.finish();
		}
	}

	static final class ViewByMonthClickListener implements View.OnClickListener {
		private final CsBackupDataViewOptionMenuActivity activity;
		private final int sortMode;

		ViewByMonthClickListener(CsBackupDataViewOptionMenuActivity activity, int sortMode) {
			this.activity = activity;
			this.sortMode = sortMode;
		}

		@Override
		public void onClick(View v) {
			activity.returnSelection(sortMode, VIEW_MODE_BY_MONTH);
			activity.finish();
		}
	}

	static final class ViewByCloudClickListener implements View.OnClickListener {
		private final CsBackupDataViewOptionMenuActivity activity;
		private final int sortMode;

		ViewByCloudClickListener(CsBackupDataViewOptionMenuActivity activity, int sortMode) {
			this.activity = activity;
			this.sortMode = sortMode;
		}

		@Override
		public void onClick(View v) {
			activity.returnSelection(sortMode, VIEW_MODE_BY_SERVICE);
			activity.finish();
		}
	}

	static final class ViewByDeviceClickListener implements View.OnClickListener {
		private final CsBackupDataViewOptionMenuActivity activity;
		private final int sortMode;

		ViewByDeviceClickListener(CsBackupDataViewOptionMenuActivity activity, int sortMode) {
			this.activity = activity;
			this.sortMode = sortMode;
		}

		@Override
		public void onClick(View v) {
			activity.returnSelection(sortMode, VIEW_MODE_BY_ACCOUNT_GROUP);
			activity.finish();
		}
	}
}
