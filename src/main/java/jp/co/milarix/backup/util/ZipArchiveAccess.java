/*
 * Read access to a zip archive by entry name: check that an entry exists, read its size and times,
 * copy it to a stream with a long count, open it as a local source, release.
 */
package jp.co.milarix.backup.util;

import java.io.IOException;
import java.io.OutputStream;

import net.lingala.zip4j.exception.ZipException;

public interface ZipArchiveAccess {
    public interface EntryInfo {  
        long getSize();      
        Long getModifiedTime();  
        Long getCreatedTime();
    }  
  
    long writeEntryTo(String entryname, OutputStream os) throws IOException, ZipException;  
  
    EntryInfo getEntryInfo(String entryName) throws ZipException;
    
    void release();
    
    LocalZipSource.ZipEntryStream getLocalSource(String entryName) throws ZipException;
    
    boolean hasEntry(String entryName);
}
