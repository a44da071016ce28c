/*
 * Wraps an HttpURLConnection so that, for HTTPS, the TLS handshake runs OCSP revocation checking
 * after the platform's normal chain validation. connectWithFlags installs a socket factory built
 * around a custom trust manager and, below Android 7.0 with pinning enabled, a hostname verifier
 * that adds a pinning check, and then calls the wrapped connection's connect. The factories and
 * the verifier are built once, kept in static fields guarded by two locks, and shared by all
 * instances. OcspUtil must be initialized before connect is called, because the checks call into
 * it.
 */
package com.ixvano.android.ocsplib;

import android.annotation.SuppressLint;
import android.os.Build;

import com.ixvano.android.ocsplib.exception.OcspLibraryException;
import com.ixvano.android.ocsplib.exception.OcspParameterException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HttpURLConnection拡張クラス
 * 
 * <p>HttpURLConnectionクラスにOCSP失効チェック処理を追加したクラス。</p>
 * <p>HttpURLConnectionクラスのインスタンスを生成し、OcspUtilクラスの初期化後に、
 * このクラスのインスタンスを生成してHttpURLConnectionインスタンスを渡します。</p>
 */
@SuppressLint("NewApi")
public class OcspURLConnection {

    /**
     * Applied connection
     */
    private final HttpURLConnection connection;

    /**
     * SSLソケットファクトリ
     */
    // 失効チェック有SSLファクトリ
    private static SSLSocketFactory checkedSocketFactory;
    // 失効チェック有SSLファクトリ(エラー無視)
    private static SSLSocketFactory checkedIgnoreErrorSocketFactory;
    // 失効チェック無SSLファクトリ
    private static SSLSocketFactory uncheckedSocketFactory;
    // 失効チェック無SSLファクトリ(エラー無視)
    private static SSLSocketFactory uncheckedIgnoreErrorSocketFactory;

    /**
     * Hostname verifier
     */
    private static HostnameVerifier hostnameVerifier;

    /**
     * Locker object
     */
    private static final Object socketFactoryLock = new Object();
    /**
     * Kept separate from socketFactoryLock, so building the verifier never waits on factory
     * creation.
     */
    private static final Object verifierLock = new Object();

    /**
     * OCSP enabled flag
     */
    private boolean ocspEnabled = true;

    /**
     * Create an instance of OcspURLConnection class.
     * 
     * @param conn
     *            Urlconnection instance
     */
    public OcspURLConnection(HttpURLConnection conn) {
        connection = conn;
    }

    /**
     * Connect method
     * <p>
     * By this method, OCSP check is done.
     * </p>
     */
    public void connect() throws IOException {
        // Flags 0 means both OCSP failures and factory errors abort the connection.
        this.connectWithFlags(0);
    }

    /**
     * Connect method with flag
     * <p>
     * 0: no flag, 1: skip OCSP check, 2: ignore OCSP errors.
     * </p>
     * <p>
     * By this method, OCSP check is done.
     * </p>
     *
     */
    public void connectWithFlags(int flags) throws IOException {
        OcspLog.debug("connect() start");
        OcspLog.debug("flag : " + flags);

        // Fails with an SSL exception before anything is sent, so callers can handle it like a
        // handshake failure.
        if (!OcspUtil.isInitialized()) {
            OcspLog.debug("OcspUtil has not been initialized.");
            throw new SSLPeerUnverifiedException("OcspUtil has not been initialized.");
        }

        // Only exact values are tested: 1 skips all OCSP setup, 2 ignores errors, and any other
        // value, such as 3, behaves like 0.
        if (flags == 1) {
            // No OCSP check using default socket factory
            OcspLog.debug("FLAG_NO_OCSP_CHECK found. Skip OCSP check.");
        } else if (connection instanceof HttpsURLConnection) {
            // The factory and verifier are set here, before connection.connect below, because they
            // apply to the handshake that connect starts.
            try {
                // Change socket factory to OCSP verification factory
                ((HttpsURLConnection) connection).setSSLSocketFactory(getSocketFactory(ocspEnabled, flags));
                // Change verifier below Android 7.0
                if (OcspUtil.isPinningEnabled() && android.os.Build.VERSION.SDK_INT < 24) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(getHostnameVerifier());
                }
            } catch (GeneralSecurityException e) {
                // With flag 2 the failure is only logged; setSSLSocketFactory was never reached,
                // so the connection proceeds with its previous factory and no OCSP check.
                OcspLog.debug("Failed to create socket factory. " + e.getMessage());
                // Throw exception, if errors are not to be ignored.
                if (flags != 2) {
                    throw new SSLPeerUnverifiedException("Failed to create socket factory. " + e.getMessage());
                }
                OcspLog.debug("FLAG_IGNORE_OCSP_ERROR is set. Ignore error.");
            }
        } else {
            // Plain HTTP has no certificates, so nothing is changed.
            OcspLog.debug("Connection is HTTP.");
        }

