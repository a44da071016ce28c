package jp.co.milarix.backup.ui.activities.js3.standin;

import android.content.Context;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jp.co.milarix.backup.R;
import standin.http.LoopbackHttpServer;

/**
 * Stands in for the app's own cloud server "JS3" (the server {@code JS3ApiClient} talks to), for
 * the easy export and import: it registers devices, hands out transaction keys, stores uploaded
 * backups per device, draws the QR code of an upload (its hash), gives back the list of stored
 * backups and their data and deletes them; and it keeps the paid-plan ("charge") accounts as it is
 * sent them: temporary sign-up with a token "mailed" to the address (kept here, see
 * {@link #getMailedToken}), sign-up with that token, login, account lookup and update, password
 * reissue and deletion. Its catalogue holds one product, the monthly continuation plan for Android
 * ({@link #CONTINUATION_PLAN}); an account has a plan only once the app registers the store
 * purchase of it (createCharge): the server keeps each charge the app posts for its account, finds
 * it by product and order id or purchase token (chargeInfo) and lists the account's charges; an
 * account's paid-plan backups are the uploads made under its charge id, listed per device. A
 * registered device's name and push registration id (GCM token) are updated by accountUpdate.
 * <p>
 * It serves https on loopback at the port of the string resource {@code js3_authority}, with a
 * server certificate issued by its own test CA (SAN localhost / 127.0.0.1). The certificate names
 * an OCSP responder the stand-in also runs on loopback (plain http), so that the app's OCSP check
 * of the JS3 server can be made. Nothing here makes the app trust the CA: whoever runs it (a
 * test) must trust {@link #getCaCertificate()}.
 */
public class Js3ServerStandIn {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** The product id (store SKU) of the continuation plan, the one product of the catalogue. */
    public static final String CONTINUATION_PLAN = "jp.co.milarix.backup.continuation_plan_monthly";

    /** Bytes of media the continuation plan keeps (50 GB). */
    private static final long CONTINUATION_PLAN_CAPACITY = 50L * 1024 * 1024 * 1024;

    /** One stored backup of a device. */
    public static final class StoredBackup {
        public final long backupId;
        public final String deviceId;
        public final String userToken;
        /** The charge id the upload was made under (a paid-plan export), or null. */
        public final String chargeId;
        public final long insertDatetime;
        public final String fileName;
        public final String contentType;
        public final String fileHash;
        public final byte[] content;

        StoredBackup(long backupId, String deviceId, String userToken, String chargeId, String fileName,
                String contentType, String fileHash, byte[] content) {
            this.backupId = backupId;
            this.deviceId = deviceId;
            this.userToken = userToken;
            this.chargeId = chargeId;
            this.insertDatetime = System.currentTimeMillis();
            this.fileName = fileName;
            this.contentType = contentType;
            this.fileHash = fileHash;
            this.content = content;
        }
    }

    /** A paid-plan account as the app created it; the password is the hash the app sends. */
    public static final class ChargeAccount {
        public final long accountId;
        public final String chargeId;
        public final String mailAddress;
        public String password;
        public String autoSetting;
        /** The charges (store purchases) the app registered for the account, as posted, with their id. */
        public final List<JSONObject> charges = new ArrayList<JSONObject>();

        ChargeAccount(long accountId, String chargeId, String mailAddress, String password, String autoSetting) {
            this.accountId = accountId;
            this.chargeId = chargeId;
            this.mailAddress = mailAddress;
            this.password = password;
            this.autoSetting = autoSetting;
        }
    }

    /** How long an uploaded backup is kept. */
    private static final long KEEP_MILLIS = 7L * 24 * 3600 * 1000;

    private final int port;

    private final SecureRandom random = new SecureRandom();

    private final Object lock = new Object();

    /** Issued transaction keys not used yet, with the device they were issued to. */
    private final Map<Long, String> openTransactions = new HashMap<Long, String>();

    /** Stored backups, newest last. */
    private final List<StoredBackup> backups = new ArrayList<StoredBackup>();

