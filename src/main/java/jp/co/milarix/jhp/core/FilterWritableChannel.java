/*
 * Base for channel wrappers that forwards write, close and isOpen unchanged to the wrapped
 * channel. Subclasses override only the calls whose behaviour they change.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

class FilterWritableChannel implements WritableByteChannel {
	final WritableByteChannel channel; 
	FilterWritableChannel(WritableByteChannel ch) {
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
	public int write(ByteBuffer buffer) throws IOException {
		return channel.write(buffer);
	}
}
