/*
 * Parses one SKU details JSON string into its fields and keeps the raw text for toString. Missing
 * keys become empty strings through optString, so only malformed JSON makes the constructor throw
 * JSONException.
 */
package jp.co.milarix.backup.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリの課金情報を表すクラス。
 * 
 */
public class SkuDetails {
	String itemType;
	String json;
	String productId;
	String type;
	String price;
	String title;
	String description;

	/**
	 * 課金情報のインスタンスを生成します。
	 * 
	 * @param jsonSkuDetails
	 */
	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		json = jsonSkuDetails;
		// itemType is stored as passed in and is not read from the JSON; the JSON's own "type" key
		// goes to the separate type field.
		JSONObject o = new JSONObject(json);
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getProductId() {
		return productId;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
