/*
 * A Handler that keeps a rolling history of dispatched messages and, when handling one throws,
 * reports the failure instead of letting it propagate. dispatchMessage records each message
 * together with the connection state of the client set through setGoogleApiClient, then dispatches
 * it. A caught Throwable is paired with device and OS fields and sent as JSON by HTTP POST on a
 * separate thread, which the dispatching thread joins. The report text holds the stack trace
 * followed by the history, so the failing message appears last. Send errors are swallowed.
 */
package jp.co.quatefen.dprofiler.location;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メッセージ処理時に補足された例外を送信する実装を持ったハンドラです。
 *
 */
class PostExceptionHandler extends Handler {

	/**
	 * デバッグ用
	 */
	private static final String TAG = PostExceptionHandler.class.getSimpleName();

	/**
	 * メッセージの最大保持数。
	 * 例外を解析するためにスタックトレースの他にハンドラがメッセージを処理した履歴を残しておく。
	 */
	private static final int MAX_DISPATCH_INFO = 100;

	/**
	 * 処理が実行されたGApiクライアント
	 */
	private GoogleApiClient mClient;

	/**
	 * 処理した最新{@link #MAX_DISPATCH_INFO}のメッセージとその情報の集合
	 */
	private final List<DispatchInfo> mDispatchInfos = new ArrayList<DispatchInfo>();

	/**
	 * Each constructor only forwards to the matching Handler constructor; the client stays null
	 * until setGoogleApiClient is called, so earlier history entries record it as not connected.
	 */
	public PostExceptionHandler() {
		super();
	}
	public PostExceptionHandler(Callback callback) {
		super(callback);
	}
	public PostExceptionHandler(Looper looper) {
		super(looper);
	}
	public PostExceptionHandler(Looper looper, Callback callback) {
		super(looper, callback);
	}

	@Override
	public void dispatchMessage(Message msg) {
		try {
			// The entry is added before dispatch so the message that throws is the last line of
			// the history. Trimming keeps 100 entries: the 101st add makes the size 101 and drops
			// index 0, the oldest.
			this.mDispatchInfos.add(new DispatchInfo(this.mClient, msg, System.currentTimeMillis()));
			if(this.mDispatchInfos.size() > MAX_DISPATCH_INFO) {
				this.mDispatchInfos.remove(0);
			}
			super.dispatchMessage(msg);
		} catch (Throwable e) {

			// 構造化された情報を収集
			long now = System.currentTimeMillis();
			// Insertion order is kept; the timestamp must stay a Long because makeLogData unboxes
			// it with a cast.
			Map<String, Object> initVar = new LinkedHashMap<String, Object>();
			initVar.put("device", "Android");
			initVar.put("os_ver", Build.VERSION.RELEASE);
			initVar.put("app_ver", "1.2.5");
			initVar.put("timestamp", now);
			// 例外は再スローせず送信する
			sendExceptionData(e, initVar);
		}
	}

	/**
	 * Google APIクライアントを設定します。
	 * <p>ディスパッチ時にこのクライアントの接続状態が履歴として記録されます。</p>
	 * @param pClient 設定したいクライアント
	 * @return このインスタンス自身
	 */
	public PostExceptionHandler setGoogleApiClient(GoogleApiClient pClient) {
		this.mClient = pClient;
		return this;
	}

