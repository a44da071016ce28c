/*
 * Every request and helper call runs under one lock, over maps of users, tokens and nodes. The
 * nodes form a tree only through parent links, so children are found and usage is summed by
 * scanning the whole map. Each node takes its owner from its parent when it is made. handle first
 * answers the two sign-in posts, then looks up the "Authorization" token. It then routes
 * "/kind/id[/contents|/data]" by method to the node handlers, refusing another user's node or a
 * mismatched kind with 404.
 */
package jp.co.milarix.backup.cloudapi.sugarsync.standin;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.milarix.backup.R;
import standin.http.LoopbackHttpServer;

/**
 * Stands in for the SugarSync storage service (its REST API, which the app's
 * {@code SugarSyncCloudApi} and {@code api.SugarSyncApi} call at the setting
 * {@code sugarsync_api_root}); the outside company's service is closed. It keeps users with a
 * password and a quota, each with a "Magic Briefcase" folder, and stores the folders and files it
 * is sent in memory: app authorization (login id and password give a refresh token), access
 * tokens, the user with its quota and usage, folder and file representations, folder contents,
 * creating folders and files, file data up and down, and deleting. Requests carry the access
 * token in "Authorization"; others are refused with 401.
 */
public class SugarSyncServerStandIn extends LoopbackHttpServer {

    private static final class User {
        final String username;
        final String password;
        final long limit;
        final Node briefcase;

        User(String username, String password, long limit, Node briefcase) {
            this.username = username;
            this.password = password;
            this.limit = limit;
            this.briefcase = briefcase;
        }
    }

    private static final class Node {
        final String id;
        final boolean folder;
        final String name;
        final Node parent;
        final User[] owner = new User[1];
        final long created = System.currentTimeMillis();
        byte[] data = new byte[0];

        Node(String id, boolean folder, String name, Node parent) {
            this.id = id;
            this.folder = folder;
            this.name = name;
            this.parent = parent;
        }
    }

    private static final Pattern DISPLAY_NAME = Pattern.compile("<displayName>(.*?)</displayName>", Pattern.DOTALL);

    private final String root;

    private final int port;

    private final SecureRandom random = new SecureRandom();

    private final Object lock = new Object();

    private final Map<String, User> users = new LinkedHashMap<String, User>();

    private final Map<String, User> refreshTokens = new LinkedHashMap<String, User>();

    private final Map<String, User> accessTokens = new LinkedHashMap<String, User>();

    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();

    private long nextId = 1;

    /** @param context the app, whose {@code sugarsync_api_root} names the address to serve */
    public SugarSyncServerStandIn(Context context) {
        String r = context.getString(R.string.sugarsync_api_root);
        this.root = r.endsWith("/") ? r.substring(0, r.length() - 1) : r;
        this.port = Uri.parse(root).getPort();
    }

    /** Listens at the port of {@code sugarsync_api_root}. */
    public void startServing() throws IOException {
        start(port);
    }

    /** Adds a user who may sign in with the password and store up to limit bytes. */
    public void addUser(String username, String password, long limit) {
        synchronized (lock) {
            Node briefcase = newNode(true, "Magic Briefcase", null);
            User user = new User(username, password, limit, briefcase);
            briefcase.owner[0] = user;
            users.put(username, user);
        }
    }

    /** An access token of the user, as a sign-in would give it. */
    public String issueToken(String username) {
        synchronized (lock) {
            return token(accessTokens, "/authorization/", users.get(username));
        }
    }

    /** The data of the user's file at the path below the Magic Briefcase ("a/b/c.zip"), or null. */
    public byte[] getFile(String username, String path) {
        synchronized (lock) {
            Node node = users.get(username).briefcase;
            for (String name : path.split("/")) {
                Node found = null;
                for (Node child : children(node)) {
                    if (child.name.equals(name)) {
                        found = child;
                    }
                }
                if (found == null) {
                    return null;
                }
                node = found;
            }
            return node.folder ? null : node.data;
        }
    }

    /** Stores a file at the path below the user's Magic Briefcase, making its folders. */
    public void putFile(String username, String path, byte[] data) {
        synchronized (lock) {
            Node node = users.get(username).briefcase;
            String[] names = path.split("/");
            for (int i = 0; i < names.length; i++) {
                Node found = null;
                for (Node child : children(node)) {
                    if (child.name.equals(names[i])) {
                        found = child;
                    }
                }
                if (found == null) {
                    found = newNode(i < names.length - 1, names[i], node);
                }
                node = found;
            }
            node.data = data;
        }
    }

