package jp.co.milarix.backup.ui.activities;

import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.api.jscloud.standin.JsCloudServerStandIn;
import jp.co.milarix.backup.cloudapi.sugarsync.standin.SugarSyncServerStandIn;
import jp.co.milarix.backup.util.MultiCloudUtil2;

/**
 * The loopback stand-ins of the cloud-management server and the storage services, at the
 * addresses the app's settings name. Their https certificates come from the test CA
 * (src/test/resources/standin/ca.p12), which this JVM's https clients are made to trust here;
 * the Dropbox SDK, which trusts only its own list, reads it from the test resource trusted-certs.raw.
 */
final class CloudServers {

    final JsCloudServerStandIn cloud;

    final SugarSyncServerStandIn sugarSync;

    private final SSLSocketFactory previousDefault;

    private final SSLSocketFactory previousApache;

    CloudServers(Context app) throws Exception {
        KeyStore ca = KeyStore.getInstance("PKCS12");
        try (InputStream in = CloudServers.class.getResourceAsStream("/standin/ca.p12")) {
            ca.load(in, "standin".toCharArray());
        }
        X509Certificate caCertificate = (X509Certificate) ca.getCertificate("ca");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", caCertificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        previousDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Apache's client shares one factory
        org.apache.http.conn.ssl.SSLSocketFactory shared = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        previousApache = (SSLSocketFactory) apacheFactory().get(shared);
        apacheFactory().set(shared, ssl.getSocketFactory());

        // A process opens its databases once: MultiCloudUtil2 keeps the handle it took when loaded,
        // which here would be the one of the test before.
        Field db = MultiCloudUtil2.class.getDeclaredField("dbHelper");
        db.setAccessible(true);
        db.set(null, BackupDbOpenHelper.getDatabase(false));

        cloud = new JsCloudServerStandIn(app, (PrivateKey) ca.getKey("ca", "standin".toCharArray()), caCertificate);
        cloud.startServing();
        sugarSync = new SugarSyncServerStandIn(app);
        sugarSync.startServing();
    }

    void stop() throws Exception {
        cloud.stopServing();
        sugarSync.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousDefault);
        apacheFactory().set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), previousApache);
    }

    private static Field apacheFactory() throws Exception {
        Field f = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
        f.setAccessible(true);
        return f;
    }
}
