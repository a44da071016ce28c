/*
 * Sets the wire format and shared settings of the protocol. Every string on the socket is a 4-byte
 * big-endian length followed by that many UTF-8 bytes. A message is an optional command string,
 * then the header as JSON, then the body. One Gson instance, built once in the static block,
 * encodes headers and maps ResponseStatus to its integer code. Writing a reply ends by shutting
 * down the socket's output, so the peer sees end of stream.
 */
package jp.co.milarix.jhp.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.co.anaheim_eng.camellia.CamelliaLib;
import jp.co.anaheim_eng.camellia.CamelliaLibException;

public class JhpProtocol {

	public static int connectTimeout = 10 * 1000;
	public static int readTimeout = 30 * 1000;
	public static int bufferSize = 128 * 1024;

	/**
	 * ソケットバッファサイズ
	 */
	public static int socketBufferSize = -1;

	public static boolean debug = false;

	public static final Charset charset = Charset.forName("UTF-8");

	/**
	 * Compared by identity, not content, so only this exact instance means no command; any other
	 * empty string is still written as a command.
	 */
	private static final String emptyCommand = new String();

	static final Gson gson;
	static {
		
		// A status is written as its numeric code and read back through fromCode, so a non-number
		// token or an unknown code fails the parse instead of leaving the field null.
		TypeAdapter<ResponseStatus> responseStatusTypeAdapter = new TypeAdapter<ResponseStatus>() {
			
			@Override
			public void write(JsonWriter out, ResponseStatus value) throws IOException {
				if (value == null) {
					throw new JHPException("missing status.");
				}
				out.value(value.code);
			}
			
			@Override
			public ResponseStatus read(JsonReader in) {
				try {
					JsonToken type = in.peek();
					if (type != JsonToken.NUMBER) {
						throw new JHPException(String.format("invalid data type. (%s)", type.name()));
					}
					
					int statusCode = in.nextInt();
					ResponseStatus status = ResponseStatus.fromCode(statusCode);
					if (status == null) {
						throw new JHPException(String.format("invalid status. (%d)", statusCode));
					}

					return status;
				} catch (Throwable e) {
					// The override declares no checked exceptions, so the original throwable is
					// rethrown unchanged, without wrapping.
					throw rtn_sneakyThrow(e);
				}
			}

			private <T extends Throwable> RuntimeException rtn_sneakyThrow(Throwable t) throws T {
				throw (T) t;
			};
		};
		
		gson = new GsonBuilder()
			.registerTypeAdapter(ResponseStatus.class, responseStatusTypeAdapter)
			.create();
	}

	static String readString(SocketChannel channel) throws IOException {
		return readString(Channels.newChannel(channel.socket().getInputStream()));
	}

	static String readHeaderString(SocketChannel channel) throws IOException {
		String headerJson = readString(Channels.newChannel(channel.socket().getInputStream()));
		if (headerJson == null || headerJson.length() == 0) {
			throw new JHPException("empty header.");
		}

		return headerJson;
	}
	
	/**
	 * Any exception while reading or parsing, including an empty header, is wrapped in
	 * JHPException with the cause kept.
	 */
	static <H extends JhpHeader> H readHeader(SocketChannel channel, Class<H> headerClass) throws JHPException {

		try {
			return fromJson(readHeaderString(channel), headerClass);
		} catch (Exception e) {
			throw new JHPException("broken header.", e);
		}
	}

	/**
	 * Writes a reply with no command string, then closes the output half of the socket, so a
	 * second write on the same socket fails.
	 */
	static void writeMessage(SocketChannel channel, JhpHeader header,
			ChannelBody body) {
		writeCommandMessage(channel, emptyCommand, header, body);
		shutdownOutput(channel);
	}
	
	private static void writeCommandMessage(SocketChannel channel,
			String command, JhpHeader header, ChannelBody body) {
		log("writing data...");

		if (command != emptyCommand) {
			log("  writing command");
			writeString(command, channel);
		} else {
			log("  command none");
		}
		
		// bodyLength is always overwritten here, so any value the caller set is replaced by 0 or
		// by the body's own length.
		if (body == null) {
			header.bodyLength = 0L;
		} else {
			header.bodyLength = body.getLength();
		}

		log("  writing header");
		writeString(toJson(header), channel);


		if (body != null) {
			log("  writing %s", body.getClass().getSimpleName());
			body.writeWithTiming(channel);
		} else {
			log("  body none");
		}
	}

	private static void shutdownOutput(SocketChannel channel) {
		try {
			log("finishing write.");
			channel.socket().shutdownOutput();
		} catch (Throwable e) {
			throw rtn_sneakyThrow(e);
		}
	}

	private static <T extends Throwable> RuntimeException rtn_sneakyThrow(Throwable t)
			throws T {
		throw (T) t;
	}

	public static String toJson(Object o) {
		return gson.toJson(o);
	}

