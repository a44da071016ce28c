package jp.co.milarix.backup.service;

/**
 * One progress report of a backup or restore, handed from the service observer to the screen's
 * handler: items done (skipped ones included), the total and the current message.
 */
public class ProgressInfo {
	public int progress;
	public int skip;
	public int total;
	public String message;
}
