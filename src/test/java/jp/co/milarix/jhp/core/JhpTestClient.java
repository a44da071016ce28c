package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * The PC side of the tests: sends one command per connection to the phone's JHP server with the
 * protocol's own classes (a length-prefixed command and JSON header, then the body) and reads the
 * response header and body as the phone writes them.
 */
public class JhpTestClient {

	public final InetSocketAddress server;

	public JhpTestClient(InetSocketAddress server) {
		this.server = server;
	}

	/** A response: its header and its body, read from the open connection until closed. */
	public static class Response<H extends ResponseHeader> {
		public final H header;
		public final JHPReadableBody body;
		final SocketChannel channel;

		Response(H header, SocketChannel channel) {
			this.header = header;
			this.channel = channel;
			this.body = new JHPReadableBody(header, channel);
		}

		public void close() throws IOException {
			channel.close();
		}
	}

	public Response<ResponseHeader> call(String command, JhpHeader header, ChannelBody body) throws IOException {
		return call(command, header, body, ResponseHeader.class);
	}

	public <H extends ResponseHeader> Response<H> call(String command, JhpHeader header, ChannelBody body,
			Class<H> responseClass) throws IOException {
		SocketChannel channel = SocketChannel.open(server);
		writeUnit(channel, command);
		header.bodyLength = body == null ? 0L : body.getLength();
		writeUnit(channel, JhpProtocol.toJson(header));
		if (body != null) {
			body.writeWithTiming(channel);
		}
		channel.socket().shutdownOutput();
		return new Response<H>(JhpProtocol.readHeader(channel, responseClass), channel);
	}

	/** Connects and sends nothing; returns what the first read of the answer gives (-1: closed unanswered). */
	public int sendNothing() throws IOException {
		SocketChannel channel = SocketChannel.open(server);
		try {
			channel.socket().shutdownOutput();
			return channel.read(ByteBuffer.allocate(1));
		} finally {
			channel.close();
		}
	}

	static void writeUnit(SocketChannel channel, String text) throws IOException {
		byte[] bytes = text.getBytes(JhpProtocol.charset);
		ByteBuffer b = ByteBuffer.allocate(4 + bytes.length);
		b.putInt(bytes.length).put(bytes).flip();
		while (b.hasRemaining()) {
			channel.write(b);
		}
	}
}
