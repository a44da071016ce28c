package jp.co.milarix.backup.api.help;

import android.content.Context;

import java.lang.reflect.Field;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jp.co.milarix.backup.api.help.standin.WebPageServerStandIn;

/**
 * Starts the web pages stand-in at the port of {@code web_page_authority} and makes this JVM's
 * https clients (HttpsURLConnection and Apache's shared factory, which HelpClient uses) trust it.
 */
public final class WebPages {

    private static SSLSocketFactory previousDefault;
    private static SSLSocketFactory previousApache;

    private WebPages() {
    }

    public static WebPageServerStandIn start(Context context) throws Exception {
        WebPageServerStandIn server = new WebPageServerStandIn(context);
        server.startTls();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("web", server.getCertificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        previousDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        org.apache.http.conn.ssl.SSLSocketFactory shared = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        previousApache = (SSLSocketFactory) apacheFactory().get(shared);
        apacheFactory().set(shared, ssl.getSocketFactory());
        return server;
    }

    public static void stop(WebPageServerStandIn server) throws Exception {
        if (server != null) {
            server.stop();
            HttpsURLConnection.setDefaultSSLSocketFactory(previousDefault);
            apacheFactory().set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), previousApache);
        }
    }

    private static Field apacheFactory() throws Exception {
        Field f = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
        f.setAccessible(true);
        return f;
    }
}
