package jp.co.milarix.backup.api.jscloud.standin;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import au.com.bytecode.opencsv.CSVReader;
import jp.co.milarix.backup.R;
import standin.http.LoopbackHttpServer;
import standin.http.LoopbackTlsFront;

/**
 * Stands in for the app's cloud-management server (the server {@code JsCloudClient} talks to at
 * the setting {@code jscloud_root}): it links the cloud storage services a user signs in to with
 * the user's devices, hands each device its id and token, keeps the metadata of the files the
 * devices upload to those services and lists it back.
 * <p>
 * It serves https on loopback at the port of {@code jscloud_root}, with a server certificate
 * issued by the CA it is given (see {@link LoopbackTlsFront}), whose OCSP responder it runs too.
 * Served: {@code /api/certify/} authPrefs, createAuth, otherDeviceId, accountDelete,
 * serviceDelete (one no longer linked is removed as well: a success), tokenRefresh; {@code /api/data/} metaUpload, metaList, mediaDelete, sdcardInfo (a model's SD card path: it knows none); {@code /api/view/accountInfo}
 * (no viewer account); the backup data view's pages {@code /api/view/} backupMetaList (the files grouped by
 * month, service or device; with filter 1 the backed-up files only, not the records of their restored
 * copies, which name in restFromId the file they came from; each group linking to its backupMetaDetailList, whose rows call
 * {@code window.backup.showDetail(id)}), backupMetaDetail (one file's metadata), and the thumbnails of
 * photos and videos: checkThumbnails lists those without one, createThumbnails keeps one sent; the service sign-in start {@code /auth/<type>/}, which sends the browser on
 * to a sign-in page. Signing in to Dropbox or Google is not rebuilt: the page is a plain form
 * whose answer {@code /signin/done} signs in the account that {@link #setSignIn} names (an account
 * typed in its field must be that one, else it refuses; an answer without the field, as the tests'
 * browser sends it, takes the named account). For
 * Dropbox, and for Google where a page opened the sign-in, that answer is the last page; a Google sign-in
 * the app's client started (its API header) goes back to the app's OAuth callback
 * ({@code google_oauth2_callback_path}) with a code, which the app hands on to this server. The
 * last page links the account to the device that asked for the sign-in (a known device's sign-in
 * address from authPrefs names it) and gives the app the device id and token by calling
 * {@code jsmanage.onAuthorized(devid, token)}.
 */
