/*
 * Base decorator that forwards close, isOpen and write straight to the wrapped channel, so
 * subclasses override write alone to add counting or checks.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

class FilterWritableByteChannel implements WritableByteChannel {
    /**
     * The wrapped channel; closing this filter closes it too.
     */
    final WritableByteChannel mChannel;

    FilterWritableByteChannel(WritableByteChannel c) {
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
    public int write(ByteBuffer src) throws IOException {
        return mChannel.write(src);
    }
}
