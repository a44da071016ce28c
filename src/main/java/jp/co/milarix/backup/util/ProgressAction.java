/*
 * Abstract callback for reporting an amount against a maximum.
 */
package jp.co.milarix.backup.util;

public abstract class ProgressAction {
	public abstract void postProgress(long amount, long title, long max);
}
