package jp.co.milarix.backup.ui.activities.easy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.product.ChargeDto;
import jp.co.milarix.backup.api.product.ProductDto;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.billing.BillingHelper;
import jp.co.milarix.backup.billing.IabException;
import jp.co.milarix.backup.billing.IabResult;
import jp.co.milarix.backup.billing.Inventory;
import jp.co.milarix.backup.billing.Purchase;
import jp.co.milarix.backup.billing.SkuDetails;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountCreateDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountCreateTempDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountLoginDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3EasyAutoUploadModel;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.ContextUtils;

/**
 * Registered as its own listener for billing setup, inventory queries, purchase completion and
 * dialog button results, so every asynchronous billing answer comes back into the methods below.
 */
public class ContinuationPlanPurchaseActivity extends BaseDialogActivity2
    implements BillingHelper.OnPurchaseFinishedListener, BillingHelper.BillingSetupListener,
    BillingHelper.OnQueryInventoryListener, BaseDialogActivity2.DialogResultListener {

  private static final String LOG_TAG = "ContinuationPlanGuide";

  /**
   * Dialog ids passed to showMessage; getMessageDialogParams builds each one and onPositiveResult
   * or onNegativeResult reacts to its buttons.
   */
  private static final int DIALOG_ERROR_NOT_CONNECTION = 5;
  private static final int DIALOG_ERROR = 74;
  private static final int DIALOG_ERROR_CHARGE_ACCOUNT_DELETED = 87;
  private static final int DIALOG_ERROR_ITEM_ALREADY_OWNED = 88;
  private static final int DIALOG_ALERT_CHARGE_FUNCTION = 90;
  private static final int DIALOG_ERROR_UNCORRESPONDENCE = 94;
  private static final int DIALOG_GDPR_EUROPEAN_COUNTRY_ERROR = 144;

  /**
   * Request codes for startActivityForResult; REQUEST_CODE_PURCHASE is handed to the billing
   * helper so the purchase result can be matched there.
   */
  private static final int REQUEST_CODE_PURCHASE = 8;
  private static final int REQUEST_CODE_CREATE_TEMP_CHARGE_ACCOUNT = 5;
  private static final int REQUEST_CODE_CREATE_CHARGE_ACCOUNT = 6;
  private static final int REQUEST_CODE_LOGIN_CHARGE_ACCOUNT = 7;

  /**
   * Value 1, not Activity.RESULT_OK (which is -1); it is compared against result codes in
   * onActivityResult and passed to setResult after a completed purchase, so the caller receives 1.
   */
  private static final int RESULT_OK = 1;

  /**
   * Joins a server product with its billing SKU details; mSkuDetail stays unset until
   * onQueryInventoryFinished fills it from the inventory.
   */
  private static class ProductSkuPair {
    private final ProductDto mProductDto;
    private SkuDetails mSkuDetail;

    private ProductSkuPair(ProductDto productDto) {
      mProductDto = productDto;
    }

    @Override
    public String toString() {
      return "ProductDtoSkuDetailsPair [mProductDto=" + mProductDto + ", mSkuDetail=" + mSkuDetail + "]";
    }
  }

  /**
   * Charge-server logic used from both the UI thread and the AsyncTasks; closed and set to null in
   * onDestroy.
   */
  private JS3EasyAutoUploadModel mChargeLogic;

  /**
   * Backup database obtained once at construction and used only by PurchaseChargeTask to reset the
   * backup schedule.
   */
  private final InternalBackupDatabase mDbHelper;
  private BillingHelper mBillingHelper;

  /**
   * Products keyed by product id and rebuilt by each ProductListTask run; only mAndroidProducts
   * keys are queried from billing and matched against purchases, while mIosProducts is consulted
   * only when looking up a held plan's capacity.
   */
  private Map<String, ProductSkuPair> mAndroidProducts;
  private Map<String, ProductSkuPair> mIosProducts;
  /**
   * The last product of type 2 seen in the product list; read by the purchase button,
   * updatePlanInfo and the completion screen.
   */
  private ProductSkuPair mSelectedProduct;
  /**
   * Every purchase from the latest inventory query, used by the button to refuse a second
   * subscription.
   */
  private List<Purchase> mPurchases;

  private LinearLayout mPlanContainer;
  private Button mPurchaseButton;

  /**
   * Extras from the launching intent: a token that routes setup to full account creation, and a
   * flag choosing the import or menu situation for temporary-account creation.
   */
  private String mChargeAccountToken;
  private boolean mImportFlow;

  public ContinuationPlanPurchaseActivity() {
    // Runs before onCreate, so the database exists for the whole life of the activity; the field
    // is final and never reassigned.
    mDbHelper = BackupDbOpenHelper.getDatabase(true);

    mImportFlow = false;
  }
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easy_continuation_plan_purchase);

		mChargeLogic = new JS3EasyAutoUploadModel();
		// Created before the saved-state check below, so onDestroy has a model to close even when
		// the activity finishes at once.
		mChargeLogic.isDeviceIdMissing(context);

		// A recreated instance finishes at once rather than restarting the billing flow part-way.
		if (savedInstanceState != null) {
			finish();
			return;
		}

		initViews();
		// In European countries the purchase is blocked: the button is disabled and the GDPR
		// dialog, whose only button is negative, closes the activity.
		if (ContextUtils.isEuropeanCountry(context)) {
			// 購入ボタン
			mPurchaseButton.setEnabled(false);
			showMessage(DIALOG_GDPR_EUROPEAN_COUNTRY_ERROR);
			return;
		}

		// 非同期処理実行開始
		mChargeAccountToken = getIntent().getStringExtra(
				"EXTRA_CHARGE_ACCOUNT_TOKEN");
		mImportFlow = getIntent().getBooleanExtra(
				"EXTRA_IMPORT_FLOW", false);
		// The setup result arrives later in onIabSetupFinished.
		showFragmentDialog(R.string.message_please_wait);
		startBillingSetup();
	}

  @Override
  protected void onDestroy() {
    if (mChargeLogic != null) {
      mChargeLogic.closeChargeApi();
      mChargeLogic = null;
    }

    if (mBillingHelper != null) {
      mBillingHelper.dispose();
      mBillingHelper = null;
    }

    super.onDestroy();
  }

  private void initViews() {
    mPlanContainer = (LinearLayout) findViewById(R.id.card_plan);

    mPurchaseButton = (Button) findViewById(R.id.btn_purchase_plan);
    mPurchaseButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Any purchase of item type "subs" in the last inventory means a subscription is already
        // held, so the owned-item dialog is shown instead of launching billing; a null list counts
        // as none.
        boolean subscribed = contains2(mPurchases, "subs");
        if (subscribed) {
          showMessage(DIALOG_ERROR_ITEM_ALREADY_OWNED);
          return;
        }

        // Reads mSelectedProduct, which ProductListTask sets when it meets a product of type 2.
        launchPurchase(mSelectedProduct.mProductDto.productId);
      }

    });

    setupToolbar(R.string.title_continuation_plan_guidance, true);
  }

  /**
   * Linear scan that returns true on the first purchase whose item type equals itemType; an empty
   * or null list gives false.
   */
  private boolean contains2(List<Purchase> purchases, String itemType) {
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				if (itemType.equals(purchase.getItemType())) {
					return true;
				}
			}
		}
		return false;
	}

