/*
 * Checks that a package is on a fixed allowlist and is signed with the expected certificate, by
 * comparing the uppercase hex SHA-256 of its single signature with the stored value. Callers pass
 * a package name directly, or a content provider authority that is first resolved to the package
 * that owns it; both paths end in test. test looks up the expected digest and then asks hash for
 * the actual one. Any failure on the way (no such package, no provider, not exactly one signature,
 * no SHA-256) gives null, and so false.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PackageVerifyUtil {
    private static final String TAG = "PackageVerifyUtil";

    /**
     * Maps a package name to the uppercase hex SHA-256 of its signature bytes. Values are compared
     * with String.equals, so they must use the same case as the %02X output of byte2hex. The map
     * is filled once in the static block and only read afterwards.
     */
    private static final Map<String, String /*SHA-256*/> sWhitelists = new HashMap<String, String>();
    static {
        // pkgName -> signatureSha256

        sWhitelists.put(
                "com.smedio.browser",
                "4566EBFC928EA019B3BBE27A80D7376DD8D40140EF8BD1B527D945FA2A4DBDAF"
        );

        sWhitelists.put(
                "jp.co.milarix.backup",
                "51BFCB68C11AFB4D6B1D93B2AC407BA4357D1A31DAC4CE5618A20EC6D263DD90"
        );
    }

    public static boolean checkApp(Context context, String pkgName) {
        return test(context, pkgName);
    }

    /**
     * If the authority does not resolve, pkgName is null; HashMap.get(null) finds no entry, so the
     * result is false without any signature lookup.
     */
    public static boolean checkContentProvider(Context context, String auth) {
        String pkgName = getPkgNameFromAuthority(context, auth);
        return test(context, pkgName);
    }

    private static String getPkgNameFromAuthority(Context context, String auth) {
        ProviderInfo pi = context.getPackageManager().resolveContentProvider(auth, 0);
        return (pi != null) ? pi.packageName : null;
    }

    private static boolean test(Context context, String pkgName) {
        // The allowlist is checked first, so PackageManager is never queried for packages that are
        // not listed.
        String match = sWhitelists.get(pkgName);
        if (match == null) {
            return false;
        }
        String signature = hash(context, pkgName);
        // match is non-null here, so a null signature from hash simply makes equals return false.
        return match.equals(signature);
    }

    private static String hash(Context context, String pkgName) {
        if (pkgName == null) {
            return null;
        }
        PackageInfo pkgInfo;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "not found package", e);
            return null;
        }
        // Packages with zero signatures, or with more than one, are rejected outright, so a
        // multiply-signed package never matches.
        if (pkgInfo.signatures.length != 1) {
            Log.e(TAG, "illegal signatures length=" + pkgInfo.signatures.length);
            return null;
        }
        byte[] encodedSignature = pkgInfo.signatures[0].toByteArray();
        return byte2hex(computeSha256(encodedSignature));
    }

    private static byte[] computeSha256(byte[] encodedSignature) {
        if (encodedSignature == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(encodedSignature);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "unusable algorithm", e);
            return null;
        }
    }

    /**
     * Turns each byte into two uppercase hex digits. For example, 0x0A gives "0A" and the byte -1
     * gives "FF" (Formatter treats a Byte as unsigned for %X). A 32-byte SHA-256 digest becomes 64
     * characters.
     */
    private static String byte2hex(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b2 : b) {
            sb.append(String.format("%02X", b2));
        }
        return sb.toString();
    }
}
