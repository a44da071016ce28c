/*
 * Holds one recurrence rule as public fields and converts it to and from RRULE text. parse first
 * clears every field through resetFields, then fills freq, the single-valued parts and each BY
 * list with its count, checking numeric ranges as it goes. toString writes the fields back in a
 * fixed order, and equals and hashCode compare rules by that text rather than field by field.
 * Weekdays are kept as the single-bit flags SU..SA, and the static helpers convert them to and
 * from Calendar and Time weekday numbers. startDate is set only from outside and takes no part in
 * parsing, text or equality.
 */
package jp.co.milarix.com.android.calendarcommon;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Locale;

/**
 * RFC 2445 の繰り返し規則 (RRULE) の値。{@link #parse(String)} で読み、{@link #toString()} で書く。
 */
public class EventRecurrence {

	/**
	 * Frequency codes are indexes into FREQ_NAMES, so SECONDLY=1 prints as "SECONDLY" and 0 means
	 * no frequency.
	 */
	public static final int SECONDLY = 1;
	public static final int MINUTELY = 2;
	public static final int HOURLY = 3;
	public static final int DAILY = 4;
	public static final int WEEKLY = 5;
	public static final int MONTHLY = 6;
	public static final int YEARLY = 7;

	/**
	 * Each weekday is a distinct bit and none is 0, which wkst uses to mean unset.
	 */
	public static final int SU = 0x00010000;
	public static final int MO = 0x00020000;
	public static final int TU = 0x00040000;
	public static final int WE = 0x00080000;
	public static final int TH = 0x00100000;
	public static final int FR = 0x00200000;
	public static final int SA = 0x00400000;

	public Time startDate;
	public int freq;
	public String until;
	/**
	 * Zero means the part was not given, and toString leaves such parts out.
	 */
	public int count;
	public int interval;
	public int wkst;

	/**
	 * Each BY array goes with its Count field. toString writes only the first Count entries, so
	 * the two must be kept in step when the arrays are filled by hand.
	 */
	public int[] bysecond;
	public int bysecondCount;
	public int[] byminute;
	public int byminuteCount;
	public int[] byhour;
	public int byhourCount;
	public int[] byday;
	/**
	 * Ordinal for the day at the same index of byday, for example -1 beside SU for "-1SU"; 0 means
	 * no ordinal.
	 */
	public int[] bydayNum;
	public int bydayCount;
	public int[] bymonthday;
	public int bymonthdayCount;
	public int[] byyearday;
	public int byyeardayCount;
	public int[] byweekno;
	public int byweeknoCount;
	public int[] bymonth;
	public int bymonthCount;
	public int[] bysetpos;
	public int bysetposCount;

