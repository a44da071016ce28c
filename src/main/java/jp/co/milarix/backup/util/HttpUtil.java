/*
 * Wraps one HttpURLConnection at a time for simple form POSTs and GETs with an optional session
 * cookie. openConnection must be called first, since every other request method works on the conn
 * field it sets. When useCookie is true, doGet reads Set-Cookie headers into cookie, and the next
 * openConnection sends that string back. The static block turns off keep-alive for both http and
 * https on SDK levels below 8 before any connection is made.
 */
package jp.co.milarix.backup.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpUtil {
	static {
		// Build.VERSION.SDK is a String, so it is parsed to compare the level.
		if(Integer.parseInt(Build.VERSION.SDK) < 8) {
			System.setProperty("http.keepAlive", "false");
			System.setProperty("https.keepAlive", "false");
		}
	}
	
	protected static final String ENCODING = "UTF-8";

	protected String cookie = null;
	protected boolean useCookie = false;

	protected HttpURLConnection conn = null;

	/**
	 * 10 * 60 * 1000 ms is ten minutes, used for both the connect and read timeouts.
	 */
	protected int timeout = 10 * 60 * 1000;

	public HttpURLConnection openConnection(String requestUrl) throws IOException {
		URL url = new URL(requestUrl);

		// Replaces whatever connection conn held before.
		conn = (HttpURLConnection)url.openConnection();

		//バイパスキャッシュの使用(true)、しない(false)の設定
		conn.setUseCaches(false);

		conn.setConnectTimeout(this.timeout);   //接続時のタイムアウトをセット
		conn.setReadTimeout(this.timeout) ;

		conn.setDoInput(true);
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		conn.setInstanceFollowRedirects(true);
		// A cookie is sent only when cookies are enabled and an earlier setCookie call produced a
		// string.
		if(this.useCookie){
			if(this.cookie != null) {
				conn.setRequestProperty("Cookie", this.cookie);
			}
		}
		return conn;
	}

	/**
	 * Works only after openConnection and before the request is sent.
	 */
	public void setRequestProperty(String key, String value) {
		this.conn.setRequestProperty(key, value);
	}

	/**
	 * Collects each substring between s and the next e, scanning left to right; a start with no
	 * end takes the rest of data. E.g. "a[1]b[2" with "[" and "]" gives "1" (3 is the end), then
	 * "2" with ie set to 7, which ends the loop. Empty data returns an empty list.
	 */
	public List<String> getClipString(String data, String s, String e) {
		List<String> list = new ArrayList<String>();
		int is = 0, ie = 0;
		int len = data.length();
		while(true) {
			if(is >= len || ie >= len){
				break;
			}
			is = data.indexOf(s, ie);
			if(is < 0) {
				break;
			}
			ie = data.indexOf(e, is + s.length());
			if(ie < 0) {
				ie = data.length();
			}
			String str = data.substring(is + s.length(), ie);
			list.add(str);
		}
		return list;
	}

	/**
	 * Sends params as a UTF-8 body with method POST; closing the writer also closes the
	 * connection's output stream.
	 */
	public void doPut(String params) throws IOException {
		this.conn.setRequestMethod("POST");
		this.conn.setDoOutput(true);
		OutputStreamWriter outWriter = new OutputStreamWriter(this.conn.getOutputStream(), ENCODING);
		outWriter.write(params);
		outWriter.flush();
		outWriter.close();
	}


	/**
	 * With cookies on, setCookie reads the header fields, which makes the connection perform the
	 * request here.
	 */
	public void doGet() throws IOException {
		//プロトコル(GET)を使う
		this.conn.setRequestMethod("GET");
		this.conn.setDoInput(true);
		this.conn.setDoOutput(false);

		if(useCookie) {
			setCookie();
		}

	}


	/**
	 * Holds the cookies parsed by the last setCookie call; each call replaces the map.
	 */
	public Map<String,String> cookiesMap = null;

	/**
	 * Replaces any earlier cookies with those from this response, if it sets any.
	 */
	public void setCookie() {
		cookiesMap = new HashMap<String, String>();
		putCookiesToMap(cookiesMap);
		if(!cookiesMap.isEmpty()) {
			cookie = cookiesMapToString(cookiesMap);
		}
	}

	/**
	 * Each cookie becomes "k=v; " or "k; " when it has no value, keeping the trailing "; ". E.g.
	 * {a=1} gives "a=1; ". Order follows HashMap iteration, not the response.
	 */
	private String cookiesMapToString(Map<String, String> cookiesMap) {
		StringBuffer cookie = new StringBuffer();

		for(String key: cookiesMap.keySet()) {
			String value = cookiesMap.get(key);
			if(value != null) {
				cookie.append(key+"="+value+"; ");
			}
			else {
				cookie.append(key+"; ");
			}
		}
		return cookie.toString();
	}

	private void putCookiesToMap(Map<String, String> cookiesMap) {

		String key;
		List<String> cookies = null;

		// Only the first header key matching set-cookie, ignoring case, is read.
		Map<String, List<String>> header = this.conn.getHeaderFields();

		if(header != null) {
			for(Iterator<String> i = header.keySet().iterator(); i.hasNext(); ) {
				key = i.next();
				if(key != null &&
						key.compareToIgnoreCase("set-cookie") == 0){
					cookies = header.get(key);
					break;
				}
			}
			
			if(cookies != null) {
				for (int i = 0; i < cookies.size(); i++) {
					// Splits on ";" followed by any number of spaces. The attribute names below
					// are matched ignoring case.
					String[] keyValuePairs = cookies.get(i).split("; *");

					for (int j = 0; j < keyValuePairs.length; j++) {
						// The limit of 2 keeps later '=' in the value: "t=a=b" gives key "t" and
						// value "a=b".
						String[] keyValue = keyValuePairs[j].split("=", 2);

						key = keyValue[0];
						String value = null;
						if(keyValue.length >= 2) value = keyValue[1];

						// skip cookie attributes and expired cookies
						if("Domain".equalsIgnoreCase(key)
								|| "HttpOnly".equalsIgnoreCase(key)
								|| "Expires".equalsIgnoreCase(key)
								|| "Secure".equalsIgnoreCase(key)
								|| "Path".equalsIgnoreCase(key)
								|| "Max-Age".equalsIgnoreCase(key)
								|| "SameSite".equalsIgnoreCase(key)
								|| "EXPIRED".equals(value)) {
							continue;
						}
						cookiesMap.put(key,value);
					}
				}
			}
		}
	}

	public int getResponseCode() throws IOException {
		return this.conn.getResponseCode();
	}

	/**
	 * Each step swallows its own exception so the later steps still run; conn is then nulled, so a
	 * second close does nothing.
	 */
	public void close() {
		if(this.conn != null) {
			try {
				OutputStream out = this.conn.getOutputStream();
				out.close();
			} catch(Exception e) {}
			try {
				InputStream in = this.conn.getInputStream();
				in.close();
			} catch(Exception e) {}
			try {
				this.conn.disconnect();
			} catch(Exception e) {}
			this.conn = null;
		}
	}

	public String getHeaderField(String key) {
		return this.conn.getHeaderField(key);
	}

	/**
	 * Gzip is detected only from an exact "gzip" value under the exact "Content-Encoding" key. The
	 * body is decoded as UTF-8 and read one char at a time into the buffer.
	 */
	public String getResultData() throws IOException {
		Map<String, List<String>> headerFields = this.conn.getHeaderFields();
		List<String> headerValues = headerFields.get("Content-Encoding");
		boolean flgGzip = false;
		if(headerValues != null){
			for(int i=0; i<headerValues.size();i++){
				if(headerValues.get(i).equals("gzip")){
					flgGzip = true;
					break;
				}
			}
		}

		StringBuffer buf = new StringBuffer();
		String str;
		BufferedReader in = null;
		try {
			if(flgGzip){
				in = new BufferedReader(
						new InputStreamReader(
								new GZIPInputStream(this.conn.getInputStream()),
								ENCODING),
						0x80000);
			}
			else{
				in = new BufferedReader(
						new InputStreamReader(
								this.conn.getInputStream(),
								ENCODING),
						0x80000);
			}
			int c;
			while((c = in.read()) != -1) {
				buf.append((char) c);
			}
		} finally {
			if(in != null) {
				in.close();
			}
		}

		str = buf.toString();

		return str;
	}
}
