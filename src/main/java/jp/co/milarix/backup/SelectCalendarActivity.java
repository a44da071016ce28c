/*
 * Lets the user pick one calendar owned on the device and returns it to the caller as
 * ContentValues. onCreate starts PopulateCalendarTask, which queries calendars off the main thread
 * through a CalendarsRestorer obtained with this activity's RestoreContext. onPostExecute then
 * either fills the list through CalendarAdapter or, when no calendar exists, finishes at once with
 * an empty OK result. A tap in onItemClick packs the chosen row under EXTRA_SELECTED_CALENDAR and
 * finishes.
 */
package jp.co.milarix.backup;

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

import jp.co.milarix.backup.process.launcher.shortcut.CalendarRowBase;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.backup.ui.activities.selector.AbstractListSelectionActivity;

public class SelectCalendarActivity extends AbstractListSelectionActivity {
	public static final String EXTRA_SELECTED_CALENDAR =
			SelectCalendarActivity.class.getName() + ".EXTRA_SELECTED_CALENDAR";
	
	/**
	 * Minimal restore context used only to obtain the restorer. Both database getters open helpers
	 * by name, while metadata, archive sources and backup id are null because no backup is read
	 * here.
	 */
	private final RestoreContext mContext = new RestoreContext(SelectCalendarActivity.this) {
		@Override
		public SQLiteDatabase getTemporaryDatabase() {
			final BackupDbOpenHelper helper = BackupDbOpenHelper.getInstance("backupdata");
			return helper.getWritableDatabase();
		}

		@Override
		public BackupMetadata getMetadata() {
			return null;
		}
		@Override
		public SQLiteDatabase getInternalDatabase() {
			final BackupDbOpenHelper helper = BackupDbOpenHelper.getInstance("internal");
			return helper.getWritableDatabase();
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
	};
	
	/**
	 * Set only in onPostExecute when rows exist, so onItemClick relies on the list having been
	 * populated.
	 */
	private CalendarAdapter mAdapter;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new PopulateCalendarTask().execute((Void) null);
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		// CursorAdapter.getItem returns the cursor moved to this row, so toContentValues reads
		// the clicked calendar.
		final CalendarRowBase temp = (CalendarRowBase)mAdapter.getItem(position);
		final ContentValues calendar = temp.toContentValues();
		
		final Intent data = new Intent();
		data.putExtra(EXTRA_SELECTED_CALENDAR, calendar);
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Runs on the AsyncTask worker thread. It wraps the raw calendar cursor in a CalendarRowBase,
	 * which is itself a Cursor and goes straight to the adapter.
	 */
	private CalendarRowBase queryCalendars() {
		final CalendarsRestorer restorer = RestorerManager.getRestorer(
				mContext, CalendarsRestorer.class);
		final Cursor calendars = restorer.queryOwnedCalendars(this);

		return restorer.toCalendarColumns(calendars);
	}
	
	private class CalendarAdapter extends CursorAdapter {
		private final CalendarRowBase mCalendar;
		
		CalendarAdapter(final Context context, final CalendarRowBase calendar) {
			super(context, calendar);
			mCalendar = calendar;
		}
		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.select_calendar_row, parent, false);
		}
		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			final TextView txtName = (TextView)view.findViewById(R.id.name);
			final TextView txtAccountName = (TextView)view.findViewById(R.id.account_name);
			
			// Reads from mCalendar instead of the cursor parameter. This works because it is the
			// same cursor CursorAdapter has just moved to the row being bound.
			txtName.setText(mCalendar.getName());
			txtAccountName.setText(mCalendar.getAccountName());
		}
	}
	
	private class PopulateCalendarTask extends AsyncTask<Void, Void, CalendarRowBase> {
		@Override
		protected CalendarRowBase doInBackground(final Void... params) {
			return queryCalendars();
		}
		@Override
		protected void onPostExecute(final CalendarRowBase result) {
			// The activity takes over the cursor's lifecycle, so the cursor is deactivated and
			// closed along with the activity rather than by this task.
			startManagingCursor(result);

			if (result.getCount() > 0) {
				mAdapter = new CalendarAdapter(getApplicationContext(), result);
				mList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				// With no calendars, the result is OK with no extra, so a missing
				// EXTRA_SELECTED_CALENDAR means no calendar was available.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		}
	}
}
