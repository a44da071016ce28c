package jp.co.milarix.backup.ui.activities.selector;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import jp.co.milarix.backup.RestoreJob;
import jp.co.milarix.backup.process.model.calendar.CalendarColumns;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.util.ColumnDefinitions;

/**
 * Lists the owned calendars and returns the tapped one's record as ContentValues under
 * EXTRA_SELECTED_CALENDAR with RESULT_OK.
 */
public class SelectCalendarActivity extends BaseSelectionActivity {
    public static final String EXTRA_SELECTED_CALENDAR =
            SelectCalendarActivity.class.getName() + ".EXTRA_SELECTED_CALENDAR";

    private final RestoreJob loaderCallbacks = new CalendarLoaderCallback(
            this, this);
    
    CalendarListAdapter calendarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calendars load in a task. calendarAdapter must be set before any item can be tapped.
        new LoadCalendarsTask(this).execute((Void) null);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ColumnDefinitions item = (ColumnDefinitions) calendarAdapter.getItem(position);
        ContentValues calendar = item.getCurrentRecord();
        
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_CALENDAR, calendar);
        setResult(RESULT_OK, result);
        finish();
    }
    
    /**
     * Builds a restorer from loaderCallbacks and turns the owned-calendar query into column
     * mappings.
     */
    final CalendarColumns queryCalendarColumns() {
        Restorer restorer = RestorerFactory.create(loaderCallbacks, Restorer.class);
        return restorer.toCalendarColumns(restorer.queryOwnedCalendars(this));
    }
}
