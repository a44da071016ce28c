/*
 * Contract shared by log writers that append lines, empty the log, close, and report their file.
 */
package jp.co.milarix.backup.log;

import java.io.File;

/**
 * ログライター<br>
 * ログのライタ。
 */
public interface LogWriter {

	public void write(String log) throws LogException;
	
	public void close();
	
	public File getFile();
	
	void truncate();
}
