/*
 * Checks a server's certificate chain for revocation by asking each certificate's OCSP responder,
 * and stores the answers through OcspCache. init must run first, because it points OcspCache at a
 * directory under the app cache and sets the flag that verifyUrl checks. verifyUrl connects to an
 * https URL and takes the server's certificates. It can also match them against per-host
 * public-key pins before handing the chain to verifyCertificates. verifyCertificates pairs each
 * certificate with the next one as its issuer. For each pair, verifyCertificate posts a request
 * that carries a nonce, checks the signature, nonce, freshness and matching entry of the reply,
 * and caches the resulting status.
 */
package com.ixvano.android.ocsplib;

import android.content.Context;

import com.ixvano.android.ocsplib.bouncycastle.util.encoders.Hex;
import com.ixvano.android.ocsplib.bouncycastle.util.io.Streams;
import com.ixvano.android.ocsplib.exception.OcspLibraryException;
import com.ixvano.android.ocsplib.exception.OcspParameterException;
import com.ixvano.android.ocsplib.exception.OcspRequestException;
import com.ixvano.android.ocsplib.exception.OcspResponseException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * OCSPユーティリティ
 * <p>
 * 証明書チェーンの各証明書の失効状態をOCSPレスポンダに問い合わせ、結果をキャッシュします。
 * </p>
 * OCSPステータス：0:有効(good), 1:失効(revoked), 2:不明(unknown)
 */
public final class OcspUtil {

    /** 有効 */
    static final int STATUS_GOOD = 0;
    /** 失効 */
    static final int STATUS_REVOKED = 1;
    /** 不明 */
    static final int STATUS_UNKNOWN = 2;

    /**
     * Ten seconds, applied separately as the connect timeout and the read timeout, both for the
     * TLS connection in verifyUrl and for each responder POST.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Volatile so that isInitialized, which takes no lock, sees the write made inside the
     * synchronized init from any thread.
     */
    private static volatile boolean initialized = false;

    /** ホスト名ごとのピン(公開鍵情報のSHA-256, 16進) */
    private static final Map<String, Set<String>> pins = Collections.synchronizedMap(new HashMap<String, Set<String>>());

    /**
     * Shared provider, used only to build the content verifiers that check OCSP response
     * signatures and responder-certificate signatures.
     */
    private static final BouncyCastleProvider provider = new BouncyCastleProvider();

    private OcspUtil() {
    }

    /**
     * ライブラリを初期化します。キャッシュディレクトリはアプリのキャッシュディレクトリ下に作ります。
     *
     * @param context
     *            コンテキスト
     */
    public static synchronized void init(Context context) {
        // A failure to create the directory is only logged. OcspCache still receives the path and
        // the flag is still set, so init does not fail here.
        File dir = new File(context.getCacheDir(), "ocsp");
        if (!dir.exists() && !dir.mkdirs()) {
            OcspLog.debug("Failed to create cache directory. " + dir);
        }
        OcspCache.setCacheDir(dir);
        initialized = true;
    }

    /**
     * 初期化済みか判定します。
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * ピンニングが有効か判定します。
     */
    static boolean isPinningEnabled() {
        // Pinning counts as enabled as soon as any host has a pin set, no matter which host is
        // being checked.
        return !pins.isEmpty();
    }

