/*
 * Wraps a writable channel and adds each byte it accepts to a CRC32 exposed as the crc field, so
 * the checksum covers what was actually written.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.zip.CRC32;

public class CRCWritableByteChannel extends FilterWritableByteChannel {
    public final CRC32 crc = new CRC32();
    public long calculationCost;
    private final StopWatch mSw = JHP.DEBUG ? StopWatch.start() : null;

    CRCWritableByteChannel(WritableByteChannel c) {
        super(c);
    }

    @Override
    public int write(ByteBuffer dst) throws IOException {
        // Captured before writing because the write moves the position past the bytes it consumed;
        // a partial write adds only the bytes written.
        int offset = dst.position();
        int written = super.write(dst);
        if (written > 0) {
            if (mSw != null) {
                mSw.lap();
            }
            crc.update(dst.array(), offset, written);
            if (mSw != null) {
                // Only the lap after the update is added, so the debug cost counts just the CRC
                // work.
                calculationCost += mSw.lap();
            }
        }
        return written;
    }
}
