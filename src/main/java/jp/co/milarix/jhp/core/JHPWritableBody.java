/*
 * Defines the payloads written to a socket channel after a response header. Each subclass
 * implements write to push its bytes, and may report its length in advance. Callers go through
 * internalWrite, which times each write and logs the throughput when JHP.DEBUG is set. The static
 * from factories choose the subclass by argument type: raw bytes, charset-encoded text, a file
 * with or without a length and checksum frame, or a serialized object, optionally serialized with
 * the stored device ID. MultipartBody joins bodies of known length, putting an 8-byte length
 * before each.
 */
package jp.co.milarix.jhp.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

import jp.co.anaheim_eng.camellia.CamelliaLib;
import jp.co.anaheim_eng.camellia.CamelliaLibException;
import jp.co.milarix.backup.pc.DeviceIdStore;

/**
 * JHPの通信のBody部分の送信内容。
 */
public abstract class JHPWritableBody {
	/**
	 * この項目を{@link WritableByteChannel}に書き込む。
	 * @param channel 書き込み先。
	 * @return 書き込み済みバイト数。取得できない場合null。
	 * @throws IOException 書き込みに失敗。
	 */
	protected abstract Long write(WritableByteChannel channel) throws IOException;
	
	/**
	 * この項目の予め既知である書き込みサイズ。
	 * @return 書き込みサイズ。取得できない場合null。
	 */
	protected Long getKnownLength() {
		// Null means the length is unknown; such a body can still be written on its own, but
		// MultipartBody refuses it.
		return null;
	}
	
	/**
	 * The log step is in finally, so it runs even when write throws; written is then still null
	 * and the "length unknown" message is logged. Throughput example: 4096 bytes in 2 msec gives
	 * 4096 / 2 * 1000 = 2,048,000 bytes/sec.
	 */
	Long internalWrite(WritableByteChannel channel) throws IOException {
		StopWatch watch = JHP.DEBUG ? StopWatch.start() : null;
		Long written = null;
		try {
			written = write(channel);
			return written;
		} finally {
			if (watch != null) {
				if (written != null) {
					float elapsedTime = watch.elapsed();
					JHP.logDebug("    wrote in %f msec. (length=%d, %f bytes/sec)",
							elapsedTime, written, (written / elapsedTime * 1000));
				} else {
					JHP.logDebug("    wrote in %f msec. (length unknown)", watch.elapsed());
				}
			}
		}
	}
	
	/**
	 * バイト列から書き込み可能なオブジェクトを形成する。
	 * @param bytes バイト列。
	 * @return 最初からメモリに保持しているバイト列の書き込み。
	 */
	public static JHPWritableBody from(byte[] bytes) {
		return new BytesBody(bytes);
	}
	
	/**
	 * 文字列から書き込み可能なオブジェクトを形成する。
	 * @param string 文字列。
	 * @return JHP.CHARSETでエンコードした文字列。
	 * @throws IOException 失敗。
	 */
	public static JHPWritableBody from(String string) throws IOException {
		return new StringBody(string);
	}
	
	/**
	 * ファイルから書き込み可能なオブジェクトを形成する。
	 * @param file ファイル。
	 * @return ファイルの内容
	 * @throws FileNotFoundException ファイルが存在しない。
	 */
	public static JHPWritableBody from(File file) throws FileNotFoundException {
		// A plain file body, with no length or checksum frame.
		return from(file, false);
	}
	
	/**
	 * ファイルから書き込み可能なオブジェクトを形成する。
	 * @param file ファイル。
	 * @param verifyable 送受信の検証を行う。
	 * @return 上に書いたとおり。
	 * @throws FileNotFoundException ファイルが存在しないか読み込めない。
	 */
	public static JHPWritableBody from(File file, boolean verifyable) throws FileNotFoundException {
		// A missing or unreadable file fails here, when the body is built, rather than partway
		// through a write.
		if (!file.exists() || !file.canRead()) throw new FileNotFoundException();
		return verifyable ? new VerifyableFileBody(file) : new FileBody(file);
	}
	
	/**
	 * オブジェクトから書き込み可能なオブジェクトを形成する。
	 * @param object オブジェクト。
	 * @return シリアライズしたオブジェクト。
	 */
	public static JHPWritableBody from(Object object) {
		return new SerializedObjectBody(object);
	}
	
	/**
	 * オブジェクトから書き込み可能なオブジェクトを暗号化して形成する。
	 * @param object
	 * @param ctx
	 * @return 上に書いたとおり。
	 */
	public static JHPWritableBody from(Object object, Context ctx) {
		// The device ID loaded from the context becomes the issueFrom argument that
		// SerializedEncryptBody passes to JHP.serialize.
		String deviceId = DeviceIdStore.load(ctx);
		return new SerializedEncryptBody(object, deviceId);
	}
	
