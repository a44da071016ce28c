/*
 * Builds the ad list request URL from the locale, screen size, app version, page number and quota,
 * hands it to a single AdListFetcher, and adds every returned ad to accumulatedAds for the life of
 * the instance. After each page it reads the fetcher's counters to advance the page, stop paging,
 * or request another page at once. It then reports the outcome to the listener when that listener
 * is a TaskListener, and finally asks AdcConversionController to send stored conversions.
 * setAdType should be called before loadAds, because adType selects which URL form is requested.
 */
package net.talterel.sdk.request;

import android.graphics.Point;

import java.text.MessageFormat;
import java.util.ArrayList;

import net.talterel.sdk.AdFetcher;
import net.talterel.sdk.TalterelClient;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.model.AdcAdData;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;
import net.talterel.sdk.exception.AdcXMLRequestTimeoutExcepsion;
import net.talterel.sdk.listener.CompletionListener;
import net.talterel.sdk.listener.TaskListener;
import net.talterel.sdk.util.Logger;
import net.talterel.sdk.util.DeviceHelper;

public final class AdLoader implements AdFetcher {
    private TalterelClient settings;
    private AdListFetcher fetcher;
    /**
     * Starts at 1. It advances only when a fetch skipped nothing, so a page cut short by a full
     * quota is requested again next time.
     */
    private int pageNumber = 1;
    private boolean hasMore = true;
    /**
     * Holds only the ads from the most recent loadAds call and is replaced on every call.
     */
    private ArrayList<AdcAdData> loadedAds;
    private TalterelClient.AdType adType;
    /**
     * Grows on every successful fetch and is never cleared. Both loadAds and getAds return this
     * same list.
     */
    private ArrayList<AdcAdData> accumulatedAds = new ArrayList<AdcAdData>();
    
    private Object listener;
    
    public AdLoader(TalterelClient settings) {
        this.settings = settings;
        this.fetcher = new AdListFetcher(this.settings);
    }
    
    /**
     * Requests page 1 with a count of 0 only for the fetcher's side effects: capturing the wall
     * beacon URL and saving the config values. The returned ads are discarded, though any ids
     * parsed still enter the fetcher's delivered list. Failures are only logged.
     */
    public void sendWallImpression() {
        MessageFormat formatter = new MessageFormat("http://t.adnetwork.example/ad/p/txt?_loc=1&_lang={0}&_page={1}&_count={2}&_format=json&_locale={3}&_pl={4}&_x={5}&_y={6}&_app_target=1&_appv={7}");
        String langStr = DeviceHelper.getContext().getResources().getConfiguration().locale.getLanguage();
        Point p = DeviceHelper.getScreenSize();
        
        String url = formatter.format(new String[]{langStr, new Integer(1).toString(), new Integer(0).toString(), DeviceHelper.getContext().getResources().getConfiguration().locale.toString(), "Android", new Integer(p.x).toString(), new Integer(p.y).toString(), DeviceHelper.getVersionName()});
        
        String adidStr = DeviceHelper.fetchAdvertisingId();
        if (adidStr != null) url += "&idfa=" + adidStr;
        
        try {
            this.fetcher.fetch(url);
        } catch (AdcXMLRequestErrorExcepsion e) {
            Logger.logError("wall imp error:" + e + ",url:" + url);
        } catch (AdcXMLRequestTimeoutExcepsion e) {
            Logger.logError("wall imp error:" + e + ",url:" + url);
        }
    }
    
