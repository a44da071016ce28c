/*
 * Runs a TCP listener that passes each accepted connection to a two-thread pool. Each task reads a
 * command string, asks the subclass's resolveCommand for a handler and lets it serve the request,
 * replies UNKNOWN_COMMAND when none is found, and closes the socket in every case. start and
 * shutdown guard the listening channel under the instance lock. The listener stops when accept
 * fails, as it does after shutdown closes the channel. The empty on* methods are hooks for
 * subclasses.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jp.co.milarix.backup.util.FileHashUtil;

public abstract class JhpServer {

	public static final int SET_COMMAND = 1;
	public static final int GET_COMMAND = 2;

	/**
	 * Returns the bound local address, which shows the real port when the endpoint asked for port
	 * 0; returns null when the server is not running.
	 */
	public final synchronized InetSocketAddress getEndpoint() {
		if (mListeningChannel == null) {
			return null;
		}
		else {
			return (InetSocketAddress) mListeningChannel.socket()
					.getLocalSocketAddress();
		}
	}

	private final InetSocketAddress mEndPoint;
	protected ServerSocketChannel mListeningChannel;

	/**
	 * 最終コマンド実行時刻
	 */
	protected Long mCommandTime = null;
	protected boolean mIsCommandTime = false;

	protected JhpServer(InetSocketAddress endPoint) {
		this.mEndPoint = endPoint;
	}

	/**
	 * 直近2秒以内にコマンドが実行されるまで待機する
	 */
	protected void checkTime() {
		long threshold;
		do {
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			// Each pass sleeps 2 s and stops once the last request began no more than 2 s ago.
			// Before any request the time is -1, so the wait continues. An interrupt ends it early
			// and keeps the interrupt flag set.
			threshold = System.currentTimeMillis() - 2000L;
		} while (commandTimeCheck(GET_COMMAND) < threshold);
	}

	/**
	 * サーバーを起動する
	 * 
	 * @throws IOException
	 */
	public synchronized void start() throws IOException {

		// A second start while running does nothing; a failed bind closes the new channel so no
		// socket stays open.
		if (mListeningChannel == null) {

			ServerSocketChannel newChannel = ServerSocketChannel.open();

			try {
				newChannel.socket().setReuseAddress(true);
				newChannel.socket().bind(mEndPoint);
			} catch (IOException e) {
				newChannel.close();
				throw e;
			} catch (RuntimeException e) {
				newChannel.close();
				throw e;
			}
			// Assigned before the listener starts, because the thread reads mListeningChannel once
			// and returns if it is null.
			this.mListeningChannel = newChannel;

			new ListenerThread().start();
		}
	}

	public synchronized void shutdown() throws IOException {
		if (mListeningChannel != null) {
			try {
				// Closing the socket makes the listener's blocked accept fail, which ends its
				// loop. The field is cleared even if close throws, so start can bind again.
				mListeningChannel.socket().close();
			} finally {
				mListeningChannel = null;
			}
		}
	}

	/**
	 * 
	 * @param type
	 * 		type
	 * 			SET_COMMAND : コマンド実行時刻の更新を行う
	 * 			GET_COMMAND : コマンド実行時刻の取得を行う
	 */
	protected synchronized long commandTimeCheck(int type) {

		// Any other type returns -1, as does GET_COMMAND before the first request.
		if (type == SET_COMMAND) {

			mCommandTime = System.currentTimeMillis();

			return mCommandTime;

		} else if (type == GET_COMMAND) {

			if (mCommandTime != null) {

				return mCommandTime;

			} else {

				return -1;

			}
		} else {

			return -1;

		}
	}

	protected ExecutorService createHandlingPool() {
		return Executors.newFixedThreadPool(2, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r,
						String.format("JHPServer-HandlingThread@%s",
								mEndPoint.toString()));
			}
		});
	}

	protected class ConnectionHandler implements Callable<Void> {
		final SocketChannel channel;
		/**
		 * Captured only in debug mode, so finalize can print where a connection that was never
		 * closed was created.
		 */
		final Throwable creationStack = JhpProtocol.debug ? new Throwable() : null;

		public ConnectionHandler(SocketChannel channel) {
			this.channel = channel;
		}

		@Override
		public Void call() throws IOException {

			return process();
		}

		public Void process() throws IOException {

			// Recorded before anything is read, so even a request that fails counts for checkTime.
			commandTimeCheck(SET_COMMAND);

			String command = null;
			try {
				channel.socket().setSoTimeout(Math.max(0, JhpProtocol.readTimeout));
				if (JhpProtocol.socketBufferSize > 0) {
					channel.socket().setReceiveBufferSize(JhpProtocol.socketBufferSize);
					channel.socket().setSendBufferSize(JhpProtocol.socketBufferSize);
				}
				JhpProtocol.log("[%s] socket(so_timeout=%d, recv_buffer=%d, send_buffer=%d",
						channel.socket().getRemoteSocketAddress(),
						channel.socket().getSoTimeout(),
						channel.socket().getReceiveBufferSize(),
						channel.socket().getSendBufferSize());

				// Read before the handler reads the header, so routing depends only on this
				// string.
				command = JhpProtocol.readString(channel);

				JhpProtocol.log("[%s] requested command = %s", channel.socket()
						.getRemoteSocketAddress(), command);
				CommandHandler<?> handler = resolveCommand(command);

				if (handler != null) {
					JhpProtocol.log("[%s] handling command %s with %s", channel.socket()
							.getRemoteSocketAddress(), command,
							handler.getClass());
					onHandlingStart();
					handler.handle(channel);
					onHandlingFinished(command);
				} else {
					JhpProtocol.logError("[%s] UNKNOWN COMMAND (%s)", channel.socket()
							.getRemoteSocketAddress(), command);

					// Input is closed without reading the rest of the request, then a header-only
					// UNKNOWN_COMMAND reply is written.
					channel.socket().shutdownInput();
					JhpProtocol.writeMessage(channel,
							new ResponseHeader(ResponseStatus.UNKNOWN_COMMAND),
							null);
				}
			} catch (FileHashUtil.ZipFileBrokenException e) {
				onHandlingErrorForException(command, channel, e);
			} catch (JHPReadableBody.FileNotWritableException e) {
				onHandlingErrorForException(command, channel, e);
			} catch (Exception e) {
				onHandlingErrorForException(command, channel, e);
			} catch (Throwable e) {
				onHandlingError(command, channel, e);
			} finally {
				channel.socket().close();
			}

			return null;
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();

			if (channel.isOpen()) {
				if (creationStack != null) {
					JhpProtocol.logError("UNHANDLING REQUEST.");
					creationStack.printStackTrace(System.err);
				}
				channel.socket().close();
			}
		}
	}

	protected abstract CommandHandler<?> resolveCommand(String command);

	protected void onStart() {
		// NOP
	}

	protected void onHandlingStart() {
		// NOP
	}

	protected void onHandlingFinished(String command) {
		// NOP
	}
	
	protected void onHandlingErrorForException(String command, SocketChannel channel,
	    Exception ex) {
		// NOP
	}
	
	protected void onHandlingError(String command, SocketChannel channel,
		    Throwable t) {
		// NOP
	}

	protected void onShutdown() {
		// NOP
	}

	protected void onListeningError(IOException exception) {
		// NOP
	}

	protected class ListenerThread extends Thread {
		protected ListenerThread() {
			super(String.format("JHPServer-Listener@%s",
					mEndPoint.toString()));
		}

		@Override
		public void run() {

			// Read once, so the loop keeps using this channel even after shutdown clears the
			// field.
			ServerSocketChannel listeningChannelSnapshot = mListeningChannel;
			if (listeningChannelSnapshot == null
					|| !listeningChannelSnapshot.isOpen()) {
				return;
			}
			onStart();
			try {
				{
					SocketAddress endpoint = listeningChannelSnapshot.socket()
							.getLocalSocketAddress();
					JhpProtocol.log("start listening on %s", endpoint);
					ExecutorService handlingPool = createHandlingPool();

					try {
						do {
							final SocketChannel connectedChannel;
							try {
								connectedChannel = listeningChannelSnapshot.accept();
							} catch (IOException e) {
								onListeningError(e);
								break;
							}
							JhpProtocol.log("accept connection from %s",
									connectedChannel.socket()
											.getRemoteSocketAddress());
							try {
								handlingPool.submit(new ConnectionHandler(
										connectedChannel));
							} catch (NullPointerException e) {
								onHandlingError(null, connectedChannel, e);
								break;
							}
						} while (true);
					} finally {
						// Already queued connections still run, but the pool takes no new tasks.
						handlingPool.shutdown();
					}
					JhpProtocol.log("stop listening on %s", endpoint);
				}
			} finally {
				// Runs whenever the listener exits after onStart; when the channel was already
				// gone, both hooks are skipped.
				onShutdown();
			}
		}
	}
}
