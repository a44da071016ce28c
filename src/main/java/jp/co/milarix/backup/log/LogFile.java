/*
 * Appends log text to the end of a FileChannel through a reusable 50-byte buffer and reports the
 * channel size. The File is kept only so that callers can ask which file is being written.
 */
package jp.co.milarix.backup.log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * ログファイル<br>
 */
public class LogFile {

	private File file;
	
	private FileChannel channel;
	
	private ByteBuffer buffer;
	
	public LogFile(File file, FileChannel channel) {
		this.file = file;
		this.channel = channel;
		this.buffer = ByteBuffer.allocate(50);
	}
	
	public long size() throws LogException {
		synchronized(this) {
			try {
				return channel.size();
			} catch(IOException e) {
				throw new LogException(e);
			}
		}
	}
	
	public int append(LogEntry log) throws IOException {
		synchronized(this) {
			channel.position(channel.size());
			
			// getBytes uses the platform default charset, so the returned length counts encoded
			// bytes, not characters.
			byte[] b = log.text.getBytes();
			int len = b.length;
			// A 120-byte record is written as two full 50-byte chunks (chunk is 2) and then a
			// 20-byte remainder.
			int chunk = len / 50;
			int indx = 0;
			for(int l = 0; l < chunk; l++) {
				buffer.clear();
				buffer.put(b, indx, 50);
				buffer.flip();
				indx += 50;
				channel.write(buffer);
			}
			int rem = len % 50;
			if(rem > 0) {
				buffer.clear();
				buffer.put(b, indx, rem);
				buffer.flip();
				channel.write(buffer);
			}
			
			return len;
		}
	}
	
	public void close() {
		try {
			channel.close();
		} catch (IOException e) {
			// 無視
			e.printStackTrace();
		}
	}

	public File getFile() {
		return file;
	}
	
	public void truncate() {
		synchronized(this) {
			try {
				channel.truncate(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
