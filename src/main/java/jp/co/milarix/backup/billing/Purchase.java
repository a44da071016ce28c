/*
 * Parses one purchase record from the store's JSON and keeps the raw JSON and signature next to
 * the fields read from it. The getters only return those stored values, and getSku and
 * getProductId share one field.
 */
package jp.co.milarix.backup.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ内課金の購入情報を表すクラス。
 *
 */
public class Purchase {
	String itemType;
	String orderId;
	String packageName;
	String productId;
	int purchaseState;
	String purchaseToken;
	String json;
	String signature;

	/**
	 * 購入情報のインスタンスを生成します。
	 *
	 * @param itemType 商品の種別（"inapp" / "subs"）
	 * @param jsonPurchaseInfo ストアが返した購入情報の JSON
	 * @param signature 購入情報の署名
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		json = jsonPurchaseInfo;
		this.signature = signature;
		// Throws JSONException when the text is not a JSON object, so no Purchase is built from
		// unparseable data.
		JSONObject o = new JSONObject(json);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		productId = o.optString("productId");
		// A missing purchaseState reads as 0, which is the same value as a completed purchase.
		purchaseState = o.optInt("purchaseState");
		// The token is read from "token" first and falls back to "purchaseToken". A record with
		// neither key yields an empty string, because optString returns "" for a missing key.
		purchaseToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	/** 商品 ID（SKU） */
	public String getSku() {
		return productId;
	}

	/** 商品 ID（SKU）。getSku と同じ値です。 */
	public String getProductId() {
		return productId;
	}

	/** 購入状態（0: 購入済み, 1: キャンセル, 2: 払い戻し） */
	public int getPurchaseState() {
		return purchaseState;
	}

	public String getToken() {
		return purchaseToken;
	}

	/** 購入トークン。getToken と同じ値です。 */
	public String getPurchaseToken() {
		return purchaseToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + json;
	}
}
