package jp.co.milarix.backup.ui.activities;

import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.StandIns;
import jp.co.milarix.backup.api.jscloud.standin.JsCloudServerStandIn;
import jp.co.milarix.backup.cloudapi.dropbox.standin.DropboxServerStandIn;
import jp.co.milarix.backup.cloudapi.google.standin.GoogleDriveServerStandIn;
import jp.co.milarix.backup.cloudapi.sugarsync.standin.SugarSyncServerStandIn;
import jp.co.milarix.backup.util.MultiCloudUtil2;

/**
 * The loopback stand-ins of the cloud-management server and the storage services, at the
 * addresses the app's settings name. Their https certificates come from the test CA
 * (src/test/resources/standin/ca.p12), which this JVM's https clients are made to trust here;
 * the Dropbox SDK, which trusts only its own list, reads it from the test resource trusted-certs.raw.
 */
public final class CloudServers {

    public final JsCloudServerStandIn cloud;

    public final SugarSyncServerStandIn sugarSync;

    public final GoogleDriveServerStandIn google;

    public final DropboxServerStandIn dropbox;

    public CloudServers(Context app) throws Exception {
        KeyStore ca = KeyStore.getInstance("PKCS12");
        try (InputStream in = CloudServers.class.getResourceAsStream("/standin/ca.p12")) {
            ca.load(in, "standin".toCharArray());
        }
        X509Certificate caCertificate = (X509Certificate) ca.getCertificate("ca");
        StandIns.trust("ca", caCertificate);

        // A process opens its databases once: MultiCloudUtil2 keeps the handle it took when loaded,
        // which here would be the one of the test before.
        Field db = MultiCloudUtil2.class.getDeclaredField("dbHelper");
        db.setAccessible(true);
        db.set(null, BackupDbOpenHelper.getDatabase(false));

        PrivateKey caKey = (PrivateKey) ca.getKey("ca", "standin".toCharArray());
        cloud = new JsCloudServerStandIn(app, caKey, caCertificate);
        cloud.startServing();
        sugarSync = new SugarSyncServerStandIn(app);
        sugarSync.startServing();
        google = new GoogleDriveServerStandIn(app, caKey, caCertificate);
        google.startServing();
        dropbox = new DropboxServerStandIn(app, caKey, caCertificate);
        dropbox.startServing();
    }

    public void stop() throws Exception {
        cloud.stopServing();
        sugarSync.stop();
        google.stopServing();
        dropbox.stopServing();
        StandIns.untrust("ca");
    }
}
