package com.ixvano.android.sdk.cloudstorageservice.standin;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.http.LoopbackHttpServer;

/**
 * Stand-in for the ixvano cloud storage server that the cloud storage SDK (CloudRequest) talks to.
 * A small in-memory file store on loopback: it keeps the folders and files it is sent and returns them.
 * Requests must carry "Authorization: Bearer &lt;token&gt;" with the token given to setAccessToken;
 * others are refused with 401. It has no virus scanner: /scan answers "3" (not scanned).
 * The SDK finds it at the manifest's meta-data CLOUDSTORAGE_SERVER_URL (http://127.0.0.1:47347):
 * start it with {@link #start(android.content.Context)}.
 */
public final class CloudStorageServerStandIn extends LoopbackHttpServer {

    private static final long CAPACITY = 5L * 1024 * 1024 * 1024;

    /** A stored folder or file. */
    public static final class Entry {
        public final String fid;
        public String parent;
        public String path;
        public final boolean folder;
        public byte[] content = new byte[0];
        public long modified = System.currentTimeMillis();

        Entry(String fid, String parent, String path, boolean folder) {
            this.fid = fid;
            this.parent = parent;
            this.path = path;
            this.folder = folder;
        }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    private int nextFid = 1;
    private String accessToken;

    public CloudStorageServerStandIn() {
        entries.put("0", new Entry("0", null, "/", true));
    }

    /** Serves at the port of the app's setting (meta-data CLOUDSTORAGE_SERVER_URL). */
    public void start(android.content.Context context) throws IOException {
        try {
            String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData.getString("CLOUDSTORAGE_SERVER_URL");
            start(java.net.URI.create(url).getPort());
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** The token requests must carry. */
    public synchronized void setAccessToken(String token) {
        accessToken = token;
    }

    /** The stored entry at a cloud path, or null. */
    public synchronized Entry find(String path) {
        for (Entry entry : entries.values()) {
            if (entry.path.equals(path)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    protected synchronized Response handle(Request request) throws IOException {
        String auth = request.header("Authorization");
        if (accessToken == null || auth == null || !auth.equals("Bearer " + accessToken)) {
            return Response.text(401, "text/plain", "unauthorized");
        }
        try {
            String p = request.path;
            if ("/upload".equals(p)) {
                Entry parent = find(request.query.get("path"));
                if (parent == null || !parent.folder) {
                    return notFound();
                }
                String path = child(parent.path, request.query.get("name"));
                Entry file = find(path);
                if (file == null) {
                    file = add(parent, path, false);
                }
                file.content = request.body;
                file.modified = System.currentTimeMillis();
                return json(meta(file));
            } else if ("/content".equals(p)) {
                Entry file = entries.get(request.query.get("fid"));
                if (file == null || file.folder) {
                    return notFound();
                }
                if ("PUT".equals(request.method)) {
                    file.content = request.body;
                    file.modified = System.currentTimeMillis();
                    return json(meta(file));
                }
                return new Response(200, "application/octet-stream", file.content);
            } else if ("/info".equals(p)) {
                Entry entry = entries.get(request.query.get("fid"));
                return entry == null ? notFound() : json(meta(entry));
            } else if ("/list".equals(p) || "/search".equals(p)) {
                Entry folder = find(request.query.get("path"));
                if (folder == null || !folder.folder) {
                    return notFound();
                }
                String keyword = request.query.get("q");
                JSONArray array = new JSONArray();
                for (Entry entry : entries.values()) {
                    boolean inside = "/list".equals(p) ? folder.fid.equals(entry.parent)
                            : entry != folder && entry.path.startsWith(folder.path)
                              && name(entry.path).contains(keyword == null ? "" : keyword);
                    if (inside) {
                        array.put(meta(entry));
                    }
                }
                return Response.text(200, "application/json", array.toString());
            } else if ("/folder".equals(p)) {
                Entry parent = find(request.query.get("path"));
                if (parent == null || !parent.folder) {
                    return notFound();
                }
                String path = child(parent.path, request.query.get("name"));
                if (find(path) != null) {
                    return Response.text(409, "text/plain", "exists");
                }
                return json(meta(add(parent, path, true)));
            } else if ("/rename".equals(p) || "/move".equals(p) || "/copy".equals(p)) {
                Entry entry = entries.get(request.query.get("fid"));
                if (entry == null) {
                    return notFound();
                }
                if ("/rename".equals(p)) {
                    Entry parent = entries.get(entry.parent);
                    movePath(entry, child(parent.path, request.query.get("name")));
                    return json(meta(entry));
                }
                Entry target = find(request.query.get("path"));
                if (target == null || !target.folder) {
                    return notFound();
                }
                if ("/move".equals(p)) {
                    entry.parent = target.fid;
                    movePath(entry, child(target.path, name(entry.path)));
                    return json(meta(entry));
                }
                Entry copy = add(target, child(target.path, name(entry.path)), entry.folder);
                copy.content = entry.content.clone();
                return json(meta(copy));
            } else if ("/delete".equals(p)) {
                Entry entry = entries.get(request.query.get("fid"));
                if (entry == null || "0".equals(entry.fid)) {
                    return notFound();
                }
                List<String> gone = new ArrayList<String>();
                for (Entry e : entries.values()) {
                    if (e == entry || e.path.startsWith(entry.path + "/")) {
                        gone.add(e.fid);
                    }
                }
                for (String fid : gone) {
                    entries.remove(fid);
                }
                return json(new JSONObject().put("deleted", gone.size()));
            } else if ("/capacity".equals(p)) {
                long used = 0;
                for (Entry entry : entries.values()) {
                    used += entry.content.length;
                }
                return json(new JSONObject().put("total", CAPACITY).put("used", used));
            } else if ("/scan".equals(p)) {
                return entries.containsKey(request.query.get("fid"))
                        ? json(new JSONObject().put("status", "3")) : notFound();
            }
            return notFound();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private Entry add(Entry parent, String path, boolean folder) {
        Entry entry = new Entry(String.valueOf(nextFid++), parent.fid, path, folder);
        entries.put(entry.fid, entry);
        return entry;
    }

    private void movePath(Entry entry, String newPath) {
        String oldPath = entry.path;
        for (Entry e : entries.values()) {
            if (e.path.startsWith(oldPath + "/")) {
                e.path = newPath + e.path.substring(oldPath.length());
            }
        }
        entry.path = newPath;
        entry.modified = System.currentTimeMillis();
    }

    private static String child(String folder, String name) {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JSONObject meta(Entry entry) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fid", entry.fid);
        if (entry.parent != null) {
            json.put("parent", entry.parent);
        }
        json.put("path", entry.path);
        json.put("folder", entry.folder);
        json.put("size", entry.content.length);
        json.put("modified", entry.modified);
        if (!entry.folder) {
            json.put("hash", sha256(entry.content));
        }
        return json;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response json(JSONObject json) {
        return Response.text(200, "application/json", json.toString());
    }

    private static Response notFound() {
        return Response.text(404, "text/plain", "not found");
    }
}
