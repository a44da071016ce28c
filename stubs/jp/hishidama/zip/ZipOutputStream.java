/*
 * Stand-in for the ZipOutputStream of the hishidama zip library (jp.hishidama.zip), which no
 * registry serves: writes a ZIP archive whose entries are deflated and, when a password is set,
 * encrypted with the traditional PKWARE ("ZipCrypto") cipher, so that ordinary ZIP readers
 * (zip4j among them) read it back. Entry names are encoded with the given encoding. Only the
 * members the app calls.
 */
package jp.hishidama.zip;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ZipOutputStream extends FilterOutputStream {

	private static final int FLAG_ENCRYPTED = 1;
	private static final int FLAG_DATA_DESCRIPTOR = 1 << 3;
	private static final int FLAG_UTF8 = 1 << 11;

	private final String encoding;
	private final List<ZipEntry> entries = new ArrayList<ZipEntry>();
	private final List<byte[]> names = new ArrayList<byte[]>();
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private final byte[] deflateBuf = new byte[8192];
	private final CRC32 crc = new CRC32();
	private byte[] password;
	private byte[] comment;
	private ZipEntry current;
	private ZipCrypto crypto;
	private long written;
	private long entryStart;
	private boolean finished;

	public ZipOutputStream(OutputStream out) {
		this(out, null);
	}

	public ZipOutputStream(OutputStream out, String encoding) {
		super(out);
		this.encoding = encoding;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public void setComment(byte[] comment) {
		this.comment = comment;
	}

	public void putNextEntry(ZipEntry entry) throws IOException {
		if (current != null) {
			closeEntry();
		}
		byte[] name = encodeName(entry.name);
		entry.flags = FLAG_DATA_DESCRIPTOR | (isUtf8() ? FLAG_UTF8 : 0) | (password != null ? FLAG_ENCRYPTED : 0);
		entry.offset = written;
		int dosTime = toDosTime(entry.time);
		writeInt(0x04034b50);
		writeShort(20);
		writeShort(entry.flags);
		writeShort(8);
		writeInt(dosTime);
		writeInt(0);
		writeInt(0);
		writeInt(0);
		writeShort(name.length);
		writeShort(0);
		writeBytes(name, 0, name.length);
		entryStart = written;
		crc.reset();
		deflater.reset();
		entry.size = 0;
		crypto = null;
		if (password != null) {
			crypto = new ZipCrypto(password);
			byte[] header = new byte[12];
			new Random().nextBytes(header);
			// With a data descriptor the check byte is the high byte of the DOS time.
			header[11] = (byte) ((dosTime >>> 8) & 0xff);
			crypto.encrypt(header, 0, header.length);
			writeBytes(header, 0, header.length);
		}
		current = entry;
		entries.add(entry);
		names.add(name);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (current == null) {
			throw new IOException("no current entry");
		}
		if (len == 0) {
			return;
		}
		crc.update(b, off, len);
		current.size += len;
		deflater.setInput(b, off, len);
		while (!deflater.needsInput()) {
			deflate();
		}
	}

	private void deflate() throws IOException {
		int n = deflater.deflate(deflateBuf, 0, deflateBuf.length);
		if (n > 0) {
			if (crypto != null) {
				crypto.encrypt(deflateBuf, 0, n);
			}
			writeBytes(deflateBuf, 0, n);
		}
	}

	public void closeEntry() throws IOException {
		if (current == null) {
			return;
		}
		deflater.finish();
		while (!deflater.finished()) {
			deflate();
		}
		current.crc = crc.getValue();
		current.compressedSize = written - entryStart;
		writeInt(0x08074b50);
		writeInt((int) current.crc);
		writeInt((int) current.compressedSize);
		writeInt((int) current.size);
		current = null;
		crypto = null;
	}

	public void finish() throws IOException {
		if (finished) {
			return;
		}
		closeEntry();
		long centralStart = written;
		for (int i = 0; i < entries.size(); i++) {
			ZipEntry e = entries.get(i);
			byte[] name = names.get(i);
			writeInt(0x02014b50);
			writeShort(20);
			writeShort(20);
			writeShort(e.flags);
			writeShort(8);
			writeInt(toDosTime(e.time));
			writeInt((int) e.crc);
			writeInt((int) e.compressedSize);
			writeInt((int) e.size);
			writeShort(name.length);
			writeShort(0);
			writeShort(0);
			writeShort(0);
			writeShort(0);
			writeInt(0);
			writeInt((int) e.offset);
			writeBytes(name, 0, name.length);
		}
		long centralSize = written - centralStart;
		byte[] c = comment != null ? comment : new byte[0];
		writeInt(0x06054b50);
		writeShort(0);
		writeShort(0);
		writeShort(entries.size());
		writeShort(entries.size());
		writeInt((int) centralSize);
		writeInt((int) centralStart);
		writeShort(c.length);
		writeBytes(c, 0, c.length);
		out.flush();
		finished = true;
	}

	@Override
	public void close() throws IOException {
		try {
			finish();
		} finally {
			deflater.end();
			out.close();
		}
	}

	private boolean isUtf8() {
		Charset cs = encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
		return "UTF-8".equals(cs.name());
	}

	private byte[] encodeName(String name) throws IOException {
		return encoding != null ? name.getBytes(encoding) : name.getBytes();
	}

	private static int toDosTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int year = c.get(Calendar.YEAR);
		if (year < 1980) {
			return (1 << 21) | (1 << 16);
		}
		return (year - 1980) << 25 | (c.get(Calendar.MONTH) + 1) << 21 | c.get(Calendar.DAY_OF_MONTH) << 16
				| c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) >> 1;
	}

	private void writeShort(int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >>> 8) & 0xff);
		written += 2;
	}

	private void writeInt(int v) throws IOException {
		writeShort(v & 0xffff);
		writeShort((v >>> 16) & 0xffff);
	}

	private void writeBytes(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		written += len;
	}

	/** The traditional PKWARE stream cipher. */
	static final class ZipCrypto {
		private static final int[] CRC_TABLE = new int[256];
		static {
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				CRC_TABLE[n] = c;
			}
		}

		private int key0 = 0x12345678;
		private int key1 = 0x23456789;
		private int key2 = 0x34567890;

		ZipCrypto(byte[] password) {
			for (byte b : password) {
				update(b);
			}
		}

		private static int crc32(int crc, byte b) {
			return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
		}

		private void update(byte b) {
			key0 = crc32(key0, b);
			key1 = key1 + (key0 & 0xff);
			key1 = key1 * 134775813 + 1;
			key2 = crc32(key2, (byte) (key1 >>> 24));
		}

		private byte streamByte() {
			int temp = (key2 | 2) & 0xffff;
			return (byte) ((temp * (temp ^ 1)) >>> 8);
		}

		void encrypt(byte[] buf, int off, int len) {
			for (int i = off; i < off + len; i++) {
				byte plain = buf[i];
				buf[i] = (byte) (plain ^ streamByte());
				update(plain);
			}
		}
	}
}
