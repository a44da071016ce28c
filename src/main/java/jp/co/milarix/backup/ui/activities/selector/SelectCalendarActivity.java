/*
 * Lists the calendars a calendar restorer reports as owned and returns the one the user taps.
 * onCreate starts LoadCalendarsTask. On a background thread, the task builds a CalendarsRestorer
 * through RestorerFactory over CalendarLoaderCallback and turns the query into a CalendarRowBase
 * cursor. In onPostExecute, the task either binds that cursor to the list through
 * CalendarListAdapter or finishes the screen. A row tap returns that row as ContentValues under
 * EXTRA_SELECTED_CALENDAR.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarRowBase;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.backup.util.ZipArchiveAccess;

public class SelectCalendarActivity extends AbstractListSelectionActivity {
    /**
     * The key is built from the class name, so callers should read it through this constant.
     */
    public static final String EXTRA_SELECTED_CALENDAR =
            SelectCalendarActivity.class.getName() + ".EXTRA_SELECTED_CALENDAR";

    /**
     * Built at construction with this activity as its base context. queryCalendarColumns passes it
     * to RestorerFactory.
     */
    private final RestoreContext loaderCallbacks = new CalendarLoaderCallback(
            this, this);
    
    /**
     * Stays null until onPostExecute finds at least one calendar. Rows, and therefore onItemClick,
     * exist only after that.
     */
    CalendarListAdapter calendarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadCalendarsTask(this).execute((Void) null);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter.getItem moves its cursor to the position and returns that cursor. The item
        // is therefore the shared CalendarRowBase positioned on the tapped row, and
        // toContentValues reads that row.
        CalendarRowBase item = (CalendarRowBase) calendarAdapter.getItem(position);
        ContentValues calendar = item.toContentValues();
        
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_CALENDAR, calendar);
        setResult(RESULT_OK, result);
        finish();
    }
    
    /**
     * Called from doInBackground, so the restorer and its query run off the main thread.
     */
    final CalendarRowBase queryCalendarColumns() {
        CalendarsRestorer restorer = RestorerFactory.create(loaderCallbacks, CalendarsRestorer.class);
        return restorer.toCalendarColumns(restorer.queryOwnedCalendars(this));
    }

    /**
     * The restore context the calendar restorer is built on: it reads the internal database only;
     * metadata, sources and backup id are null, which listing the calendars does not touch.
     */
    static final class CalendarLoaderCallback extends RestoreContext {
        CalendarLoaderCallback(Context baseContext, SelectCalendarActivity activity) {
            super(baseContext);
        }

        /**
         * Only this database is supplied; every other source this context offers is null.
         */
        @Override
        public SQLiteDatabase getInternalDatabase() {
            return BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        }

        @Override
        public SQLiteDatabase getTemporaryDatabase() {
            return null;
        }

        @Override
        public BackupMetadata getMetadata() {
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
        public Long getBackupId() {
            return null;
        }
    }

    /**
     * Queries the owned calendars off the main thread. With none, the screen finishes with
     * RESULT_OK and no EXTRA_SELECTED_CALENDAR.
     */
    static final class LoadCalendarsTask extends AsyncTask<Void, Void, CalendarRowBase> {
        private final SelectCalendarActivity activity;

        LoadCalendarsTask(SelectCalendarActivity activity) {
            this.activity = activity;
        }

        @Override
        protected CalendarRowBase doInBackground(Void... params) {
            return activity.queryCalendarColumns();
        }

        @Override
        protected void onPostExecute(CalendarRowBase result) {
            // A null cursor and a cursor with zero rows both take the finish branch.
            if (result != null && result.getCount() > 0) {
                activity.calendarAdapter = new CalendarListAdapter(activity, result);
                activity.mList.setAdapter(activity.calendarAdapter);
            } else {
                if (result != null) {
                    // The cursor is closed here because no adapter has taken it over.
                    result.close();
                }
                activity.setResult(RESULT_OK, new Intent());
                activity.finish();
            }
        }
    }

    static final class CalendarListAdapter extends CursorAdapter {
        private final CalendarRowBase calendars;

        CalendarListAdapter(Context context, CalendarRowBase calendars) {
            // The third argument (autoRequery true) makes the adapter requery when the cursor
            // content changes.
            super(context, calendars, true);
            this.calendars = calendars;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return ((SelectCalendarActivity) context).getLayoutInflater().inflate(
                    R.layout.select_calendar_row, parent, false);
        }

        /**
         * Reads the calendars field instead of the cursor parameter. CursorAdapter passes its own
         * cursor after moving it to the row, and that cursor is calendars, so both name the
         * current row.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.name)).setText(calendars.getName());
            ((TextView) view.findViewById(R.id.account_name)).setText(calendars.getAccountName());
        }
    }
}
