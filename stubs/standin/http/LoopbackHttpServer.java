package standin.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP/1.1 server on the loopback interface, the base of the stand-ins for the servers the
 * bundled SDKs talk to. One request per connection; the subclass answers each request.
 */
public abstract class LoopbackHttpServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A received request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, UTF8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }
    }

    /** A response to send. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Further response headers. */
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(UTF8));
        }
    }

    private ServerSocket serverSocket;
    private Thread thread;

    /** Answers one request. */
    protected abstract Response handle(Request request) throws IOException;

    /** Starts listening on 127.0.0.1 at a free port. */
    public synchronized void start() throws IOException {
        start(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
    }

    /** Starts listening on 127.0.0.1 at the given port (the one a setting of the app names). */
    public synchronized void start(int port) throws IOException {
        start(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
    }

    /** Starts serving on the given socket (a TLS one for an https server). */
    public synchronized void start(ServerSocket socket) {
        serverSocket = socket;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /** The base address, "http://127.0.0.1:port". */
    public String getUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
    }

    private void acceptLoop() {
        ServerSocket server = serverSocket;
        while (server != null && !server.isClosed()) {
            try {
                Socket socket = server.accept();
                // a client that connects and sends nothing must not hold the server
                socket.setSoTimeout(10000);
                try {
                    serve(socket);
                } finally {
                    socket.close();
                }
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                // one broken connection; keep serving
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        String[] parts = requestLine.split(" ");
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[0];
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            // the client waits for this interim answer before it sends the body
            socket.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(UTF8));
            socket.getOutputStream().flush();
        }
        String length = headers.get("content-length");
        if (length != null) {
            body = readFully(in, Integer.parseInt(length));
        } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            body = readChunked(in);
        }
        String target = parts.length > 1 ? parts[1] : "/";
        String path = target;
        Map<String, String> query = new LinkedHashMap<String, String>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        Response response;
        try {
            response = handle(new Request(parts[0], URLDecoder.decode(path, "UTF-8"), query, headers, body));
        } catch (RuntimeException e) {
            response = Response.text(500, "text/plain", String.valueOf(e));
        }
        OutputStream out = socket.getOutputStream();
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(response.status < 400 ? " OK" : " Error").append("\r\n");
        if (response.contentType != null) {
            head.append("Content-Type: ").append(response.contentType).append("\r\n");
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(UTF8));
        out.write(response.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), UTF8);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(data, off, length - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        return data;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null) {
                break;
            }
            int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
            if (size == 0) {
                readLine(in);
                break;
            }
            out.write(readFully(in, size));
            readLine(in);
        }
        return out.toByteArray();
    }
}
