package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * JHPサーバーがクライアントに対しレスポンスを返すためのオブジェクト。
 */
public class JHPServerResponse {
	final SocketChannel mChannel;
	
	boolean mSent;
	
	JHPServerResponse(SocketChannel channel) {
		mChannel = channel;
	}
	
	/**
	 * レスポンスをクライアントに送信する。
	 * @param status
	 * @throws IOException
	 */
	public void send(JHPStatus status) throws IOException {
		// Sends a header with the status and no body.
		send(new JHPResponseHeader(status));
	}
	
	/**
	 * レスポンスをクライアントに送信する。
	 * @param header
	 * @throws IOException
	 */
	public void send(JHPResponseHeader header) throws IOException {
		send(header, null);
	}
	
	/**
	 * レスポンスをクライアントに送信する。
	 * @param header
	 * @param body
	 * @throws IOException
	 */
	public void send(JHPResponseHeader header, JHPWritableBody body) throws IOException {
		try {
			JHP.writeResponse(mChannel, header, body);
		} finally {
			// mSent is set in finally, so a send that throws still counts as sent, and the
			// response is never treated as pending after a failed write.
			mSent = true;
		}
	}
}