	/**
	 * このハンドラが収集した構造化された情報と例外を送信します。
	 * <p>JSON文字列を構築して、それをHTTPでPostします。<br>
	 *　以下に例を示します。<br>
	 *　<pre>
	 *		{
	 *			"log": {
	 *				"device": "Android",
	 *				"os_ver": "4.4.2",
	 *				"app_ver": "1.2.5",
	 *				"message": "&gt;&gt;&gt; Stack trace &gt;&gt;&gt;"
	 *							+ "\n"
	 *							...,
	 *				"timestamp": 1474227638935
	 *			}
	 *		}
	 *	</pre>
	 * </p>
	 * <p>送信は別のスレッドで実行されます。このメソッドはそのスレッドが完了するまで待機します。</p>
	 * @param pThrowable コンテキストが生成した例外
	 * @param pStoredInfo コンテキストが持っている情報
	 */
	private void sendExceptionData(
			final Throwable pThrowable
			, final Map<String, Object> pStoredInfo) {

		// The network call runs on a new thread because dispatch usually happens on a looper
		// thread such as the main one, where Android rejects network I/O. join then blocks this
		// thread until the send ends. Because the dispatching thread waits, the history list is
		// not modified while the sender reads it.
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					sendExceptionDataInner(pThrowable, pStoredInfo);
				} catch (Throwable e) {
					// 送信の失敗は無視する
				}
			}
		};
		thread.start();
		try {
			// If the join is interrupted, the method returns while the sender may still be
			// running.
			thread.join();
		} catch (InterruptedException e) {
			// Waiting finishing sending exception data was cancelled.
		}
	}

	/**
	 * HTTPを使用して例外情報を特定のサービス向けに送信します。
	 * <p>
	 *     送信の結果、最終的なステータスコードが200であれば成功を意味します。<br>
	 *     それ以外の場合、またはHTTPによる通信, IOに失敗した場合は例外がスローされます。
	 * </p>
	 * @param pThrowable コンテキストが生成した例外
	 * @param pStoredInfo コンテキストが持っている情報
	 * @throws IOException 問い合わせ中にエラーが発生した場合
	 */
	private void sendExceptionDataInner(
			final Throwable pThrowable
			, final Map<String, Object> pStoredInfo)
					throws JSONException, IOException {

		// 全ての情報をJSONに変換
		JSONObject postData = makePostData(pThrowable, pStoredInfo);

		// 送信
		String urlString = "https://crashlog.example/prod/crashlog/save";
		URL url = URI.create(urlString).toURL();
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		try {
			connection.setRequestMethod("POST");
			// Short connect and read limits of 1000 ms and 2000 ms bound how long the joined
			// dispatching thread can be held up.
			connection.setConnectTimeout(1 * 1000);
			connection.setReadTimeout(2 * 1000);

			setContent(connection, postData);

			connection.connect();

			int httpStatus = connection.getResponseCode();
			// Only 200 counts as success; any other status raises an IOException, which the
			// sending thread discards.
			if(httpStatus != HttpURLConnection.HTTP_OK) {
				String message = connection.getResponseMessage();
				throw new IOException("failed to send exception: StatusCode=" + httpStatus
						+ " - " + message);
			}

		} finally {

			// Disconnected in finally so the connection is released on both success and failure.
			connection.disconnect();
		}
	}

	/**
	 * HTTPリクエストに添付するデータをJSONオブジェクトから設定します。
	 * @param connection 問い合わせをするためのHTTPコネクション
	 * @param postData 問い合わせボディにセットするJSONデータ
	 * @throws IOException 問い合わせ中にエラーが発生した場合
	 */
	private void setContent(HttpURLConnection connection
			, JSONObject postData)
					throws IOException {

		connection.setRequestProperty("Content-Type", "application/json");

		// setDoOutput must be called before getOutputStream. getOutputStream itself opens the
		// connection, so the later connect() adds nothing. The JSON text is encoded as UTF-8.
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(postData.toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * 例外と情報をパラメータにセットしたHTTPリクエスト用JSONデータを生成します。
	 * @param pThrowable コンテキストが生成した例外
	 * @param pStoredInfo コンテキストがもつ情報
	 * @return JSON内部表現
	 */
	private JSONObject makePostData(
			final Throwable pThrowable
			, final Map<String, Object> pStoredInfo) throws JSONException, IOException {

		JSONObject logData = makeLogData(pThrowable, pStoredInfo);

		JSONObject postData = new JSONObject();
		// All log fields are nested under a single "log" key.
		postData.put("log", logData);

		return postData;
	}

	/**
	 * ログ送信先に応じたJSON形式で情報を提供します
	 * @param pThrowable コンテキストが生成した例外
	 * @param pStoredInfo コンテキストがもつ情報
	 * @return JSON内部表現
	 */
	private JSONObject makeLogData(
			final Throwable pThrowable, Map<String, Object> pStoredInfo)
					throws JSONException, IOException {

		JSONObject logData = new JSONObject();

		// 収集した情報
		logData.put("device", pStoredInfo.get("device"));
		logData.put("os_ver", pStoredInfo.get("os_ver"));
		logData.put("app_ver", pStoredInfo.get("app_ver"));

		// スタックトレースを構築
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		try {
			// The writer is closed before the buffer is read so characters still buffered in the
			// OutputStreamWriter reach buff.
			PrintWriter printer = new PrintWriter(new OutputStreamWriter(buff, "UTF-8"), true);
			try {

				printer.println(">>> Stack trace >>>");
				pThrowable.printStackTrace(printer);
				printer.println();
				printer.println(">>> Dispatches >>>");
				for (DispatchInfo info : this.mDispatchInfos) {
					// Each history line shows the dispatch time as date, time and milliseconds in
					// the default time zone, the client state at that moment, and the posted
					// Runnable, or null for messages sent without one.
					printer.println(String.format(Locale.US
							, "\ttime=%1$tFT%1$tT.%1$tL, GApi connected=%2$b, callback=%3$s"
							, info.time, info.clientConnected, info.callback == null ? null : info.callback.toString()));
				}
			} finally {
				printer.close();
			}
		} finally {
			buff.close();
		}

		logData.put("message", new String(buff.toByteArray(), "UTF-8"));
		// The cast requires a Long under "timestamp"; a missing or differently typed value fails
		// here, and the send is abandoned.
		logData.put("timestamp", ((Long) pStoredInfo.get("timestamp")).longValue());

		return logData;
	}

	/**
	 * ディスパッチしたMessageの情報
	 */
	private static class DispatchInfo {
		/** ディスパッチ時点でクライアントが接続されていたか */
		private final boolean clientConnected;
		/** メッセージに設定されていたコールバック */
		private final Runnable callback;
		/** ディスパッチした時刻 */
		private final long time;

		/**
		 * @param pDispatched ディスパッチ時点で使用されていたクライアント
		 * @param pDispatchedMsg ディスパッチされたメッセージ
		 * @param pDispatchedTime ディスパッチした時刻
		 */
		public DispatchInfo(GoogleApiClient pDispatched, Message pDispatchedMsg
				, long pDispatchedTime) {
			// The connection state is captured at dispatch time, not when the report is built; a
			// null client records false.
			this.clientConnected = pDispatched != null && pDispatched.isConnected();
			// For work queued with post() this is the posted Runnable; plain messages give null.
			this.callback = pDispatchedMsg.getCallback();
			this.time = pDispatchedTime;
		}
	}
}
