/*
 * Runs the easy-backup export screen, where the user starts either a free backup protected by a
 * password or a backup under a paid plan. It records the backup in the local database and hands it
 * to a backup service and a progress screen. On start it may wait for a media scan, then sets up
 * in-app billing and loads plans from the server. It matches those plans with store prices,
 * reconciles owned store purchases with the server's charge records, and derives
 * mMediaSupportState from the server's charge list. That state decides what the charge plan button
 * does and which buttons are usable. Each step is an AsyncTask or billing callback that starts the
 * next one, child screens report back through onActivityResult by request code, and most errors
 * end in a message dialog whose OK closes the screen.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.LineDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.schema.AppBackupItems;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.schema.FolderBackup;
import jp.co.milarix.backup.schema.ReceiverItem;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountCreateDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountCreateTempDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountLoginDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.ChargeAccountMailSendResultDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3BackupModel;
import jp.co.milarix.backup.ui.activities.js3.JS3EasyAutoUploadModel;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.BackupWriter;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.backup.util.SmsDefaultUtil;
import jp.co.milarix.common.ContextUtils;

@SuppressWarnings("unchecked")
public class ExportActivity extends BaseDialogActivity2
	implements BillingHelper.OnPurchaseFinishedListener, BillingHelper.BillingSetupListener, BillingHelper.OnQueryInventoryListener, BaseDialogActivity2.DialogResultListener {

	private static final String TAG = "ExportActivity";
	
	/**
	 * Pairs a server plan with the store's SKU details. mSkuDetail stays null until
	 * onQueryInventoryFinished fills it, and stays null if the store returns nothing for that id;
	 * such plans are then left out of the list offered for purchase.
	 */
	private static class ProductSkuPair {
		private final ProductDto mProductDto;
		private SkuDetails mSkuDetail;
		
		private ProductSkuPair(ProductDto productDto) {
			mProductDto = productDto;
		}
		
		@Override
		public String toString() {
			return "ProductDtoSkuDetailsPair [mProductDto=" + mProductDto
					+ ", mSkuDetail=" + mSkuDetail + "]";
		}
	}

	/**
	 * Created in onCreate and closed and nulled in onDestroy; onIabSetupFinished checks for null
	 * so a billing callback arriving after destroy does nothing.
	 */
	private JS3BackupModel mModel;

	/**
	 * Created by initBilling and disposed and nulled in onDestroy; onActivityResult and
	 * updateButtonStates check for null before using it.
	 */
	private BillingHelper mBillingHelper;
	private final InternalBackupDatabase mDb = BackupDbOpenHelper.getDatabase(true);

	/**
	 * Created with the activity, so it posts to the main thread; runAfterMediaScan uses it when no
	 * media scan is needed.
	 */
	private final Handler mHandler = new Handler();
	private final MediaScanReceiver mMediaScanReceiver = new MediaScanReceiver();

	/**
	 * Fixed by the constructor and passed, together with mBackupCategory, to createBackupInfo2 for
	 * every backup this screen creates.
	 */
	private final Integer mBackupType;
	
	private final int mBackupCategory;
	
	private Button mChargePlanButton;

	/**
	 * Null until CreateBackupTask succeeds. Once set, later charge plan clicks skip creating a new
	 * backup and go straight to the Wi-Fi check and export.
	 */
	private Long mBackupId;
	/**
	 * Taken from the launching intent; when true, ChargeConditionTask clicks the charge plan
	 * button itself once the plan state is known.
	 */
	private boolean mCompressionConfirm;
	/**
	 * Keyed by product id and replaced by a new map on every ProductListTask run. It stays null
	 * until that task first runs, which happens only once the model has a charge id.
	 */
	private Map<String,ProductSkuPair> mProductMap;
	
	/**
	 * Set by ChargeConditionTask when a charge of type 2 exists, and passed to both the backup
	 * service and the progress screen.
	 */
	private boolean mAutoUpdateAvailable;
	/**
	 * Only used as a fallback source of plan capacity when ChargeConditionTask builds the saved
	 * plan name.
	 */
	private Map<String,ProductSkuPair> mIosProductMap;
	/**
	 * Set when a plan is chosen in the plan selection screen, and saved against the order id once
	 * that purchase succeeds.
	 */
	private String mPurchaseMode;
	
	/**
	 * The three values ChargeConditionTask can return as a state; they share its result channel
	 * with the negative error codes, so they must stay positive.
	 */
	private static final int MEDIA_SUPPORT_STATE_FREE = 1;
	private static final int MEDIA_SUPPORT_STATE_CHARGE_ALL = 2;
	private static final int MEDIA_SUPPORT_STATE_CHARGE_IMAGE = 3;
	private int mMediaSupportState;

	private Button mFreePlanButton;
	private TextView mPreviousPurchaserLoginText;
	private boolean mPlanSummaryExpanded;
	private TextView mPlanSummaryText;
	private LinearLayout mSummaryContent;

	/**
	 * Token from the launching intent. If set and no charge account exists yet, billing setup
	 * opens account creation; the first FREE result afterwards clears it and clicks the charge
	 * plan button once.
	 */
	private String mChargeAccountToken;

	/**
	 * Each request code is distinct so onActivityResult can route results; the billing helper gets
	 * first look at every result before these codes are checked.
	 */
	private static final int REQUEST_SELECT_PRODUCT = 9;
	private static final int REQUEST_IAB_PURCHASE = 11;
	private static final int REQUEST_LOGIN_FOR_PREVIOUS_PURCHASER = 10;
	private static final int REQUEST_CREATE_CHARGE_ACCOUNT = 13;
	private static final int REQUEST_CREATE_TEMP_CHARGE_ACCOUNT = 7;
	private static final int REQUEST_PASSWORD = 6;
	private static final int REQUEST_WIFI_CONFIRM = 8;
	private static final int REQUEST_GET_MEDIA_SIZE = 12;
	private static final int REQUEST_EXPORT_PROGRESS = 5;
	private static final int REQUEST_CHANGE_SMS_APP = 14;
	private static final int REQUEST_LINE_BACKUP_GUIDANCE = 15;
	
	public ExportActivity() {
		mBackupType = 2;
		mBackupCategory = 12;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.easy_export);

	    mModel = new JS3BackupModel();
		mModel.isDeviceIdMissing(context);

	    // A recreated activity closes at once instead of restoring, so the billing and backup flow
	    // always starts from a fresh launch.
	    if (savedInstanceState != null) {
	    	finish();
	    	return;
	    }

	    initViews();
	    
	    mMediaSupportState = MEDIA_SUPPORT_STATE_FREE;
	    
	    mChargeAccountToken = getIntent().getStringExtra("EXTRA_CHARGE_ACCOUNT_TOKEN");
	    
	    mCompressionConfirm = getIntent().getBooleanExtra("extra_compression_confirm", false);

		// On M and later, if another app is the default SMS app, dialog 124 asks to switch first
		// and billing starts only from the REQUEST_CHANGE_SMS_APP result; otherwise billing starts
		// after any needed media scan.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SmsDefaultUtil.isAnotherSmsDefault(context)) {
			showMessage(124);
		} else {
			showFragmentDialog(R.string.message_please_wait);
			runAfterMediaScan(new Runnable() {
				@Override
				public void run() {
					initBilling();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling these fields lets later callbacks detect that the screen is gone.
		if (mModel != null) {
			mModel.closeChargeApi();
			mModel = null;
		}
		if (mBillingHelper != null) {
			mBillingHelper.dispose();
			mBillingHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Restores the previous default SMS app only once the activity is marked finishing, on M
		// and later.
		if (isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			SmsDefaultUtil.restoreSmsDefault(this);
		}
	}

	private void initViews() {
		mFreePlanButton = (Button)findViewById(R.id.btn_free_plan);
		// The free plan path first asks for a password; the REQUEST_PASSWORD result starts a
		// backup with that password.
		mFreePlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ExportPasswordInputActivity.class);
				startActivityForResult(intent, REQUEST_PASSWORD);
			}
		});
		
		mChargePlanButton = (Button)findViewById(R.id.btn_charge_plan);
		mChargePlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In a paid state, an installed LINE app gets the guidance screen first, whose OK
				// result continues exactly as the two branches below. Without a backup id,
				// startBackup with no password creates one and does the Wi-Fi check itself
				// afterwards.
				if (mMediaSupportState == MEDIA_SUPPORT_STATE_CHARGE_ALL || mMediaSupportState == MEDIA_SUPPORT_STATE_CHARGE_IMAGE) {
					// 有料プランに加入しているならライン退避の注意喚起へ
					if (BackupUtils.isLineInstalled(context)) {
						openLineBackupGuidance();
					} else if (mBackupId == null) {
						startBackup(null, false);
					} else {
						// WifiConfirmを出すかの判断
						if (!ContextUtils.isWifiConnected(context)) {
							showWifiConfirm();
						} else {
							startExportProgress(null, false);
						}
					}
				} else {
					if (mModel.hasChargeId()) {
						// チャージアカウント作成済み
						// プラン選択へ
						Intent intent = new Intent(context, SelectProductActivity.class);
						// Only type 1 plans that the store returned details for are offered; their
						// order follows the HashMap, not the server list.
						ArrayList<SelectProductActivity.PurchasableProduct> purchasableProductList = new ArrayList<SelectProductActivity.PurchasableProduct>();
						for (ProductSkuPair productSkuPair : mProductMap.values()) {
							if (productSkuPair.mProductDto.productType == 1
									&& productSkuPair.mSkuDetail != null) {
								SelectProductActivity.PurchasableProduct purchasableProduct = new SelectProductActivity.PurchasableProduct(
										productSkuPair.mSkuDetail.getProductId(),
										productSkuPair.mSkuDetail.getPrice(),
										productSkuPair.mProductDto.availableCapacity
										);
								purchasableProductList.add(purchasableProduct);
							}
						}
						intent.putExtra("extra_purchasable_product_list", purchasableProductList);
						startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
					} else {
						// チャージアカウント作成済みでない
						JS3Model.TempChargeAccount account = mModel.getTempChargeAccount();
						if (account != null) {
							// 仮チャージアカウント作成済み
							Intent intent = new Intent(context, ChargeAccountMailSendResultDialogActivity.class);
	
							intent.putExtra("extra_mail_address", account.mailAddress);
							intent.putExtra("extra_register_account", true);
							intent.putExtra("extra_create_situation", "CREATE_SITUATION_EXPORT");
	
							startActivity(intent);
						} else {
							// 仮登録していない
							if (mModel.getUserTokenInfo() != null) {
								showMessage(90);
							} else {
								// アカウント作成
								Intent intent = new Intent(context, ChargeAccountCreateTempDialogActivity.class);
								intent.putExtra("extra_create_situation", "CREATE_SITUATION_EXPORT");
								startActivityForResult(intent, REQUEST_CREATE_TEMP_CHARGE_ACCOUNT);
							}
						}
					}
				}
			}
		});

		mPreviousPurchaserLoginText = (TextView)findViewById(R.id.txt_login_for_previous_purchaser);
		// Hidden until updateButtonStates shows it, which happens only when the model has no
		// charge id.
		mPreviousPurchaserLoginText.setVisibility(View.GONE);
		ClickableSpan span = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ChargeAccountLoginDialogActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_FOR_PREVIOUS_PURCHASER);
			}
		};
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(getString(R.string.label_login_for_previous_purchaser_a));
		// Only the middle string becomes the link; for example if the first part is 10 characters
		// and the second 5, the span covers offsets 10 to 15. Exclusive bounds keep the appended
		// third part outside the link.
		int start = sb.length();
		sb.append(getString(R.string.label_login_for_previous_purchaser_b));
		int end = sb.length();
		sb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(getString(R.string.label_login_for_previous_purchaser_c));
		mPreviousPurchaserLoginText.setText(sb);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		mPreviousPurchaserLoginText.setMovementMethod(LinkMovementMethod.getInstance());
		// プラン詳細説明
		mSummaryContent = (LinearLayout)findViewById(R.id.summary_content);
		mPlanSummaryText = (TextView)findViewById(R.id.plan_summary);
		mPlanSummaryText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the arrow background and animates the details open or shut, keeping
				// mPlanSummaryExpanded in step with what is shown.
				if (mPlanSummaryExpanded) {
					mPlanSummaryText.setBackgroundResource(R.drawable.common_expand_close);
					collapseView(mSummaryContent);
					mPlanSummaryExpanded = false;
				} else {
					mPlanSummaryText.setBackgroundResource(R.drawable.common_expand_open);
					expandView(mSummaryContent);
					mPlanSummaryExpanded = true;
				}
			}
		});
		WebView Text = (WebView)findViewById(R.id.txt_plan_summary);
		// A plain WebViewClient makes links open inside this view instead of handing them to a
		// browser; the page is the Japanese or English help page on the host named in a string
		// resource.
		Text.setWebViewClient(new WebViewClient());
		// 説明へのURL
		String pageUrl = (ContextUtils.isJapanese(context))
				? "https://"+getString(R.string.web_page_authority)+"/apphelp/android/backupInfo_jp.html"
				: "https://"+getString(R.string.web_page_authority)+"/apphelp/android/backupInfo_en.html";
		Text.loadUrl(pageUrl);
		
	    setupToolbar(R.string.title_easy_backup, true);
	}

	/**
	 * Holds one pending action and runs it when the media scanner reports it has finished. The
	 * receiver unregisters itself first, ignoring the error if it is already unregistered, and
	 * clears the action after posting so a repeated finish broadcast cannot run it twice.
	 */
	private class MediaScanReceiver extends BroadcastReceiver {
		final Object lock = new Object();
		Runnable pendingAction;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				Log.d(TAG, "media scanner started");
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				try {
					unregisterReceiver(this);
				} catch (Exception e) {
				}

				synchronized (lock) {
					if (pendingAction != null) {
						// A receiver registered without a handler runs on the main thread, so this
						// Handler posts the action back onto the main thread.
						new Handler().post(pendingAction);
						pendingAction = null;
					}
				}
			}
		}
	}

	// メディアスキャンが必要ならその完了後に実行する
	private void runAfterMediaScan(Runnable run) {
		SharedPreferences sp = ContextUtils.getDefaultPrefs(context);
		// With the preference off, the action is posted right away and no broadcast is sent.
		if (!sp.getBoolean("pref_do_media_scan", false)) {
			mHandler.post(run);
			return;
		}

		// The action is stored before registering so a scan that finishes quickly still finds it.
		mMediaScanReceiver.pendingAction = run;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Scanner broadcasts carry a file URI, and a filter without a data scheme would not match
		// them.
		filter.addDataScheme("file");
		registerReceiver(mMediaScanReceiver, filter);
		
		// Announcing external storage as mounted prompts the media scanner to run, which later
		// produces the finished broadcast.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		return;
	}
	
	private void startBackup(String zipPassword, boolean continuation) {
		// Old backup records are removed on the calling thread before the new one is created,
		// keeping only the auto upload backup.
		deleteStaleBackups();

		if (!isFinishing()) new CreateBackupTask(zipPassword, continuation).execute();
	}

	/**
	 * targetSelection holds the zip password and showDialog holds the continuation flag. A null
	 * password means the paid path: after creation the Wi-Fi check decides between the confirm
	 * screen and export. With a password, export starts directly with that password and flag.
	 */
	private class CreateBackupTask extends AsyncTask<Void, Void, Long> {
		
		private final String targetSelection;
		private final boolean showDialog;
		
		private CreateBackupTask(String zipPassword, boolean continuation) {
			targetSelection = zipPassword;
			showDialog = continuation;
		}

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected Long doInBackground(Void... values) {
			return createBackupInfo2(mBackupCategory, mBackupType);
		}

		@Override
		protected void onPostExecute(Long backupId) {
			// A null id means creation failed; dialog 74 is shown and its OK closes the screen.
			if (backupId != null) {
				mBackupId = backupId;
				if (targetSelection == null) {
					// WifiConfirmを出すかの判断
					if (!ContextUtils.isWifiConnected(context)) {
						showWifiConfirm();
					} else {
						startExportProgress(null, false);
					}
				} else {
					startExportProgress(targetSelection, showDialog);
				}
				dismissDialogFragment();
			} else {
				Log.e(TAG, "failed to CreateBackupInfo");
				showMessage(74);
				dismissDialogFragment();
			}
		}

	}

	private Long createBackupInfo2(int category, int backupType) {
		Log.d(TAG, "createBackupInfo()-start");
		SQLiteDatabase db = mDb.getWritableDatabase();
		// Everything below shares one transaction; if any step throws, setTransactionSuccessful is
		// never reached, endTransaction rolls it all back, and the exception leaves this method.
		db.beginTransaction();
		Long ret = null;
		try {
			ret = BackupWriter.createBackup(db, category, backupType, null, 0, context, true, false, false);
			// The rename must touch exactly one row; any other count throws and undoes the new
			// backup.
			if (BackupDao.updateName(db, ret, "js3") != 1) {
				throw new RuntimeException("failure updating backup.");
			}
			// The media lists are stored under the new backup id in the same transaction, so a
			// backup never exists without them.
			LocalMediaHelper.insertImages(context, db, ret);
			LocalMediaHelper.insertAudios(context, db, ret);
			LocalMediaHelper.insertVideos(context, db, ret);
			LocalMediaHelper.insertDocuments(context, db, ret);
			LocalMediaHelper.insertLineBackups(context, db, ret);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log.d(TAG, "createBackupInfo()-end");
		return ret;
	}
	
	// 自動アップロード用以外の古いバックアップ情報を削除する
	private void deleteStaleBackups() {
		// The auto upload backup is spared; every other backup found by type 0 has its rows
		// removed from each child table and then itself. The deletes are not in one transaction,
		// and an error logs and stops the loop, leaving later backups in place.
		long easyAutoUploadBackupId = JS3EasyAutoUploadModel.getEasyAutoUploadBackupId(context);
		try {
			SQLiteDatabase db = mDb.getWritableDatabase();
			for (BackupDto backup : BackupDao.findByType(db, 0)) {
				if (backup._id != easyAutoUploadBackupId) {
					db.execSQL(
							"DELETE FROM t_backup_standard_app_data where " + BackupCategory.backupId.name + " = ?",
							new Object[] { backup._id });
					db.execSQL(
							"DELETE FROM t_backup_user_application where " + AppBackupItems.BACKUP_ID.name + " = ?",
							new Object[] { backup._id });
					db.execSQL(
							"DELETE FROM t_backup_user_app_data where " + ReceiverItem.backupId.name + " = ?",
							new Object[] { backup._id });
					ImageDao.deleteByBackupId(db, backup._id);
					BackupAudioDao.deleteByParent(db, backup._id);
					VideoDao.deleteByBackupId(db, backup._id);
					DocumentDao.deleteByBackupId(db, backup._id);
					LineDao.deleteByParentId(db, backup._id);
					BackupDao.deleteById(db, backup._id);
					db.execSQL(
							"DELETE FROM t_backup_group_state where " + FolderBackup.backupId.name + " = ?",
							new Object[] { backup._id });
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	// 課金ヘルパーの初期化
	private void initBilling() {
		mBillingHelper = new BillingHelper(this);
		// The setup outcome arrives in onIabSetupFinished.
		mBillingHelper.startSetup(this);
	}
	
	/**
	 * Loads Android and iOS plans from the server into fresh maps, then moves on to the store
	 * inventory or, without billing support, straight to the charge state. Result 0 means success,
	 * -1 an I/O error shown as dialog 5, -2 any other error shown as dialog 74.
	 */
	private class ProductListTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			mProductMap = new HashMap<String,ProductSkuPair>();
			mIosProductMap = new HashMap<String,ProductSkuPair>();
			try {
				// In a country that ContextUtils treats as European, both maps stay empty and the
				// task still succeeds.
				if (!ContextUtils.isEuropeanCountry(context)) {
					//
					// Android用プラン一覧
					//
					try {
						for (ProductDto productDto : mModel.getPurchasableItems(null)) {
							mProductMap.put(productDto.productId, new ProductSkuPair(productDto));
						}
					} catch (JS3NoContentException e) {
						// コンテンツ0件
						Log.d(TAG, "no android product");
					}
					//
					// iOS用プラン一覧
					//
					try {
						for (ProductDto productDto : mModel.getOptionItems(null)) {
							mIosProductMap.put(productDto.productId, new ProductSkuPair(productDto));
						}
					} catch (JS3NoContentException e) {
						// コンテンツ0件
						Log.d(TAG, "no iOS product");
					}
				}
				return 0;
			} catch (IOException e) {
				Log.e(TAG, "failed to GetProductList");
				Log.e(TAG, "", e);
				return -1;
			} catch (Exception e) {
				Log.e(TAG, "failed to GetProductList");
				Log.e(TAG, "", e);
				return -2;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				// The wait dialog stays open here; the next task shows it again and dismisses it
				// when it ends.
				if (mBillingHelper.isBillingSupported()) {
					queryInventory();
				} else {
					// 未サポート
					new ChargeConditionTask(false).execute();
				}
				break;
			case -1:
				showMessage(5);
				dismissDialogFragment();
				break;
			case -2:
				showMessage(74);
				dismissDialogFragment();
				break;
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
		
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (mModel == null || mBillingHelper == null) {
			return;
		}
		// Response -1001 is reported as a generic error, 0 continues the flow, and any other
		// response only shows the buttons; updateButtonStates then hides the charge button if
		// billing is unsupported.
		if (result.getResponse() == -1001) {
			Log.e(TAG, "failed to IabSetup");
			showMessage(74);
			dismissDialogFragment();
		} else if (result.getResponse() == 0) {
			// With a charge account, plans are loaded; without one, the screen stays free and may
			// open account creation from the token, or login when a temporary account is pending.
			if (mModel.hasChargeId()) {
				// チャージアカウント作成済み
				new ProductListTask().execute();
			} else {
				mMediaSupportState = MEDIA_SUPPORT_STATE_FREE;

				if (!TextUtils.isEmpty(mChargeAccountToken)) {
					Intent intent = new Intent(context, ChargeAccountCreateDialogActivity.class);
					intent.putExtra("extra_token", mChargeAccountToken);
					startActivityForResult(intent, REQUEST_CREATE_CHARGE_ACCOUNT);
					dismissDialogFragment();
				} else if (mModel.getTempChargeAccount() != null) {
					Intent intent = new Intent(context, ChargeAccountLoginDialogActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_FOR_PREVIOUS_PURCHASER);
					dismissDialogFragment();
				} else {
					updateButtonStates();
					dismissDialogFragment();
				}
			}
		} else {
			updateButtonStates();
			dismissDialogFragment();
		}
	}
	
	private void queryInventory() {
		// Every server plan id is sent so each can be given store details in
		// onQueryInventoryFinished.
		showFragmentDialog(R.string.message_please_wait);
		List<String> skuList = new ArrayList<String>();
		skuList.addAll(mProductMap.keySet());
		mBillingHelper.queryInventoryAsync(true, skuList, this);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		int response = result.getResponse();
		if (response != 0) {
			Log.e(TAG, "failed to queryInventory. response=" + response);
			showMessage(74);
			dismissDialogFragment();
		} else {
			// 価格を取得
			for (Map.Entry<String,ProductSkuPair> entry : mProductMap.entrySet()) {
				// Each plan gets the store details for its id, or null when the store returned
				// none.
				entry.getValue().mSkuDetail = inv.getSkuDetails(entry.getValue().mProductDto.productId);
			}
			List<Purchase> ownedPurchases = inv.getAllPurchases();
			// All owned purchases are reconciled against the server before the charge state is
			// read; false means the charge plan button is not clicked automatically afterwards
			// unless another condition asks for it.
			new PurchaseRefreshTask(false).execute(ownedPurchases.toArray(new Purchase[ownedPurchases.size()]));
			return;
		}
	}
	
	/**
	 * Brings server charge records in line with store purchases, then starts ChargeConditionTask.
	 * refreshFlag becomes its forceContinue, and is true after a new purchase so the charge plan
	 * button is clicked and the backup continues. Result 0 is success, -1 a deleted charge account
	 * shown as dialog 87, -3 a network error shown as dialog 5, -2 anything else shown as dialog
	 * 74.
	 */
	private class PurchaseRefreshTask extends AsyncTask<Purchase, Void, Integer> {

		private final boolean refreshFlag;

		private PurchaseRefreshTask(boolean refresh) {
			this.refreshFlag = refresh;
		}
		
		@Override
		protected void onPreExecute() {
			showFragmentDialog(R.string.message_please_wait);
		}
		
		@Override
		protected Integer doInBackground(Purchase... purchases) {
			try {
				// Purchases are handled in order; the first failure ends the loop, and charges
				// already created or updated for earlier purchases stay as they are.
				for (Purchase purchase : purchases) {
					String productId = purchase.getSku();
					int purchaseState = purchase.getPurchaseState();
					ProductSkuPair pair = mProductMap.get(productId);
					// Purchases for ids not in the server's Android plan list are ignored.
					if (pair == null) {
						Log.d(TAG, "continue");
						continue;
					}
					int productType = pair.mProductDto.productType;
					// For type 1 purchases: with no server charge, state 0 is registered and
					// states 1 or 2 are consumed. With a charge, consumeFlag 1 means consume and
					// mark it, 2 means nothing, and 0 means nothing for state 0 or consume and
					// mark for states 1 or 2. Any other value throws and ends as -2.
					if (productType == 1) {
						ChargeDto charge = mModel.getChargeInfo(purchase.getSku(), purchase.getToken(), 1);
						if (charge == null) {
							if (purchaseState == 0) {
								// サーバDB上にない購入の場合
								Log.d(TAG, "unregistered purchase -> createCharge");
								mModel.createCharge(purchase, 1);
							} else if (1 == purchaseState
									|| 2 == purchaseState) {
								// サーバDB上にない購入の場合
								Log.d(TAG, "unregistered purchase(state=" + purchaseState + ") -> consume");
								try {
									mBillingHelper.consume(purchase);
								} catch (IabException e) {
									// Consume response 8 is logged and ignored so reconciliation
									// continues; any other failure is rethrown.
									if (e.getResult().getResponse() != 8) {
										throw e;
									}
									Log.e(TAG, "", e);
								}
							} else {
								throw new IllegalStateException("purchaseState=" + purchaseState);
							}
						} else {
							if (1 == charge.consumeFlag) {
								Log.d(TAG, "consumedNotExecuted purchase -> consume & updateChargeConsumeExecuted");
								mBillingHelper.consume(purchase);
								mModel.updateChargeOptions(
										charge.id, charge.accountId, charge.purchaseState, 1);
							} else if (2 == charge.consumeFlag) {
								Log.d(TAG, "consumedExecuted purchase -> do nothing");
							} else if (0 == charge.consumeFlag) {
								if (purchaseState == 0) {
									// 購入済みなら何もしない
									Log.d(TAG, "purchased purchase -> do nothing");
								} else if (1 == purchaseState
										|| 2 == purchaseState) {
									Log.d(TAG, "canceled refunded purchase(state=" + purchaseState + ") -> consume & updateChargeConsumeExecuted");
									try {
										mBillingHelper.consume(purchase);
									} catch (IabException e) {
										if (e.getResult().getResponse() != 8) {
											throw e;
										}
										Log.e(TAG, "", e);
									}
									// The option recorded follows the store state: state 1 records
									// option 1, state 2 records option 2.
									int chargeOption = (purchaseState == 1)
											? 1
											: 2;
									mModel.updateChargeOptions(charge.id, charge.accountId, chargeOption, 1);
								} else {
									throw new IllegalStateException("purchaseState=" + purchaseState);
								}
							} else {
								throw new IllegalStateException("consumeFlag=" + charge.consumeFlag);
							}
						}
					} else if (productType == 2) {
						ChargeDto charge = mModel.getChargeInfo(productId, purchase.getToken(), 2);
						if (charge == null) {
							if (purchaseState == 0) {
								// サーバDB上にない購入の場合
								Log.d(TAG, "unregistered purchase -> createCharge");
								mModel.createCharge(purchase, 2);
							} else if (1 == purchaseState
									|| 2 == purchaseState) {
								Log.d(TAG, "unregistered purchase(state=" + purchaseState + ") -> do nothing");
							} else {
								throw new IllegalStateException("purchaseState=" + purchaseState);
							}
						} else {
							if (1 == charge.consumeFlag) {
								Log.d(TAG, "consumeNotExecuted");
							} else if (2 == charge.consumeFlag) {
								Log.d(TAG, "consumeExecuted");
							} else if (0 == charge.consumeFlag) {
								if (purchaseState == 0) {
									Log.d(TAG, "purchased");
								} else if (1 == purchaseState
										|| 2 == purchaseState) {
									Log.d(TAG, "canceled refunded purchase(state=" + purchaseState + ") -> updateChargeConsumeExecuted");
									int chargeOption = (purchaseState == 1)
											? 1
											: 2;
									mModel.updateChargeOptions(charge.id, charge.accountId, chargeOption, 2);
								} else {
									throw new IllegalStateException("purchaseSate=" + purchaseState);
								}
							} else {
								throw new IllegalStateException("consumeFlag=" + charge.consumeFlag);
							}
						}
					} else {
						Log.d(TAG, "productType=" + productType);
					}
				}
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				return -1;
			} catch (IabException e) {
				Log.e(TAG, "failed to refreshChargeInfo IabException");
				Log.e(TAG, "", e);
				return -2;
			} catch (NetworkIOException e) {
				Log.e(TAG, "failed to refreshChargeInfo NetworkIOException");
				Log.e(TAG, "", e);
				return -3;
			} catch (UnexpectedException e) {
				Log.e(TAG, "failed to refreshChargeInfo UnexpectedException");
				Log.e(TAG, "", e);
				return -2;
			} catch (JS3Model.FailedToChargeInfoException e) {
				Log.e(TAG, "failed to refreshChargeInfo FailedToChargeInfoException");
				Log.e(TAG, "", e);
				return -2;
			} catch (JS3Model.FailedToCreateChargeException e) {
				Log.e(TAG, "failed to refreshChargeInfo FailedToCreateChargeException");
				Log.e(TAG, "", e);
				return -2;
			} catch (JS3Model.FailedToUpdateChargeException e) {
				Log.e(TAG, "failed to refreshChargeInfo FailedToUpdateChargeException");
				Log.e(TAG, "", e);
				return -2;
			} catch (Exception e) {
				Log.e(TAG, "failed to refreshChargeInfo Exception");
				Log.e(TAG, "", e);
				return -2;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				new ChargeConditionTask(refreshFlag).execute();
				break;
			case -1:
				showMessage(87);
				dismissDialogFragment();
				break;
			case -2:
				showMessage(74);
				dismissDialogFragment();
				break;
			case -3:
				showMessage(5);
				dismissDialogFragment();
				break;
			default:
				throw new IllegalStateException("result=" + result);
			}
		}
		
	}

	/**
	 * Reads the server's charge list and returns a media support state, or a negative error code:
	 * -1 a deleted account, -3 a network or I/O error, -2 anything else. Checks run in priority
	 * order, so a type 2 charge wins over type 1, and type 1 over type 3. forceContinue makes
	 * onPostExecute click the charge plan button.
	 */
	private class ChargeConditionTask extends AsyncTask<Void, Void, Integer> {

		private final boolean forceContinue;

		private ChargeConditionTask(boolean forceContinue) {
			this.forceContinue = forceContinue;
		}

		@Override
		protected Integer doInBackground(Void... values) {
			// Reset before each check so a failed run leaves auto update unavailable.
			mAutoUpdateAvailable = false;
			try {
				final JS3Model.ProductChargeMap productChargeMap = mModel.getProductChargeMap();
				if (productChargeMap.hasCharge(2)) {
					//自動更新プランの場合
					mAutoUpdateAvailable = true;
					String productId = productChargeMap.getCharge(2).productId;
					// Capacity comes from the Android plans first, then the iOS plans; it stays 0
					// if neither has the id, and the name is then the label alone. With a found
					// capacity, the formatted size is appended after a space.
					long nextPlanCapacity = 0;
					if (mProductMap.containsKey(productId)) {
						nextPlanCapacity = mProductMap.get(productId).mProductDto.availableCapacity;
					} else if (mIosProductMap.containsKey(productId)) {
						nextPlanCapacity = mIosProductMap.get(productId).mProductDto.availableCapacity;
					}
					String planName = getString(R.string.label_continuation_plan);
					if (nextPlanCapacity != 0){
						planName = planName + " " + getString(R.string.label_plan_capacity_add, BackupUtils.formatFileSize(nextPlanCapacity));
					}
					// Long.MIN_VALUE is saved as the expiry for a type 2 plan, while a type 1 plan
					// saves the expiry from the fetched charge account.
					mModel.savePurchasedPlan(planName, Long.MIN_VALUE);
					
					return MEDIA_SUPPORT_STATE_CHARGE_ALL;
				} else if (productChargeMap.hasCharge(1)) {
					ChargeDto charge = productChargeMap.getCharge(1);
					String purchaseMode = mModel.getPurchaseMode(charge.orderId);
					String productId = charge.productId;
					long nextPlanCapacity = 0;
					if (mProductMap.containsKey(productId)) {
						nextPlanCapacity = mProductMap.get(productId).mProductDto.availableCapacity;
					} else if (mIosProductMap.containsKey(productId)) {
						nextPlanCapacity = mIosProductMap.get(productId).mProductDto.availableCapacity;
					}
					String planName = getString(R.string.label_plan);
					if (nextPlanCapacity != 0){
						planName = planName + " " + getString(R.string.label_plan_capacity_add, BackupUtils.formatFileSize(nextPlanCapacity));
					}
					mModel.savePurchasedPlan(planName, mModel.fetchChargeAccount().expired);
					// The purchase mode saved with this order decides between all media and images
					// only; any other or missing mode gives images only.
					if ("PURCHASE_MODE_ALL_MEDIA".equals(purchaseMode)) {
						return MEDIA_SUPPORT_STATE_CHARGE_ALL;
					} else {
						return MEDIA_SUPPORT_STATE_CHARGE_IMAGE;
					}
				} else if (productChargeMap.hasCharge(3)) {
					mModel.clearPurchasedPlan();
					return MEDIA_SUPPORT_STATE_FREE;
				} else {
					// With no charge at all, the local purchased state is cleared as well as the
					// saved plan; a type 3 charge clears only the plan.
					mModel.clearPurchasedPlan();
					JS3Model.clearPurchasedState(context);
					return MEDIA_SUPPORT_STATE_FREE;
				}
			} catch (JS3Model.JS3ChargeAccountDeletedException e) {
				JS3Model.clearPurchasedState(context);
				return -1;
			} catch (NetworkIOException e) {
				return -3;
			} catch (IOException e) {
				return -3;
			} catch (UnexpectedException e) {
				Log.e(TAG, "failed to GetChargeCondition");
				Log.e(TAG, "", e);
				return -2;
			} catch (JS3Model.FailedToChargeListException e) {
				Log.e(TAG, "failed to GetChargeCondition");
				Log.e(TAG, "", e);
				return -2;
			} catch (Exception e) {
				Log.e(TAG, "failed to GetChargeCondition");
				Log.e(TAG, "", e);
				return -2;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case MEDIA_SUPPORT_STATE_FREE:
			case MEDIA_SUPPORT_STATE_CHARGE_ALL:
			case MEDIA_SUPPORT_STATE_CHARGE_IMAGE:
				mMediaSupportState = result;
				updateButtonStates();
				dismissDialogFragment();
				// At most one automatic click happens: first the account token case, which clears
				// the token so it fires once, then a forced continue after purchase, then the
				// compression confirm request from the launching intent.
				if (mMediaSupportState == MEDIA_SUPPORT_STATE_FREE && !TextUtils.isEmpty(mChargeAccountToken)) {
					mChargeAccountToken = null;
					mChargePlanButton.performClick();
				} else if (forceContinue) {
					mChargePlanButton.performClick();
				} else {
					if (mCompressionConfirm) {
						mChargePlanButton.performClick();
					}
				}
				break;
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
			default:
				throw new IllegalStateException("result=" + result);
			}
		}

	}

	private void openLineBackupGuidance() {
		Intent intent = new Intent(context, LineBackupGuidanceActivity.class);
		startActivityForResult(intent, REQUEST_LINE_BACKUP_GUIDANCE);
	}
	
	private void startPurchase(String productId) {
		// The store's result comes back through onActivityResult, where the billing helper claims
		// it and calls onIabPurchaseFinished.
		mBillingHelper.launchPurchaseFlow(this, productId, REQUEST_IAB_PURCHASE, this);
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		int response = result.getResponse();
		// Response 0 saves the chosen mode against the order id, if a mode was set, and reconciles
		// only this purchase with continuation on. Response 7 shows dialog 88, and any other
		// response except -1005 shows dialog 74; both close the screen on OK.
		if (response == 0) {
			if (!TextUtils.isEmpty(mPurchaseMode)) {
				mModel.savePurchaseInfo(info.getOrderId(), mPurchaseMode);
			}
			new PurchaseRefreshTask(true).execute(info);
		} else if (response == -1005) {
			// ユーザーによるキャンセルでは何もしない
		} else if (response == 7) {
			showMessage(88);
		} else {
			Log.e(TAG, "failed to purchase(" + response + ")");
			showMessage(74);
		}
	}

	private void startExportProgress(String zipPassword, final boolean continuation) {
		// The service is started before the progress screen so that screen opens with the backup
		// already handed over; the screen is launched in a later main thread message. A
		// RESULT_CANCELED from it closes this screen.
		mModel.startBackupService(mBackupId, zipPassword, mMediaSupportState, mAutoUpdateAvailable, continuation);
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(context, ExportProgressActivity.class);
				intent.putExtra("backup_id", mBackupId);
				intent.putExtra("extra_available_auto_update_product", mAutoUpdateAvailable);
				startActivityForResult(intent, REQUEST_EXPORT_PROGRESS);
			}
		});
	}

	/**
	 * Measures the view for its full height, starts it at 1 pixel, and grows it linearly over 500
	 * ms; for a target of 400, time 0.25 gives 100. At the end the height becomes WRAP_CONTENT so
	 * later content changes resize it normally.
	 */
	private static void expandView(final View v) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targetHeight * interpolatedTime);
						v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(500);
		v.startAnimation(a);
	}

	/**
	 * Shrinks from the last measured height to nothing over 500 ms; for 400, time 0.75 gives 400 -
	 * 300 = 100. At the end the view is hidden while its height keeps the last value, which
	 * expandView resets anyway.
	 */
	private static void collapseView(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(500);
		v.startAnimation(a);
	}

	@Override
	public void onPositiveResult(int dialogId) {
		// Error dialogs 5, 74, 87 and 88 close the screen; 90 continues into temporary account
		// creation; 124 asks the system to make this app the default SMS app.
		switch (dialogId) {
		case 5:
			finish();
			break;
		case 74:
			finish();
			break;
		case 87:
			finish();
			break;
		case 88:
			finish();
			break;
		case 90:
			Intent intent = new Intent(context, ChargeAccountCreateTempDialogActivity.class);
			intent.putExtra("extra_create_situation", "CREATE_SITUATION_EXPORT");
			startActivityForResult(intent, REQUEST_CREATE_TEMP_CHARGE_ACCOUNT);
			break;
		case 124:
			SmsDefaultUtil.requestSmsDefault(this, REQUEST_CHANGE_SMS_APP);
			break;
		}
	}

	@Override
	public void onNegativeResult(int dialogId) {

	}

	/**
	 * Every dialog here is not cancelable, so the user must press a button; only dialog 90 offers
	 * both yes and no, and no does nothing.
	 */
	@Override
	protected DialogParams getMessageDialogParams(int id) {
		switch (id) {
		case 5: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_not_connection);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 74: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 90: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_caution);
			params.setMessageResId(R.string.message_alert_charge_function);
			params.setNegativeButtonResId(R.string.button_no);
			params.setPositiveButtonResId(R.string.button_yes);
			return params;
		}
		case 87: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_charge_account_deleted);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 88: {
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_error_item_already_owned);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		}
		case 124:
			DialogParams params = new DialogParams();
			params.setTitleResId(R.string.title_caution);
			params.setMessageResId(R.string.description_transfer_change_default_sms_app);
			params.setCancelable(false);
			params.setPositiveButtonResId(R.string.button_close);
			return params;
		default:
			return super.getMessageDialogParams(id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees every result first; a purchase result it claims is not routed by
        // request code.
        if (mBillingHelper != null && mBillingHelper.handleActivityResult(requestCode, resultCode, data) == true) {
        	// 購入のコールバック
        	Log.d(TAG, "");
        } else {
        	switch (requestCode) {
    		case REQUEST_PASSWORD:
    			if (resultCode == RESULT_OK) {
    				// Starts a backup with the password entered in the password screen.
    				startBackup(data.getStringExtra("extra_password"), false);
    			}
    			break;
    		case REQUEST_WIFI_CONFIRM:
    			if (resultCode == RESULT_OK) {
    				// Continuing exports without a password; otherwise Wi-Fi settings open and
    				// mBackupId stays set, so the next charge plan click exports without making a
    				// new backup.
    				if (data.getBooleanExtra("extra_is_continue", false)) {
    					startExportProgress(null, false);
    				} else {
    					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    				}
    			}
    			break;
    		case REQUEST_EXPORT_PROGRESS:
    			if (resultCode == RESULT_CANCELED) {
					// super.finish is called directly, so the SMS default restore in this class's
					// finish does not run on this path.
					super.finish();
    			}
    			break;
    		case REQUEST_GET_MEDIA_SIZE:
    			if (resultCode == RESULT_OK && mBillingHelper != null) {
    				String productId = data.getStringExtra("extra_product_id");
    				// After the size warning is accepted, the same product is bought anyway.
    				startPurchase(productId);
    			}
    			break;
    		case REQUEST_SELECT_PRODUCT:
    			if (resultCode == RESULT_OK && mBillingHelper != null) {
    				
    				SelectProductActivity.Plan plan = data.getParcelableExtra("extra_selected_plan");
    		    	String sku = plan.getPurchasableProduct().getProductId();
    		    	// Any plan that is not all media is recorded as the image and video mode.
    		    	mPurchaseMode = (plan.isAllMedia()) ? "PURCHASE_MODE_ALL_MEDIA" : "PURCHASE_MODE_IMAGE_VIDEO";
    				long exportTargetMediaSize = plan.getExportTargetMediaSize();
    		    	ProductSkuPair pair = mProductMap.get(sku);
    				// Buys directly when the export fits the plan; for example 3 GB against a 5 GB
    				// plan buys at once, while 6 GB opens the size warning with both numbers.
    				if (exportTargetMediaSize <= pair.mProductDto.availableCapacity) {
    					// 必要な容量が有料プランに収まっているなら購入画面へ移行
    					startPurchase(sku);
    				} else {
    					Intent intent = new Intent(context, MediaSizeOverDialogActivity.class);
    					intent.putExtra("extra_product_id", sku);
    					intent.putExtra("extra_media_size", exportTargetMediaSize);
    					intent.putExtra("extra_product_media_uploadable_size", pair.mProductDto.availableCapacity);
    					startActivityForResult(intent, REQUEST_GET_MEDIA_SIZE);
    				}
    			}
    			break;
    		case REQUEST_LOGIN_FOR_PREVIOUS_PURCHASER:
    			// A successful login reloads plans, which in turn refreshes purchases and the
    			// charge state; otherwise only the buttons are refreshed.
    			if (resultCode == RESULT_OK && !isFinishing()) {
    				new ProductListTask().execute();
    			} else {
    				updateButtonStates();
    			}
    			break;
    		case REQUEST_CREATE_CHARGE_ACCOUNT:
    			if (resultCode == RESULT_OK && !isFinishing()) {
    				new ProductListTask().execute();
    			} else if (resultCode == 1 && !isFinishing()) {
    				Intent intent = new Intent(context, ChargeAccountCreateTempDialogActivity.class);
    				intent.putExtra("extra_create_situation", "CREATE_SITUATION_EXPORT");
    				startActivityForResult(intent, REQUEST_CREATE_TEMP_CHARGE_ACCOUNT);
    			} else {
    				updateButtonStates();
    			}
    			break;
    		case REQUEST_CREATE_TEMP_CHARGE_ACCOUNT:
    			updateButtonStates();
    			break;
    		case REQUEST_CHANGE_SMS_APP:
    			// Billing starts only if the switch to this app as default SMS app took effect;
    			// otherwise the screen closes.
    			if (SmsDefaultUtil.isThisAppSmsDefault(context)) {
    				// SMSアプリ変更して帰ってきた場合
	    			showFragmentDialog(R.string.message_please_wait);
	    			runAfterMediaScan(new Runnable() {
	    				@Override
	    				public void run() {
	    					initBilling();
	    				}
	    			});
    			} else {
					finish();
    			}
    			break;
    		case REQUEST_LINE_BACKUP_GUIDANCE: {
    			// After the guidance is accepted, the backup continues exactly as in the paid
    			// branch of the charge plan button.
    			if (resultCode == RESULT_OK) {
    				if (mBackupId == null) {
    					startBackup(null, false);
    				} else {
    					// WifiConfirmを出すかの判断
    					if (!ContextUtils.isWifiConnected(context)) {
    						showWifiConfirm();
    					} else {
    						startExportProgress(null, false);
    					}
    				}
    			}
    			break;
    		}
    		default:
    			super.onActivityResult(requestCode, resultCode, data);
    		}
        }
	}

	private void showWifiConfirm() {
		Intent intent = new Intent(context, WifiConfirmDialogActivity.class);
		startActivityForResult(intent, REQUEST_WIFI_CONFIRM);
	}
	
	/**
	 * In the free state, the charge plan button is shown only when billing is supported and the
	 * free button is usable. In paid states only the free button is disabled, and the charge
	 * button keeps its visibility. Any other state throws. The previous purchaser link shows only
	 * while the model has no charge id.
	 */
	private void updateButtonStates() {
		switch (mMediaSupportState) {
		case MEDIA_SUPPORT_STATE_FREE:
			// IABサービスがsupportedならチャージボタン表示
			if (mBillingHelper != null && mBillingHelper.isBillingSupported()) {
				mChargePlanButton.setVisibility(View.VISIBLE);
			} else {
				mChargePlanButton.setVisibility(View.GONE);
			}
			mFreePlanButton.setEnabled(true);
			break;
		case MEDIA_SUPPORT_STATE_CHARGE_ALL:
		case MEDIA_SUPPORT_STATE_CHARGE_IMAGE:
			mFreePlanButton.setEnabled(false);
			break;
		default:
			throw new IllegalStateException("mMediaSupportState=" + mMediaSupportState);
		}

		if (mModel.hasChargeId()) {
			mPreviousPurchaserLoginText.setVisibility(View.GONE);
		} else {
			mPreviousPurchaserLoginText.setVisibility(View.VISIBLE);
		}
	}

}
