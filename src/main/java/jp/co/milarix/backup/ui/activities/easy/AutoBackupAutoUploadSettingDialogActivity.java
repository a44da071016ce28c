/*
 * Lets the user choose the automatic backup frequency, image compression, and the Wi-Fi, charging
 * and roaming upload conditions, then saves them through a JS3EasyAutoUploadModel and the local
 * schedule table. On start the radios are filled from the model and billing setup begins a chain
 * of AsyncTasks, each started from the previous one's result handler: product list, store
 * inventory, purchase reconciliation, charge condition, then reading the saved frequency. Only a
 * type 2 charge lets the chain reach the frequency load; other outcomes end in a message dialog
 * that finishes the activity. A changed compression choice must be confirmed before saving.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.billing.BillingHelper;
import jp.co.milarix.backup.billing.IabException;
import jp.co.milarix.backup.billing.IabResult;
import jp.co.milarix.backup.billing.Inventory;
import jp.co.milarix.backup.billing.Purchase;
import jp.co.milarix.backup.billing.SkuDetails;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.ChargeDto;
import jp.co.milarix.backup.api.product.ProductDto;
import jp.co.milarix.backup.dto.BackupScheduleDto;
import jp.co.milarix.backup.schema.CalendarSchedule;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.declutter.ConfirmCompressionDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3EasyAutoUploadModel;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

/**
 * Registers as its own billing setup, inventory and dialog-result listener, so billing callbacks
 * and message dialog buttons all land in this activity's overrides.
 */
