package jp.co.milarix.backup.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test code only: the store as it answers a user who pays. It sells the subscriptions a test
 * names ({@link #sell}) with their details, a subscription purchase of one of them succeeds and is
 * owned from then on (in the inventory); other items stay unavailable. The app's own BillingHelper
 * answers unpaid; a test that needs a paying user runs with this shadow.
 */
@Implements(BillingHelper.class)
public class PaidStore {

	private static final Map<String, String> prices = new HashMap<String, String>();

	private static final List<Purchase> owned = new ArrayList<Purchase>();

	@Resetter
	public static void reset() {
		prices.clear();
		owned.clear();
	}

	/** The store sells the subscription (its SKU) at the price. */
	public static void sell(String sku, String price) {
		prices.put(sku, price);
	}

	@Implementation
	protected Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Inventory inventory = new Inventory();
		try {
			for (String sku : moreSkus == null ? new ArrayList<String>() : moreSkus) {
				if (querySkuDetails && prices.containsKey(sku)) {
					inventory.skuMap.put(sku, new SkuDetails("subs", json("productId", sku, "type", "subs",
							"price", prices.get(sku), "title", sku, "description", sku)));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		for (Purchase purchase : owned) {
			inventory.purchaseMap.put(purchase.getSku(), purchase);
		}
		return inventory;
	}

	@Implementation
	protected void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final BillingHelper.OnQueryInventoryListener listener) {
		final Inventory inventory = queryInventory(querySkuDetails, moreSkus);
		new Handler(Looper.getMainLooper()).post(() -> listener.onQueryInventoryFinished(
				new IabResult(0, "Inventory refresh successful."), inventory));
	}

	@Implementation
	protected void launchSubscriptionPurchase(Activity activity, String sku, int requestCode,
			final BillingHelper.OnPurchaseFinishedListener listener) {
		Purchase bought = null;
		if (prices.containsKey(sku)) {
			try {
				bought = new Purchase("subs", json("orderId", "GPA.0000-" + (owned.size() + 1),
						"packageName", activity.getPackageName(), "productId", sku, "purchaseState", "0",
						"purchaseToken", "token-" + sku + "-" + (owned.size() + 1)), "signature");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			owned.add(bought);
		}
		final Purchase purchase = bought;
		new Handler(Looper.getMainLooper()).post(() -> listener.onIabPurchaseFinished(purchase != null
				? new IabResult(0, "Success") : new IabResult(4, "Item unavailable."), purchase));
	}

	private static String json(String... pairs) throws JSONException {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			json.put(pairs[i], pairs[i + 1]);
		}
		return json.toString();
	}
}
