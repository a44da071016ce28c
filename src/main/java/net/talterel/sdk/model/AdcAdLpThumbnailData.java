/*
 * Parses one landing-page thumbnail from JSON into a link URL, an impression URL, two image URLs
 * and a catch copy, leaving each null when its key is absent. The link URL gets a raw_idfa
 * parameter with the advertising ID when one is known, using the same rule as the banner data.
 */
package net.talterel.sdk.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import net.talterel.sdk.util.DeviceHelper;

public final class AdcAdLpThumbnailData implements Serializable{

    private String linkUrl;
    private String fixedSizeImageUrl;
    private String impUrl;
    private String freeSizeImageUrl;
    private String catchCopy = null;

    public AdcAdLpThumbnailData(JSONObject jsonObj) throws JSONException {

        if(jsonObj.has("catch_copy")){
            this.catchCopy = jsonObj.getString("catch_copy");
        }

        this.linkUrl = null;
        if(jsonObj.has("link_url")){
            // Example: "x" becomes "x?raw_idfa=" plus the ID, and "x?a=1&" becomes
            // "x?a=1&raw_idfa=" plus the ID.
            if (DeviceHelper.getAdvertisingId() != null) {
                if (jsonObj.getString("link_url").endsWith("&")) {
                    this.linkUrl = jsonObj.getString("link_url") + "raw_idfa=" + DeviceHelper.getAdvertisingId();
                }else {
                    this.linkUrl = jsonObj.getString("link_url") + (jsonObj.getString("link_url").contains("?") ? "&" : "?") + "raw_idfa=" + DeviceHelper.getAdvertisingId();
                }
            } else {
                this.linkUrl = jsonObj.getString("link_url");
            }
        }

        // The impression URL comes from the beacon_url key.
        this.impUrl = null;
        if(jsonObj.has("beacon_url")){
            this.impUrl = jsonObj.getString("beacon_url");
        }

        // Free-size and fixed-size image URLs come from separate keys and may each be null on
        // their own.
        this.freeSizeImageUrl = null;
        if(jsonObj.has("free_size_image_url")){
            this.freeSizeImageUrl = jsonObj.getString("free_size_image_url");
        }

        this.fixedSizeImageUrl = null;
        if(jsonObj.has("fixed_size_image_url")){
            this.fixedSizeImageUrl = jsonObj.getString("fixed_size_image_url");
        }

    }

    @Override
    public String toString() {
        return "AdcAdLpThumbnailData [" +
                "linkUrl=" + linkUrl +
                ", fixedSizeImageUrl=" + fixedSizeImageUrl +
                ", impUrl=" + impUrl +
                ", freeSizeImageUrl=" + freeSizeImageUrl +
                ", catchCopy=" + catchCopy + "]";
    }
}
