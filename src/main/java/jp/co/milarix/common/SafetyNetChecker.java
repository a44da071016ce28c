package jp.co.milarix.common;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafetyNetChecker {
	
	public static boolean attestDevice(Context context) {
		byte[] nonce = generateNonce();
		
		// create Google Api Client
		com.google.android.gms.common.api.c client = new com.google.android.gms.common.api.c.a_2(context)
				.a(com.google.android.gms.safetynet.a_2.c)
				.b(); 

		boolean connected =
				client.a(5L, TimeUnit.SECONDS).b();
		if (!connected) {
			// could not connect to Google Play services
			return false;
		}
		
		// create SafetyNet Attestation Result
		com.google.android.gms.safetynet.b.a_2 result = (com.google.android.gms.safetynet.b.a_2)
				com.google.android.gms.safetynet.a_2.d.a(
				client, nonce)
				.a(5L, TimeUnit.SECONDS);

		// true when the nonce does not match or basic integrity is not confirmed
		boolean integrityFailed = false;
		if (result.a().e()) {
			// Check detailed results
			String[] jwsResult = result.b().split("\\.");
			String jwsPayloadStr = jwsResult[1];
			String payloadDetail = new String(
					Base64.decode(jwsPayloadStr, Base64.DEFAULT));

			// Parse Json
			try {
				JSONObject  jsonObject = new JSONObject(payloadDetail);

				// Check nonce
				boolean basicIntegrity = jsonObject.getBoolean("basicIntegrity");
				String nonceStr = jsonObject.getString("nonce");
				String localNonceStr = Base64.encodeToString(nonce, Base64.NO_WRAP);
				integrityFailed = nonceStr.equals(localNonceStr)
						? !basicIntegrity
								: true;
			} catch (JSONException e) {
				integrityFailed = true;
			}
		}

		// チェック終了
		if (client.d()) {
			client.c();
		}

		return integrityFailed;
	}

	private static byte[] generateNonce() {
		String randomStr = UUID.randomUUID().toString();
		Charset charset = Charset.forName("UTF-8");
		return randomStr.getBytes(charset);
	}
}
