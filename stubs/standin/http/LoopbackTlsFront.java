package standin.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The https side of a loopback stand-in: it listens with TLS on 127.0.0.1 (or another loopback
 * address) at a given port and passes each decrypted connection on to a plain
 * {@link LoopbackHttpServer}. Its server certificate (localhost, the address, and the host names it
 * is given, which the test JVM's hosts file points at that address) is issued by the CA it is given
 * and names an OCSP responder
 * that it also runs on loopback, so an OCSP check of the server can be made. Nothing here makes a
 * client trust that CA: whoever starts it must.
 */
public class LoopbackTlsFront {

    private final PrivateKey caKey;

    private final X509Certificate caCertificate;

    private final LoopbackHttpServer backend;

    private final Responder responder = new Responder();

    private SSLServerSocket tlsSocket;

    public LoopbackTlsFront(PrivateKey caKey, X509Certificate caCertificate, LoopbackHttpServer backend) {
        this.caKey = caKey;
        this.caCertificate = caCertificate;
        this.backend = backend;
    }

    /** Issues the server certificate, starts the OCSP responder and listens at the port. */
    public void start(int port) throws Exception {
        start(port, "127.0.0.1");
    }

    /** The same at a loopback address, with the host names that its certificate also names. */
    public void start(int port, String address, String... hostNames) throws Exception {
        responder.start();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair serverKeys = gen.generateKeyPair();
        // dated by the machine's clock (Instant.now), by which the JDK checks it: the start command's PhoneClock moves
        // System.currentTimeMillis and new Date() of the stand-ins with the phone's clock (-Dclock)
        long machine = java.time.Instant.now().toEpochMilli();
        Date from = new Date(machine - 3600 * 1000L);
        Date to = new Date(machine + 30L * 24 * 3600 * 1000);
        JcaX509v3CertificateBuilder server = new JcaX509v3CertificateBuilder(
                new X500Name(caCertificate.getSubjectX500Principal().getName()),
                new BigInteger(63, new SecureRandom()), from, to, new X500Name("CN=localhost"),
                serverKeys.getPublic());
        GeneralName[] names = new GeneralName[hostNames.length + 2];
        names[0] = new GeneralName(GeneralName.dNSName, "localhost");
        names[1] = new GeneralName(GeneralName.iPAddress, address);
        for (int i = 0; i < hostNames.length; i++) {
            names[i + 2] = new GeneralName(GeneralName.dNSName, hostNames[i]);
        }
        server.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        server.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(
                        GeneralName.uniformResourceIdentifier, responder.getUrl() + "/ocsp"))));
        X509Certificate serverCertificate = new JcaX509CertificateConverter().getCertificate(
                server.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", serverKeys.getPrivate(), new char[0],
                new java.security.cert.Certificate[] {serverCertificate, caCertificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, new char[0]);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tlsSocket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(port, 50,
                InetAddress.getByName(address));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptTls();
            }
        }, "LoopbackTlsFront");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        if (tlsSocket != null) {
            tlsSocket.close();
        }
        responder.stop();
    }

    private void acceptTls() {
        while (true) {
            final Socket client;
            try {
                client = tlsSocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    relay(client);
                }
            }, "LoopbackTlsFront-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private void relay(final Socket client) {
        try {
            String url = backend.getUrl();
            final Socket plain = new Socket(InetAddress.getByName("127.0.0.1"),
                    Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            Thread up = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        copy(client.getInputStream(), plain.getOutputStream());
                    } catch (IOException ignore) {
                        // a failed handshake or a broken connection ends the request as well
                    } finally {
                        // a client that leaves without a request must not hold the server
                        try {
                            plain.shutdownOutput();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }, "LoopbackTlsFront-up");
            up.setDaemon(true);
            up.start();
            try {
                copy(plain.getInputStream(), client.getOutputStream());
            } finally {
                plain.close();
            }
        } catch (IOException ignore) {
            // a broken connection; the client sees it
        } finally {
            try {
                client.close();
            } catch (IOException ignore) {
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    /** The OCSP responder of the CA: every certificate asked about is good. */
    private final class Responder extends LoopbackHttpServer {
        @Override
        protected Response handle(Request request) throws IOException {
            try {
                OCSPReq req = new OCSPReq(request.body);
                BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(
                        new RespID(new X500Name(caCertificate.getSubjectX500Principal().getName())));
                Date now = new Date();
                for (Req single : req.getRequestList()) {
                    builder.addResponse(single.getCertID(), CertificateStatus.GOOD, new Date(now.getTime() - 60000),
                            new Date(now.getTime() + 3600 * 1000L), null);
                }
                Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
                if (nonce != null) {
                    builder.setResponseExtensions(new Extensions(nonce));
                }
                byte[] resp = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey),
                                new X509CertificateHolder[] {new X509CertificateHolder(caCertificate.getEncoded())},
                                now)).getEncoded();
                return new Response(200, "application/ocsp-response", resp);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