    /**
     * URLのサーバ証明書チェーンのOCSPステータスを取得します。
     *
     * @param url
     *            https のURL
     * @param checkPinning
     *            ピンニングも確認するとき true
     * @return OCSPステータス
     */
    public static int verifyUrl(String url, boolean checkPinning) throws OcspLibraryException {
        // Both guards throw OcspParameterException before any network access happens.
        if (!isInitialized()) {
            throw new OcspParameterException("OcspUtil has not been initialized.");
        }
        if (url == null) {
            throw new OcspParameterException("url is null.");
        }
        Certificate[] certs;
        HttpsURLConnection conn = null;
        try {
            URLConnection c = new URL(url).openConnection();
            // Only https passes: an http URL yields a plain HttpURLConnection and is rejected
            // before any connection is made.
            if (!(c instanceof HttpsURLConnection)) {
                throw new OcspParameterException("Not a https url. " + url);
            }
            conn = (HttpsURLConnection) c;
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // The TLS handshake done by connect() is what makes the server certificates available
            // to getServerCertificates.
            conn.connect();
            certs = conn.getServerCertificates();
        } catch (IOException e) {
            throw new OcspRequestException("Failed to get server certificates. " + e.getMessage(), e);
        } finally {
            // The connection is closed once the certificates are in hand, because the OCSP checks
            // below need only the certificate objects.
            if (conn != null) {
                conn.disconnect();
            }
        }
        List<X509Certificate> chain = toCertificateChain(certs);
        // A null chain means a certificate that is not X.509 was present.
        if (chain == null) {
            throw new OcspResponseException("Failed to generate certificate chain.");
        }
        // A pin mismatch returns STATUS_REVOKED without any OCSP query. If the host can't be
        // parsed, hostOf gives null and checkPinning throws.
        if (checkPinning && !checkPinning(chain, hostOf(url))) {
            return STATUS_REVOKED;
        }
        // No extra issuer is passed, so the last certificate the server sent is never checked by
        // OCSP itself.
        return verifyCertificates(chain.toArray(new X509Certificate[chain.size()]), null, true);
    }

    /**
     * Returns only the host part of the URL, with no port or path, or null when the URL can't be
     * parsed.
     */
    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 証明書の配列をX509証明書のリストにします。
     *
     * @return X509でない証明書があるときは{@code null}
     */
    static List<X509Certificate> toCertificateChain(Certificate[] certs) {
        // A null array, or any single non-X.509 entry, gives null rather than a partial list.
        // Order is kept, so index 0 stays the server certificate.
        if (certs == null) {
            return null;
        }
        List<X509Certificate> list = new ArrayList<X509Certificate>();
        for (Certificate cert : certs) {
            if (!(cert instanceof X509Certificate)) {
                return null;
            }
            list.add((X509Certificate) cert);
        }
        return list;
    }

