package jp.co.milarix.backup.api.help;

import android.content.Context;

import jp.co.milarix.backup.StandIns;
import jp.co.milarix.backup.api.help.standin.WebPageServerStandIn;

/**
 * Starts the web pages stand-in at the port of {@code web_page_authority} and makes this JVM's
 * https clients (HttpsURLConnection and Apache's shared factory, which HelpClient uses) trust it.
 */
public final class WebPages {

    private WebPages() {
    }

    public static WebPageServerStandIn start(Context context) throws Exception {
        WebPageServerStandIn server = new WebPageServerStandIn(context);
        server.startTls();
        StandIns.trust("web", server.getCertificate());
        return server;
    }

    public static void stop(WebPageServerStandIn server) throws Exception {
        if (server != null) {
            server.stop();
            StandIns.untrust("web");
        }
    }
}
