/*
 * Builds the conversion-report GET. The superclass fills in the fixed endpoint plus the shared
 * identifier parameters, then this constructor appends the article id, an encrypted device id, the
 * app media key and a signature built from the article id and app info.
 */
package net.talterel.sdk.http;

import java.net.URI;
import java.net.URISyntaxException;

import net.talterel.sdk.AdFetcher;
import net.talterel.sdk.app.AdcAppInfo;
import net.talterel.sdk.util.DeviceHelper;
import net.talterel.sdk.util.Logger;

public class ConversionRequest extends AdRequest2 implements AdFetcher {

	public ConversionRequest(String articleId, AdcAppInfo appInfo) throws URISyntaxException {
		super("https://t.adservice.example/ad/p/cv", appInfo);

		String signature;

        // Starts from the URI the superclass already finished, so its parameters come first and
        // these are appended after them.
        String urlStr = getURI().toString();

        urlStr = DeviceHelper.addUrlParam( urlStr, "_article", articleId);

        urlStr = DeviceHelper.addUrlParam( urlStr, "_reuid", DeviceHelper.getEncryptedDeviceId());

        urlStr = DeviceHelper.addUrlParam( urlStr, "_site_key", DeviceHelper.getAppMediaKey(appInfo));

		signature = DeviceHelper.buildSignature(articleId, appInfo);

        urlStr = DeviceHelper.addUrlParam( urlStr, "_check", signature);

        setURI(new URI(urlStr));

        Logger.logVerbose("CONVERSION REQUEST URL:" + urlStr);
	}
}
