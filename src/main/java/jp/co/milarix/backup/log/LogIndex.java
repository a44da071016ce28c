/*
 * Keeps a file of fixed-size index records, each an 8-byte start offset followed by a 4-byte
 * length, so record n sits at byte n times 12. The record count is derived from the channel size
 * when constructed and then tracked in memory by append and truncate, and get checks positions
 * against that count. One 12-byte buffer is reused for both writing and reading, under the
 * object's lock.
 */
package jp.co.milarix.backup.log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Provides log index access interface.
 *
 */
public class LogIndex{
    private static final int RSZ = 12;
    private FileChannel mChan;
    private int mCount;
    private ByteBuffer mWbuff;
    
    /**
     * 
     * @param chan
     * @throws IOException 
     */
    public LogIndex(FileChannel chan) throws IOException{
        mChan = chan;
        // Integer division drops a partial trailing record: a 40-byte file counts as 3 records.
        mCount = (int) (mChan.size() / RSZ);
        mWbuff = ByteBuffer.allocate(RSZ);
    }
    
    /**
     * gets index count.
     * @return
     */
    public int getCount() {
        synchronized(this) {
            return mCount;
        }
    }
    
    /**
     * appends index.
     * @param start
     * @param length
     * @throws IOException 
     */
    public void append(long start, int length) throws IOException {
        synchronized(this) {
            mWbuff.position(0);
            mWbuff.putLong(start).putInt(length);
            mWbuff.flip();
            // Writes always go to the current end of the file, regardless of where an earlier get
            // left the channel position.
            long fsz = mChan.size();
            mChan.position(fsz);
            mChan.write(mWbuff);

            mCount++;
        }
    }
    
    /**
     * gets index by position.
     * @param position
     * @param rec
     * @throws IOException
     */
    public void get(int position, IndexRec rec) throws IOException {
        synchronized(this) {
            if(position < 0) {
                throw new IndexOutOfBoundsException();
            }
            if(position >= mCount) {
                throw new IndexOutOfBoundsException();
            }
            
            // For position 2 the record is read from byte 24 through byte 35.
            long p  = position * RSZ;
            mWbuff.rewind();
            mChan.position(p);
            mChan.read(mWbuff);
            mWbuff.flip();
            rec.start = mWbuff.getLong();
            rec.length = mWbuff.getInt();
        }
    }
    
    /**
     * closes access object.
     */
    public void close() {
        synchronized(this) {
            try {
                mChan.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void truncate() {
        synchronized(this) {
            try {
                mChan.truncate(0);
                // The count is reset only when the truncate call succeeds.
                mCount = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