    /**
     * 証明書チェーンにホストのピンに一致する公開鍵があるか判定します。
     */
    static boolean checkPinning(List<X509Certificate> certList, String hostname) throws OcspParameterException {
        // All three inputs are required, even when the host has no pins.
        if (certList == null || certList.isEmpty() || hostname == null) {
            throw new OcspParameterException("No certificates or host name to check pinning.");
        }
        // The lookup uses the exact host string, so pins stored for one host name don't cover its
        // other names.
        Set<String> hostPins = pins.get(hostname);
        if (hostPins == null) {
            // No pins for this host
            return true;
        }
        try {
            // One digest instance serves the whole loop. digest() resets it after each
            // certificate, so the hashes don't mix.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (X509Certificate cert : certList) {
                // The pin is the SHA-256 of the encoded public key, in the string form Hex.encode
                // returns. A match on any certificate in the chain, leaf or CA, passes.
                String pin = Hex.encode(digest.digest(cert.getPublicKey().getEncoded()));
                if (hostPins.contains(pin)) {
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new OcspParameterException("SHA-256 algorithm not found.", e);
        }
        OcspLog.debug("Pinning check failed. host : " + hostname);
        return false;
    }

    /**
     * 証明書チェーンの各証明書のOCSPステータスを確認します。
     *
     * @param chain
     *            サーバ証明書から順の証明書チェーン
     * @param issuer
     *            チェーンの最後の証明書の発行者. {@code null}のときは最後の証明書は確認しません。
     * @param ocspEnabled
     *            false のときは確認せずに有効(0)を返します。
     * @return 最初に有効でなかった証明書のステータス. 全て有効なら0
     */
    static int verifyCertificates(X509Certificate[] chain, X509Certificate issuer, boolean ocspEnabled)
            throws OcspLibraryException {
        if (chain == null || chain.length == 0) {
            throw new OcspParameterException("Certificate chain is empty.");
        }
        if (!ocspEnabled) {
            OcspLog.debug("OCSP check is disabled.");
            return STATUS_GOOD;
        }
        for (int i = 0; i < chain.length; i++) {
            X509Certificate cert = chain[i];
            // Each certificate is checked against the next one in the chain, and the last one
            // against the issuer argument. Example: chain [leaf, intermediate] with issuer null
            // checks the leaf against the intermediate, then stops at the intermediate.
            X509Certificate certIssuer = (i + 1 < chain.length) ? chain[i + 1] : issuer;
            // A self-signed root is trusted as is.
            if (certIssuer == null || cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                // Breaking ends the walk, so any certificates after a self-signed one are not
                // checked either.
                break;
            }
            int status = verifyCertificate(cert, certIssuer);
            // The first status that is not good is returned at once, and later certificates are
            // not queried.
            if (status != STATUS_GOOD) {
                return status;
            }
        }
        return STATUS_GOOD;
    }

    /**
     * 1つの証明書のOCSPステータスをキャッシュまたはレスポンダから取得します。
     */
    private static int verifyCertificate(X509Certificate cert, X509Certificate issuer) throws OcspLibraryException {
        // Without an available cache the key is null and the lookup is skipped.
        String cacheKey = OcspCache.isAvailable() ? OcspCache.buildCacheKey(cert) : null;
        if (cacheKey != null) {
            int cached = OcspCache.lookup(cacheKey);
            // A cached STATUS_UNKNOWN counts as a miss, so an unknown result is asked of the
            // responder again. Good and revoked are served from the cache.
            if (cached != STATUS_UNKNOWN) {
                return cached;
            }
        }
        // The responder address comes only from the certificate itself; there is no fallback URL.
        String responderUrl = getResponderUrl(cert);
        if (responderUrl == null) {
            throw new OcspParameterException("No OCSP responder in certificate. " + cert.getSubjectX500Principal());
        }
        try {
            // The request identifies the certificate by SHA-1 hashes of the issuer's name and key
            // plus the certificate's serial number, as an OCSP CertID does.
            CertificateID certId = new CertificateID(
                    new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                    new JcaX509CertificateHolder(issuer), cert.getSerialNumber());
            // A fresh 16-byte random nonce ties the reply to this request and is compared with the
            // response's nonce below.
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            OCSPReqBuilder builder = new OCSPReqBuilder();
            builder.addRequest(certId);
            // The extension value is an OCTET STRING wrapping the DER of the nonce OCTET STRING.
            // It is marked non-critical.
            builder.setRequestExtensions(new Extensions(new Extension(
                    OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(new DEROctetString(nonce).getEncoded()))));
            OCSPReq request = builder.build();

            OCSPResp response = new OCSPResp(post(responderUrl, request.getEncoded()));
            // Any responder status other than SUCCESSFUL fails the check with an exception instead
            // of yielding STATUS_UNKNOWN.
            if (response.getStatus() != OCSPResp.SUCCESSFUL) {
                throw new OcspResponseException("OCSP response status : " + response.getStatus());
            }
            BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
            // A missing basic response or a bad signature is rejected before any content of the
            // response is read.
            if (basic == null || !isSignatureValid(basic, issuer)) {
                throw new OcspResponseException("OCSP response signature is not valid.");
            }
            Extension nonceExt = basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
            // A response without a nonce is accepted. A nonce that is present must be readable and
            // must equal the one sent.
            if (nonceExt != null) {
                ASN1Encodable value;
                try {
                    value = nonceExt.getParsedValue();
                } catch (IllegalArgumentException e) {
                    throw new OcspResponseException("OCSP nonce can not be read.", e);
                }
                if (!(value instanceof ASN1OctetString)
                        || !java.util.Arrays.equals(((ASN1OctetString) value).getOctets(), nonce)) {
                    throw new OcspResponseException("OCSP nonce does not match.");
                }
            }
            for (SingleResp single : basic.getResponses()) {
                // Entries for other certificates are skipped by comparing the full CertID.
                if (!certId.equals(single.getCertID())) {
                    continue;
                }
                // A nextUpdate in the past makes the answer stale and is an error. A response
                // without nextUpdate counts as current.
                if (single.getNextUpdate() != null && single.getNextUpdate().before(new java.util.Date())) {
                    throw new OcspResponseException("OCSP response is not current.");
                }
                CertificateStatus certStatus = single.getCertStatus();
                int status;
                if (certStatus == CertificateStatus.GOOD) {
                    status = STATUS_GOOD;
                } else if (certStatus instanceof RevokedStatus) {
                    status = STATUS_REVOKED;
                } else {
                    status = STATUS_UNKNOWN;
                }
                OcspLog.debug("OCSP status : " + status);
                // The status is cached with the responder's thisUpdate and nextUpdate before it is
                // returned, whatever the status is.
                OcspCache.createCacheFile(cacheKey, status, single.getThisUpdate(), single.getNextUpdate());
                return status;
            }
            // Reached when no entry's CertID matches the request.
            throw new OcspResponseException("No OCSP response for the certificate.");
        } catch (OperatorCreationException e) {
            throw new OcspRequestException("Failed to create OCSP request. " + e.getMessage(), e);
        } catch (CertificateEncodingException e) {
            throw new OcspParameterException("Failed to read certificate. " + e.getMessage(), e);
        } catch (OCSPException e) {
            throw new OcspResponseException("Failed to read OCSP response. " + e.getMessage(), e);
        } catch (IOException e) {
            throw new OcspRequestException("Failed to send OCSP request. " + e.getMessage(), e);
        }
    }

    /**
     * 応答の署名を、発行者または発行者が署名したOCSP署名用証明書で検証します。
     */
    private static boolean isSignatureValid(BasicOCSPResp basic, X509Certificate issuer) {
        try {
            // First tries the issuer's own key, for responses the CA signs directly.
            JcaContentVerifierProviderBuilder verifier = new JcaContentVerifierProviderBuilder().setProvider(provider);
            if (basic.isSignatureValid(verifier.build(issuer.getPublicKey()))) {
                return true;
            }
            X509CertificateHolder issuerHolder = new JcaX509CertificateHolder(issuer);
            // Otherwise looks for a delegated responder certificate among the certificates
            // embedded in the response.
            for (X509CertificateHolder responderCert : basic.getCerts()) {
                // A candidate must name the issuer as its issuer and carry a valid signature by
                // the issuer.
                if (!responderCert.getIssuer().equals(issuerHolder.getSubject())
                        || !responderCert.isSignatureValid(verifier.build(issuerHolder))) {
                    continue;
                }
                org.bouncycastle.asn1.x509.ExtendedKeyUsage eku =
                        org.bouncycastle.asn1.x509.ExtendedKeyUsage.fromExtensions(responderCert.getExtensions());
                // The candidate must also hold the OCSP-signing extended key usage, and its key
                // must verify the response. Candidates without the extension are skipped.
                if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
                        && basic.isSignatureValid(verifier.build(responderCert))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure while building verifiers or checking signatures is logged and treated as
            // an invalid signature; nothing is thrown.
            OcspLog.debug("Failed to verify OCSP response signature. " + e.getMessage());
        }
        return false;
    }

    /**
     * 証明書の機関情報アクセス拡張からOCSPレスポンダのURLを取得します。
     */
    private static String getResponderUrl(X509Certificate cert) throws OcspParameterException {
        try {
            X509CertificateHolder holder = new JcaX509CertificateHolder(cert);
            // A certificate without an Authority Information Access extension yields null here.
            AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(holder.getExtensions());
            if (aia == null) {
                return null;
            }
            for (AccessDescription ad : aia.getAccessDescriptions()) {
                // The first OCSP access entry whose location is a URI is used. Other general-name
                // forms are passed over.
                if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod())
                        && ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
                    return ad.getAccessLocation().getName().toString();
                }
            }
            return null;
        } catch (CertificateEncodingException e) {
            throw new OcspParameterException("Failed to read certificate. " + e.getMessage(), e);
        }
    }

    private static byte[] post(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // Output must be enabled before getOutputStream. The DER request is sent as the raw
            // POST body with the OCSP media types.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/ocsp-request");
            conn.setRequestProperty("Accept", "application/ocsp-response");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Any status other than 200 becomes an IOException, which verifyCertificate reports as
            // OcspRequestException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                // The whole body is read into memory before it is parsed as an OCSPResp.
                return Streams.readAll(in);
            } finally {
                in.close();
            }
        } finally {
            // Runs after reading or on any failure, so each call releases its own connection.
            conn.disconnect();
        }
    }
}
