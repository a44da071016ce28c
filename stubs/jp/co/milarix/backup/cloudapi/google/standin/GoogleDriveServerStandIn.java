package jp.co.milarix.backup.cloudapi.google.standin;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import jp.co.milarix.backup.R;
import standin.http.LoopbackHttpServer;
import standin.http.LoopbackTlsFront;

/**
 * Stands in for Google Drive (the v2 REST API that the app's {@code GoogleCloudApi} calls at the
 * setting {@code google_api_root}). It keeps accounts with a quota and stores the folders and
 * files it is sent in memory: listing a folder's children ({@code q='<id>' in parents}), creating
 * a folder, uploading a file (multipart/related), a file's metadata with its download address,
 * the download, deleting, and {@code about} (account name, quota and usage). Requests carry
 * "Authorization: OAuth &lt;token&gt;" with a token {@link #issueToken} gave; others get 401.
 * <p>
 * The same accounts and files also answer at Google's old fixed addresses, which the older screens'
 * code names (the test JVM's hosts file points accounts.google.com, www.googleapis.com and
 * docs.google.com at 127.0.0.2, where this serves https on port 443 with a certificate from the CA
 * it is given): the OAuth 2.0 sign-in page {@code /o/oauth2/auth} (a plain form that asks for the
 * account and refuses one it doesn't keep; the page it signs in to has the title "Success
 * code=CODE", as Google's out-of-band sign-in had), {@code /o/oauth2/token} (a code or a refresh
 * token for an access token of the account), {@code /oauth2/v2/userinfo} (the account's e-mail
 * address), and of the Documents List feeds (GData 3.0) those that the older code reads: the
 * folders {@code /feeds/default/private/full/-/folder}, a folder's {@code folder:ID/contents}, a
 * file's entry {@code /feeds/default/private/full/ID} (its content address {@code /uc?id=ID}) and the
 * download {@code /uc?id=ID}.
 */
public class GoogleDriveServerStandIn extends LoopbackHttpServer {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private static final String FOLDER = "application/vnd.google-apps.folder";

    private static final Pattern IN_PARENTS = Pattern.compile("'([^']*)' in parents");

    private static final class Account {
        final String name;
        final long quota;

        Account(String name, long quota) {
            this.name = name;
            this.quota = quota;
        }
    }

    private static final class Item {
        final String id;
        final Account owner;
        final String title;
        final String mimeType;
        final String parent;
        final long modified = System.currentTimeMillis();
        byte[] data = new byte[0];

        Item(String id, Account owner, String title, String mimeType, String parent) {
            this.id = id;
            this.owner = owner;
            this.title = title;
            this.mimeType = mimeType;
            this.parent = parent;
        }
    }

    private final String root;

    private final int port;

    private final SecureRandom random = new SecureRandom();

    private final Object lock = new Object();

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    private final Map<String, Account> tokens = new LinkedHashMap<String, Account>();

    private final Map<String, Item> items = new LinkedHashMap<String, Item>();

    /** The sign-in's codes and the refresh tokens, each of its account. */
    private final Map<String, Account> codes = new LinkedHashMap<String, Account>();

    private final Map<String, Account> refreshTokens = new LinkedHashMap<String, Account>();

    private final LoopbackTlsFront tls;

    /** @param context the app, whose {@code google_api_root} names the address to serve */
    public GoogleDriveServerStandIn(Context context, PrivateKey caKey, X509Certificate caCertificate) {
        String r = context.getString(R.string.google_api_root);
        this.root = r.endsWith("/") ? r.substring(0, r.length() - 1) : r;
        this.port = Uri.parse(root).getPort();
        this.tls = new LoopbackTlsFront(caKey, caCertificate, this);
    }

    /** Listens at the port of {@code google_api_root}, and with https at 127.0.0.2:443 for Google's old hosts. */
    public void startServing() throws Exception {
        start(port);
        tls.start(443, "127.0.0.2", "accounts.google.com", "www.googleapis.com", "docs.google.com");
    }

    public void stopServing() throws IOException {
        tls.stop();
        stop();
    }

    public void addAccount(String name, long quota) {
        synchronized (lock) {
            accounts.put(name, new Account(name, quota));
        }
    }