/**
 * Creates the helper here rather than in the constructor, so onDestroy's null check skips disposal
 * when onCreate returned early.
 */
private void startBillingSetup() {
    mBillingHelper = new BillingHelper(this);
    mBillingHelper.startSetup(this);
  }

  @Override
  public void onIabSetupFinished(IabResult result) {
    // -1001 is logged as a setup failure and shown as the general error; 0 continues; any other
    // code shows the unsupported dialog. Each failing case dismisses the wait dialog, and OK on
    // the error then finishes the activity.
    switch (result.getResponse()) {
    case -1001:
      Log.e(LOG_TAG, "Failed to setup InAppBillingHelper");
      showMessage(DIALOG_ERROR);
      dismissDialogFragment();
      return;
    case 0:
      break;
    default:
      Log.e(LOG_TAG, "InAppBilling not supported");
      showMessage(DIALOG_ERROR_UNCORRESPONDENCE);
      dismissDialogFragment();
      return;
    }
    // Billing can be set up yet lack subscriptions, which launchSubscriptionPurchase needs.
    if (!mBillingHelper.isSubscriptionsSupported()) {
      Log.e(LOG_TAG, "Subscriptions not supported");
      showMessage(DIALOG_ERROR);
      dismissDialogFragment();
      return;
    }

    // 購入済みチェック
    if (mChargeLogic.hasChargeId()) {
      // The account checks run in priority order: an existing charge id goes straight to the
      // product list; otherwise a token, a saved account, a temporary account or none decides
      // which account screen comes next. Each branch returns, so only one runs.
      new ProductListTask().execute();
      return;
    }

    // With a token a full account is created, and its result returns under
    // REQUEST_CODE_CREATE_CHARGE_ACCOUNT.
    if (!TextUtils.isEmpty(mChargeAccountToken)) {
      Intent intent = new Intent(context, ChargeAccountCreateDialogActivity.class);
      intent.putExtra("extra_token", mChargeAccountToken);
      startActivityForResult(intent, REQUEST_CODE_CREATE_CHARGE_ACCOUNT);
      dismissDialogFragment();
      return;
    }
    if (null != mChargeLogic.getSavedChargeAccount()) {
      Intent intent = new Intent(context, ChargeAccountLoginDialogActivity.class);
      startActivityForResult(intent, REQUEST_CODE_LOGIN_CHARGE_ACCOUNT);
      dismissDialogFragment();
      return;
    }

    // An existing temporary account first asks for confirmation; yes opens temporary-account
    // creation and no finishes the activity.
    if (null != mChargeLogic.getTempChargeAccount()) {
      showMessage(DIALOG_ALERT_CHARGE_FUNCTION);
      return;
    }

    // No account of any kind: create a temporary one, telling that screen whether the import flow
    // started this activity.
    Intent intent = new Intent(context, ChargeAccountCreateTempDialogActivity.class);
    String createSituation = mImportFlow ? "CREATE_SITUATION_IMPORT" :
    	"CREATE_SITUATION_MENU";
    intent.putExtra("extra_create_situation", createSituation);
    startActivityForResult(intent, REQUEST_CODE_CREATE_TEMP_CHARGE_ACCOUNT);
    dismissDialogFragment();
  }

  /**
   * Queries only the keys of mAndroidProducts, so ProductListTask must have filled that map first.
   */
  private void queryInventory() {
    showFragmentDialog(R.string.message_please_wait);

    List<String> productIds = new ArrayList<>();
    productIds.addAll(mAndroidProducts.keySet());
    mBillingHelper.queryInventoryAsync(true, productIds, this);
  }

  @Override
  public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    // Any non-zero response stops the chain with the general error.
    if (result.getResponse() != 0) {
      Log.e(LOG_TAG, "failed to queryInventory. response=" + result.getResponse());
      showMessage(DIALOG_ERROR);
      dismissDialogFragment();
      return;
    }

    // Attaches SKU details to each product by its id; a selected product left without details
    // makes updatePlanInfo hide the plan card.
    for (Map.Entry<String, ProductSkuPair> e : mAndroidProducts.entrySet()) {
      e.getValue().mSkuDetail = inventory.getSkuDetails(e.getValue().mProductDto.productId);
    }

    // Every purchase from this inventory is checked against the server with fromPurchase false, so
    // a plan found here leads to the toast rather than the completion screen.
    mPurchases = inventory.getAllPurchases();
    new RefreshChargeInfoTask(false).execute(mPurchases.toArray(new Purchase[mPurchases.size()]));
  }

  private void launchPurchase(String productId) {
    // The billing screen's result comes back through onActivityResult, which hands it to the
    // billing helper and from there to onIabPurchaseFinished.
    mBillingHelper.launchSubscriptionPurchase(this, productId, REQUEST_CODE_PURCHASE, this);
  }

  @Override
  public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    // 0 registers the new purchase with fromPurchase true; -1005 is ignored and leaves the screen
    // as it was; 7 shows the already-owned dialog; anything else is logged and shown as the
    // general error.
    switch (result.getResponse()) {
    case 0:
      new RefreshChargeInfoTask(true).execute(purchase);
      break;
    case -1005:
      // do nothing
      break;
    case 7:
      showMessage(DIALOG_ERROR_ITEM_ALREADY_OWNED);
      break;
    default:
      Log.e(LOG_TAG, "failed to purchase(" + result.getResponse() + ")");
      showMessage(DIALOG_ERROR);
      break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The billing helper gets first claim on every result; only results it does not handle reach
    // the request-code switch.
    if (mBillingHelper != null && mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
      Log.d(LOG_TAG, "");
    } else {
      switch (requestCode) {
      case REQUEST_CODE_CREATE_CHARGE_ACCOUNT:
        // Activity.RESULT_OK (-1) after account creation continues to the product list; a result
        // of 1, this class's RESULT_OK, opens temporary-account creation instead; anything else,
        // or a finishing activity, closes this screen.
        if (resultCode == Activity.RESULT_OK && !isFinishing()) {
          // 購入済みチェック
          new ProductListTask().execute();
        } else if (resultCode == RESULT_OK && !isFinishing()) {
        	Intent intent = new Intent(context, ChargeAccountCreateTempDialogActivity.class);
        	String createSituation = mImportFlow ? "CREATE_SITUATION_IMPORT" : "CREATE_SITUATION_MENU";
        	intent.putExtra("extra_create_situation", createSituation);
            startActivityForResult(intent, REQUEST_CODE_CREATE_TEMP_CHARGE_ACCOUNT);
          } else {
          finish();
        }
        break;
      // Whatever temporary-account creation returns, this activity finishes.
      case REQUEST_CODE_CREATE_TEMP_CHARGE_ACCOUNT:
    	finish();
        break;
      case REQUEST_CODE_LOGIN_CHARGE_ACCOUNT:
        // A successful login resumes at the product list; any other result closes the screen.
        if (resultCode == Activity.RESULT_OK && !isFinishing()) {
          // 購入済みチェック
          new ProductListTask().execute();
          break;
        }
        finish();
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
      }
    }
  }

  private void updatePlanInfo() {
    // The card is shown only when a selected product has both server data and SKU details;
    // otherwise it is hidden.
    if (mSelectedProduct == null || mSelectedProduct.mProductDto == null
        || mSelectedProduct.mSkuDetail == null) {
      mPlanContainer.setVisibility(View.GONE);
      return;
    }

    mPlanContainer.setVisibility(View.VISIBLE);

    // 容量表示
    TextView textView = (TextView) findViewById(R.id.txt_continuation_backup_capacity);
    // The same formatted capacity string feeds both the capacity label and the detail text below.
    String capacity =
        BackupUtils.formatFileSize(mSelectedProduct.mProductDto.availableCapacity);
    textView.setText(getString(R.string.label_continuation_plan_capacity, capacity));

    // 価格表示
    textView = (TextView) findViewById(R.id.txt_continuation_backup_price_per_month);
    // The price is the SKU details' price string, shown as it comes.
    textView.setText(
        getString(R.string.label_continuation_plan_price_per_month,
            mSelectedProduct.mSkuDetail.getPrice()));

    // 説明
    textView = (TextView) findViewById(R.id.txt_continuation_plan_detail);
    textView.setText(getString(R.string.message_continuation_plan_detail_2, capacity));
  }

  @Override
  protected DialogParams getMessageDialogParams(int id) {
    // Every dialog here is non-cancelable, so it can be left only through its buttons, which
    // onPositiveResult and onNegativeResult handle.
    switch (id) {
    case DIALOG_ERROR:
    {
      DialogParams params = new DialogParams();
      params.setCancelable(false);
      params.setTitleResId(R.string.title_error);
      params.setMessageResId(R.string.message_error);
      params.setPositiveButtonResId(R.string.button_ok);
      return params;
    }
    case DIALOG_ERROR_UNCORRESPONDENCE:
    {
      DialogParams params = new DialogParams();
      params.setCancelable(false);
      params.setTitleResId(R.string.title_error);
      params.setMessageResId(R.string.message_uncorrespondence);
      params.setPositiveButtonResId(R.string.button_ok);
      return params;
    }
    case DIALOG_ERROR_ITEM_ALREADY_OWNED:
    {
      DialogParams params = new DialogParams();
      params.setCancelable(false);
      params.setTitleResId(R.string.title_error);
      params.setMessageResId(R.string.message_error_item_already_owned);
      params.setPositiveButtonResId(R.string.button_ok);
      return params;
    }
    case DIALOG_ERROR_NOT_CONNECTION:
    {
      DialogParams params = new DialogParams();
      params.setCancelable(false);
      params.setTitleResId(R.string.title_error);
      params.setMessageResId(R.string.message_error_not_connection);
      params.setPositiveButtonResId(R.string.button_ok);
      return params;
    }
    // The only two-button dialog: yes and no lead to different actions in the result handlers.
    case DIALOG_ALERT_CHARGE_FUNCTION:
    {
      DialogParams params = new DialogParams();
      params.setCancelable(false);
      params.setTitleResId(R.string.title_caution);
      params.setMessageResId(R.string.message_alert_charge_function);
      params.setNegativeButtonResId(R.string.button_no);
      params.setPositiveButtonResId(R.string.button_yes);
      return params;
    }
    case DIALOG_ERROR_CHARGE_ACCOUNT_DELETED:
    {
      DialogParams params = new DialogParams();
      params.setCancelable(false);
      params.setTitleResId(R.string.title_error);
      params.setMessageResId(R.string.message_charge_account_deleted);
      params.setPositiveButtonResId(R.string.button_ok);
      return params;
    }
    // Has only a negative button, so onNegativeResult is the sole way out.
    case DIALOG_GDPR_EUROPEAN_COUNTRY_ERROR:
    {
    	DialogParams params = new DialogParams();
		params.setCancelable(false);
		params.setTitleResId(R.string.title_gdpr_information);
		params.setMessageResId(R.string.message_gdpr_apply_error);
		params.setNegativeButtonResId(R.string.button_close);
		return params;
    }
    default:
      return super.getMessageDialogParams(id);
    }
  }

  @Override
  public void onPositiveResult(int id) {
    // Error dialogs finish the activity on OK; the charge-function alert instead opens
    // temporary-account creation with the same situation extra as onIabSetupFinished.
    switch (id) {
    case DIALOG_ERROR_NOT_CONNECTION:
      finish();
      break;
    case DIALOG_ERROR:
      finish();
      break;
    case DIALOG_ERROR_UNCORRESPONDENCE:
      finish();
      break;
    case DIALOG_ALERT_CHARGE_FUNCTION:
     Intent intent = new Intent(context, ChargeAccountCreateTempDialogActivity.class);
		String createSituation = mImportFlow ? "CREATE_SITUATION_IMPORT" : "CREATE_SITUATION_MENU";
		intent.putExtra("extra_create_situation", createSituation);
		startActivityForResult(intent, REQUEST_CODE_CREATE_TEMP_CHARGE_ACCOUNT);
      break;
    case DIALOG_ERROR_CHARGE_ACCOUNT_DELETED:
      finish();
      break;
    case DIALOG_ERROR_ITEM_ALREADY_OWNED:
      finish();
      break;
    }
  }

  @Override
  public void onNegativeResult(int id) {
	// Only the two dialogs that have a negative button are handled, and both close the activity.
	switch (id) {
    case DIALOG_ALERT_CHARGE_FUNCTION:
    	finish();
		break;
    case DIALOG_GDPR_EUROPEAN_COUNTRY_ERROR:
  	  finish();
  	  break;
	}
  }

  /**
   * Fetches purchasable and option products from the charge server on a background thread and
   * rebuilds both maps, returning 0, -1 for an IOException or -2 for any other exception.
   */
  private class ProductListTask extends AsyncTask<Void, Void, Integer> {

    @Override
    protected void onPreExecute() {
      showFragmentDialog(R.string.message_please_wait);
    }

    @Override
    protected Integer doInBackground(Void... params) {
      // New maps on each run, so entries from an earlier run never remain.
      mAndroidProducts = new HashMap<>();
      mIosProducts = new HashMap<>();
      try {
        try {
          // Passes a null Integer argument; if several products have type 2, the last one iterated
          // becomes the selected product.
          for (ProductDto productDto : mChargeLogic.getPurchasableItems((Integer) null)) {
            ProductSkuPair pair = new ProductSkuPair(productDto);
            mAndroidProducts.put(productDto.productId, pair);
            // product type 2: continuation plan
            if (productDto.productType == 2) {
              mSelectedProduct = pair;
            }
          }
        } catch (JS3NoContentException e) {
          // No content is not treated as an error: the map stays empty and the task goes on.
          Log.d(LOG_TAG, "no android product");
        }
        try {
          for (ProductDto productDto : mChargeLogic.getOptionItems((Integer) null)) {
            mIosProducts.put(productDto.productId, new ProductSkuPair(productDto));
          }
        } catch (JS3NoContentException e) {
          Log.d(LOG_TAG, "no iOS product");
        }
        return 0;
      } catch (IOException e) {
        Log.e(LOG_TAG, "failed to GetProductList");
        Log.e(LOG_TAG, "", e);
        return -1;
      } catch (Exception e) {
        Log.e(LOG_TAG, "failed to GetProductList");
        Log.e(LOG_TAG, "", e);
        return -2;
      }
    }

    @Override
    protected void onPostExecute(Integer result) {
      switch (result) {
      case -2:
        showMessage(DIALOG_ERROR);
        dismissDialogFragment();
        break;
      case -1:
        showMessage(DIALOG_ERROR_NOT_CONNECTION);
        dismissDialogFragment();
        break;
      case 0:
        // On success the next step is the billing inventory query, which shows its own wait
        // dialog.
        queryInventory();
        break;
      default:
        throw new IllegalStateException("result=" + result);
      }
    }
  }

  /**
   * Reconciles each billing purchase with the charge server: unregistered purchases are created or
   * consumed and recorded ones have their state updated, chosen by product type, the server's
   * consumeFlag and the billing purchaseState.
   */
  private class RefreshChargeInfoTask extends AsyncTask<Purchase, Void, Integer> {

    /**
     * Passed on to ChargeConditionTask as showComplete; true only after a purchase made on this
     * screen.
     */
    private final boolean fromPurchase;

    private RefreshChargeInfoTask(boolean fromPurchase) {
      this.fromPurchase = fromPurchase;
    }

    @Override
    protected void onPreExecute() {
      showFragmentDialog(R.string.message_please_wait);
    }

    @Override
    protected Integer doInBackground(Purchase... params) {
      try {
        for (Purchase purchase : params) {
          String sku = purchase.getSku();
          int purchaseState = purchase.getPurchaseState();

          // Purchases whose SKU is not in mAndroidProducts are skipped.
          ProductSkuPair p = mAndroidProducts.get(sku);
          if (p == null) {
            Log.d(LOG_TAG, "continue");
            continue;
          }
          int productType = p.mProductDto.productType;
          // Type 1 purchases in states 1 or 2 are consumed on billing; the type 2 branch never
          // calls consume and only records state.
          if (productType == 1) {
            ChargeDto charge =
                mChargeLogic.getChargeInfo(purchase.getSku(), purchase.getOrderId(), 1);
            // No server record: state 0 creates one; states 1 and 2 are consumed without creating
            // a record; any other state throws, and the catch below turns that into -2.
            if (charge == null) {
              if (purchaseState == 0) {
                Log.d(LOG_TAG, "unregistered purchase -> createCharge");
                mChargeLogic.createCharge(purchase, 1);
              } else if (1 == purchaseState || 2 == purchaseState) {
                Log.d(LOG_TAG, "unregistered purchase(state=" + purchaseState + ") -> consume");
                try {
                  mBillingHelper.consume(purchase);
                } catch (IabException e) {
                  // A consume failing with response 8 is logged and the loop continues; any other
                  // response rethrows and ends the task with -2.
                  if (e.getResult().getResponse() != 8) {
                    throw e;
                  }
                  Log.e(LOG_TAG, "", e);
                }
              } else {
                throw new IllegalStateException("purchaseState=" + purchaseState);
              }
            } else if (1 == charge.consumeFlag) {
              // Per its log, consumeFlag 1 marks a recorded consume not yet executed: consume runs
              // first and the record is updated after, so the record changes only once consume has
              // succeeded.
              Log.d(LOG_TAG, "consumedNotExecuted purchase -> consume & updateChargeConsumeExecuted");
              mBillingHelper.consume(purchase);
              mChargeLogic.updateChargeOptions(charge.id, charge.orderId,
                  charge.purchaseState, 1);
            } else if (2 == charge.consumeFlag) {
              Log.d(LOG_TAG, "consumedExecuted purchase -> do nothing");
            } else if (0 == charge.consumeFlag) {
              if (purchaseState == 0) {
                Log.d(LOG_TAG, "purchased purchase -> do nothing");
              } else if (1 == purchaseState || 2 == purchaseState) {
                Log.d(LOG_TAG, "canceled refunded purchase(state=" + purchaseState + ") -> "
                    + "consume & updateChargeConsumeExecuted");
                try {
                  mBillingHelper.consume(purchase);
                } catch (IabException e) {
                  if (e.getResult().getResponse() != 8) {
                    throw e;
                  }
                  Log.e(LOG_TAG, "", e);
                }
                // Maps state 1 to consumeFlag 1 and state 2 to consumeFlag 2; for example a
                // purchase in state 2 is stored with flag 2.
                int consumeFlag = purchaseState == 1 ? 1 : 2;
                mChargeLogic.updateChargeOptions(charge.id, charge.orderId, consumeFlag, 1);
              } else {
                throw new IllegalStateException("purchaseState=" + purchaseState);
              }
            } else {
              throw new IllegalStateException("consumeFlag=" + charge.consumeFlag);
            }
          } else if (productType == 2) {
            // Type 2 follows the same decision table as type 1 without consuming; an unregistered
            // purchase in state 1 or 2 is left unrecorded.
            ChargeDto charge =
                mChargeLogic.getChargeInfo(sku, purchase.getOrderId(), 2);
            if (charge == null) {
              if (purchaseState == 0) {
                Log.d(LOG_TAG, "unregistered purchase -> createCharge");
                mChargeLogic.createCharge(purchase, 2);
              } else if (1 == purchaseState || 2 == purchaseState) {
                Log.d(LOG_TAG, "unregistered purchase(state=" + purchaseState + ") -> do nothing");
              } else {
                throw new IllegalStateException("purchaseState=" + purchaseState);
              }
            } else if (1 == charge.consumeFlag) {
              Log.d(LOG_TAG, "consumeNotExecuted");
            } else if (2 == charge.consumeFlag) {
              Log.d(LOG_TAG, "consumeExecuted");
            } else if (0 == charge.consumeFlag) {
              if (purchaseState == 0) {
                Log.d(LOG_TAG, "purchased");
              } else if (1 == purchaseState || 2 == purchaseState) {
                Log.d(LOG_TAG, "canceled refunded purchase(state=" + purchaseState + ") -> "
                    + "updateChargeConsumeExecuted");
                // Same state-to-flag mapping as type 1, passing 2 as the last argument.
                int consumeFlag = purchaseState == 1 ? 1 : 2;
                mChargeLogic.updateChargeOptions(charge.id, charge.orderId, consumeFlag, 2);
              } else {
                throw new IllegalStateException("purchaseState=" + purchaseState);
              }
            } else {
              throw new IllegalStateException("consumeFlag=" + charge.consumeFlag);
            }
          } else {
            // Other product types are logged and left alone.
            Log.d(LOG_TAG, "productType=" + productType);
          }
        }

        return 0;
      }
      catch (JS3Model.JS3ChargeAccountDeletedException e) {
        return -1;
      }
      catch (IabException e) {
        Log.e(LOG_TAG, "failed to refreshChargeInfo IabException");
        Log.e(LOG_TAG, "", e);
        return -2;
      }
      catch (NetworkIOException e) {
        Log.e(LOG_TAG, "failed to refreshChargeInfo NetworkIOException");
        Log.e(LOG_TAG, "", e);
        return -3;
      }
      catch (UnexpectedException e) {
        Log.e(LOG_TAG, "failed to refreshChargeInfo UnexpectedException");
        Log.e(LOG_TAG, "", e);
        return -2;
      } catch (JS3Model.FailedToChargeInfoException e) {
        Log.e(LOG_TAG, "failed to refreshChargeInfo FailedToChargeInfoException");
        Log.e(LOG_TAG, "", e);
        return -2;
      } catch (JS3Model.FailedToCreateChargeException e) {
        Log.e(LOG_TAG, "failed to refreshChargeInfo FailedToCreateChargeException");
        Log.e(LOG_TAG, "", e);
        return -2;
      } catch (JS3Model.FailedToUpdateChargeException e) {
        Log.e(LOG_TAG, "failed to refreshChargeInfo FailedToUpdateChargeException");
        Log.e(LOG_TAG, "", e);
        return -2;
      }
      catch (Exception e) {
        Log.e(LOG_TAG, "failed to refreshChargeInfo Exception");
        Log.e(LOG_TAG, "", e);
        return -2;
      }
    }

    @Override
    protected void onPostExecute(Integer result) {
      switch (result) {
      case 0:
        // Success always goes on to check the resulting charge condition, carrying fromPurchase
        // forward.
        new ChargeConditionTask(fromPurchase).execute();
        break;
      case -1:
        showMessage(DIALOG_ERROR_CHARGE_ACCOUNT_DELETED);
        dismissDialogFragment();
        break;
      case -2:
        showMessage(DIALOG_ERROR);
        dismissDialogFragment();
        break;
      case -3:
        showMessage(DIALOG_ERROR_NOT_CONNECTION);
        dismissDialogFragment();
        break;
      default:
        throw new IllegalStateException("result=" + result);
      }
    }
  }

  /**
   * Decides which plan the account holds from the server's charge map, saves or clears the stored
   * plan name, and returns 2 for a continuation plan or 1 for every other case.
   */
  private class ChargeConditionTask extends AsyncTask<Void, Void, Integer> {

    private final boolean showComplete;

    private ChargeConditionTask(boolean showComplete) {
      this.showComplete = showComplete;
    }

    @Override
    protected Integer doInBackground(Void... params) {
      try {
        // Checked in the order 2, 1, 3, so a continuation plan wins even when an ordinary plan
        // also exists.
        JS3Model.ProductChargeMap chargeMap = mChargeLogic.getProductChargeMap();
        // 2: continuation plan, 1: plan, 3: other charge
        if (chargeMap.hasCharge(2)) {
          String sku = chargeMap.getCharge(2).productId;
          long capacity;
          // Capacity comes from the Android map, then the iOS map, else 0; with 0 the plan name is
          // just the label, otherwise it is the label, a space and the capacity text built from
          // the formatted size.
          if (mAndroidProducts.containsKey(sku)) {
            capacity = mAndroidProducts.get(sku).mProductDto.availableCapacity;
          } else if (mIosProducts.containsKey(sku)) {
            capacity = mIosProducts.get(sku).mProductDto.availableCapacity;
          } else {
            capacity = 0;
          }
          String planName = getString(R.string.label_continuation_plan);
          if (capacity != 0) {
            planName += " " + getString(R.string.label_plan_capacity_add,
              BackupUtils.formatFileSize(capacity));
          }
          // Saves Long.MIN_VALUE as the expiry for a continuation plan, while an ordinary plan
          // stores the expired value fetched from the charge account.
          mChargeLogic.savePurchasedPlan(planName, Long.MIN_VALUE);
          return 2;
        } else if (chargeMap.hasCharge(1)) {
          String sku = chargeMap.getCharge(1).productId;
          long capacity;
          if (mAndroidProducts.containsKey(sku)) {
            capacity = mAndroidProducts.get(sku).mProductDto.availableCapacity;
          } else if (mIosProducts.containsKey(sku)) {
            capacity = mIosProducts.get(sku).mProductDto.availableCapacity;
          } else {
            capacity = 0;
          }
          String planName = getString(R.string.label_plan);
          if (capacity != 0) {
            planName += " " + getString(R.string.label_plan_capacity_add,
              BackupUtils.formatFileSize(capacity));
          }
          mChargeLogic.savePurchasedPlan(planName, mChargeLogic.fetchChargeAccount().expired);
          return 1;

        } else if (chargeMap.hasCharge(3)) {
          // An account with only another charge clears the saved plan but keeps the purchased
          // state; with no charge at all both are cleared.
          mChargeLogic.clearPurchasedPlan();
          return 1;
        } else {
          mChargeLogic.clearPurchasedPlan();
          JS3Model.clearPurchasedState(context);
          return 1;
        }
      } catch (JS3Model.JS3ChargeAccountDeletedException e) {
        // A deleted account also clears the purchased state before reporting -1.
        JS3Model.clearPurchasedState(context);
        return -1;
      } catch (IOException | NetworkIOException e) {
        return -3;
      } catch (UnexpectedException | JS3Model.FailedToChargeListException e) {
        Log.e(LOG_TAG, "failed to GetChargeCondition");
        Log.e(LOG_TAG, "", e);
        return -2;
      } catch (Exception e) {
        Log.e(LOG_TAG, "failed to GetChargeCondition");
        Log.e(LOG_TAG, "", e);
        return -2;
      }
    }

    @Override
    protected void onPostExecute(Integer result) {
      switch (result) {
      // A continuation plan goes on to set up automatic backup; result 1 shows the plan card so
      // the user can buy.
      case 2:
      case 3:
        new PurchaseChargeTask(showComplete).execute();
        break;
      case 1:
        updatePlanInfo();
        dismissDialogFragment();
        break;
      case -1:
        showMessage(DIALOG_ERROR_CHARGE_ACCOUNT_DELETED);
        dismissDialogFragment();
        break;
      case -2:
        showMessage(DIALOG_ERROR);
        dismissDialogFragment();
        break;
      case -3:
        showMessage(DIALOG_ERROR_NOT_CONNECTION);
        dismissDialogFragment();
        break;
      default:
        throw new IllegalStateException("result=" + result);
      }
    }

  }

  /**
   * Switches the device to automatic backup once a continuation plan is held: resets the backup
   * schedule in the local database, then saves the auto setting through the charge logic,
   * returning 0 on success or a negative error code.
   */
  private class PurchaseChargeTask extends AsyncTask<Void, Void, Integer> {

    private final boolean showComplete;

    private PurchaseChargeTask(boolean showComplete) {
      this.showComplete = showComplete;
    }

    @Override
    protected void onPreExecute() {
      showFragmentDialog(R.string.message_please_wait);
    }

    @Override
    protected Integer doInBackground(Void... params) {
      try {
        // The schedule uses today's day of the month with a random offset: minute is 2 to 4 from
        // nextInt(3)+2 and second is 0 to 58 from nextInt(59), seeded by the current time.
        int[] auto8HardDelete = new int[] { 0x00010000 };
        Time time = new Time();
        time.setToNow();
        int currentDay = time.monthDay;
        Random random = new Random(System.currentTimeMillis());
        int minute = random.nextInt(3) + 2;
        int second =  random.nextInt(59);
        // A RuntimeException here returns -1 before the auto setting is saved, so the setting is
        // never saved without the schedule reset.
        mChargeLogic.resetBackupSchedule(
            mDbHelper.getWritableDatabase(),
            4, auto8HardDelete, currentDay,
            minute, second);
      } catch (RuntimeException e) {
        Log.e(LOG_TAG, "", e);
        return -1;
      }
      try {
        // Uses the same mode value 4 as the schedule reset above.
        mChargeLogic.saveAutoSetting(JS3Model.toAutoSettingCode(4));
        return 0;
      } catch (JS3Model.JS3ChargeAccountDeletedException e) {
        return -2;
      } catch (IOException e) {
        return -3;
      } catch (RuntimeException e) {
        Log.e(LOG_TAG, "", e);
        return -1;
      }
    }

    @Override
    protected void onPostExecute(Integer result) {
      switch (result) {
      case 0:
        // After a purchase on this screen, the completion screen gets the selected product's
        // capacity, price and import flag, and the caller receives result 1; for a plan that was
        // already owned a toast is shown instead. Both paths finish the activity.
        if (showComplete) {
          Intent intent = new Intent(context, PurchaseCompleteActivity.class);
          intent.putExtra("extra_capacity",
              mSelectedProduct.mProductDto.availableCapacity);
          intent.putExtra("extra_price",
              mSelectedProduct.mSkuDetail.getPrice());
          intent.putExtra("extra_import_flow", mImportFlow);
          startActivity(intent);
          setResult(RESULT_OK);
        } else {
          Toast.makeText(context, R.string.message_since_already_owned_set_easy_backup,
              Toast.LENGTH_LONG).show();
        }
        finish();
        break;
      case -1:
        showMessage(DIALOG_ERROR);
        dismissDialogFragment();
        break;
      case -2:
        showMessage(DIALOG_ERROR_CHARGE_ACCOUNT_DELETED);
        dismissDialogFragment();
        break;
      case -3:
        showMessage(DIALOG_ERROR_NOT_CONNECTION);
        dismissDialogFragment();
        break;
      default:
        break;
      }
    }

  }
}
