/*
 * Serves one request that has already been routed to this handler. It applies the read timeout,
 * parses the length-prefixed JSON header into the subclass's header type and rejects any protocol
 * version other than 5. It then wraps the remaining input as the body and hands header, body and a
 * ResponseSender to the subclass. On a failure it sends a SERVER_ERROR reply holding the exception
 * text, unless a reply already went out, and then rethrows.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

import jp.co.milarix.backup.util.FileHashUtil;

public abstract class CommandHandler<ReqHeader extends JhpHeader> {

	protected int getReadTimeout() {
		return JhpProtocol.readTimeout;
	}
	
	public abstract Class<ReqHeader> getRequestHeaderClass();
	
	public abstract String command();
	
	void handle(SocketChannel channel) throws IOException, FileHashUtil.ZipFileBrokenException {
		final ResponseSender sender = new ResponseSender(channel);
		
		try {
			// A negative timeout is clamped to 0, which the socket treats as no timeout at all.
			channel.socket().setSoTimeout(Math.max(0, getReadTimeout()));
			
			ReqHeader requestHeader = JhpProtocol.readHeader(channel,
					this.getRequestHeaderClass());
			if (requestHeader.protocolVersion != 5) {
				throw new JHPVersionMismatchException(5,
						requestHeader.protocolVersion);
			}
			
			JHPReadableBody body = new JHPReadableBody(requestHeader,
					Channels.newChannel(channel.socket().getInputStream()));

			this.handle(requestHeader, body, sender);
		} catch (FileHashUtil.ZipFileBrokenException e) {
			sendServerError(sender, e);
			throw e;
		} catch (IOException e) {
			sendServerError(sender, e);
			throw e;
		} catch (RuntimeException e) {
			sendServerError(sender, e);
			throw e;
		}
	}

	private void sendServerError(final ResponseSender sender, Exception e) {
		if (!sender.responded) {
			sender.send(new ResponseHeader(ResponseStatus.SERVER_ERROR),
					ChannelBody.ofString(e.toString()));
		}
	}
	
	protected abstract void handle(ReqHeader header, final JHPReadableBody body,
			ResponseSender sender) throws IOException, FileHashUtil.ZipFileBrokenException;
	
	protected abstract boolean continueRunning();
}
