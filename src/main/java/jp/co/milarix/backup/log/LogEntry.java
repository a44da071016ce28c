/*
 * Holds the text of one log record; IndexedLogWriter fills it with the line ending already added.
 */
package jp.co.milarix.backup.log;

/**
 * ログのエントリ
 */
public class LogEntry {
	
	public String text;

}
