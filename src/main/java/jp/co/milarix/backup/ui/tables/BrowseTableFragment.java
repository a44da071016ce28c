/*
 * Shows the rows of one table from one of three databases as a grid: a header of column names
 * above a list whose rows use the same divider and weight layout, so cells line up. The fragment
 * reads a database code, a table name and an optional column list from its arguments, and starts
 * loader 0 once the activity exists. TableCursorLoader runs the query off the main thread.
 * onLoadFinished then builds the header from the cursor and installs CursorRowAdapter, and
 * showRowDetails shows every column of one row in a dialog.
 */
package jp.co.milarix.backup.ui.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.TableDetailBinding;

public class BrowseTableFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private TableDetailBinding binding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.browse_table_fragment, container,
				false);
		binding.setPresenter(this);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String tableName = getArguments().getString(ARG_TABLE_NAME);
		binding.txtTableName.setText(tableName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader keeps an existing loader with id 0 rather than creating another. The null
		// bundle goes unused because onCreateLoader reads the fragment arguments.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		Bundle arguments = getArguments();
		// getInt gives 0 when ARG_DB is absent, which TableCursorLoader rejects. A missing
		// ARG_COLUMNS gives null, which makes the query return all columns.
		int db = arguments.getInt(ARG_DB);
		String tableName = arguments.getString(ARG_TABLE_NAME);
		String[] columns = arguments.getStringArray(ARG_COLUMNS);
		return new TableCursorLoader(getActivity(), db, tableName, columns);
	}

	@Override
	public void onLoadFinished(
			Loader<Cursor> loader, Cursor data) {
		// The header comes from the cursor's own column names, so it matches what the query
		// returned. Each name gets a leading divider and width 0 with weight 1, and a final
		// divider closes the row. For 3 columns that is divider, name, divider, name, divider,
		// name, divider.
		int columnCount = data.getColumnCount();
		LinearLayout columnsLayout = binding.layoutColumns;
		for (int i = 0; i < columnCount; i++) {
			addDivider(getActivity(), columnsLayout);
			TextView columnNameView = new TextView(getActivity());
			columnNameView.setSingleLine();
			columnNameView.setText(data.getColumnName(i));
			columnsLayout.addView(columnNameView,
					new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		addDivider(getActivity(), columnsLayout);
		// columnCount is passed on so every list row gets exactly as many cells as the header.
		binding.listColumns.setAdapter(new CursorRowAdapter(getActivity(),
				data, columnCount));
	}

	private static void addDivider(Context context, LinearLayout parent) {
		View divider = new View(context);
		divider.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(
				context, R.color.Silver));
		// Converts 1dp to pixels with rounding. Density 1.5 gives 1.5 + 0.5 = 2.0, which is 2 px;
		// density 2.0 gives 2.5, truncated to 2 px.
		int dividerWidth = (int) (context.getResources().getDisplayMetrics().density * 1 + 0.5f);
		parent.addView(divider, new LinearLayout.LayoutParams(dividerWidth,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void showRowDetails(int rowIndex) {
		String tableName = getArguments().getString(ARG_TABLE_NAME);
		StringBuilder builder = new StringBuilder();
		// getItemAtPosition returns the adapter's single cursor moved to rowIndex, so its values
		// are read here before anything else moves it.
		Cursor row = (Cursor) binding.listColumns.getItemAtPosition(rowIndex);
		int columnCount = row.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			builder.append(row.getColumnName(i));
			builder.append(" : ");
			// Each line reads name : value, and a null string is appended as the text null.
			builder.append(row.getString(i));
			builder.append("\n");
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		AlertDialog dialog = dialogBuilder.setCancelable(true).setTitle(tableName).setMessage(builder)
				.setPositiveButton(R.string.button_ok, null).create();
		dialog.show();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private static class TableCursorLoader extends android.support.v4.content.CursorLoader {

		private final SQLiteOpenHelper helper;
		private final String tableName;
		private final String[] columns;

		private TableCursorLoader(Context context, int db, String tableName,
				String[] columns) {
			super(context);
			// Codes 1 and 2 call getDatabase with false and true, and 3 calls getBackupDatabase.
			// SelectTableFragment.onItemClick produces the same numbers; any other code throws.
			switch (db) {
			case 1:
				helper = BackupDbOpenHelper.getDatabase(false);
				break;
			case 2:
				helper = BackupDbOpenHelper.getDatabase(true);
				break;
			case 3:
				helper = BackupDbOpenHelper.getBackupDatabase();
				break;
			default:
				throw new IllegalStateException("db=" + db);
			}
			this.tableName = tableName;
			this.columns = columns;
		}

		@Override
		public Cursor loadInBackground() {
			// Runs on the loader's worker thread; with no selection, grouping or ordering, every
			// row is returned.
			SQLiteDatabase db = helper.getReadableDatabase();
			return db.query(tableName, columns, null, null, null, null,
					null);
		}
	}

	private static class CursorRowAdapter extends BaseAdapter {

		private final Context context;
		private final Cursor cursor;
		private final int columnCount;

		public CursorRowAdapter(Context context, Cursor cursor, int columnCount) {
			this.context = context;
			this.cursor = cursor;
			this.columnCount = columnCount;
		}

		@Override
		public int getCount() {
			// The adapter copies no rows, and every call works on the one cursor handed in by
			// onLoadFinished.
			return cursor.getCount();
		}

		/**
		 * Moves the shared cursor and returns that same object, so a result is valid only until
		 * the next getRow.
		 */
		public Cursor getRow(int index) {
			cursor.moveToPosition(index);
			return cursor;
		}

		@Override
		public Object getItem(int position) {
			return getRow(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = createRowView();
			}
			Cursor row = getRow(position);
			// The tag holds the cells made in createRowView, so a recycled view is refilled by
			// index without any lookup.
			TextView[] columns = (TextView[]) view.getTag();
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				String columnValue = row.getString(columnIndex);
				TextView column = columns[columnIndex];
				column.setText(columnValue);
			}
			return view;
		}

		private View createRowView() {
			LinearLayout layout = new LinearLayout(context);
			TextView[] columns = new TextView[columnCount];
			// Storing the cells as the tag is what lets getView reuse this view for any position.
			layout.setTag(columns);
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				addDivider(context, layout);
				TextView column = new TextView(context);
				column.setSingleLine();
				layout.addView(column, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				columns[columnIndex] = column;
			}
			addDivider(context, layout);
			return layout;
		}
	}

	public static final String ARG_DB = "ARG_DB";

	public static final String ARG_TABLE_NAME = "ARG_TABLE_NAME";

	public static final String ARG_COLUMNS = "ARG_COLUMNS";

	public static final class BrowseTableFragmentBuilder {

		private final Bundle arguments = new Bundle();

		public BrowseTableFragmentBuilder setDatabase(int db) {
			arguments.putInt(ARG_DB, db);
			return this;
		}

		public BrowseTableFragmentBuilder setTableName(String tableName) {
			arguments.putString(ARG_TABLE_NAME, tableName);
			return this;
		}

		/**
		 * ARG_COLUMNS is never put in these arguments, so fragments built this way query all
		 * columns.
		 */
		public BrowseTableFragment build() {
			BrowseTableFragment fragment = new BrowseTableFragment();
			fragment.setArguments(arguments);
			return fragment;
		}
	}
}
