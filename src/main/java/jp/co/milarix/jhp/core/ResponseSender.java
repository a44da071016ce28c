/*
 * Writes a handler's reply and marks responded even when the write fails, so CommandHandler does
 * not try a second SERVER_ERROR reply on the same socket.
 */
package jp.co.milarix.jhp.core;

import java.nio.channels.SocketChannel;

public class ResponseSender {

	final SocketChannel channel;

	boolean responded;

	ResponseSender(SocketChannel channel) {
		this.channel = channel;
	}

	public void send(ResponseStatus status) {
		this.send(new ResponseHeader(status));
	}

	public void send(ResponseHeader header) {
		this.send(header, null);
	}

	public void send(ResponseHeader header, ChannelBody body) {

		try {
			JhpProtocol.writeMessage(channel, header, body);
		} finally {
			this.responded = true;
		}
	}
}
