/*
 * Parses one user review from JSON into a title, a rating and content, defaulting to null, 0 and
 * null when a key is missing.
 */
package net.talterel.sdk.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdcAdReviewData implements Serializable{

    private String title;
    private double rating;
    private String content;
    
    public AdcAdReviewData(JSONObject jsonObj) throws JSONException {

        this.title = null;
        if(jsonObj.has("title")){
            this.title = jsonObj.getString("title");
        }
        
        this.rating = 0;
        if(jsonObj.has("rating")){
            // getDouble also takes a numeric string, but any other non-numeric value throws
            // JSONException.
            this.rating = jsonObj.getDouble("rating");
        }
        
        this.content = null;
        if(jsonObj.has("content")){
            this.content = jsonObj.getString("content");
        }
    }

    @Override
    public String toString() {
        return "AdcAdLpThumbnailData [" +
                "title=" + title +
                ", rating=" + rating +
                ", content=" + content +
                "]";
    }
}