    /** An access token of the account, as its sign-in would give it. */
    public String issueToken(String name) {
        synchronized (lock) {
            String token = "ya29." + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            tokens.put(token, accounts.get(name));
            return token;
        }
    }

    /** The data of the account's file at the path from its root ("a/b/c.zip"), or null. */
    public byte[] getFile(String name, String path) {
        synchronized (lock) {
            String parent = "root";
            Item found = null;
            for (String title : path.split("/")) {
                found = null;
                for (Item item : items.values()) {
                    if (item.owner == accounts.get(name) && item.parent.equals(parent) && item.title.equals(title)) {
                        found = item;
                    }
                }
                if (found == null) {
                    return null;
                }
                parent = found.id;
            }
            return found.data;
        }
    }

    /** Puts a file of the account at the path from its root ("a/b.zip"), making its folders. */
    public void putFile(String name, String path, byte[] data) {
        synchronized (lock) {
            String parent = "root";
            String[] titles = path.split("/");
            for (int i = 0; i < titles.length; i++) {
                Item found = null;
                for (Item item : items.values()) {
                    if (item.owner == accounts.get(name) && item.parent.equals(parent) && item.title.equals(titles[i])) {
                        found = item;
                    }
                }
                if (found == null) {
                    JSONObject meta = new JSONObject();
                    meta.put("title", titles[i]);
                    JSONObject p = new JSONObject();
                    p.put("id", parent);
                    JSONArray parents = new JSONArray();
                    parents.add(p);
                    meta.put("parents", parents);
                    found = add(accounts.get(name), meta, i < titles.length - 1 ? FOLDER : "application/octet-stream");
                }
                if (i == titles.length - 1) {
                    found.data = data;
                }
                parent = found.id;
            }
        }
    }

    @Override
    protected Response handle(Request request) throws IOException {
        synchronized (lock) {
            String path = request.path;
            if (path.startsWith("/o/oauth2/") || path.equals("/oauth2/v2/userinfo")) {
                return signIn(request);
            }
            String auth = request.header("Authorization");
            Account account = auth == null ? null : tokens.get(auth.replaceFirst("^OAuth ", ""));
            if (account == null) {
                return status(401);
            }
            if (path.startsWith("/feeds/") || path.equals("/uc")) {
                return feed(account, request);
            }
            if ("/drive/v2/about".equals(path)) {
                JSONObject about = new JSONObject();
                about.put("name", account.name);
                about.put("quotaType", "LIMITED");
                about.put("quotaBytesTotal", String.valueOf(account.quota));
                about.put("quotaBytesUsedAggregate", String.valueOf(usage(account)));
                return json(about);
            }
            if ("/drive/v2/files".equals(path) && "GET".equals(request.method)) {
                Matcher m = IN_PARENTS.matcher(String.valueOf(request.query.get("q")));
                String parent = m.find() ? m.group(1) : "root";
                JSONArray list = new JSONArray();
                for (Item item : items.values()) {
                    if (item.owner == account && item.parent.equals(parent)) {
                        list.add(toJson(item));
                    }
                }
                JSONObject result = new JSONObject();
                result.put("items", list);
                return json(result);
            }
            if ("/drive/v2/files".equals(path) && "POST".equals(request.method)) {
                JSONObject meta = (JSONObject) JSONValue.parse(request.bodyText());
                if (meta == null || !FOLDER.equals(meta.get("mimeType"))) {
                    return status(400);
                }
                return json(toJson(add(account, meta, FOLDER)));
            }
            if ("/upload/drive/v2/files".equals(path) && "POST".equals(request.method)) {
                return upload(account, request);
            }
            Item item = null;
            for (String prefix : new String[] {"/drive/v2/files/", "/download/"}) {
                if (path.startsWith(prefix)) {
                    item = items.get(path.substring(prefix.length()));
                }
            }
            if (item == null || item.owner != account) {
                return status(404);
            }
            if ("DELETE".equals(request.method)) {
                delete(item);
                return status(204);
            }
            if (path.startsWith("/download/")) {
                return new Response(200, item.mimeType, item.data);
            }
            return json(toJson(item));
        }
    }

