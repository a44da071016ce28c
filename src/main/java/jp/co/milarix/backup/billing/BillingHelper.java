package jp.co.milarix.backup.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * アプリ内課金（ストアの課金サービス）を扱うヘルパー。<br />
 * 結果はすべてメインスレッドのリスナに返します。<br />
 * Stand-in for the store side: this build has no client of the store's in-app billing service.
 * It answers as a store where this user has bought nothing and that sells no item: the setup
 * succeeds, the inventory holds no item and no purchase, a purchase is refused as an unavailable
 * item (response 4) and a consume as an item not owned (response 8); the app runs as an unpaid user.
 */
public class BillingHelper {

	private static final int OK = 0;
	/** 商品がない */
	private static final int ITEM_UNAVAILABLE = 4;
	/** 所有していない */
	private static final int ITEM_NOT_OWNED = 8;

	/** セットアップの結果を受け取るリスナ */
	public interface BillingSetupListener {
		void onIabSetupFinished(IabResult result);
	}

	/** 在庫（商品情報・購入情報）の問い合わせ結果を受け取るリスナ */
	public interface OnQueryInventoryListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/** 購入の結果を受け取るリスナ */
	public interface OnPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;
	private boolean disposed = false;

	public BillingHelper(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
	}

	/**
	 * セットアップを開始します。結果は listener に返します。
	 */
	public void startSetup(final BillingSetupListener listener) {
		checkNotDisposed();
		if (setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					setupDone = true;
				}
				if (!disposed && listener != null) {
					listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
				}
			}
		});
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public boolean isBillingSupported() {
		return setupDone;
	}

	public boolean isSubscriptionsSupported() {
		return setupDone;
	}

	/**
	 * 在庫を問い合わせます（呼び出したスレッドで実行）。
	 * @throws IabException 問い合わせに失敗した場合
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		checkNotDisposed();
		// 購入したものも、ストアが知る商品もない
		return new Inventory();
	}

	/**
	 * 在庫を問い合わせます。結果は listener に返します。
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final OnQueryInventoryListener listener) {
		checkNotDisposed();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed && listener != null) {
					listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), new Inventory());
				}
			}
		});
	}

	/**
	 * 商品の購入を開始します。結果は listener に返します。
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnPurchaseFinishedListener listener) {
		failPurchase(listener);
	}

	/**
	 * 定期購入を開始します。結果は listener に返します。
	 */
	public void launchSubscriptionPurchase(Activity activity, String sku, int requestCode,
			OnPurchaseFinishedListener listener) {
		failPurchase(listener);
	}

	private void failPurchase(final OnPurchaseFinishedListener listener) {
		checkNotDisposed();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed && listener != null) {
					listener.onIabPurchaseFinished(new IabResult(ITEM_UNAVAILABLE, "Item unavailable."), null);
				}
			}
		});
	}

	/**
	 * 購入画面の結果を処理します。
	 * @return 購入画面の結果だった場合は true
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// No purchase screen is ever started, so no result belongs to this helper.
		return false;
	}

	/**
	 * 購入済みの商品を消費します。
	 * @throws IabException 消費できなかった場合
	 */
	public void consume(Purchase purchase) throws IabException {
		checkNotDisposed();
		throw new IabException(ITEM_NOT_OWNED, "Item not owned.");
	}

	/**
	 * 後始末をします。以後、結果はリスナに返しません。
	 */
	public void dispose() {
		disposed = true;
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IAB helper was disposed of.");
		}
	}
}
