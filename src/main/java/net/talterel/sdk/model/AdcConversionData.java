package net.talterel.sdk.model;

import java.io.Serializable;

/**
 * コンバージョンデータ
 */
public final class AdcConversionData implements Serializable {

    /**
     * Instances are stored as serialized strings in preferences, keyed by this article ID.
     * Changing the fields of this class can stop older stored records from deserializing.
     */
    private String articleId = null;
    private boolean isInstalled = false;
    /**
     * Once true, sendConversionData skips this record for good. Only saveConversionData (for
     * installed ads) and the non-"0" action type branch set it here.
     */
    private boolean isConversionSent = false;
    /**
     * Epoch milliseconds from Date.getTime(). 0 means the install has not been seen yet, and the
     * first sendConversionData pass for a paid app fills it in.
     */
    private long firstInstallTime = 0;
    /**
     * Above 0, sending is delayed until 120 minutes after firstInstallTime.
     */
    private int price = 0;
    private String packageName = null;
    /**
     * "0" or empty means send. Any other value is marked sent without a request.
     */
    private String conversionActionType = "0";

    public AdcConversionData() {

    }

    /**
     * @return the articleId
     */
    public String getArticleId() {
        return articleId;
    }

    /**
     * @param articleId the articleId to set
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * @return the isInstalled
     */
    public boolean isInstalled() {
        return isInstalled;
    }

    /**
     * @param isInstalled the isInstalled to set
     */
    public void setInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }

    /**
     * @return the isConversionSent
     */
    public boolean isConversionSent() {
        return isConversionSent;
    }

    /**
     * @param isConversionSent the isConversionSent to set
     */
    public void setConversionSent(boolean isConversionSent) {
        this.isConversionSent = isConversionSent;
    }

    /**
     * @return the firstInstallTime
     */
    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    /**
     * @param firstInstallTime the firstInstallTime to set
     */
    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    /**
     * @return the price
     */
    public int getPrice() {
        return price;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the conversionActionType
     */
    public String getConversionActionType() {
        return conversionActionType;
    }

    /**
     * @param conversionActionType the conversionActionType to set
     */
    public void setConversionActionType(String conversionActionType) {
        this.conversionActionType = conversionActionType;
    }

    @Override
    public String toString() {
        return "AdcConversionData [articleId=" + articleId + ", isInstalled=" + isInstalled + ", isConversionSended="
                + isConversionSent + ", firstInstallTime=" + firstInstallTime + ", price=" + price + ", packageName="
                + packageName + ", conversionActionType=" + conversionActionType + "]";
    }

}
