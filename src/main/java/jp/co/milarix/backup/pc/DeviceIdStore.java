/*
 * Persists one device ID string as UTF-8 in a file named store inside a private app directory.
 * Each operation is serialized twice: static synchronized blocks other threads in this process,
 * and an exclusive FileChannel lock acquired by polling blocks other processes. save truncates and
 * then writes, load reads to end of stream, and delete is save with null, leaving an empty file
 * that load reports as null. I/O failures are rethrown unchecked.
 */
package jp.co.milarix.backup.pc;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;

public class DeviceIdStore {

    private static final Charset CHARSET = Charset.forName("utf-8");

    private DeviceIdStore() {
    }

    public static synchronized void save(Context context, String deviceId) {
        try {
            File file = getStore(context);
            RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
            try {
                FileChannel channel = accessFile.getChannel();
                lock(channel);
                // Truncating first means a shorter ID never keeps trailing characters of a longer
                // one; a null or empty ID leaves the file empty.
                channel.truncate(0);
                if (!TextUtils.isEmpty(deviceId)) {
                    Writer writer = new OutputStreamWriter(
                            Channels.newOutputStream(channel), CHARSET);
                    writer.write(deviceId);
                    writer.flush();
                }
            } finally {
                // Closing the file also closes the channel and so releases the lock; the writer is
                // not closed separately.
                accessFile.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized String load(Context context) {
        try {
            File file = getStore(context);
            // Opened in rw mode even for reading, because the no-argument tryLock takes an
            // exclusive lock, which needs a writable channel.
            RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
            try {
                FileChannel channel = accessFile.getChannel();
                lock(channel);
                Reader reader = new InputStreamReader(
                        Channels.newInputStream(channel), CHARSET);
                StringBuilder builder = new StringBuilder(25);
                char[] buffer = new char[25];
                // Reads in 25-character chunks until read returns -1; an empty file gives null
                // rather than an empty string.
                for (;;) {
                    int read = reader.read(buffer);
                    if (0 <= read) {
                        builder.append(buffer, 0, read);
                    } else {
                        return 0 == builder.length() ? null : builder
                                .toString();
                    }
                }
            } finally {
                accessFile.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void delete(Context context) {
        save(context, null);
    }

    private static File getStore(Context context) throws IOException {
        Context appContext = context.getApplicationContext();
        File dir = appContext.getDir(
                "jp.co.milarix.backup.pc.DeviceId",
                Context.MODE_PRIVATE);
        dir.mkdirs();
        File file = new File(dir, "store");
        // createNewFile leaves an existing file untouched, so the first load finds an empty file
        // instead of failing to open one.
        file.createNewFile();
        return file;
    }

    private static FileLock lock(FileChannel channel) throws IOException {
        FileLock lock;
        // tryLock returns null while another process holds the lock, so this waits in 1 ms steps
        // with no timeout; the synchronized callers keep this process from requesting an
        // overlapping lock.
        while ((lock = channel.tryLock()) == null) {
            SystemClock.sleep(1);
        }
        return lock;
    }
}
