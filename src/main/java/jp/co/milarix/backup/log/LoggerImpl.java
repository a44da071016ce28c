/*
 * Stores each log message as a line in a data file and records its byte offset and length in a
 * separate index, so lines can be read back by number. append writes the data first and then the
 * index entry; get looks up the index entry and reads exactly those bytes.
 */
package jp.co.milarix.backup.log;

import java.io.File;
import java.io.IOException;

/**
 * implement for Logger
 *
 */
public class LoggerImpl implements Logger{
    /**
     * index access object.
     */
    private LogIndex mIndex;
    /**
     * data access object.
     */
    private LogData mData;
    
    /**
     * constructor.
     * @param index
     * @param data
     */
    public LoggerImpl(LogIndex index, LogData data) {
        mIndex = index;
        mData = data;
    }
    
    @Override
    public void append(String message) throws LogException {
        synchronized(this) {
            DataRec rec = new DataRec();
            // For example, with a 100-byte data file, "abc" becomes 5 bytes with the line ending
            // and is indexed as start 100, length 5; the length counts bytes in the platform
            // default charset.
            rec.data = message + "\r\n";
            try {
                long start = mData.getSize();
                int length = mData.append(rec);
                // The index entry is written only after the data write returns, so a failed data
                // write leaves no index entry for it.
                mIndex.append(start, length);
            }catch(IOException e) {
                throw new LogException(e);
            }
        }
    }

    @Override
    public int getCount() {
        synchronized(this) {
            return mIndex.getCount();
        }
    }

    @Override
    public String get(int position) throws LogException {
        synchronized(this) {
            IndexRec rec = new IndexRec();
            try {
                mIndex.get(position, rec);
                DataRec data = new DataRec();
                if(!mData.get(rec, data)) {
                    return "";
                }else{
                    // strip the trailing "\r\n"
                    return data.data.substring(0, data.data.length() - 2);
                }
            }catch(IOException e) {
                throw new LogException(e);
            }
        }
    }

    @Override
    public void close() {
        synchronized(this) {
            mIndex.close();
            mData.close();
            // The object must not be used after close, since its fields are null from here on.
            mIndex = null;
            mData = null;
        }
    }

    @Override
    public File getDataFile() {
        return mData.getFile();
    }

    @Override
    public void truncate() {
        synchronized(this) {
            mIndex.truncate();
            mData.truncate();
        }
    }
}
