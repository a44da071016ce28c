package jp.co.milarix.backup;

import android.app.Application;
import android.content.pm.PackageManager;

import com.quatefen.dprofiler.standin.ProfilerServerStandIn;

import net.talterel.sdk.standin.AdServerStandIn;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jp.co.milarix.backup.api.help.WebPages;
import jp.co.milarix.backup.api.help.standin.WebPageServerStandIn;
import jp.co.milarix.backup.c2dm.Prefs;
import jp.co.milarix.backup.c2dm.Setup;
import jp.co.milarix.backup.c2dm.standin.BookmarkServerStandIn;
import jp.co.milarix.backup.pc.PcSteps;
import jp.co.milarix.backup.process.indexserver.standin.IndexServerStandIn;
import jp.co.milarix.backup.service.Js3Phone;
import jp.co.milarix.backup.ui.activities.CloudServers;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;

/**
 * The loopback stand-ins (stubs/) of the servers the app's settings name, as AppStarter starts them
 * for each run: JS3 ({@code js3_authority}), the cloud-management server ({@code jscloud_root}) with
 * SugarSync, Google Drive and Dropbox (as {@code ui.activities.CloudServers} starts them), the
 * dprofiler and talterel servers, the push (bookmark) server, which the push setting
 * {@code Setup.KEY_SERVER_URL} is pointed at, and with {@code -Dwebpages=true} the web pages
 * ({@code web_page_authority}: no ad-stop page, so the profiling SDK may run; its licence pages
 * refuse, so the app's availability check closes the app). The phone gets its Wi-Fi, with the PC of
 * the pc: steps on it ({@code pc.PcSteps}). Each storage stand-in has the account {@link #USER}
 * (password {@link #PASSWORD} on SugarSync; Google's and Dropbox's sign-in pages sign it in).
 * <p>
 * {@link #trust} is the one place where the tests' helpers make this JVM's https clients
 * (HttpsURLConnection's default and Apache's shared factory) trust a stand-in's certificate; what
 * is trusted adds up, so that all the stand-ins of a run are trusted together.
 */
public final class StandIns {

    public static final String USER = "user@example.com";
    public static final String PASSWORD = "secret";

    private static final Map<String, X509Certificate> TRUSTED = new LinkedHashMap<>();
    private static SSLSocketFactory previousDefault;
    private static SSLSocketFactory previousApache;

    private final Js3ServerStandIn js3;
    private final CloudServers cloud;
    private final WebPageServerStandIn web;
    private final ProfilerServerStandIn profiler = new ProfilerServerStandIn();
    private final AdServerStandIn ads = new AdServerStandIn();
    private final BookmarkServerStandIn bookmarks = new BookmarkServerStandIn();
    /** How many of the JS3 stand-in's mails were handed out by {@link #newMails}. */
    private int mailsRead;
    private final IndexServerStandIn index = new IndexServerStandIn();

    private StandIns(Application app) throws Exception {
        js3 = Js3Phone.startJs3(app);
        awaitFree(port(app.getString(R.string.jscloud_root)), port(app.getString(R.string.sugarsync_api_root)),
                port(app.getString(R.string.google_api_root)), 443, port(app.getString(R.string.dprofiler_server_sdk_url)),
                port(app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("ADC_SERVER_URL")));
        cloud = new CloudServers(app);
        cloud.sugarSync.addUser(USER, PASSWORD, 5L << 30);
        cloud.google.addAccount(USER, 15L << 30);
        cloud.cloud.setSignIn("com.google.drive", USER, cloud.google::issueToken);
        cloud.dropbox.addAccount(USER, 2L << 30);
        cloud.cloud.setSignIn("com.dropbox", USER, cloud.dropbox::issueToken);
        // its licence page refuses, so the app's availability check closes the app: only when asked for
        web = Boolean.getBoolean("webpages") ? WebPages.start(app) : null;
        profiler.start(URI.create(app.getString(R.string.dprofiler_server_sdk_url)).getPort());
        ads.start(app);
        bookmarks.start();
        Prefs.get(app).edit().putString(Setup.KEY_SERVER_URL, bookmarks.getUrl()).commit();
        awaitFree(port(app.getString(R.string.indexsv_root)));
        index.start(port(app.getString(R.string.indexsv_root)));
        index.addUser(USER, PASSWORD);
        // the phone's Wi-Fi, with the PC of the pc: steps on it
        PcSteps.network(app);
    }

    private static int port(String url) {
        return URI.create(url).getPort();
    }

