package jp.co.milarix.jhp.core;

import java.io.IOException;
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
			channel.socket().setSoTimeout(Math.max(0, getReadTimeout()));
			
			ReqHeader requestHeader = JhpProtocol.readHeader(channel,
					this.getRequestHeaderClass());
			if (requestHeader.protocolVersion != 5) {
				throw new JHPVersionMismatchException(5,
						requestHeader.protocolVersion);
			}
			
			JHPReadableBody body = new JHPReadableBody(requestHeader, channel);

			this.handle(requestHeader, body, sender);
		} catch (FileHashUtil.ZipFileBrokenException _) {
			sendServerError(sender, _);
			throw _;
		} catch (IOException _) {
			sendServerError(sender, _);
			throw _;
		} catch (RuntimeException _) {
			sendServerError(sender, _);
			throw _;
		}
	}

	private void sendServerError(final ResponseSender sender, Exception _) {
		if (!sender.responded) {
			sender.send(new ResponseHeader(ResponseStatus.SERVER_ERROR),
					ChannelBody.ofString(_.toString()));
		}
	}
	
	protected abstract void handle(ReqHeader header, final JHPReadableBody body,
			ResponseSender sender) throws IOException, FileHashUtil.ZipFileBrokenException;
	
	protected abstract boolean continueRunning();
}
