package jp.co.milarix.common;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafetyNetChecker {
	
	public static boolean attestDevice(Context context) {
		byte[] nonce = generateNonce();
		
		// create Google Api Client
		GoogleApiClient client = new GoogleApiClient.Builder(context)
				.addApi(SafetyNet.API)
				.build(); 

		boolean connected =
				client.blockingConnect(5L, TimeUnit.SECONDS).isSuccess();
		if (!connected) {
			// could not connect to Google Play services
			return false;
		}
		
		// create SafetyNet Attestation Result
		// play-services-safetynet 17.0.0 serves the attestation result as SafetyNetApi.zza
		SafetyNetApi.zza result = (SafetyNetApi.zza)
				SafetyNet.SafetyNetApi.attest(
				client, nonce)
				.await(5L, TimeUnit.SECONDS);

		// true when the nonce does not match or basic integrity is not confirmed
		boolean integrityFailed = false;
		if (result.getStatus().isSuccess()) {
			// Check detailed results
			String[] jwsResult = result.getJwsResult().split("\\.");
			String jwsPayloadStr = jwsResult[1];
			String payloadDetail = new String(
					Base64.decode(jwsPayloadStr, Base64.URL_SAFE));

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
		if (client.isConnected()) {
			client.disconnect();
		}

		return integrityFailed;
	}

	private static byte[] generateNonce() {
		String randomStr = UUID.randomUUID().toString();
		Charset charset = Charset.forName("UTF-8");
		return randomStr.getBytes(charset);
	}
}
