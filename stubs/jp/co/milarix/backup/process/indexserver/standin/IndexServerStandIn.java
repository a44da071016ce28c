package jp.co.milarix.backup.process.indexserver.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;
import standin.http.LoopbackHttpServer;

/**
 * Stand-in for the app's index (history) server, which the app maker ran and which can't be had,
 * as {@code process.indexserver.IndexClient} calls it: multipart posts to the addresses of the
 * {@code indexsv_pref_*_url} settings, which default to {@code indexsv_root} followed by the key's
 * middle part ({@code /auth}, {@code /temp_account}, ...). It signs in a user code with its password
 * (the answer is a token; a wrong password is refused with 401), hands out temporary accounts
 * ({@code /temp_account}, answered "password+userCode"), activates one whose SHA-1 hash of
 * "password+userCode+YOUR_TEMP_ACCOUNT_RANDOM" it is sent ({@code /temp_account_activation}), and
 * moves a temporary account's data to a formal one ({@code /temp_account_migration}). Requests with
 * a user code and its token: it keeps the backup results (history), their details and index data
 * (log, music, apps, bookmarks) of the zip sent to {@code /send_log}, the SD card path of a model that
 * comes with them, and the device status and app usage sent there; the app backups' zip of
 * {@code /send_app_backup}; at {@code /sync_results} it answers, as a zip, the user's results that
 * the phone's list of uids lacks (the newest {@code historylimit} if given); {@code /delete_history}
 * deletes the user's results; {@code /get_recommend_params} answers the user code and the artists
 * and app names of the user's index data, a line each; {@code /get_modelinfo_params} the SD card
 * path known for a model; {@code /get_userappsetting_params} keeps the settings JSON it is sent and
 * answers the kept one; {@code /recommend_page}, where the app's recommend page sends its form,
 * answers a page that lists the names it was sent for the user.
 */
