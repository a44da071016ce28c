/*
 * Lets the user pick one of three databases with a radio group, lists that database's table names
 * from sqlite_master, and reports the tapped table to the host activity. onCheckedChanged reads
 * the names on the calling thread from the matching helper, stores them in tableNameList and
 * pushes them to the binding. onSaveInstanceState and onCreate carry that list across recreation
 * so onCreateView can show it again. onItemClick maps the checked radio button to a
 * BrowseTableFragment database constant and calls the listener, which onAttach requires the
 * activity to implement.
 */
package jp.co.milarix.backup.ui.fragments;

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
import jp.co.milarix.backup.databinding.SelectTableFragmentBinding;

public class SelectTableFragment extends Fragment {

    public static final int DB_INTERNAL = 1;

    public static final int DB_INTERNAL_JS3 = 2;

    public static final int DB_BACKUPDATA = 3;

    public static class Builder {
        public SelectTableFragment create() {
            final SelectTableFragment fragment = new SelectTableFragment();
            final Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }
    }

    private SelectTableFragmentBinding binding;

    /**
     * The three helpers are fetched when the fragment object is constructed, before it is
     * attached.
     */
    private final InternalBackupDatabase internalDbOpenHelper = BackupDbOpenHelper.getDatabase(false);

    private final InternalBackupDatabase internalJs3DbOpenHelper = BackupDbOpenHelper.getDatabase(true);

    private final BackupDataDatabase backupdataDbOpenHelper = BackupDbOpenHelper.getBackupDatabase();

    /**
     * Null until a radio button is checked or saved state is restored; the binding then receives
     * null.
     */
    private ArrayList<String> tableNameList;

    private OnFragmentEventListener listener;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        try {
            // Casting at attach time makes a host activity that lacks the interface fail at once,
            // with a message naming the activity.
            listener = (OnFragmentEventListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(
                    getActivity().toString() + "must implement " + OnFragmentEventListener.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            tableNameList = savedInstanceState.getStringArrayList("tableNameList");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.select_table_fragment, container, false);
        binding.setFragment(this);
        binding.setTableNameList(tableNameList);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Queries the chosen database on the calling thread, then replaces both the saved field and
     * the list shown through the binding.
     */
    public void onCheckedChanged(final int checkedId) {
        final ArrayList<String> tableNameList;
        switch (checkedId) {
        case R.id.radio_internal:
            tableNameList = getTableNameList(internalDbOpenHelper);
            break;
        case R.id.radio_internal_js3:
            tableNameList = getTableNameList(internalJs3DbOpenHelper);
            break;
        case R.id.radio_backup_data:
            tableNameList = getTableNameList(backupdataDbOpenHelper);
            break;
        default:
            // Any id other than the three radio buttons is rejected rather than leaving the list
            // unchanged.
            throw new IllegalStateException("checkedId=" + checkedId);
        }
        this.tableNameList = tableNameList;
        binding.setTableNameList(tableNameList);
    }

    public void onItemClick(final int position) {
        // Items are Strings because TableNameListAdapter.getItem returns the table name.
        final String tableName = (String) binding.list.getItemAtPosition(position);

        final int db;
        final int checkedId = binding.radioGroup.getCheckedRadioButtonId();
        // Anything other than the two internal buttons, including -1 when nothing is checked, maps
        // to the backup data database.
        if (checkedId == R.id.radio_internal) {
            db = BrowseTableFragment.DB_INTERNAL;
        } else if (checkedId == R.id.radio_internal_js3) {
            db = BrowseTableFragment.DB_INTERNAL_JS3;
        } else {
            db = BrowseTableFragment.DB_BACKUPDATA;
        }

        listener.onTableSelected(this, db, tableName);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no database has been chosen yet, and onCreate then restores null.
        outState.putStringArrayList("tableNameList", tableNameList);
    }

    /**
     * Reads entries of type "table" from sqlite_master, sorted by name. The list is sized to the
     * row count, and the cursor is closed in finally even if reading throws.
     */
    private ArrayList<String> getTableNameList(final SQLiteOpenHelper sqliteOpenHelper) {
        final SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        final Cursor c = db.query("sqlite_master", new String[] { "tbl_name" }, "type=?", new String[] { "table" }, null, null, "tbl_name");
        try {
            final ArrayList<String> tableNameList = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                tableNameList.add(c.getString(0));
            }
            return tableNameList;
        } finally {
            c.close();
        }
    }

    /**
     * Shows each table name in a one-line platform list row; created through newInstance because
     * the constructor is private.
     */
    public static class TableNameListAdapter extends BaseAdapter {

        private final LayoutInflater layoutInflater;

        private final List<String> tableNameList;

        public static TableNameListAdapter newInstance(final Context context, final List<String> tableNameList) {
            return new TableNameListAdapter(context, tableNameList);
        }

        private TableNameListAdapter(final Context context, final List<String> tableNameList) {
            this.layoutInflater = LayoutInflater.from(context);
            this.tableNameList = tableNameList;
        }

        @Override
        public int getCount() {
            return tableNameList.size();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public String getItem(final int position) {
            return tableNameList.get(position);
        }

        @Override
        public View getView(final int position, View view, final ViewGroup group) {
            if (view == null) {
                // Inflates a new row only when none is recycled; recycled rows are
                // simple_list_item_1 rows, so text1 is always present.
                view = layoutInflater.inflate(android.R.layout.simple_list_item_1, group, false);
            }
            final TextView vTableName = (TextView) view.findViewById(android.R.id.text1);
            vTableName.setText(getItem(position));
            return view;
        }
    }

    /**
     * Implemented by the host activity; db is one of the BrowseTableFragment DB_ constants, ready
     * to pass to BrowseTableFragment.Builder.setDb.
     */
    public interface OnFragmentEventListener {
        void onTableSelected(SelectTableFragment owner, int db, String tableName);
    }
}
