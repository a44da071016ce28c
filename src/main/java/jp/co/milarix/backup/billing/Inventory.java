/*
 * Holds product details and purchases, each keyed by SKU. A lookup of an unknown SKU returns null,
 * and getAllPurchases copies the values into a new list, so callers can change that list without
 * touching the map.
 */
package jp.co.milarix.backup.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ストアに問い合わせた商品情報と購入情報の一覧。
 */
public class Inventory {
	final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	/**
	 * 商品情報を返します。ストアが知らない商品の場合は null です。
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	/**
	 * 所有している購入情報をすべて返します。
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchaseMap.values());
	}
}
