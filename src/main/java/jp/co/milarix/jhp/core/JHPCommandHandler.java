/*
 * Base for server commands. handle(SocketChannel) applies the read timeout, reads the request
 * header, checks the protocol version, wraps the body and passes all of these to the subclass
 * handle. When a caught error occurs, it sends a SERVER_ERROR response if no response has been
 * sent yet, then rethrows the error.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

import jp.co.milarix.backup.util.FileHashUtil;

public abstract class JHPCommandHandler<ReqHeader extends JHPHeader> {

    public abstract String command();

    public abstract Class<ReqHeader> getRequestHeaderClass();

    /**
     * JHPServer のソケットタイムアウトの設定に使用されます。
     * タイムアウトを監視する必要が無い場合は 0 以下の値を返します。
     * @return ミリ秒単位のソケットタイムアウト。
     */
    protected int getReadTimeout() {
        return JHP.DEFAULT_READ_TIMEOUT;
    }

    protected abstract boolean continueRunning();

    void handle(SocketChannel channel) throws IOException, FileHashUtil.ZipFileBrokenException {
        JHPServerResponse defaultResponse = new JHPServerResponse(channel);
        try {
            // Negative timeouts become 0, which the socket treats as no timeout.
            channel.socket().setSoTimeout(Math.max(0, getReadTimeout()));

            JHPHeader genericHeader = JHP.readHeader(channel, getRequestHeaderClass());
            // Only protocol version 5 is accepted, and any other value raises a version mismatch
            // exception.
            if (genericHeader.protocolVersion != 5) {
                throw new JHPVersionMismatchException(5, genericHeader.protocolVersion);
            }
            @SuppressWarnings("unchecked")
            ReqHeader header = (ReqHeader) genericHeader;
            // The body reader gets the parsed header together with a channel over the socket's
            // input stream.
            JHPReadableBody body = new JHPReadableBody(genericHeader,
                    Channels.newChannel(channel.socket().getInputStream()));
            handle(header, body, defaultResponse);

        } catch (FileHashUtil.ZipFileBrokenException e) {
            sendServerError(defaultResponse, e);
            throw e;
        } catch (IOException e) {
            sendServerError(defaultResponse, e);
            throw e;
        } catch (RuntimeException e) {
            sendServerError(defaultResponse, e);
            throw e;
        }
    }

    @SuppressWarnings("deprecation")
    private void sendServerError(JHPServerResponse defaultResponse, Exception e) throws IOException {
        // mSent keeps a second response from being written after the handler has already sent one.
        // The error body is the exception's toString text.
        if (!defaultResponse.mSent) {
            defaultResponse.send(new JHPResponseHeader(JHPStatus.SERVER_ERROR),
                    JHPWritableBody.from(e.toString()));
        }
    }

    protected abstract void handle(ReqHeader header, JHPReadableBody body,
            JHPServerResponse response) throws IOException, FileHashUtil.ZipFileBrokenException;
}
