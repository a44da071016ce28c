/*
 * Writes payloads onto a WritableByteChannel: strings, JSON objects, encrypted JSON, plain files,
 * files framed with a length and CRC, and multi-part sequences. The factory methods pick a
 * subclass, and callers write through writeWithTiming. That method delegates to writeBody and,
 * when JhpProtocol.debug is set, logs the elapsed time and throughput. getLength reports how many
 * bytes a body will write, or null if unknown. MultiPartBody depends on getLength to prefix each
 * part with its length and to check each part's output. Checked I/O exceptions leave writeBody
 * unchecked through sneakyThrow.
 */
package jp.co.milarix.jhp.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

import jp.co.anaheim_eng.camellia.CamelliaLib;
import jp.co.anaheim_eng.camellia.CamelliaLibException;
import jp.co.milarix.backup.pc.DeviceIdStore;

public abstract class ChannelBody {
	/**
	 * Returns writeBody's byte count. The Stopwatch exists only in debug mode, so outside it no
	 * timing or logging happens; on failure it logs with an unknown length and rethrows the same
	 * throwable.
	 */
	Long writeWithTiming(WritableByteChannel channel) {
		Stopwatch timer = JhpProtocol.debug ? Stopwatch.create() : null;
		Long length;
		try {
			length = writeBody(channel);
		} catch (Throwable e) {
			if (timer != null) {
				JhpProtocol.log(
						"    wrote in %f msec. (length unknown)", timer.elapsed());
			}
			throw e;
		}
		if (timer != null) {
			float elapsed = timer.elapsed();
			if (length != null) {
				// Throughput is bytes per millisecond scaled by 1000, e.g. 2048 bytes in 4 ms
				// gives 512000 bytes/sec.
				JhpProtocol.log(
						"    wrote in %f msec. (length=%d, %f bytes/sec)",
						elapsed, length,
						length / elapsed * 1000.0f);
			} else {
				JhpProtocol.log(
						"    wrote in %f msec. (length unknown)", elapsed);
			}
		}
		return length;
	}
	
	public static ChannelBody ofString(String body) {
		return new StringBody(body);
	}
	
	public static ChannelBody ofFile(File file) {
		return ofFile(file, false);
	}
	
	/**
	 * Existence and readability are checked here, so a missing file fails when the body is created
	 * rather than mid-write. The throw keyword only satisfies the compiler, since sneakyThrow
	 * itself throws the FileNotFoundException unchecked.
	 */
	public static ChannelBody ofFile(File file, boolean isCrc) {
		if (!file.exists() || !file.canRead()) {
			throw sneakyThrow(new FileNotFoundException());
		}
		return isCrc ? new CrcFileBody(file) : new FileBody(file);
	}
	
	public static ChannelBody ofObject(Object value) {
		return new ObjectBody(value);
	}
	
	/**
	 * The key passed on is the id returned by DeviceIdStore.load, and EncryptedBody encrypts the
	 * JSON at construction, not at write time.
	 */
	public static ChannelBody ofEncrypted(Object value, Context context) {
		String uniqueId = DeviceIdStore.load(context);
		
		return new EncryptedBody(value, uniqueId); 
	}
	