    public ArrayList<AdcAdData> loadAds()
    {
        
        String url;
        String devicePlatform = "Android";
        String langStr = DeviceHelper.getContext().getResources().getConfiguration().locale.getLanguage();
        
        Point p = DeviceHelper.getScreenSize();
        
        loadedAds = new ArrayList<AdcAdData>();
        
        // Banner, rectangle and landing-page types add a "_b=only", "_r=only" or "_lp=only"
        // parameter. Every other type, including null, uses the plain form.
        if (adType == TalterelClient.AdType.ADC_BRT_BANNER || adType == TalterelClient.AdType.ADC_BRT_RECTANGLE_BANNER || adType == TalterelClient.AdType.ADC_BRT_LANDING_PAGE) {
            MessageFormat formatter = new MessageFormat("http://t.adnetwork.example/ad/p/txt?_loc=1&_lang={0}&_page={1}&_count={2}&_format=json&_locale={3}&_pl={4}&_x={5}&_y={6}&_app_target=1&_{7}=only&_appv={8}");
        
            String appType = "b";
            if (adType == TalterelClient.AdType.ADC_BRT_RECTANGLE_BANNER) {
                appType = "r";
            } else if (adType == TalterelClient.AdType.ADC_BRT_LANDING_PAGE) {
                appType = "lp";
            }
            url = formatter.format(new String[]{langStr, new Integer(pageNumber).toString(), new Integer(DeviceHelper.getAppListCount(settings.getConfig())).toString(), DeviceHelper.getContext().getResources().getConfiguration().locale.toString(), devicePlatform, new Integer(p.x).toString(), new Integer(p.y).toString(), appType, DeviceHelper.getVersionName()});
            
            Logger.logDebug("URL11[" + adType + "]:" + url);
        } else {
            MessageFormat formatter = new MessageFormat("http://t.adnetwork.example/ad/p/txt?_loc=1&_lang={0}&_page={1}&_count={2}&_format=json&_locale={3}&_pl={4}&_x={5}&_y={6}&_app_target=1&_appv={7}");
            url = formatter.format(new String[]{langStr, new Integer(pageNumber).toString(), new Integer(DeviceHelper.getAppListCount(settings.getConfig())).toString(), DeviceHelper.getContext().getResources().getConfiguration().locale.toString(), devicePlatform, new Integer(p.x).toString(), new Integer(p.y).toString(), DeviceHelper.getVersionName()});
            
            Logger.logDebug("URL1122[" + adType + "]:" + url);
        }
        
        // The advertising id is appended only when it is available, after MessageFormat has
        // produced the rest of the URL.
        String adidStr = DeviceHelper.fetchAdvertisingId();
        if (adidStr != null) url += "&idfa=" + adidStr;
        
        Logger.logDebug("URL22:" + url);
        
        try {
            // When offline, only a CompletionListener is notified. The call returns without
            // fetching or sending conversions.
            if (!DeviceHelper.isNetworkConnected()) {
                 Logger.logError("nextwork not reachable");
                if (listener instanceof net.talterel.sdk.listener.CompletionListener) {
                    CompletionListener completionListener = (CompletionListener) listener;
                    completionListener.onComplete();
                }
                return accumulatedAds;
            }
            
            ArrayList<AdcAdData> ads = fetcher.fetch(url);
            accumulatedAds.addAll(ads);
            loadedAds.addAll(ads);
            
            // Skipped entries mean the quota filled mid-page. Keeping the same page lets the next
            // call reach those entries, while deliveredIds drops the ones already handed out.
            if (this.fetcher.getSkippedCount() == 0) {
                pageNumber++;
            }
            
            // ロードした広告数が指定した数に満たない場合は次のページは無しとする
            if (this.fetcher.getSeenCount() < DeviceHelper.getAppListCount(settings.getConfig()) && this.fetcher.getDeliveredCount() < DeviceHelper.getAppListCount(settings.getConfig())) {
                hasMore = false;
            } else if (this.fetcher.getDeliveredCount() < DeviceHelper.getAppListCount(settings.getConfig())) {
                Logger.logDebug("****** retry next request *****");
                return loadAds();
            }
            
            if (listener instanceof net.talterel.sdk.listener.TaskListener) {
                TaskListener taskListener = (TaskListener)listener;
                taskListener.onSuccess();
            }
        }
        catch (AdcXMLRequestErrorExcepsion e) {
            if (listener instanceof net.talterel.sdk.listener.TaskListener) {
                TaskListener taskListener = (TaskListener)listener;
                taskListener.onWarning(e);
            }
        } catch (AdcXMLRequestTimeoutExcepsion e) {
            if (listener instanceof net.talterel.sdk.listener.TaskListener) {
                TaskListener taskListener = (TaskListener)listener;
                taskListener.onError(e);
            }
        }
        
        // 成果コールバック処理を実施
        AdcConversionController.sendConversionData(settings.getConfig());
        
        // Returns the cumulative list, not only this call's ads, so callers see every page loaded
        // so far.
        return accumulatedAds;
    }
    
    public ArrayList<AdcAdData> getAds() {
        return accumulatedAds;
    }
    
    public TalterelClient.AdType getAdType() {
        return adType;
    }
    
    public void setAdType(TalterelClient.AdType adType) {
        this.adType = adType;
    }
}
