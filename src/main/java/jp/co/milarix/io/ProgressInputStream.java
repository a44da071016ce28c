/*
 * Wraps an input stream and counts the bytes read or skipped through it. It reports the running
 * position to a listener when reading moves into a later block of blockSize bytes, and whenever a
 * read hits end of stream. On close it reports the final position and then calls onFinish. mark
 * and reset keep the count in step with the wrapped stream.
 */
package jp.co.milarix.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {
	
	public interface ProgressListener {
		/**
		 * @param current size of currently read stream. AKA, read position in this stream.
		 */
		void onProgress(long current);
		void onFinish();
	}
	
	private long position;
	
	private long lastBlock;
	private long markPosition = -1;
	
	private final ProgressListener listener;
	private final long blockSize;
	/**
	 * @param listener notified when a block boundary is crossed, at the end of the stream and on close.
	 * @param blockSize number of bytes per progress block.
	 */
	public ProgressInputStream(InputStream in, ProgressListener listener, long blockSize) {
		super(in);
		this.listener = listener;
		this.blockSize = blockSize;
	}

	@Override
	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		// Remembered so reset can rewind the count to where the wrapped stream rewinds.
		markPosition = position;
	}

	@Override
	public int read() throws IOException {
		int read = super.read();
		if(read==-1) {
			// Reported on each end-of-stream read, so repeated reads at the end report the same
			// position again.
			listener.onProgress(position);
		} else {
			position += 1;
			checkBlockBoundary();
		}
		return read;
	}

	@Override
	public int read(byte[] buffer, int start, int length) throws IOException {
		int read = super.read(buffer, start, length);
		if(read==-1) {
			listener.onProgress(position);
		} else {
			position += read;
			checkBlockBoundary();
		}
		return read;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// Reads from the wrapped stream directly, because FilterInputStream.read(byte[]) calls the
		// overridden three-argument read, which would count the bytes a second time.
		int read = in.read(buffer);
		if(read==-1) {
			listener.onProgress(position);
		} else {
			position += read;
			checkBlockBoundary();
		}
		return read;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		// Without a recorded mark the count is left as is; the mark is cleared after one reset.
		if(0 <= markPosition) {
			position = markPosition;
			markPosition = -1;
		}
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long skipped = super.skip(byteCount);
		position += skipped;
		if(0<skipped) {
			checkBlockBoundary();
		}
		return skipped;
	}

	@Override
	public void close() throws IOException {
		super.close();
		listener.onProgress(position);
		listener.onFinish();
	}

	protected void checkBlockBoundary() {
		// Example: with blockSize 100, moving from position 180 to 250 gives block 2 against
		// lastBlock 1, so progress is reported once even though one read spanned the boundary.
		long block = position / blockSize;
		if(lastBlock<block) {
			listener.onProgress(position);
		}
		// Updated even when the block goes down after a reset, so crossing the same boundary again
		// reports again.
		lastBlock = block;
	}
	
}
