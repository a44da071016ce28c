package jp.co.milarix.backup.c2dm.standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.LoopbackHttpServer;

/**
 * Stand-in for the app's own push server (c2dm.Setup's server), which is gone with the C2DM push
 * service. On loopback it keeps the bookmarks sent to a device under a hash id and hands them out
 * at /API?hashid= as a JSON array of {title, url}; /register and /unregister keep the device
 * registration ids posted as devregid. Point the app at it with the push setting
 * Setup.KEY_SERVER_URL (Prefs) = getUrl().
 */
public final class BookmarkServerStandIn extends LoopbackHttpServer {

    private final Map<String, JSONArray> bookmarks = new HashMap<String, JSONArray>();
    private final Set<String> registered = Collections.synchronizedSet(new TreeSet<String>());
    private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());

    /** Keeps a bookmark for the device's message with the hash id. */
    public synchronized void addBookmark(String hashId, String title, String url) throws JSONException {
        JSONArray list = bookmarks.get(hashId);
        if (list == null) {
            list = new JSONArray();
            bookmarks.put(hashId, list);
        }
        list.put(new JSONObject().put("title", title).put("url", url));
    }

    /** The hash ids whose bookmarks were fetched, in order. */
    public List<String> getFetched() {
        return fetched;
    }

    public Set<String> getRegistered() {
        return registered;
    }

    @Override
    protected synchronized Response handle(Request request) throws IOException {
        if ("/API".equals(request.path)) {
            String hashId = request.query.get("hashid");
            JSONArray list = bookmarks.get(hashId);
            if (list == null) {
                return Response.text(404, "text/plain", "not found");
            }
            fetched.add(hashId);
            return Response.text(200, "application/json", list.toString());
        } else if ("/register".equals(request.path) || "/unregister".equals(request.path)) {
            String id = formValue(request.bodyText(), "devregid");
            if (id == null) {
                return Response.text(400, "text/plain", "no devregid");
            }
            if ("/register".equals(request.path)) {
                registered.add(id);
            } else {
                registered.remove(id);
            }
            return Response.text(200, "text/plain", "OK");
        }
        return Response.text(404, "text/plain", "not found");
    }

    private static String formValue(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
