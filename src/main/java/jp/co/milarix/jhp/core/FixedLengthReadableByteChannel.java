/*
 * Exposes at most mLength bytes of the wrapped channel and reports end of stream once that many
 * have been read. skipRemain drains whatever is left.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

class FixedLengthReadableByteChannel extends FilterReadableByteChannel {
    final long mLength;
    private long mRead;

    FixedLengthReadableByteChannel(ReadableByteChannel c, long length) {
        super(c);
        this.mLength = length;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        if (mLength == mRead) {
            return -1;
        }
        long rem = mLength - mRead;
        int read;
        if (rem < dst.remaining()) {
            // When the buffer has more room than remains, the limit is lowered for the inner read
            // and then restored. Example: length 10 with 4 read gives 6 remaining; position 0 and
            // limit 100 give limit 100 - (100 - 6) = 6.
            int limit = dst.limit();
            ((Buffer) dst).limit(Math.max(dst.position(), limit - (int) (dst.remaining() - rem)));
            read = super.read(dst);
            ((Buffer) dst).limit(limit);
        } else {
            read = super.read(dst);
        }
        // A -1 from the wrapped channel is not counted, so an early end leaves mRead below
        // mLength.
        if (read >= 0) {
            mRead += read;
        }
        return read;
    }

    long getReadLength() {
        return mRead;
    }

    long skipRemain() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(JHP.INTERNAL_IO_BUFFER_SIZE);
        long discarded = 0;
        int read;
        // Reads through this class, so draining stops at the fixed length and returns the number
        // of bytes discarded.
        while ((read = read(buffer)) >= 0) {
            discarded += read;
            ((Buffer) buffer).clear();
        }
        return discarded;
    }
}
