package jp.co.milarix.backup.cloudapi.dropbox.standin;

import android.content.Context;
import android.text.Html;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

import standin.http.LoopbackHttpServer;
import standin.http.LoopbackTlsFront;

/**
 * Stands in for Dropbox (the v2 API that the served dropbox-core-sdk calls, pointed at the setting
 * {@code dropbox_api_host}). It keeps accounts with a quota and stores the folders and files it is
 * sent in memory: list_folder (and its continue), get_metadata, create_folder, delete, upload,
 * download, get_space_usage and get_current_account. Requests carry "Authorization: Bearer
 * &lt;token&gt;" with a token {@link #issueToken} gave; others get 401. Paths are matched without
 * case, as Dropbox does. It also serves the v1 SDK's sign-in page (/1/connect at www.dropbox.com,
 * where the SDK's sign-in screen sends the browser): a form that asks for the account; an account it
 * keeps is signed in and the browser is sent on to the app's address db-APP_KEY://1/connect with a
 * token pair (a token it issues and a secret), the account's uid and the state it was given; another
 * is refused on the form again. It serves https on loopback at port 443 (the SDK's URLs name no port,
 * so this needs the right to open it) with a certificate from the CA it is given, for localhost and
 * the service's hosts that the v1 stand-in reaches (the SDK trusts only its own list of CAs: whoever
 * runs it must put this CA there).
 */
public class DropboxServerStandIn extends LoopbackHttpServer {

    private static final class Account {
        final String name;
        final long quota;
        final String id;

        Account(String name, long quota, String id) {
            this.name = name;
            this.quota = quota;
            this.id = id;
        }
    }

    private static final class Entry {
        final String path;
        final boolean folder;
        final String id;
        long modified = System.currentTimeMillis();
        byte[] data = new byte[0];

        Entry(String path, boolean folder, String id) {
            this.path = path;
            this.folder = folder;
            this.id = id;
        }
    }

    private final int port;

    private final LoopbackTlsFront tls;

    private final SecureRandom random = new SecureRandom();

    private final Object lock = new Object();

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    private final Map<String, Account> tokens = new LinkedHashMap<String, Account>();

    /** Each account's entries by lower-case path. */
    private final Map<Account, Map<String, Entry>> entries = new LinkedHashMap<Account, Map<String, Entry>>();

    /**
     * @param context the app, whose {@code dropbox_api_host} names the host to serve; the SDK takes
     *     a bare host name and goes to its https port, 443
     */
    public DropboxServerStandIn(Context context, PrivateKey caKey, X509Certificate caCertificate) {
        this.port = 443;
        this.tls = new LoopbackTlsFront(caKey, caCertificate, this);
    }

    public void startServing() throws Exception {
        start();
        tls.start(port, "127.0.0.1", "www.dropbox.com", "api.dropboxapi.com", "content.dropboxapi.com");
    }

    public void stopServing() throws IOException {
        tls.stop();
        stop();
    }

    public void addAccount(String name, long quota) {
        synchronized (lock) {
            StringBuilder id = new StringBuilder("dbid:");
            while (id.length() < 40) {
                id.append(Integer.toHexString(random.nextInt(16)));
            }
            Account account = new Account(name, quota, id.toString());
            accounts.put(name, account);
            entries.put(account, new LinkedHashMap<String, Entry>());
        }
    }

