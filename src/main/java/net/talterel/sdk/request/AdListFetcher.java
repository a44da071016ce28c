/*
 * Downloads one JSON page of ads over HTTP, saves the server's reload and rate settings and the
 * wall beacon URL, and turns each entry of the "ads" array that passes a chain of filters into an
 * AdcAdData. The instance keeps state between calls: deliveredIds grows with every article
 * returned, and deliveredCount carries the number delivered toward the per-page quota from
 * DeviceHelper.getAppListCount. seenCount and skippedCount describe only the latest call. AdLoader
 * reads these three counters after each fetch to decide paging and retries, so it must read them
 * before the next fetch resets them.
 */
package net.talterel.sdk.request;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;

import net.talterel.sdk.AdFetcher;
import net.talterel.sdk.TalterelClient;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.model.AdcAdBannerListData;
import net.talterel.sdk.model.AdcAdData;
import net.talterel.sdk.model.AdcAdLandingPageData;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;
import net.talterel.sdk.exception.AdcXMLRequestTimeoutExcepsion;
import net.talterel.sdk.http.AdRequest2;
import net.talterel.sdk.http.TimeoutHttpClient;
import net.talterel.sdk.util.DeviceHelper;
import net.talterel.sdk.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

final class AdListFetcher implements AdFetcher {
    /**
     * Number of entries parsed in the latest fetch, counted before any filter runs, so it reflects
     * how many ads the server sent rather than how many were kept.
     */
    private int seenCount = 0;
    /**
     * Running total of delivered ads that persists across fetches. It is reset at the start of
     * fetch only when it equals the quota exactly, so a page that falls short lets the next page
     * keep filling the same quota.
     */
    private int deliveredCount = 0;
    /**
     * Entries in the latest fetch that were dropped only because the quota was already full.
     * AdLoader uses a non-zero value to keep requesting the same page.
     */
    private int skippedCount = 0;
    private TalterelClient settings = null;
    /**
     * Article ids of every ad this instance has returned. It is never cleared here, so an article
     * already handed out is dropped from later pages unless its type is "3".
     */
    private ArrayList<String> deliveredIds = new ArrayList<String>();
    
    public AdListFetcher(TalterelClient set) {
        settings = set;
    }
    
    /**
     * Sends one request, buffers the whole body, and parses it. Timeouts surface as
     * AdcXMLRequestTimeoutExcepsion; every other I/O, status or JSON failure surfaces as
     * AdcXMLRequestErrorExcepsion. An empty body returns an empty list with seenCount and
     * skippedCount already reset to zero.
     */
    public ArrayList<AdcAdData> fetch(String baseUrl) throws AdcXMLRequestErrorExcepsion, AdcXMLRequestTimeoutExcepsion {
        // Example with a quota of 10: if the previous calls delivered exactly 10, counting
        // restarts at 0. If they delivered 6, the count stays at 6 and this page only needs to
        // supply 4 more.
        if (deliveredCount == DeviceHelper.getAppListCount(settings.getConfig())) {
            deliveredCount = 0;
        }
        
        seenCount = 0;
        skippedCount = 0;
        String url = baseUrl;
        ArrayList<AdcAdData> ads = new ArrayList<AdcAdData>();
        
        // A new client is created for each call, and its connection manager is shut down in the
        // finally block whether the request succeeds or fails.
        DefaultHttpClient httpClient = new TimeoutHttpClient();
        
        InputStream in = null;
        ByteArrayOutputStream response = null;
        byte []bytes;
        int size;
        try {
            HttpResponse res;
            res = httpClient.execute(new AdRequest2(url, settings.getConfig()));
            
            int statusCode = res.getStatusLine().getStatusCode();
            Logger.logVerbose("HTTP Status code:" + statusCode);
            
            // Only status 200 is read. Any other status is logged and turned into a request error.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = res.getEntity();
                in = entity.getContent();
                
                response = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // Copies the body in 1 KB chunks until read returns -1, so the full response is in
                // memory before any parsing starts.
                while((len = in.read(buffer)) != -1) {
                    response.write(buffer, 0, len);
                }
                
                bytes = response.toByteArray();
                size = bytes.length;
            }
            else {
                Logger.logError("HTTP Status code:" + statusCode);
                throw new AdcXMLRequestErrorExcepsion("Http Status Error:" + statusCode);
            }
        } catch (SocketTimeoutException e) {
            Logger.logError("SocketTimeoutException", e);
            throw new AdcXMLRequestTimeoutExcepsion(e);
        } catch (Exception e) {
            Logger.logError("xmk request error:" + e);
            throw new AdcXMLRequestErrorExcepsion(e);
        } finally {
            try {
                if (in != null) in.close();
                if (response != null) response.close();
            } catch (Exception e) {
                Logger.logError(e.getMessage());
            }
            httpClient.getConnectionManager().shutdown();
        }
        
