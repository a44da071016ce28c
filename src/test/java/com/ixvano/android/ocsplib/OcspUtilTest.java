/*
 * Robolectric tests of OcspUtil.verifyCertificates against a local OCSP responder. Before each
 * test a self-signed CA is made and OcspUtil is initialised with the application, whose cache
 * directory's "ocsp" folder the tests inspect. leaf() issues server certificates whose
 * authority-info-access points at the responder, and Responder signs each answer with whatever
 * caKeys holds at that moment. The tests tell a network check from a cache hit by the responder's
 * request counter and the number of ".ocsp" files, asserting 0 for a good certificate and 1 for a
 * revoked one.
 */
package com.ixvano.android.ocsplib;

import android.app.Application;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import standin.http.LoopbackHttpServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OcspUtilTest {

    /** An OCSP responder for the test CA: answers revoked for the serials it was told, good otherwise. */
    private final class Responder extends LoopbackHttpServer {
        /**
         * Counts every request handled, including ones that later fail; a count still at 1 after a
         * second verification shows the answer came from the cache.
         */
        final AtomicInteger requests = new AtomicInteger();
        /**
         * Serials to report as revoked; a test adds to it before verifying, and any serial not in
         * it is answered GOOD.
         */
        final Set<BigInteger> revoked = new HashSet<BigInteger>();

        @Override
        protected Response handle(Request request) throws IOException {
            requests.incrementAndGet();
            try {
                OCSPReq req = new OCSPReq(request.body);
                // The responder is identified by name with the CA's DN, the same name that issued
                // every leaf.
                BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(new X500Name(CA_DN)));
                Date now = new Date();
                // nextUpdate is one day ahead: 24 * 3600 * 1000 = 86,400,000 ms, computed in long
                // because of the 24L.
                Date next = new Date(now.getTime() + 24L * 3600 * 1000);
                for (Req single : req.getRequestList()) {
                    // Each single request is looked up by serial; a revoked one gets a revocation
                    // time an hour back with reason keyCompromise.
                    CertificateStatus status = revoked.contains(single.getCertID().getSerialNumber())
                            ? new RevokedStatus(new Date(now.getTime() - 3600 * 1000), CRLReason.keyCompromise)
                            : CertificateStatus.GOOD;
                    // thisUpdate is one minute (60000 ms) in the past and nextUpdate a day ahead,
                    // a window that contains the current time.
                    builder.addResponse(single.getCertID(), status, new Date(now.getTime() - 60000), next, null);
                }
                // A nonce in the request is copied unchanged into the response extensions, so a
                // client comparing nonces finds its own.
                Extension nonce = req.getExtension(org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
                if (nonce != null) {
                    builder.setResponseExtensions(new org.bouncycastle.asn1.x509.Extensions(nonce));
                }
                // caKeys is read here, per request, not captured at start: the third test replaces
                // it after the CA certificate was made, so its responses are signed by a key that
                // does not match ca.
                ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
                OCSPResp resp = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                        builder.build(signer, new X509CertificateHolder[] {new X509CertificateHolder(ca.getEncoded())}, now));
                return new Response(200, "application/ocsp-response", resp.getEncoded());
            } catch (Exception e) {
                // Any parsing or signing failure is rethrown as IOException, the only checked
                // exception handle may throw.
                throw new IOException(e);
            }
        }
    }

    /**
     * Used as subject and issuer of the CA, as issuer of each leaf, and as the responder ID, so
     * all three agree.
     */
    private static final String CA_DN = "CN=Test CA";

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh responder with a zero
     * counter and an empty revoked set.
     */
    private final Responder responder = new Responder();
    private KeyPair caKeys;
    private X509Certificate ca;
    private File cacheDir;

    @Before
    public void setUp() throws Exception {
        // Started first because leaf() builds its OCSP address from responder.getUrl().
        responder.start();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        caKeys = gen.generateKeyPair();
        // Valid from an hour ago to a year ahead; 365L keeps the product long, since
        // 31,536,000,000 ms exceeds int range.
        Date from = new Date(System.currentTimeMillis() - 3600 * 1000);
        Date to = new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        // Self-signed: issuer and subject are both CA_DN, serial 1, key caKeys.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(CA_DN), BigInteger.ONE,
                from, to, new X500Name(CA_DN), caKeys.getPublic());
        // basicConstraints is marked critical with CA set to true.
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        ca = new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));

        Application app = RuntimeEnvironment.getApplication();
        // The cache directory checked by ocspFiles() is the "ocsp" folder under the application's
        // cache directory.
        OcspUtil.init(app);
        cacheDir = new File(app.getCacheDir(), "ocsp");
    }

    @After
    public void tearDown() throws IOException {
        // The loopback server is stopped after each test so the next one starts its own.
        responder.stop();
    }

    /**
     * Each leaf has a fresh 2048-bit RSA key, the given serial, subject CN=server plus the serial,
     * validity from an hour ago to 30 days ahead, and is signed with the current CA key.
     */
    private X509Certificate leaf(long serial) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(CA_DN), BigInteger.valueOf(serial),
                new Date(System.currentTimeMillis() - 3600 * 1000),
                new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000),
                new X500Name("CN=server" + serial), keys.getPublic());
        // Non-critical AIA extension whose OCSP access location is the responder's URL plus
        // "/ocsp".
        b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                new AccessDescription(AccessDescription.id_ad_ocsp,
                        new GeneralName(GeneralName.uniformResourceIdentifier, responder.getUrl() + "/ocsp"))));
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
    }

    /**
     * Counts only names ending in ".ocsp", so other files in the cache directory do not affect the
     * totals.
     */
    private int ocspFiles() {
        File[] files = cacheDir.listFiles();
        int n = 0;
        for (File f : files) {
            if (f.getName().endsWith(".ocsp")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aGoodResponseIsCheckedAndCached() throws Exception {
        X509Certificate server = leaf(100);

        // The chain is given leaf first, then the CA; one good check means one request and one
        // cached file.
        assertEquals(0, OcspUtil.verifyCertificates(new X509Certificate[] {server, ca}, null, true));
        assertEquals(1, responder.requests.get());
        assertEquals(1, ocspFiles());

        // The second check is answered from the cache.
        assertEquals(0, OcspUtil.verifyCertificates(new X509Certificate[] {server, ca}, null, true));
        // Still one request: the second verification did not reach the responder.
        assertEquals(1, responder.requests.get());
    }

    @Test
    public void aRevokedCertificateIsRejected() throws Exception {
        X509Certificate server = leaf(200);
        // Serial 200 is marked revoked before the first check, so the first response already says
        // revoked.
        responder.revoked.add(BigInteger.valueOf(200));

        // A revoked result is 1, and the repeated call below also returns 1 with no second
        // request.
        assertEquals(1, OcspUtil.verifyCertificates(new X509Certificate[] {server, ca}, null, true));
        // Revoked is cached too.
        assertEquals(1, OcspUtil.verifyCertificates(new X509Certificate[] {server, ca}, null, true));
        assertEquals(1, responder.requests.get());
    }

    @Test
    public void aResponseSignedByAnotherKeyIsAnError() throws Exception {
        X509Certificate server = leaf(300);
        // New key pair with the provider's default size, assigned after the leaf was signed, so
        // only the responder's signature uses it.
        caKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        try {
            OcspUtil.verifyCertificates(new X509Certificate[] {server, ca}, null, true);
            org.junit.Assert.fail();
        } catch (com.ixvano.android.ocsplib.exception.OcspResponseException expected) {
            // The rejected response left no ".ocsp" file behind.
            assertEquals(0, ocspFiles());
        }
    }
}
