/*
 * Lets the user choose which owned calendar to restore calendar data into, and returns it as
 * ContentValues under EXTRA_CALENDAR. onCreate builds a CalendarsRestorer on a minimal context
 * only to query the calendars, then branches on the row count. With no rows it returns RESULT_OK
 * without the extra. With one row it returns that row at once, and with several it shows a
 * single-choice list. The calendars cursor belongs to the adapter, which onDestroy closes.
 */
package jp.co.milarix.backup.ui.activities.galapagos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.databinding.RestoreCalendarSelectItemBinding;
import jp.co.milarix.backup.databinding.RestoreGalapagosCalendarBinding;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarRowBase;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class RestoreGalapagosDataSelectCalendarActivity extends BaseDialogActivity2 {
    /**
     * Minimal RestoreContext used only to build a CalendarsRestorer for listing calendars. It
     * provides the internal database; metadata, sources and backup id are null, destination and
     * operation type are Integer.MIN_VALUE, and isCompressIfNeed throws. Any restorer call made
     * here must not touch those.
     */
    private static class StubBackupContext extends RestoreContext {
        public StubBackupContext(Context applicationContext) {
            super(applicationContext);
        }

        @Override
        public SQLiteDatabase getInternalDatabase() {
            return BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        }

        @Override
        public BackupMetadata getMetadata() {
            return null;
        }

        @Override
        public SQLiteDatabase getTemporaryDatabase() {
            return null;
        }

        @Override
        public ZipArchiveAccess getAppSource() {
            return null;
        }

        @Override
        public ZipArchiveAccess getMediaSource() {
            return null;
        }

        @Override
        public boolean isCompressIfNeed() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getDestination() {
            return Integer.MIN_VALUE;
        }
        
        @Override
        public int getOperationType() {
            return Integer.MIN_VALUE;
        }

        @Override
        public Long getBackupId() {
            return null;
        }
    }

    private RestoreGalapagosCalendarBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this, R.layout.restore_galapagos_data_select_calendar_activity);
        this.binding.setActivity(this);

        setupToolbar(R.string.title_select_calendar, true);

        // The restorer serves only to query owned calendars and wrap the resulting cursor as
        // CalendarRowBase rows.
        CalendarsRestorer restorer = RestorerFactory.create(
                new StubBackupContext(getApplicationContext()), CalendarsRestorer.class);

        final CalendarRowBase calendars = restorer.toCalendarColumns(
                restorer.queryOwnedCalendars(getApplicationContext()));
        // With no rows nothing takes ownership of the cursor, so it is closed here. The result
        // carries no EXTRA_CALENDAR, which is how the caller learns that no calendar exists.
        if (calendars.getCount() <= 0) {
            calendars.close();
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            // The adapter takes the cursor without auto-requery and is what later closes it.
            final CalendarAdapter adapter = new CalendarAdapter(this, calendars);
            binding.list.setAdapter(adapter);
            binding.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });

            // selectedPosition starts at 0, so a single calendar is returned without any user
            // input.
            if (calendars.getCount() == 1) {
                finishWithSelection();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (binding != null) {
            // On the no-calendar path no adapter was ever set, so this is null and the cursor was
            // already closed in onCreate.
            CalendarAdapter adapter = (CalendarAdapter) binding.list.getAdapter();
            if (adapter != null) {
                // Closes the calendars cursor held by the adapter.
                adapter.changeCursor(null);
            }
        }
        super.onDestroy();
    }

    public void finishWithSelection() {
        CalendarAdapter adapter = (CalendarAdapter) binding.list.getAdapter();
        // CursorAdapter.getItem moves the shared cursor to the selected row and returns that
        // cursor, which is the CalendarRowBase itself, so toContentValues reads the selected row.
        ContentValues cv = ((CalendarRowBase) adapter.getItem(adapter.selectedPosition)).toContentValues();

        Intent data = new Intent();
        data.putExtra("EXTRA_CALENDAR", cv);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Single-choice adapter over the calendars cursor; the chosen row is tracked by
     * selectedPosition, which starts at 0.
     */
    private class CalendarAdapter extends CursorAdapter {
        private final CalendarRowBase calendars;

        private int selectedPosition;

        private CalendarAdapter(Context context, CalendarRowBase calendars) {
            super(context, calendars, false);

            this.calendars = calendars;

            selectedPosition = 0;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return RestoreCalendarSelectItemBinding.inflate(getLayoutInflater(), parent, false).getRoot();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The cursor passed in is the same CalendarRowBase, already moved to this row, so the
            // getters on calendars read the row being bound.
            int position = cursor.getPosition();

            // getBinding finds the binding because newView inflated each row through the generated
            // binding class.
            RestoreCalendarSelectItemBinding binding = DataBindingUtil.getBinding(view);

            binding.nameView.setText(calendars.getName());
            binding.accountNameView.setText(calendars.getAccountName());

            if (position == selectedPosition) {
                binding.checkImage.setImageResource(R.drawable.chk_on_normal_blue);
            } else {
                binding.checkImage.setImageResource(R.drawable.chk_off_normal_blue);
            }
        }
    }
}
