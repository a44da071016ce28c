/*
 * Holds one ad's fields as plain private state set through setters. The conversion code reads
 * articleId, price, appSearcher, isInstalled and conversionActionType from it when it builds a
 * stored conversion record. Banner, landing-page and interstitial data are attached as separate
 * objects, and toString gives a one-line dump of most fields for logging.
 */
package net.talterel.sdk.model;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * 広告データ
 */
public final class AdcAdData implements Serializable {

    // 基本情報
    private String articleId = null;
    /**
     * Unlike articleId, these identifiers are not used by the conversion code in this document.
     */
    private String appId = null;
    private String marketId = null;

    // アプリ情報
    private String title = null;
    private String description = null;
    private String detail = null;
    private String cvCondition = null;
    private String linkUrl = null;
    private String marketName = null;
    private String type = null;
    private String imageIcon = null;
    private String imageIcon144 = null;
    /**
     * saveConversionData copies this value into the conversion record as the package name that
     * DeviceHelper checks for installation.
     */
    private String appSearcher = null;
    /**
     * A price above 0 makes sendConversionData wait 120 minutes after install before sending the
     * conversion.
     */
    private int price = 0;
    /**
     * Starts at -1, unlike price, which starts at 0.
     */
    private int oldPrice = -1;
    private int reward = 0;
    private float point = 0;
    private String category = null;
    private int categoryId = 0;
    private String impUrl = null;
    /**
     * When true at save time, the stored conversion record is marked as sent at once and never
     * reported.
     */
    private boolean isInstalled = false;
    /**
     * Tracks whether the impression for this ad has been sent; it starts false and changes only
     * through setImpSent.
     */
    private boolean isImpSent = false;
    /**
     * The default "0" is the action type that sendConversionData hands to ConversionTask; any
     * other non-empty value is marked sent without being reported.
     */
    private String conversionActionType = "0";

    // インタースティシャル
    private String interstitialL = null;
    private String interstitialP = null;
    
    private boolean hasNativeBanner;
    /**
     * Starts as a set holding only HAS_NONE; setInterstitialState replaces the whole set rather
     * than adding to it.
     */
    private EnumSet<InterstitialState> interstitialState = EnumSet.of(InterstitialState.ADC_INTERSTITIAL_HAS_NONE);
    
    // バナー
    private AdcAdBannerListData banner = null;
    /**
     * A second banner slot of the same type as banner, set only through its own setter.
     */
    private AdcAdBannerListData secondBanner = null;

    // 追加情報
    private String extraInfo = null;

    //カウント
    private int  viewCount = 0;
    private int clickCount = 0;

    // シェアテキスト
    private String shareText = null;

    // 自動起動フラグ
    private boolean isAutoOpen = false;

    //2次広告
    private String extraData;
    
    //ランディングページ
    private AdcAdLandingPageData landingPageData = null;

    /**
     * getArticleId
     * @return articleId
     */
    public String getArticleId() {
        return articleId;
    }

    /**
     * getTitle
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * getDescription
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * getLinkUrl
     * @return linkUrl
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * getType
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * getAppSearcher
     * @return appSearcher
     */
    public String getAppSearcher() {
        return appSearcher;
    }

    /**
     * getImpUrl
     * @return impUrl
     */
    public String getImpUrl() {
        return impUrl;
    }

    /**
     * isInstalled
     * @return  true:インストール済/false:インストールされていない
     */
    public boolean isInstalled() {
        return isInstalled;
    }

    /**
     * 広告表示をサーバへ送っているかどうか
     * @return isImpSent
     */
    public boolean isImpSent() {
        return isImpSent;
    }

    /**
     * setArticleId
     * @param str articleId
     */
    public void setArticleId(String str) {
        this.articleId = str;
    }

    /**
     * setTitle
     * @param str title
     */
    public void setTitle(String str) {
        this.title = str;
    }

    /**
     * setDescription
     * @param str description
     */
    public void setDescription(String str) {
        this.description = str;
    }

    /**
     * setDetail
     * @param str detail
     */
    public void setDetail(String str) {
        this.detail = str;
    }

    /**
     * setCvCondition
     * @param str cvCondition
     */
    public void setCvCondition(String str) {
        this.cvCondition = str;
    }

    /**
     * setLinkUrl
     * @param str linkUrl
     */
    public void setLinkUrl(String str) {
        this.linkUrl = str;
    }
    

    /**
     * setType
     * @param str type
     */
    public void setType(String str) {
        this.type = str;
    }

    /**
     * setImageIcon
     * @param str imageIcon
     */
    public void setImageIcon(String str) {
        this.imageIcon = str;
    }



    /**
     * setAppSearcher
     * @param str appSearcher
     */
    public void setAppSearcher(String str) {
        // This value is later used as a package name for the install check, so it should match the
        // advertised app's package.
        this.appSearcher = str;
    }


    /**
     * setReward
     * @param reward reward
     */
    public void setReward(int reward) {
        this.reward = reward;
    }

    /**
     * setPoint
     * @param point point
     */
    public void setPoint(float point) {
        this.point = point;
    }

    /**
     * setCategory
     * @param category category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * setCategoryId
     * @param categoryId categoryId
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * setImpUrl
     * @param impUrl impUrl
     */
    public void setImpUrl(String impUrl) {
        this.impUrl = impUrl;
    }

