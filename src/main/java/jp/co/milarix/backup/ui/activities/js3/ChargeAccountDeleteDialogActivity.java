/*
 * Shows a screen that deletes the payment account. On start it shows a wait dialog and sets up
 * BillingHelper; onIabSetupFinished then either closes the screen with dialog 74 or removes the
 * wait dialog. The keep-executing button runs DeleteChargeAccountTask, whose consumePurchases
 * works off the UI thread: it matches each owned purchase to a charge from js3Model, consumes it
 * or reports its status, then deletes the account and turns the outcome into a result code.
 * handleDeleteResult acts on that code on the UI thread. The task reads the activity's iabHelper
 * and js3Model fields, which onDestroy disposes or closes.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.ChargeDto;
import jp.co.milarix.backup.billing.BillingHelper;
import jp.co.milarix.backup.billing.IabException;
import jp.co.milarix.backup.billing.IabResult;
import jp.co.milarix.backup.billing.Purchase;
import jp.co.milarix.backup.model.js3.JS3BackupHistoryCacheModel;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

/**
 * 決済アカウントの削除画面を表示するためのActivityです。
 * 
 */
public class ChargeAccountDeleteDialogActivity extends BaseDialogActivity2 implements BillingHelper.BillingSetupListener, BaseDialogActivity2.DialogResultListener {
	private static final String TAG = ChargeAccountDeleteDialogActivity.class.getSimpleName();
	
