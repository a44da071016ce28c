package jp.co.milarix.backup.log;

import java.io.File;

/**
 * Provides Log interface.
 *
 */
public interface Logger {
    /**
     * appends log message.
     * @param message
     * @throws LogException
     */
    public void append(String message) throws LogException;
    
    /**
     * gets log line count.
     * @return
     */
    public int getCount();
    
    /**
     * gets log line by specified position. 
     * @param position
     * @return
     * @throws LogException
     */
    public String get(int position) throws LogException;
    
    /**
     * closes logger object.
     */
    public void close();
    
    /**
     * gets target file object.
     * @return
     */
    public File getDataFile();
    
    /**
     * truncates log.
     */
    public void truncate();
}
