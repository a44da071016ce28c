/*
 * Byte and text helpers that all pass their input through mime4j's QuotedPrintableInputStream, so
 * every result is quoted-printable decoded. The byte-array forms wrap readString and copy, turning
 * IOException into RuntimeException.
 */
package jp.co.milarix.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class StreamUtils {
    
    /**
     * @throws RuntimeException wrapping any IOException
     * @param contents
     * @param charsetName
     */
    public static String decodeString(byte[] contents, String charsetName) {
        try {
            return readString(new ByteArrayInputStream(contents), charsetName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static String readString(InputStream is, String charsetName) throws IOException {
        
        // Decoding runs in two stages, quoted-printable bytes first and then the named charset, so
        // "a=3Db" gives "a=b". The stream is not closed here; the caller keeps ownership.
        Reader reader = new InputStreamReader(
            new org.apache.james.mime4j.codec.QuotedPrintableInputStream(is), charsetName);
        
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[64];
        int ret;
        while((ret = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, ret);
        }
        
        return sb.toString();
    }
    
    public static void copy(InputStream is, OutputStream os) throws IOException {
        org.apache.james.mime4j.codec.QuotedPrintableInputStream input = new org.apache.james.mime4j.codec.QuotedPrintableInputStream(is);
        try {
            IoUtils.copy(input, os);
        } finally {
            // The decoding stream is closed in every case, even when copying fails.
            input.close();
        }
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // The bytes come back quoted-printable decoded, not as a raw copy of the input.
        StreamUtils.copy(is, baos);
        
        return baos.toByteArray();
    }
    
    /**
     * @throws RuntimeException wrapping any IOException
     * @param data
     */
    public static byte[] readBytes(byte[] data) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            return readBytes(bais);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
