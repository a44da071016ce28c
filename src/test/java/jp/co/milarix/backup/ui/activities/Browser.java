package jp.co.milarix.backup.ui.activities;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the browser for the sign-in pages of the cloud-management server (Robolectric's WebView
 * loads nothing and runs no script): it fetches a page, and runs the one call those pages make,
 * jsmanage.onAuthorized(devid, token), on the interface the screen gave its WebView.
 */
final class Browser {

    private static final Pattern AUTHORIZED = Pattern.compile("jsmanage\\.onAuthorized\\(\"([^\"]*)\", \"([^\"]*)\"\\)");

    private Browser() {
    }

    /** The page at the address: its text, or for a redirect the address it sends on to. */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            if (c.getResponseCode() / 100 == 3) {
                return c.getHeaderField("Location");
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    private static final Pattern FORM = Pattern.compile("action=\"([^\"]*)\".*name=\"session\" value=\"([^\"]*)\"");

    /** Where the sign-in form of the page at the address goes when it is sent. */
    static String form(String pageUrl) throws Exception {
        Matcher m = FORM.matcher(get(pageUrl));
        if (!m.find()) {
            throw new AssertionError("no sign-in form at " + pageUrl);
        }
        return m.group(1) + "?session=" + m.group(2);
    }

    /** Shows the page the WebView was sent to and runs its script. */
    static void run(WebView view) throws Exception {
        String page = get(shadowOf(view).getLastLoadedUrl());
        Matcher m = AUTHORIZED.matcher(page);
        if (!m.find()) {
            throw new AssertionError("no sign-in answer on " + shadowOf(view).getLastLoadedUrl() + ": " + page);
        }
        Object jsmanage = shadowOf(view).getJavascriptInterface("jsmanage");
        Method onAuthorized = jsmanage.getClass().getDeclaredMethod("onAuthorized", String.class, String.class);
        onAuthorized.setAccessible(true);
        onAuthorized.invoke(jsmanage, m.group(1), m.group(2));
    }
}
