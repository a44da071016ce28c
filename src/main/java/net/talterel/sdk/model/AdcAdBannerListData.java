/*
 * Parses one banner entry from a JSON object into link, image and impression URLs plus an
 * animated-GIF flag. Each field stays null or false when its key is absent, and the link URL gains
 * the advertising ID when one is known.
 */
package net.talterel.sdk.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import net.talterel.sdk.util.DeviceHelper;

public final class AdcAdBannerListData implements Serializable{
    
    /**
     * Remains null when the JSON has no link_url key.
     */
    private String linkUrl = null;
    private String imageUrl;
    private String impUrl;
    private boolean isAnimeGif;

    /** constructor */
    public AdcAdBannerListData(JSONObject jsonObj) throws JSONException {

        if (jsonObj.has("link_url")) {
            // When an advertising ID is known it is appended as raw_idfa, adding "&" ("?" when the
            // URL has no query) unless the URL already ends with "&". Example: "x?a=1" becomes
            // "x?a=1&raw_idfa=" followed by the ID.
            if (DeviceHelper.getAdvertisingId() != null) {
                if (jsonObj.getString("link_url").endsWith("&")) {
                    this.linkUrl = jsonObj.getString("link_url") + "raw_idfa=" + DeviceHelper.getAdvertisingId();
                } else {
                    this.linkUrl = jsonObj.getString("link_url") + (jsonObj.getString("link_url").contains("?") ? "&" : "?") + "raw_idfa=" + DeviceHelper.getAdvertisingId();
                }
            } else {
                this.linkUrl = jsonObj.getString("link_url");
            }
        }

        this.imageUrl = null;
        if (jsonObj.has("image_url")) {
            this.imageUrl = jsonObj.getString("image_url");
        }

        this.impUrl = null;
        // The impression URL comes from the beacon_url key.
        if (jsonObj.has("beacon_url")) {
            this.impUrl = jsonObj.getString("beacon_url");
        }

        this.isAnimeGif = false;
        if (jsonObj.has("anime_gif")) {
            // Only the value 1 sets the flag; any other number leaves it false, and a non-numeric
            // value makes getInt throw JSONException.
            if (jsonObj.getInt("anime_gif") == 1) {
                this.isAnimeGif = true;
            }
        }
    }

    @Override
    public String toString() {
        return "AdcAdBannerListData [linkUrl=" + linkUrl + ", imageUrl=" + imageUrl
                + ", impUrl=" + impUrl + ", isAnimeGif=" + isAnimeGif + "]";
    }

    
}