    /** Waits (3 minutes at most) until the ports are free: another run on this machine (a test) may hold them. */
    private static void awaitFree(int... ports) throws Exception {
        long until = System.currentTimeMillis() + 180000L;
        for (int port : ports) {
            while (true) {
                try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
                    break;
                } catch (BindException taken) {
                    if (System.currentTimeMillis() > until) {
                        throw taken;
                    }
                    Thread.sleep(500);
                }
            }
        }
    }

    /** Starts the stand-ins at the addresses of the app's settings and trusts them. */
    public static StandIns start(Application app) throws Exception {
        StandIns s = new StandIns(app);
        System.out.println("== stand-ins: JS3 " + app.getString(R.string.js3_authority) + ", cloud "
                + app.getString(R.string.jscloud_root) + ", SugarSync " + app.getString(R.string.sugarsync_api_root)
                + ", Google " + app.getString(R.string.google_api_root) + ", Dropbox " + app.getString(R.string.dropbox_api_host)
                + (s.web == null ? "" : ", web pages " + app.getString(R.string.web_page_authority)) + ", dprofiler " + s.profiler.getUrl()
                + ", talterel " + app.getPackageManager().getApplicationInfo(app.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("ADC_SERVER_URL")
                + ", push " + s.bookmarks.getUrl() + ", index " + app.getString(R.string.indexsv_root) + " (account " + USER + " / " + PASSWORD + ")");
        return s;
    }

    /** Gives the push stand-in a bookmark to serve for a push message's hash id. */
    public void addBookmark(String hashId, String title, String url) throws Exception {
        bookmarks.addBookmark(hashId, title, url);
    }

    /** Gives the Google Drive stand-in a file of the account at the path from its root ("jsbackup/X.zip"). */
    public void putGoogleFile(String path, byte[] data) {
        cloud.google.putFile(USER, path, data);
    }

    /** Puts a file into the Dropbox account's folders, as the account's owner uploaded it at that time. */
    public void putDropboxFile(String path, byte[] data, long modified) {
        cloud.dropbox.putFile(USER, path, data, modified);
    }

    /** The mails that the stand-ins sent since the last call (JS3's: address, what it asks, token). */
    public java.util.List<String[]> newMails() {
        java.util.List<String[]> all = js3.getMails();
        java.util.List<String[]> added = all.subList(mailsRead, all.size());
        mailsRead = all.size();
        return added;
    }

    /** Prints what the stand-ins that keep their requests were asked, and stops them all. */
    public void stop() throws Exception {
        StringBuilder asked = new StringBuilder();
        for (String path : new String[] { "/getUserID", "/setting", "/sendData", "/deviceToken", "/notifyResult", "/deviceAttributes" }) {
            asked.append(profiler.received(path).isEmpty() ? "" : " " + path + " x" + profiler.received(path).size());
        }
        System.out.println("== dprofiler stand-in was asked:" + asked + (web == null ? "" : "\n== web pages stand-in was asked: "
                + web.getRequestedPaths()) + "\n== talterel stand-in was asked for ads " + ads.getListRequests().size()
                + " times\n== push stand-in: registered " + bookmarks.getRegistered() + ", fetched " + bookmarks.getFetched());
        for (String user : index.getUsers()) {
            System.out.println("== index stand-in: " + user + " has " + index.getResultUids(user).size() + " backup results, "
                    + index.count(user, "log_data") + " index log rows");
        }
        System.out.println("== index stand-in was asked: " + index.getAsked());
        index.stop();
        bookmarks.stop();
        ads.stop();
        profiler.stop();
        WebPages.stop(web);
        cloud.stop();
        Js3Phone.stopJs3(js3);
    }

    /** Makes this JVM's https clients trust the certificate (under the alias) besides those trusted here before. */
    public static synchronized void trust(String alias, X509Certificate certificate) throws Exception {
        if (TRUSTED.isEmpty()) {
            previousDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
            previousApache = (SSLSocketFactory) apacheFactory().get(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
        }
        TRUSTED.put(alias, certificate);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        for (Map.Entry<String, X509Certificate> e : TRUSTED.entrySet()) {
            trust.setCertificateEntry(e.getKey(), e.getValue());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        install(ssl.getSocketFactory(), ssl.getSocketFactory());
    }

    /** No longer trusts the certificate of the alias; with none left, the clients trust as before. */
    public static synchronized void untrust(String alias) throws Exception {
        if (TRUSTED.remove(alias) == null) {
            return;
        }
        if (TRUSTED.isEmpty()) {
            install(previousDefault, previousApache);
        } else {
            Map.Entry<String, X509Certificate> other = TRUSTED.entrySet().iterator().next();
            trust(other.getKey(), other.getValue());
        }
    }

    private static void install(SSLSocketFactory factory, SSLSocketFactory apache) throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        // Apache's client shares one factory
        apacheFactory().set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), apache);
    }

    private static Field apacheFactory() throws Exception {
        Field f = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
        f.setAccessible(true);
        return f;
    }
}
