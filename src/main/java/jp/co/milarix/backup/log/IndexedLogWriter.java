/*
 * Writes log lines while keeping an index in step. Each write appends the text plus CRLF to a
 * LogFile and records its starting offset and byte length in an IndexFile, all under one lock so
 * each record and its index entry stay paired.
 */
package jp.co.milarix.backup.log;

import java.io.File;
import java.io.IOException;

/**
 * インデックスを持つログライター<br>
 * インデックス作成を書き出しと同時に行う<br>
 */
public class IndexedLogWriter implements LogWriter {

	private IndexFile index;

	private LogFile log;

	public IndexedLogWriter(IndexFile index, LogFile log) {
		this.index = index;
		this.log = log;
	}

	@Override
	public void write(String logStr) throws LogException {
		synchronized(this) {
			final LogEntry msg = new LogEntry();
			msg.text = logStr + "\r\n";
	
			try {
				// Size is read before appending, so a 100-byte log gives this record offset 100.
				long offset = log.size();
				int length = log.append(msg);
				index.append(offset, length);
			} catch(IOException e) {
				throw new LogException(e);
			}
		}
	}

	@Override
	public void close() {
		synchronized(this) {
			index.close();
			log.close();
			index = null;
			log = null;
		}
	}

	@Override
	public File getFile() {
		return log.getFile();
	}

	@Override
	public void truncate() {
		synchronized(this) {
			index.truncate();
			log.truncate();
		}
	}

}