public class AutoBackupAutoUploadSettingDialogActivity extends BaseDialogActivity2
implements BillingHelper.BillingSetupListener, BillingHelper.OnQueryInventoryListener, BaseDialogActivity2.DialogResultListener{

	private static final String TAG = AutoBackupAutoUploadSettingDialogActivity.class.getSimpleName();
	
	/**
	 * Assigned when the activity object is constructed, before onCreate runs; FrequencyLoadTask
	 * reads the schedule table through it and ScheduleSaveTask rewrites it.
	 */
	private final InternalBackupDatabase database;
	{
		database = BackupDbOpenHelper.getDatabase(true);
	}
	
	/**
	 * Created in onCreate; radio defaults, server product and charge calls, and saving all go
	 * through this one instance.
	 */
	private JS3EasyAutoUploadModel model;
	
	private BillingHelper billingHelper;
	
	/**
	 * Keyed by productId and rebuilt by ProductListTask on a background thread; queryInventory,
	 * onQueryInventoryFinished, PurchaseRefreshTask and ChargeConditionTask read it only
	 * afterwards, because each is started from the previous step's onPostExecute.
	 */
	private Map<String,ProductDetailPair> androidProducts;
	/**
	 * Never sent to the store; only ChargeConditionTask reads it, to find a charged product's
	 * capacity when that product is not among the Android ones.
	 */
	private Map<String,ProductDetailPair> iosProducts;
	
	/**
	 * Not preset in initViews; FrequencyLoadTask checks one of these after the billing checks
	 * pass, and both save paths throw IllegalStateException if none is checked.
	 */
	private RadioButton dailyRadio;
	private RadioButton weeklyRadio;
	private RadioButton monthlyRadio;
	
	private RadioButton doCompressionRadio;
	private RadioButton noCompressionRadio;
	
	private RadioButton wifiOnlyRadio;
	private RadioButton anyNetworkRadio;
	
	private RadioButton chargingOnlyRadio;
	private RadioButton anyPowerRadio;
	
	private RadioButton roamingRadio;
	private RadioButton notRoamingRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easy_auto_backup_auto_upload_setting_dialog);
		
		model = new JS3EasyAutoUploadModel();
		
		model.isDeviceIdMissing(context);
		
		// Views are bound before billing starts because the billing task chain later checks a
		// frequency radio.
		initViews();
		initBilling();
	}
	
	private void initViews() {
		/*
		 * スケジュール指定
		 */
		dailyRadio = (RadioButton)findViewById(R.id.radio_daily);
		weeklyRadio = (RadioButton)findViewById(R.id.radio_weekly);
		monthlyRadio = (RadioButton)findViewById(R.id.radio_monthly);
		
		/*
		 * 画像圧縮設定
		 */
		LinearLayout layoutCompressionSetting = (LinearLayout)findViewById(R.id.layout_compression_setting);
		// The compression section is only visible on API 19 and above; below that it is hidden,
		// but its radios are still preset here and read on save.
		if(Build.VERSION.SDK_INT>=19){
			layoutCompressionSetting.setVisibility(View.VISIBLE);
		}else{
			layoutCompressionSetting.setVisibility(View.GONE);
		}
		doCompressionRadio = (RadioButton)findViewById(R.id.radio_do_compression);
		noCompressionRadio = (RadioButton)findViewById(R.id.radio_do_not_compression);
		// Captured once as the starting value; the Set button compares against it, so switching
		// away and back again counts as unchanged and skips confirmation.
		final boolean compressionEnabled = model.isImageCompression();
		if(compressionEnabled){
			doCompressionRadio.setChecked(true);
		}else{
			noCompressionRadio.setChecked(true);
		}
		
		/*
		 * WI-FI接続時のみの設定
		 */
		wifiOnlyRadio = (RadioButton)findViewById(R.id.radio_enable_upload_only_wifi);
		anyNetworkRadio = (RadioButton)findViewById(R.id.radio_enable_upload_even_if_is_not_wifi);
		if(model.isUploadOnlyWifi()){
			wifiOnlyRadio.setChecked(true);
		}else{
			anyNetworkRadio.setChecked(true);
		}
		
		/*
		 * 電源接続時のみの設定
		 */
		chargingOnlyRadio = (RadioButton)findViewById(R.id.radio_enable_upload_only_charging);
		anyPowerRadio = (RadioButton)findViewById(R.id.radio_enable_upload_even_if_is_not_charging);
		if(model.isUploadOnlyCharging()){
			chargingOnlyRadio.setChecked(true);
		}else{
			anyPowerRadio.setChecked(true);
		}
		
		/*
		 * ローミングでのTransfer機能使用可否の設定
		 */
		roamingRadio = (RadioButton)findViewById(R.id.radio_enable_upload_also_roaming);
		notRoamingRadio = (RadioButton)findViewById(R.id.radio_enable_upload_only_not_roaming);
		if(model.isUploadAlsoRoaming()){
			roamingRadio.setChecked(true);
		}else{
			notRoamingRadio.setChecked(true);
		}
		
		/*
		 * 決定ボタン
		 */
		Button setBtn = (Button)findViewById(R.id.btn_set);
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean compressionEnabledNext = doCompressionRadio.isChecked();
				// Example: the model reports compression on and the user picks no compression, so
				// the values differ and saving waits for ConfirmCompressionDialogActivity with
				// request code 5; onActivityResult then repeats the save with compression
				// included.
				if(compressionEnabledNext!=compressionEnabled){
					Intent intent = new Intent(context,ConfirmCompressionDialogActivity.class);
					intent.putExtra("extra_transition_from_setting", true);
					intent.putExtra("extra_enabled_compression", compressionEnabledNext);
					startActivityForResult(intent,5);
				}else{
					// Compression is not written on this path because it still equals the model's
					// value; initViews checks one radio of every pair, so the
					// IllegalStateException branches only fire if neither is checked.
					if(wifiOnlyRadio.isChecked()){
						model.setUploadOnlyWifi(true);
					}else if(anyNetworkRadio.isChecked()){
						model.setUploadOnlyWifi(false);
					}else{
						throw new IllegalStateException();
					}
					
					if(chargingOnlyRadio.isChecked()){
						model.setUploadOnlyCharging(true);
					}else if(anyPowerRadio.isChecked()){
						model.setUploadOnlyCharging(false);
					}else{
						throw new IllegalStateException();
					}
					
					if(roamingRadio.isChecked()){
						model.setUploadAlsoRoaming(true);
					}else if(notRoamingRadio.isChecked()){
						model.setUploadAlsoRoaming(false);
					}else{
						throw new IllegalStateException();
					}
					
					/*
					 * バックアップスケジュール変更
					 */
					int currentAutoBackupFreq = 0;
					if(dailyRadio.isChecked()){
						currentAutoBackupFreq = 4;
					}else if(weeklyRadio.isChecked()){
						currentAutoBackupFreq = 5;
					}else if(monthlyRadio.isChecked()){
						currentAutoBackupFreq = 6;
					}else{
						throw new IllegalStateException();
					}
					
					// The condition setters above run on the UI thread before the task starts; the
					// task writes the schedule and server setting and finishes the activity on
					// success.
					new ScheduleSaveTask(currentAutoBackupFreq).execute();
				}
			}
		});
		
		/*
		 * 戻るボタン
		 */
		Button backBtn = (Button)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without writing anything, since model setters are only called from the
				// Set and confirmation paths.
				finish();
			}
		});
	}
	
	private void initBilling() {
		billingHelper = new BillingHelper(this);
		// The result arrives in onIabSetupFinished, which starts the rest of the loading chain.
		billingHelper.startSetup(this);
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		int response = result.getResponse();
		// Response 0 is the only one that continues; -1001 shows the generic error dialog (74) and
		// any other nonzero code shows the message_uncorrespondence dialog (94), and both dismiss
		// the wait dialog.
		if (response == -1001) {
			Log.e(TAG, "Failed to setup InAppBillingHelper");
			showMessage(74);
			dismissDialogFragment();
		} else if (response != 0) {
			Log.e(TAG, "InAppBilling not supported");
			showMessage(94);
			dismissDialogFragment();
		} else {
			// Subscription support is also required; without it the generic error dialog is shown.
			if(!billingHelper.isSubscriptionsSupported()){
				Log.e(TAG, "Subscriptions not supported");
				showMessage(74);
				dismissDialogFragment();
			}else{
				// Without a charge id no product or charge calls are made; the not-purchased
				// continuation plan message (92) is shown, and either of its buttons finishes the
				// activity.
				if(model.hasChargeId()){
					new ProductListTask().execute();
				}else{
					showMessage(92);
				}
			}
		}
	}
	
	/**
	 * Results come back through onQueryInventoryFinished because this activity is passed as the
	 * listener.
	 */
	private void queryInventory() {
		showFragmentDialog(R.string.message_please_wait);
		List<String> productIds = new ArrayList<String>();
		// Only Android product ids are queried; if ProductListTask found none, the list is empty
		// and the query still runs.
		productIds.addAll(androidProducts.keySet());
		billingHelper.queryInventoryAsync(true, productIds, this);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		int response = result.getResponse();
		if (response != 0) {
			Log.e(TAG, "failed to queryInventory. response=" + response);
			showMessage(74);
			dismissDialogFragment();
		} else {
			// Attaches the store's SKU details to each Android product pair in place, looked up by
			// the DTO's productId.
			for(Map.Entry<String,ProductDetailPair> e : androidProducts.entrySet()){
				SkuDetails skuDetails = inventory.getSkuDetails(e.getValue().productDto.productId);
				e.getValue().skuDetails = skuDetails;
			}
			// Every purchase the store reports is passed on, including ones for unknown products,
			// which PurchaseRefreshTask skips.
			List<Purchase> allPurchases = inventory.getAllPurchases();
			new PurchaseRefreshTask().execute(allPurchases.toArray(new Purchase[allPurchases.size()]));
		}
	}

	/**
	 * Returns the freq of the newest schedule's recurrence rule, or null when the table has no
	 * rows; FrequencyLoadTask maps null to daily.
	 */
	private static Integer queryAutoBackupFrequency(SQLiteDatabase readableDatabase) {
		BackupScheduleDto scheduleDto = queryLatestSchedule(readableDatabase);
		if(scheduleDto==null){
			return null;
		}
		EventRecurrence er = new EventRecurrence();
		// Only freq is taken from the parsed rule; interval, days and start time are ignored here.
		er.parse(scheduleDto.rrule);
		return er.freq;
	}

	/**
	 * Ordering by rowId descending with limit 1 reads only the most recently inserted row, so the
	 * newest schedule wins when several exist.
	 */
	private static BackupScheduleDto queryLatestSchedule(SQLiteDatabase readableDatabase) {
		Cursor c = null;
		try{
			c = readableDatabase.query(
					"t_backup_schedule",
					new String[]{
							CalendarSchedule.rowId.name,
							CalendarSchedule.backupId.name,
							CalendarSchedule.dtStart.name,
							CalendarSchedule.rrule.name
					},
					null,
					null,
					null,
					null,
					CalendarSchedule.rowId+" desc",
					"1"
			);
			// An empty table yields null rather than an exception; column indexes 0 to 3 follow
			// the projection order above.
			if(!c.moveToFirst()){
				return null;
			}
			return new BackupScheduleDto(
					c.getLong(0),
					c.getLong(1),
					c.getLong(2),
					c.getString(3)
			);
		}finally{
			// Closing in finally releases the cursor on the empty path, the found path, and if
			// building the DTO throws.
			if(c!=null){
				c.close();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the compression confirmation saves; any other result leaves the
		// model untouched and this dialog open for another choice.
		if(requestCode==5 && resultCode==RESULT_OK){
			/*
			 * 画像圧縮ダイアログでOKの場合
			 */
            /*
			 * 画像圧縮設定
			 */
			if(doCompressionRadio.isChecked()){
				// Unlike the direct Set path, compression is written here because it differs from
				// the value shown at start.
				model.setImageCompression(true);
			}else if(noCompressionRadio.isChecked()){
				model.setImageCompression(false);
			}else{
				throw new IllegalStateException();
			}
			
			if(wifiOnlyRadio.isChecked()){
				model.setUploadOnlyWifi(true);
			}else if(anyNetworkRadio.isChecked()){
				model.setUploadOnlyWifi(false);
			}else{
				throw new IllegalStateException();
			}
			
			if(chargingOnlyRadio.isChecked()){
				model.setUploadOnlyCharging(true);
			}else if(anyPowerRadio.isChecked()){
				model.setUploadOnlyCharging(false);
			}else{
				throw new IllegalStateException();
			}
			
			if(roamingRadio.isChecked()){
				model.setUploadAlsoRoaming(true);
			}else if(notRoamingRadio.isChecked()){
				model.setUploadAlsoRoaming(false);
			}else{
				throw new IllegalStateException();
			}
			
			/*
			 * スケジュール変更・アップロード
			 */
			int currentAutoBackupFreq = 0;
			if(dailyRadio.isChecked()){
				currentAutoBackupFreq = 4;
			}else if(weeklyRadio.isChecked()){
				currentAutoBackupFreq = 5;
			}else if(monthlyRadio.isChecked()){
				currentAutoBackupFreq = 6;
			}else{
				throw new IllegalStateException();
			}
			new ScheduleSaveTask(currentAutoBackupFreq).execute();
		}
		// super runs for every request code, after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Couples a server product with its store SKU details; productDto is fixed at construction
	 * while skuDetails is filled later by onQueryInventoryFinished.
	 */
	private static class ProductDetailPair{
		private final ProductDto productDto;
		private SkuDetails skuDetails;
		private ProductDetailPair(ProductDto productDtoArg) {
			productDto = productDtoArg;
		}
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ProductDtoSkuDetailsPair [mProductDto=");
			builder.append(productDto);
			builder.append(", mSkuDetail=");
			builder.append(skuDetails);
			builder.append("]");
			return builder.toString();
		}
	}
	
	@Override
	protected DialogParams getMessageDialogParams(int messageId) {
		switch(messageId){
		case 5:{
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_not_connection);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 74:{
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 87:{
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_charge_account_deleted);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 94:{
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_uncorrespondence);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		// Titled as a confirmation rather than an error; raised when there is no charge id or when
		// the charge condition does not return 2.
		case 92:{
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_confirm);
			params.setMessageResId(R.string.message_not_purchased_continuation_plan);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		default:
			return super.getMessageDialogParams(messageId);
		}
	}

	@Override
	public void onPositiveResult(int messageId) {
		switch(messageId){
		case 5:
			finish();
			break;
		case 74:
			finish();
			break;
		case 87:
			finish();
			break;
		case 94:
			finish();
			break;
		case 92:
			finish();
			break;
		}
	}

	@Override
	public void onNegativeResult(int messageId) {
		switch(messageId){
		case 5:
			finish();
			break;
		case 74:
			finish();
			break;
		case 87:
			finish();
			break;
		case 94:
			finish();
			break;
		case 92:
			finish();
			break;
		}
	}
	
	@Override
	protected boolean shouldHideContent() {
		return true;
	}
	
	/**
	 * First network step: loads purchasable and option products from the server into new maps,
	 * then moves on to the store inventory query.
	 */
	private class ProductListTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected Integer doInBackground(Void... params) {
            return loadProducts(params);
		}
		
        protected Integer loadProducts(Void[] params) {
            // The maps are replaced rather than cleared, and a failure part way through leaves
            // them partly filled.
            androidProducts = new HashMap<String, ProductDetailPair>();
            iosProducts = new HashMap<String, ProductDetailPair>();
            try {
                try {
                    List<ProductDto> androidPurchasableItems = model.getPurchasableItems(null);
                    for (ProductDto product : androidPurchasableItems) {
                        ProductDetailPair productDetailPair = new ProductDetailPair(product);
                        androidProducts.put(product.productId, productDetailPair);
                    }
                } catch (JS3NoContentException ex) {
                    Log.d(TAG, "no android product");
                }
                try {
                    List<ProductDto> iosPurchasableItems = model.getOptionItems(null);
                    for (ProductDto product : iosPurchasableItems) {
                        ProductDetailPair productDetailPair = new ProductDetailPair(product);
                        iosProducts.put(product.productId, productDetailPair);
                    }
                } catch (JS3NoContentException ex) {
                    Log.d(TAG, "no iOS product");
                }

                // Results: 0 on success, -1 on IOException (not-connected message 5), -2 on any
                // other exception (generic error 74).
                return 0;
            } catch (IOException ex) {
                Log.e(TAG, "failed to GetProductList");
                Log.e(TAG, "", ex);
                return -1;
            } catch (Exception ex) {
                Log.e(TAG, "failed to GetProductList");
                Log.e(TAG, "", ex);
                return -2;
            }
        }

		@Override
		protected void onPostExecute(Integer result) {
            handleResult(result);
		}
		
        protected void handleResult(Integer result) {
            switch (result) {
                case -2:
                    showMessage(74);
                    dismissDialogFragment();
                    break;

                case -1:
                    showMessage(5);
                    dismissDialogFragment();
                    break;

                case 0:
                    // The wait dialog is not dismissed on success; queryInventory shows it again
                    // and the chain continues.
                    queryInventory();
                    break;

                default:
                    throw new IllegalStateException("result=" + result);
            }
        }
	}
	
	/**
	 * Reconciles each store purchase with the server's charge record: it creates missing records,
	 * consumes purchases and updates records, with different rules for product types 1 and 2.
	 */
	private class PurchaseRefreshTask extends AsyncTask<Purchase, Void, Integer>{

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected Integer doInBackground(Purchase... purchases) {
            return refreshCharges(purchases);
		}
		
        protected Integer refreshCharges(Purchase[] purchases) {
            try {
                for (Purchase purchase : purchases) {
                    String productId = purchase.getSku();
                    int purchaseState = purchase.getPurchaseState();
                    // Purchases for products the server did not list are skipped.
                    ProductDetailPair productDetailPair = androidProducts.get(productId);
                    if(productDetailPair==null){
                        Log.d(TAG, "continue");
                        continue;
                    }
                    ProductDto productDto = productDetailPair.productDto;
                    int productType = productDto.productType;
                    // For type 1, a purchase is consumed when the store state is 1 or 2 or when
                    // the server record has consumeFlag 1; type 2 purchases are never consumed
                    // here, only recorded or updated.
                    if(productType==1){
                        ChargeDto chargeDto = model.getChargeInfo(purchase.getSku(),purchase.getToken(),1);
                        if(chargeDto==null){
                            // With no server record, state 0 (logged as purchased) creates one,
                            // while states 1 and 2 consume the purchase without creating a record.
                            if(purchaseState==0){
                                Log.d(TAG, "unregistered purchase -> createCharge");
                                model.createCharge(purchase,1);
                            }else if(1==purchaseState || 2==purchaseState){
                                Log.d(TAG, "unregistered purchase(state="+purchaseState+") -> consume");
                                try{
                                    billingHelper.consume(purchase);
                                }catch(IabException ex){
                                    // A consume failure with response 8 is logged and the loop
                                    // goes on; any other response is rethrown and the whole task
                                    // returns -2.
                                    if(ex.getResult().getResponse()!=8){
                                        throw ex;
                                    }
                                    Log.e(TAG, "", ex);
                                }
                            }else{
                                throw new IllegalStateException("purchaseState="+purchaseState);
                            }
                        }else if(1==chargeDto.consumeFlag){
                            Log.d(TAG, "consumedNotExecuted purchase -> consume & updateChargeConsumeExecuted");
                            billingHelper.consume(purchase);
                            // The record keeps its stored purchaseState; the last argument matches
                            // the product type, as in the other update calls.
                            model.updateChargeOptions(chargeDto.id,chargeDto.productId,chargeDto.purchaseState,1);
                        }else if(2==chargeDto.consumeFlag){
                            Log.d(TAG, "consumedExecuted purchase -> do nothing");
                        }else{
                            if(chargeDto.consumeFlag==0){
                                if(purchaseState==0){
                                    Log.d(TAG, "purchased purchase -> do nothing");
                                }else if(1==purchaseState || 2==purchaseState){
                                    Log.d(TAG, "canceled refunded purchase(state="+purchaseState+") -> consume & updateChargeConsumeExecuted");
                                    try{
                                        billingHelper.consume(purchase);
                                    }catch(IabException ex){
                                        if(ex.getResult().getResponse()!=8){
                                            throw ex;
                                        }
                                        Log.e(TAG, "", ex);
                                    }
                                    // Example: store state 1 gives newOptions 1 and state 2 gives
                                    // 2, so the record takes the store's state.
                                    int newOptions = (purchaseState==1?1:2);
                                    model.updateChargeOptions(chargeDto.id,chargeDto.productId,newOptions,1);
                                }else{
                                    throw new IllegalStateException("purchaseState="+purchaseState);
                                }
                            }else{
                                throw new IllegalStateException("consumeFlag="+chargeDto.consumeFlag);
                            }
                        }
                    }else if(productType==2){
                        ChargeDto chargeDto = model.getChargeInfo(productId, purchase.getToken(), 2);
                        if(chargeDto==null){
                            if(purchaseState==0){
                                Log.d(TAG, "unregistered purchase -> createCharge");
                                model.createCharge(purchase, 2);
                            }else if(1==purchaseState || 2==purchaseState){
                                // Canceled or refunded type 2 purchases without a server record
                                // are only logged; nothing is created or consumed.
                                Log.d(TAG, "unregistered purchase(state="+purchaseState+") -> do nothing");
                            }else{
                                throw new IllegalStateException("purchaseState="+purchaseState);
                            }
                        }else if(1==chargeDto.consumeFlag){
                            Log.d(TAG, "consumeNotExecuted");
                        }else if(2==chargeDto.consumeFlag){
                            Log.d(TAG, "consumeExecuted");
                        }else if(chargeDto.consumeFlag==0){
                            if(purchaseState==0){
                                Log.d(TAG, "purchased");
                            }else if(1==purchaseState || 2==purchaseState){
                                Log.d(TAG, "canceled refunded purchase(state="+purchaseState+") -> updateChargeConsumeExecuted");
                                int newOptions = (purchaseState==1?1:2);
                                model.updateChargeOptions(chargeDto.id,chargeDto.productId,newOptions,2);
                            }else{
                                throw new IllegalStateException("purchaseState="+purchaseState);
                            }
                        }else{
                            throw new IllegalStateException("consumeFlag="+chargeDto.consumeFlag);
                        }
                    }else{
                        // Any other product type is logged and skipped.
                        Log.d(TAG, "productType="+productType);
                    }
                }

                return 0;
            } catch (JS3Model.JS3ChargeAccountDeletedException ex) {
                return -1;
            } catch (IabException ex) {
                Log.e(TAG, "failed to refreshChargeInfo IabException");
                Log.e(TAG, "", ex);
                return -2;
            } catch (NetworkIOException ex) {
                Log.e(TAG, "failed to refreshChargeInfo NetworkIOException");
                Log.e(TAG, "", ex);
                return -3;
            } catch (UnexpectedException ex) {
                Log.e(TAG, "failed to refreshChargeInfo UnexpectedException");
                Log.e(TAG, "", ex);
                return -2;
            } catch (JS3Model.FailedToChargeInfoException ex) {
                Log.e(TAG, "failed to refreshChargeInfo FailedToChargeInfoException");
                Log.e(TAG, "", ex);
                return -2;
            } catch (JS3Model.FailedToCreateChargeException ex) {
                Log.e(TAG, "failed to refreshChargeInfo FailedToCreateChargeException");
                Log.e(TAG, "", ex);
                return -2;
            } catch (JS3Model.FailedToUpdateChargeException ex) {
                Log.e(TAG, "failed to refreshChargeInfo FailedToUpdateChargeException");
                Log.e(TAG, "", ex);
                return -2;
            } catch (Exception ex) {
                Log.e(TAG, "failed to refreshChargeInfo Exception");
                Log.e(TAG, "", ex);
                return -2;
            }
        }

		@Override
		protected void onPostExecute(Integer result) {
            handleResult(result);
		}
		
        protected void handleResult(Integer result) {
            switch (result) {
                case -3:
                    showMessage(5);
                    dismissDialogFragment();
                    break;
                case -2:
                    showMessage(74);
                    dismissDialogFragment();
                    break;
                case -1:
                    showMessage(87);
                    dismissDialogFragment();
                    break;
                case 0:
                    // ChargeConditionTask has no onPreExecute and relies on the wait dialog that
                    // is still shown from PurchaseRefreshTask.
                    new ChargeConditionTask().execute();
                    break;
                default:
                    throw new IllegalStateException("result=" + result);
            }
        }
	}
	
	/**
	 * Works out the user's plan from the server charge map, stores a plan label through the model,
	 * and decides whether the settings screen may be used.
	 */
	private class ChargeConditionTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
            return loadCondition(params);
		}
		
        protected Integer loadCondition(Void[] params) {
            try{
                JS3Model.ProductChargeMap productChargeMap = model.getProductChargeMap();
                // Type 2 charges take precedence over type 1, then type 3; only the type 2 branch
                // returns 2, and that is the result that continues to FrequencyLoadTask.
                if(productChargeMap.hasCharge(2)){
                    String mChargeProductId = productChargeMap.getCharge(2).productId;
                    long capacity = 0;
                    // Capacity is looked up in the Android map first, then the iOS map; if the
                    // product id is in neither, capacity stays 0 and the label gets no capacity
                    // suffix.
                    if(androidProducts.containsKey(mChargeProductId)){
                        capacity = androidProducts.get(mChargeProductId).productDto.availableCapacity;
                    }else if(iosProducts.containsKey(mChargeProductId)){
                        capacity = iosProducts.get(mChargeProductId).productDto.availableCapacity;
                    }
                    String chargePlanName = getString(R.string.label_continuation_plan);
                    if(capacity!=0){
                        // With a nonzero capacity the label becomes the plan label, a space, then
                        // label_plan_capacity_add filled with the size from
                        // BackupUtils.formatFileSize.
                        chargePlanName += " "+getString(R.string.label_plan_capacity_add, BackupUtils.formatFileSize(capacity));
                    }
                    // Long.MIN_VALUE is passed as the second argument here, while the type 1
                    // branch passes the charge account's expired value.
                    model.savePurchasedPlan(
                            chargePlanName, Long.MIN_VALUE);
                    return 2;
                }else if(productChargeMap.hasCharge(1)){
                    String mChargeProductId = productChargeMap.getCharge(1).productId;
                    long capacity = 0;
                    if(androidProducts.containsKey(mChargeProductId)){
                        capacity = androidProducts.get(mChargeProductId).productDto.availableCapacity;
                    }else if(iosProducts.containsKey(mChargeProductId)){
                        capacity = iosProducts.get(mChargeProductId).productDto.availableCapacity;
                    }
                    String chargePlanName = getString(R.string.label_plan);
                    if(capacity!=0){
                        chargePlanName += " "+getString(R.string.label_plan_capacity_add, BackupUtils.formatFileSize(capacity));
                    }
                    // fetchChargeAccount is a further model call inside the same try, so its
                    // failures map to the same result codes.
                    model.savePurchasedPlan(
                            chargePlanName, model.fetchChargeAccount().expired);
                    return 1;
                }else if(productChargeMap.hasCharge(3)){
                    // A type 3 charge clears only the saved plan; with no charge at all,
                    // JS3Model's purchased state is cleared as well.
                    model.clearPurchasedPlan();
                    return 1;
                }else{
                    model.clearPurchasedPlan();
                    JS3Model.clearPurchasedState(context);
                    return 1;
                }
            }catch (JS3Model.JS3ChargeAccountDeletedException ex){
                // A deleted charge account also clears the purchased state before reporting -1
                // (message 87).
                JS3Model.clearPurchasedState(context);
                return -1;
            }catch (IOException ex) {
                Log.e(TAG, "failed to GetChargeCondition");
                Log.e(TAG, "", ex);
                return -3;
            } catch (NetworkIOException ex) {
                Log.e(TAG, "failed to GetChargeCondition");
                Log.e(TAG, "", ex);
                return -3;
            } catch (UnexpectedException ex) {
                Log.e(TAG, "failed to GetChargeCondition");
                Log.e(TAG, "", ex);
                return -2;
            } catch (JS3Model.FailedToChargeListException ex) {
                Log.e(TAG, "failed to GetChargeCondition");
                Log.e(TAG, "", ex);
                return -2;
            } catch (Exception ex) {
                Log.e(TAG, "failed to GetChargeCondition");
                Log.e(TAG, "", ex);
                return -2;
            }
        }

		@Override
		protected void onPostExecute(Integer result) {
            handleResult(result);
		}

        protected void handleResult(Integer result) {
            switch (result) {
                case -3:
                    showMessage(5);
                    dismissDialogFragment();
                    break;
                case -2:
                    showMessage(74);
                    dismissDialogFragment();
                    break;
                case -1:
                    showMessage(87);
                    dismissDialogFragment();
                    break;
                // Result 1 covers type 1, type 3 and no charge: the not-purchased continuation
                // plan message is shown, and confirming it finishes the activity.
                case 1:
                    showMessage(92);
                    dismissDialogFragment();
                    break;
                case 2:
                case 3:
                    new FrequencyLoadTask().execute();
                    break;
                default:
                    throw new IllegalStateException("result=" + result);
            }
        }
	}
	
	/**
	 * Last step of the loading chain: reads the newest saved schedule's frequency, checks the
	 * matching radio, then dismisses the wait dialog so the form becomes usable.
	 */
	private class FrequencyLoadTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
            return loadFrequency(params);
		}
		
        protected Integer loadFrequency(Void[] params) {
            // Runs the cursor query off the UI thread.
            return queryAutoBackupFrequency(database.getWritableDatabase());
        }

		@Override
		protected void onPostExecute(Integer result) {
            handleResult(result);
		}
		
        protected void handleResult(Integer result) {
            // No saved schedule defaults to daily; any freq other than 4, 5 or 6 throws on the UI
            // thread.
            if (result == null) {
                dailyRadio.setChecked(true);
            } else if (result == 4) {
                dailyRadio.setChecked(true);
            } else if (result == 5) {
                weeklyRadio.setChecked(true);
            } else if (result == 6) {
                monthlyRadio.setChecked(true);
            } else {
                throw new IllegalArgumentException("currentAutoBackupFreq=" + result);
            }
            dismissDialogFragment();
        }
	}
	
	/**
	 * Writes a new local backup schedule for the chosen frequency, then sends the matching auto
	 * setting code to the server; on success the activity finishes.
	 */
	private class ScheduleSaveTask extends AsyncTask<Void, Void, Integer>{
		
		private final int frequency;
		private ScheduleSaveTask(int arg) {
			frequency = arg;
		}

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected Integer doInBackground(Void... params) {
            return saveSchedule(params);
		}
		
        protected Integer saveSchedule(Void[] params) {
            /*
             * スケジュールをDBに保存
             */
            try {
                /*
                 * スケジュールの詳細を設定
                 */
                int monthOfDay = 0;
                int interval = 0;

                Calendar cal = Calendar.getInstance();
                // Day of week and day of month come from the current time, so both describe today.
                int typeOfWeek = EventRecurrence.calendarDay2Day(cal.get(Calendar.DAY_OF_WEEK));

                Time t = new Time();
                t.setToNow();
                monthOfDay = t.monthDay;

                Random random = new Random(System.currentTimeMillis());
                // interval is 2, 3 or 4 because nextInt(3) gives 0 to 2, and min is 0 to 58 from
                // nextInt(59); seeding with the current time gives different values on each save.
                interval = 2+random.nextInt(3);
                int min = random.nextInt(59);

                // A RuntimeException here returns -1 before the server is contacted, so the server
                // setting is only sent after the local schedule has been written.
                model.resetBackupSchedule(
                        database.getWritableDatabase(), frequency, new int[]{typeOfWeek}, monthOfDay, interval, min
                );
            } catch (RuntimeException ex){
                Log.e(TAG, "", ex);
                return -1;
            }

            /*
             * APIコール
             */
            try {
                // The local schedule is already written when this runs, and a failure here does
                // not roll it back.
                model.saveAutoSetting(JS3Model.toAutoSettingCode(frequency));
                return 0;
            } catch (JS3Model.JS3ChargeAccountDeletedException ex) {
                return -2;
            } catch (IOException ex) {
                return -3;
            } catch (RuntimeException ex) {
                Log.e(TAG, "", ex);
                return -1;
            }
        }
		@Override
		protected void onPostExecute(Integer result) {
            handleResult(result);
		}
		
        protected void handleResult(Integer result) {
            // 0 finishes the activity; -1 shows the generic error, -2 the deleted-account message
            // and -3 the not-connected message, and the buttons on each of those also finish.
            switch (result) {
                case -3:
                    showMessage(5);
                    dismissDialogFragment();
                    break;
                case -2:
                    showMessage(87);
                    dismissDialogFragment();
                    break;
                case 0:
                    finish();
                    break;
                case -1:
                    showMessage(74);
                    dismissDialogFragment();
                    break;
            }
        }
	}
}
