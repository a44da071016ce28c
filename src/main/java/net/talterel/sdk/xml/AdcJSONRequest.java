/*
 * Downloads an ad list as JSON over HTTP GET and turns each entry into an AdcAdData for the
 * controller passed to the constructor. parse first reads the whole response body into memory and
 * closes the connection. It then stores the wall beacon URL on the controller and saves the config
 * values to SharedPreferences. Last, it filters and enriches each ad: it drops ads already
 * returned, caps how many are loaded, checks delivery, install and conversion state, and builds a
 * landing-page URL. The fields xmlLoadCount and loadDataList persist between parse calls, so
 * results depend on earlier calls on the same instance.
 */
package net.talterel.sdk.xml;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;

import net.talterel.sdk.AdcConstants;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.data.AdcAdBannerListData;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.data.AdcAdLandingPageData;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;
import net.talterel.sdk.exception.AdcXMLRequestTimeoutExcepsion;
import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.http.AdcHttpGet;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

final class AdcJSONRequest implements AdcConstants {
	// JSONキー値
	private static final String BASE_URL 			= "base_url";
	private static final String CONFIG				= "config";	
	private static final String ADS					= "ads";
	private static final String BANNER				= "banner";
	private static final String RECTANGLE			= "rectangle";	
	private static final String ARTICLE_ID			= "article_id";
	private static final String APP_ID				= "app_id";
	private static final String TITLE				= "title";
	private static final String DESCRIPTION			= "description";
	private static final String DETAIL				= "detail";
	private static final String LINK_URL			= "link_url";
	private static final String TYPE				= "type";
	private static final String MARKET_DISPLAY		= "display_url"; 
	private static final String CATEGORY			= "category";
	private static final String CATEGORY_ID			= "category_id";
	private static final String ASP_NAME			= "asp_name";
	private static final String ASP_COUNT			= "asp_count";
	private static final String TAG 				= "tag";
	/**
	 * Reads the same JSON key as IMP_URL: the wall object and each ad both store their beacon
	 * under "beacon_url".
	 */
	private static final String WALL_URL			= "beacon_url";
	private static final String APP_SEARCHER		= "app_searcher";
	private static final String STORE_APP_SEARCHER	= "store_app_searcher";
	private static final String REWARD				= "reward";
	private static final String POINT				= "point";
	private static final String IMP_URL				= "beacon_url";
	private static final String MARKET_ID			= "store_app_id";
	private static final String PRICE				= "price";
	private static final String OLD_PRICE			= "price_old";
	private static final String IMAGE_ICON			= "image_icon_72";
	private static final String IMAGE_ICON_144		= "image_icon_144";
	private static final String RATE				= "rate";
	private static final String AD_RELOAD			= "ad_reload";
	private static final String NO_SEND_CV			= "no_send_cv";
	private static final String CV_CONDITION		= "cv_condition";
	private static final String WALL				= "wall";
	private static final String IMAGE_INTERSTITIAL_P	= "image_interstitial_p";		// イラスト固定 縦
	private static final String IMAGE_INTERSTITIAL_L	= "image_interstitial_l";		// イラスト固定 横	
	/**
	 * Counts the ads parsed in the latest call, including ones later skipped or filtered out.
	 */
	private int xmlRecordCount =0;
	/**
	 * Counts ads accepted across calls, up to AdcUtils.getAppListCount; it is reset only when a
	 * parse call starts with it exactly at that limit.
	 */
	private int xmlLoadCount =0;
	/**
	 * Counts ads in the latest call that were otherwise eligible but arrived after the load limit
	 * was reached.
	 */
	private int xmlSkipCount =0;

	private AdcController ctlr = null;
	/**
	 * Holds the article IDs of every ad returned so far; nothing here clears it, so later calls
	 * exclude those IDs for ads whose type is not "3".
	 */
	private ArrayList<String> loadDataList = new ArrayList<String>();
	
	public AdcJSONRequest(AdcController ctlr) {
		this.ctlr = ctlr;
	}
	
