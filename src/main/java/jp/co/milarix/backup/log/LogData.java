package jp.co.milarix.backup.log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Provides log data access interface.
 *
 */
public class LogData{
    /**
     * Writes go out in chunks of at most this many bytes through one reused buffer.
     */
    private static final int BSZ = 50;
    private FileChannel mChan;
    private ByteBuffer mWbuff;
    private File mFile;
    
    /**
     * 
     * @param file
     * @param chan
     */
    public LogData(File file, FileChannel chan) {
        mFile = file;
        mChan = chan;
        mWbuff = ByteBuffer.allocate(BSZ);
    }
    
    /**
     * get data area size.
     * @return byte size
     * @throws LogException
     */
    public long getSize() throws LogException{
        // Channel size is the offset at which the next append starts, and LoggerImpl stores it as
        // the record start.
        synchronized(this) {
            try {
                return mChan.size();
            } catch (IOException e) {
                throw new LogException(e);
            }
        }
    }
    
    /**
     * appends log data.
     * @param log
     * @return byte size of written data.
     * @throws IOException 
     */
    public int append(DataRec log)throws IOException {
        // Returns the encoded byte count, not the character count, because the index stores byte
        // offsets and lengths.
        synchronized (this) {
            //文字列→byteバッファ
            mChan.position(mChan.size());
            String s = log.data;
            byte[] b = s.getBytes();
            int l =b.length;
            // For example, 120 bytes make two full 50-byte writes (n = 2) and one 20-byte
            // remainder (m = 20).
            int n = l / BSZ;
            int p = 0;
            for(int i = 0;i<n;i++){
                mWbuff.clear();
                mWbuff.put(b, p, BSZ);
                 mWbuff.flip();
                 p += BSZ;
                //mWbuff 0～50までをできたファイルに追記
                mChan.write(mWbuff);
            }
            int m = l % BSZ;
            if(m > 0){
                mWbuff.clear();
                mWbuff.put(b, p, m);
                mWbuff.flip();
                //mWbuff 0～50までをできたファイルに追記
                mChan.write(mWbuff);
            }

            return l;
        }
    }
    
    /**
     * gets data chunk.
     * @param index
     * @param log
     * @return
     * @throws IOException
     */
    public boolean get(IndexRec index, DataRec log) throws IOException {
        // Reads index.length bytes from index.start and decodes them with the same default charset
        // append used to encode them. Always returns true.
        synchronized(this) {
            mChan.position(index.start);
            ByteBuffer tmpbuff = ByteBuffer.allocate(index.length);
            mChan.read(tmpbuff);
            //byteバッファ→String
            byte[] b = new byte[index.length];
            tmpbuff.position(0);
            tmpbuff.get(b);
            log.data = new String(b);
            
            return true;
        }
    }
    
    /**
     * closes log data access object.
     */
    public void close() {
        try {
            mChan.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * gets target file.
     * @return
     */
    public File getFile() {
        return mFile;
    }
    
    /**
     * truncates log data.
     */
    public void truncate() {
        synchronized(this) {
            try {
                mChan.truncate(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