	/**
	 * Created in startIabSetup and set to null in onDestroy after dispose, so a setup callback or
	 * task that runs later sees null and skips billing work.
	 */
	private BillingHelper iabHelper;
	private Button backButton;
	private Button keepExecutingButton;
	/**
	 * Created in onCreate; onDestroy calls closeChargeApi on it without a null check, so it must
	 * exist before the activity is destroyed.
	 */
	private JS3Model js3Model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_account_delete_dialog);
		bindViews();
		
		js3Model = new JS3Model();
		js3Model.isDeviceIdMissing(context);
		
		// The wait dialog stays up until onIabSetupFinished dismisses it or closes the screen,
		// which keeps the buttons out of reach during setup.
		showFragmentDialog(R.string.message_please_wait);
		startIabSetup();
	}
	
	@Override
	protected void onDestroy() {
		js3Model.closeChargeApi();
		// After dispose, the field is cleared so the guard in onIabSetupFinished returns instead
		// of touching a disposed helper.
		if(iabHelper != null){
			iabHelper.dispose();
			iabHelper = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Viewをバインドします。
	 */
	private void bindViews() {
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
		keepExecutingButton = (Button)findViewById(R.id.btn_keep_executing);
		keepExecutingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DeleteChargeAccountTask().execute();
			}
		});
	}
	
	private void startIabSetup(){
		iabHelper = new BillingHelper(this);
		iabHelper.startSetup(this);
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		// Returns when setup finishes after onDestroy has cleared the fields.
		if(js3Model == null || iabHelper == null){
			return;
		}
		// -1001: Google Play に接続できない
		if(result.getResponse() == -1001){
			showMessage(74);
			finish();
		}else{
			// Any other response, failure codes included, only removes the wait dialog;
			// consumePurchases checks isSetupDone before it queries purchases.
			dismissDialogFragment();
		}
	}
	
	@Override
	protected DialogParams getMessageDialogParams(int id) {
		// Maps dialog ids to their content: 87 and 83 are made non-cancelable, 5 and 74 leave
		// cancelability to DialogParams, and 5 joins two messages with a newline.
		switch (id) {
		case 87: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_charge_account_deleted);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 83: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_js3_charge_account_delete);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		
		case 5: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessage(getString(R.string.message_error_js3_charge_account_delete) + "\n" + getString(R.string.message_error_not_connection));
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 74: {
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		default:
			return super.getMessageDialogParams(id);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true for the back key's down event keeps it from super.dispatchKeyEvent, so
		// the screen is left only through its buttons or a result.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected boolean shouldHideContent() {
		return true;
	}

	/**
	 * No action is needed on a dialog button, because each result path has already called finish
	 * or dismissDialogFragment.
	 */
	@Override
	public void onPositiveResult(int id) {
	}
	@Override
	public void onNegativeResult(int id) {
	}

	
	/**
	 * A new instance runs on each press of the keep-executing button: a wait dialog in
	 * onPreExecute, consumePurchases in the background, then handleDeleteResult on the UI thread.
	 */
	private class DeleteChargeAccountTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return consumePurchases(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleDeleteResult(result);
		}
		
		/**
		 * 戻り値: 0=成功, -1=決済アカウント削除済み, -2=エラー, -3=サーバー接続エラー
		 */
		protected Integer consumePurchases(Void... params) {
			try {
				// The fields are copied to locals once, so the null checks and later calls use the
				// same references even if onDestroy clears the fields meanwhile.
				BillingHelper iabHelper = ChargeAccountDeleteDialogActivity.this.iabHelper;
				JS3Model js3Model = ChargeAccountDeleteDialogActivity.this.js3Model;
				
				if (iabHelper != null && iabHelper.isSetupDone() && js3Model != null) {
					final List<Purchase> purchases = iabHelper.queryInventory(false, null).getAllPurchases();
					
					List<ChargeDto> chargeList = js3Model.getChargeList();
					for (Purchase purchase : purchases) {
						// Purchases with no matching charge are left unconsumed and unreported.
						ChargeDto clearData = findMatchingItem(chargeList, purchase);
						if(clearData != null){
							// Types 1 and 3 consume the purchase and then report the status with
							// their own type; type 2 only reports; other types are only logged.
							// Any IabException other than response 8 reaches the final catch and
							// gives -2.
							if(clearData.productType == 1){
								Log.d(TAG, "having nonUpdatePurchase -> consume & updateChargeInAccountDelete");
								try{
									iabHelper.consume(purchase);
									js3Model.updateChargeStatus(clearData.id, clearData.productId, 1);
								}catch(IabException e){
									// 8: 購入済みアイテムが見つからない
									if(e.getResult().getResponse() == 8){
										Log.e(TAG, "", e);
										js3Model.updateChargeStatus(clearData.id, clearData.productId, 1);
									}else{
										throw e;
									}
								}
							}else if(clearData.productType == 2){
								Log.d(TAG, "having autoUpdatePurchase -> updateChargeInAccountDelete");
								js3Model.updateChargeStatus(clearData.id, clearData.productId, 2);
							}else if(clearData.productType == 3){
								Log.d(TAG, "having nonConsumptionPurchase -> consume & updateChargeInAccountDelete");
								try{
									iabHelper.consume(purchase);
									js3Model.updateChargeStatus(clearData.id, clearData.productId, 3);
								}catch(IabException e){
									if(e.getResult().getResponse() == 8){
										Log.e(TAG, "", e);
										js3Model.updateChargeStatus(clearData.id, clearData.productId, 3);
									}else{
										throw e;
									}
								}
							}else{
								Log.d(TAG, "productType=" + clearData.productType);
							}
						}
					}
				}
				
				// The account is deleted even when the purchase step was skipped because billing
				// was not ready; a null js3Model skips the deletion but still returns 0.
				if(js3Model != null){
					js3Model.deleteChargeAccount();
				}
				return 0;
			}catch(JS3Model.JS3ChargeAccountDeletedException e){
				return -1;
			}catch(IOException | NetworkIOException e){
				return -3;
			}catch(UnexpectedException e){
				return -2;
			}catch(JS3Model.FailedToUpdateChargeException e){
				return -2;
			}catch (Exception e) {
				return -2;
			}
		}
		
		protected void handleDeleteResult(Integer result) {
			switch (result) {
			case 0: {
				// The four deletions share one transaction, so if any of them throws,
				// endTransaction runs without setTransactionSuccessful and the database changes
				// roll back.
				SQLiteDatabase db = BackupDbOpenHelper
						.getDatabase(true).getWritableDatabase();
				db.beginTransaction();
				try{
					JS3BackupHistoryCacheModel.deleteLastBackupTime(new JS3Model(), context);
					JS3BackupHistoryCacheModel.deleteStandardAppData(db);
					JS3BackupHistoryCacheModel.deleteAccountData(db);
					JS3BackupHistoryCacheModel.deleteMediaData(db);
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
				Toast.makeText(context, R.string.message_complete_js3_charge_account_delete, Toast.LENGTH_SHORT).show();
				// RESULT_OK is set only on this path, so the caller can tell a completed deletion
				// from a closed screen.
				setResult(RESULT_OK);
				finish();
				break;
			}
			case -1: {
				// An already deleted account closes the screen, while -3 and -2 below keep it open
				// with the wait dialog removed, so the user can try again.
				showMessage(87);
				finish();
				break;
			}
			case -3: {
				showMessage(5);
				dismissDialogFragment();
				break;
			}
			case -2: {
				showMessage(83);
				dismissDialogFragment();
				break;
			}
			default:
				// consumePurchases returns only 0, -1, -2 or -3, so this branch is reached only if
				// that set changes.
				throw new IllegalStateException("result=" + result);
			}
		}
		
		/**
		 * Returns the first charge in list order whose key matches. Type 1 compares order id with
		 * the charge's order id, types 2 and 3 compare SKU with productId. An empty list or no
		 * match gives null.
		 */
		private ChargeDto findMatchingItem(List<ChargeDto> chargeList, Purchase purchase){
			// Example: for a purchase with SKU "a", a type 2 charge with productId "a" earlier in
			// the list is returned before a later type 1 charge with a matching order id.
			for(int i = 0;i < chargeList.size();i++){
				ChargeDto charge = chargeList.get(i);
				if(charge.productType == 1){
					if(purchase.getOrderId().equals(charge.orderId)){
						return charge;
					}
				}
				else if(charge.productType == 2){
					if(purchase.getSku().equals(charge.productId)){
						return charge;
					}
				}
				else if(charge.productType == 3){
					if(purchase.getSku().equals(charge.productId)){
						return charge;
					}
				}
			}
			return null;
		}
	}
}
