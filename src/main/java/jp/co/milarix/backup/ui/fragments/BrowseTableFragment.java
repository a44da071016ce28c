/*
 * Shows every row of one SQLite table as a grid: a header of column names above a list whose rows
 * hold one single-line cell per column, with thin dividers between cells. The database selector,
 * table name and column array travel in the fragment arguments that Builder fills. onCreateLoader
 * reads them to build a TableLoader, which opens the matching helper and queries the table off the
 * main thread. onLoadFinished then builds the header and hands the cursor to MyCursorAdapter.
 * Tapping a row opens a dialog listing every column name and value of that row.
 */
package jp.co.milarix.backup.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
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
import jp.co.milarix.backup.databinding.BrowseTableFragmentBinding;

public class BrowseTableFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Database selectors stored under ARG_DB; TableLoader maps each one to a helper and throws for
     * any other value.
     */
    public static final int DB_INTERNAL = 1;

    public static final int DB_INTERNAL_JS3 = 2;

    public static final int DB_BACKUPDATA = 3;

    private static final String ARG_DB = "ARG_DB";

    private static final String ARG_TABLE_NAME = "ARG_TABLE_NAME";

    private static final String ARG_COLUMNS = "ARG_COLUMNS";

    /**
     * Set in onCreateView and read by the later callbacks, so those callbacks need the view to
     * exist.
     */
    private BrowseTableFragmentBinding binding;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.browse_table_fragment, container, false);
        binding.setFragment(this);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        final String tableName = args.getString(ARG_TABLE_NAME);

        binding.txtTableName.setText(tableName);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no args; the loader takes its settings from getArguments in
        // onCreateLoader instead.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * getItemAtPosition goes through MyCursorAdapter.getItem, which moves the shared cursor to
     * this row before the loop reads it. Each column becomes one "name : value" line, e.g. columns
     * id and name give "id : 1\nname : foo\n".
     */
    public void onItemClick(final int position) {
        final Bundle args = getArguments();

        final String tableName = args.getString(ARG_TABLE_NAME);

        final StringBuilder message = new StringBuilder();
        final Cursor c = (Cursor) binding.list.getItemAtPosition(position);
        final int columnCount = c.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            message.append(c.getColumnName(i)).append(" : ").append(c.getString(i)).append("\n");
        }

        new AlertDialog.Builder(getActivity())
            .setCancelable(true)
            .setTitle(tableName)
            .setMessage(message)
            .setPositiveButton(R.string.button_ok, null)
            .create()
            .show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final Bundle arguments = getArguments();
        final int db = arguments.getInt(ARG_DB);
        final String tableName = arguments.getString(ARG_TABLE_NAME);
        final String[] columns = arguments.getStringArray(ARG_COLUMNS);

        return new TableLoader(getActivity(), db, tableName, columns);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        final int columnCount = cursor.getColumnCount();

        final LinearLayout vColumnName = binding.layColumnName;
        // A divider goes before each column and one after the last, so n columns give n+1
        // dividers; newView repeats this pattern with the same weight of 1 so the header cells
        // line up with the row cells.
        for (int i = 0; i < columnCount; i++) {
            addVerticalDivider(getActivity(), vColumnName);

            final TextView tv = new TextView(getActivity());
            tv.setSingleLine();
            tv.setText(cursor.getColumnName(i));

            vColumnName.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        addVerticalDivider(getActivity(), vColumnName);

        // The adapter keeps this cursor and reads from it directly, without copying rows.
        final MyCursorAdapter adapter = new MyCursorAdapter(getActivity(), cursor, columnCount);
        binding.list.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    /**
     * Adds a one-pixel-wide (rounded from 1dp) silver bar that fills the row height, used as a
     * column separator.
     */
    private static void addVerticalDivider(final Context context, final LinearLayout vRow) {
        final View vDivider = new View(context);
        vDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.Silver));
        // 1dp converted to pixels
        final int dividerWidth = (int) (1 * context.getResources().getDisplayMetrics().density + 0.5f);
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. density 2.625 gives
        // (int)3.125 = 3 px.
        vRow.addView(vDivider, new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Cursor loader that queries a local SQLite helper directly rather than a content provider.
     */
    private static class TableLoader extends CursorLoader {
        private final SQLiteOpenHelper sqliteOpenHelper;
        private final String tableName;
        private final String[] columns;

        private TableLoader(final Context context, final int db, final String tableName, final String[] columns) {
            super(context);
            // Picks the helper in the constructor, so an unknown selector fails when
            // onCreateLoader runs, before any query.
            switch (db) {
            case DB_INTERNAL:
                sqliteOpenHelper = BackupDbOpenHelper.getDatabase(false);
                break;
            case DB_INTERNAL_JS3:
                sqliteOpenHelper = BackupDbOpenHelper.getDatabase(true);
                break;
            case DB_BACKUPDATA:
                sqliteOpenHelper = BackupDbOpenHelper.getBackupDatabase();
                break;
            default:
                throw new IllegalStateException("db=" + db);
            }
            this.tableName = tableName;
            this.columns = columns;
        }

        @Override
        public Cursor loadInBackground() {
            final SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
            return db.query(tableName, columns, null, null, null, null, null);
        }
    }

    /**
     * Adapts one cursor in place: every read moves that single cursor, so a Cursor returned by
     * getItem describes its row only until the next getItem or getView call.
     */
    private static class MyCursorAdapter extends BaseAdapter {

        private final Context context;

        private final Cursor cursor;

        private final int columnCount;

        public MyCursorAdapter(final Context context, final Cursor cursor, final int columnCount) {
            this.context = context;
            this.cursor = cursor;
            this.columnCount = columnCount;
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Repositions the shared cursor and returns it, so callers must read the values before
         * asking for another item.
         */
        @Override
        public Cursor getItem(final int position) {
            cursor.moveToPosition(position);
            return cursor;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A recycled row already has columnCount cells, and all rows of one adapter share that
            // count, so it can be rebound as it is.
            if (convertView == null) {
                convertView = newView();
            }
            bindView(convertView, position);
            return convertView;
        }

        private View newView() {
            final LinearLayout vRow = new LinearLayout(context);
            final TextView[] vColumns = new TextView[columnCount];
            // The tag keeps the cell array, so bindView reaches the cells without searching the
            // row's children.
            vRow.setTag(vColumns);

            for (int i = 0; i < columnCount; i++) {
                addVerticalDivider(context, vRow);

                final TextView vColumn = new TextView(context);
                vColumn.setSingleLine();
                vRow.addView(vColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                vColumns[i] = vColumn;
            }
            addVerticalDivider(context, vRow);

            return vRow;
        }

        /**
         * Fills each cell with the column's string value at this position, with one cell per
         * cursor column.
         */
        private void bindView(final View view, final int position) {
            final Cursor c = getItem(position);
            final TextView[] vColumns = (TextView[]) view.getTag();
            for (int i = 0; i < columnCount; i++) {
                final String s = c.getString(i);
                final TextView vColumn = vColumns[i];
                vColumn.setText(s);
            }
        }
    }

    /**
     * Collects the arguments BrowseTableFragment reads in onViewCreated, onItemClick and
     * onCreateLoader; setDb takes one of the DB_ constants.
     */
    public static final class Builder {

        private final Bundle args = new Bundle();

        public Builder setDb(final int db) {
            args.putInt(ARG_DB, db);
            return this;
        }

        public Builder setTableName(final String tableName) {
            args.putString(ARG_TABLE_NAME, tableName);
            return this;
        }

        public Builder setColumns(final String[] columns) {
            args.putStringArray(ARG_COLUMNS, columns);
            return this;
        }

        /**
         * The same Bundle object is handed to the fragment, so every fragment created by one
         * Builder shares one arguments Bundle.
         */
        public BrowseTableFragment create() {
            final BrowseTableFragment fragment = new BrowseTableFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
