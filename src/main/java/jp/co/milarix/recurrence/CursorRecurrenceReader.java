/*
 * Subclasses read a recurrence rule from the cursor's current row, and createIterator expands it
 * from start in the device's default time zone.
 */
package jp.co.milarix.recurrence;

import android.database.Cursor;

import java.text.ParseException;
import java.util.TimeZone;

public abstract class CursorRecurrenceReader {

	public abstract String readRule(Cursor c);
	public RecurrenceIterator createIterator(Cursor c, long start, long end) throws ParseException {
		final TimeZone tz = TimeZone.getDefault();
		return RecurrenceRules.createIterator(readRule(c), start, tz.getID());
	}
}
