/*
 * Checks recurrence rules that are either built from EventRecurrence fields or parsed from text.
 * Each rule's text goes through RecurrenceRules into an iterator that starts at a Tokyo wall-clock
 * time, and the first few occurrences are formatted and compared with expected dates. A second
 * test checks that parsing and toString agree, and that malformed rule strings throw
 * InvalidFormatException.
 */
package jp.co.milarix.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

/**
 * A schedule rule made with EventRecurrence expands to its occurrence times.
 */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceRulesTest {

	private static final String TZ = "Asia/Tokyo";

	/**
	 * Builds the recurrence string from the rule alone, since the other three arguments are null.
	 * It then iterates from start in Tokyo time and stops after count dates or when the iterator
	 * runs out, so a rule that ends early gives a shorter list.
	 */
	private static List<String> expand(String rrule, long start, int count) throws Exception {
		RecurrenceIterator it = RecurrenceRules.createIterator(
				RecurrenceRules.buildRecurrenceString(rrule, null, null, null), start, TZ);
		// The formatter uses the same zone as the iterator, so expected strings read as Tokyo
		// wall-clock times, and Locale.US keeps day names as English abbreviations such as Wed.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm EEE", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone(TZ));
		List<String> dates = new ArrayList<String>();
		while (it.hasNext() && dates.size() < count) {
			dates.add(f.format(it.nextLong()));
		}
		return dates;
	}

	private static long tokyo(int y, int m, int d, int h, int min) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone(TZ));
		// clear() drops the seconds and milliseconds that the new calendar took from the current
		// time, so the start is exact to the minute.
		c.clear();
		// Calendar months are zero-based, so tokyo(2024, 1, 31, 3, 30) sets January 31.
		c.set(y, m - 1, d, h, min, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void weeklyAndMonthlyRulesExpandToTheirDates() throws Exception {
		EventRecurrence weekly = new EventRecurrence();
		weekly.freq = EventRecurrence.WEEKLY;
		weekly.interval = 1;
		weekly.wkst = EventRecurrence.calendarDay2Day(Calendar.SUNDAY);
		weekly.byday = new int[] { EventRecurrence.MO, EventRecurrence.WE };
		// A bydayNum of 0 means every such weekday rather than the nth one, and bydayCount says
		// how many byday entries are used.
		weekly.bydayNum = new int[] { 0, 0 };
		weekly.bydayCount = 2;
		assertEquals("FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=MO,WE", weekly.toString());

		// 2024-01-31 is a Wednesday.
		assertEquals(java.util.Arrays.asList("2024-01-31 03:30 Wed", "2024-02-05 03:30 Mon",
				"2024-02-07 03:30 Wed", "2024-02-12 03:30 Mon"),
				expand(weekly.toString(), tokyo(2024, 1, 31, 3, 30), 4));

		EventRecurrence monthly = new EventRecurrence();
		monthly.parse("FREQ=MONTHLY;BYMONTHDAY=31");
		assertEquals(EventRecurrence.MONTHLY, monthly.freq);
		assertEquals(31, monthly.bymonthday[0]);
		// Months without a 31st are skipped.
		assertEquals(java.util.Arrays.asList("2024-01-31 22:00 Wed", "2024-03-31 22:00 Sun",
				"2024-05-31 22:00 Fri"),
				expand(monthly.toString(), tokyo(2024, 1, 31, 22, 0), 3));
	}

	@Test
	public void ruleTextRoundTripsAndBadRulesAreRefused() {
		EventRecurrence r = new EventRecurrence();
		r.parse("FREQ=MONTHLY;WKST=SU;BYDAY=2TU,-1FR;COUNT=5");
		assertEquals(EventRecurrence.MONTHLY, r.freq);
		assertEquals(2, r.bydayCount);
		assertEquals(EventRecurrence.TU, r.byday[0]);
		assertEquals(2, r.bydayNum[0]);
		assertEquals(-1, r.bydayNum[1]);
		// toString writes parts in a fixed order, FREQ, COUNT, WKST, BYDAY, even though COUNT came
		// last in the parsed text.
		assertEquals("FREQ=MONTHLY;COUNT=5;WKST=SU;BYDAY=2TU,-1FR", r.toString());
		assertEquals(Calendar.FRIDAY, EventRecurrence.day2CalendarDay(r.byday[1]));

		for (String bad : new String[] { "INTERVAL=2", "FREQ=FORTNIGHTLY", "FREQ=DAILY;BYDAY=XX", "FREQ=DAILY;BYMONTHDAY=0" }) {
			try {
				new EventRecurrence().parse(bad);
				fail(bad);
			} catch (EventRecurrence.InvalidFormatException expected) {
			}
		}
	}
}
