/*
 * Decides whether a package, or the package that owns a content provider authority, is trusted. It
 * compares the SHA-256 hash of the package's signing certificate with a fixed table keyed by
 * package name. The hash is written as uppercase hex, so table values must use the same form. An
 * unknown package, a failed lookup or a mismatch all yield false.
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

/**
 * 呼び出し元PackageもしくはContentProviderが適切なものかチェックする。
 */
public class PackageSignatureVerifier {

	/**
	 * Maps each package name to the expected hash of its single signing certificate, in the form
	 * toHex produces.
	 */
	private static final Map<String, String> trustedSignatures;
	
	static {
		trustedSignatures = new HashMap<String, String>();
		trustedSignatures.put("com.smedio.browser", "4566EBFC928EA019B3BBE27A80D7376DD8D40140EF8BD1B527D945FA2A4DBDAF");
		trustedSignatures.put("jp.co.milarix.backup", "51BFCB68C11AFB4D6B1D93B2AC407BA4357D1A31DAC4CE5618A20EC6D263DD90");
	}
	
	/**
	 * 指定したパッケージがリストに存在し、署名が一致するかをチェックする。
	 * @param context コンテキスト
	 * @param packageName パッケージ名
	 * @return 信頼するパッケージならtrue
	 */
	public static boolean isTrustedPackage(final Context context, final String packageName) {
		return matchesSignature(context, packageName);
	}
	
	/**
	 * 指定したオーソリティに対応するContentProviderが信頼するpackageに属しているかチェックする。
	 * @param context コンテキスト
	 * @param authority オーソリティ
	 * @return 信頼するパッケージならtrue
	 */
	public static boolean isTrustedProvider(final Context context, final String authority) {
		final String packageName = resolveProviderPackage(context, authority);
		return matchesSignature(context, packageName);
	}

	private static String resolveProviderPackage(final Context context,
			final String authority) {
		// An authority that no installed provider claims gives null; matchesSignature then finds
		// no table entry and returns false.
		final ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
		return info != null ? info.packageName : null;
	}
	
	/**
	 * 指定したPackageの署名が正しいかどうかをチェックする。
	 * @param context コンテキスト
	 * @param packageName パッケージ名
	 * @return 正当ならtrue
	 */
	private static boolean matchesSignature(final Context context,
			final String packageName) {
		// Packages absent from the table are rejected before the package manager is queried.
		final String trustedSignature = trustedSignatures.get(packageName);
		if (trustedSignature == null) {
			return false;
		}
		final String signature = getSignatureHash(context, packageName);
		return trustedSignature.equals(signature);
	}

	private static String getSignatureHash(final Context context,
			final String packageName) {
		if (packageName == null) {
			return null;
		}
		final PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PackageVerifyUtil", "not found package", e);
			return null;
		}
		// Only a package signed by exactly one certificate can match; zero or several signers give
		// null.
		if (info.signatures.length != 1) {
			Log.e("PackageVerifyUtil", "illegal signatures length=" + info.signatures.length);
			return null;
		}
		return toHex(sha256(info.signatures[0].toByteArray()));
	}

	private static byte[] sha256(final byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return MessageDigest.getInstance("SHA-256").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			Log.e("PackageVerifyUtil", "unusable algorithm", e);
			return null;
		}
	}

	private static String toHex(final byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %02X prints each byte as two uppercase digits and treats it as unsigned, so 10 gives
			// "0A" and -1 gives "FF"; 32 digest bytes produce 64 characters.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
	
}