    /**
     * setInstalled
     * @param isInstalled isInstalled
     */
    public void setInstalled(boolean isInstalled) {
        // Set this before calling saveConversionData, because the value read there decides whether
        // the record starts out as sent.
        this.isInstalled = isInstalled;
    }

    /**
     * 広告表示をサーバへ送っか否かセットします
     * @param isImpSent
     */
    public void setImpSent(boolean isImpSent) {
        this.isImpSent = isImpSent;
    }

    /**
     * setMarketName
     * @param marketName marketName
     */
    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    /**
     * getPrice
     * @return price 価格
     */
    public int getPrice() {
        return price;
    }

    /**
     * setPrice
     * @param price
     */
    public void setPrice(int price) {
        // Zero or a negative value counts as free for the two-hour delay in sendConversionData.
        this.price = price;
    }

    /**
     * setOldPrice
     * @param oldPrice 旧価格
     */
    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * setMarketId
     * @param marketId Market識別子
     */
    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    /**
     * setAppId
     * @param appId アプリ識別子
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * getConversionActionType
     * @return conversionActionType コンバージョンアクションタイプ
     */
    public String getConversionActionType() {
        return conversionActionType;
    }

    /**
     * conversionActionType コンバージョンアクションタイプ
     * @param conversionActionType
     */
    public void setConversionActionType(String conversionActionType) {
        // The value is copied into the conversion record both by saveConversionData and when
        // updateInstalledFlag flips the install flag.
        this.conversionActionType = conversionActionType;
    }

    /**
     * @param interstitialL インタースティシャルURL（横向き）
     */
    public void setInterstitialL(String interstitialL) {
        this.interstitialL = interstitialL;
    }

    /**
     * @param interstitialP インタースティシャルURL（縦向き）
     */
    public void setInterstitialP(String interstitialP) {
        this.interstitialP = interstitialP;
    }

    public void setInterstitialState(EnumSet<InterstitialState> state){
    	// The given set is stored as it is, and setInterstitialL or setInterstitialP do not change
    	// it, so callers keep the set in step with the URLs themselves.
    	this.interstitialState = state;
    }
    
    /**
     * 144pxのイメージアイコンを取得します
     * @return URL
     */
    public String getImageIcon144() {
        return imageIcon144;
    }

    /**
     * 144pxのイメージアイコンを設定します
     * @param imageIcon144
     */
    public void setImageIcon144(String imageIcon144) {
        this.imageIcon144 = imageIcon144;
    }

    @Override
    public String toString() {
        // The output lists the ad fields and interstitial state but not the banners, extra info,
        // counts, share text, auto-open flag, extra data or landing page, and it labels isImpSent
        // as isImpSend.
        return "AdcAdData [articleId=" + articleId + ", appId=" + appId
                + ", marketId=" + marketId + ", title=" + title
                + ", description=" + description + ", detail=" + detail
                + ", cvCondition=" + cvCondition + ", linkUrl=" + linkUrl
                + ", marketName=" + marketName + ", type=" + type
                + ", imageIcon=" + imageIcon + ", appSearcher=" + appSearcher
                + ", price=" + price + ", oldPrice=" + oldPrice + ", reward="
                + reward + ", point=" + point + ", category=" + category
                + ", categoryId=" + categoryId + ", impUrl=" + impUrl
                + ", isInstalled=" + isInstalled + ", isImpSend=" + isImpSent
                + ", conversionActionType=" + conversionActionType
                + ",hasNativeBanner=" + hasNativeBanner
                + ", interstitialP=" + interstitialP
                + ", interstitialL=" + interstitialL
                + ", hasInterstitialState=" + interstitialState
                + ", imageIcon144=" + imageIcon144 + "]";
    }

	/**
	 * The values are plain markers; nothing in this class derives them from the interstitial URLs.
	 */
	public enum InterstitialState{
		ADC_INTERSTITIAL_HAS_NONE, // どちらもなし
		ADC_INTERSTITIAL_HAS_PORTRAIT, // 縦向き有り
		ADC_INTERSTITIAL_HAS_LANDSCAPE, // 横向き有り
		ADC_INTERSTITIAL_HAS_BOTH // 縦横両方
	}

	public void setHasNativeBanner(boolean isBannerContained) {
		hasNativeBanner = isBannerContained;
	}
	
	public void setBanner(AdcAdBannerListData adcAdData) {
		// The banner object is kept by reference, as with secondBanner and landingPageData.
		banner = adcAdData;
	}
	
	public void setSecondBanner(AdcAdBannerListData adcAdData) {
		this.secondBanner = adcAdData;
	}

    /**
     * @param extraInfo the extraInfo to set
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * @param viewCount the viewCount to set
     */
    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * @param clickCount the clickCount to set
     */
    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
    
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }
    
    /**
     * 自動起動ステータスをセットします
     */
    public void setAutoOpen(boolean flg) {
        this.isAutoOpen = flg;
    }

    /**
     * 2次広告データをセットします
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * ランディングページデータをセット
     * @param data
     */
    public void setLandingPageData(AdcAdLandingPageData data){
    	
    	// The landing-page object is stored by reference; this class never reads it back.
    	this.landingPageData = data;
    	
    }
    
}
