/*
 * Builds RRULE/RDATE/EXRULE/EXDATE text and expands it into epoch-millisecond occurrences through
 * RecurrenceIteratorFactory. createIter splits the start instant into calendar fields in a chosen
 * zone and passes them to the library. The wrapper turns each value the library produces back into
 * milliseconds in that same zone, using a per-thread calendar. dateToDateValue and dateValueToDate
 * are the two directions of that field-by-field mapping.
 */
package jp.co.milarix.recurrence;

import android.text.TextUtils;

import com.google.ical.iter.RecurrenceIterator;
import com.google.ical.iter.RecurrenceIteratorFactory;
import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.DateValue;
import com.google.ical.values.DateValueImpl;
import com.google.ical.values.TimeValue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * RFCで定義された繰り返し記法を扱うユーティリティ。
 * com.google.icalライブラリへのインタフェースを担う。
 */
public class RecurUtil {
	private static final String CRLF = "\r\n";
	/**
	 * RFCで定義された繰り返し記法（RRULE、RDATE）を組み立てる。
	 * 繰り返し項目の除外点（EXRULE、EXDATE）もサポートする。
	 * コンポーネントの区切りはRFCで定められたように、CRLFとする。
	 * @param rrule 
	 * @param rdate 
	 * @param exrule
	 * @param exdate
	 * @return
	 */
	public static String makeRdata(String rrule, String[] rdate, String exrule, String[] exdate) {
		// Parts are written only when non-empty, in the fixed order RRULE, RDATE, EXRULE, EXDATE,
		// each followed by CRLF. If every part is null or empty the result is the empty string.
		// Example: rrule FREQ=WEEKLY alone gives RRULE:FREQ=WEEKLY and then CRLF.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(rrule)) {
			sb.append("RRULE:").append(rrule).append(CRLF);
		}
		// A null or zero-length array adds nothing; otherwise its values are comma-joined into one
		// line, and a join that comes out empty is dropped too.
		if (rdate != null && rdate.length > 0) {
			String rdateSeri = TextUtils.join(",", rdate);
			if (!TextUtils.isEmpty(rdateSeri)) {
				sb.append("RDATE:").append(rdateSeri).append(CRLF);
			}
		}
		if (!TextUtils.isEmpty(exrule)) {
			sb.append("EXRULE:").append(exrule).append(CRLF);
		}
		if (exdate != null && exdate.length > 0) {
			String exdateSeri = TextUtils.join(",", exdate);
			if (!TextUtils.isEmpty(exdateSeri)) {
				sb.append("EXDATE:").append(exdateSeri).append(CRLF);
			}
		}
		return sb.toString();
	}
	
	/**
	 * RFCで定義された繰り返し記法（RRULE、RDATE）を組み立てる。
	 * @param rrule
	 * @param rdate カンマ区切りの文字列。変換などはしない。
	 * @param exrule
	 * @param exdate カンマ区切りの文字列。変換などはしない。
	 * @return
	 */
	public static String makeRdata(String rrule, String rdate, String exrule, String exdate) {
		// Same layout as the array overload, but rdate and exdate are copied as given, so the
		// caller supplies the comma-separated list.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(rrule)) {
			sb.append("RRULE:").append(rrule).append(CRLF);
		}
		if (!TextUtils.isEmpty(rdate)) {
			sb.append("RDATE:").append(rdate).append(CRLF);
		}
		if (!TextUtils.isEmpty(exrule)) {
			sb.append("EXRULE:").append(exrule).append(CRLF);
		}
		if (!TextUtils.isEmpty(exdate)) {
			sb.append("EXDATE:").append(exdate).append(CRLF);
		}
		return sb.toString();
	}
	
	/**
	 * RFCで定義された繰り返し記法（RRULE、RDATE）を解析する。
	 * 繰り返し項目の除外点（EXRULE、EXDATE）もサポートする。
	 * @param rdata
	 * @param startDateMilliseconds イテレータの開始点。これ以前の繰り返しは対象とならない。
	 * @param timeZoneId イテレータが算出する日付の基準タイムゾーン。現状でエポック値を使っているため重要。
	 * @return 繰り返し日付を算出するイテレータ
	 * @throws ParseException
	 */
	public static PrimitiveDateIterator createIter(String rdata, long startDateMilliseconds, String timeZoneId)
			throws ParseException {
		// calc base date
		TimeZone UTC = TimeZone.getTimeZone("UTC");
		// The start is broken into wall-clock fields in this zone and then labelled UTC for the
		// library, so no shift is applied. The wrapper reads the results back as fields in this
		// zone, so the two steps cancel and occurrences keep their local times.
		TimeZone tzid = TimeZone.getTimeZone(timeZoneId);
		// takeAsDate false makes the start a date-time, so it always carries hour, minute and
		// second.
		return new RecurrenceIteratorWrapper(RecurrenceIteratorFactory.createRecurrenceIterator(
				rdata, dateToDateValue(new GregorianCalendar(tzid), startDateMilliseconds, false),
				UTC, // DateValueのTZは任意。 
				true),
				tzid);
	}
	
	/**
	 * DateValueクラスで表現されている日付算出結果を、エポック値へ変換する。
	 * @param utcDate 変換に使うカレンダーインスタンス
	 * @param utcDateValue 算出対象の日付
	 * @return utcDateValueの示す年、月、日、時分秒をutcDateのタイムゾーンで解釈したエポック値
	 */
	static long dateValueToDate(Calendar utcDate, DateValue utcDateValue) {
		// カレンダーをクリアする
		utcDate.clear();
		// 年月日、時分秒をすべてDateValue分セットする
		if (utcDateValue instanceof TimeValue) {
			// Calendar months are zero-based while DateValue months run from 1 to 12, hence
			// month() - 1. The clear() above matters because set() leaves MILLISECOND alone, so a
			// reused calendar would otherwise keep stale milliseconds.
			TimeValue utcTimeValue = (TimeValue) utcDateValue;
			utcDate.set(
					utcDateValue.year(),
					utcDateValue.month() - 1,
					utcDateValue.day(),
					utcTimeValue.hour(),
					utcTimeValue.minute(),
					utcTimeValue.second());
		} else {
			// A date-only value becomes midnight of that day in the calendar's zone.
			utcDate.set(utcDateValue.year(), utcDateValue.month() - 1, utcDateValue.day(), 0, 0, 0);
		}
		return utcDate.getTimeInMillis();
	}

	/**
	 * エポック値をcom.google.icalが期待するDateValueへ変換する。
	 * DateValueでは暗黙のUTCになるのでタイムゾーンが必要な時の為、calenderを受け取る。
	 * @param calender ローカルタイムゾーンで作成すべきカレンダーインスタンス
	 * @param localDate 変換したい日付（ローカル時刻ベース）
	 * @param takeAsDate 時刻要素がすべて0の場合に日付だけのDateValueとする
	 * @return localDateのDateValue
	 */
	static DateValue dateToDateValue(Calendar calender, long localDate, boolean takeAsDate) {
		// 年月日時分秒を取り出す
		calender.setTimeInMillis(localDate);
		int hour = calender.get(Calendar.HOUR_OF_DAY);
		int minute = calender.get(Calendar.MINUTE);
		int sec = calender.get(Calendar.SECOND);
		// Milliseconds are dropped. Because each field is non-negative, the OR is zero only when
		// all three are zero. Example: 00:00:00 with takeAsDate gives a date-only value, while
		// 00:00:01 gives a date-time.
		if (takeAsDate && 0 == (hour | minute | sec)) {
			return new DateValueImpl(
					calender.get(Calendar.YEAR),
					calender.get(Calendar.MONTH) + 1,
					calender.get(Calendar.DAY_OF_MONTH));
		} else {
			return new DateTimeValueImpl(
					calender.get(Calendar.YEAR),
					calender.get(Calendar.MONTH) + 1,
					calender.get(Calendar.DAY_OF_MONTH),
					hour, minute, sec);
		}
	}

	/**
	 * RecurrenceIteratorをPrimitiveDateIteratorとして扱うためのラッパー。
	 */
	static class RecurrenceIteratorWrapper implements PrimitiveDateIterator {
		/**
		 * tzidのタイムゾーンで作成したカレンダーをスレッドごとに保持する。
		 */
		final ThreadLocal<Calendar> calender = new ThreadLocal<Calendar>() {
			@Override
			protected Calendar initialValue() {
				// Calendar is mutable, so each thread gets its own. The calendar is created lazily
				// on the first get(), and by then the constructor has already assigned tzid.
				return new GregorianCalendar(RecurrenceIteratorWrapper.this.tzid);
			}
		};
		final RecurrenceIterator delegate;
		final TimeZone tzid;

		/**
		 * コンストラクタ
		 * @param iterator
		 * @param tzid
		 */
		public RecurrenceIteratorWrapper(RecurrenceIterator iterator, TimeZone tzid) {
			delegate = iterator;
			this.tzid = tzid;
		}

		@Override
		public boolean hasNext() {
			return delegate.hasNext();
		}

		@Override
		public Long next() {
			// Boxes the result of nextDate; either call moves the delegate forward by one
			// occurrence.
			return nextDate();
		}

		@Override
		public void remove() {
			this.delegate.remove();
		}

		@Override
		public long nextDate() {
			return dateValueToDate(calender.get(), delegate.next());
		}

		@Override
		public void advanceTo(long newStartMills) {
			// The target goes through the same zone mapping as the start, so the delegate skips
			// occurrences before that local time.
			delegate.advanceTo(RecurUtil.dateToDateValue(calender.get(), newStartMills, false));
		}
	}
}
