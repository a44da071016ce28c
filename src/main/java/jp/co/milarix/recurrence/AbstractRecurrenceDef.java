/*
 * Turns the recurrence text a subclass pulls from the current cursor row into a date iterator that
 * starts at begin in the device's default time zone; end is not used.
 */
package jp.co.milarix.recurrence;

import android.database.Cursor;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * RecurrenceDefの骨組み実装
 */
public abstract class AbstractRecurrenceDef implements RecurrenceDef {
	public abstract String getRdata(Cursor cursor);
	
	@Override
	public PrimitiveDateIterator factDateIterator(Cursor src, long begin, long end)
			throws ParseException {
		String rdata = this.getRdata(src);
		TimeZone tz = TimeZone.getDefault();
		return RecurUtil.createIter(rdata, begin, tz.getID());
	}
}
