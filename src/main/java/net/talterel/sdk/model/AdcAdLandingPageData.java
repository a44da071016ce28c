/*
 * Parses an ad's landing-page JSON into a thumbnail, recommendation texts, sales account, rating,
 * reviews and capture image URLs. Thumbnails and reviews are built by their own JSON constructors.
 * Optional keys are checked with has, but a present key of the wrong shape makes the constructor
 * throw JSONException. The landing-page URL does not come from this JSON and is set afterwards
 * through its setter.
 */
package net.talterel.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdcAdLandingPageData implements Serializable{

    /**
     * Not read from the JSON; it stays null until setLandingPageUrl is called.
     */
    private String landingPageUrl;
    private AdcAdLpThumbnailData thumbnail;
    private ArrayList<String> recommendationPoints;
    private String salesAccount;
    private String userRating;
    private ArrayList<AdcAdReviewData> userReviews;
    private ArrayList<String> captures;

    public AdcAdLandingPageData(JSONObject jsonObj) throws JSONException {
        
        if(jsonObj.has("thumbnail")){
            JSONArray jsonArray = jsonObj.getJSONArray("thumbnail");
            // Only the first thumbnail in the array is used, and an empty array leaves thumbnail
            // null.
            if(jsonArray.length() > 0){
                JSONObject jsonPartsObj = jsonArray.getJSONObject(0);
                this.thumbnail = new AdcAdLpThumbnailData(jsonPartsObj);
            }
        }

        // Each list is created before its key is checked, so the lists are never null and toString
        // can call toString on them.
        this.recommendationPoints = new ArrayList<String>();
        if(jsonObj.has("recommendation_point")){
            JSONObject jsonChildObj = jsonObj.getJSONObject("recommendation_point");
            // The texts sit in a description array inside a recommendation_point object; a
            // recommendation_point without that array makes the constructor throw.
            JSONArray jsonArray = jsonChildObj.getJSONArray("description");
            for(int i = 0; i < jsonArray.length(); i++){
                this.recommendationPoints.add(jsonArray.getString(i));
            }
        }
        
        this.salesAccount = null;
        if(jsonObj.has("sales_account")){
            this.salesAccount = jsonObj.getString("sales_account");
        }
        
        this.userRating = null;
        if(jsonObj.has("user_rating")){
            this.userRating = jsonObj.getString("user_rating");
        }

        this.userReviews = new ArrayList<AdcAdReviewData>();
        if(jsonObj.has("user_review")){
            JSONArray jsonArray = jsonObj.getJSONArray("user_review");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonPartsObj = jsonArray.getJSONObject(i);
                this.userReviews.add(new AdcAdReviewData(jsonPartsObj));
            }
        }
        
        this.captures = new ArrayList<String>();
        if(jsonObj.has("capture")){
            JSONArray jsonArray = jsonObj.getJSONArray("capture");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonPartsObj = jsonArray.getJSONObject(i);
                // Each capture entry must be an object with an image_url string; only that URL is
                // kept.
                this.captures.add(jsonPartsObj.getString("image_url"));
            }
        }
    }
    
    public void setLandingPageUrl(String url){

    	this.landingPageUrl = url;
    	
    }

    @Override
    public String toString() {
        // A missing thumbnail prints as null.
        return "AdcAdLandingPageData [thumbnailList=" + thumbnail +
        		", recommendationPointList=" + recommendationPoints.toString() +
                ", salesAccount=" + salesAccount +
                ", userRating=" + userRating + 
                ", userReviewList=" + userReviews.toString() +
                ", captureList=" + captures.toString() + "]";
    }
}
