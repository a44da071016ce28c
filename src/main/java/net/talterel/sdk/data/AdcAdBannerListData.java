/*
 * Holds one banner entry read from a JSON object: a link URL, an image URL, a beacon URL and an
 * animated-GIF flag. All parsing happens once, in the constructor. Each field stays null, or false
 * for the flag, when its key is missing. The link URL may also get a raw_idfa query parameter
 * added from AdcUtils. The class has only getters, so the values are fixed after construction.
 */
package net.talterel.sdk.data;

import java.io.Serializable;

import net.talterel.sdk.util.AdcUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdcAdBannerListData implements Serializable {

    private static final long serialVersionUID = -8733964703777927161L;

    private static final String LINK_URL = "link_url";
    private static final String IMAGE_URL = "image_url";
    private static final String IMP_URL = "beacon_url";
    private static final String ANIME_GIF = "anime_gif";

    private String linkUrl = null;
    private String imageUrl;
    private String impUrl;
    private boolean isAnimeGif;

    public AdcAdBannerListData(final JSONObject response) throws JSONException {
        if (response.has(LINK_URL)) {
            // The raw_idfa parameter is added only when AdcUtils.getIDFARaw() returns non-null.
            // After a trailing '&' it is appended directly. Otherwise '&' is used if the URL
            // already has a '?', and '?' if not. Example with value V: "a?x=1" becomes
            // "a?x=1&raw_idfa=V", and "a" becomes "a?raw_idfa=V".
            if(AdcUtils.getIDFARaw() != null) {
                if(response.getString(LINK_URL).endsWith("&"))
                {
                    this.linkUrl = response.getString(LINK_URL) + "raw_idfa=" + AdcUtils.getIDFARaw();
                }
                else
                {
                    this.linkUrl = response.getString(LINK_URL) + (response.getString(LINK_URL).contains("?") ? "&" : "?") + "raw_idfa=" + AdcUtils.getIDFARaw();
                }
            } else {
                this.linkUrl = response.getString(LINK_URL);
            }
        }

        this.imageUrl = null;
        if (response.has(IMAGE_URL)) {
            this.imageUrl = response.getString(IMAGE_URL);
        }

        this.impUrl = null;
        if (response.has(IMP_URL)) {
            this.impUrl = response.getString(IMP_URL);
        }
        
        this.isAnimeGif = false;
        // Only a value of 1 sets the flag, so 0 or any other number leaves it false. getInt throws
        // JSONException if the value can't be coerced to an int, and that aborts construction.
        if(response.has(ANIME_GIF) && response.getInt(ANIME_GIF) == 1) {
            this.isAnimeGif = true;
        }
    }

    @Override
    public String toString() {
        return "AdcAdBannerListData [linkUrl=" + this.linkUrl
                + ", imageUrl=" + this.imageUrl
                + ", impUrl=" + this.impUrl
                + ", isAnimeGif=" + this.isAnimeGif
                + "]";
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getImpUrl() {
        return this.impUrl;
    }

    public boolean isAnimeGif() {
        return this.isAnimeGif;
    }
}
