/*
 * Base for channel wrappers that forwards read, close and isOpen unchanged to the wrapped channel.
 * Subclasses override only the calls whose behaviour they change.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

class FilterReadableChannel implements ReadableByteChannel {
	final ReadableByteChannel channel; 
	FilterReadableChannel(ReadableByteChannel ch) {
		channel = ch;
	}
	@Override
	public void close() throws IOException {
		channel.close();
	}
	@Override
	public boolean isOpen() {
		return channel.isOpen();
	}
	@Override
	public int read(ByteBuffer buffer) throws IOException {
		return channel.read(buffer);
	}
}