    /**
     * Google's OAuth 2.0 sign-in for an installed app (out of band): the page asks for the account,
     * the page it signs in to carries the code in its title, and the code or a refresh token gives
     * an access token; the user info names the account of an access token.
     */
    private Response signIn(Request request) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>(request.query);
        for (String pair : request.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if ("/o/oauth2/auth".equals(request.path)) {
            return signInPage(null);
        }
        if ("/o/oauth2/approval".equals(request.path)) {
            Account account = accounts.get(form.get("account"));
            if (account == null) {
                return signInPage("The account " + form.get("account") + " can't sign in here.");
            }
            String code = "4/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            codes.put(code, account);
            return Response.text(200, "text/html; charset=UTF-8", "<html><head><title>Success code=" + code
                    + "</title></head><body><p>Signed in as " + android.text.Html.escapeHtml(account.name) + ".</p></body></html>");
        }
        if ("/o/oauth2/token".equals(request.path)) {
            Account account = "authorization_code".equals(form.get("grant_type")) ? codes.remove(form.get("code"))
                    : "refresh_token".equals(form.get("grant_type")) ? refreshTokens.get(form.get("refresh_token")) : null;
            JSONObject json = new JSONObject();
            if (account == null) {
                json.put("error", "invalid_grant");
                return Response.text(400, "application/json; charset=UTF-8", json.toJSONString());
            }
            json.put("access_token", issueToken(account.name));
            json.put("token_type", "Bearer");
            json.put("expires_in", 3600);
            if ("authorization_code".equals(form.get("grant_type"))) {
                String refresh = "1/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                refreshTokens.put(refresh, account);
                json.put("refresh_token", refresh);
            }
            return json(json);
        }
        Account account = tokens.get(form.get("access_token"));
        JSONObject json = new JSONObject();
        if (account == null || !"/oauth2/v2/userinfo".equals(request.path)) {
            json.put("error", "invalid_token");
            return Response.text(401, "application/json; charset=UTF-8", json.toJSONString());
        }
        json.put("email", account.name);
        json.put("verified_email", true);
        return json(json);
    }

    /** The sign-in page: its form, after the message of a refusal where there is one. */
    private static Response signInPage(String refusal) {
        return Response.text(200, "text/html; charset=UTF-8", "<html><head><title>Sign in - Google Accounts</title></head><body>"
                + (refusal == null ? "" : "<p>" + android.text.Html.escapeHtml(refusal) + "</p>")
                + "<form action=\"/o/oauth2/approval\"><p>Account <input name=\"account\"></p>"
                + "<input type=\"submit\" value=\"Sign in\"></form></body></html>");
    }

    /**
     * The Documents List feeds (GData 3.0) of the account's folders and files, as the older code reads
     * them, and a file's download.
     */
    private Response feed(Account account, Request request) {
        String path = request.path;
        String full = "/feeds/default/private/full/";
        if (path.equals("/uc")) {
            Item item = items.get(request.query.get("id"));
            if (item == null || item.owner != account || FOLDER.equals(item.mimeType)) {
                return status(404);
            }
            return new Response(200, "application/zip", item.data);
        }
        if (!path.startsWith(full)) {
            return status(404);
        }
        String id = path.substring(full.length());
        StringBuilder entries = new StringBuilder();
        if (id.equals("-/folder")) {
            for (Item item : items.values()) {
                if (item.owner == account && FOLDER.equals(item.mimeType)) {
                    entries.append(entry(item));
                }
            }
        } else if (id.startsWith("folder:") && id.endsWith("/contents")) {
            String folder = id.substring("folder:".length(), id.length() - "/contents".length());
            for (Item item : items.values()) {
                if (item.owner == account && item.parent.equals(folder)) {
                    entries.append(entry(item));
                }
            }
        } else {
            Item item = items.get(id.replaceFirst("^(file|folder):", ""));
            if (item == null || item.owner != account) {
                return status(404);
            }
            return Response.text(200, "application/atom+xml; charset=UTF-8", "<?xml version='1.0' encoding='UTF-8'?>"
                    + entry(item).replaceFirst("<entry ", "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005' xmlns:docs='http://schemas.google.com/docs/2007' "));
        }
        return Response.text(200, "application/atom+xml; charset=UTF-8", "<?xml version='1.0' encoding='UTF-8'?>"
                + "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005' xmlns:docs='http://schemas.google.com/docs/2007'>"
                + "<title>Available Documents - " + xml(account.name) + "</title>" + entries + "</feed>");
    }

