package jp.co.milarix.jhp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.milarix.backup.util.FileHashUtil;

/**
 * A request with a CRC-checked file body goes to a JhpServer on loopback, and the handler sends
 * the file back as a CRC-checked body.
 */
public class JhpProtocolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JhpServer server;

	@Before
	public void startServer() throws IOException {
		server = new JhpServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
			@Override
			protected CommandHandler<?> resolveCommand(String command) {
				return "Echo".equals(command) ? new EchoHandler() : null;
			}
		};
		server.start();
	}

	@After
	public void stopServer() throws IOException {
		server.shutdown();
	}

	class EchoHandler extends CommandHandler<JhpHeader> {
		@Override
		public Class<JhpHeader> getRequestHeaderClass() {
			return JhpHeader.class;
		}

		@Override
		public String command() {
			return "Echo";
		}

		@Override
		protected void handle(JhpHeader header, JHPReadableBody body, ResponseSender sender)
				throws IOException, FileHashUtil.ZipFileBrokenException {
			File received = tmp.newFile();
			body.writeToFileVerified(received, true, false);
			sender.send(new ResponseHeader(ResponseStatus.OK), ChannelBody.ofFile(received, true));
		}

		@Override
		protected boolean continueRunning() {
			return false;
		}
	}

	private static void writeUnit(SocketChannel channel, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ByteBuffer b = ByteBuffer.allocate(4 + bytes.length);
		b.putInt(bytes.length).put(bytes).flip();
		while (b.hasRemaining()) {
			channel.write(b);
		}
	}

	/** A body sent from a file that holds content, its CRC checked. */
	private ChannelBody fileBody(byte[] content) throws IOException {
		File source = tmp.newFile();
		FileOutputStream out = new FileOutputStream(source);
		out.write(content);
		out.close();
		return ChannelBody.ofFile(source, true);
	}

	private SocketChannel request(long bodyLength) throws IOException {
		SocketChannel channel = SocketChannel.open(server.getEndpoint());
		writeUnit(channel, "Echo");
		JhpHeader header = new JhpHeader();
		header.bodyLength = bodyLength;
		writeUnit(channel, JhpProtocol.toJson(header));
		return channel;
	}

	@Test
	public void fileRoundTripsWithCrcChecked() throws Exception {
		byte[] content = "JHP body \u3042\u3044\u3046 0123456789".getBytes("UTF-8");
		ChannelBody body = fileBody(content);
		SocketChannel channel = request(body.getLength());
		try {
			body.writeWithTiming(channel);
			channel.socket().shutdownOutput();

			ResponseHeader response = JhpProtocol.readHeader(channel, ResponseHeader.class);
			assertEquals(ResponseStatus.OK, response.status);
			assertEquals(Long.valueOf(8 + content.length + 8), response.bodyLength);
			File back = tmp.newFile();
			new JHPReadableBody(response, channel).writeToFileVerified(back, true, true);
			assertArrayEquals(content, Files.readAllBytes(back.toPath()));
		} finally {
			channel.close();
		}
	}

	@Test
	public void corruptedBodyIsRefused() throws Exception {
		byte[] content = "payload".getBytes("UTF-8");
		CRC32 crc = new CRC32();
		crc.update(content);
		SocketChannel channel = request(8 + content.length + 8);
		try {
			ByteBuffer b = ByteBuffer.allocate(8 + content.length + 8);
			b.putLong(content.length);
			byte[] damaged = content.clone();
			damaged[2] ^= 0x01;
			b.put(damaged);
			b.putLong(crc.getValue());
			b.flip();
			while (b.hasRemaining()) {
				channel.write(b);
			}
			channel.socket().shutdownOutput();

			ResponseHeader response = JhpProtocol.readHeader(channel, ResponseHeader.class);
			assertEquals(ResponseStatus.SERVER_ERROR, response.status);
			String message = new JHPReadableBody(response, channel).readString();
			assertEquals(true, message.contains("invalid CRC"));
		} finally {
			channel.close();
		}
	}

	@Test(timeout = 30000)
	public void stalledClientsAreDroppedAfterTheReadTimeoutAndTheNextIsServed() throws Exception {
		int readTimeout = JhpProtocol.readTimeout;
		JhpProtocol.readTimeout = 500;
		// one client sends nothing, the other promises a body it never sends: each holds one of
		// the server's two handling threads until its read times out
		SocketChannel silent = SocketChannel.open(server.getEndpoint());
		SocketChannel stalled = request(10);
		try {
			byte[] content = "after".getBytes("UTF-8");
			ChannelBody body = fileBody(content);
			SocketChannel channel = request(body.getLength());
			try {
				body.writeWithTiming(channel);
				channel.socket().shutdownOutput();
				assertEquals(ResponseStatus.OK, JhpProtocol.readHeader(channel, ResponseHeader.class).status);
			} finally {
				channel.close();
			}
			assertEquals(-1, silent.read(ByteBuffer.allocate(1)));
			assertEquals(ResponseStatus.SERVER_ERROR, JhpProtocol.readHeader(stalled, ResponseHeader.class).status);
		} finally {
			JhpProtocol.readTimeout = readTimeout;
			silent.close();
			stalled.close();
		}
	}

	@Test
	public void chunkHeadersArrivingInPiecesAreRead() throws Exception {
		final ByteBuffer data = ByteBuffer.allocate(8 + 3 + 8 + 2);
		data.putLong(3).put("abc".getBytes("UTF-8")).putLong(2).put("de".getBytes("UTF-8")).flip();
		ReadableByteChannel trickle = new ReadableByteChannel() {
			public int read(ByteBuffer dst) {
				int n = Math.min(3, Math.min(dst.remaining(), data.remaining()));
				for (int i = 0; i < n; i++) {
					dst.put(data.get());
				}
				return data.hasRemaining() || n > 0 ? n : -1;
			}
			public boolean isOpen() { return true; }
			public void close() { }
		};
		JhpHeader header = new JhpHeader();
		header.bodyLength = (long) data.capacity();
		ChunkIterator<JHPReadableBody> chunks = new JHPReadableBody(header, trickle).chunks();
		assertEquals("abc", chunks.next().readString());
		assertEquals("de", chunks.next().readString());
		assertEquals(false, chunks.hasNext());
	}
}