    @Override
    protected Response handle(Request request) throws IOException {
        String path = request.path;
        synchronized (lock) {
            if ("/app-authorization".equals(path) && "POST".equals(request.method)) {
                String body = request.bodyText();
                User user = users.get(unescape(element(body, "username")));
                if (user == null || !user.password.equals(unescape(element(body, "password")))) {
                    return status(401);
                }
                return created(token(refreshTokens, "/app-authorization/", user), "");
            }
            if ("/authorization".equals(path) && "POST".equals(request.method)) {
                User user = refreshTokens.get(element(request.bodyText(), "refreshToken"));
                if (user == null) {
                    return status(401);
                }
                String expiration = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                        .format(new Date(System.currentTimeMillis() + 3600 * 1000L));
                return created(token(accessTokens, "/authorization/", user),
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><authorization><expiration>" + expiration
                                + "</expiration><user enabled=\"true\">" + root + "/user</user></authorization>");
            }
            User user = accessTokens.get(request.header("Authorization"));
            if (user == null) {
                return status(401);
            }
            if ("/user".equals(path)) {
                return xml(200, "<user><username>" + escape(user.username) + "</username><nickname>"
                        + escape(user.username) + "</nickname><quota><limit>" + user.limit + "</limit><usage>"
                        + usage(user) + "</usage></quota><magicBriefcase>" + url(user.briefcase)
                        + "</magicBriefcase></user>");
            }
            String[] parts = path.split("/");
            Node node = parts.length > 2 ? nodes.get(parts[2]) : null;
            if (node == null || node.owner[0] != user || !parts[1].equals(node.folder ? "folder" : "file")) {
                return status(404);
            }
            String rest = parts.length > 3 ? parts[3] : "";
            if ("DELETE".equals(request.method) && rest.isEmpty()) {
                delete(node);
                return status(204);
            }
            if (node.folder && "POST".equals(request.method) && rest.isEmpty()) {
                String body = request.bodyText();
                Matcher name = DISPLAY_NAME.matcher(body);
                if (!name.find()) {
                    return status(400);
                }
                boolean folder = body.replaceAll("<\\?.*?\\?>", "").trim().startsWith("<folder");
                Node child = newNode(folder, unescape(name.group(1)), node);
                return created(url(child), "");
            }
            if (node.folder && "GET".equals(request.method) && "contents".equals(rest)) {
                return contents(node, request.query.get("type"), request.query.get("start"));
            }
            if (!node.folder && "data".equals(rest)) {
                if ("PUT".equals(request.method)) {
                    if (usage(user) - node.data.length + request.body.length > user.limit) {
                        return status(507);
                    }
                    node.data = request.body;
                    return status(204);
                }
                return new Response(200, "application/octet-stream", node.data);
            }
            if ("GET".equals(request.method) && rest.isEmpty()) {
                return xml(200, representation(node));
            }
        }
        return status(405);
    }

    private String representation(Node node) {
        StringBuilder sb = new StringBuilder();
        String tag = node.folder ? "folder" : "file";
        sb.append('<').append(tag).append("><displayName>").append(escape(node.name)).append("</displayName><dsid>/")
                .append(node.id).append("</dsid><timeCreated>").append(time(node.created)).append("</timeCreated>");
        if (node.parent != null) {
            sb.append("<parent>").append(url(node.parent)).append("</parent>");
        }
        if (node.folder) {
            sb.append("<collections>").append(url(node)).append("/contents?type=folder</collections><files>")
                    .append(url(node)).append("/contents?type=file</files><contents>").append(url(node))
                    .append("/contents</contents>");
        } else {
            sb.append("<size>").append(node.data.length).append("</size><lastModified>").append(time(node.created))
                    .append("</lastModified><mediaType>application/octet-stream</mediaType><presentOnServer>true"
                            + "</presentOnServer><fileData>").append(url(node)).append("/data</fileData>");
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    /** A folder's children of the type asked for, 500 a page from start. */
    private Response contents(Node folder, String type, String start) {
        List<Node> list = new ArrayList<Node>();
        for (Node child : children(folder)) {
            if (type == null || type.equals(child.folder ? "folder" : "file")) {
                list.add(child);
            }
        }
        int from = start == null ? 0 : Integer.parseInt(start);
        int to = Math.min(list.size(), from + 500);
        StringBuilder sb = new StringBuilder("<collectionContents start=\"" + from + "\" hasMore=\""
                + (to < list.size()) + "\" end=\"" + (to - 1) + "\">");
        for (Node child : list.subList(Math.min(from, to), to)) {
            String tag = child.folder ? "collection" : "file";
            sb.append('<').append(tag).append(child.folder ? " type=\"folder\"" : "").append("><displayName>")
                    .append(escape(child.name)).append("</displayName><ref>").append(url(child)).append("</ref>");
            if (child.folder) {
                sb.append("<contents>").append(url(child)).append("/contents</contents>");
            } else {
                sb.append("<size>").append(child.data.length).append("</size><lastModified>")
                        .append(time(child.created)).append("</lastModified><presentOnServer>true</presentOnServer>");
            }
            sb.append("</").append(tag).append('>');
        }
        return xml(200, sb.append("</collectionContents>").toString());
    }

    private List<Node> children(Node folder) {
        List<Node> list = new ArrayList<Node>();
        for (Node n : nodes.values()) {
            if (n.parent == folder) {
                list.add(n);
            }
        }
        return list;
    }

    private void delete(Node node) {
        for (Node child : children(node)) {
            delete(child);
        }
        nodes.remove(node.id);
    }

    private long usage(User user) {
        long sum = 0;
        for (Node n : nodes.values()) {
            if (n.owner[0] == user) {
                sum += n.data.length;
            }
        }
        return sum;
    }

    private Node newNode(boolean folder, String name, Node parent) {
        Node node = new Node(":sc:" + (nextId++), folder, name, parent);
        if (parent != null) {
            node.owner[0] = parent.owner[0];
        }
        nodes.put(node.id, node);
        return node;
    }

    private String token(Map<String, User> tokens, String path, User user) {
        String token = root + path + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, user);
        return token;
    }

    private String url(Node node) {
        return root + (node.folder ? "/folder/" : "/file/") + node.id;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(millis));
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&amp;", "&");
    }

    private Response created(String location, String body) {
        Response response = Response.text(201, "application/xml; charset=UTF-8", body);
        response.headers.put("Location", location);
        return response;
    }

    private static Response xml(int status, String body) {
        return Response.text(status, "application/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + body);
    }

    private static Response status(int status) {
        return new Response(status, null, null);
    }
}
