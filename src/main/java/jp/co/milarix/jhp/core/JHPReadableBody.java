/*
 * Gives access to a message body that is read from a channel and described by a header whose
 * bodyLength may be null. readBytes and readString read the whole body and check its length when
 * one is given. writeToFileVerified copies the body into a file and deletes the file on failure;
 * in CRC mode it expects an 8-byte length, the data, then an 8-byte CRC. chunks splits the body
 * into length-prefixed chunks. Each of these consumes the same channel, so a body is read through
 * just one of them.
 */
package jp.co.milarix.jhp.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.NoSuchElementException;

public class JHPReadableBody {
	/**
	 * Thrown when the target file cannot be opened for writing.
	 */
	public class FileNotWritableException extends IOException
	{
	}
	
	final JhpHeader bodyInfo;
	/**
	 * positioned at the start of the body data.
	 */
	final ReadableByteChannel channel;
	
	JHPReadableBody(JhpHeader bodyInfo, ReadableByteChannel channel) {
		this.bodyInfo = bodyInfo;
		this.channel = channel;
	}
	
	/**
	 * The stream applies no length check, and closing it closes the channel.
	 */
	public InputStream openStream() {
		return Channels.newInputStream(channel);
	}
	
	public byte[] readBytes() throws IOException {
		Stopwatch timer = null;
		if(JhpProtocol.debug) {
			timer = Stopwatch.create();
		}
		try {
			if(bodyInfo.bodyLength!=null) {
				long expectedLength = bodyInfo.bodyLength.longValue();
				// A byte array cannot hold more than Integer.MAX_VALUE bytes, so larger or
				// negative lengths are rejected before any reading.
				if(expectedLength < 0 || Integer.MAX_VALUE < expectedLength) {
					throw new JHPException("invalid body length(%d).", expectedLength);
				}
				// The starting capacity is capped by the expected length, so a 10-byte body
				// allocates 10 bytes and not a full buffer.
				ByteArrayOutputStream buffers = new ByteArrayOutputStream((int) Math.min(expectedLength, JhpProtocol.bufferSize));
				ReadableByteChannel limited = new LengthLimitedReadableChannel(channel, expectedLength);
				ByteBuffer byteBuffer = ByteBuffer.allocate(JhpProtocol.bufferSize);
				// The limiter returns -1 once expectedLength bytes are read or the channel ends,
				// and each round copies the bytes read so far and clears the buffer.
				while(0 <= limited.read(byteBuffer)) {
					buffers.write(byteBuffer.array(), 0, byteBuffer.position());
					((Buffer) byteBuffer).clear();
				}
				byte[] buffer = buffers.toByteArray();
				// A channel that ended early shows up here as a shorter array.
				checkLength(expectedLength, buffer.length);
				
				// any further data means the body is longer than expected.
				if(0<=channel.read(ByteBuffer.allocate(1))) {
					throw new JHPException(String.format("received more data than expected length(%d).", buffer.length));
				}
				return buffer;
			} else {
				// With no declared length the body runs to end of stream and nothing is checked.
				byte[] buffer = new byte[JhpProtocol.bufferSize];
				ByteArrayOutputStream buffers = new ByteArrayOutputStream(JhpProtocol.bufferSize);
				InputStream bodyIn = openStream();
				int readLength;
				while(0 <= (readLength = bodyIn.read(buffer)) ) {
					buffers.write(buffer, 0, readLength);
				}
				return buffers.toByteArray();
			}
		} finally {
			if(timer != null) {
				JhpProtocol.log("read as bytes in %f msec.", timer.elapsed());
			}
		}
	}
	
	public String readString() throws IOException {
		Stopwatch timer = null;
		if(JhpProtocol.debug) {
			timer = Stopwatch.create();
		}
		try {
			StringBuilder buffers = new StringBuilder();
			char[] buffer = new char[JhpProtocol.bufferSize];
			InputStreamReader reader = new InputStreamReader(openStream(), JhpProtocol.charset);
			int readLength;
			while(0 <= (readLength = reader.read(buffer))) {
				buffers.append(buffer, 0, readLength);
			}
			if(bodyInfo.bodyLength!=null) {
				// The decoded text is encoded again to count bytes; for example, "é" in UTF-8
				// counts as 2. This matches the received byte count only when the text survives
				// the round trip through the charset.
				int receivedLength = buffers.toString().getBytes(JhpProtocol.charset.name()).length;
				checkLength(bodyInfo.bodyLength.intValue(), receivedLength);
			}
			return buffers.toString();
		} finally {
			if(timer != null) {
				JhpProtocol.log("read as string in %f msec.", timer.elapsed());
			}
		}
	}
	