    private long nextBackupId = 1;

    /** Registered devices: id to device name. */
    private final Map<String, String> devices = new LinkedHashMap<String, String>();

    /** The push registration id (GCM token) each registered device last sent. */
    private final Map<String, String> registrationIds = new HashMap<String, String>();

    /** Accounts by mail address. */
    private final Map<String, ChargeAccount> accounts = new LinkedHashMap<String, ChargeAccount>();

    /** Temporary sign-ups by token: mail address and password hash. */
    private final Map<String, String[]> signUps = new HashMap<String, String[]>();

    /** Password reissue requests by token: mail address. */
    private final Map<String, String> reissues = new HashMap<String, String>();

    /** The last token "mailed" to each address (sign-up or password reissue). */
    private final Map<String, String> mailbox = new HashMap<String, String>();

    /** The mails "sent", in order: address, what the mail asks, token. */
    private final List<String[]> mails = new ArrayList<String[]>();

    private long nextAccountId = 1;

    private long nextChargeId = 1;

    /** Bytes a device may keep stored. */
    private long capacity = Long.MAX_VALUE;

    private KeyPair caKeys;

    private X509Certificate caCertificate;

    private final Responder responder = new Responder();

    private final Api api = new Api();

    private SSLServerSocket tlsSocket;

    /**
     * @param context the app, whose {@code js3_authority} ("host:port") names the port to serve
     */
    public Js3ServerStandIn(Context context) {
        String authority = context.getString(R.string.js3_authority);
        this.port = Integer.parseInt(authority.substring(authority.lastIndexOf(':') + 1));
    }

    /** Makes the CA and server certificate, starts the OCSP responder, the API and the TLS port. */
    public void start() throws Exception {
        responder.start();
        api.start();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        caKeys = gen.generateKeyPair();
        KeyPair serverKeys = gen.generateKeyPair();
        // dated by the machine's clock (Instant.now), by which the JDK checks it: the start command's PhoneClock moves
        // System.currentTimeMillis and new Date() of the stand-ins with the phone's clock (-Dclock)
        long machine = java.time.Instant.now().toEpochMilli();
        Date from = new Date(machine - 3600 * 1000L);
        Date to = new Date(machine + 30L * 24 * 3600 * 1000);
        X500Name caName = new X500Name("CN=JS3 stand-in CA");

        JcaX509v3CertificateBuilder ca = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE,
                from, to, caName, caKeys.getPublic());
        ca.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        caCertificate = sign(ca, caKeys.getPrivate());

