package jp.co.milarix.backup.api.aws.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jp.co.milarix.backup.api.aws.response.GetObjectResponse;
import jp.co.milarix.backup.api.aws.response.PutObjectResponse;

/**
 * Upload and download of one object through the S3 client, against a small S3 stand-in on this
 * machine. The AWS SDK's own regions override setting points the Tokyo S3 endpoint at it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AwsClientImplTest {

    /**
     * Gives each test its own folder, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The SDK reads the regions once per class loader, so one server serves every test. */
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static HttpsServer server;
    /**
     * Kept so stopLoopbackS3 can put back the factory this class replaced.
     */
    private static SSLSocketFactory previousFactory;
    private static File regions;

    @BeforeClass
    public static void startLoopbackS3() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        // The same name is used as subject and issuer, so the certificate signs itself.
        X500Name name = new X500Name("CN=127.0.0.1");
        // Validity runs from one minute back (60000 ms) to one hour ahead (3600000 ms), so a small
        // clock difference does not make it not yet valid.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(System.currentTimeMillis() - 60000L),
                new Date(System.currentTimeMillis() + 3600000L), name, keyPair.getPublic());
        // HTTPS to an IP address is checked against an iPAddress subject alternative name, not the
        // CN, so this entry lets the host check pass.
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("s3", keyPair.getPrivate(), "pw".toCharArray(),
                new java.security.cert.Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "pw".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers come from the same store, so the context trusts exactly the server's
        // own certificate when used as a client.
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", AwsClientImplTest::handle);
        server.start();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // The real port is known only after start, so the regions file is written after the server
        // is running.
        regions = File.createTempFile("regions", ".xml");
        Files.write(regions.toPath(), ("<XmlFile><Regions><Region><Name>ap-northeast-1</Name>"
                + "<Domain>amazonaws.com</Domain><Endpoint><ServiceName>s3</ServiceName>"
                + "<Http>false</Http><Https>true</Https><Hostname>127.0.0.1:"
                + server.getAddress().getPort() + "</Hostname></Endpoint></Region></Regions></XmlFile>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath());
    }

    @AfterClass
    public static void stopLoopbackS3() {
        System.clearProperty("com.amazonaws.regions.RegionUtils.fileOverride");
        regions.delete();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            byte[] body = readAll(exchange.getRequestBody());
            // This header marks a signed streaming upload, whose body is chunk-framed and must be
            // unframed before storing.
            if (exchange.getRequestHeaders().containsKey("x-amz-decoded-content-length")) {
                body = decodeAwsChunked(body);
            }
            objects.put(path, body);
            // The ETag is the quoted hex MD5 of the stored bytes.
            exchange.getResponseHeaders().add("ETag", "\"" + md5Hex(body) + "\"");
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
        } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(path)) {
            byte[] body = objects.get(path);
            exchange.getResponseHeaders().add("ETag", "\"" + md5Hex(body) + "\"");
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            // Any GET of an unknown path, and any method other than PUT or GET, gets a 404
            // NoSuchKey XML error.
            byte[] error = ("<Error><Code>NoSuchKey</Code><Message>missing</Message></Error>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
            exchange.sendResponseHeaders(404, error.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(error);
            }
        }
        exchange.close();
    }

    @Test
    public void uploadedFileIsDownloadedAgain() throws Exception {
        byte[] content = "backup archive bytes".getBytes(StandardCharsets.UTF_8);
        File source = tmp.newFile("backup.zip");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(content);
        }
        AwsClientImpl client = new AwsClientImpl();

        PutObjectResponse put = client.putObject("key", "secret", "token", "bucket",
                "dir/backup.zip", source, "application/zip", false);
        assertEquals(200, put.getStatusCode());
        // Keys are path-style, with the bucket as the first path segment.
        assertArrayEquals(content, objects.get("/bucket/dir/backup.zip"));

        File target = new File(tmp.getRoot(), "restored.zip");
        // A one-element array lets the lambda record the last reported size. For these 20 bytes
        // the final report must be 20.
        long[] progress = new long[1];
        GetObjectResponse get = client.getObject("key", "secret", "token", "bucket",
                "dir/backup.zip", target, readSize -> progress[0] = readSize);
        assertEquals(200, get.getStatusCode());
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertEquals(content.length, progress[0]);
    }

    @Test
    public void missingObjectGivesTheServiceStatus() throws Exception {
        File target = new File(tmp.getRoot(), "none.zip");
        GetObjectResponse get = new AwsClientImpl().getObject("key", "secret", "token", "bucket",
                "dir/none.zip", target, null);
        assertEquals(404, get.getStatusCode());
        // Either no file or an empty file counts as nothing written for the 404.
        assertTrue(!target.exists() || target.length() == 0);
    }

    /** Strips the "size;chunk-signature=..." framing of a signed streaming upload. */
    private static byte[] decodeAwsChunked(byte[] framed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < framed.length) {
            int lineEnd = pos;
            // Each chunk header ends with CRLF, so scanning to '\r' finds its end.
            while (framed[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(framed, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            // The size is hex before the ';'. For example, "14;chunk-signature=..." gives 0x14 =
            // 20 data bytes.
            int size = Integer.parseInt(header.split(";")[0], 16);
            // The final zero-size chunk ends the body.
            if (size == 0) {
                break;
            }
            out.write(framed, lineEnd + 2, size);
            // Skips the header's CRLF, the data, and the CRLF after the data to reach the next
            // header.
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // For a negative byte, %02x adds 256 first, so each byte gives exactly two hex
                // digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