	/**
	 * Builds a CamelliaLib from 128 and the loaded device id, then encrypts originalFile into
	 * destFile with password; a CamelliaLibException is wrapped in a RuntimeException.
	 */
	public static void encryptFile(Context context, String originalFile,
			String destFile, String password) {
		
		try {
			String uniqueId = DeviceIdStore.load(context);
			CamelliaLib camellia = new CamelliaLib(128, uniqueId);
			camellia.encryptFile(originalFile, destFile, password);
		} catch (CamelliaLibException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Null means the length is unknown; such bodies are refused by MultiPartBody and logged as
	 * "length unknown".
	 */
	protected Long getLength() {
		return null;
	}
	
	/**
	 * Implementations return the number of bytes they wrote to channel.
	 */
	protected abstract Long writeBody(WritableByteChannel channel);
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged without being
		// declared; the RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
	
	public static class MultiPartBody extends ChannelBody {
		final ChannelBody[] parts;
		final long totalLength;
		
		/**
		 * Copies the parts into a fresh array and sums their lengths, rejecting a part whose
		 * getLength is null and naming its index in the message.
		 */
		public MultiPartBody(ChannelBody... parts) {
			this.parts = new ChannelBody[parts.length];
			
			// store the parts
			long totalLength = 0;
			for (int i = 0; i < parts.length; i++) {
				ChannelBody part = parts[i];
				
				Long partLength = part.getLength();
				if (partLength == null) {
					throw new IllegalArgumentException(String.format(
							"only length-known body can form multi-part. %d is not.", i)); 
				}
				
				this.parts[i] = part;
				totalLength += partLength;
			}
			
			this.totalLength = totalLength;
		}
		

		/**
		 * Each part carries an 8-byte length prefix, so parts of 10 and 20 bytes give 30 + 8*2 =
		 * 46.
		 */
		@Override
		protected Long getLength() {
			// (length) -> (body) for each part
			return totalLength + Long.SIZE/8 * parts.length; 
		}

		/**
		 * For each part, writes its length as an 8-byte ByteBuffer long (big-endian by default)
		 * and then its body. An IllegalStateException stops the write if a part's count differs
		 * from its declared length, because a reader splitting on the prefixes would otherwise
		 * lose sync.
		 */
		@Override
		protected Long writeBody(WritableByteChannel channel) {
			try {
				ByteBuffer lengthBuf = ByteBuffer.allocate(Long.SIZE/8);
				long writtenLength = 0;
				for (ChannelBody part : parts) {
					long length = part.getLength();
					
					// 1 length
					lengthBuf.clear();
					lengthBuf.putLong(length);
					// Flip after putLong so that write sends the 8 bytes just stored; the buffer
					// is reused for every part.
					lengthBuf.flip();
					channel.write(lengthBuf);
					// The capacity (8) is counted, not the value that write returned.
					writtenLength += lengthBuf.capacity();
					
					// 2 body
					JhpProtocol.log("  writing a part (length=%d)", length);
					
					long partWritten = part.writeWithTiming(channel);
					if (partWritten != length) {
						throw new IllegalStateException(String.format(
								"wrote unexpected length. %d written, %d expected.",
								partWritten, length));
					}
					writtenLength += partWritten;
				}
				
				// confirm
				JhpProtocol.log("  wrote all %d part(s)", parts.length);
				
				return writtenLength;
			} catch (Throwable e) {
				throw sneakyThrow(e);
			}
		}
		
	}

	/**
	 * The encrypted JSON is already bytes, so it is written as is rather than encoded again as a
	 * string.
	 */
	public static class EncryptedBody extends ByteArrayBody {
		
		public EncryptedBody(Object value, String key) {
			super(JhpProtocol.toEncryptedJson(value, key));
		}

	}
	
	/**
	 * The JSON text goes through StringBody and so is encoded with JhpProtocol.charset.
	 */
	public static class ObjectBody extends StringBody {
		
		public ObjectBody(Object value) {
			super(JhpProtocol.toJson(value));
		}

	}
	
	public static class CrcFileBody extends FileBody {
		public CrcFileBody(File file) {
			super(file);
		}

		/**
		 * An 8-byte length, then the file bytes, then an 8-byte CRC: a 100-byte file gives 116.
		 */
		@Override
		protected Long getLength() {
			// length(Long.SIZE/8) -> body -> CRC(Long.SIZE/8)
			return Long.SIZE/8 + super.getLength() + Long.SIZE/8;
		}

		@SuppressWarnings("resource")
		@Override
		protected Long writeBody(WritableByteChannel channel) {
			try {
				long bodyLength = super.getLength();

				ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE/8);
				
				// length
				long offset = 0;
				buffer.putLong(bodyLength);
				buffer.flip();
				offset += channel.write(buffer);
				
				JhpProtocol.log("    CRC verifyable - length=%d", bodyLength);
				
				// write and CRC
				CrcOutputChannel crcChannel = new CrcOutputChannel(channel);
				FileInputStream fis = new FileInputStream(file);
				
				long willSend = 0;
				try {
					FileChannel inputChannel = fis.getChannel();
					
					ByteBuffer b = ByteBuffer.allocate(JhpProtocol.bufferSize);
					// Reads until read returns -1; the buffer is flipped before forwarding and
					// cleared afterwards so the next read refills it from the start.
					while (true) {
						int read = inputChannel.read(b);
						if (read < 0) {
							break;
						}
						b.flip();
						int partSent = crcChannel.write(b);
						b.clear();
						willSend += partSent;
					}
					
				} finally {
					// close explicitly
					fis.close();
				}
				
				// confirm the length
				if (bodyLength != willSend) {
					// The count streamed must match the length already sent in the prefix;
					// otherwise the write aborts before any CRC is written.
					throw new JHPException(String.format(
							"length contradiction(%d != %d)", bodyLength, willSend));
				}
				
				// check CRC and append
				long crc = crcChannel.crc.getValue();
				
				buffer.clear();
				buffer.putLong(crc);
				buffer.flip();
				// offset ends as the sum of the prefix write, the body bytes and the CRC write.
				offset += willSend;
				offset += channel.write(buffer);
				
				JhpProtocol.log("    CRC verifyable - CRC=%d, cost=%d msec", crc, crcChannel.costMillis);
				
				return offset;
			} catch (Throwable e) {
				throw sneakyThrow(e);
			}
		}
	}

	public static class FileBody extends ChannelBody {
		final File file;
		
		public FileBody(File file) {
			this.file = file;
		}

		@Override
		protected Long getLength() {
			return file.length();
		}

		@SuppressWarnings("resource")
		@Override
		protected Long writeBody(WritableByteChannel channel) {
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					long position = 0;
					FileChannel fileChannel = fis.getChannel();
					while (position < fileChannel.size()) {
						position += fileChannel.transferTo(position, fileChannel.size(), channel);
					}
					
					return fileChannel.size();
					
				} finally {
					// close explicitly
					fis.close();
				}
			} catch (Throwable e) {
				throw sneakyThrow(e);
			}
		}
	}

	public static class StringBody extends ByteArrayBody {
		public StringBody(String body, Charset charset) {
			super(encode(body, charset));
		}
		
		public StringBody(String body) {
			this(body, JhpProtocol.charset);
		}
		
		/**
		 * The name comes from an existing Charset object, which is why an
		 * UnsupportedEncodingException is turned into an Error.
		 */
		private static byte[] encode(String body, Charset charset) {
			try {
				return body.getBytes(charset.name());
			} catch (UnsupportedEncodingException e) {
				// impossible
				throw new Error(e);
			}
		}

	}

	public static class ByteArrayBody extends ChannelBody {
		final byte[] bytes;
		
		public ByteArrayBody(byte[] value) {
			this.bytes = value;
		}

		@Override
		protected Long getLength() {
			return (long) bytes.length;
		}

		/**
		 * Writes the whole array in one write call and returns the count that call reports.
		 */
		@Override
		protected Long writeBody(WritableByteChannel channel) {
			try {
				return (long) channel.write(ByteBuffer.wrap(bytes));
			} catch (Throwable e) {
				throw sneakyThrow(e);
			}
		}

	}

}