        JcaX509v3CertificateBuilder server = new JcaX509v3CertificateBuilder(caName,
                new BigInteger(63, random), from, to, new X500Name("CN=localhost"),
                serverKeys.getPublic());
        server.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"),
                new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        server.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(
                        GeneralName.uniformResourceIdentifier, responder.getUrl() + "/ocsp"))));
        X509Certificate serverCertificate = sign(server, caKeys.getPrivate());

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("js3", serverKeys.getPrivate(), new char[0],
                new java.security.cert.Certificate[] {serverCertificate, caCertificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, new char[0]);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tlsSocket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
        // Connections of an earlier run may still hold the port: it is taken again all the same.
        tlsSocket.setReuseAddress(true);
        tlsSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptTls();
            }
        }, "Js3ServerStandIn");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        if (tlsSocket != null) {
            tlsSocket.close();
        }
        api.stop();
        responder.stop();
    }

    /** The CA that issued the server certificate, for the client side to trust. */
    public X509Certificate getCaCertificate() {
        return caCertificate;
    }

    /** Sets the bytes a device may keep stored; an upload beyond them is refused (413). */
    public void setCapacity(long bytes) {
        synchronized (lock) {
            capacity = bytes;
        }
    }

    /** The backups stored for a device (null: uploaded without a device id), oldest first. */
    public List<StoredBackup> getBackups(String deviceId) {
        synchronized (lock) {
            List<StoredBackup> list = new ArrayList<StoredBackup>();
            for (StoredBackup b : backups) {
                if (deviceId == null ? b.deviceId == null : deviceId.equals(b.deviceId)) {
                    list.add(b);
                }
            }
            return list;
        }
    }

    /** The ids of the registered devices, in the order they registered. */
    public List<String> getDeviceIds() {
        synchronized (lock) {
            return new ArrayList<String>(devices.keySet());
        }
    }

    /** The mails the server "sent" so far, in order: each its address, what it asks the user to do, and its token. */
    public List<String[]> getMails() {
        synchronized (lock) {
            return new ArrayList<String[]>(mails);
        }
    }

    /** "Mails" the token to the address: kept as the address's last token and among the mails sent. */
    private void mail(String address, String asks, String token) {
        mailbox.put(address, token);
        mails.add(new String[] {address, asks, token});
    }

    /** The account of a mail address, or null. */
    public ChargeAccount getAccount(String mailAddress) {
        synchronized (lock) {
            return accounts.get(mailAddress);
        }
    }

    /** The last token the server "mailed" to the address (the mail's link carries it), or null. */
    public String getMailedToken(String mailAddress) {
        synchronized (lock) {
            return mailbox.get(mailAddress);
        }
    }

    private static X509Certificate sign(JcaX509v3CertificateBuilder builder, PrivateKey key) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
    }

    // ---------------------------------------------------------------------------------------------
    // TLS: each connection is decrypted here and passed on to the plain API server.

    private void acceptTls() {
        while (true) {
            final Socket client;
            try {
                client = tlsSocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    relay(client);
                }
            }, "Js3ServerStandIn-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private void relay(final Socket client) {
        try {
            String url = api.getUrl();
            final Socket backend = new Socket(InetAddress.getByName("127.0.0.1"),
                    Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            Thread up = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        copy(client.getInputStream(), backend.getOutputStream());
                        // A client that leaves without a request must not hold the API server.
                        backend.shutdownOutput();
                    } catch (IOException ignore) {
                        // the other direction ends the connection
                    }
                }
            }, "Js3ServerStandIn-up");
            up.setDaemon(true);
            up.start();
            try {
                copy(backend.getInputStream(), client.getOutputStream());
            } finally {
                backend.close();
            }
        } catch (IOException ignore) {
            // a broken connection; the client sees it
        } finally {
            try {
                client.close();
            } catch (IOException ignore) {
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The JS3 API.

    private final class Api extends LoopbackHttpServer {
        @Override
        protected Response handle(Request request) throws IOException {
            if ("/api/backup/transactionKey/".equals(request.path)) {
                return transactionKey(request);
            }
            if ("/api/backup/dataUpload/".equals(request.path)) {
                return dataUpload(request);
            }
            if ("/api/backup/backupList/".equals(request.path)) {
                return backupList(request);
            }
            if ("/api/download/dataDownload/".equals(request.path)) {
                return dataDownload(request);
            }
            if ("/api/account/authPref/".equals(request.path)) {
                return registerDevice(request);
            }
            if ("/api/account/accountUpdate/".equals(request.path)) {
                return updateDevice(request);
            }
            if ("/api/backup/qrCode/".equals(request.path)) {
                return qrCode(request);
            }
            if ("/api/backup/dataDelete/".equals(request.path)) {
                return dataDelete(request);
            }
            if (request.path.startsWith("/api/charge/")) {
                synchronized (lock) {
                    return charge(request, request.path.substring("/api/charge/".length()));
                }
            }
            return Response.text(404, "text/plain", "no such API: " + request.path);
        }
    }

    /** A new key, good for one upload or download of the device that asked for it. */
    private LoopbackHttpServer.Response transactionKey(LoopbackHttpServer.Request request) {
        long key;
        synchronized (lock) {
            do {
                key = random.nextLong() & Long.MAX_VALUE;
            } while (key == 0 || openTransactions.containsKey(key));
            openTransactions.put(key, request.query.get("deviceId"));
        }
        JSONObject json = new JSONObject();
        json.put("transactionId", key);
        return json(json);
    }

    /**
     * Stores the "content" part under the device and user token, after checking the transaction
     * key and the SHA-1 hash named in the "backup" part.
     */
    private LoopbackHttpServer.Response dataUpload(LoopbackHttpServer.Request request) throws IOException {
        String deviceId = request.query.get("deviceId");
        String userToken = request.query.get("userToken");
        if (!"POST".equals(request.method) || userToken == null || !takeTransaction(request, deviceId)) {
            return status(400);
        }
        Map<String, byte[]> parts = multipart(request);
        if (parts == null || !parts.containsKey("backup") || !parts.containsKey("content")) {
            return status(400);
        }
        Object meta = JSONValue.parse(new String(parts.get("backup"), UTF8));
        if (!(meta instanceof JSONObject)) {
            return status(400);
        }
        JSONObject backup = (JSONObject) meta;
        byte[] content = parts.get("content");
        String hash = (String) backup.get("fileHash");
        if (hash != null && !hash.equalsIgnoreCase(sha1Hex(content))) {
            return status(400);
        }
        long used = content.length;
        for (StoredBackup b : getBackups(deviceId)) {
            used += b.content.length;
        }
        StoredBackup stored;
        synchronized (lock) {
            if (used > capacity) {
                return status(413);
            }
            stored = new StoredBackup(nextBackupId++, deviceId, userToken, request.query.get("chargeId"),
                    (String) backup.get("fileName"), (String) backup.get("contentType"),
                    sha1Hex(content), content);
            backups.add(stored);
        }
        return json(toJson(stored));
    }

    /** The device's backups still kept, newest first. */
    private LoopbackHttpServer.Response backupList(LoopbackHttpServer.Request request) {
        List<StoredBackup> list = getBackups(request.query.get("deviceId"));
        JSONArray json = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).insertDatetime + KEEP_MILLIS > now) {
                json.add(toJson(list.get(i)));
            }
        }
        return json(json);
    }

    /**
     * The data of the kept backup whose hash (the one its QR code carries, the SHA-1 of the data)
     * is asked for, with that hash in the File-Hash header; 204 when none is kept.
     */
    private LoopbackHttpServer.Response dataDownload(LoopbackHttpServer.Request request) {
        String hash = request.query.get("hash");
        if (hash == null || !takeTransaction(request, request.query.get("deviceId"))) {
            return status(400);
        }
        StoredBackup found = null;
        synchronized (lock) {
            for (StoredBackup b : backups) {
                if (b.fileHash.equalsIgnoreCase(hash)
                        && b.insertDatetime + KEEP_MILLIS > System.currentTimeMillis()) {
                    found = b;
                }
            }
        }
        if (found == null) {
            return status(204);
        }
        LoopbackHttpServer.Response response = new LoopbackHttpServer.Response(200,
                found.contentType == null ? "application/octet-stream" : found.contentType, found.content);
        response.headers.put("File-Hash", found.fileHash);
        return response;
    }

    /** Registers a device and gives it a new id. */
    private LoopbackHttpServer.Response registerDevice(LoopbackHttpServer.Request request) {
        String deviceId;
        synchronized (lock) {
            deviceId = "D" + (random.nextLong() & Long.MAX_VALUE);
            devices.put(deviceId, request.query.get("deviceName"));
        }
        JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        return json(json);
    }

    /** Updates a registered device's name and push registration id; 400 for a device not registered. */
    private LoopbackHttpServer.Response updateDevice(LoopbackHttpServer.Request request) {
        String deviceId = request.query.get("deviceId");
        synchronized (lock) {
            if (deviceId == null || !devices.containsKey(deviceId)) {
                return status(400);
            }
            if (request.query.get("deviceName") != null) {
                devices.put(deviceId, request.query.get("deviceName"));
            }
            registrationIds.put(deviceId, request.query.get("registrationId"));
        }
        return status(200);
    }

    /**
     * The QR code (PNG) of the newest kept backup uploaded under the user token: it carries the
     * backup's hash, with ",true" when it was exported by a charge account, or with the
     * provisioning ids when they are given. 204 when no backup is kept for the token.
     */
    private LoopbackHttpServer.Response qrCode(LoopbackHttpServer.Request request) throws IOException {
        Map<String, String> q = request.query;
        StoredBackup found = null;
        for (StoredBackup b : getBackups(q.get("deviceId"))) {
            if (b.userToken.equals(q.get("userToken")) && b.insertDatetime + KEEP_MILLIS > System.currentTimeMillis()) {
                found = b;
            }
        }
        if (found == null) {
            return status(204);
        }
        String text = found.fileHash;
        if (q.get("chargeId") != null) {
            text += ",true";
        } else if (q.get("provDeviceId") != null && q.get("provChargeAccountId") != null && q.get("jsbvAccountId") != null) {
            text += "," + q.get("provDeviceId") + "," + q.get("provChargeAccountId") + "," + q.get("jsbvAccountId");
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new LoopbackHttpServer.Response(200, "image/png", png.toByteArray());
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** Deletes the backups uploaded under the user token (and of the hash, if one is given); 204 when there are none. */
    private LoopbackHttpServer.Response dataDelete(LoopbackHttpServer.Request request) {
        Map<String, String> q = request.query;
        if (q.get("userToken") == null || !takeTransaction(request, q.get("deviceId"))) {
            return status(400);
        }
        boolean deleted = false;
        synchronized (lock) {
            for (java.util.Iterator<StoredBackup> it = backups.iterator(); it.hasNext(); ) {
                StoredBackup b = it.next();
                if (b.userToken.equals(q.get("userToken")) && (q.get("hash") == null || b.fileHash.equalsIgnoreCase(q.get("hash")))) {
                    it.remove();
                    deleted = true;
                }
            }
        }
        return status(deleted ? 200 : 204);
    }

    /**
     * The charge API (called under the lock): accounts. A wrong password is refused with 403, an
     * unknown charge id or token with 401.
     */
    private LoopbackHttpServer.Response charge(LoopbackHttpServer.Request request, String api) {
        Map<String, String> q = request.query;
        if ("account/tempCreateAccount/".equals(api)) {
            String mail = q.get("mailAddress");
            if (mail == null || q.get("password") == null) {
                return status(400);
            }
            if (accounts.containsKey(mail)) {
                return status(403);
            }
            String token = newToken();
            signUps.put(token, new String[] {mail, q.get("password")});
            mail(mail, "complete the sign-up of the paid plan", token);
            return status(200);
        }
        if ("account/createAccount/".equals(api)) {
            String[] signUp = signUps.get(q.get("token"));
            if (signUp == null) {
                return status(401);
            }
            if (!signUp[1].equals(q.get("password"))) {
                return status(403);
            }
            signUps.remove(q.get("token"));
            accounts.put(signUp[0], new ChargeAccount(nextAccountId++, newToken(), signUp[0], signUp[1],
                    q.get("autoSetting")));
            // The id to log in with: the mail address.
            return LoopbackHttpServer.Response.text(200, "text/plain; charset=UTF-8", signUp[0]);
        }
        if ("account/login/".equals(api)) {
            ChargeAccount account = accounts.get(q.get("mailAddress"));
            if (account == null || !account.password.equals(q.get("password"))) {
                return status(403);
            }
            return json(toJson(account));
        }
        if ("account/reissuePasswordReq/".equals(api)) {
            if (!accounts.containsKey(q.get("mailAddress"))) {
                return status(400);
            }
            String token = newToken();
            reissues.put(token, q.get("mailAddress"));
            mail(q.get("mailAddress"), "set a new password", token);
            return status(200);
        }
        if ("account/reissuePassword/".equals(api)) {
            String mail = reissues.remove(q.get("token"));
            if (mail == null || q.get("password") == null || !accounts.containsKey(mail)) {
                return status(401);
            }
            accounts.get(mail).password = q.get("password");
            return status(200);
        }
        if ("product/productList/".equals(api)) {
            // The catalogue: the continuation plan (product type 2) for Android (device type 1).
            if (!"1".equals(q.get("deviceType")) || (q.get("productType") != null && !"2".equals(q.get("productType")))) {
                return status(204);
            }
            JSONObject plan = new JSONObject();
            plan.put("productId", CONTINUATION_PLAN);
            plan.put("availablePeriod", 1L);
            plan.put("availableCapacity", CONTINUATION_PLAN_CAPACITY);
            plan.put("money", 300L);
            plan.put("detail", "continuation plan");
            plan.put("productType", 2L);
            JSONArray list = new JSONArray();
            list.add(plan);
            return json(list);
        }
        if ("charge/chargeInfo/".equals(api)) {
            // The charge of a store purchase: its product and type, and its order id or purchase token.
            for (ChargeAccount a : accounts.values()) {
                for (JSONObject c : a.charges) {
                    if (c.get("productId") != null && c.get("productId").equals(q.get("productId"))
                            && String.valueOf(c.get("productType")).equals(q.get("productType"))
                            && (q.get("info") != null && (q.get("info").equals(c.get("orderId")) || q.get("info").equals(c.get("purchaseToken"))))) {
                        return json(c);
                    }
                }
            }
            return status(204);
        }
        ChargeAccount account = null;
        for (ChargeAccount a : accounts.values()) {
            if (a.chargeId.equals(q.get("chargeId"))) {
                account = a;
            }
        }
        if (account == null) {
            return status(401);
        }
        if ("account/account/".equals(api)) {
            return json(toJson(account));
        }
        if ("account/accountUpdate/".equals(api)) {
            if (q.get("password") != null) {
                account.password = q.get("password");
            }
            if (q.get("autoSetting") != null) {
                account.autoSetting = q.get("autoSetting");
            }
            return status(200);
        }
        if ("account/accountDelete/".equals(api)) {
            accounts.remove(account.mailAddress);
            return status(200);
        }
        if ("charge/createCharge/".equals(api)) {
            // A store purchase of a product of the catalogue, kept as posted; its signature is the purchase token.
            Object posted = q.get("purchasesInfo") == null ? null : JSONValue.parse(q.get("purchasesInfo"));
            if (!(posted instanceof JSONObject) || !CONTINUATION_PLAN.equals(((JSONObject) posted).get("productId"))) {
                return status(400);
            }
            JSONObject charge = (JSONObject) posted;
            charge.put("purchasesId", nextChargeId++);
            charge.put("purchaseToken", q.get("signature"));
            charge.put("purchaseDatetime", System.currentTimeMillis());
            account.charges.add(charge);
            return json(charge);
        }
        if ("charge/chargeList/".equals(api)) {
            JSONArray list = new JSONArray();
            list.addAll(account.charges);
            return json(list);
        }
        if ("backup/backupList/".equals(api)) {
            // Per device, the backups uploaded under the account's charge id; no media is kept.
            Map<String, JSONObject> byDevice = new LinkedHashMap<String, JSONObject>();
            for (StoredBackup b : backups) {
                if (account.chargeId.equals(b.chargeId) && b.insertDatetime + KEEP_MILLIS > System.currentTimeMillis()) {
                    if (!byDevice.containsKey(b.deviceId)) {
                        JSONObject catalog = new JSONObject();
                        catalog.put("chargeId", account.chargeId);
                        catalog.put("accountId", account.accountId);
                        catalog.put("deviceId", b.deviceId);
                        catalog.put("deviceName", devices.get(b.deviceId));
                        catalog.put("backupList", new JSONArray());
                        catalog.put("backupMediaFileList", new JSONArray());
                        byDevice.put(b.deviceId, catalog);
                    }
                    ((JSONArray) byDevice.get(b.deviceId).get("backupList")).add(toJson(b));
                }
            }
            JSONArray list = new JSONArray();
            list.addAll(byDevice.values());
            return json(list);
        }
        return notFound(api);
    }

    private static LoopbackHttpServer.Response notFound(String api) {
        return LoopbackHttpServer.Response.text(404, "text/plain", "no such API: /api/charge/" + api);
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** An account in the form the client's parseAccount reads: no expiry; the capacity of its continuation plan, if it has one. */
    private static JSONObject toJson(ChargeAccount account) {
        JSONObject json = new JSONObject();
        json.put("accountName", account.mailAddress);
        json.put("mailAddress", account.mailAddress);
        json.put("chargeId", account.chargeId);
        json.put("availableCapacity", account.charges.isEmpty() ? 0L : CONTINUATION_PLAN_CAPACITY);
        json.put("totalAppCapacity", 0L);
        json.put("totalMediaCapacity", 0L);
        json.put("autoSetting", account.autoSetting);
        return json;
    }

    private boolean takeTransaction(LoopbackHttpServer.Request request, String deviceId) {
        try {
            Long key = Long.valueOf(request.query.get("transactionKey"));
            synchronized (lock) {
                if (!openTransactions.containsKey(key)) {
                    return false;
                }
                String issuedTo = openTransactions.remove(key);
                return issuedTo == null ? deviceId == null : issuedTo.equals(deviceId);
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A backup in the form the client's parseBackup reads. */
    private static JSONObject toJson(StoredBackup b) {
        JSONObject file = new JSONObject();
        file.put("backupFileId", b.backupId);
        file.put("backupId", b.backupId);
        file.put("fileName", b.fileName);
        file.put("fileSize", (long) b.content.length);
        file.put("contentType", b.contentType);
        file.put("fileHash", b.fileHash);
        JSONArray files = new JSONArray();
        files.add(file);
        JSONObject json = new JSONObject();
        json.put("backupId", b.backupId);
        json.put("deviceId", b.deviceId);
        json.put("userToken", b.userToken);
        json.put("insertDatetime", b.insertDatetime);
        json.put("expired", b.insertDatetime + KEEP_MILLIS);
        json.put("backupFileCount", 1L);
        json.put("backupCapacity", (long) b.content.length);
        json.put("backupFileList", files);
        return json;
    }

    /** The parts of a multipart/form-data body by name, or null if it is not one. */
    private static Map<String, byte[]> multipart(LoopbackHttpServer.Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        String body = new String(request.body, LATIN1);
        String delimiter = "--" + boundary;
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int headStart = start + delimiter.length();
            if (body.startsWith("--", headStart)) {
                break;
            }
            int headEnd = body.indexOf("\r\n\r\n", headStart);
            int next = body.indexOf("\r\n" + delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = body.substring(headStart, headEnd).toLowerCase(Locale.US);
            int nameAt = head.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                parts.put(name, body.substring(headEnd + 4, next).getBytes(LATIN1));
            }
            start = next + 2;
        }
        return parts;
    }

    private static String sha1Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static LoopbackHttpServer.Response json(Object json) {
        return LoopbackHttpServer.Response.text(200, "application/json; charset=UTF-8",
                JSONValue.toJSONString(json));
    }

    private static LoopbackHttpServer.Response status(int status) {
        return new LoopbackHttpServer.Response(status, null, null);
    }

    // ---------------------------------------------------------------------------------------------
    // OCSP responder of the stand-in CA.

    private final class Responder extends LoopbackHttpServer {
        @Override
        protected Response handle(Request request) throws IOException {
            try {
                OCSPReq req = new OCSPReq(request.body);
                BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(
                        new RespID(new X500Name(caCertificate.getSubjectX500Principal().getName())));
                Date now = new Date();
                for (Req single : req.getRequestList()) {
                    builder.addResponse(single.getCertID(), CertificateStatus.GOOD, new Date(now.getTime() - 60000),
                            new Date(now.getTime() + 3600 * 1000L), null);
                }
                Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
                if (nonce != null) {
                    builder.setResponseExtensions(new Extensions(nonce));
                }
                byte[] resp = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()),
                                new X509CertificateHolder[] {new X509CertificateHolder(caCertificate.getEncoded())},
                                now)).getEncoded();
                return new Response(200, "application/ocsp-response", resp);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