	public void writeToFile(File f) {
		// Plain copy without CRC framing; the length is checked only when bodyLength is set.
		writeToFileVerified(f, false, false);
	}
	
	/**
	 * Checked exceptions leave unchecked through sneakyThrow. With doVerifyCrc, the 8-byte length
	 * read before the data replaces bodyLength, and the trailing CRC is compared with the CRC of
	 * the bytes written. doReReadFileWhenCrcSucceeded then computes the CRC again from the file on
	 * disk.
	 */
	public void writeToFileVerified(File f, boolean doVerifyCrc, boolean doReReadFileWhenCrcSucceeded) {
		try {
			
			Stopwatch timer = null;
			if(JhpProtocol.debug) {
				timer = Stopwatch.create();
			}
			
			// Set by any exception so the partly written file is deleted after it is closed.
			boolean failed = false;
			try {
				FileOutputStream out;
				try {
					out = new FileOutputStream(f);
				} catch(FileNotFoundException e) {
					// A FileNotFoundException from opening the file becomes
					// FileNotWritableException.
					throw new FileNotWritableException();
				}
				try {
					ReadableByteChannel writeFromChannel;
					WritableByteChannel writeToChannel;
					Long remaining;
					
					if(doVerifyCrc) {
						ByteBuffer headerBuffer = ByteBuffer.allocate(8); // the length of long
						// Loops until all 8 bytes arrive or the channel ends; the value is
						// big-endian, ByteBuffer's default order.
						while(headerBuffer.hasRemaining() && 0 <= channel.read(headerBuffer)) {
						}
						if(headerBuffer.hasRemaining()) {
							throw new JHPException("unexpected termination.");
						}
						((Buffer) headerBuffer).flip();
						
						remaining = headerBuffer.getLong();
						// The limiter stops exactly at the end of the data, leaving the trailing
						// CRC unread on the channel.
						writeFromChannel = new LengthLimitedReadableChannel(channel, remaining);
						writeToChannel = new CrcOutputChannel(out.getChannel());
						JhpProtocol.log("CRC verifyable - length=%d", remaining);
					} else {
						writeFromChannel = channel;
						writeToChannel   = out.getChannel();
						remaining = bodyInfo.bodyLength;
					}
					
					{ // writing body
						
						ByteBuffer buffer = ByteBuffer.allocate(JhpProtocol.bufferSize);
						
						int read = 0;
						long written = 0;
						while(0<= (read = writeFromChannel.read(buffer))) {
							((Buffer) buffer).flip();
							writeToChannel.write(buffer);
							((Buffer) buffer).clear();
							
							// Counts the bytes read from the source, which checkLength then
							// compares with the expected length.
							written += read;
						}
						if(remaining!=null) {
							checkLength(remaining, written);
						}
					} // writing body
					
					if(doVerifyCrc) {
						// Read only after the data loop has reached the limiter's end, so these 8
						// bytes are the CRC.
						ByteBuffer headerBuffer = ByteBuffer.allocate(8); // the length of long
						while(headerBuffer.hasRemaining() && 0 <= channel.read(headerBuffer)) {
						}
						if(headerBuffer.hasRemaining()) {
							throw new JHPException("unexpected termination.");
						}
						((Buffer) headerBuffer).flip();
						long crc = headerBuffer.getLong();
						JhpProtocol.log("CRC verifyable - CRC=%d, cost=%d msec", crc, ((CrcOutputChannel)writeToChannel).costMillis);
						// CRC32.getValue is an unsigned 32-bit value widened to long, so the
						// sender's 8-byte field must hold it the same way.
						if(crc != ((CrcOutputChannel)writeToChannel).crc.getValue()) {
							throw new JHPException(String.format("invalid CRC (expected=%d, actual=%d)", crc, ((CrcOutputChannel)writeToChannel).crc.getValue()));
						}
						
						if(doReReadFileWhenCrcSucceeded) {
							// Closed before reopening for reading; the later close in finally has
							// no effect on a stream that is already closed.
							out.close();
							FileInputStream in = new FileInputStream(f);
							try {
								CrcInputChannel crcCheck = new CrcInputChannel(in.getChannel());
								// consume the whole file to compute its CRC.
								{
									ByteBuffer crcCheckBuffer = ByteBuffer.allocate(JhpProtocol.bufferSize);
									int read;
									// The read count is unused; the loop only feeds every byte of
									// the file through the CRC.
									while(0 <= (read = crcCheck.read(crcCheckBuffer))) {
										((Buffer) crcCheckBuffer).clear();
									}
								}
								
								if(crc != crcCheck.crc.getValue()) {
									throw new JHPException(String.format("invalid CRC (expected=%d, actual=%d)", crc, crcCheck.crc.getValue()));
								}
							} finally {
								in.close();
							}
						}
					} // doVerifyCrc
				} catch (IOException | RuntimeException e) {
					failed = true;
					throw e;
				} finally {
					try {
						out.close();
					} finally {
						if(failed) {
							// Sits in a nested finally so the file is deleted even if close
							// throws.
							f.delete();
						}
					}
				}
			} finally {
				// Logged only on success; time is in milliseconds, hence the factor of 1000 for
				// bytes per second.
				if(timer != null && !failed) {
					float time = timer.elapsed();
					long length = f.length();
					JhpProtocol.log("write to file in %f msec. (length=%d, %f bytes/sec)", time, length, length/time*1000);
				}
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Each chunk is an 8-byte length followed by that many bytes. The first header is read when
	 * the iterator is created. Moving on drains whatever the caller left unread of the previous
	 * chunk. At a clean end of stream, the headers plus data must add up to bodyLength; for chunks
	 * of 100 and 50 bytes that is 8+100+8+50 = 166.
	 */
	public ChunkIterator<JHPReadableBody> chunks() {
		return new ChunkIterator<JHPReadableBody>() {
			JHPReadableBody currentChunk;
			JHPReadableBody previousChunk;
			long consumed;
			{
				readNextHeader();
			}

			// drains the current chunk and reads the header of the next one.
			void readNextHeader() {
				try {
					if(currentChunk!=null) {
						((LengthLimitedReadableChannel)currentChunk.channel).drain();
					}
					ByteBuffer headerBuffer = ByteBuffer.allocate(8); // the length of long
					
					int read = channel.read(headerBuffer);
					while(0 <= read && headerBuffer.hasRemaining()) {
						int r = channel.read(headerBuffer);
						if(r < 0) {
							break;
						}
						read += r;
					}
					
					// If the channel ends at once, read stays -1 and the chunk list is complete; a
					// partial count means the stream stopped inside a header.
					if(read != headerBuffer.capacity()) { // unexpected termination.
						if(read != -1) {
							throw new JHPException("unexpected termination. only %d bytes for 64bit-integer.", read);
						}
						
						// complete.
						JHPReadableBody.checkLength(JHPReadableBody.this.bodyInfo.bodyLength.longValue(), consumed);
						
						currentChunk = null;
						
						return;
					}
					((Buffer) headerBuffer).flip();
					long chunkSize = headerBuffer.getLong();
					consumed += headerBuffer.capacity();
					consumed += chunkSize;
					
					JhpHeader header = new JhpHeader();
					header.bodyLength = chunkSize;
					
					// Close is a no-op, so closing a chunk's stream leaves the shared channel open
					// for later chunks.
					currentChunk = new JHPReadableBody(header, new LengthLimitedReadableChannel(channel, chunkSize) {
						@Override
						public void close() { }
					});
				} catch (IOException e) {
					throw sneakyThrow(e);
				}
			}

			@Override
			public boolean hasNext() {
				// Advances only after next has handed out the current chunk, so repeated hasNext
				// calls never skip a chunk.
				if(previousChunk!=null && currentChunk==previousChunk) {
					readNextHeader();
				}
				return currentChunk != null;
			}

			@Override
			public JHPReadableBody next() {
				if(previousChunk!=null && currentChunk==previousChunk) {
					readNextHeader();
				}
				if(!hasNext()) {
					throw new NoSuchElementException();
				}
				try {
					return currentChunk;
				} finally {
					// Recorded after the return value is taken, so the next call advances past
					// this chunk.
					previousChunk = currentChunk;
				}
			}

			@Override
			public void terminate() {
			}
			
			
		};
	}
	
	/**
	 * Shared by the whole-body reads, the file copy and the chunk iterator.
	 */
	static void checkLength(long expected, long actual) throws JHPException {
		if(expected != actual) {
			throw new JHPException(String.format("body is broken. received length = %d, expected length = %d", actual, expected));
		}
	}
	
	// rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the checked exception propagates unchanged. The RuntimeException
		// return type lets callers write throw sneakyThrow(e) so the compiler sees the path end.
		throw (T) thrown;
	}
}
