/*
 * Wraps a readable channel and feeds each byte that a read returns into a CRC32, which callers
 * read from the public crc field.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.zip.CRC32;

public class CRCReadableByteChannel extends FilterReadableByteChannel {
    public final CRC32 crc = new CRC32();
    public long calculationCost;
    /**
     * Created only when JHP.DEBUG is set, so otherwise calculationCost stays zero.
     */
    private final StopWatch mSw = JHP.DEBUG ? StopWatch.start() : null;

    CRCReadableByteChannel(ReadableByteChannel c) {
        super(c);
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        // The position before the read marks where the new bytes start, because the read advances
        // it.
        int offset = dst.position();
        int read = super.read(dst);
        if (read > 0) {
            if (mSw != null) {
                mSw.lap();
            }
            crc.update(dst.array(), offset, read);
            if (mSw != null) {
                // The earlier lap's value is discarded and only this one is added, so the debug
                // cost covers just the CRC update.
                calculationCost += mSw.lap();
            }
        }
        return read;
    }
}
