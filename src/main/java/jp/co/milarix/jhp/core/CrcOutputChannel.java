/*
 * Passes writes through to the wrapped channel and adds each written byte range to a CRC32. When
 * JhpProtocol.debug was set at construction, it also adds the timer laps around each CRC update to
 * costMillis.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.zip.CRC32;

public class CrcOutputChannel extends FilterWritableChannel {
	public final CRC32 crc = new CRC32();
	private final Stopwatch timer;
	public long costMillis;
	
	CrcOutputChannel(WritableByteChannel channel) {
		super(channel);
		timer = JhpProtocol.debug ? Stopwatch.create() : null;
	}

	@Override
	public int write(ByteBuffer buffer) throws IOException {
		// Taken before writing so the CRC covers exactly the bytes the write consumed; array()
		// requires an array-backed buffer.
		int start = buffer.position();
		int written = super.write(buffer);
		if(0<written) {
			if(timer!=null) { timer.lap(); }
			crc.update(buffer.array(), start, written);
			if(timer!=null) { costMillis += timer.lap(); }
		}
		return written;
	}
	
	
}
