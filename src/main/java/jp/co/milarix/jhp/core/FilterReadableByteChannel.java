/*
 * Base decorator that forwards close, isOpen and read straight to the wrapped channel, so
 * subclasses override read alone to add counting or checks.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

class FilterReadableByteChannel implements ReadableByteChannel {
    /**
     * The wrapped channel; closing this filter closes it too.
     */
    final ReadableByteChannel mChannel;

    FilterReadableByteChannel(ReadableByteChannel c) {
        this.mChannel = c;
    }

    @Override
    public void close() throws IOException {
        mChannel.close();
    }

    @Override
    public boolean isOpen() {
        return mChannel.isOpen();
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        return mChannel.read(dst);
    }
}