	/**
	 * 規則を読めないときに投げる。
	 */
	public static class InvalidFormatException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		InvalidFormatException(String s) {
			super(s);
		}
	}

	public void setStartDate(Time date) {
		startDate = date;
	}

	/**
	 * {@link Calendar} の曜日 (SUNDAY..SATURDAY) を SU..SA にする。
	 */
	public static int calendarDay2Day(int day) {
		switch (day) {
		case Calendar.SUNDAY:
			return SU;
		case Calendar.MONDAY:
			return MO;
		case Calendar.TUESDAY:
			return TU;
		case Calendar.WEDNESDAY:
			return WE;
		case Calendar.THURSDAY:
			return TH;
		case Calendar.FRIDAY:
			return FR;
		case Calendar.SATURDAY:
			return SA;
		default:
			throw new RuntimeException("bad day of week: " + day);
		}
	}

	/**
	 * {@link Time#weekDay} (0=日曜..6=土曜) を SU..SA にする。
	 */
	public static int timeDay2Day(int day) {
		switch (day) {
		case Time.SUNDAY:
			return SU;
		case Time.MONDAY:
			return MO;
		case Time.TUESDAY:
			return TU;
		case Time.WEDNESDAY:
			return WE;
		case Time.THURSDAY:
			return TH;
		case Time.FRIDAY:
			return FR;
		case Time.SATURDAY:
			return SA;
		default:
			throw new RuntimeException("bad day of week: " + day);
		}
	}

	/**
	 * SU..SA を {@link Time#weekDay} (0=日曜..6=土曜) にする。
	 */
	public static int day2TimeDay(int day) {
		switch (day) {
		case SU:
			return Time.SUNDAY;
		case MO:
			return Time.MONDAY;
		case TU:
			return Time.TUESDAY;
		case WE:
			return Time.WEDNESDAY;
		case TH:
			return Time.THURSDAY;
		case FR:
			return Time.FRIDAY;
		case SA:
			return Time.SATURDAY;
		default:
			throw new RuntimeException("bad day of week: " + day);
		}
	}

	/**
	 * SU..SA を {@link Calendar} の曜日にする。
	 */
	public static int day2CalendarDay(int day) {
		// Time numbers Sunday 0 and Calendar numbers it 1, and both count the following days in
		// the same order, so adding 1 converts one to the other: MO gives 1 + 1 = 2,
		// Calendar.MONDAY.
		return day2TimeDay(day) + 1;
	}

	private static String day2String(int day) {
		switch (day) {
		case SU:
			return "SU";
		case MO:
			return "MO";
		case TU:
			return "TU";
		case WE:
			return "WE";
		case TH:
			return "TH";
		case FR:
			return "FR";
		case SA:
			return "SA";
		default:
			throw new IllegalArgumentException("bad day argument: " + day);
		}
	}

	private static int string2Day(String s) {
		if ("SU".equals(s)) return SU;
		if ("MO".equals(s)) return MO;
		if ("TU".equals(s)) return TU;
		if ("WE".equals(s)) return WE;
		if ("TH".equals(s)) return TH;
		if ("FR".equals(s)) return FR;
		if ("SA".equals(s)) return SA;
		throw new InvalidFormatException("bad day: " + s);
	}

	/**
	 * Index 0 is null so that a freq of 0 has no name; parseFreq starts its search at 1 for that
	 * reason.
	 */
	private static final String[] FREQ_NAMES = { null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY",
			"MONTHLY", "YEARLY" };

	/**
	 * RRULE の値 (例 "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE") を読む。前の値は消える。
	 *
	 * @throws InvalidFormatException 読めない規則
	 */
	public void parse(String recur) {
		resetFields();
		if (TextUtils.isEmpty(recur)) {
			throw new InvalidFormatException("empty rule");
		}
		// Upper-casing first makes keys and day names case-insensitive. It also upper-cases the
		// UNTIL value, which is stored as it then reads.
		String text = recur.toUpperCase(Locale.US);
		if (text.startsWith("RRULE:")) {
			text = text.substring(6);
		}
		boolean hasFreq = false;
		for (String part : text.split(";")) {
			// Empty parts from doubled or trailing semicolons, as in "FREQ=DAILY;", are skipped.
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			// An eq of -1 means there is no '=' and 0 means an empty key; both are rejected.
			if (eq <= 0) {
				throw new InvalidFormatException("missing LHS in " + part);
			}
			String lhs = part.substring(0, eq);
			String rhs = part.substring(eq + 1);
			if (lhs.equals("FREQ")) {
				freq = parseFreq(rhs);
				hasFreq = true;
			} else if (lhs.equals("UNTIL")) {
				until = rhs;
			} else if (lhs.equals("COUNT")) {
				// Any integer is accepted, and a negative one is stored without its sign, so
				// "COUNT=-5" gives 5.
				count = parseInt(rhs, Integer.MIN_VALUE, Integer.MAX_VALUE);
				if (count < 0) {
					count = -count;
				}
			} else if (lhs.equals("INTERVAL")) {
				interval = parseInt(rhs, Integer.MIN_VALUE, Integer.MAX_VALUE);
				if (interval < 0) {
					interval = -interval;
				}
			} else if (lhs.equals("WKST")) {
				wkst = string2Day(rhs);
			} else if (lhs.equals("BYSECOND")) {
				// Seconds, minutes and hours allow 0. The day-of-month, day-of-year and week lists
				// below forbid it, since their negative values count back from the end.
				bysecond = parseNumberList(rhs, 0, 59, true);
				bysecondCount = bysecond.length;
			} else if (lhs.equals("BYMINUTE")) {
				byminute = parseNumberList(rhs, 0, 59, true);
				byminuteCount = byminute.length;
			} else if (lhs.equals("BYHOUR")) {
				byhour = parseNumberList(rhs, 0, 23, true);
				byhourCount = byhour.length;
			} else if (lhs.equals("BYDAY")) {
				parseByDay(rhs);
			} else if (lhs.equals("BYMONTHDAY")) {
				bymonthday = parseNumberList(rhs, -31, 31, false);
				bymonthdayCount = bymonthday.length;
			} else if (lhs.equals("BYYEARDAY")) {
				byyearday = parseNumberList(rhs, -366, 366, false);
				byyeardayCount = byyearday.length;
			} else if (lhs.equals("BYWEEKNO")) {
				byweekno = parseNumberList(rhs, -53, 53, false);
				byweeknoCount = byweekno.length;
			} else if (lhs.equals("BYMONTH")) {
				bymonth = parseNumberList(rhs, 1, 12, false);
				bymonthCount = bymonth.length;
			} else if (lhs.equals("BYSETPOS")) {
				// BYSETPOS takes any integer, 0 included.
				bysetpos = parseNumberList(rhs, Integer.MIN_VALUE, Integer.MAX_VALUE, true);
				bysetposCount = bysetpos.length;
			} else if (!lhs.startsWith("X-")) {
				throw new InvalidFormatException("unknown part " + lhs);
			}
		}
		// This check runs only after every part has been read, so a format error in a later part
		// is reported before a missing FREQ.
		if (!hasFreq) {
			throw new InvalidFormatException("Must specify a FREQ value");
		}
		// When WKST is absent the week starts on Monday, so the text of a successfully parsed rule
		// always carries a WKST part.
		if (wkst == 0) {
			wkst = MO;
		}
	}

	/**
	 * startDate is left as it is; every other field goes back to its unset value, 0 or null.
	 */
	private void resetFields() {
		until = null;
		freq = count = interval = bysecondCount = byminuteCount = byhourCount = bydayCount = bymonthdayCount
				= byyeardayCount = byweeknoCount = bymonthCount = bysetposCount = 0;
		wkst = 0;
		bysecond = byminute = byhour = byday = bydayNum = bymonthday = byyearday = byweekno = bymonth
				= bysetpos = null;
	}

	private static int parseFreq(String s) {
		for (int i = 1; i < FREQ_NAMES.length; i++) {
			if (FREQ_NAMES[i].equals(s)) {
				return i;
			}
		}
		throw new InvalidFormatException("Invalid FREQ value: " + s);
	}

	private static int parseInt(String s, int min, int max) {
		int value;
		try {
			// A leading '+' is removed first, so "+2" reads as 2.
			if (s.startsWith("+")) {
				s = s.substring(1);
			}
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new InvalidFormatException("Invalid integer value: " + s);
		}
		if (value < min || value > max) {
			throw new InvalidFormatException("Integer value out of range: " + s);
		}
		return value;
	}

	private static int[] parseNumberList(String list, int min, int max, boolean allowZero) {
		// String.split drops trailing empty strings, so "1,2," yields two values, while an empty
		// entry inside the list fails in parseInt.
		String[] values = list.split(",");
		int[] array = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			int value = parseInt(values[i], min, max);
			if (!allowZero && value == 0) {
				throw new InvalidFormatException("Zero not allowed: " + list);
			}
			array[i] = value;
		}
		return array;
	}

	private void parseByDay(String list) {
		String[] values = list.split(",");
		byday = new int[values.length];
		bydayNum = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			String s = values[i];
			int len = s.length();
			if (len < 2) {
				throw new InvalidFormatException("bad day: " + s);
			}
			// Each entry is an optional signed ordinal followed by a two-letter day. "-1SU" has
			// length 4, so "-1" is read within -53..53 and "SU" gives the day; "MO" alone keeps
			// the ordinal at 0. An explicit 0, as in "0MO", is rejected.
			int num = 0;
			if (len > 2) {
				num = parseInt(s.substring(0, len - 2), -53, 53);
				if (num == 0) {
					throw new InvalidFormatException("bad day: " + s);
				}
			}
			byday[i] = string2Day(s.substring(len - 2));
			bydayNum[i] = num;
		}
		bydayCount = values.length;
	}

	/**
	 * RRULE の値として書く (例 "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE")。
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("FREQ=");
		// An unset or out-of-range freq writes an empty FREQ value instead of failing.
		s.append(freq > 0 && freq < FREQ_NAMES.length ? FREQ_NAMES[freq] : "");
		if (!TextUtils.isEmpty(until)) {
			s.append(";UNTIL=").append(until);
		}
		if (count != 0) {
			s.append(";COUNT=").append(count);
		}
		if (interval != 0) {
			s.append(";INTERVAL=").append(interval);
		}
		// day2String throws for any wkst that is not exactly one of the SU..SA flags.
		if (wkst != 0) {
			s.append(";WKST=").append(day2String(wkst));
		}
		appendNumbers(s, ";BYSECOND=", bysecondCount, bysecond);
		appendNumbers(s, ";BYMINUTE=", byminuteCount, byminute);
		appendNumbers(s, ";BYHOUR=", byhourCount, byhour);
		if (bydayCount > 0) {
			s.append(";BYDAY=");
			for (int i = 0; i < bydayCount; i++) {
				if (i > 0) {
					s.append(',');
				}
				// bydayNum may be null or shorter when byday was filled by hand; a missing ordinal
				// counts as 0 and writes the plain day.
				int n = bydayNum != null && i < bydayNum.length ? bydayNum[i] : 0;
				if (n != 0) {
					// A negative ordinal brings its own minus sign, so -1 with SU gives "-1SU".
					s.append(n);
				}
				s.append(day2String(byday[i]));
			}
		}
		appendNumbers(s, ";BYMONTHDAY=", bymonthdayCount, bymonthday);
		appendNumbers(s, ";BYYEARDAY=", byyeardayCount, byyearday);
		appendNumbers(s, ";BYWEEKNO=", byweeknoCount, byweekno);
		appendNumbers(s, ";BYMONTH=", bymonthCount, bymonth);
		appendNumbers(s, ";BYSETPOS=", bysetposCount, bysetpos);
		return s.toString();
	}

	/**
	 * Writes the label and the first count values joined by commas, or nothing when count is 0;
	 * values must hold at least count entries.
	 */
	private static void appendNumbers(StringBuilder s, String label, int count, int[] values) {
		if (count > 0) {
			s.append(label);
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					s.append(',');
				}
				s.append(values[i]);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EventRecurrence)) {
			return false;
		}
		// Comparing the text ignores startDate and treats rules as equal when they print the same,
		// for example one parsed without WKST and one parsed with "WKST=MO".
		return toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, so equal rules get equal hashes.
		return toString().hashCode();
	}
}
