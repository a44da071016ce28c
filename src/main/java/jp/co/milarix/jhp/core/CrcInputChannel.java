package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.zip.CRC32;

/**
 * Computes the CRC of the data read through it.
 */
public class CrcInputChannel extends FilterReadableChannel {
	public final CRC32 crc = new CRC32();
	private final Stopwatch timer;
	public long costMillis;
	
	CrcInputChannel(ReadableByteChannel channel) {
		super(channel);
		timer = JhpProtocol.debug ? Stopwatch.create() : null;
	}

	@Override
	public int read(ByteBuffer buffer) throws IOException {
		// Taken before reading so the CRC covers exactly the bytes just placed in the buffer.
		// Needs an array-backed buffer; array() throws on direct buffers.
		int start = buffer.position();
		int read = super.read(buffer);
		if(0<read) {
			if(timer!=null) { timer.lap(); }
			crc.update(buffer.array(), start, read);
			if(timer!=null) { costMillis += timer.lap(); }
		}
		return read;
	}
	
	
}
