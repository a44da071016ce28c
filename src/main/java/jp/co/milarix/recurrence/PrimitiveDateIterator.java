/*
 * An iterator over epoch-millisecond dates, with an unboxed nextDate and a skip-ahead advanceTo.
 */
package jp.co.milarix.recurrence;

import java.util.Iterator;

/**
 * Iterator<Long>を継承しつつ、エポック値をプリミティブで返すnextDateを提供するインタフェース。
 */
public interface PrimitiveDateIterator extends Iterator<Long> {
	public long nextDate();
	public void advanceTo(long newStartMills);
}