        OcspLog.debug("Connect to server...");
        // The real connect runs here; a CertificateException thrown by the trust managers during
        // the handshake surfaces from this call as an IOException.
        connection.connect();
        OcspLog.debug("connect() end");
    }

    /**
     * Socket factoryを取得します。<br>
     * タイプに応じて、以下のソケットファクトリを返します。<br>
     * 1.OCSP失効チェック有効<br>
     * 2.OCSP失効チェック有効 + エラー無視<br>
     * 3.OCSP失効チェック無効<br>
     * 4.OCSP失効チェック無効 + エラー無視<br>
     * 生成済みのファクトリがあれば、新規生成せず既存のファクトリを使用します。<br>
     * 
     * @param ocspEnabled
     *            OCSP有効フラグ
     * @param flags
     *            検証フラグ
     * @return OCSP verification factory
     * @throws GeneralSecurityException
     */
    private SSLSocketFactory getSocketFactory(boolean ocspEnabled, int flags) throws GeneralSecurityException {
        // Reuse socket factories that were created once.
        synchronized (socketFactoryLock) {

            // The four cached factories are keyed by OCSP on or off and by whether flags equals 2;
            // every other flag value shares the non-ignoring factory, which matches the trust
            // managers, since they test flags only against 2.
            if (!ocspEnabled) {
                // no OCSP check
                if (flags == 2) {
                    // ignore error
                    if (uncheckedIgnoreErrorSocketFactory == null) {
                        uncheckedIgnoreErrorSocketFactory = createSocketFactory(ocspEnabled, flags);
                    }
                    return uncheckedIgnoreErrorSocketFactory;
                } else {
                    // don't ignore error
                    if (uncheckedSocketFactory == null) {
                        uncheckedSocketFactory = createSocketFactory(ocspEnabled, flags);
                    }
                    return uncheckedSocketFactory;
                }
            } else {
                // OCSP check
                if (flags == 2) {
                    // ignore error
                    if (checkedIgnoreErrorSocketFactory == null) {
                        checkedIgnoreErrorSocketFactory = createSocketFactory(ocspEnabled, flags);
                    }
                    return checkedIgnoreErrorSocketFactory;
                } else {
                    // don't ignore error
                    if (checkedSocketFactory == null) {
                        // Each factory is created at most once per process under the lock; a
                        // creation that throws leaves the field null, so the next call tries
                        // again.
                        checkedSocketFactory = createSocketFactory(ocspEnabled, flags);
                    }
                    return checkedSocketFactory;
                }
            }
        }
    }

    /**
     * Create a socket factory for OCSP server validation.
     * 
     * @param ocspEnabled
     *            OCSP有効フラグ
     * @param flags
     *            検証フラグ
     * @return OCSP verification factory
     * @throws GeneralSecurityException
     */
    private SSLSocketFactory createSocketFactory(boolean ocspEnabled, int flags) throws GeneralSecurityException {

        SSLContext sslcontext = SSLContext.getInstance("TLS");
        // Below Android 7.0 (API level N) a plain X509TrustManager is installed, and from N on an
        // X509ExtendedTrustManager; both run OCSP verification after the default validation.
        sslcontext.init(
                null,
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? new TrustManager[] {TrustManagers.createTrustManager(ocspEnabled, flags)} :
                        new TrustManager[] {ExtendedTrustManagers.createExtendedTrustManager(ocspEnabled, flags)}),
                new SecureRandom());
        // Every socket from this factory shares this one context, so its trust manager sees every
        // handshake made through it.
        return sslcontext.getSocketFactory();
    }

    /**
     * Create a hostname verifier.
     * 
     * @return Verifier that adds a pinning check to the global default verifier
     */
    private HostnameVerifier getHostnameVerifier() {
        // The verifier is created lazily under verifierLock, and the one instance is reused by
        // every connection.
        synchronized (verifierLock) {
            if (hostnameVerifier == null) {
                hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Default host name verification to global default verifier
                        boolean result = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

                        if (result) {
                            // Pinning check
                            try {
                                List<X509Certificate> certList =
                                        OcspUtil.toCertificateChain(session.getPeerCertificates());
                                // A chain that cannot be built rejects the host instead of
                                // skipping the pinning check.
                                if (certList == null) {
                                    OcspLog.debug("Failed to generate certificate chain.");
                                    return false;
                                } else {
                                    result = OcspUtil.checkPinning(certList, hostname);
                                }
                            } catch (SSLPeerUnverifiedException e) {
                                OcspLog.debug("Failed to get certificates from server.");
                                result = false;
                            } catch (OcspParameterException e) {
                                OcspLog.debug("Failed to check pinning certificates.");
                                result = false;
                            }
                        }
                        return result;
                    }
                };
            }
        }

        return hostnameVerifier;
    }

    /**
     * Util class to create extended trust manager for newer Android APIs.
     */
    private static final class ExtendedTrustManagers {

        private static X509ExtendedTrustManager createExtendedTrustManager(final boolean ocspEnabled, final int flags)
                throws GeneralSecurityException {
            // The default trust manager is looked up once, when the factory is built, and captured
            // by the returned instance.
            final X509ExtendedTrustManager defaultManager = getDefaultExtendedTrustManager();

            return new X509ExtendedTrustManager() {
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
                        throws CertificateException {

                    // Default chain check
                    defaultManager.checkServerTrusted(chain, authType, socket);

                    // The starting value -1 is replaced by the result of verifyCertificates, or by
                    // 0 in the ignore-error path, before status is tested.
                    int status = -1;
                    try {

                        // Only a return of 0 is accepted below; ocspEnabled is passed through
                        // unchanged from the factory key.
                        status = OcspUtil.verifyCertificates(chain, null, ocspEnabled);
                    } catch (OcspLibraryException e) {
                        // Library error
                        OcspLog.debug("Failed to verify server certificate. " + e.getMessage());

                        // Only a library error can be ignored: with flag 2 it becomes status 0 and
                        // the handshake continues, while a non-zero status from a completed
                        // verification is still rejected.
                        if (flags != 2) {
                            throw new CertificateException("Failed to verify server certificate. (" + e.getMessage() + ")", e);
                        }

                        OcspLog.debug("FLAG_IGNORE_OCSP_ERROR is set. Ignore error.");
                        status = 0;
                    }

                    // Any non-zero status fails the handshake. The default chain check above runs
                    // first and throws on an untrusted chain, so OCSP only sees chains the
                    // platform accepts.
                    if (status != 0) {
                        // Server certificate is not valid
                        OcspLog.debug("Certificate is not valid.");
                        throw new CertificateException("Certificate is not valid.");
                    }
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String arg1, Socket arg2) throws CertificateException {
                    // Default check
                    defaultManager.checkClientTrusted(chain, arg1, arg2);
                }

                // This SSLEngine variant and the two-argument variant below only delegate to the
                // default manager, so OCSP runs only through the Socket variant above.
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine)
                        throws CertificateException {
                    // Default check
                    defaultManager.checkServerTrusted(chain, authType, sslEngine);
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String arg1, SSLEngine sslEngine)
                        throws CertificateException {
                    // Default check
                    defaultManager.checkClientTrusted(chain, arg1, sslEngine);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Default check
                    defaultManager.checkServerTrusted(chain, authType);
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Default check
                    defaultManager.checkClientTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultManager.getAcceptedIssuers();
                }
            };
        }

        private static X509ExtendedTrustManager getDefaultExtendedTrustManager() throws GeneralSecurityException {

            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore makes the factory use the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            // The first X509ExtendedTrustManager found is used; if there is none, building the
            // socket factory fails with the exception below.
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509ExtendedTrustManager) {
                    return (X509ExtendedTrustManager) trustManager;
                }
            }
            throw new GeneralSecurityException(
                    "X509TrustManager is not found in " + Arrays.toString(trustManagers));
        }
    }

    /**
     * Util class to create trust manager for older Android APIs.
     */
    private static final class TrustManagers {

        private static X509TrustManager createTrustManager(final boolean ocspEnabled, final int flags)
                throws GeneralSecurityException {
            final X509TrustManager defaultManager = getDefaultTrustManager();

            return new X509TrustManager() {
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                    // Default chain check
                    defaultManager.checkServerTrusted(chain, authType);

                    int status = -1;
                    try {
                        // Same verification and error handling as the Socket variant of the
                        // extended manager, used on Android below 7.0.
                        status = OcspUtil.verifyCertificates(chain, null, ocspEnabled);
                    } catch (OcspLibraryException e) {
                        // Library error
                        OcspLog.debug("Failed to verify server certificate. " + e.getMessage());

                        if (flags != 2) {
                            throw new CertificateException("Failed to verify server certificate. (" + e.getMessage() + ")", e);
                        }

                        OcspLog.debug("FLAG_IGNORE_OCSP_ERROR is set. Ignore error.");
                        status = 0;
                    }

                    if (status != 0) {
                        // Server certificate is not valid
                        OcspLog.debug("Certificate is not valid.");
                        throw new CertificateException("Certificate is not valid.");
                    }
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Default check
                    defaultManager.checkClientTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultManager.getAcceptedIssuers();
                }
            };
        }

        private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            for (TrustManager trustManager : trustManagers) {
                // The first X509TrustManager found is used; if there is none, building the socket
                // factory fails.
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new GeneralSecurityException(
                    "X509TrustManager is not found in " + Arrays.toString(trustManagers));
        }
    }
}
