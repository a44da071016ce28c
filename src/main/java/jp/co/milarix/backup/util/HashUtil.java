/*
 * Small SHA-1 helpers: a digest of a string, a byte array or a whole stream, and a lowercase hex
 * encoder sized for 20-byte digests. Checked failures surface as GetHashFailedException, except in
 * sha1HexString, which wraps them in RuntimeException.
 */
package jp.co.milarix.backup.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String sha1HexString(String s) {
        try {
            byte[] sha1Byte = sha1Bytes(s.getBytes("UTF-8"));
            return toHex(sha1Byte);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("failed to get hash.", e);
        } catch (GetHashFailedException e) {
            throw new RuntimeException("failed to get hash.", e);
        }
    }

    public static byte[] sha1Bytes(byte[] bytes) throws GetHashFailedException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(bytes, 0, bytes.length);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new GetHashFailedException(e);
        }
    }

    public static byte[] sha1Stream(InputStream in) throws GetHashFailedException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            // Reads in 8 KiB chunks until read returns -1, so the input is never held whole in
            // memory; the stream is left open for the caller to close.
            byte[] buf = new byte[8192];
            int readLen;
            while ((readLen = in.read(buf)) != -1) {
                md.update(buf, 0, readLen);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new GetHashFailedException(e);
        } catch (IOException e) {
            throw new GetHashFailedException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        // sized for a SHA-1 digest (20 bytes -> 40 hex chars)
        char[] chars = new char[40];
        int pos = 0;
        for (byte b : bytes) {
            // The shift binds before the mask, and the mask removes sign-extension bits: byte 0xA3
            // (-93) shifts to -6 and masks to 10, giving 'a', and its low nibble then gives '3'.
            chars[pos++] = HEX_DIGITS[b >> 4 & 0x0f];
            chars[pos++] = HEX_DIGITS[b & 0x0f];
        }
        return new String(chars);
    }

    public static class GetHashFailedException extends Exception {
        public GetHashFailedException(Throwable e){
            super(e);
        }
    }
}
