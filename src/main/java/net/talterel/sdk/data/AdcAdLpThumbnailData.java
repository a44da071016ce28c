/*
 * Holds the thumbnail of an ad landing page, parsed from one JSON object. It keeps a catch copy, a
 * link URL, a beacon URL, and free-size and fixed-size image URLs. The constructor reads each key
 * only if it is present, and leaves the field null otherwise. The link URL gets the same raw_idfa
 * handling as in AdcAdBannerListData. The setters overwrite fields afterwards with no further
 * processing.
 */
package net.talterel.sdk.data;

import java.io.Serializable;

import net.talterel.sdk.util.AdcUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdcAdLpThumbnailData implements Serializable {

    private static final long serialVersionUID = 6962558986115153930L;

    private static final String CATCH_COPY = "catch_copy";
    private static final String LINK_URL = "link_url";
    private static final String IMP_URL = "beacon_url";
    private static final String FREE_SIZE_IMAGE_URL = "free_size_image_url";
    private static final String FIXED_SIZE_IMAGE_URL = "fixed_size_image_url";

    /**
     * Starts as null through this initializer. The other fields are set to null explicitly in the
     * constructor.
     */
    private String catchCopy = null;
    private String linkUrl;
    private String impUrl;
    private String freeSizeImageUrl;
    private String fixedSizeImageUrl;

    public AdcAdLpThumbnailData(final JSONObject response) throws JSONException {
        if (response.has(CATCH_COPY)) {
            this.catchCopy = response.getString(CATCH_COPY);
        }
        
        this.linkUrl = null;

        if (response.has(LINK_URL)) {
            // When AdcUtils.getIDFARaw() is non-null, it is added as raw_idfa. The separator
            // depends on the URL: none after a trailing '&', '&' if a '?' is present, otherwise
            // '?'. Example with value V: "p&" becomes "p&raw_idfa=V", and "p?q=1" becomes
            // "p?q=1&raw_idfa=V".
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

        this.impUrl = null;
        if (response.has(IMP_URL)) {
            this.impUrl = response.getString(IMP_URL);
        }
        
        this.freeSizeImageUrl = null;
        if (response.has(FREE_SIZE_IMAGE_URL)) {
            this.freeSizeImageUrl = response.getString(FREE_SIZE_IMAGE_URL);
        }
        
        this.fixedSizeImageUrl = null;
        if (response.has(FIXED_SIZE_IMAGE_URL)) {
            this.fixedSizeImageUrl = response.getString(FIXED_SIZE_IMAGE_URL);
        }
    }

    @Override
    public String toString() {
        // Lists the fields in a fixed order and prints absent values as "null".
        return "AdcAdLpThumbnailData [linkUrl=" + this.linkUrl
                + ", fixedSizeImageUrl=" + this.fixedSizeImageUrl
                + ", impUrl=" + this.impUrl
                + ", freeSizeImageUrl=" + this.freeSizeImageUrl
                + ", catchCopy=" + this.catchCopy
                + "]";
    }

    public String getCatchCopy() {
        return this.catchCopy;
    }

    public void setCatchCopy(String catchCopy) {
        this.catchCopy = catchCopy;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    /**
     * Stores the value exactly as given. Unlike the constructor, it never appends raw_idfa.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImpUrl() {
        return this.impUrl;
    }

    public void setImpUrl(String impUrl) {
        this.impUrl = impUrl;
    }

    public String getFreeSizeImageUrl() {
        return this.freeSizeImageUrl;
    }

    public void setFreeSizeImageUrl(String freeSizeImageUrl) {
        this.freeSizeImageUrl = freeSizeImageUrl;
    }

    public String getFixedSizeImageUrl() {
        return this.fixedSizeImageUrl;
    }

    public void setFixedSizeImageUrl(String fixedSizeImageUrl) {
        this.fixedSizeImageUrl = fixedSizeImageUrl;
    }
}
