/*
 * Helpers for HttpURLConnection responses: they collect Set-Cookie values into one Cookie-style
 * string, read the whole body as text, and close a connection. getCookie and getResultData both
 * read response headers, so they act on a connection whose request has already been sent. close
 * releases the streams and the connection afterwards.
 */
package jp.co.milarix.backup.cloudapi.google;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HttpURLConnection のユーティリティメソッド群.
 */
public class HttpUrlConnectionUtil {

	/**
	 * Returns an empty string when there are no headers or no Set-Cookie header. Only the first
	 * key that matches case-insensitively is used.
	 */
	public static String getCookie(HttpURLConnection httpUrlconnection) {
		Map<String, List<String>> headerFields = httpUrlconnection.getHeaderFields();
		if (headerFields == null) {
			return "";
		}

		// cookies
		List<String> cookies = null;
		for (String key : headerFields.keySet()) {
			// HttpURLConnection stores the status line under a null key, hence the null check.
			if (key != null && key.compareToIgnoreCase("set-cookie") == 0) {
				cookies = headerFields.get(key);
				break;
			}
		}
		if (cookies == null) {
			return "";
		}

		StringBuilder setCookieValues = new StringBuilder();
		for (String cookie : cookies) {
			String [] cookiePairs = cookie.split("; *");
			for (String pair : cookiePairs) {
				// The limit of 2 keeps any '=' inside a value, so "a=b=c" gives name "a" and value
				// "b=c". A bare token gives a null value.
				String [] cookieNameAndValue = pair.split("=", 2);
				String name = cookieNameAndValue[0];
				String value = (cookieNameAndValue.length >= 2 ? cookieNameAndValue[1] : null);
				// Attribute names match ignoring case, and a pair whose value is EXPIRED is
				// also dropped. For example, "SID=ab; Path=/; HttpOnly" gives "SID=ab; ". The
				// result always ends with "; ".
				if (!("Domain".equalsIgnoreCase(name)
						|| "HttpOnly".equalsIgnoreCase(name)
						|| "Expires".equalsIgnoreCase(name)
						|| "Secure".equalsIgnoreCase(name)
						|| "Path".equalsIgnoreCase(name)
						|| "Max-Age".equalsIgnoreCase(name)
						|| "SameSite".equalsIgnoreCase(name)
						|| "EXPIRED".equals(value)
						)
					) {
					if (value != null) {
						setCookieValues.append(name + "=" + value + "; ");
					} else {
						// A name without '=' is kept as a flag, so "flag" becomes "flag; ".
						setCookieValues.append(name + "; ");
					}
				}
			}
		}

		return setCookieValues.toString();
	}

	/**
	 * Returns the full response body decoded with charset_name. The body is unwrapped from gzip
	 * first when a Content-Encoding entry equals "gzip" exactly.
	 */
	public static String getResultData(HttpURLConnection httpUrlConnection , String charset_name)
			throws IOException {
		// レスポンスの解凍
		Map<String, List<String>> resHeaders = httpUrlConnection
				.getHeaderFields();
		boolean isGzipped = false;
		List<String> contentEncoding = resHeaders
				.get("Content-Encoding");
		if (contentEncoding != null) {
			for (int i = 0; i < contentEncoding.size(); i++) {
				if (contentEncoding.get(i).equals("gzip")) {
					isGzipped = true;
					break;
				}
			}
		}

		// レスポンスの文字化け防衛
		String line = null;
		StringBuffer buffer = new StringBuffer();
		BufferedReader is = null;
		try {
			// ストリームから読み込む
			if (isGzipped) {
				is = new BufferedReader(
						new InputStreamReader(
								new GZIPInputStream(
										httpUrlConnection
												.getInputStream()),
								charset_name), 512 * 1024);
			} else {
				is = new BufferedReader(
						new InputStreamReader(
								httpUrlConnection.getInputStream(),
								charset_name), 512 * 1024);
			}
			int c;
			while (true) {
				c = is.read();
				if (c == -1) {
					break;
				}
				// Each char is appended one at a time, so the whole body is held in memory.
				buffer.append((char) c);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		line = buffer.toString();

		return line;
	}

	/**
	 * Each close step has its own try, so a failure does not skip the later steps; for example, a
	 * connection with no output stream still gets its input closed and is disconnected. A null
	 * connection is ignored.
	 */
	public static void close(HttpURLConnection httpUrlConnection) {
		if (httpUrlConnection == null) {
			return;
		}
		try {
			httpUrlConnection.getOutputStream().close();
		} catch (Exception e) {}
		try {
			httpUrlConnection.getInputStream().close();
		} catch (Exception e) {}
		try {
			httpUrlConnection.disconnect();
		} catch (Exception e) {}
	}
}
