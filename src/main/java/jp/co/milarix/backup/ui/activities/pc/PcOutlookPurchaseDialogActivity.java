/*
 * Offers the Outlook sync product for purchase through in-app billing and reconciles the store's
 * purchases with the charge records reached through JS3Model. On first creation it starts billing
 * setup. A successful setup runs LoadChargeTask, which fetches the single purchasable product,
 * shows its price and, when a charge account exists, passes the store purchases to
 * RefreshChargeTask. A successful refresh then starts ChargeConditionTask, which decides which
 * sync button to show. Without a charge account the user is sent to account creation, temporary
 * account creation or login, and those results rerun LoadChargeTask. The tasks share
 * nonConsumptionSku, chargeAccountToken, initialized and the please-wait dialog, and failures end
 * in message dialogs whose buttons close the activity.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.ChargeDto;
import jp.co.milarix.backup.api.product.ProductDto;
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
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountMailSendResultDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.common.ContextUtils;

/**
 * Receives billing setup and purchase completion from BillingHelper and button results from the
 * base dialog class. Dialog ids and request codes go to different calls, so DIALOG_NETWORK_FAIL
 * and REQUEST_TEMPORARY_CHARGE_ACCOUNT_CREATE can both be 5.
 */
public class PcOutlookPurchaseDialogActivity extends BaseDialogActivity2
		implements BillingHelper.OnPurchaseFinishedListener,
		BillingHelper.BillingSetupListener, BaseDialogActivity2.DialogResultListener {

	private static final String TAG = "PcOutlookPurchase";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. launchPurchase uses
	 * request code 8, which none of these share.
	 */
	private static final int REQUEST_TEMPORARY_CHARGE_ACCOUNT_CREATE = 5;
	private static final int REQUEST_CHARGE_ACCOUNT_CREATE = 6;
	private static final int REQUEST_CHARGE_ACCOUNT_LOGIN = 7;

	/**
	 * Dialog ids passed to showMessage or showMessageDialog and matched in createDialogParams and
	 * in both button callbacks.
	 */
	private static final int DIALOG_NETWORK_FAIL = 5;
	private static final int DIALOG_FAILED_CHECK_CHARGE_CONDITION = 74;
	private static final int DIALOG_CHARGE_ACCOUNT_DELETED = 87;
	private static final int DIALOG_ITEM_ALREADY_OWNED = 88;
	private static final int DIALOG_FAILED_SETUP = 95;
	private static final int DIALOG_PRODUCT_LIST_NOT_CONTENT = 96;
	private static final int DIALOG_FAILED_QUERY_INVENTORY = 97;
	private static final int DIALOG_FAILED_PURCHASE = 98;
	private static final int DIALOG_CANNOT_USE_OUTLOOK_SYNC_EU = 144;

	/**
	 * Intent extra with a charge account token; when present it drives account creation with that
	 * token and later an automatic tap on the sync button.
	 */
	private static final String EXTRA_CHARGE_ACCOUNT_TOKEN = "EXTRA_CHARGE_ACCOUNT_TOKEN";

	private Button syncButton;

	private Button alreadyUsingButton;

	private Button cancelButton;

	private TextView summaryView;

	private JS3Model js3Model;

	/**
	 * Copied from the intent and saved across recreation. It is set to null just before
	 * ChargeConditionTask auto-clicks the sync button, so that click happens once.
	 */
	private String chargeAccountToken;

	/**
	 * Null until initBilling runs. onCreate skips initBilling for European countries and for a
	 * recreated activity whose saved state says it was initialized, which is why onActivityResult
	 * checks for null.
	 */
	private BillingHelper billingHelper;

	/**
	 * Product id of the one purchasable product, taken from SkuDetails in LoadChargeTask; it is
	 * the SKU the sync button buys and the only SKU RefreshChargeTask reconciles.
	 */
	private String nonConsumptionSku;

	/**
	 * Set true once LoadChargeTask or ChargeConditionTask has settled which buttons to show; saved
	 * so a recreated activity does not repeat billing setup.
	 */
	private boolean initialized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pc_outlook_purchase_dialog);

		js3Model = new JS3Model();
		js3Model.isDeviceIdMissing(context);

		Intent intent = getIntent();
		chargeAccountToken = intent.getStringExtra(EXTRA_CHARGE_ACCOUNT_TOKEN);

		initViews();

		// In European countries the sync button is disabled and billing is never set up; closing
		// the notice finishes the activity through onNegativeResult.
		if (ContextUtils.isEuropeanCountry(context)) {
			syncButton.setEnabled(false);
			showMessage(DIALOG_CANNOT_USE_OUTLOOK_SYNC_EU);
		} else {
			if (savedInstanceState == null) {
				showFragmentDialog(R.string.message_please_wait);
				initBilling();
			} else {
				// The saved bundle is read here directly because onRestoreInstanceState runs only
				// after onCreate; setup is redone when no state was saved or loading had not
				// finished.
				Bundle myState = savedInstanceState
						.getBundle(getClass().getName().concat(".myState"));
				if ((myState == null || !myState.getBoolean("mIsInitialized"))) {
					showFragmentDialog(R.string.message_please_wait);
					initBilling();
				}
			}
		}
	}

	private void initViews() {
		summaryView = (TextView) findViewById(R.id.txt_outlook_purchase_summary_3);

		syncButton = (Button) findViewById(R.id.btn_use_outlook_sync);
		// With a charge id the purchase starts at once. Otherwise a pending temporary account
		// opens the mail-sent screen without expecting a result, and no account at all opens
		// temporary account creation.
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (js3Model.hasChargeId()) {
					launchPurchase(nonConsumptionSku);
				} else {
					JS3Model.TempChargeAccount tempChargeAccount = js3Model.getTempChargeAccount();
					if (tempChargeAccount != null) {
						Intent intent = new Intent(context,
								ChargeAccountMailSendResultDialogActivity.class);
						intent.putExtra("extra_mail_address",
								tempChargeAccount.mailAddress);
						intent.putExtra("extra_register_account",
								true);
						intent.putExtra("extra_create_situation",
								"CREATE_SITUATION_OUTLOOK");
						startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								ChargeAccountCreateTempDialogActivity.class);
						intent.putExtra("extra_create_situation",
								"CREATE_SITUATION_OUTLOOK");
						startActivityForResult(intent, REQUEST_TEMPORARY_CHARGE_ACCOUNT_CREATE);
					}
				}
			}
		});

		alreadyUsingButton = (Button) findViewById(R.id.btn_already_using_outlook_sync);
		alreadyUsingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 tells the caller sync is already in use; ChargeConditionTask
				// returns the same code when it finishes after a purchase.
				setResult(1);
				finish();
			}
		});

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Setup completes asynchronously in onIabSetupFinished, which starts LoadChargeTask or shows
	 * DIALOG_FAILED_SETUP.
	 */
	private void initBilling() {
		billingHelper = new BillingHelper(this);
		billingHelper.startSetup(this);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (billingHelper == null || js3Model == null) {
			return;
		}

		// 0 is success. -1001 and every other code both close the wait dialog from onCreate and
		// show DIALOG_FAILED_SETUP with the code; they differ only in the log line.
		int response = result.getResponse();
		if (response == -1001) {
			Log.e(TAG, "failed to IabSetup");
			dismissDialogFragment();
			Bundle extras = new Bundle();
			extras.putInt("response", response);
			showMessageDialog(DIALOG_FAILED_SETUP, extras);
		} else if (response == 0) {
			new LoadChargeTask().execute();
		} else {
			Log.e(TAG, "iab setup finished result=" + response);
			dismissDialogFragment();
			Bundle extras = new Bundle();
			extras.putInt("response", response);
			showMessageDialog(DIALOG_FAILED_SETUP, extras);
		}
	}

	/**
	 * The flow's activity result is offered to billingHelper in onActivityResult, and its outcome
	 * arrives in onIabPurchaseFinished because this activity is passed as listener.
	 */
	private void launchPurchase(String sku) {
		billingHelper.launchPurchaseFlow(this, sku, 8, this);
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		int response = result.getResponse();
		switch (response) {
		// A successful purchase is reconciled alone with finishAfter true. Once
		// ChargeConditionTask finds the charge, the activity returns result 1 and closes.
		case 0:
			new RefreshChargeTask(nonConsumptionSku, true).execute(info);
			break;

		// -1005 is ignored, leaving the dialog as it was so the sync button can be pressed again.
		case -1005:
			break;

		// Response 7 gets its own dialog instead of the generic DIALOG_FAILED_PURCHASE, which
		// formats the code from extras.
		case 7:
			showMessage(DIALOG_ITEM_ALREADY_OWNED);
			break;

		default:
			Log.e(TAG, "failed to purchase(" + response + ")");
			Bundle extras = new Bundle();
			extras.putInt("response", response);
			showMessageDialog(DIALOG_FAILED_PURCHASE, extras);
		}
	}

	/**
	 * true leaves only the already-using button visible, false only the sync button.
	 */
	private void setSyncButtonsVisible(boolean already) {
		if (already) {
			syncButton.setVisibility(View.GONE);
			alreadyUsingButton.setVisibility(View.VISIBLE);
		} else {
			syncButton.setVisibility(View.VISIBLE);
			alreadyUsingButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The three dialogs that format a response code read it from extras, so they must be shown
	 * through showMessageDialog with a "response" int, as every caller here does. Unlisted ids
	 * fall back to the base class.
	 */
	@Override
	protected DialogParams createDialogParams(int id, Bundle extras) {
		switch (id) {
		case DIALOG_CHARGE_ACCOUNT_DELETED: {
			DialogParams params = new DialogParams();
			// Dialogs without a response code are not cancelable, so the user has to press the
			// button, and that closes the activity.
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_charge_account_deleted);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}

		case DIALOG_ITEM_ALREADY_OWNED: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_item_already_owned);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}

		case DIALOG_FAILED_CHECK_CHARGE_CONDITION: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}

		case DIALOG_NETWORK_FAIL: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_not_connection);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}

		case DIALOG_CANNOT_USE_OUTLOOK_SYNC_EU: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_gdpr_information);
			params.setMessageResId(R.string.message_gdpr_apply_error);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}

		case DIALOG_FAILED_QUERY_INVENTORY: {
			DialogParams params = new DialogParams();
			// This dialog and the product-list, setup and purchase dialogs below are cancelable,
			// unlike the four above.
			params.setCancelable(true);
			params.setTitleResId(R.string.title_error);
			params.setMessage(getString(R.string.message_failed_to_query_inventory,
					extras.getInt("response")));
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}

		case DIALOG_PRODUCT_LIST_NOT_CONTENT: {
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_caution);
			params.setMessageResId(R.string.message_product_list_not_content);
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}

		case DIALOG_FAILED_SETUP: {
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_error);
			params.setMessage(getString(R.string.message_failed_to_setup_in_app_billing,
					extras.getInt("response")));
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}

		case DIALOG_FAILED_PURCHASE: {
			DialogParams params = new DialogParams();
			params.setCancelable(true);
			params.setTitleResId(R.string.title_error);
			params.setMessage(getString(R.string.message_failed_to_purchase_in_app_billing,
					extras.getInt("response")));
			params.setNegativeButtonResId(R.string.button_close);
			return params;
		}

		}

		return super.createDialogParams(id, extras);
	}

	/**
	 * Each listed dialog closes the activity. DIALOG_CHARGE_ACCOUNT_DELETED is the only one built
	 * with a positive button; the rest have only a negative one.
	 */
	@Override
	public void onPositiveResult(int id) {
		switch (id) {
		case DIALOG_CHARGE_ACCOUNT_DELETED:
			finish();
			break;

		case DIALOG_ITEM_ALREADY_OWNED:
			finish();
			break;

		case DIALOG_FAILED_SETUP:
			finish();
			break;

		case DIALOG_FAILED_QUERY_INVENTORY:
			finish();
			break;

		case DIALOG_FAILED_PURCHASE:
			finish();
			break;

		case DIALOG_PRODUCT_LIST_NOT_CONTENT:
			finish();
			break;

		case DIALOG_FAILED_CHECK_CHARGE_CONDITION:
			finish();
			break;

		case DIALOG_NETWORK_FAIL:
			finish();
			break;
		}
	}

	/**
	 * Same as onPositiveResult, plus the European notice, whose close button also finishes the
	 * activity.
	 */
	@Override
	public void onNegativeResult(int id) {
		switch (id) {
		case DIALOG_CHARGE_ACCOUNT_DELETED:
			finish();
			break;

		case DIALOG_ITEM_ALREADY_OWNED:
			finish();
			break;

		case DIALOG_FAILED_SETUP:
			finish();
			break;

		case DIALOG_FAILED_QUERY_INVENTORY:
			finish();
			break;

		case DIALOG_FAILED_PURCHASE:
			finish();
			break;

		case DIALOG_PRODUCT_LIST_NOT_CONTENT:
			finish();
			break;

		case DIALOG_CANNOT_USE_OUTLOOK_SYNC_EU:
			finish();
			break;

		case DIALOG_FAILED_CHECK_CHARGE_CONDITION:
			finish();
			break;

		case DIALOG_NETWORK_FAIL:
			finish();
			break;
		}
	}

	/**
	 * billingHelper sees each result first, so the purchase flow's request code 8 is handled
	 * there; the remaining codes drive the account screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "");
		} else {
			switch (requestCode) {
			// After account creation, LoadChargeTask reruns to pick up the new account; result
			// code 1 from that screen leads to temporary account creation instead. The isFinishing
			// checks keep a closing activity from starting new work.
			case REQUEST_CHARGE_ACCOUNT_CREATE:
				if (resultCode == RESULT_OK) {
					if (!isFinishing()) {
						new LoadChargeTask().execute();
					}
				} else if (resultCode == 1) {
					if (!isFinishing()) {
						Intent intent = new Intent(context,
								ChargeAccountCreateTempDialogActivity.class);
						intent.putExtra("extra_create_situation",
								"CREATE_SITUATION_OUTLOOK");
						startActivityForResult(intent, REQUEST_TEMPORARY_CHARGE_ACCOUNT_CREATE);
					}
				}
				break;

			case REQUEST_CHARGE_ACCOUNT_LOGIN:
				if (resultCode == RESULT_OK) {
					if (!isFinishing()) {
						new LoadChargeTask().execute();
					}
				}
				break;

			// The temporary-account screen's result is ignored; the sync button's listener reads
			// the account state again on each tap.
			case REQUEST_TEMPORARY_CHARGE_ACCOUNT_CREATE:
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Stores the three fields under the class name plus ".myState", the key onCreate and
	 * onRestoreInstanceState read back; mIsInitialized decides whether setup reruns.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Bundle myState = new Bundle();
		myState.putString("mChargeAccountToken", chargeAccountToken);
		myState.putString("mNonConsumptionSku", nonConsumptionSku);
		myState.putBoolean("mIsInitialized", initialized);
		outState.putBundle(getClass().getName().concat(".myState"), myState);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onCreate, so the restored token and SKU replace what onCreate took from the
	 * intent.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Bundle myState = savedInstanceState
				.getBundle(getClass().getName().concat(".myState"));
		if (myState != null) {
			chargeAccountToken = myState.getString("mChargeAccountToken");
			nonConsumptionSku = myState.getString("mNonConsumptionSku");
			initialized = myState.getBoolean("mIsInitialized");
		}
	}

	@Override
	protected boolean shouldHideContent() {
		return true;
	}

	/**
	 * Reconciles store purchases with the charge server. The status pair holds 0 on success, -1
	 * for a billing error with its response code in second, -2 for a deleted account, -3 for
	 * network failure and -4 for anything else. On 0 it chains to ChargeConditionTask, passing
	 * finishAfter on.
	 */
	private class RefreshChargeTask extends AsyncTask<Purchase, Void, Pair<Integer, Integer>> {

		private final String nonConsumptionSku;

		/**
		 * true only for the purchase just completed in onIabPurchaseFinished; the load path passes
		 * false.
		 */
		private final boolean finishAfter;

		private RefreshChargeTask(String nonConsumptionSku, boolean finishAfter) {
			this.nonConsumptionSku = nonConsumptionSku;
			this.finishAfter = finishAfter;
		}

		@Override
		protected Pair<Integer, Integer> doInBackground(Purchase... purchases) {
			return refreshCharge(purchases);
		}

		@Override
		protected void onPreExecute() {
			// On success the wait dialog stays up through ChargeConditionTask, whose handleResult
			// dismisses it.
			showFragmentDialog(R.string.message_please_wait);
		}

		protected Pair<Integer, Integer> refreshCharge(Purchase... purchases) {
			try {
				// Purchases for other SKUs are skipped; an empty array returns status 0 at once.
				for (Purchase purchase : purchases) {
					String sku = purchase.getSku();
					int purchaseState = purchase.getPurchaseState();
					if (sku.equals(nonConsumptionSku)) {
						// A null ChargeDto means the server holds no record for this purchase
						// token.
						ChargeDto chargeDto = js3Model.getChargeInfo(sku, purchase.getToken(),
								3);
						if (chargeDto == null) {
							// 保持されているトランザクションが無い場合購入の登録
							if (purchaseState == 0) {
								Log.d(TAG, "unregistered purchase -> createCharge");
								js3Model.createCharge(purchase, 3);
							}
							// 保持されているトランザクションが無くかつ購入状態がキャンセルか返金の場合はconsume
							else if (1 == purchaseState
									|| 2 == purchaseState) {
								Log.e(TAG, "unregistered purchase(state=" + purchaseState + ") -> consume");
								// A consume failure with response 8 is logged and the loop goes
								// on; any other response propagates and ends the task with status
								// -1.
								try {
									billingHelper.consume(purchase);
								} catch (IabException e) {
									if (e.getResult().getResponse() != 8) {
										throw e;
									} else {
										Log.e(TAG, "", e);
									}
								}
							}
							// 予期せぬ状態
							else {
								// This and the two IllegalStateExceptions below are caught as
								// RuntimeException and become status -4.
								throw new IllegalStateException("purchaseState=" + purchaseState);
							}
						}
						// 保持されているトランザクションがある場合
						else {
							// アプリの消費済フラグが未消費
							if (1 == chargeDto.consumeFlag) {
								// consumeして消費フラグを更新
								Log.d(TAG, "consumedNotExecuted purchase -> consume & updateChargeConsumeExecuted");
								// Consume runs before the server update, so if it throws, the flag
								// stays 1 and a later refresh tries both steps again.
								billingHelper.consume(purchase);
								js3Model.updateChargeOptions(chargeDto.id, chargeDto.productId,
										chargeDto.purchaseState, 3);
							}
							// アプリの消費済フラグが消費済
							else if (2 == chargeDto.consumeFlag) {
								// 何もしない
								Log.d(TAG, "consumedExecuted purchase -> do nothing");
							}
							// 未定義の消費フラグはエラーとする
							else if (chargeDto.consumeFlag == 0) {
								// 購入済みの場合は何もしない
								if (purchaseState == 0) {
									Log.d(TAG, "purchased purchase -> do nothing");
								} else if (1 == purchaseState
										|| 2 == purchaseState) {
									// キャンセルか返金の場合はconsumeして状態を更新
									Log.d(TAG, "canceled refunded purchase(state=" + purchaseState
											+ ") -> consume & updateChargeConsumeExecuted");
									try {
										billingHelper.consume(purchase);
									} catch (IabException e) {
										if (e.getResult().getResponse() != 8) {
											throw e;
										} else {
											Log.e(TAG, "", e);
										}
									}

									// For the two accepted states the stored status equals the
									// purchase state: state 1 gives 1, state 2 gives 2.
									int statusValue = purchaseState == 1
											? 1
											: 2;
									js3Model.updateChargeOptions(chargeDto.id, chargeDto.productId, statusValue,
											3);
								} else {
									throw new IllegalStateException("purchaseState=" + purchaseState);
								}
							} else {
								throw new IllegalStateException("consumeFlag=" + chargeDto.consumeFlag);
							}
						}
					}
				}
				return new Pair<>(0, null);
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return new Pair<>(-2, null);
			} catch (NetworkIOException e) {
				Log.e(TAG, "failed to refreshChargeInfo NetworkIOException", e);
				return new Pair<>(-3, null);
			} catch (IabException e) {
				Log.e(TAG, "failed to refreshChargeInfo IabException", e);
				// The billing response code travels in second so handleResult can show it.
				return new Pair<>(-1, e.getResult().getResponse());
			} catch (UnexpectedException e) {
				Log.e(TAG, "failed to refreshChargeInfo UnexpectedException", e);
				return new Pair<>(-4, null);
			} catch (JS3Model.FailedToChargeInfoException e) {
				Log.e(TAG, "failed to refreshChargeInfo FailedToChargeInfoException", e);
				return new Pair<>(-4, null);
			} catch (JS3Model.FailedToCreateChargeException e) {
				Log.e(TAG, "failed to refreshChargeInfo FailedToCreateChargeException", e);
				return new Pair<>(-4, null);
			} catch (JS3Model.FailedToUpdateChargeException e) {
				Log.e(TAG, "failed to refreshChargeInfo FailedToUpdateChargeException", e);
				return new Pair<>(-4, null);
			} catch (RuntimeException e) {
				Log.e(TAG, "failed to refreshChargeInfo RuntimeException", e);
				return new Pair<>(-4, null);
			}
		}

		@Override
		protected void onPostExecute(Pair<Integer, Integer> result) {
			handleResult(result);
		}

		/**
		 * -1 is shown with DIALOG_FAILED_QUERY_INVENTORY, which formats the billing code. Status 0
		 * leaves the wait dialog open for ChargeConditionTask.
		 */
		protected void handleResult(Pair<Integer, Integer> result) {
			switch (result.first) {
			case -4:
				dismissDialogFragment();
				showMessage(DIALOG_FAILED_CHECK_CHARGE_CONDITION);
				break;

			case -3:
				dismissDialogFragment();
				showMessage(DIALOG_NETWORK_FAIL);
				break;

			case -2:
				dismissDialogFragment();
				showMessage(DIALOG_CHARGE_ACCOUNT_DELETED);
				break;

			case -1:
				dismissDialogFragment();
				Bundle extras = new Bundle();
				extras.putInt("response", result.second);
				showMessageDialog(DIALOG_FAILED_QUERY_INVENTORY, extras);
				break;

			case 0:
				new ChargeConditionTask(finishAfter).execute();
				break;

			default:
				throw new IllegalArgumentException("result="
						+ result);
			}
		}

	}

	/**
	 * Asks the server whether the Outlook charge exists and switches the buttons. It shows no wait
	 * dialog of its own and relies on the one RefreshChargeTask left open, dismissing it in each
	 * handled branch.
	 */
	private class ChargeConditionTask extends AsyncTask<Void, Void, Integer> {

		private final boolean shouldFinish;

		private ChargeConditionTask(boolean shouldFinish) {
			this.shouldFinish = shouldFinish;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return checkCharge(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected Integer checkCharge(Void... params) {
			try {
				// Returns 0 when hasCharge(3) is true, which handleResult treats as sync
				// already in use, and 1 otherwise. Failures are -1 account deleted, -2 network, -3
				// anything else.
				return js3Model.getProductChargeMap().hasCharge(3) ? 0 : 1;
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return -1;
			} catch (NetworkIOException e) {
				Log.e(TAG, "network error", e);
				return -2;
			} catch (UnexpectedException e) {
				Log.e(TAG, "failed to getChargeCondition", e);
				return -3;
			} catch (JS3Model.FailedToChargeListException e) {
				Log.e(TAG, "failed to getChargeCondition", e);
				return -3;
			} catch (RuntimeException e) {
				Log.e(TAG, "failed to getChargeCondition", e);
				return -3;
			}
		}

		protected void handleResult(Integer result) {
			switch (result) {
			case 0:
				// When shouldFinish is set after a purchase, the activity returns result 1 and
				// finishes; the dismiss after finish() still runs and closes the wait dialog.
				setSyncButtonsVisible(true);
				initialized = true;

				if (shouldFinish) {
					setResult(1);
					finish();
				}

				dismissDialogFragment();
				break;

			case 1:
				setSyncButtonsVisible(false);
				initialized = true;

				// The token is cleared before the click so the auto-click happens once; the click
				// listener then picks its branch from the current account state.
				if (!TextUtils.isEmpty(chargeAccountToken)) {
					chargeAccountToken = null;
					syncButton.performClick();
				}

				dismissDialogFragment();
				break;

			case -1:
				dismissDialogFragment();
				showMessage(DIALOG_CHARGE_ACCOUNT_DELETED);
				break;

			case -2:
				dismissDialogFragment();
				showMessage(DIALOG_NETWORK_FAIL);
				break;

			case -3:
				dismissDialogFragment();
				showMessage(DIALOG_FAILED_CHECK_CHARGE_CONDITION);
				break;

			default:
				throw new IllegalArgumentException("result=" + result);
			}
		}

	}

	/**
	 * Finds the purchasable product and its store details, then chooses the next step. Second
	 * holds a Pair of SkuDetails and all store purchases on 0, the billing response Integer on -4
	 * and null otherwise, hence the Object type and the casts in handleResult.
	 */
	private class LoadChargeTask
			extends AsyncTask<Void, Void, Pair<Integer, Object>> {

		@Override
		protected Pair<Integer, Object> doInBackground(Void... params) {
			return loadCharge(params);
		}

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected void onPostExecute(Pair<Integer, Object> result) {
			handleResult(result);
		}

		protected Pair<Integer, Object> loadCharge(Void... params) {
			String productId;
			try {
				List<ProductDto> productList =
						js3Model.getPurchasableItems(3);
				// Exactly one product is required; zero or several both give -3 and
				// DIALOG_FAILED_CHECK_CHARGE_CONDITION.
				if (productList.size() != 1) {
					return new Pair<>(-3, null);
				}
				productId = productList.get(0).productId;
			} catch (JS3NoContentException e) {
				return new Pair<>(-1, null);
			} catch (IOException e) {
				Log.e(TAG, "", e);
				return new Pair<>(-2, null);
			} catch (RuntimeException e) {
				Log.e(TAG, "", e);
				return new Pair<>(-3, null);
			}

			Inventory inventory;
			try {
				// getAllPurchases later hands every owned purchase to RefreshChargeTask, which
				// filters them by SKU.
				inventory = billingHelper.queryInventory(true, Collections.singletonList(productId));
				SkuDetails skuDetails = inventory.getSkuDetails(productId);
				if (skuDetails != null) {
					return new Pair<Integer, Object>(0,
							new Pair<>(
							skuDetails, inventory.getAllPurchases()));
				} else {
					return new Pair<>(-1, null);
				}
			} catch (IabException e) {
				return new Pair<Integer, Object>(-4, e.getResult().getResponse());
			} catch (RuntimeException e) {
				return new Pair<>(-3, null);
			}
		}

		protected void handleResult(Pair<Integer, Object> result) {
			switch (result.first) {
			case -4:
				dismissDialogFragment();
				Bundle extras1 = new Bundle();
				extras1.putInt("response", (Integer) result.second);
				showMessageDialog(DIALOG_FAILED_QUERY_INVENTORY, extras1);
				break;

			case -3:
				dismissDialogFragment();
				showMessage(DIALOG_FAILED_CHECK_CHARGE_CONDITION);
				break;

			case -2:
				dismissDialogFragment();
				showMessage(DIALOG_NETWORK_FAIL);
				break;

			case -1:
				dismissDialogFragment();
				showMessage(DIALOG_PRODUCT_LIST_NOT_CONTENT);
				break;

			case 0:
				Pair<SkuDetails, List<Purchase>> purchaseInfo =
						(Pair<SkuDetails, List<Purchase>>) result.second;
				// The store's product id becomes the SKU that the sync button buys and the refresh
				// filters on.
				nonConsumptionSku = purchaseInfo.first.getProductId();
				summaryView.setText(
						getString(R.string.message_outlook_purchase_summary_3,
								purchaseInfo.first.getPrice()));

				// With a charge account, all store purchases go to RefreshChargeTask with
				// finishAfter false, and the wait dialog stays open through that chain.
				if (js3Model.hasChargeId()) {
					new RefreshChargeTask(nonConsumptionSku, false)
							.execute(purchaseInfo.second.toArray(new Purchase[purchaseInfo.second.size()]));
				} else {
					setSyncButtonsVisible(false);
					initialized = true;

					// The token opens account creation but is not cleared here, so a later
					// ChargeConditionTask that returns 1 still finds it and auto-clicks the sync
					// button.
					if (!TextUtils.isEmpty(chargeAccountToken)) {
						Intent intent = new Intent(context,
								ChargeAccountCreateDialogActivity.class);
						intent.putExtra("extra_token",
								chargeAccountToken);
						startActivityForResult(intent, REQUEST_CHARGE_ACCOUNT_CREATE);
						dismissDialogFragment();
					} else {
						// A temporary account leads to login, whose RESULT_OK reruns this task;
						// with neither a token nor a temporary account, the user starts from the
						// sync button.
						if (js3Model.getTempChargeAccount() != null) {
							Intent intent = new Intent(context,
									ChargeAccountLoginDialogActivity.class);
							startActivityForResult(intent, REQUEST_CHARGE_ACCOUNT_LOGIN);
							dismissDialogFragment();
						} else {
							dismissDialogFragment();
						}
					}
				}
				break;

			default:
				throw new IllegalStateException("result=" + result);
			}
		}
	}

}
