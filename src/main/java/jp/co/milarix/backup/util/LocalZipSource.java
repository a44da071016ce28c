/*
 * Opens a local zip backup with zip4j and serves its entries to restore code through two
 * interfaces. ZipArchiveAccess uses getLocalSource and writeEntryTo, and the RestoreSource methods
 * delegate to those, turning ZipException into IOException. Opening goes from openZip or open to
 * openZipWithPassword, which reads the zip_encoding preference, and then to openZipFile.
 * openZipFile falls back to NullZipSource when the file is missing or larger than 4 GiB. Entry
 * data is read through ZipEntryStream, which turns zip4j's wrong-password errors into
 * WrongPasswordException, whether they appear while reading or at close.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.milarix.backup.service.RestoreNotFoundEntryException;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.IoUtils;

import net.lingala.zip4j.exception.ZipException;

public class LocalZipSource implements ZipArchiveAccess, RestoreSource {

    /**
     * 処理対象ZIPファイル
     */
    private final net.lingala.zip4j.core.ZipFile zipFile;
    private final File file;

    private LocalZipSource(net.lingala.zip4j.core.ZipFile zipFile, File file) {
        this.zipFile = zipFile;
        this.file = file;
    }

    /**
     * Opens without a password, so an encrypted archive fails at once with WrongPasswordException.
     */
    public static LocalZipSource openZip(
            Context context, File zipFile
    ) throws UnsupportedEncodingException, WrongPasswordException, ZipException {
        return openZipWithPassword(context, zipFile, null);
    }

    /** 復元処理から開く。パスワードなしのZIPならpasswordはnullでよい。 */
    public static LocalZipSource open(
            Context context, File zipFile, String password
    ) throws UnsupportedEncodingException, WrongPasswordException, ZipException {
        return openZipWithPassword(context, zipFile, password);
    }

    public static LocalZipSource openZipWithPassword(
            Context context, File zipFile, String password
    ) throws UnsupportedEncodingException, WrongPasswordException, ZipException {
        // With no zip_encoding preference stored, encoding is null, so openZipFile leaves zip4j's
        // default file-name charset and encodes the password with the platform default charset.
        SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
        String encoding = prefs.getString("zip_encoding", null);
        return openZipFile(zipFile, encoding, password);
    }

    public static LocalZipSource openZipFile(
            File zipFile, String encoding, String password
    ) throws UnsupportedEncodingException, WrongPasswordException, ZipException {
        // The 4L keeps the product in long range; the limit is 4294967296 bytes, so a file of
        // exactly 4 GiB still opens, while one byte more returns the empty NullZipSource instead
        // of an error.
        if (!zipFile.exists() || zipFile.length() > 4L * 1024 * 1024 * 1024) {
            return new NullZipSource(zipFile);
        }

        net.lingala.zip4j.core.ZipFile zip = new net.lingala.zip4j.core.ZipFile(zipFile);
        if (encoding != null) {
            zip.setFileNameCharset(encoding);
            if (zip.isEncrypted()) {
                if (password == null) throw new WrongPasswordException();
                byte[] bytes = password.getBytes(encoding);
                char[] chars = new char[bytes.length];
                for (int i = 0; i < bytes.length; i++) {
                    chars[i] = (char) bytes[i];
                }
                zip.setPassword(chars);
            }
        } else {
            if (zip.isEncrypted()) {
                if (password == null) throw new WrongPasswordException();
                // Same byte-to-char widening, here on bytes from the platform default charset;
                // this branch sets no file-name charset.
                byte[] bytes = password.getBytes();
                char[] chars = new char[bytes.length];
                for (int i = 0; i < bytes.length; i++) {
                    chars[i] = (char) bytes[i];
                }
                zip.setPassword(chars);
            }
        }
        // A non-encrypted archive ignores any password given.
        return new LocalZipSource(zip, zipFile);
    }

    /**
     * Returns null when the archive has no entry at that exact path; a ZipException from reading
     * the headers propagates.
     */
    @Override
    public EntryInfo getEntryInfo(String path) throws ZipException {
        net.lingala.zip4j.model.FileHeader entryHeader = zipFile.getFileHeader(path);
        if (entryHeader == null) {
            return null;
        } else {
            return new ZipEntryInfo(entryHeader);
        }
    }

    @Override
    public long writeEntryTo(String path, OutputStream out)
            throws IOException, ZipException {
        // A missing entry becomes RestoreNotFoundEntryException, naming the path and the archive,
        // rather than a null stream.
        InputStream in = getLocalSource(path);
        if (in == null) {
            throw new RestoreNotFoundEntryException(
                    String.format(
                            "entry[%s] is not found in %s.",
                            path, file.getAbsolutePath()
                    )
            );
        }
        // Closing in finally does more than free the handle: ZipEntryStream.close can raise
        // WrongPasswordException from the entry's CRC check. If the copy succeeded, that exception
        // is thrown instead of the return; if both fail, the close exception wins.
        try {
            return IoUtils.copy(in, out);
        } finally {
            in.close();
        }
    }

    @Override
    public ZipEntryStream getLocalSource(String path) throws ZipException {
        net.lingala.zip4j.model.FileHeader entryHeader = zipFile.getFileHeader(path);
        if (entryHeader != null) {
            // Each call opens a new zip4j stream, which the caller then owns and must close.
            return new ZipEntryStream(zipFile.getInputStream(entryHeader));
        } else {
            return null;
        }
    }

    /**
     * A ZipException during the lookup is reported as an absent entry, not thrown.
     */
    @Override
    public boolean hasEntry(String path) {
        try {
            net.lingala.zip4j.model.FileHeader entryHeader = zipFile.getFileHeader(path);
            return entryHeader != null;
        } catch (ZipException e) {
            return false;
        }
    }

    @Override
    public void release() {
    }

    // -- RestoreSource: the same archive seen as a source of entries.

    @Override
    public Iterator<SourceEntry> entries() {
        // Built eagerly from the whole header list; a ZipException is logged, and the entries
        // gathered before it are returned instead of failing.
        List<SourceEntry> list = new ArrayList<SourceEntry>();
        try {
            // zip4j returns a raw list, so each element is cast to FileHeader.
            for (Object header : zipFile.getFileHeaders()) {
                list.add(new ZipSourceEntry((net.lingala.zip4j.model.FileHeader) header));
            }
        } catch (ZipException e) {
            Log.w("LocalZipSource", e);
        }
        return list.iterator();
    }

    @Override
    public SourceEntry getEntry(String name) {
        try {
            net.lingala.zip4j.model.FileHeader header = zipFile.getFileHeader(name);
            return header == null ? null : new ZipSourceEntry(header);
        } catch (ZipException e) {
            return null;
        }
    }

    @Override
    public boolean exists(String name) {
        return hasEntry(name);
    }

    @Override
    public InputStream openStreamFor(String name) throws IOException {
        try {
            // Returns null, not an exception, when the entry is missing, because getLocalSource
            // does.
            return getLocalSource(name);
        } catch (ZipException e) {
            throw new IOException(e);
        }
    }

    @Override
    public long restoreEntry(String name, OutputStream out) throws IOException {
        try {
            return writeEntryTo(name, out);
        } catch (ZipException e) {
            throw new IOException(e);
        }
    }

    /** zip4j opens the file for each entry stream, so nothing stays open here. */
    @Override
    public void terminate() throws IOException {
        // terminate goes through release, so NullZipSource's overriding release also runs for it.
        release();
    }

    private static class ZipSourceEntry implements SourceEntry {
        private final net.lingala.zip4j.model.FileHeader header;

        ZipSourceEntry(net.lingala.zip4j.model.FileHeader header) {
            this.header = header;
        }

        @Override
        public String name() {
            return header.getFileName();
        }

        @Override
        public Long size() {
            // Uncompressed size, while storedSize gives the compressed size inside the archive;
            // both are boxed to Long.
            return header.getUncompressedSize();
        }

        @Override
        public Long storedSize() {
            return header.getCompressedSize();
        }
    }

    /**
     * A representer of Entry in ZIP file.
     *
     */
    public static class ZipEntryInfo implements EntryInfo {

        net.lingala.zip4j.model.FileHeader fileHeader;

        ZipEntryInfo(net.lingala.zip4j.model.FileHeader fileHeader) {
            this.fileHeader = fileHeader;
        }

        @Override
        public long getSize() {
            return fileHeader.getUncompressedSize();
        }

        @Override
        public Long getModifiedTime() {
            // DOS timestamps have two-second precision; a converted value of zero or below is
            // treated as unknown and returned as null.
            long value = net.lingala.zip4j.util.Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime());
            return value <= 0 ? null : value;
        }

        @Override
        public Long getCreatedTime() {
            // ZIP keeps one time per entry, so it also stands for the created time.
            long value = net.lingala.zip4j.util.Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime());
            return value <= 0 ? null : value;
        }
    }

    /**
     * ZIPファイルのエントリのInput Stream。
     *
     * <p>指定されたエントリのファイル内容を得ることができる。</p>
     *
     */
    public static class ZipEntryStream extends InputStream {
        /**
         * 実体のInput Stream
         */
        private final net.lingala.zip4j.io.ZipInputStream zipStream;

        private boolean closed = true;

        private static final String TAG = "LocalZipSource$c";
        public ZipEntryStream(net.lingala.zip4j.io.ZipInputStream stream) {
            zipStream = stream;
            closed = false;
        }

        /**
         * Leaves no underlying stream; NullZipSource's empty stream uses this constructor and
         * overrides read, close and available, so those never touch it.
         */
        public ZipEntryStream() {
            this(null);
        }

        @Override
        public int read() throws IOException {
            try {
                return zipStream.read();
            } catch (IOException e) {
                // zip4j signals a bad password only through the message text, so the match is on
                // the substring " - Wrong Password?"; every other IOException is rethrown
                // unchanged, and the same test repeats in each read overload and in close.
                if (e != null
                        && net.lingala.zip4j.util.Zip4jUtil.isStringNotNullAndNotEmpty(e.getMessage())
                        && e.getMessage().contains(" - Wrong Password?")) {
                    throw new WrongPasswordException(e);
                }
                throw e;
            }
        }

        @Override
        public int read(byte[] b) throws IOException {
            try {
                return zipStream.read(b);
            } catch (IOException e) {
                if (e != null
                        && net.lingala.zip4j.util.Zip4jUtil.isStringNotNullAndNotEmpty(e.getMessage())
                        && e.getMessage().contains(" - Wrong Password?")) {
                    throw new WrongPasswordException(e);
                }
                throw e;
            }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            try {
                return zipStream.read(b, off, len);
            } catch (IOException e) {
                if (e != null
                        && net.lingala.zip4j.util.Zip4jUtil.isStringNotNullAndNotEmpty(e.getMessage())
                        && e.getMessage().contains(" - Wrong Password?")) {
                    throw new WrongPasswordException(e);
                }
                throw e;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        @Override
        public void close() throws IOException {
            closed = true;
            try {
                zipStream.close();
            } catch (IOException e) {
                // a wrong password whose data inflated shows only here, in the entry's CRC
                if (e != null
                        && net.lingala.zip4j.util.Zip4jUtil.isStringNotNullAndNotEmpty(e.getMessage())
                        && e.getMessage().contains(" - Wrong Password?")) {
                    throw new WrongPasswordException(e);
                }
                throw e;
            }
        }

        @Override
        public int available() throws IOException {
            return this.zipStream.available();
        }

        @Override
        public long skip(long n) throws IOException {
            return this.zipStream.skip(n);
        }

        @Override
        public void mark(int readlimit) {
            this.zipStream.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return this.zipStream.markSupported();
        }

        @Override
        public void reset() throws IOException {
            this.zipStream.reset();
        }
    }

    /**
     * Extends IOException, so code that catches IOException around opening, reading or closing
     * also receives it; it is thrown at open time for an encrypted archive with no password, and
     * from ZipEntryStream.
     */
    public static class WrongPasswordException extends IOException {
        public WrongPasswordException() {
            super();
        }

        public WrongPasswordException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * ZIPファイルがない、または大きすぎる場合に用いるダミー
     *
     */
    public static class NullZipSource extends LocalZipSource {
        private final String name;

        @Override
        public EntryInfo getEntryInfo(String path) {
            return null;
        }

        /**
         * Passes a null zip to the parent; every public method is either overridden here or
         * delegates to one that is, so that null is never dereferenced.
         */
        NullZipSource(File f) {
            super(null, f);
            this.name = "NullSource";
            Log.d(this.name, "Construct. [" + f + "]");
        }

        @Override
        public long writeEntryTo(String path, OutputStream out) {
            Log.d(this.name, "Called restoreEntry(" + path + ", " + out + ")");
            // Writes nothing and reports 0, so callers get an empty result rather than an
            // exception.
            return 0;
        }

        @Override
        public ZipEntryStream getLocalSource(String path) {
            Log.d(this.name, "Called restoreEntry(" + path + ")");
            return new ZipEntryStream() {
                @Override
                public int read() {
                    return -1;
                }

                @Override
                public int read(byte[] b) {
                    // Follows the InputStream contract: a zero-length request returns 0, and any
                    // other request is immediately at end of stream.
                    return b.length == 0 ? 0 : -1;
                }

                @Override
                public int read(byte[] b, int off, int len) {
                    return len == 0 ? 0 : -1;
                }

                @Override
                public void close() {
                }

                @Override
                public int available() {
                    return 0;
                }
            };
        }

        @Override
        public boolean hasEntry(String path) {
            Log.d(this.name, "Called exists(" + path + ")");
            return false;
        }

        @Override
        public void release() {
            Log.d(this.name, "Called terminate()");
        }

        @Override
        public Iterator<SourceEntry> entries() {
            // An empty iterator, consistent with hasEntry reporting that no entry exists.
            return Collections.<SourceEntry>emptyList().iterator();
        }

        @Override
        public SourceEntry getEntry(String name) {
            return null;
        }
    }
}