	/**
	 * 指定のファイルを暗号化する。
	 * @param ctx コンテキスト。
	 * @param plainFilePath 暗号化前のファイル。
	 * @param encodedFilePath 暗号化後のファイル。
	 * @param issueFrom 暗号化に渡す文字列。
	 */
	public static void encodeFile(Context ctx, String plainFilePath,
			String encodedFilePath, String issueFrom) {
		try {
			String deviceId = DeviceIdStore.load(ctx);
			// A CamelliaLibException is rethrown wrapped in a RuntimeException, so callers declare
			// no checked exception.
			new CamelliaLib(128, deviceId).FileEncode(plainFilePath, encodedFilePath, issueFrom);
		} catch (CamelliaLibException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 複数パートをまとめて一つの項目を形成する。<br/>
	 * パートごとに長さを表す8バイトが頭についた上で、順に連結される。
	 */
	public static class MultipartBody extends JHPWritableBody {
		/**
		 * Every part must report a known length when the body is built; the first part that
		 * returns null stops construction with IllegalArgumentException naming its index. The
		 * parts are copied into a new array one by one, so later changes to the caller's varargs
		 * array do not reach this body.
		 */
		public MultipartBody(JHPWritableBody... bodies) {
			mBodies = new JHPWritableBody[bodies.length];
			long totalLength = 0;
			for (int i = 0; i < bodies.length; i++) {
				JHPWritableBody body = bodies[i];
				Long length = body.getKnownLength();
				if (length == null) {
					throw new IllegalArgumentException(
							String.format("only length-known body can form multi-part. %d is not.", i));
				}
				mBodies[i] = body;
				// Holds the payload lengths only; getKnownLength adds the 8-byte prefixes.
				// Example: parts of 10 and 20 bytes give 30 here and 30 + 16 = 46 in total.
				totalLength += length;
			}
			mTotalLength = totalLength;
		}
		
		final JHPWritableBody[] mBodies;
		final long mTotalLength;
		
		@Override
		protected Long getKnownLength() {
			// パートの数だけ8バイトのヘッダーが必要。
			return mTotalLength + 8 * mBodies.length;
		}
		
		@Override
		protected Long write(WritableByteChannel channel) throws IOException {
			long written = 0;
			// One 8-byte buffer is reused for every prefix: clear resets it, putLong writes
			// big-endian (ByteBuffer's default order), and flip exposes those 8 bytes for writing.
			ByteBuffer length = ByteBuffer.allocate(8);
			for (JHPWritableBody body : mBodies) {
				// 明示的に8byteのlengthを頭につける
				long bodyLength = body.getKnownLength();
				((Buffer) length).clear();
				length.putLong(bodyLength);
				((Buffer) length).flip();
				channel.write(length);
				
				// Adds the buffer capacity, 8, for each prefix.
				written += length.capacity();
				
				JHP.logDebug("  writing a part (length=%d)", bodyLength);
				// 内容を書き込む
				long subWritten = body.internalWrite(channel);
				// Each part must write exactly the length its prefix announced, or the framing and
				// the data would disagree; a mismatch throws IllegalStateException.
				if (subWritten != bodyLength) {
					throw new IllegalStateException(String.format(
							"wrote unexpected length. %d written, %d expected.", subWritten, bodyLength));
				}
				written += subWritten;
			}
			JHP.logDebug("  wrote all %d part(s)", mBodies.length);
			
			return written;
		}
	}
	
	/**
	 * バイト列。
	 */
	public static class BytesBody extends JHPWritableBody {
		final byte[] mBytes;
		
		public BytesBody(byte[] bytes) {
			mBytes = bytes;
		}
		
		@Override
		protected Long write(WritableByteChannel channel) throws IOException {
			// Writes the whole array in one channel.write call and returns the count that call
			// reports.
			return (long)channel.write(ByteBuffer.wrap(mBytes));
		}
		
		@Override
		protected Long getKnownLength() {
			// The known length is the array length, so an empty array gives 0.
			return Long.valueOf(mBytes.length);
		}
	}
	
	/**
	 * 文字列。
	 */
	public static class StringBody extends BytesBody {
		public StringBody(String string, Charset charset) {
			super(toBytes(string, charset));
		}
		
		public StringBody(String string) {
			this(string, JHP.CHARSET);
		}
		
		/**
		 * The name comes from an existing Charset, which is why UnsupportedEncodingException is
		 * turned into an Error.
		 */
		private static byte[] toBytes(String string, Charset charset) {
			try {
				return string.getBytes(charset.name());
			} catch (UnsupportedEncodingException e) {
				throw new Error(e); // ここには来ない
			}
		}
	}
	
	/**
	 * ファイル。
	 */
	public static class FileBody extends JHPWritableBody {
		final File mFile;
		
		public FileBody(File file) {
			mFile = file;
		}
		
		@Override
		protected Long write(WritableByteChannel channel) throws IOException {
			// The stream is closed in finally whether or not the transfer finishes.
			FileInputStream is = new FileInputStream(mFile);
			long position = 0;
			try {
				FileChannel fc = is.getChannel();
				long size = fc.size();
				// transferTo can move fewer bytes than asked, so position grows by each call's
				// count until it reaches the size read before the loop.
				while (position < size) {
					position += fc.transferTo(position, fc.size(), channel);
				}
				// Reports the file's current size as the written count.
				return fc.size();
			} finally {
				is.close();
			}
		}
		
		@Override
		protected Long getKnownLength() {
			// File.length, which is 0 for a file that does not exist.
			return mFile.length();
		}
	}
	
	/**
	 * CRCによって転送エラーを検出することができるようにしたファイル。ファイルの頭には、8byteで
	 * 内容のサイズが書かれ、最後にCRCの値が8byteで書かれる。
	 */
	public static class VerifyableFileBody extends FileBody {
		public VerifyableFileBody(File file) {
			super(file);
		}
		
		@Override
		protected Long write(WritableByteChannel channel) throws IOException {
			// Frame layout: an 8-byte big-endian payload length, then the file bytes, then an
			// 8-byte checksum. length is the plain file size taken from FileBody, not the framed
			// size.
			final long length = super.getKnownLength();
			long written = 0;
			long contentWritten = 0;
			
			ByteBuffer lengthBuf = ByteBuffer.allocate(8);
			
			// ヘッダーを書き込み
			lengthBuf.putLong(length);
			((Buffer) lengthBuf).flip();
			written += channel.write(lengthBuf);
			
			// 中身を転送するとともにCRCを算出
			JHP.logDebug("    CRC verifyable - length=%d", length);
			// Only the file content goes through the wrapper that builds the checksum and its
			// cost, so the header and trailer are left out of the checksum.
			CRCWritableByteChannel crcChannel = new CRCWritableByteChannel(channel);
			FileInputStream is = new FileInputStream(mFile);
			try {
				FileChannel fc = is.getChannel();
				ByteBuffer buffer = ByteBuffer.allocate(JHP.INTERNAL_IO_BUFFER_SIZE);
				// Reads chunks of JHP.INTERNAL_IO_BUFFER_SIZE until read returns -1 at end of
				// file. flip comes before each write, and clear after it, so the next read starts
				// at the beginning of the buffer.
				while (fc.read(buffer) >= 0) {
					((Buffer) buffer).flip();
					contentWritten += crcChannel.write(buffer);
					((Buffer) buffer).clear();
				}
			} finally {
				is.close();
			}
			// If the file's size changed after the header was written, the bytes sent no longer
			// match the header, so a JHPException is thrown before any checksum is sent.
			if (length != contentWritten) throw new JHPException(
					String.format("length contradiction(%d != %d)", length, contentWritten));
			written += contentWritten;
			
			// CRCを書き込み
			long crc = crcChannel.crc.getValue();
			((Buffer) lengthBuf).clear();
			lengthBuf.putLong(crc);
			((Buffer) lengthBuf).flip();
			// The buffer is reused for the trailer. When every write completes, written = 8 + file
			// size + 8, which matches getKnownLength; a 100-byte file gives 116.
			written += channel.write(lengthBuf);
			
			JHP.logDebug("    CRC verifyable - CRC=%d, cost=%d msec", crc, crcChannel.calculationCost);
			
			return written;
		}
		
		@Override
		protected Long getKnownLength() {
			// 長さとCRCを表現するためのそれぞれ8バイト
			return super.getKnownLength() + 8 + 8;
		}
	}
	
	/**
	 * オブジェクトをシリアライズした項目。
	 */
	public static class SerializedObjectBody extends StringBody {
		public SerializedObjectBody(Object object) {
			// The serialized text is then encoded with JHP.CHARSET through StringBody.
			super(JHP.serialize(object));
		}
	}
	
	/**
	 * オブジェクトをシリアライズ・暗号化した項目。
	 */
	public static class SerializedEncryptBody extends BytesBody {
		public SerializedEncryptBody(Object object, String issueFrom) {
			// JHP.serialize with an issueFrom argument yields bytes directly, so this class
			// extends BytesBody rather than StringBody.
			super(JHP.serialize(object, issueFrom));
		}
	}
}