public final class IndexServerStandIn extends LoopbackHttpServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TEMP_ACCOUNT_RANDOM = "YOUR_TEMP_ACCOUNT_RANDOM";
    private static final String[] RESULT_ENTRIES = { "result", "result_detail", "result_user_app_data" };

    private static final class Account {
        final String password;
        final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
        final List<String> statusParts = new ArrayList<String>();
        String appSetting;

        Account(String password) {
            this.password = password;
        }

        List<Map<String, String>> rows(String entry) {
            List<Map<String, String>> rows = received.get(entry);
            if (rows == null) {
                rows = new ArrayList<Map<String, String>>();
                received.put(entry, rows);
            }
            return rows;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** Temporary accounts handed out and not yet activated: user code to password. */
    private final Map<String, String> pending = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> sdcardPaths = new HashMap<String, String>();
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    /** Adds a formal account. */
    public synchronized void addUser(String userCode, String password) {
        accounts.put(userCode, new Account(password));
    }

    /** The user's backup results (history) kept here, their uids. */
    public synchronized Set<String> getResultUids(String userCode) {
        Set<String> uids = new LinkedHashSet<String>();
        Account account = accounts.get(userCode);
        if (account != null) {
            for (Map<String, String> row : account.rows("result")) {
                uids.add(row.get("uid"));
            }
        }
        return uids;
    }

    /** How many rows of an entry of the sent zips (e.g. "log_data", "installed_app") the user has here. */
    public synchronized int count(String userCode, String entry) {
        Account account = accounts.get(userCode);
        return account == null ? 0 : account.rows(entry).size();
    }

    /** The accounts that can sign in. */
    public synchronized Set<String> getUsers() {
        return new LinkedHashSet<String>(accounts.keySet());
    }

    /** The paths asked for, in order. */
    public List<String> getAsked() {
        return asked;
    }

    @Override
    protected synchronized Response handle(Request request) throws IOException {
        asked.add(request.path);
        Map<String, byte[]> form = parts(request);
        String path = request.path;
        if ("/auth".equals(path)) {
            Account account = accounts.get(text(form, "userCode"));
            if (account == null || !account.password.equals(text(form, "password"))) {
                return Response.text(401, "text/plain", "wrong user code or password");
            }
            String token = newSecret();
            tokens.put(text(form, "userCode"), token);
            return Response.text(200, "text/plain", token);
        } else if ("/temp_account".equals(path) && "create".equals(text(form, "processId"))) {
            String userCode = "tmp" + newSecret().substring(0, 10);
            String password = newSecret().substring(0, 12);
            pending.put(userCode, password);
            return Response.text(200, "text/plain", password + "+" + userCode);
        } else if ("/temp_account_activation".equals(path) && "activate".equals(text(form, "processId"))) {
            for (Iterator<Map.Entry<String, String>> i = pending.entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, String> e = i.next();
                if (sha1(e.getValue() + "+" + e.getKey() + "+" + TEMP_ACCOUNT_RANDOM).equalsIgnoreCase(text(form, "hash"))) {
                    i.remove();
                    addUser(e.getKey(), e.getValue());
                    return Response.text(200, "text/plain", "");
                }
            }
            return Response.text(404, "text/plain", "no such temporary account");
        } else if ("/temp_account_migration".equals(path)) {
            String temp = text(form, "tempUserCode");
            String formal = text(form, "formalUserCode");
            if (!signedIn(temp, text(form, "tempUserToken")) || !signedIn(formal, text(form, "formalUserToken"))) {
                return Response.text(401, "text/plain", "not signed in");
            }
            Account from = accounts.remove(temp);
            tokens.remove(temp);
            Account to = accounts.get(formal);
            for (Map.Entry<String, List<Map<String, String>>> e : from.received.entrySet()) {
                to.rows(e.getKey()).addAll(e.getValue());
            }
            to.statusParts.addAll(from.statusParts);
            return Response.text(200, "text/plain", "");
        } else if ("/get_modelinfo_params".equals(path)) {
            JSONObject answer = new JSONObject();
            try {
                String sdcardPath = sdcardPaths.get(text(form, "modelinfo"));
                if (sdcardPath != null) {
                    answer.put("sdcardPath", sdcardPath);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            return Response.text(200, "application/json", answer.toString());
        } else if ("/recommend_page".equals(path)) {
            // the app's recommend page sends its form here (uc, mode and a name each): the page of
            // the user's recommendations, one item a name (the form's unfilled fields left out)
            StringBuilder page = new StringBuilder();
            String user = null;
            for (String pair : request.bodyText().split("&")) {
                String[] field = pair.split("=", 2);
                String value = field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "";
                if ("uc".equals(field[0])) {
                    user = value;
                } else if ("name".equals(field[0]) && !value.matches("##NAME\\d+##")) {
                    page.append("<li>").append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
                }
            }
            if (!accounts.containsKey(user)) {
                return Response.text(404, "text/plain", "no such user");
            }
            return Response.text(200, "text/html; charset=UTF-8", "<html><body><h3>Recommended for "
                    + user + "</h3><ul>" + page + "</ul></body></html>");
        }

        // the others are a user's requests
        String userCode = text(form, "userCode");
        if (!signedIn(userCode, text(form, "token"))) {
            return Response.text(401, "text/plain", "not signed in");
        }
        Account account = accounts.get(userCode);
        if ("/send_log".equals(path)) {
            if (form.containsKey("data")) {
                keepZip(account, form.get("data"));
            }
            if (form.containsKey("sdcardinfo")) {
                try {
                    JSONObject info = new JSONObject(text(form, "sdcardinfo"));
                    sdcardPaths.put(info.getString("deviceModel"), info.getString("sdcardPath"));
                } catch (JSONException e) {
                    return Response.text(400, "text/plain", "broken sdcardinfo");
                }
            }
            for (String part : new String[] { "device_status", "app_usage" }) {
                if (form.containsKey(part)) {
                    account.statusParts.add(part + ":" + text(form, part));
                }
            }
            return Response.text(200, "text/plain", "");
        } else if ("/send_app_backup".equals(path)) {
            keepZip(account, form.get("appmanagement"));
            return Response.text(200, "text/plain", "");
        } else if ("/sync_results".equals(path)) {
            Set<String> known = new HashSet<String>();
            List<Map<String, String>> phone = readZip(form.get("uid")).get("uid");
            for (Map<String, String> row : phone == null ? new ArrayList<Map<String, String>>() : phone) {
                known.add(row.get("uid"));
            }
            List<Map<String, String>> results = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : account.rows("result")) {
                if (!known.contains(row.get("uid"))) {
                    results.add(row);
                }
            }
            if (form.containsKey("historylimit")) {
                int limit = Integer.parseInt(text(form, "historylimit"));
                results = results.subList(Math.max(0, results.size() - limit), results.size());
            }
            Set<String> uids = new HashSet<String>();
            for (Map<String, String> row : results) {
                uids.add(row.get("uid"));
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(zip);
            for (String entry : RESULT_ENTRIES) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> row : account.rows(entry)) {
                    if (uids.contains(row.get("uid"))) {
                        rows.add(row);
                    }
                }
                if (!rows.isEmpty()) {
                    out.putNextEntry(new ZipEntry(entry));
                    writeCsv(out, rows);
                    out.closeEntry();
                }
            }
            out.close();
            return new Response(200, "application/zip", zip.toByteArray());
        } else if ("/delete_history".equals(path)) {
            for (String entry : RESULT_ENTRIES) {
                account.rows(entry).clear();
            }
            return Response.text(200, "text/plain", "");
        } else if ("/get_recommend_params".equals(path) && "recommend".equals(text(form, "processId"))) {
            Set<String> params = new LinkedHashSet<String>();
            for (Map<String, String> row : account.rows("music_index.csv")) {
                params.add(row.get("artist"));
            }
            for (Map<String, String> row : account.rows("app_index.csv")) {
                params.add(row.get("app_name"));
            }
            params.remove(null);
            params.remove("");
            StringBuilder answer = new StringBuilder(userCode).append('\n');
            for (String param : params) {
                answer.append(param).append('\n');
            }
            return Response.text(200, "text/plain; charset=UTF-8", answer.toString());
        } else if ("/get_userappsetting_params".equals(path)) {
            if (form.containsKey("userappsetting")) {
                account.appSetting = text(form, "userappsetting");
                return Response.text(200, "text/plain", "");
            }
            return Response.text(200, "application/json", account.appSetting == null ? "" : account.appSetting);
        }
        return Response.text(404, "text/plain", "not found");
    }

    private boolean signedIn(String userCode, String token) {
        return userCode != null && token != null && token.equals(tokens.get(userCode)) && accounts.containsKey(userCode);
    }

    private String newSecret() {
        return new java.math.BigInteger(130, random).toString(32);
    }

    private static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(UTF8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new Error(e);
        }
    }

    /** Keeps the rows of each CSV entry of a sent zip, a result's rows replacing those of its uid. */
    private static void keepZip(Account account, byte[] zip) throws IOException {
        for (Map.Entry<String, List<Map<String, String>>> entry : readZip(zip).entrySet()) {
            List<Map<String, String>> rows = account.rows(entry.getKey());
            if ("result".equals(entry.getKey())) {
                for (Map<String, String> row : entry.getValue()) {
                    for (Iterator<Map<String, String>> i = rows.iterator(); i.hasNext();) {
                        if (i.next().get("uid").equals(row.get("uid"))) {
                            i.remove();
                        }
                    }
                }
            }
            rows.addAll(entry.getValue());
        }
    }

    /** The rows of each CSV entry (a BOM, a header line, rows) of a zip. */
    private static Map<String, List<Map<String, String>>> readZip(byte[] zip) throws IOException {
        Map<String, List<Map<String, String>>> entries = new LinkedHashMap<String, List<Map<String, String>>>();
        if (zip == null) {
            return entries;
        }
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null;) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                data.write(buf, 0, n);
            }
            String text = new String(data.toByteArray(), UTF8);
            CSVReader csv = new CSVReader(new StringReader(text.startsWith("\uFEFF") ? text.substring(1) : text));
            String[] header = csv.readNext();
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (String[] r; header != null && (r = csv.readNext()) != null;) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < header.length && i < r.length; i++) {
                    row.put(header[i], r[i]);
                }
                rows.add(row);
            }
            entries.put(e.getName(), rows);
        }
        return entries;
    }

    /** Writes rows as the app's CSV: a BOM, the header of the first row's columns, the rows. */
    private static void writeCsv(ZipOutputStream out, List<Map<String, String>> rows) throws IOException {
        out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
        Writer text = new OutputStreamWriter(out, UTF8);
        CSVWriter csv = new CSVWriter(text, ',', '"', '"', "\n");
        csv.writeNext(rows.get(0).keySet().toArray(new String[0]));
        for (Map<String, String> row : rows) {
            csv.writeNext(row.values().toArray(new String[0]));
        }
        csv.flush();
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, UTF8);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(Request request) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(UTF8);
        byte[] body = request.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, UTF8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                byte[] value = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), value);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