        // A zero-length body yields an empty list without touching the JSON parser, the saved
        // preferences or deliveredIds.
        if (size == 0) {
            return ads;
        }
        
        try {
            String jsonStr = new String(bytes, "UTF-8");
            JSONObject jsonRoot = new JSONObject(jsonStr);
            
            // The wall beacon URL is captured only while the client has none, so the first
            // response that contains "wall" wins.
            if (settings.getWallImpUrl() == null && jsonRoot.has("wall")) {
                JSONObject wallJson = jsonRoot.getJSONObject("wall");
                if (wallJson != null) {
                    settings.setWallImpUrl(wallJson.getString("beacon_url"));
                    Logger.logVerbose("Wall Imp URL:" + settings.getWallImpUrl());
                }
            }

            
            // "config" is required, because getJSONObject throws when it is absent, and the whole
            // call then fails as a parse error. Each value is stored in its own preferences file
            // under the app media id as the key.
            JSONObject configJson = jsonRoot.getJSONObject("config");
            if (configJson != null) {
                StringBuffer strBuf = new StringBuffer("ADC_AD_RELOAD");
                SharedPreferences sharedPref = DeviceHelper.getContext().getSharedPreferences(strBuf.toString(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(DeviceHelper.getAppMediaId(settings.getConfig()), configJson.getInt("ad_reload"));
                editor.commit();
                
                Logger.logVerbose("Config AD_RELOAD:[" + DeviceHelper.getAppMediaId(settings.getConfig()) + "]" + configJson.getInt("ad_reload"));
                
                
                strBuf = new StringBuffer("ADC_DISPLAY_RATE");
                sharedPref = DeviceHelper.getContext().getSharedPreferences(strBuf.toString(), Context.MODE_PRIVATE);
                editor = sharedPref.edit();
                editor.putInt(DeviceHelper.getAppMediaId(settings.getConfig()), configJson.getInt("rate"));
                editor.commit();
                
                Logger.logVerbose("Config RATE:[" + DeviceHelper.getAppMediaId(settings.getConfig()) + "]" + configJson.getInt("rate"));
            }
            
            // "ads" is also required. Any JSON exception below, including one from a missing
            // required key, aborts the whole page, and items already parsed are not returned.
            JSONArray jsonArray = jsonRoot.getJSONArray("ads");
            
            Logger.logDebug("ARRAY COUNT:" + jsonArray.length());
            for ( int index = 0; index < jsonArray.length(); index++ ) {
                JSONObject data = jsonArray.getJSONObject(index);
                
                AdcAdData item = new AdcAdData();
                // article_id, type, reward, category_id and beacon_url are read unconditionally,
                // so an entry without any of them fails the page. Every other field is set only
                // when present.
                item.setArticleId(data.getString("article_id"));
                if (data.has("app_id")) item.setAppId(data.getString("app_id"));
                if (data.has("store_app_id")) item.setMarketId(data.getString("store_app_id"));
                if (data.has("title")) item.setTitle(data.getString("title"));
                if (data.has("description")) item.setDescription(data.getString("description"));
                if (data.has("detail")) item.setDetail(data.getString("detail"));
                if (data.has("cv_condition")) item.setCvCondition(data.getString("cv_condition"));
                if (data.has("link_url")) {
                    if (null != DeviceHelper.getAdvertisingId()) {
                        String linktopurl = data.getString("link_url");
                        if (linktopurl.endsWith("&")) {
                            linktopurl = linktopurl + "raw_idfa=" + DeviceHelper.getAdvertisingId();
                        } else {
                            linktopurl = linktopurl + (linktopurl.contains("?") ? "&" : "?") + "raw_idfa=" + DeviceHelper.getAdvertisingId();
                        }
                        item.setLinkUrl(linktopurl);
                        
                    } else {
                        item.setLinkUrl(data.getString("link_url"));
                    }
                }
                if (data.has("display_url")) item.setMarketName(data.getString("display_url"));
                item.setType(data.getString("type"));
                if (data.has("image_icon_72")) item.setImageIcon(data.getString("image_icon_72"));
                if (data.has("image_icon_144")) item.setImageIcon144(data.getString("image_icon_144"));
                if (data.has("app_searcher")) item.setAppSearcher(data.getString("app_searcher"));
                item.setReward(data.getInt("reward"));
                if (data.has("point")) item.setPoint((float)data.getDouble("point"));
                if (data.has("category")) item.setCategory(data.getString("category"));
                item.setCategoryId(data.getInt("category_id"));
                item.setImpUrl(data.getString("beacon_url"));
                if (data.has("price")) item.setPrice(data.getInt("price"));
                if (data.has("price_old")) item.setOldPrice(data.getInt("price_old"));
                
                boolean delivered = true;
                // Defaults to deliverable. Only entries that carry store_app_searcher are checked
                // through DeviceHelper.isDelivered.
                if (data.has("store_app_searcher")) delivered = DeviceHelper.isDelivered(data.getString("store_app_searcher"));
                if (data.has("no_send_cv")) item.setConversionActionType(data.getString("no_send_cv"));
                
                if (data.has("image_interstitial_l")) {
                    item.setHasNativeBanner(true);
                } else {
                    item.setHasNativeBanner(false);
                }
                
                // Resulting sets: no images gives {HAS_NONE}, a portrait image only gives
                // {HAS_PORTRAIT}, and both images give {HAS_PORTRAIT, HAS_LANDSCAPE, HAS_BOTH}.
                EnumSet<AdcAdData.InterstitialState> intState = EnumSet.of(AdcAdData.InterstitialState.ADC_INTERSTITIAL_HAS_NONE);
                if (data.has("image_interstitial_p")) {
                    item.setInterstitialP(data.getString("image_interstitial_p"));
                    intState.remove(AdcAdData.InterstitialState.ADC_INTERSTITIAL_HAS_NONE);
                    intState.add(AdcAdData.InterstitialState.ADC_INTERSTITIAL_HAS_PORTRAIT);
                }
                if (data.has("image_interstitial_l")) {
                    item.setInterstitialL(data.getString("image_interstitial_l"));
                    intState.remove(AdcAdData.InterstitialState.ADC_INTERSTITIAL_HAS_NONE);
                    intState.add(AdcAdData.InterstitialState.ADC_INTERSTITIAL_HAS_LANDSCAPE);
                }
                if (data.has("image_interstitial_p") && data.has("image_interstitial_l")) {
                    intState.add(AdcAdData.InterstitialState.ADC_INTERSTITIAL_HAS_BOTH);
                }
                
                item.setInterstitialState(intState);
                
                // The filters below run in this order: repeat article, full quota, not
                // deliverable, installed, and package targeting. Only the full-quota filter
                // increments skippedCount.
                seenCount++;
                // Type "3" entries are exempt from the repeat check and from the deliverable check
                // below.
                if (!data.getString("type").equals("3") && isDelivered(item.getArticleId())) {
                    continue;
                }
                // Once the quota is reached, the remaining entries are still parsed and counted as
                // seen, but they are skipped.
                if (deliveredCount >= DeviceHelper.getAppListCount(settings.getConfig())) {
                    skippedCount++;
                    continue;
                }
                if (!data.getString("type").equals("3") && !delivered) {
                    Logger.logVerbose("deivered NG:" + item.getTitle());
                    continue;
                }
                
                boolean installed = DeviceHelper.isPackageInstalled(item.getAppSearcher());
                item.setInstalled(installed);
                
                // 既に成果コールバック送信済みかの判定
                if (AdcConversionController.isConversionSent(item, settings.getConfig())) {
                    // Only the item's flag changes here. The local installed value used by the
                    // filter below still reflects the package check alone.
                    item.setInstalled(true);
                }
                
                // 成果コールバック未送信の場合はストレージに格納
                if (!AdcConversionController.updateInstalledFlag(item, settings.getConfig())) {
                    // This storage step runs before the installed and targeting filters, so
                    // conversion data is saved even for entries those filters later drop.
                    AdcConversionController.saveConversionData(item, settings.getConfig());
                }
                
                // Installed apps are kept only when the configuration allows installed items in
                // the list.
                if (installed) {
                    if (!DeviceHelper.isUseInstalledListItem(settings.getConfig())) {
                        continue;
                    }
                }
                
                if (!DeviceHelper.checkPackageTargeting(data)) {
                    continue;
                }
                
                // The entry counts toward the quota from this point. A JSON exception in the
                // banner or landing-page parsing below still aborts the page.
                deliveredCount++;
                
                if (!data.getString("type").equals("3")) {
                    // The banner type comes from the client's display settings. The matching
                    // "banner" or "rectangle" array is required for non-type-3 entries of that
                    // type, and only its first element is used.
                    if (settings.getDisplaySettings().getAdType() == TalterelClient.AdType.ADC_BRT_BANNER) {
                        JSONArray bannergArray = data.getJSONArray("banner");
                        if (bannergArray.length() > 0) {
                            JSONObject bannerJson = bannergArray.getJSONObject(0);
                            item.setBanner(new AdcAdBannerListData(bannerJson));
                        }
                    } else if (settings.getDisplaySettings().getAdType() == TalterelClient.AdType.ADC_BRT_RECTANGLE_BANNER) {
                        JSONArray rectangleArray = data.getJSONArray("rectangle");
                        if (rectangleArray.length() > 0) {
                            JSONObject rectangleJson = rectangleArray.getJSONObject(0);
                            item.setSecondBanner(new AdcAdBannerListData(rectangleJson));
                        }

                    }
                }
                // Type "3" entries take their counts, extra info and share text from the asp
                // fields and tag, and they are marked to open automatically. "tag" is required for
                // them.
                if (data.getString("type").equals("3")) {
                    if (data.has("asp_count")) {
                        item.setClickCount(data.getInt("asp_count"));
                        item.setViewCount(data.getInt("asp_count"));
                    }
                    if (data.has("asp_name")) {
                        item.setExtraInfo(data.getString("asp_name"));
                    }
                    if (data.has("base_url")) {
                        item.setExtraData(data.getString("base_url"));
                    }
                    item.setShareText(data.getString("tag"));
                    
                    item.setAutoOpen(true);
                }
                
                AdcAdLandingPageData landingPageData = new AdcAdLandingPageData(data);
                
                // Placeholders in order: media id, article id, encoded device id, getAdvertisingId
                // value, fetchAdvertisingId value, suid, and sad. Any null value is replaced by an
                // empty string so that the pattern never prints "null".
                MessageFormat formatter = new MessageFormat("https://lp.adnetwork.example/c/?s={0}&a={1}&_euid={2}&row_idfa={3}&idfa={4}&suid={5}&sad={6}");
                String adidStr = "";
                if (DeviceHelper.fetchAdvertisingId() != null) adidStr = DeviceHelper.fetchAdvertisingId();
                String adidparamStr = "";
                if (DeviceHelper.getAdvertisingId() != null) adidparamStr = DeviceHelper.getAdvertisingId();
                
                String suidiStr = "";
                if (settings.getConfig().getSuid() != null) suidiStr = settings.getConfig().getSuid();
                String sadStr = "";
                if (settings.getConfig().getSad() != null) sadStr = settings.getConfig().getSad();
                

                String lpurl = formatter.format(new String[]{DeviceHelper.getAppMediaId(settings.getConfig()), data.getString("article_id"), DeviceHelper.getEncodedDeviceId(), adidparamStr, adidStr, suidiStr, sadStr});
                
                Logger.logDebug("LandingPageUrl:" + lpurl);
                
                landingPageData.setLandingPageUrl(lpurl);
                item.setLandingPageData(landingPageData);
                
                // Recording the id here is what makes the repeat check skip this article on later
                // pages.
                ads.add(item);
                deliveredIds.add(item.getArticleId());
            }
        }catch (Exception e) {
            Logger.logError("xml parse exception", e);
            throw new AdcXMLRequestErrorExcepsion(e);
        }
        
        return ads;
    }
    
    /**
     * Linear search over every id delivered so far, so its cost grows with the lifetime of the
     * fetcher.
     */
    private boolean isDelivered(String articleId) {
        return deliveredIds.contains(articleId);
    }
    
    /**
     * Describes only the latest fetch call.
     */
    protected int getSeenCount() {
        return seenCount;
    }

    /**
     * Cumulative across fetches until the quota reset at the start of fetch.
     */
    protected int getDeliveredCount() {
        return deliveredCount;
    }
    
    /**
     * Describes only the latest fetch call.
     */
    protected int getSkippedCount() {
        return skippedCount;
    }

}
