/*
 * Lists the tables of one of three databases, chosen by a radio group, and reports a tapped table
 * to the host activity with a database code. onDatabaseChanged reads the names from sqlite_master
 * and hands them to the layout binding, which shows them through TableNameAdapter. onItemClick
 * maps the checked radio button to code 1, 2 or 3 and calls TableSelectListener. The current list
 * lives in tableNames and is saved under tableNameList so it survives recreation.
 */
package jp.co.milarix.backup.ui.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupDataDatabase;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreSourceSelectBinding;

public class SelectTableFragment extends Fragment {

	public static class SelectTableFragmentBuilder {
		public SelectTableFragment build() {
			SelectTableFragment fragment = new SelectTableFragment();

			Bundle args = new Bundle();
			fragment.setArguments(args);
			return fragment;
		}
	}

	private TableSelectListener listener;

	private RestoreSourceSelectBinding binding;

	/**
	 * All three helpers are fetched when the fragment is constructed, and a database is opened for
	 * reading only when its tables are listed.
	 */
	private final InternalBackupDatabase internalHelper = BackupDbOpenHelper.getDatabase(false);

	private final InternalBackupDatabase js3Helper = BackupDbOpenHelper.getDatabase(true);

	private final BackupDataDatabase backupHelper = BackupDbOpenHelper.getBackupDatabase();

	private ArrayList<String> tableNames;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement TableSelectListener; otherwise attaching fails at
			// once with a ClassCastException naming the activity.
			listener = (TableSelectListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + "must implement " + TableSelectListener.class.getCanonicalName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the list saved in onSaveInstanceState; on a first start tableNames stays
			// null until a database is chosen.
			tableNames = savedInstanceState.getStringArrayList("tableNameList");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.select_table_fragment, container, false);
		binding.setHandler(this);
		binding.setItems(tableNames);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void onItemClick(int position) {
		String tableName = (String) binding.listView.getItemAtPosition(position);
		int checkedRadioButtonId = binding.radioGroup.getCheckedRadioButtonId();
		int db = -1;
		// The codes match TableCursorLoader: 1 and 2 for the two radio_internal buttons, and 3 for
		// any other id, including -1 when no button is checked.
		switch (checkedRadioButtonId) {
		case R.id.radio_internal:
			db = 1;
			break;
		case R.id.radio_internal_js3:
			db = 2;
			break;
		default:
			db = 3;
			break;
		}
		listener.onTableSelected(this, db, tableName);
	}

	public void onDatabaseChanged(int checkedId) {
		ArrayList<String> tableNames;
		// Reads synchronously on the calling thread, and an id outside the three buttons throws.
		switch (checkedId) {
		case R.id.radio_internal:
			tableNames = readTableNames(internalHelper);
			break;
		case R.id.radio_internal_js3:
			tableNames = readTableNames(js3Helper);
			break;
		case R.id.radio_backup_data:
			tableNames = readTableNames(backupHelper);
			break;
		default:
			throw new IllegalStateException("checkedId=" + checkedId);
		}
		this.tableNames = tableNames;
		binding.setItems(tableNames);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("tableNameList", tableNames);
	}

	private ArrayList<String> readTableNames(SQLiteOpenHelper helper) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Keeps only entries of type table, ordered by name, so indexes and views are left out.
		// Tables SQLite creates for itself, such as sqlite_sequence, are still listed, and an
		// empty database gives an empty list.
		Cursor cursor = db.query("sqlite_master", new String[]{ "tbl_name" }, "type=?", new String[]{ "table" }, null, null, "tbl_name");
		try {
			ArrayList<String> tables = new ArrayList<String>(cursor.getCount());
			while (cursor.moveToNext()) {
				String tableName = cursor.getString(0);
				tables.add(tableName);
			}
			return tables;
		} finally {
			// Closing in finally releases the cursor even if reading fails.
			cursor.close();
		}
	}

	public static class TableNameAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		private final List<String> tableNames;

		/**
		 * The constructor is private, so the only way in is create.
		 */
		private TableNameAdapter(Context context, List<String> tableNames) {
			inflater = LayoutInflater.from(context);
			this.tableNames = tableNames;
		}

		public static TableNameAdapter create(Context context, List<String> tableNames) {
			return new TableNameAdapter(context, tableNames);
		}

		@Override
		public int getCount() {
			return tableNames.size();
		}

		public String getItemAt(int position) {
			return tableNames.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// A recycled view is reused as it is; a new row inflates the platform's
				// single-line layout and fills its text1 view.
				v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			TextView tableName = (TextView) v.findViewById(android.R.id.text1);
			tableName.setText(getItemAt(position));
			return v;
		}
	}

	public static interface TableSelectListener {
		void onTableSelected(SelectTableFragment fragment, int db, String tableName);
	}
}
