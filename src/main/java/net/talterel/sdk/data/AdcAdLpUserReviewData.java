/*
 * Holds one user review parsed from a JSON object: a title, a numeric rating and the review text.
 * Missing keys leave title and content null and the rating 0. A present but unreadable value makes
 * the constructor throw JSONException.
 */
package net.talterel.sdk.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdcAdLpUserReviewData implements Serializable {

    private static final long serialVersionUID = 2989939051691555014L;

    private static final String TITLE = "title";
    private static final String RATING = "rating";
    private static final String CONTENT = "content";

    private String title = null;
    private double rating;
    private String content;

    public AdcAdLpUserReviewData(final JSONObject response) throws JSONException {
        if (response.has(TITLE)) {
            this.title = response.getString(TITLE);
        }
        
        // A rating of 0 is used both when the key is absent and for an actual 0, so the two cases
        // can't be told apart. getDouble throws if the value is not numeric.
        this.rating = 0;
        if (response.has(RATING)) {
            this.rating = response.getDouble(RATING);
        }
        
        this.content = null;
        if (response.has(CONTENT)) {
            this.content = response.getString(CONTENT);
        }
    }

    @Override
    public String toString() {
        return "AdcAdLpThumbnailData [title=" + this.title
                + ", rating=" + this.rating
                + ", content=" + this.content
                + "]";
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getRating() {
        return this.rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