	public static byte[] toEncryptedJson(Object o, String password) {
		return encrypt(gson.toJson(o), password);
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public static <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	public static <T> T fromEncryptedJson(byte[] encryptedData, Class<T> classOfT,
			String password) {
		String json = decrypt(encryptedData, password);
		return gson.fromJson(json, classOfT);
	}

	/**
	 * Builds the prefix and the bytes in one buffer; for example "ab" becomes 00 00 00 02 61 62.
	 * Returns the count that the single channel write reports.
	 */
	private static int writeString(String string, WritableByteChannel channel) {
		try {
			byte[] stringBinary = string.getBytes(charset.name());
			log("writeStringUnit(string=%s, length=%d)", string,
					stringBinary.length);
			ByteBuffer mixedBuff = ByteBuffer.allocate(4 + stringBinary.length);
			mixedBuff.putInt(stringBinary.length);
			mixedBuff.put(stringBinary);
			mixedBuff.flip();
			return channel.write(mixedBuff);
		} catch (Throwable e) {
			throw rtn_sneakyThrow(e);
		}
	}

	/**
	 * Loops on the 4-byte length because a channel read may return fewer bytes than asked. It then
	 * reads exactly that many bytes in chunks of at most bufferSize.
	 */
	private static String readString(ReadableByteChannel channel) throws IOException {

		ByteBuffer lengthBuff = ByteBuffer.allocate(4); {
			while (lengthBuff.hasRemaining()) {
				if (channel.read(lengthBuff) < 0) {
					throw new JHPException("unexpected end of stream.");
				}
			}
			lengthBuff.flip();
		}
		int length = lengthBuff.getInt();
		log("readStringUnit(length=%d)", length);
		if (length < 0) {
			throw new JHPException(String.format("invalid length. (%d)", length));
		}

		// The chunk buffer is never larger than the string. A length of 0 skips the loop and
		// yields an empty string. With length 300000 and bufferSize 131072, three passes read at
		// most 131072, 131072 and 37856 bytes.
		ByteBuffer stringBuff = ByteBuffer.allocate(Math.min(length, Math.max(1, bufferSize)));
		ByteArrayOutputStream stringBytes = new ByteArrayOutputStream(stringBuff.capacity());
		int remaining = length;
		while (remaining > 0) {
			stringBuff.clear();
			// The limit keeps a read from taking bytes past this string that belong to the next
			// field.
			stringBuff.limit(Math.min(remaining, stringBuff.capacity()));
			int read = channel.read(stringBuff);
			if (read < 0) {
				throw new JHPException(String.format("unexpected end of stream. (%d bytes missing)", remaining));
			}
			// Only the bytes read in this pass are copied, since clear reset the position to 0
			// first.
			stringBytes.write(stringBuff.array(), 0, stringBuff.position());
			remaining -= read;
		}
		String string = new String(stringBytes.toByteArray(), charset.name());

		log("readStringUnit(string=%s)", string);
		return string;
	}
	
	public interface JhpLogger {
		void info(String message);
		void error(String message);
	}
	
	public static final JhpLogger consoleLogger = new JhpLogger() {
		@Override
		public void info(String message) {
			System.out.println(message);
		}
		
		@Override
		public void error(String message) {
			System.err.println(message);
		}
	};
	
	/**
	 * Can be replaced or set to null; log and logError emit nothing unless debug is also true.
	 */
	public static JhpLogger logger = consoleLogger;
	
	static void log(String format, Object... args) {
		if (debug && logger != null) {
			logger.info(String.format(format, args));
		}
	}
	
	static void logError(String format, Object... args) {
		if (debug && logger != null) {
			logger.error(String.format(format, args));
		}
	}

	/**
	 * 暗号化メソッド
	 *
	 * @param str 暗号化したい文字列
	 * @return 暗号バイト配列
	 */
	public static byte[] encrypt(String str, String aes_key) {

		// A null key yields null rather than an exception.
		if (aes_key == null)
			return null;

		try {

			CamelliaLib clib = new CamelliaLib(128, aes_key);

			clib.setPlainText(str);

			clib.encrypt();

			return clib.getEncryptedBytes(0);


		} catch(CamelliaLibException ce) {

			throw new RuntimeException(ce);

		}
	}

	/**
	 * 復号メソッド
	 *
	 * @param binary 暗号化された文字列
	 * @return 復号後文字列
	 */
	private static String decrypt(byte[] binary, String aes_key) {

		try {

			CamelliaLib clib = new CamelliaLib(128, aes_key);

			List<byte[]> binaries = new ArrayList<byte[]>();

			try {

				binaries.add(binary);

			} catch(Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}

			clib.setEncryptedData(binaries);

			clib.decrypt();

			String value = clib.getDecryptedString(0);

			// Every NUL character is removed from the decrypted text before it is returned for
			// JSON parsing.
			return value.replace("\0", "");

		} catch(CamelliaLibException ce) {
			throw new RuntimeException(ce);
		}
	}
}
