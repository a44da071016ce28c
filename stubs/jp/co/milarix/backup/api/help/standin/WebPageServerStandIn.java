package jp.co.milarix.backup.api.help.standin;

import android.content.Context;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import jp.co.milarix.backup.R;
import standin.http.LoopbackHttpServer;

/**
 * Stand-in for the app's web pages server (the host of the string resource
 * {@code web_page_authority}, which {@code HelpClient}, {@code JsBackupClient} and the help links
 * of the screens use). It serves https on loopback at the port of that setting, with a
 * self-signed certificate for localhost / 127.0.0.1 that whoever runs it (a test) must trust.
 * <p>
 * It serves the help pages the app opens, and the ad-stop page {@code /apphelp/ad/stop.html}
 * only while ads are stopped ({@link #setAdsStopped}); any other path is 404. As a licence
 * server's stand-in must, its licence pages ({@code /jsb/license_android_*.html}) always refuse
 * (403). It keeps the paths it was asked for.
 */
public class WebPageServerStandIn extends LoopbackHttpServer {

    private static final String AD_STOP_PAGE = "/apphelp/ad/stop.html";

    private static final String LICENSE_PAGE_PREFIX = "/jsb/license_android_";

    private final int port;

    private final Map<String, String> pages = new LinkedHashMap<String, String>();

    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

    private volatile boolean adsStopped;

    private X509Certificate certificate;

    /**
     * @param context the app, whose {@code web_page_authority} ("host:port") names the port to serve
     */
    public WebPageServerStandIn(Context context) {
        String authority = context.getString(R.string.web_page_authority);
        port = Integer.parseInt(authority.substring(authority.lastIndexOf(':') + 1));
        page("/apphelp/android/backupInfo_jp.html", "Backup information");
        page("/apphelp/android/backupInfo_en.html", "Backup information");
        page("/apphelp/android/cloudcapacityInfo_jp.html", "Cloud capacity");
        page("/apphelp/android/cloudcapacityInfo_en.html", "Cloud capacity");
        page("/apphelp/android/location.html", "Why the app asks for your location");
        page("/apphelp/android/purchase_notice.html", "About purchases");
        page("/faq/index.html", "FAQ");
        page("/faq/index_en.html", "FAQ");
        page("/faq/line/ope_backup.html", "Backing up LINE talks");
        page("/faq/line/ope_restore.html", "Restoring LINE talks");
        page("/info/info20190228.html", "Information");
        page("/jsb/kpi_agreement_android_jp.html", "Usage data agreement");
        page("/jsb/kpi_agreement_android_en.html", "Usage data agreement");
    }

    private void page(String path, String title) {
        pages.put(path, "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>");
    }

    /** Puts the ad-stop page on the server (true) or takes it off (false, at the start). */
    public void setAdsStopped(boolean stopped) {
        adsStopped = stopped;
    }

    /** The paths requested so far, in order. */
    public List<String> getRequestedPaths() {
        synchronized (requested) {
            return new ArrayList<String>(requested);
        }
    }

    /** The certificate the server shows, for the client side to trust. */
    public X509Certificate getCertificate() {
        return certificate;
    }

    /** Makes the certificate and starts serving https at the port of the setting. */
    public void startTls() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        // dated by the machine's clock (Instant.now), by which the JDK checks it: the start command's PhoneClock moves
        // System.currentTimeMillis and new Date() of the stand-ins with the phone's clock (-Dclock)
        long machine = java.time.Instant.now().toEpochMilli();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                new BigInteger(63, new SecureRandom()), new Date(machine - 3600 * 1000L),
                new Date(machine + 30L * 24 * 3600 * 1000), name, keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"),
                new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("web", keys.getPrivate(), new char[0], new java.security.cert.Certificate[] {certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, new char[0]);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        start(ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
    }

    @Override
    protected Response handle(Request request) {
        requested.add(request.path);
        if (request.path.startsWith(LICENSE_PAGE_PREFIX)) {
            return Response.text(403, "text/plain", "Forbidden");
        }
        if (AD_STOP_PAGE.equals(request.path)) {
            return adsStopped ? Response.text(200, "text/html", "<html><body>stop</body></html>")
                    : Response.text(404, "text/plain", "Not Found");
        }
        String page = pages.get(request.path);
        if (page == null) {
            return Response.text(404, "text/plain", "Not Found");
        }
        return Response.text(200, "text/html; charset=UTF-8", page);
    }
}
