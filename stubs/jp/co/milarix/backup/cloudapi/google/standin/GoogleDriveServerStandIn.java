package jp.co.milarix.backup.cloudapi.google.standin;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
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

/**
 * Stands in for Google Drive (the v2 REST API that the app's {@code GoogleCloudApi} calls at the
 * setting {@code google_api_root}). It keeps accounts with a quota and stores the folders and
 * files it is sent in memory: listing a folder's children ({@code q='<id>' in parents}), creating
 * a folder, uploading a file (multipart/related), a file's metadata with its download address,
 * the download, deleting, and {@code about} (account name, quota and usage). Requests carry
 * "Authorization: OAuth &lt;token&gt;" with a token {@link #issueToken} gave; others get 401.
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

    /** @param context the app, whose {@code google_api_root} names the address to serve */
    public GoogleDriveServerStandIn(Context context) {
        String r = context.getString(R.string.google_api_root);
        this.root = r.endsWith("/") ? r.substring(0, r.length() - 1) : r;
        this.port = Uri.parse(root).getPort();
    }

    /** Listens at the port of {@code google_api_root}. */
    public void startServing() throws IOException {
        start(port);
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

    @Override
    protected Response handle(Request request) throws IOException {
        synchronized (lock) {
            String auth = request.header("Authorization");
            Account account = auth == null ? null : tokens.get(auth.replaceFirst("^OAuth ", ""));
            if (account == null) {
                return status(401);
            }
            String path = request.path;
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
