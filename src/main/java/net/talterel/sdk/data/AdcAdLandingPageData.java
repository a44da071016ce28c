/*
 * Holds the landing-page details of an ad, parsed from one JSON object. The data is a single
 * thumbnail, recommendation texts, a sales account, a user rating, user reviews and capture image
 * URLs. The constructor hands nested objects to AdcAdLpThumbnailData and AdcAdLpUserReviewData.
 * Top-level keys are optional, but the nested structures they hold are required: a malformed one
 * makes the constructor throw JSONException. lpPageUrl is never read from JSON and is filled only
 * through its setter. The getters and setters expose and replace the internal lists directly, with
 * no copying.
 */
package net.talterel.sdk.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdcAdLandingPageData implements Serializable {

    private static final long serialVersionUID = -4597935691951312051L;

    private static final String THUMBNAIL = "thumbnail";
    private static final String RECOMMENDATION_POINT = "recommendation_point";
    private static final String RECOMMENDATION_POINT_DESCRIPTION = "description";
    private static final String SALES_ACCOUNT = "sales_account";
    private static final String USER_RATING = "user_rating";
    private static final String USER_REVIEW = "user_review";
    
    private static final String CAPTURE = "capture";
    private static final String CAPTURE_IMAGE_URL = "image_url";

    /**
     * Stays null when the thumbnail key is missing or its array is empty.
     */
    private AdcAdLpThumbnailData thumbnailData;
    private ArrayList<String> recommendationPointList;
    private String salesAccount;
    private String userRating;
    private ArrayList<AdcAdLpUserReviewData> userReviewList;
    private ArrayList<String> captureList;
    /**
     * The constructor never sets this, so it is null until setLpPageUrl is called.
     */
    private String lpPageUrl;

    public AdcAdLandingPageData(final JSONObject response) throws JSONException {
        if(response.has(THUMBNAIL)) {
            JSONArray thumbnailArray = response.getJSONArray(THUMBNAIL);
            // Only the first array element is used and any later ones are ignored. If the first
            // element is not an object, getJSONObject throws.
            if(thumbnailArray.length() > 0) {
                JSONObject thumbnailObject = thumbnailArray.getJSONObject(0);
                this.thumbnailData = new AdcAdLpThumbnailData(thumbnailObject);
            }
        }
        
        // The lists are always created, even when their keys are absent. Right after construction,
        // each list getter therefore returns an empty list rather than null.
        this.recommendationPointList = new ArrayList<String>();
        if(response.has(RECOMMENDATION_POINT)) {
            JSONObject recommendationPointObject = response.getJSONObject(RECOMMENDATION_POINT);
            // recommendation_point must be an object with a description array. If that array is
            // missing, getJSONArray throws and the whole constructor fails, even though the outer
            // key itself is optional.
            JSONArray recommendationArray = recommendationPointObject.getJSONArray(RECOMMENDATION_POINT_DESCRIPTION);
            for(int i = 0; i < recommendationArray.length(); i++) {
                String description = recommendationArray.getString(i);
                this.recommendationPointList.add(description);
            }
        }
        
        this.salesAccount = null;
        if(response.has(SALES_ACCOUNT)) {
            this.salesAccount = response.getString(SALES_ACCOUNT);
        }
        
        this.userRating = null;
        if(response.has(USER_RATING)) {
            this.userRating = response.getString(USER_RATING);
        }
        
        this.userReviewList = new ArrayList<AdcAdLpUserReviewData>();
        if(response.has(USER_REVIEW)) {
            JSONArray userReviewArray = response.getJSONArray(USER_REVIEW);
            // Each review element is parsed in order. One non-object element, or one review whose
            // fields fail to parse, aborts the whole constructor.
            for(int i = 0; i < userReviewArray.length(); i++) {
                JSONObject userReviewObject = userReviewArray.getJSONObject(i);
                AdcAdLpUserReviewData userReviewData = new AdcAdLpUserReviewData(userReviewObject);
                this.userReviewList.add(userReviewData);
            }
        }
        
        this.captureList = new ArrayList<String>();
        if(response.has(CAPTURE)) {
            JSONArray captureArray = response.getJSONArray(CAPTURE);
            for(int i = 0; i < captureArray.length(); i++) {
                JSONObject captureObject = captureArray.getJSONObject(i);
                // Every capture element must be an object containing image_url. A missing key
                // throws, unlike the optional top-level keys.
                this.captureList.add(captureObject.getString(CAPTURE_IMAGE_URL));
            }
        }
    }

    @Override
    public String toString() {
        // lpPageUrl is not printed. A missing thumbnail shows as "null" through string
        // concatenation.
        return "AdcAdLandingPageData [thumbnailList=" + this.thumbnailData
                + ", recommendationPointList=" + this.recommendationPointList.toString()
                + ", salesAccount=" + this.salesAccount
                + ", userRating=" + this.userRating
                + ", userReviewList=" + this.userReviewList.toString()
                + ", captureList=" + this.captureList.toString()
                + "]";
    }

    public AdcAdLpThumbnailData getThumbnailData() {
        return this.thumbnailData;
    }

    public void setThumbnailData(AdcAdLpThumbnailData thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    /**
     * Returns the internal list itself, so changes the caller makes alter this object.
     */
    public ArrayList<String> getRecommendationPointList() {
        return this.recommendationPointList;
    }

    public void setRecommendationPointList(ArrayList<String> recommendationPointList) {
        this.recommendationPointList = recommendationPointList;
    }

    public String getSalesAccount() {
        return this.salesAccount;
    }

    public void setSalesAccount(String salesAccount) {
        this.salesAccount = salesAccount;
    }

    public String getUserRating() {
        return this.userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public ArrayList<AdcAdLpUserReviewData> getUserReviewList() {
        return this.userReviewList;
    }

    public void setUserReviewList(ArrayList<AdcAdLpUserReviewData> userReviewList) {
        this.userReviewList = userReviewList;
    }

    public ArrayList<String> getCaptureList() {
        return this.captureList;
    }

    public void setCaptureList(ArrayList<String> captureList) {
        this.captureList = captureList;
    }

    public String getLpPageUrl() {
        return this.lpPageUrl;
    }

    public void setLpPageUrl(String lpPageUrl) {
        this.lpPageUrl = lpPageUrl;
    }
}
