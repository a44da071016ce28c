/*
 * Turns iCalendar recurrence text into an iterator of epoch-millisecond occurrence times.
 * createIterator breaks the start instant into wall-clock fields in the given zone and hands them
 * with the rule text to the com.google.ical factory, which is told UTC. It wraps the result in
 * LocalTimeIterator, which turns each produced date or date-time back into milliseconds by reading
 * its fields as wall-clock time in that same zone. buildRecurrenceString assembles the RRULE,
 * RDATE, EXRULE and EXDATE lines that the factory parses.
 */
package jp.co.milarix.recurrence;

import android.text.TextUtils;

import com.google.ical.iter.RecurrenceIteratorFactory;
import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.DateValue;
import com.google.ical.values.DateValueImpl;
import com.google.ical.values.TimeValue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class RecurrenceRules {
	private static class LocalTimeIterator implements RecurrenceIterator {
		final com.google.ical.iter.RecurrenceIterator source;
		final TimeZone timeZone;
		/**
		 * Each thread gets its own calendar because toMillis clears and refills it on every call.
		 */
		final ThreadLocal<Calendar> calendarCache = new ThreadLocal<Calendar>() {
			@Override
			protected Calendar initialValue() {
				return createCalendar();
			}
			
			protected Calendar createCalendar() {
				return new GregorianCalendar(timeZone);
			};
		};
		
		public LocalTimeIterator(com.google.ical.iter.RecurrenceIterator source, TimeZone timeZone) {
			this.source = source;
			this.timeZone = timeZone;
		}
		
		@Override
		public boolean hasNext() {
			return source.hasNext();
		}
		
		@Override
		public Long next() {
			return nextBoxed();
		}
		
		public Long nextBoxed() {
			return nextLong();
		}
		
		@Override
		public long nextLong() {
			// Converts the next date value to milliseconds in timeZone, with date-only values
			// becoming local midnight.
			return toMillis(calendarCache.get(), source.next());
		}
		
		@Override
		public void remove() {
			source.remove();
		}
	}
	
	/**
	 * from is read as a wall-clock time in tzId, and an unknown id falls back to GMT through
	 * TimeZone.getTimeZone; rule text the factory cannot parse raises ParseException.
	 */
	public static RecurrenceIterator createIterator(String recurrenceString, long from, String tzId) throws ParseException {
		final TimeZone utc = TimeZone.getTimeZone("UTC");
		final TimeZone tz        = TimeZone.getTimeZone(tzId);
		return new LocalTimeIterator(
				RecurrenceIteratorFactory.createRecurrenceIterator(recurrenceString, toDateValue(new GregorianCalendar(tz), from, false), utc, true),
				tz
		);
	}
	
	/**
	 * Each non-empty part becomes one CRLF-terminated line, in this fixed order; with all four
	 * empty the result is "".
	 */
	public static String buildRecurrenceString(String rrule, String rdate, String exrule, String exdate) {
		final StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(rrule)) {
			sb.append("RRULE:").append(rrule).append("\r\n");
		}
		if (!TextUtils.isEmpty(rdate)) {
			sb.append("RDATE:").append(rdate).append("\r\n");
		}
		if (!TextUtils.isEmpty(exrule)) {
			sb.append("EXRULE:").append(exrule).append("\r\n");
		}
		if (!TextUtils.isEmpty(exdate)) {
			sb.append("EXDATE:").append(exdate).append("\r\n");
		}
		return sb.toString();
	}
	
	static long toMillis(Calendar cal, DateValue d) {
		// Clearing first stops fields such as milliseconds from an earlier use leaking into the
		// result.
		cal.clear();
		if (d instanceof TimeValue) {
			final TimeValue dt = (TimeValue) d;
			// DateValue months run from 1 to 12 and Calendar months from 0 to 11, hence the minus
			// one.
			cal.set(d.year(), d.month() - 1, d.day(),
					dt.hour(), dt.minute(), dt.second());
		} else {
			cal.set(d.year(), d.month() - 1, d.day(), 0, 0, 0);
		}
		return cal.getTimeInMillis();
	}
	
	/**
	 * Only when dateOnly is set and the local time is exactly 00:00:00 is a date without time
	 * returned; for example 09:30:00 always gives a date-time, and milliseconds are dropped either
	 * way.
	 */
	static DateValue toDateValue(Calendar cal, long dateTime, boolean dateOnly) {
		cal.setTimeInMillis(dateTime);
		final int hh = cal.get(Calendar.HOUR_OF_DAY);
		final int mm = cal.get(Calendar.MINUTE);
		final int ss = cal.get(Calendar.SECOND);
		// The OR of the three fields is zero only when all three are zero.
		if (dateOnly && (hh | mm | ss) == 0) {
			return new DateValueImpl(
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH));
		} else {
			return new DateTimeValueImpl(
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH),
					hh, mm, ss);
		}
	}
}
