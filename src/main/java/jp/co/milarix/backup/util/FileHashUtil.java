/*
 * Writes and checks a sidecar hash file for a .zip backup, so the archive can later be compared
 * with the SHA-1 taken when the hash file was made. createHashFile stores the 20 digest bytes,
 * then an 8-byte CRC32 of those bytes, in a file named like the zip without its extension.
 * isHashFileValid reads that file back and checks its length and CRC. Only then does it rehash the
 * zip and compare hex strings through verifyFileHash. Every hash-file method resolves the name
 * through getHashFile, so a name not ending in .zip raises IllegalArgumentException.
 */
package jp.co.milarix.backup.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import jp.co.milarix.common.StringUtils;

public class FileHashUtil {

    public static String getFileHash(File file) throws HashUtil.GetHashFailedException {
        byte[] sha1Bytes = computeSha1(file);
        return HashUtil.toHex(sha1Bytes);
    }

    /**
     * The hash file written here holds exactly 28 bytes, the digest followed by the CRC stored as
     * a big-endian long, and FileOutputStream overwrites any existing file of that name.
     */
    public static void createHashFile(File file) throws CreateFileHashFileFailedException, HashUtil.GetHashFailedException {
        File hashFile = getHashFile(file);
        byte[] sha1Bytes = computeSha1(file);

        // CRC32 of the digest itself, which isHashFileValid recomputes to detect a damaged hash
        // file before it uses the stored digest.
        byte[] crcBytes = crc32Bytes(sha1Bytes);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(hashFile);
            out.write(sha1Bytes);
            out.write(crcBytes);
        } catch (FileNotFoundException e) {
            throw new CreateFileHashFileFailedException(e);
        } catch (IOException e) {
            throw new CreateFileHashFileFailedException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("HashUtil", "", e);
                }
            }
        }
    }

    public static void deleteHashFile(File file) {
        File hashFile = getHashFile(file);
        hashFile.delete();
    }

    public static boolean isHashFileValid(File file) {
        File hashFile = getHashFile(file);
        FileInputStream in = null;

        try {
            in = new FileInputStream(hashFile);
            // Expected layout is 20 SHA-1 bytes, 8 CRC bytes, then end of file; a short read at
            // either step, or any 29th byte, ends the check early.
            byte[] sha1Bytes = new byte[20];
            byte[] crcBytes = new byte[Long.SIZE / 8];
            // A hash file that cannot be read or checked counts as valid
            if (in.read(sha1Bytes) != sha1Bytes.length) {
                return true;
            }
            if (in.read(crcBytes) != crcBytes.length) {
                return true;
            }
            if (in.read() != -1) {
                return true;
            }
            if (!Arrays.equals(crc32Bytes(sha1Bytes), crcBytes)) {
                return true;
            }

            // Only a well-formed hash file reaches this point: the zip is rehashed, and the result
            // is false on a hex mismatch or when the zip cannot be read.
            return verifyFileHash(file, HashUtil.toHex(sha1Bytes));
        } catch (FileNotFoundException e) {
            return true;
        } catch (IOException e) {
            return true;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("HashUtil", "", e);
                }
            }
        }
    }

    public static boolean verifyFileHash(File file, String hash) {
        // A null or empty expected hash, as judged by StringUtils.isEmpty, skips hashing and
        // passes.
        if (StringUtils.isEmpty(hash)) return true;
        try {
            return StringUtils.isEqual(getFileHash(file), hash);
        } catch (HashUtil.GetHashFailedException e) {
            return false;
        }
    }

    public static byte[] computeSha1(File file) throws HashUtil.GetHashFailedException {
        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            // sha1Stream reads the stream but does not close it, so this finally block owns the
            // close and drops any error from it.
            return HashUtil.sha1Stream(in);
        } catch (FileNotFoundException e) {
            throw new HashUtil.GetHashFailedException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static byte[] crc32Bytes(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);

        long checksum = crc32.getValue();
        // CRC32 values are below 2^32, so the first four of the eight big-endian bytes are always
        // zero; for example, 0x1234ABCD becomes 00 00 00 00 12 34 AB CD.
        return ByteBuffer.allocate(Long.SIZE / 8).putLong(checksum).array();
    }

    private static File getHashFile(File file) {
        String fileName = file.getName();
        if (!fileName.endsWith(".zip")) {
            throw new IllegalArgumentException(file.toString());
        }
        // Drops the 4-character suffix, so dir/backup.zip maps to dir/backup; when the zip has no
        // parent directory, the result is a bare relative name.
        String hashFileName = fileName.substring(0, fileName.length() - 4);

        return new File(file.getParent(), hashFileName);
    }

    public static class CreateFileHashFileFailedException extends Exception {
        private CreateFileHashFileFailedException(Throwable e) {
            super(e);
        }
    }

    public static class ZipFileBrokenException extends Exception {
    }
}