public class JsCloudServerStandIn extends LoopbackHttpServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Issues the access token of a storage account for a linked service. */
    public interface TokenIssuer {
        /** The access token the storage server accepts for that account. */
        String issueToken(String account);
    }

    private static final class Account {
        final List<Device> devices = new ArrayList<Device>();
        final List<Service> services = new ArrayList<Service>();
        final List<JSONObject> metaFiles = new ArrayList<JSONObject>();
    }

    private static final class Device {
        final String devid;
        final String token;
        final String deviceName;
        final Account account;
        /** Names the device in the sign-in addresses it is handed. */
        final String signInKey;

        Device(String devid, String token, String deviceName, Account account, String signInKey) {
            this.devid = devid;
            this.token = token;
            this.deviceName = deviceName;
            this.account = account;
            this.signInKey = signInKey;
        }
    }

    private static final class Service {
        final long id;
        final String type;
        final String account;
        String credential;

        Service(long id, String type, String account, String credential) {
            this.id = id;
            this.type = type;
            this.account = account;
            this.credential = credential;
        }
    }

    private static final String[] SERVICE_TYPES = {"com.google.drive", "com.dropbox", "com.sugarsync"};

    private final String root;

    private final int port;

    private final LoopbackTlsFront tls;

    private final SecureRandom random = new SecureRandom();

    private final Object lock = new Object();

    private final List<Account> accounts = new ArrayList<Account>();

    /** Open sign-in sessions and the service type each is for. */
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();

    private final Map<String, TokenIssuer> issuers = new LinkedHashMap<String, TokenIssuer>();

    private final Map<String, String> signInAccounts = new LinkedHashMap<String, String>();

    /** OAuth codes handed to the app, and the service type each is for. */
    private final Map<String, String> codes = new LinkedHashMap<String, String>();

    /** Sign-in sessions the app's client started (its API header), to end in the app's OAuth callback. */
    private final Set<String> appSessions = new HashSet<String>();

    /** The device that opened each sign-in session (or code), where a known device did. */
    private final Map<String, Device> signInDevices = new LinkedHashMap<String, Device>();

    private final String callbackPath;

    private long nextServiceId = 1;

    private long nextMetaId = 1;

    /** @param context the app, whose {@code jscloud_root} names the address to serve */
    public JsCloudServerStandIn(Context context, PrivateKey caKey, X509Certificate caCertificate) {
        String r = context.getString(R.string.jscloud_root);
        this.root = r.endsWith("/") ? r.substring(0, r.length() - 1) : r;
        this.port = Uri.parse(root).getPort();
        this.callbackPath = context.getString(R.string.google_oauth2_callback_path);
        this.tls = new LoopbackTlsFront(caKey, caCertificate, this);
    }

    /** Starts the API behind the https port of {@code jscloud_root}. */
    public void startServing() throws Exception {
        start();
        tls.start(port);
    }

    public void stopServing() throws IOException {
        tls.stop();
        stop();
    }

    /**
     * The account that signs in on the sign-in page of a service type, and who issues its token.
     */
    public void setSignIn(String serviceType, String account, TokenIssuer issuer) {
        synchronized (lock) {
            signInAccounts.put(serviceType, account);
            issuers.put(serviceType, issuer);
        }
    }

    /** The metadata stored for the accounts' files, as the app sent it. */
    public List<JSONObject> getMetaFiles() {
        synchronized (lock) {
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (Account a : accounts) {
                all.addAll(a.metaFiles);
            }
            return all;
        }
    }

    /** The sign-in page of a session: its form, after the message of a refusal where there is one. */
    private Response signInPage(String session, String refusal) {
        return text(200, "text/html; charset=UTF-8", "<html><body>"
                + (refusal == null ? "" : "<p>" + android.text.Html.escapeHtml(refusal) + "</p>")
                + "<form action=\"" + root + "/signin/done\"><input type=\"hidden\" name=\"session\" value=\""
                + session + "\"><p>Account <input name=\"account\"></p>"
                + "<input type=\"submit\" value=\"Sign in\"></form></body></html>");
    }

    @Override
    protected Response handle(Request request) throws IOException {
        String path = request.path;
        synchronized (lock) {
            if (path.startsWith("/auth/")) {
                return startSignIn(path.substring("/auth/".length()).replace("/", ""),
                        signInDevice(request.query.get("device")), request.header("X-JSBackupManageAPI") != null);
            }
            if ("/signin/done".equals(path)) {
                String session = request.query.get("session");
                String type = sessions.get(session);
                String typed = request.query.get("account");
                if (type == null || !signInAccounts.containsKey(type)) {
                    return status(403);
                }
                if (typed != null && !typed.equals(signInAccounts.get(type))) {
                    // a refused account: the sign-in page again, with the refusal, in the same session
                    return signInPage(session, "The account " + typed + " can't sign in here.");
                }
                sessions.remove(session);
                Device caller = signInDevices.remove(session);
                if (!appSessions.remove(session) || !"com.google.drive".equals(type)) {
                    return signedIn(type, caller);
                }
                String code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                codes.put(code, type);
                signInDevices.put(code, caller);
                Response back = new Response(302, null, null);
                back.headers.put("Location", "jp.co.milarix.backup:" + callbackPath + "?code=" + code);
                return back;
            }
            if (path.startsWith("/signin/")) {
                return signInPage(request.query.get("session"), null);
            }
            if (codes.containsKey(request.query.get("code"))) {
                String code = request.query.get("code");
                return signedIn(codes.remove(code), signInDevices.remove(code));
            }
            if ("/api/certify/createAuth/".equals(path)) {
                return createAuth(request);
            }
            if ("/api/data/sdcardInfo/".equals(path)) {
                // the SD card path of a model (deviceName): it knows none, so the answer has no sdcardPath
                return json(new JSONObject());
            }
            Device device = device(request);
            if ("/api/certify/authPrefs/".equals(path)) {
                if (request.header("Authorization") != null && device == null) {
                    return status(401);
                }
                return authPrefs(device);
            }
            if (device == null) {
                return status(401);
            }
            if ("/api/certify/otherDeviceId/".equals(path)) {
                for (Device other : device.account.devices) {
                    if (other != device && other.deviceName.equals(device.deviceName)) {
                        JSONObject json = new JSONObject();
                        json.put("devid", other.devid);
                        json.put("token", other.token);
                        return json(json);
                    }
                }
                return status(204);
            }
            if ("/api/certify/accountDelete/".equals(path)) {
                device.account.devices.remove(device);
                if (device.account.devices.isEmpty()) {
                    accounts.remove(device.account);
                }
                return status(200);
            }
            if ("/api/certify/serviceDelete/".equals(path)) {
                // removing a service that is not (or no longer) linked leaves it removed: a success too
                device.account.services.remove(service(device.account, request.query.get("serviceId")));
                return status(200);
            }
            if ("/api/certify/tokenRefresh/".equals(path)) {
                Service service = service(device.account, request.query.get("serviceId"));
                return service == null ? status(400) : text(200, "application/json", service.credential);
            }
            if ("/api/data/metaUpload/".equals(path)) {
                return metaUpload(device.account, request);
            }
            if ("/api/data/metaList/".equals(path)) {
                return metaList(device.account, request);
            }
            if ("/api/data/mediaDelete/".equals(path)) {
                JSONObject meta = meta(device.account, request.query.get("metaFileId"));
                if (meta == null) {
                    return status(404);
                }
                device.account.metaFiles.remove(meta);
                return status(200);
            }
            if ("/api/view/backupMetaList/".equals(path) || "/api/view/backupMetaDetailList/".equals(path)) {
                return backupMetaPage(device.account, request, "/api/view/backupMetaDetailList/".equals(path));
            }
            if ("/api/view/backupMetaDetail/".equals(path)) {
                JSONObject meta = meta(device.account, request.query.get("metaFileId"));
                return meta == null ? status(404) : json(meta);
            }
            if ("/api/view/checkThumbnails/".equals(path)) {
                JSONArray missing = new JSONArray();
                for (JSONObject meta : device.account.metaFiles) {
                    Object type = meta.get("fileType");
                    if ((Long.valueOf(8).equals(type) || Long.valueOf(32).equals(type)) && meta.get("thumbnailData") == null) {
                        missing.add(meta);
                    }
                }
                return json(missing);
            }
            if ("/api/view/createThumbnails/".equals(path)) {
                Map<String, String> form = form(request);
                JSONObject meta = meta(device.account, form.get("metaFileId"));
                if (meta == null || form.get("thumbnailData") == null) {
                    return status(404);
                }
                meta.put("thumbnailData", form.get("thumbnailData"));
                return status(200);
            }
            if ("/api/view/accountInfo/".equals(path)) {
                return text(200, "application/json", "");
            }
        }
        return text(404, "text/plain", "no such API: " + path);
    }

    private Response startSignIn(String type, Device caller, boolean byAppClient) {
        String session = Long.toHexString(random.nextLong());
        sessions.put(session, type);
        if (byAppClient) {
            appSessions.add(session);
        }
        signInDevices.put(session, caller);
        Response response = new Response(302, null, null);
        response.headers.put("Location", root + "/signin/" + type + "/?session=" + session);
        response.headers.put("Set-Cookie", "session=" + session + "; Path=/");
        return response;
    }

    /**
     * The last page of a sign-in: it links the account to the device that asked (or as {@link #link}
     * does without one) and hands the app that device's id and token.
     */
    private Response signedIn(String type, Device caller) {
        String account = signInAccounts.get(type);
        JSONObject credential = new JSONObject();
        credential.put("accessToken", issuers.get(type).issueToken(account));
        credential.put("accountName", account);
        Device device = link(caller, "", type, account, credential.toJSONString());
        return text(200, "text/html; charset=UTF-8", "<html><body><script>jsmanage.onAuthorized(\""
                + device.devid + "\", \"" + device.token + "\");</script></body></html>");
    }

    private static Map<String, String> form(Request request) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : request.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Links a storage account that the app signed in to itself (SugarSync). */
    private Response createAuth(Request request) throws IOException {
        Map<String, String> form = form(request);
        String type = form.get("serviceType");
        String account = form.get("serviceAccount");
        if (type == null || account == null || form.get("serviceToken") == null) {
            return status(400);
        }
        Device caller = device(request);
        if (request.header("Authorization") != null && caller == null) {
            return status(401);
        }
        String deviceName = form.get("deviceName") == null ? "" : form.get("deviceName");
        Device device = link(caller, deviceName, type, account, form.get("serviceToken"));
        JSONObject json = new JSONObject();
        json.put("devid", device.devid);
        json.put("token", device.token);
        return json(json);
    }

    /**
     * Links the storage account to the caller's user; without a caller, to the user who linked
     * that account before (on a new device of theirs), or else to a new user.
     */
    private Device link(Device caller, String deviceName, String type, String account, String credential) {
        Account owner = caller == null ? null : caller.account;
        if (owner == null) {
            for (Account a : accounts) {
                for (Service s : a.services) {
                    if (s.type.equals(type) && s.account.equals(account)) {
                        owner = a;
                    }
                }
            }
        }
        if (owner == null) {
            owner = new Account();
            accounts.add(owner);
        }
        Service linked = null;
        for (Service s : owner.services) {
            if (s.type.equals(type) && s.account.equals(account)) {
                linked = s;
            }
        }
        if (linked == null) {
            owner.services.add(new Service(nextServiceId++, type, account, credential));
        } else {
            linked.credential = credential;
        }
        if (caller != null) {
            return caller;
        }
        Device device = new Device("d" + Long.toHexString(random.nextLong() & Long.MAX_VALUE),
                Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()), deviceName, owner,
                Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        owner.devices.add(device);
        return device;
    }

    /**
     * Each service type's sign-in, then each linked service with its token refresh. A known device's
     * sign-in addresses name it, so that the service it signs in to joins its user.
     */
    private Response authPrefs(Device device) throws IOException {
        JSONArray prefs = new JSONArray();
        for (String type : SERVICE_TYPES) {
            JSONObject pref = new JSONObject();
            pref.put("serviceType", type);
            pref.put("authUrl", authUrl(type, device));
            pref.put("active", true);
            pref.put("expired", false);
            prefs.add(pref);
        }
        Response response = json(prefs);
        if (device != null) {
            JSONObject credentials = new JSONObject();
            for (Service s : device.account.services) {
                JSONObject pref = new JSONObject();
                pref.put("serviceId", s.id);
                pref.put("serviceType", s.type);
                pref.put("authUrl", authUrl(s.type, device));
                pref.put("refreshUrl", root + "/api/certify/tokenRefresh/?serviceId=" + s.id);
                pref.put("active", true);
                pref.put("expired", false);
                prefs.add(pref);
                credentials.put(s.type + "\t" + s.id + "\t" + s.account, s.credential);
            }
            response = json(prefs);
            response.headers.put("X-JSBackupAuth", URLEncoder.encode(credentials.toJSONString(), "UTF-8"));
        }
        return response;
    }

    private String authUrl(String type, Device device) {
        return root + "/auth/" + type + "/" + (device == null ? "" : "?device=" + device.signInKey);
    }

    /** The device whose sign-in key this is, or null. */
    private Device signInDevice(String key) {
        for (Account a : accounts) {
            for (Device d : a.devices) {
                if (d.signInKey.equals(key)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Takes the metadata archive: its MetaFile.csv rows are kept, its MetaFileDelete.csv ids go. */
    private Response metaUpload(Account account, Request request) throws IOException {
        byte[] archive = multipartContent(request);
        if (archive == null) {
            return status(400);
        }
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
            if (!"MetaFile.csv".equals(name) && !"MetaFileDelete.csv".equals(name)) {
                continue;
            }
            CSVReader csv = new CSVReader(new InputStreamReader(zip, UTF8));
            String[] header = csv.readNext();
            if (header == null) {
                continue;
            }
            header[0] = header[0].replace("\uFEFF", "");
            String[] row;
            while ((row = csv.readNext()) != null) {
                if ("MetaFile.csv".equals(name)) {
                    JSONObject meta = new JSONObject();
                    for (int i = 0; i < header.length && i < row.length; i++) {
                        meta.put(camelCase(header[i]), value(header[i], row[i]));
                    }
                    meta.put("id", nextMetaId++);
                    if (!meta.containsKey("deleteFlag")) {
                        meta.put("deleteFlag", 0L);
                    }
                    account.metaFiles.add(meta);
                } else {
                    for (Iterator<JSONObject> it = account.metaFiles.iterator(); it.hasNext();) {
                        if (row[0].equals(String.valueOf(it.next().get("id")))) {
                            it.remove();
                        }
                    }
                }
            }
        }
        return status(200);
    }

    /**
     * The user's metadata, of one service or all: backup archives (file type 1) in dataList, the
     * other files in fileList; result type 1 gives only the former, 2 only the latter.
     */
    private Response metaList(Account account, Request request) {
        String serviceId = request.query.get("serviceId");
        String resultType = request.query.get("resultType");
        JSONArray data = new JSONArray();
        JSONArray files = new JSONArray();
        for (JSONObject meta : account.metaFiles) {
            if (serviceId != null && !serviceId.equals(String.valueOf(meta.get("exServiceId")))) {
                continue;
            }
            if (Long.valueOf(1).equals(meta.get("fileType"))) {
                data.add(meta);
            } else {
                files.add(meta);
            }
        }
        JSONObject json = new JSONObject();
        if (!"2".equals(resultType)) {
            json.put("dataList", data);
        }
        if (!"1".equals(resultType)) {
            json.put("fileList", files);
        }
        return json(json);
    }

    /**
     * A page of the backup data view: the user's files of the types asked for (fileType: their
     * values added), newest first (sort 1) or oldest first (2), grouped by month (view 1), service
     * (2) or device (3). The top list names each group's files and links to the group's own list;
     * a group's list (date, serviceId or accountId) holds those three values in elements of those
     * ids and a row per file that opens its detail.
     */
    private Response backupMetaPage(Account account, Request request, boolean detailList) {
        String view = request.query.get("view") == null ? "1" : request.query.get("view");
        int types = request.query.get("fileType") == null ? -1 : Integer.parseInt(request.query.get("fileType"));
        List<JSONObject> files = new ArrayList<JSONObject>();
        for (JSONObject meta : account.metaFiles) {
            long type = meta.get("fileType") == null ? 0 : (Long) meta.get("fileType");
            // filter 1: the backed-up files only, not the records of their restored copies (restFromId)
            if ((type & types) != 0 && !("1".equals(request.query.get("filter")) && meta.get("restFromId") != null)) {
                files.add(meta);
            }
        }
        final int order = "2".equals(request.query.get("sort")) ? 1 : -1;
        java.util.Collections.sort(files, (a, b) -> order * Long.compare(date(a), date(b)));
        Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
        List<String> devices = new ArrayList<String>();
        for (JSONObject meta : account.metaFiles) {
            if (!devices.contains(String.valueOf(meta.get("deviceId")))) {
                devices.add(String.valueOf(meta.get("deviceId")));
            }
        }
        for (JSONObject meta : files) {
            String key;
            if ("2".equals(view)) {
                key = "serviceId=" + meta.get("exServiceId");
            } else if ("3".equals(view)) {
                key = "accountId=" + (devices.indexOf(String.valueOf(meta.get("deviceId"))) + 1);
            } else {
                key = "date=" + new java.text.SimpleDateFormat("yyyy-MM", Locale.US).format(new java.util.Date(date(meta)));
            }
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<JSONObject>());
            }
            groups.get(key).add(meta);
        }
        StringBuilder html = new StringBuilder("<html><body>");
        if (detailList) {
            String key = null;
            for (String name : new String[] {"date", "serviceId", "accountId"}) {
                String value = request.query.get(name);
                html.append("<input type=\"hidden\" id=\"").append(name).append("\" value=\"")
                        .append(value == null ? "" : escape(value)).append("\">");
                if (value != null && !value.isEmpty()) {
                    key = name + "=" + value;
                }
            }
            List<JSONObject> group = groups.get(key);
            for (JSONObject meta : group == null ? new ArrayList<JSONObject>() : group) {
                html.append("<div onclick=\"window.backup.showDetail('").append(meta.get("id")).append("')\">")
                        .append(escape(String.valueOf(meta.get("fileName")))).append("</div>");
            }
        } else {
            for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
                String query = "view=" + view + "&filter=" + request.query.get("filter") + "&fileType=" + types + "&sort=" + request.query.get("sort")
                        + "&" + group.getKey();
                html.append("<h3><a href=\"").append(root).append("/api/view/backupMetaDetailList/?")
                        .append(escape(query)).append("\">").append(escape(groupName(account, group.getKey())))
                        .append("</a></h3><ul>");
                for (JSONObject meta : group.getValue()) {
                    html.append("<li>").append(escape(String.valueOf(meta.get("fileName")))).append("</li>");
                }
                html.append("</ul>");
            }
        }
        return text(200, "text/html; charset=UTF-8", html.append("</body></html>").toString());
    }

    private static String groupName(Account account, String key) {
        String value = key.substring(key.indexOf('=') + 1);
        if (key.startsWith("serviceId=")) {
            Service service = service(account, value);
            return service == null ? value : service.type + " " + service.account;
        } else if (key.startsWith("accountId=")) {
            return "device " + value;
        }
        return value;
    }

    private static long date(JSONObject meta) {
        return meta.get("productionDate") instanceof Long ? (Long) meta.get("productionDate") : 0L;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject meta(Account account, String id) {
        for (JSONObject meta : account.metaFiles) {
            if (String.valueOf(meta.get("id")).equals(id)) {
                return meta;
            }
        }
        return null;
    }

    private static String camelCase(String column) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : column.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /** A CSV value as its JSON type: the id, type, flag, date and size columns are numbers. */
    private static Object value(String column, String text) {
        if (text.isEmpty()) {
            return null;
        }
        if (column.equals("id") || column.endsWith("_id") && !column.equals("device_id")
                || column.endsWith("_type") || column.endsWith("_flag")
                || column.endsWith("_date") || column.endsWith("_size")) {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                return text;
            }
        }
        return text;
    }

    private Device device(Request request) {
        String auth = request.header("Authorization");
        if (auth == null) {
            return null;
        }
        String devid = null;
        String token = null;
        for (String part : auth.split(" ")) {
            if (part.startsWith("devid=")) {
                devid = part.substring(6);
            } else if (part.startsWith("token=")) {
                token = part.substring(6);
            }
        }
        for (Account a : accounts) {
            for (Device d : a.devices) {
                if (d.devid.equals(devid) && d.token.equals(token)) {
                    return d;
                }
            }
        }
        return null;
    }

    private static Service service(Account account, String id) {
        for (Service s : account.services) {
            if (String.valueOf(s.id).equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The "content" part of a multipart/form-data body, or null. */
    private static byte[] multipartContent(Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        Charset latin1 = Charset.forName("ISO-8859-1");
        String body = new String(request.body, latin1);
        int start = body.indexOf(boundary);
        while (start >= 0) {
            int headEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + boundary, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            if (body.substring(start, headEnd).toLowerCase(Locale.US).contains("name=\"content\"")) {
                return body.substring(headEnd + 4, next).getBytes(latin1);
            }
            start = next + 2;
        }
        return null;
    }

    private static Response json(Object json) {
        return text(200, "application/json; charset=UTF-8", JSONValue.toJSONString(json));
    }

    private static Response text(int status, String type, String text) {
        return Response.text(status, type, text);
    }

    private static Response status(int status) {
        return new Response(status, null, null);
    }
}