    /** An access token of the account, as its sign-in would give it. */
    public String issueToken(String name) {
        synchronized (lock) {
            String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong());
            tokens.put(token, accounts.get(name));
            return token;
        }
    }

    /** Puts a file of the account at the path ("/a/b.zip"), and the folders above it, as its owner uploaded it at that time. */
    public void putFile(String name, String path, byte[] data, long modified) {
        synchronized (lock) {
            Map<String, Entry> files = entries.get(accounts.get(name));
            for (int slash = path.indexOf('/', 1); slash > 0; slash = path.indexOf('/', slash + 1)) {
                if (!files.containsKey(path.substring(0, slash).toLowerCase(Locale.US))) {
                    files.put(path.substring(0, slash).toLowerCase(Locale.US), new Entry(path.substring(0, slash), true, newId()));
                }
            }
            Entry file = new Entry(path, false, newId());
            file.data = data;
            file.modified = modified;
            files.put(path.toLowerCase(Locale.US), file);
        }
    }

    /** The data of the account's file at the path ("/a/b.zip"), or null. */
    public byte[] getFile(String name, String path) {
        synchronized (lock) {
            Entry e = entries.get(accounts.get(name)).get(path.toLowerCase(Locale.US));
            return e == null || e.folder ? null : e.data;
        }
    }

    @Override
    protected Response handle(Request request) throws IOException {
        synchronized (lock) {
            if ("/1/connect".equals(request.path)) {
                return connect(request.query);
            }
            String auth = request.header("Authorization");
            Account account = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (account == null) {
                return error(401, "invalid_access_token", null);
            }
            Map<String, Entry> files = entries.get(account);
            String route = request.path;
            Map<?, ?> arg = (Map<?, ?>) JSONValue.parse(request.header("Dropbox-API-Arg") != null
                    ? request.header("Dropbox-API-Arg") : request.bodyText());
            String path = arg == null || arg.get("path") == null ? "" : (String) arg.get("path");
            String key = path.toLowerCase(Locale.US);
            if ("/2/users/get_current_account".equals(route)) {
                return json(currentAccount(account));
            }
            if ("/2/users/get_space_usage".equals(route)) {
                JSONObject allocation = new JSONObject();
                allocation.put(".tag", "individual");
                allocation.put("allocated", account.quota);
                JSONObject usage = new JSONObject();
                usage.put("used", usage(files));
                usage.put("allocation", allocation);
                return json(usage);
            }
            if ("/2/files/list_folder".equals(route) || "/2/files/list_folder/continue".equals(route)) {
                if ("/2/files/list_folder/continue".equals(route)) {
                    key = ((String) arg.get("cursor")).substring(1);
                }
                if (!key.isEmpty() && (!files.containsKey(key) || !files.get(key).folder)) {
                    return pathError("path", "not_found");
                }
                JSONArray list = new JSONArray();
                for (Entry e : files.values()) {
                    if (parentOf(e.path).equalsIgnoreCase(key)) {
                        list.add(metadata(e, true));
                    }
                }
                JSONObject result = new JSONObject();
                result.put("entries", list);
                result.put("cursor", "c" + key);
                result.put("has_more", false);
                return json(result);
            }
            if ("/2/files/get_metadata".equals(route)) {
                return files.containsKey(key) ? json(metadata(files.get(key), true)) : pathError("path", "not_found");
            }
            if ("/2/files/create_folder".equals(route)) {
                if (files.containsKey(key)) {
                    return pathError("path", "conflict/" + (files.get(key).folder ? "folder" : "file"));
                }
                if (!parentExists(files, path)) {
                    return pathError("path", "not_found");
                }
                Entry folder = new Entry(path, true, newId());
                files.put(key, folder);
                return json(metadata(folder, false));
            }
            if ("/2/files/delete".equals(route)) {
                Entry e = files.get(key);
                if (e == null) {
                    return pathError("path_lookup", "not_found");
                }
                for (String k : new ArrayList<String>(files.keySet())) {
                    if (k.equals(key) || k.startsWith(key + "/")) {
                        files.remove(k);
                    }
                }
                return json(metadata(e, true));
            }
            if ("/2/files/upload".equals(route)) {
                if (!parentExists(files, path)) {
                    return pathError("path", "not_found");
                }
                Entry old = files.get(key);
                if (usage(files) - (old == null ? 0 : old.data.length) + request.body.length > account.quota) {
                    JSONObject reason = new JSONObject();
                    reason.put(".tag", "insufficient_space");
                    JSONObject err = new JSONObject();
                    err.put(".tag", "path");
                    err.put("reason", reason);
                    err.put("upload_session_id", "");
                    return error(409, "path/insufficient_space/", err);
                }
                Entry file = new Entry(path, false, old == null ? newId() : old.id);
                file.data = request.body;
                files.put(key, file);
                return json(metadata(file, false));
            }
            if ("/2/files/download".equals(route)) {
                Entry e = files.get(key);
                if (e == null || e.folder) {
                    return pathError("path", "not_found");
                }
                Response response = new Response(200, "application/octet-stream", e.data);
                StringBuilder header = new StringBuilder();
                for (char c : metadata(e, false).toJSONString().toCharArray()) {
                    header.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
                }
                response.headers.put("Dropbox-API-Result", header.toString());
                return response;
            }
        }
        return Response.text(400, "text/plain", "Unknown API function: " + request.path);
    }

    /** The v1 sign-in page (k: the app key, state: the SDK's), and its answer when the form gives an account. */
    private Response connect(Map<String, String> query) throws IOException {
        String typed = query.get("account");
        if (typed != null && accounts.containsKey(typed)) {
            Response back = new Response(302, null, null);
            back.headers.put("Location", "db-" + query.get("k") + "://1/connect?oauth_token=" + issueToken(typed)
                    + "&oauth_token_secret=" + Long.toHexString(random.nextLong() & Long.MAX_VALUE)
                    + "&uid=" + URLEncoder.encode(accounts.get(typed).id, "UTF-8")
                    + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
            return back;
        }
        return Response.text(200, "text/html; charset=UTF-8", "<html><body><h1>Sign in to Dropbox</h1>"
                + (typed == null ? "" : "<p>The account " + Html.escapeHtml(typed) + " can't sign in here.</p>")
                + "<form action=\"https://www.dropbox.com/1/connect\">"
                + "<input type=\"hidden\" name=\"k\" value=\"" + Html.escapeHtml(String.valueOf(query.get("k"))) + "\">"
                + "<input type=\"hidden\" name=\"state\" value=\"" + Html.escapeHtml(String.valueOf(query.get("state"))) + "\">"
                + "<p>Account <input name=\"account\"></p><input type=\"submit\" value=\"Sign in\"></form></body></html>");
    }

    private static boolean parentExists(Map<String, Entry> files, String path) {
        String parent = parentOf(path).toLowerCase(Locale.US);
        return parent.isEmpty() || files.containsKey(parent) && files.get(parent).folder;
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "" : path.substring(0, slash);
    }

    private static long usage(Map<String, Entry> files) {
        long sum = 0;
        for (Entry e : files.values()) {
            sum += e.data.length;
        }
        return sum;
    }

    private String newId() {
        return "id:" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static JSONObject metadata(Entry e, boolean tagged) {
        JSONObject json = new JSONObject();
        if (tagged) {
            json.put(".tag", e.folder ? "folder" : "file");
        }
        json.put("name", e.path.substring(e.path.lastIndexOf('/') + 1));
        json.put("id", e.id);
        json.put("path_lower", e.path.toLowerCase(Locale.US));
        json.put("path_display", e.path);
        if (!e.folder) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            json.put("client_modified", format.format(new Date(e.modified)));
            json.put("server_modified", format.format(new Date(e.modified)));
            json.put("rev", String.format("%09x", e.modified & 0xfffffffffL));
            json.put("size", (long) e.data.length);
        }
        return json;
    }

    private static JSONObject currentAccount(Account account) {
        JSONObject name = new JSONObject();
        name.put("given_name", account.name);
        name.put("surname", "");
        name.put("familiar_name", account.name);
        name.put("display_name", account.name);
        name.put("abbreviated_name", account.name.substring(0, 1));
        JSONObject type = new JSONObject();
        type.put(".tag", "basic");
        JSONObject json = new JSONObject();
        json.put("account_id", account.id);
        json.put("name", name);
        json.put("email", account.name);
        json.put("email_verified", true);
        json.put("disabled", false);
        json.put("locale", "ja");
        json.put("referral_link", "https://localhost/referrals/" + account.id.substring(5));
        json.put("is_paired", false);
        json.put("account_type", type);
        JSONObject root = new JSONObject();
        root.put(".tag", "user");
        root.put("root_namespace_id", "1");
        root.put("home_namespace_id", "1");
        json.put("root_info", root);
        return json;
    }

    /** A route's 409 error: {".tag": tag, tag: {".tag": reason}}; a reason "conflict/folder" holds {".tag": "folder"} as "conflict". */
    private static Response pathError(String tag, String reason) {
        String[] reasons = reason.split("/");
        JSONObject inner = new JSONObject();
        inner.put(".tag", reasons[0]);
        if (reasons.length > 1) {
            JSONObject detail = new JSONObject();
            detail.put(".tag", reasons[1]);
            inner.put(reasons[0], detail);
        }
        JSONObject err = new JSONObject();
        err.put(".tag", tag);
        err.put(tag, inner);
        return error(409, tag + "/" + reason + "/", err);
    }

    private static Response error(int status, String summary, JSONObject err) {
        JSONObject json = new JSONObject();
        json.put("error_summary", summary);
        if (err == null) {
            err = new JSONObject();
            err.put(".tag", summary);
        }
        json.put("error", err);
        return json(status, json);
    }

    private static Response json(Object json) {
        return json(200, json);
    }

    private static Response json(int status, Object json) {
        return Response.text(status, "application/json", JSONValue.toJSONString(json));
    }

    /** An object whose fields keep the order they are put in: the SDK reads a ".tag" only as the first field. */
    private static final class JSONObject extends LinkedHashMap<String, Object> {
        String toJSONString() {
            return JSONValue.toJSONString(this);
        }
    }
}