    /** An item's Atom entry: a folder or a file (its resource id, size, links and content address). */
    private String entry(Item item) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String kind = FOLDER.equals(item.mimeType) ? "folder" : "file";
        String self = "https://docs.google.com/feeds/default/private/full/" + kind + "%3A" + item.id;
        String type = item.title.endsWith(".zip") ? "application/zip" : item.mimeType;
        return "<entry gd:etag='&quot;" + Long.toHexString(item.modified) + "&quot;'>"
                + "<id>https://docs.google.com/feeds/id/" + kind + "%3A" + item.id + "</id>"
                + "<published>" + format.format(new Date(item.modified)) + "</published>"
                + "<updated>" + format.format(new Date(item.modified)) + "</updated>"
                + "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#" + kind + "'/>"
                + "<title>" + xml(item.title) + "</title>"
                + (kind.equals("file") ? "<content type='" + type + "' src='https://docs.google.com/uc?id=" + item.id + "&amp;export=download'/>"
                        : "<content type='application/atom+xml;type=feed' src='" + self + "/contents'/>")
                + "<link rel='edit' type='application/atom+xml' href='" + self + "'/>"
                + "<gd:resourceId>" + kind + ":" + item.id + "</gd:resourceId>"
                + "<docs:size>" + item.data.length + "</docs:size></entry>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A multipart/related upload: the JSON metadata part, then the file's data. */
    private Response upload(Account account, Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return status(400);
        }
        String delimiter = "--" + type.substring(at + "boundary=".length()).split(";")[0].trim();
        String body = new String(request.body, LATIN1);
        List<String> parts = new ArrayList<String>();
        int start = body.indexOf(delimiter);
        while (start >= 0 && !body.startsWith("--", start + delimiter.length())) {
            int headEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                return status(400);
            }
            parts.add(body.substring(headEnd + 4, next));
            start = next + 2;
        }
        if (parts.size() != 2) {
            return status(400);
        }
        JSONObject meta = (JSONObject) JSONValue.parse(new String(parts.get(0).getBytes(LATIN1), Charset.forName("UTF-8")));
        byte[] data = parts.get(1).getBytes(LATIN1);
        if (meta == null) {
            return status(400);
        }
        if (usage(account) + data.length > account.quota) {
            return status(403);
        }
        Item item = add(account, meta, "application/octet-stream");
        item.data = data;
        return json(toJson(item));
    }

    private Item add(Account account, JSONObject meta, String mimeType) {
        String parent = "root";
        JSONArray parents = (JSONArray) meta.get("parents");
        if (parents != null && !parents.isEmpty()) {
            parent = (String) ((JSONObject) parents.get(0)).get("id");
        }
        Item item = new Item("0B" + Long.toHexString(random.nextLong() & Long.MAX_VALUE), account,
                (String) meta.get("title"), mimeType, parent);
        items.put(item.id, item);
        return item;
    }

    private void delete(Item item) {
        for (Item child : new ArrayList<Item>(items.values())) {
            if (child.parent.equals(item.id)) {
                delete(child);
            }
        }
        items.remove(item.id);
    }

    private long usage(Account account) {
        long sum = 0;
        for (Item item : items.values()) {
            if (item.owner == account) {
                sum += item.data.length;
            }
        }
        return sum;
    }

    private JSONObject toJson(Item item) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject json = new JSONObject();
        json.put("id", item.id);
        json.put("title", item.title);
        json.put("mimeType", item.mimeType);
        json.put("modifiedDate", format.format(new Date(item.modified)));
        JSONObject parent = new JSONObject();
        parent.put("id", item.parent);
        JSONArray parents = new JSONArray();
        parents.add(parent);
        json.put("parents", parents);
        JSONObject labels = new JSONObject();
        labels.put("trashed", false);
        json.put("labels", labels);
        if (!FOLDER.equals(item.mimeType)) {
            json.put("fileSize", String.valueOf(item.data.length));
            json.put("downloadUrl", root + "/download/" + item.id);
        }
        return json;
    }

    private static Response json(Object json) {
        return Response.text(200, "application/json; charset=UTF-8", JSONValue.toJSONString(json));
    }

    private static Response status(int status) {
        return new Response(status, null, null);
    }
}