	/**
	 * JSON取得・解析のメイン
	 * @param url リクエストURL
	 * @return 広告データのリスト
	 * @throws AdcXMLRequestErrorExcepsion 通信・解析エラー時
	 * @throws AdcXMLRequestTimeoutExcepsion タイムアウト時
	 */
	public ArrayList<AdcAdData> parse(String url) throws AdcXMLRequestErrorExcepsion, AdcXMLRequestTimeoutExcepsion {
		
		// Example with a limit of 10: a first call that loads 6 leaves 6. The next call keeps
		// counting and accepts at most 4 more. A call that starts at 10 resets the count to 0.
		if(xmlLoadCount == AdcUtils.getAppListCount(ctlr.getConfig())) xmlLoadCount=0;	//クリア
		
		xmlRecordCount = 0;
		xmlSkipCount = 0;
		
		ArrayList<AdcAdData> data = new ArrayList<AdcAdData>();
		DefaultHttpClient client = new AdcHttpClient();
		InputStream inStream = null;
		ByteArrayOutputStream baos = null;
		byte[] buf = null;
		
		try {
			AdcHttpGet httpRequest = new AdcHttpGet(url, ctlr.getConfig());
			
			// HTTPリクエストを送信
			HttpResponse result = client.execute(httpRequest);
			int statusCode = result.getStatusLine().getStatusCode();
			AdcLog.verbose("HTTP Status code:" + statusCode);
			
			// Any status other than 200 is raised as an error. A 200 response is read in 1 KB
			// chunks until end of stream.
			if(statusCode == HttpStatus.SC_OK){
				// 受信結果をストリームで取得
				inStream = result.getEntity().getContent();
					
				baos = new ByteArrayOutputStream();
				byte[] temp = new byte[1024];
				int len;
				while ((len = inStream.read(temp)) != -1) {
					baos.write(temp, 0, len);
				}
				buf = baos.toByteArray();
				// An empty body returns an empty list without parsing; the finally block still
				// closes the streams and shuts down the client.
				if (buf.length == 0) { return data; }
			} else {
				AdcLog.error("HTTP Status code:" + statusCode);
				throw new AdcXMLRequestErrorExcepsion("Http Status Error:" + statusCode);	
			}
			
		} catch (SocketTimeoutException ste) {
		    AdcLog.error("SocketTimeoutException", ste);
		    throw new AdcXMLRequestTimeoutExcepsion(ste);
		} catch(Exception ex) {
			AdcLog.error("xmk request error:" + ex);
			throw new AdcXMLRequestErrorExcepsion(ex);
		} finally {
		    try {
		        if (inStream != null) inStream.close();
		        if (baos != null) baos.close();
		    } catch(Exception ex){
				AdcLog.error(ex.getMessage());
		    }
		    // The client's connection manager is shut down after every request, so each parse call
		    // uses a fresh client.
		    client.getConnectionManager().shutdown();
		}
		
		try{
			JSONObject jsRoot =  new JSONObject(new String(buf, "UTF-8"));
			
			// Wall URL取得
			if((ctlr.getWallImpUrl() == null) && jsRoot.has(WALL)){
				JSONObject jsWall = jsRoot.getJSONObject(WALL);
				if(jsWall != null){
					ctlr.setWallImpUrl(jsWall.getString(WALL_URL));
					AdcLog.verbose("Wall Imp URL:" + ctlr.getWallImpUrl());
				}
			}

			// Config値取得
			JSONObject jsConfig = jsRoot.getJSONObject(CONFIG);
			if(jsConfig != null){
				StringBuffer key = new StringBuffer("ADC_AD_RELOAD");
				// Each setting goes into its own preferences file ("ADC_AD_RELOAD",
				// "ADC_DISPLAY_RATE"), keyed by the app media ID, so several media IDs can keep
				// separate values.
				AdcUtils.getContext().getSharedPreferences(key.toString(), Context.MODE_PRIVATE).edit().putInt(AdcUtils.getAppMediaId(ctlr.getConfig()), jsConfig.getInt(AD_RELOAD)).commit();
				AdcLog.verbose("Config AD_RELOAD:[" + AdcUtils.getAppMediaId(ctlr.getConfig()) + "]" + jsConfig.getInt(AD_RELOAD));				
				
				key = new StringBuffer("ADC_DISPLAY_RATE");
				AdcUtils.getContext().getSharedPreferences(key.toString(), Context.MODE_PRIVATE).edit().putInt(AdcUtils.getAppMediaId(ctlr.getConfig()), jsConfig.getInt(RATE)).commit();
				AdcLog.verbose("Config RATE:[" + AdcUtils.getAppMediaId(ctlr.getConfig()) + "]" + jsConfig.getInt(RATE));				
			}

			// 広告配列取得 
			JSONArray jsAds =  jsRoot.getJSONArray(ADS);
			JSONObject jsAd;
			AdcLog.debug("ARRAY COUNT:" + jsAds.length());
			// Each ad needs article_id, type, reward, category_id and beacon_url; a missing one
			// aborts the whole parse, so no partial list is returned.
			for(int i = 0 ; i < jsAds.length(); i++) {
				jsAd =  jsAds.getJSONObject(i);
				
				AdcAdData adcData = new AdcAdData();
				adcData.setArticleId(jsAd.getString(ARTICLE_ID));	// Article ID
				// アプリID
				if(jsAd.has(APP_ID)){
					adcData.setAppId(jsAd.getString(APP_ID));		
				}
				// マーケットID
				if(jsAd.has(MARKET_ID)){
					adcData.setMarketId(jsAd.getString(MARKET_ID));
				}
				// タイトル
				if(jsAd.has(TITLE)){
					adcData.setTitle(jsAd.getString(TITLE));
				}
				// 説明
				if(jsAd.has(DESCRIPTION)){
					adcData.setDescription(jsAd.getString(DESCRIPTION));
				}
				// 詳細
				if(jsAd.has(DETAIL)){
					adcData.setDetail(jsAd.getString(DETAIL));
				}
				// CV条件
				if(jsAd.has(CV_CONDITION)){
					adcData.setCvCondition(jsAd.getString(CV_CONDITION));
				}
				// 広告リンク
				if(jsAd.has(LINK_URL)){
					StringBuffer linkUrl;
					// raw_idfa is added with an '&' ('?' when the URL has no query) unless the URL
					// already ends in '&'. For example, "…?a=1" becomes "…?a=1&raw_idfa=V", and
					// "…?a=1&" becomes "…?a=1&raw_idfa=V".
					if (AdcUtils.getIDFARaw() != null) {
						if (jsAd.getString(LINK_URL).endsWith("&")) {
							linkUrl = new StringBuffer(jsAd.getString(LINK_URL)).append("raw_idfa=").append(AdcUtils.getIDFARaw());
						} else {
							linkUrl = new StringBuffer(jsAd.getString(LINK_URL)).append(jsAd.getString(LINK_URL).contains("?") ? "&raw_idfa=" : "?raw_idfa=").append(AdcUtils.getIDFARaw());
						}
					} else {
						linkUrl = new StringBuffer(jsAd.getString(LINK_URL));
					}
					adcData.setLinkUrl(linkUrl.toString());
				}
				// マーケット（ストア）表示文字列
				if(jsAd.has(MARKET_DISPLAY)){
					adcData.setMarketName(jsAd.getString(MARKET_DISPLAY));
				}
				// 広告タイプ
				adcData.setType(jsAd.getString(TYPE));			
				// アイコン画像
				if(jsAd.has(IMAGE_ICON)){
					adcData.setImageIcon(jsAd.getString(IMAGE_ICON));
				}
				// アイコン画像/144
				if(jsAd.has(IMAGE_ICON_144)){
					adcData.setImageIcon144(jsAd.getString(IMAGE_ICON_144));
				}
				// パッケージ名
				if(jsAd.has(APP_SEARCHER)){
					adcData.setAppSearcher(jsAd.getString(APP_SEARCHER));
				}
				adcData.setReward(jsAd.getInt(REWARD));					// 報酬
				// ポイント
				if(jsAd.has(POINT)){
					adcData.setPoint((float)jsAd.getDouble(POINT));
				}
				// アプリカテゴリー
				if(jsAd.has(CATEGORY)){
					adcData.setCategory(jsAd.getString(CATEGORY));
				}
				adcData.setCategoryId(jsAd.getInt(CATEGORY_ID));		// カテゴリーID
				
				adcData.setImpUrl(jsAd.getString(IMP_URL));				// インプレッション（Beacon）URL
				
				// 価格
				if(jsAd.has(PRICE)){
					adcData.setPrice(jsAd.getInt(PRICE));
				}
				
				// 旧価格
				if(jsAd.has(OLD_PRICE)){
					adcData.setOldPrice(jsAd.getInt(OLD_PRICE));
				}
				
				// 配信される広告か（条件）
				boolean candelivered = true;
				if(jsAd.has(STORE_APP_SEARCHER)){
					candelivered = AdcUtils.canDeliveredAdData(jsAd.getString(STORE_APP_SEARCHER));
				}

				// CV送信済を除外する（媒体単位）
				if(jsAd.has(NO_SEND_CV)){
					adcData.setConversionActionType(jsAd.getString(NO_SEND_CV));
				}
		
				
				// インタースティシャルの graphic UIをserverから取り込む
				if(jsAd.has(IMAGE_INTERSTITIAL_L)){
					adcData.setHasInterstitialL(true);
				}
				else{
					adcData.setHasInterstitialL(false);
				}
				// Resulting sets: no images gives {NONE}; portrait only gives {PORTRAIT};
				// landscape only gives {LANDSCAPE}; both give {PORTRAIT, LANDSCAPE, BOTH}.
				EnumSet<AdcAdData.AdcInterstitialState> state;
				
				state = EnumSet.of(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
				if(jsAd.has(IMAGE_INTERSTITIAL_P)) {
					adcData.setInterstitialP(jsAd.getString(IMAGE_INTERSTITIAL_P));
					state.remove(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
					state.add(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_PORTRAIT);
				}
				if(jsAd.has(IMAGE_INTERSTITIAL_L)){
					adcData.setInterstitialL(jsAd.getString(IMAGE_INTERSTITIAL_L));
					state.remove(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
					state.add(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_LANDSCAPE);
				}
				if(jsAd.has(IMAGE_INTERSTITIAL_P) && jsAd.has(IMAGE_INTERSTITIAL_L)){
					state.add(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_BOTH);
				}
				adcData.setInterstitialState(state);
				
				xmlRecordCount++;
				
				// タイプ3以外は読み込み済みの広告を対象外とする
				if (jsAd.getString(TYPE).equals(("3")) || !isLoadedAdData(adcData.getArticleId())) {
					// Once the load limit is reached, eligible ads are only counted as skipped and
					// not added.
					if (xmlLoadCount >= AdcUtils.getAppListCount(ctlr.getConfig())) {
						xmlSkipCount++;
					}
					else if (!jsAd.getString(TYPE).equals("3") && !candelivered) {
						AdcLog.verbose("deivered NG:" + adcData.getTitle());
					}
					else {

						// アプリがインストールされているかを確認する
						boolean isInstalled = AdcUtils.isPackageInstalled(adcData.getAppSearcher());
						adcData.setInstalled(isInstalled);
						
						// CVブロックリスト送信済みか確認
						if(AdcConversionController.isSendedConversionData(adcData, ctlr.getConfig())){
							// 送信済み（コンバージョンブロック）
							adcData.setInstalled(true);
						}

						// CVブロックリスト保存
						if(!AdcConversionController.isSavedConversionData(adcData, ctlr.getConfig())){
							AdcConversionController.saveConversionData(adcData, ctlr.getConfig());
						}

						
						// インストール済みかチェック
						boolean isCVBlocked = false;
						// Installed apps are dropped unless AdcUtils.useInstalledListItem allows
						// showing them.
						if(isInstalled) {		// インストール済みの時は、ListItemに表示しない
							if(!AdcUtils.useInstalledListItem(ctlr.getConfig())){	// 「インストール済み」の表示を許可した場合のみ表示する
								isCVBlocked = true;
							}
						}
						
						if (!isCVBlocked){
							// パッケージターゲティングに該当するもののみ追加する
							if(AdcUtils.checkPackageTargeting(jsAd)){
								// The load count grows only for ads that pass targeting, before
								// the banner and landing data are attached, so the list size here
								// matches the increments.
								xmlLoadCount++;
								// グラフィックデータをセット（先頭の1件のみ）
								if (jsAd.getString(TYPE).equals(("3")) == false) {
									// The controller's requested banner type picks either the
									// "banner" or the "rectangle" array. The chosen array must
									// exist, and only its first element is used; an empty array
									// leaves the banner unset.
									if(ctlr.getXmlController().getBannerType() == AdcController.AdcBannerReqeustType.ADC_BRT_BANNER){
										JSONArray jsonArray = jsAd.getJSONArray(BANNER);
										if(jsonArray.length() >0){
											JSONObject jsonObject = jsonArray.getJSONObject(0);
											AdcAdBannerListData bnrData = new AdcAdBannerListData(jsonObject);
											adcData.setBigBannerData(bnrData);
										}
									}
									else if(ctlr.getXmlController().getBannerType() == AdcController.AdcBannerReqeustType.ADC_BRT_RECTANGLE_BANNER){
										JSONArray jsonArray = jsAd.getJSONArray(RECTANGLE);
										if(jsonArray.length() >0){
											JSONObject jsonObject = jsonArray.getJSONObject(0);
											AdcAdBannerListData bnrData = new AdcAdBannerListData(jsonObject);
											adcData.setRectangleBannerData(bnrData);
										}
									}							
								}

								// タイプ3（JSタグ広告）の場合
								if (jsAd.getString(TYPE).equals(("3"))){
									if(jsAd.has(ASP_COUNT)){
										// The ASP count seeds both the counter and the stored
										// count, so the original value is kept while the counter
										// changes.
										adcData.setAspCounter(jsAd.getInt(ASP_COUNT));
										adcData.setAspCount(jsAd.getInt(ASP_COUNT));		//  ASPのカウント値を保持しておく
									}
									if(jsAd.has(ASP_NAME)){
										adcData.setAspName(jsAd.getString(ASP_NAME));
									}
									if(jsAd.has(BASE_URL)){
										adcData.setJsBaseUrl(jsAd.getString(BASE_URL));
									}
									// tag is required for type "3", so its absence fails the whole
									// parse.
									adcData.setJsTag(jsAd.getString(TAG));				
									adcData.setJS(true);
								}
								
								
								// 詳細ページ
								AdcAdLandingPageData ldnPgData = new AdcAdLandingPageData(jsAd);
								// MessageFormat fills placeholders {0} to {6} in order: media ID,
								// article ID, euid, raw IDFA, IDFA, suid and sad. Null optional
								// values become empty strings, so the URL keeps every parameter
								// name.
								MessageFormat mf = new MessageFormat("https://lp.sdk-host.example/c/?s={0}&a={1}&_euid={2}&row_idfa={3}&idfa={4}&suid={5}&sad={6}");
								String lpUrl = mf.format(new Object[]{AdcUtils.getAppMediaId(ctlr.getConfig()),jsAd.getString(ARTICLE_ID),AdcUtils.getEuid(),
										(AdcUtils.getIDFARaw() != null ? AdcUtils.getIDFARaw() : ""),
										(AdcUtils.getIDFA() != null ? AdcUtils.getIDFA() : ""),
										(ctlr.getConfig().getSuid() != null ? ctlr.getConfig().getSuid() : ""),
										(ctlr.getConfig().getSad() != null ? ctlr.getConfig().getSad() : "")});
								AdcLog.debug("LandingPageUrl:" + lpUrl);
								ldnPgData.setLpPageUrl(lpUrl);
								adcData.setLandingPageData(ldnPgData);
					
								// リストに追加
								data.add(adcData);
								// 読み込み済みとして記録
								loadDataList.add(adcData.getArticleId());
							}						
						}
					}
				}
			}
		}
		catch (Exception e) {
            AdcLog.error("xml parse exception", e);
			throw new AdcXMLRequestErrorExcepsion(e);
		}
		
		return data;
	}

	/**
	 * A linear search over all IDs returned so far; duplicates can appear in the list for type "3"
	 * ads that are added again.
	 */
	private boolean isLoadedAdData(String articleId) {
		return loadDataList.contains(articleId);
	}
	
	/**
	 * Reflects only the most recent parse call, since it is reset at the start of each call.
	 */
	protected int getXmlRecordCount() {
		return xmlRecordCount;
	}

	/**
	 * Unlike the other two counts, this value can carry over from earlier calls until it hits the
	 * load limit.
	 */
	protected int getXmlLoadCount() {
		return xmlLoadCount;
	}

	protected int getXmlSkipCount() {
		return xmlSkipCount;
	}
}
