/*
 * Builds an HTTP GET whose URI is the given ad URL, passed through TalterelClient.resolveUrl, with
 * app, device and advertising identifiers appended as query parameters. The finished URI replaces
 * the one the superclass set.
 */
package net.talterel.sdk.http;

import java.net.URI;
import java.net.URISyntaxException;

import net.talterel.sdk.TalterelClient;
import net.talterel.sdk.app.AdcAppInfo;
import net.talterel.sdk.util.DeviceHelper;
import net.talterel.sdk.util.Logger;

import org.apache.http.client.methods.HttpGet;

public class AdRequest2 extends HttpGet {

	public AdRequest2(String urlAds, AdcAppInfo appInfo) throws URISyntaxException {
		super(urlAds);

        String urlStr = TalterelClient.resolveUrl(urlAds);

		urlStr = DeviceHelper.addUrlParam( urlStr, "_site", DeviceHelper.getAppMediaId(appInfo));

		urlStr = DeviceHelper.addUrlParam( urlStr, "_euid", DeviceHelper.getEncodedDeviceId());

        urlStr = DeviceHelper.addUrlParam( urlStr, "suid", appInfo.getSuid());

        urlStr = DeviceHelper.addUrlParam( urlStr, "sad", appInfo.getSad());

        urlStr = DeviceHelper.addUrlParam( urlStr, "idfa", DeviceHelper.fetchAdvertisingId());

        // The URI is set only after every parameter is added; a malformed result throws
        // URISyntaxException to the caller.
        this.setURI(new URI(urlStr));

        Logger.logDebug("REQUEST URL:" + urlStr);
	}
}
