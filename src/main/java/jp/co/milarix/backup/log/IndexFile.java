/*
 * Appends fixed 12-byte index records to a FileChannel, each an 8-byte offset followed by a 4-byte
 * length. The record count starts as the channel size divided by 12 and is updated by append and
 * truncate, all under the instance lock.
 */
package jp.co.milarix.backup.log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * インデックスファイル
 */
public class IndexFile {

	private int count;
	
	private FileChannel channel;
	
	private ByteBuffer buffer;
	
	public IndexFile(FileChannel channel) throws IOException {
		this.channel = channel;
		count = (int)(this.channel.size() / 12);
		buffer = ByteBuffer.allocate(12);
	}
	
	public void append(long offset, int length) throws IOException {
		synchronized(this) {
			buffer.position(0);
			buffer.putLong(offset).putInt(length);
			buffer.flip();
			long cSize = channel.size();
			// Seeking to the end before each write keeps records contiguous, whatever the channel
			// position was.
			channel.position(cSize);
			channel.write(buffer);
			count++;
		}
	}
	
	public void close() {
		synchronized(this) {
			try {
				channel.close();
			} catch (IOException e) {
				// 無視
				e.printStackTrace();
			}
		}
	}

	public void truncate() {
		synchronized(this) {
			try {
				channel.truncate(0);
				count = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
