/*
 * Reads at most length bytes from the wrapped channel and then reports end of stream. The bytes
 * after that stay unread on the wrapped channel for the caller, such as a trailing CRC or the next
 * chunk header.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * limits channel length.
 */
class LengthLimitedReadableChannel extends FilterReadableChannel {
	final long length;
	private long bytesRead;
	LengthLimitedReadableChannel(ReadableByteChannel channel, long dataLength) {
		super(channel);
		length = dataLength;
	}
	@Override
	public int read(ByteBuffer buffer) throws IOException {
		// Returns -1 without touching the wrapped channel once the limit is reached.
		if(length == bytesRead) {
			return -1;
		}
		int read;
		if(length - bytesRead < buffer.remaining()) {
			int bufferLimit = buffer.limit();
			// Shrinks the limit so that only the bytes still allowed fit; for example, with length
			// 10, 7 read, position 0 and limit 8192, the limit becomes 3.
			int limit = bufferLimit - (int)(buffer.remaining() - (length - bytesRead));
			((Buffer) buffer).limit(Math.max(buffer.position(), limit));
			read = super.read(buffer);
			((Buffer) buffer).limit(bufferLimit);
		} else {
			read = super.read(buffer);
		}
		if(read>=0) {
			// A -1 from the wrapped channel is not counted, so a channel that ends early leaves
			// bytesRead short of length.
			bytesRead += read;
		}
		return read;
	}
	
	/**
	 * pop out remaining elements.
	 * @return the length which have been drained
	 * @throws IOException
	 */
	long drain() throws IOException {
		ByteBuffer buff =  ByteBuffer.allocate(JhpProtocol.bufferSize);
		// This local count shadows the field length, which read still uses as the limit.
		long length = 0;
		for(int r = 0 ; 0 <= (r = read(buff)) ; length += r) {
			((Buffer) buff).clear();
		}
		return length;
	}
}
