/*
 * Keeps the client-side state for a JS3 Charge account in a private "js3" SharedPreferences file
 * and wraps the Charge API client calls that change it: temporary and signed-in accounts, device
 * ID, GCM token, user token, purchase caches, provisioning IDs and upload settings. Nearly every
 * instance method reads the shared context field, so initialize, isDeviceIdMissing or hasToken
 * must run before any other call, or the context is null. Server calls go through one lazily
 * created JS3ApiClient; whenever a call reports that authentication is required,
 * clearAllChargeData wipes the local Charge keys and the backup schedule and a
 * JS3ChargeAccountDeletedException is thrown. Sign-in and account fetches then call
 * updatePurchasedState, which turns the account's charge list into a cached purchase state that
 * static getters read without an instance.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.result.ItemListResult;
import jp.co.milarix.backup.api.result.IndexResult;
import jp.co.milarix.backup.api.result.ItemResult;
import jp.co.milarix.backup.api.result.PairResult;
import jp.co.milarix.backup.api.result.ServiceResult;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.api.product.CatalogDto;
import jp.co.milarix.backup.api.product.ChargeCreateResult;
import jp.co.milarix.backup.api.product.ChargeDto;
import jp.co.milarix.backup.api.product.ProductDto;
import jp.co.milarix.backup.api.product.ServiceInfoDto;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.billing.Purchase;
import jp.co.milarix.backup.receiver.AutoUploadStarterReceiver;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.StorageUtil;

public class JS3Model {

	// プリファレンス：未ログインChargeアカウントの作成日時
	private static final String PREF_TEMPORARY_CHARGE_ACCOUNT_CREATE_TIME = "prefJS3TempChargeAccountCreatedTime";
	// Chargeアカウントの一時情報は1時間だけ有効
	private static final long TEMP_CHARGE_ACCOUNT_VALID_TIME = 60 * 60 * 1000;

	// プリファレンス：購入したChargeアイテムの購入モードのキャッシュ
	private static final String PREF_CACHE_PURCHASE_MODE = "prefJS3PurchaseInfo";

	/**
	 * Shared by almost every method for preference, resource and file access; set only by
	 * initialize, isDeviceIdMissing and hasToken, never by the constructor.
	 */
	protected Context context;

	/**
	 * Holds the t_backup_schedule table that hasBackupSchedule reads and resetAutoUpload empties.
	 */
	protected final InternalBackupDatabase database;

	/**
	 * Created on first use by getChargeApi with the context current at that moment; closeChargeApi
	 * closes it but leaves the field set.
	 */
	private JS3ApiClient chargeApi;

	/**
	 * Pending GCM token kept in memory by saveToken until save writes it to the preferences.
	 */
	private String gcmToken;

	/**
	 * コンストラクタ
	 */
	public JS3Model() {
		// Only the database is obtained here; the context stays null until one of the
		// context-setting methods is called.
		this.database = BackupDbOpenHelper.getDatabase(true);
	}

	/**
	 * Chargeアカウントの仮のログイン・作成情報（未認証）を保存する。
	 * @param inMailAddress
	 * @param inPassword
	 * @param inSituation
	 */
	private void saveTempChargeAccount(String inMailAddress, String inPassword, String inSituation) {
		// Both values are encrypted with the context before storage, so getTempChargeAccount must
		// decrypt them with BackupUtils.decryptString.
		String mailAddress = BackupUtils.encryptString(context, inMailAddress);
		String password = BackupUtils.encryptString(context, inPassword);
		long currentTime = System.currentTimeMillis();

		// All four keys go into one editor and one commit, so the address, password, time and
		// situation are written together or a PreferenceCommitFailedException is thrown.
		Editor edit = getPreferences(context).edit();
		edit.putString("prefJS3ChargeAccountMailAddress", mailAddress);
		edit.putString("prefJS3ChargeAccountPassword", password);
		edit.putLong(PREF_TEMPORARY_CHARGE_ACCOUNT_CREATE_TIME, currentTime);
		edit.putString("prefJS3TempChargeAccountCreatedSituation", inSituation);

		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * Chargeアカウントの仮のログイン・作成情報（未認証）を返す。
	 * <p>
	 * {@link #TEMP_CHARGE_ACCOUNT_VALID_TIME}で設定された時間が経過すると、情報を削除してnullを返す。
	 * </p>
	 *
	 * @return
	 */
	public TempChargeAccount getTempChargeAccount() {
		SharedPreferences preferences = getPreferences(context);
		// The creation-time key acts as the marker for the whole record; without it the other keys
		// are ignored and null is returned.
		if (preferences.contains(PREF_TEMPORARY_CHARGE_ACCOUNT_CREATE_TIME)) {
			long createTime = preferences.getLong(PREF_TEMPORARY_CHARGE_ACCOUNT_CREATE_TIME, 0);

			// Example: saved at T, the record is returned up to T + 3,600,000 ms and cleared on
			// the first read after that; the comparison is strict, so exactly T + 3,600,000 is
			// still valid.
			if (createTime + TEMP_CHARGE_ACCOUNT_VALID_TIME < System.currentTimeMillis()) {
				// 期限が切れた場合はnullを返却
				clearTempChargeAccount();
				return null;
			}

			String encryptedMailAddress = preferences.getString("prefJS3ChargeAccountMailAddress", "");
			String encriyptedPassword = preferences.getString("prefJS3ChargeAccountPassword", "");
			String mailAddress = BackupUtils.decryptString(context, encryptedMailAddress);
			String password = BackupUtils.decryptString(context, encriyptedPassword);

			// Falls back to "CREATE_SITUATION_EXPORT" when the situation key is missing even
			// though the creation time is present.
			String situation = preferences.getString("prefJS3TempChargeAccountCreatedSituation", "CREATE_SITUATION_EXPORT");

			return new TempChargeAccount(mailAddress, password, situation);
		} else {
			return null;
		}
	}

	/**
	 * 仮のChargeアカウント情報をクリアする。
	 */
	private void clearTempChargeAccount() {
		// Removes the same four keys that saveTempChargeAccount writes; it runs after a login or
		// sign-in and when getTempChargeAccount finds the record expired.
		Editor edit = getPreferences(context).edit();
		edit.remove("prefJS3ChargeAccountMailAddress");
		edit.remove("prefJS3ChargeAccountPassword");
		edit.remove(PREF_TEMPORARY_CHARGE_ACCOUNT_CREATE_TIME);
		edit.remove("prefJS3TempChargeAccountCreatedSituation");
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * ChargeIDを持っているかどうかを返す。
	 * @return
	 */
	public boolean hasChargeId() {
		return getChargeId() != null;
	}

	/**
	 * Chargeアカウントに紐づくChargeIDを返す。
	 * <p>ChargeIDがない場合はnullを返す。</p>
	 * @return
	 */
	public String getChargeId() {
		SharedPreferences preferences = getPreferences(context);
		// Null is the "no Charge ID" signal used by hasChargeId; the key is written only by
		// signInChargeAccount and removed by deleteChargeAccount and clearAllChargeData.
		String chargeId = preferences.getString("pref_JS3ChargeId", null);
		return chargeId;
	}

	/**
	 * ユーザの最終購入モードをプリファレンスに保存する。
	 * @param subscriptionId
	 * @param purchaseMode
	 * @throws PreferenceCommitFailedException プリファレンスへの保存に失敗した場合
	 */
	public void savePurchaseInfo(String subscriptionId, String purchaseMode) {
		final SharedPreferences prefs = getPreferences(context);
		// Stored as one string "subscriptionId,purchaseMode", which getPurchaseMode splits on the
		// last comma.
		if (!prefs.edit().putString(PREF_CACHE_PURCHASE_MODE, subscriptionId + "," + purchaseMode).commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * ユーザの購入モードを取得する。
	 * <p>
	 * プリファレンスに保存されているサブスクリプションIDが引数と一致しない場合、
	 * PURCHASE_MODE_ALL_MEDIAを返す。
	 * </p>
	 *
	 * @param expectedSubscriptionId サブスクリプションID
	 * @return 購入モード
	 */
	public String getPurchaseMode(String expectedSubscriptionId) {
		final SharedPreferences prefs = getPreferences(context);
		String value = prefs.getString(PREF_CACHE_PURCHASE_MODE, null);
		if (value != null) {
			// Splitting on the last comma lets a subscription ID contain commas: "a,b,MODE" with
			// expected ID "a,b" returns "MODE".
			int commaPosition = value.lastIndexOf(',');
			if (value.substring(0, commaPosition).equals(expectedSubscriptionId)) {
				return value.substring(commaPosition + 1);
			}
			// A cached mode that belongs to another subscription is ignored, and the same default
			// is returned as when nothing is cached.
			return "PURCHASE_MODE_ALL_MEDIA";
		}
		return "PURCHASE_MODE_ALL_MEDIA";
	}

	/**
	 * 引数のパスワードが検証に合格するかチェックする。
	 *
	 * <p>
	 * <pre>
	 *  - 8文字以上の英数字
	 * </pre>
	 * </p>
	 *
	 * @param password パスワード
	 * @return 合格した場合は {@code true} 、不合格の場合は {@code false}
	 */
	public static boolean isValidPassword(String password) {
		// matches must cover the whole string: "abc12345" passes, while "abc1234" (7 chars) and
		// "abc 12345" (contains a space) fail; only ASCII letters and digits count.
		return password != null && password.matches("[0-9a-zA-Z]{8,}");
	}

	/**
	 * 引数のメールアドレスが検証に合格するかチェックする。
	 *
	 * @param mailAddress メールアドレス
	 * @return 合格した場合は {@code true} 、不合格の場合は {@code false}
	 */
	public static boolean isValidMailAddress(String mailAddress) {
		return mailAddress != null
				&& mailAddress.matches("^[a-zA-Z0-9][a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$");
	}

	/**
	 * 引数のショートIDが検証に合格するかチェックする。
	 *
	 * @param shortId ショートID
	 * @return 合格した場合は {@code true} 、不合格の場合は {@code false}
	 */
	public static boolean isValidShortId(String shortId) {
		// Whole-string match of 4 to 16 ASCII letters or digits: "abcd" passes, "abc" and a
		// 17-character ID fail.
		return shortId != null
				&& shortId.matches("[0-9a-zA-Z]{4,16}");
	}

	/**
	 * コンテキストを保持し、端末IDが保存されていないかどうかを返す。
	 */
	public boolean isDeviceIdMissing(Context context) {
		// Besides answering, this stores the context, so it can be the first call made on a new
		// model.
		this.context = context;

		SharedPreferences pref = getPreferences(context);
		return pref.getString("prefJS3DeviceId", null) == null;
	}

	/**
	 * コンテキストを保持する。
	 */
	public void initialize(Context context) {
		// Must run before most other instance methods, because they all read this.context.
		this.context = context;
	}

	/**
	 * The user's token on the JS3 server (the user token), or null when there is none.
	 */
	public String getAuthToken() {
		UserTokenInfo info = getUserTokenInfo();
		return info == null ? null : info.token;
	}

	public boolean isFlaggedTrue(String value) {
		// True only when the value ends in ",true", the lowercase string of Boolean.TRUE: "x,true"
		// passes, "x,TRUE" and "true" without a comma fail.
		return value.endsWith("," + Boolean.TRUE);
	}

	public static SharedPreferences getPreferences(Context context) {
		// Every preference key of this class lives in the one private "js3" file; the static form
		// lets the static helpers reach it without an instance.
		return context.getSharedPreferences("js3", Context.MODE_PRIVATE);
	}

	/**
	 * 端末の登録を行う。
	 * @throws IOException ネットワークエラーが発生した場合
	 */
	public void registerDevice(String token) throws IOException {
		// Registers only once: when a device ID is already stored, no request is made and the
		// token argument is not sent.
		if (getDeviceId() == null) {
			Locale currentLocale = Locale.getDefault();
			// Builds "language-country", for example "ja" and "JP" give "ja-JP"; an empty country
			// gives a trailing hyphen such as "ja-".
			final String locale = String.format("%s-%s",
					currentLocale.getLanguage(), currentLocale.getCountry());
			final String deviceId = getChargeApi().fetchDeviceId(
					Build.MODEL, 1,
					locale, token);

			// The ID returned by the server is stored synchronously, so getDeviceId sees it as
			// soon as this method returns.
			if (!getPreferences(context).edit()
					.putString("prefJS3DeviceId", deviceId)
					.commit()) {
				throw new PreferenceCommitFailedException();
			}
		}
	}

	/**
	 * GCM登録の成否を保存する。
	 */
	public static void updateRegistration(Context context, boolean registered) {
		// Static, so callers holding only a Context can record the GCM registration result; a
		// failed commit throws instead of being ignored.
		if (!getPreferences(context).edit().putBoolean("prefJS3GcmRegistered", registered).commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * GCMトークンが保存済みかどうか。
	 */
	public boolean hasToken(Context context) {
		// Like isDeviceIdMissing, this also stores the context as a side effect.
		this.context = context;
		return getPreferences(context).getString("prefJS3GcmToken", null) != null;
	}

	/**
	 * 新しいGCMトークンをサーバーの端末情報に送る。端末がまだ登録されていなければ、サーバーに更新する
	 * 端末情報はないので送らない。
	 */
	public void updateToken(String token) throws IOException {
		// With no device ID stored there is no server-side device to update, so the call returns
		// without sending anything.
		if (getDeviceId() == null) {
			return;
		}
		Locale currentLocale = Locale.getDefault();
		// Uses a separately constructed JS3Client rather than the cached chargeApi, with the same
		// model and locale format as registerDevice.
		new JS3Client(context).accountUpdate(getDeviceId(), Build.MODEL, 1,
				String.format("%s-%s", currentLocale.getLanguage(), currentLocale.getCountry()), token);
	}

	/**
	 * GCMトークンを保存対象にする。save で書き込まれる。
	 */
	public void saveToken(String token) {
		// Only buffers the token; nothing is persisted until save is called.
		this.gcmToken = token;
	}

	public void save() {
		// Writes whatever saveToken buffered; if saveToken was never called the value is null, and
		// putString with null removes the key, so hasToken then reports false.
		if (!getPreferences(context).edit().putString("prefJS3GcmToken", gcmToken).commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * 仮のアカウント作成を行う。
	 * <p>
	 * 成功の場合は、仮作成されたアカウントの情報を一時情報としてプリファレンスに保存する。
	 * (getTempChargeAccountメソッドで取得可能)
	 * これには、メールアドレス、パスワード、作成日時などが含まれる。
	 * <p>
	 *
	 * @param mailAddress
	 * @param password
	 * @param inSituation
	 * @throws IOException
	 */
	public void createChargeAccount(String mailAddress, String password, String inSituation) throws IOException {
		// Only the SHA-256 hex of the password is sent to the server, while the plain password is
		// what gets encrypted into the temporary record below.
		String hashedPassword = hashSha256(password);
		Locale currentLocale = Locale.getDefault();
		final String locale = String.format("%s-%s",
				currentLocale.getLanguage(), currentLocale.getCountry());
		getChargeApi().createTempAccount(mailAddress, hashedPassword, 1, locale);
		// The temporary record is saved only after the server call returns; when it throws,
		// nothing is stored locally.
		saveTempChargeAccount(mailAddress, password, inSituation);
	}

	/**
	 * 既存のChargeアカウントに対してログインする。
	 *
	 * @param mailAddress
	 * @param password
	 * @return short_id
	 * @throws IOException
	 */
	public String loginChargeAccount(String mailAddress, String password) throws IOException {
		// The password is hashed the same way as at creation, so the server compares equal hex
		// strings.
		password = hashSha256(password);
		String shortId = getChargeApi().createAccount(getDeviceId(),
				mailAddress, password, "100");
		// Any temporary account record is dropped once the server has accepted the login.
		clearTempChargeAccount();
		return shortId;
	}

	/**
	 * 仮のChargeアカウントの認証を行う。
	 * <p>
	 * 成功した場合は、ChargeIdとログインしたメールアドレスを保存し、仮作成されたアカウント情報を削除する。
	 * </p>
	 *
	 * @throws IOException
	 */
	public ChargeCreateResult signInChargeAccount(String mailAddress, String password, String inSituation, List<JS3ApiClient.ServiceId> serviceIdList) throws IOException {
		// Steps run in order: server login, one commit of the Charge ID and encrypted address,
		// clearing of the temporary record, then a refresh of the purchase state.
		password = hashSha256(password);
		final String timeZone = TimeZone.getDefault().getID();
		ChargeCreateResult result = getChargeApi().login(
				getDeviceId(), mailAddress, password, timeZone, inSituation, serviceIdList);

		String encryptedMailAddress = BackupUtils.encryptString(context, mailAddress);

		// Charge ID and address share one commit; if it fails the exception is thrown before the
		// temporary record is cleared, so that record survives.
		final Editor editor = getPreferences(context).edit();
		editor.putString("pref_JS3ChargeId", result.chargeId);
		editor.putString("prefJS3LoggedInChargeAccountMailAddress", encryptedMailAddress);
		if (!editor.commit()) {
			// コミットに失敗
			throw new PreferenceCommitFailedException();
		}
		clearTempChargeAccount();

		// This needs the Charge ID just committed, because updatePurchasedState loads the charge
		// list with getChargeId.
		updatePurchasedState(result.expired);

		return result;
	}

	/**
	 * Chargeアカウントの削除を行う。
	 *
	 * @throws JS3ChargeAccountDeletedException ChargeIdが無効になっている場合
	 * @throws IOException APIリクエスト中に入出力エラーが発生した場合
	 */
	public void deleteChargeAccount() throws IOException, JS3ChargeAccountDeletedException {
		try {
			// The local keys are removed only after the server delete returns; a network error
			// leaves everything in place.
			getChargeApi().deleteAccount(getDeviceId(), getChargeId());

			final Editor edit = getPreferences(context).edit();
			edit.remove("pref_JS3ChargeId");
			// アップロード情報をクリアする
			edit.remove("prefJS3Uploaded");
			edit.remove("prefJS3UserToken");
			edit.remove("prefJS3ExportedByChargeMode");
			edit.remove("prefJS3MediaSizeOver");
			// ログインアカウント
			edit.remove("prefJS3LoggedInChargeAccountMailAddress");
			// 購入プラン（キャッシュ）
			edit.remove("prefJS3CachePurchasedPlanName");
			edit.remove("prefJS3CachePurchaseDExpirationDate");
			// サブスク状況（キャッシュ）
			edit.remove("prefJs3PurchasedState");
			edit.remove("prefJs3PurchasedStateExpired");
			if (!edit.commit()) {
				throw new PreferenceCommitFailedException();
			}

			// Removing the account also empties the backup schedule and restarts the scheduling
			// components through resetAutoUpload.
			resetAutoUpload();
		} catch (JS3AuthRequiredException e) {
			// An auth-required reply means the account is already unusable, so local data is wiped
			// in the same way before the exception is wrapped.
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
	}

	/**
	 * Chargeのメールアドレスを変更する。
	 *
	 *
	 * @param mailAddress
	 * @throws IOException
	 */
	public void updateMailAddress(String mailAddress) throws IOException {
		// registerDevice(null) ensures a device ID exists before it is sent; an already registered
		// device is left untouched.
		registerDevice(null);
		getChargeApi().requestPasswordReissue(getDeviceId(), mailAddress);
	}

	/**
	 * アドレスとパスワードを変更する。
	 *
	 * @param mailAddress
	 * @throws IOException
	 */
	public void updateMailAndPassword(String mailAddress, String password) throws IOException {
		// The password is hashed before the device is registered, and both happen before the
		// server request.
		password = hashSha256(password);
		registerDevice(null);
		getChargeApi().reissuePassword(getDeviceId(), mailAddress, password);
	}

	/**
	 * パスワードの変更を行う。
	 * @param password 新しいパスワード
	 * @throws IOException
	 * @throws JS3ChargeAccountDeletedException
	 */
	public void changePassword(String password) throws IOException, JS3ChargeAccountDeletedException {
		try {
			// Only the password slot of updateAccount is filled; the other nulls leave those
			// fields out of this call.
			password = hashSha256(password);
			getChargeApi().updateAccount(
					getDeviceId(), getChargeId(), null, password, null);
		} catch (JS3AuthRequiredException e) {
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
	}

	/**
	 * Chargeアカウントのメールアドレス変更を行う。
	 *
	 * @param mailAddress 新しいメールアドレス
	 * @throws IOException
	 * @throws JS3ChargeAccountDeletedException
	 */
	public void changeMailAddress(String mailAddress) throws IOException, JS3ChargeAccountDeletedException {
		try {
			getChargeApi().updateAccount(
					getDeviceId(), getChargeId(), null, null, mailAddress);
		} catch (JS3AuthRequiredException e) {
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
	}

	/**
	 * 購入したサブスクリプションを、JS3ChargeとしてChargeのリソースに登録する。
	 *　
	 * @param purchase     登録前のサブスクリプション課金情報
	 * @param productType  課金対象のプロダクト種別
	 * @return Chargeの登録情報
	 */
	public ChargeDto createCharge(Purchase purchase, int productType) throws FailedToCreateChargeException, JS3ChargeAccountDeletedException {
		// Fields the server fills are sent as null or 0, and only the order ID, package name and
		// product ID come from the purchase.
		ChargeDto charge = new ChargeDto();
		charge.id = null;
		charge.orderId = purchase.getOrderId(); //orderID
		charge.accountId = null;
		charge.deviceId = null;
		charge.packageName = purchase.getPackageName(); // packageName
		charge.purchaseTime = null;
		charge.startTime = null;
		charge.endTime = null;
		charge.purchaseState = 0;
		charge.productId = purchase.getProductId(); // productId
		charge.status = 0;

		charge.period = 0;

		charge.platform = 1;
		charge.productType = productType;
		charge.note = "";

		// The purchase token travels as a separate argument, not inside the ChargeDto.
		PairResult result = getChargeApi().createCharge(
				getDeviceId(), getChargeId(), charge, purchase.getPurchaseToken());
		// Every reply except 200 ends in an exception; 401 alone wipes local Charge data first and
		// throws JS3ChargeAccountDeletedException instead of FailedToCreateChargeException.
		switch (result.getIndex()) {
			case 200:
				return result.getProduct();
			case 403:
			case 406:
				throw new FailedToCreateChargeException();
			case 400:
				throw new FailedToCreateChargeException();
			case 401:
				clearAllChargeData();
				throw new JS3ChargeAccountDeletedException();
			default:
				throw new FailedToCreateChargeException();
		}
	}

	/**
	 * Chargeデータを取得する。
	 *
	 * @param deviceId     デバイスID
	 * @param chargeId     ChargeID
	 * @param productType  課金対象のプロダクト種別
	 * @return Chargeの登録情報
	 */
	public ChargeDto getChargeInfo(String deviceId, String chargeId, int productType) throws FailedToChargeInfoException, NetworkIOException, UnexpectedException {
		final ItemResult result = getChargeApi().fetchChargeInfo(
				deviceId, chargeId, 1, productType);
		// 200 returns the product and 204 returns null, so callers must treat null as "no charge";
		// any other code throws FailedToChargeInfoException.
		switch (result.getCount()) {
			case 200:
				return result.getProduct();
			case 204:
				return null;
			case 400:
			default:
				throw new FailedToChargeInfoException();
		}
	}

	/**
	 * このアカウントのChargeリストを取得する。
	 *
	 * @return List<ChargeDto>
	 * @throws FailedToChargeListException APIリクエストに失敗した場合
	 */
	public List<ChargeDto> getChargeList() throws NetworkIOException, UnexpectedException, FailedToChargeListException, JS3ChargeAccountDeletedException {
		ItemListResult result = getChargeApi().fetchChargeList(getDeviceId(), getChargeId());
		// A 401 clears all local Charge data before throwing, so callers receiving
		// JS3ChargeAccountDeletedException need not clear anything themselves.
		switch (result.getCount()) {
			case 400:
				throw new FailedToChargeListException();
			case 200:
				return result.getItems();
			case 401:
				// 認証エラーの場合
				// Chargeアカウントが無効になっている
				clearAllChargeData();
				throw new JS3ChargeAccountDeletedException();
			default:
				throw new FailedToChargeListException();
		}
	}

	/**
	 * チャージの状態を更新する。
	 * <p>400が返った場合のみ失敗とする。</p>
	 *
	 * @param chargeItemId チャージのアイテム番号
	 * @param token ユーザーチャージ用トークン
	 * @param chargeStatus ステータス
	 */
	public void updateChargeStatus(long chargeItemId, String token, int chargeStatus) throws FailedToUpdateChargeException {
		// Only 400 counts as failure; 200 and any other code, for example 500, return normally.
		IndexResult result = getChargeApi().updateCharge(
				chargeItemId, token, 4, 2, 1, 1, chargeStatus);
		switch (result.getTotal()) {
			case 200:
				return;
			case 400:
				throw new FailedToUpdateChargeException();
			default:
				return;
		}
	}

	/**
	 * チャージの状態を更新する。
	 * <p>400が返った場合のみ失敗とする。</p>
	 *
	 * @param chargeItemId チャージのアイテム番号
	 * @param token ユーザーチャージ用トークン
	 * @param option 現在選択しているオプション
	 */
	public void updateChargeOptions(long chargeItemId, String token, int propertyName, int option) throws FailedToUpdateChargeException {
		// Same call shape as updateChargeStatus except that the caller supplies the property
		// argument, and the same rule applies that only 400 fails.
		IndexResult result = getChargeApi().updateCharge(
				chargeItemId, token, propertyName, 2, 1, 1, option);
		switch (result.getTotal()) {
			case 200:
				return;
			case 400:
				throw new FailedToUpdateChargeException();
			default:
				return;
		}
	}

	/**
	 * ChargeAPIクライントをクローズする
	 */
	public void closeChargeApi() {
		// Safe to call when no client was ever created; the closed client stays in the field and
		// getChargeApi keeps returning it.
		if (chargeApi != null) {
			chargeApi.close();
		}
	}

	public String getDeviceId() {
		// Null until registerDevice has stored an ID; many API calls here pass this value without
		// checking it.
		final SharedPreferences prefs = getPreferences(context);
		return prefs.getString("prefJS3DeviceId", null);
	}

	/**
	 * ユーザートークンを取得する。
	 *
	 * @return ユーザートークン
	 */
	public UserTokenInfo getUserTokenInfo() {
		final SharedPreferences prefs = getPreferences(context);
		// A stored but empty token is treated the same as no token, so an empty string never
		// reaches the server.
		if (prefs.contains("prefJS3UserToken") && !TextUtils.isEmpty(prefs.getString("prefJS3UserToken", null))) {
			final String token = prefs.getString("prefJS3UserToken", null);
			final boolean exportedByChargeMode
					= prefs.getBoolean("prefJS3ExportedByChargeMode", false);
			final boolean mediaSizeOver =
					prefs.getBoolean("prefJS3MediaSizeOver", false);
			return new UserTokenInfo(token, exportedByChargeMode, mediaSizeOver);
		} else {
			return null;
		}
	}

	/**
	 * ユーザートークンをクリアする。
	 */
	protected void clearUserToken() {
		// Removes the token together with both of its flags so that a stale flag cannot attach to
		// a later token.
		final Editor edit = getPreferences(context).edit();
		edit.remove("prefJS3UserToken");
		edit.remove("prefJS3ExportedByChargeMode");
		edit.remove("prefJS3MediaSizeOver");
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * ユーザートークンを保存する。
	 *
	 * @param userToken ユーザートークン
	 * @param byChargeMode Chargeから作成されたユーザートークンかどうか
	 */
	public void saveUserToken(String userToken, boolean byChargeMode) {
		final Editor edit = getPreferences(context).edit();
		edit.putString("prefJS3UserToken", userToken);
		edit.putBoolean("prefJS3ExportedByChargeMode", byChargeMode);
		// Saving a new token always resets mediaSizeOver, so markMediaSizeOver must be called
		// after saveUserToken to take effect.
		edit.putBoolean("prefJS3MediaSizeOver", false);
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * メディアがサイズオーバーであったことをプリファレンスに保存する。
	 * @throws PreferenceCommitFailedException プリファレンスへの保存に失敗した場合
	 */
	public void markMediaSizeOver() {
		// Sets only the flag; getUserTokenInfo shows it only while a non-empty token is also
		// stored.
		final Editor edit = getPreferences(context).edit();
		edit.putBoolean("prefJS3MediaSizeOver", true);
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * JS3APIクライントを生成し、取得する。
	 *
	 * @return Chargeと通信するためのAPIクライアント
	 */
	public JS3ApiClient getChargeApi() {
		// Lazy creation means the client captures whichever context is set at its first use.
		if (chargeApi == null) {
			chargeApi = new JS3ApiClient(context);
		}
		return chargeApi;
	}

	/**
	 * QRコードのファイルを返す。
	 * @return QRコードのファイル
	 */
	public File getQrResultFile() {
		// Resolves the name in the app's private files directory; the file is not created here.
		return context.getFileStreamPath("qr_result.png");
	}

	/**
	 * JS3のバックアップ格納ディレクトリを返す。
	 * @return JS3のバックアップ格納ディレクトリ
	 */
	public File getJs3Directory() {
		File file = BackupUtils.getAppDataZipFile(12, "js3");
		return file;
	}

	/**
	 * 十分な空き容量があるかどうかを返す。
	 * @return 空き容量が十分ある場合はtrue、ないばあいはfalse
	 */
	public boolean hasEnoughStorage() {
		// Both the backup storage and internal storage must each have strictly more than 2,097,152
		// bytes free; a single insufficient one fails the check.
		long storageAvailable = StorageUtil.getStorageSizes(BackupUtils.getStorageDir(12)).second;
		long internalAvailable = StorageUtil.getInternalAvailableBytes();
		// 2MB以上空き容量があるかのチェック
		return storageAvailable > 2097152L && internalAvailable > 2097152L;
	}

	/**
	 * Chargeへのアップロードが完了したかどうかを返す。
	 * @return Chargeへのアップロードが完了した場合はtrue、ないばあいはfalse
	 */
	public boolean isUploaded() {
		// Defaults to false, and clearAllChargeData and deleteChargeAccount remove the flag, which
		// returns it to false.
		boolean uploaded = getPreferences(context).getBoolean("prefJS3Uploaded", false);
		return uploaded;
	}

	/**
	 * Chargeへのアップロードが完了したことをプリファレンスに保存する。
	 * @throws PreferenceCommitFailedException プリファレンスへの保存に失敗した場合
	 */
	public void markUploaded() {
		if (!getPreferences(context).edit().putBoolean("prefJS3Uploaded", true).commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * 保留状態のCharge処理を続行する。
	 * @return 続行に成功した場合はtrue、できなかった場合はfalse
	 * @throws IOException ネットワークエラーが発生した場合
	 * @throws JS3ChargeAccountDeletedException Chargeアカウントが削除された場合
	 */
	public boolean uploadPendingCharge() throws IOException, JS3ChargeAccountDeletedException {
		try {
			// Returns false without any server call when there is no usable user token.
			UserTokenInfo userTokenInfo = getUserTokenInfo();
			if (userTokenInfo == null) {
				return false;
			}

			// 保存しているユーザートークンをChargeに送る
			JS3ApiClient api = getChargeApi();
			// A transaction key is fetched first and passed to deleteData, which deletes the data
			// uploaded under the token. The charge ID is sent only when the token was created in
			// charge mode.
			long reqToken = api.fetchTransactionKey(getDeviceId());
			// The charge ID is sent only for tokens saved in charge mode; otherwise null goes in
			// its place.
			api.deleteData(reqToken, getDeviceId(), null, userTokenInfo.token,
					userTokenInfo.exportedByChargeMode ? getChargeId() : null);

			// 送信済みのユーザートークンを破棄
			clearUserToken();
		} catch (JS3AuthRequiredException e) {
			// 認証に失敗した場合はChargeを破棄
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
		// True is reached only after the server call succeeded and the token was cleared.
		return true;
	}

	/**
	 * 文字列のリソースデータを返す。
	 * @param resId リソースID
	 * @return 文字列リソースデータ
	 */
	protected String getString2(int resId) {
		return context.getString(resId);
	}

	/**
	 * 文字列をSHA-256にハッシュ化する。
	 *
	 * @param text ハッシュ化する文字列
	 * @return ハッシュ化された文字列
	 */
	protected static String hashSha256(String text) {
		try {
			// SHA-256 is a standard algorithm on the platform, so the catch below is not expected
			// to run.
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that encoding.
			md.update(text.getBytes());
			final byte[] mdbytes = md.digest();

			final StringBuilder result = new StringBuilder();
			for (final byte b : mdbytes) {
				// Each of the 32 digest bytes becomes two lowercase hex digits, giving 64
				// characters; a byte of -1 prints as "ff" because Formatter treats a negative byte
				// as unsigned.
				result.append(String.format("%02x", b));
			}

			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			// 起きない
			throw new RuntimeException(e);
		}
	}

	/**
	 * 認証失敗し、Chargeデータを全て消す。
	 */
	protected void clearAllChargeData() {
		// Removes the same keys as deleteChargeAccount; the device ID, GCM token, provisioning IDs
		// and upload settings stay.
		Editor edit = getPreferences(context).edit();
		edit.remove("pref_JS3ChargeId");
		// アップロード情報をクリアする
		edit.remove("prefJS3Uploaded");
		edit.remove("prefJS3UserToken");
		edit.remove("prefJS3ExportedByChargeMode");
		edit.remove("prefJS3MediaSizeOver");
		// ログインアカウント
		edit.remove("prefJS3LoggedInChargeAccountMailAddress");
		// 購入プラン（キャッシュ）
		edit.remove("prefJS3CachePurchasedPlanName");
		edit.remove("prefJS3CachePurchaseDExpirationDate");
		// サブスク状況（キャッシュ）
		edit.remove("prefJs3PurchasedState");
		edit.remove("prefJs3PurchasedStateExpired");
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
		// After the commit succeeds, the backup schedule is emptied and the scheduling components
		// are notified.
		resetAutoUpload();
	}

	/**
	 * ユーザーが購入可能な商品を取得する。
	 * @param purchasableProductType 購入可能なプロダクト
	 * @return 購入可能商品
	 * @throws IOException ネットワークIO時にエラーが発生した場合
	 */
	public List<ProductDto> getPurchasableItems(Integer purchasableProductType)
			throws IOException {

		// getOptionItems makes the same call and differs only in the second argument, 2 there and
		// 1 here.
		List<ProductDto> datas = getChargeApi().fetchProductList(
				null, 1, purchasableProductType);
		return datas;
	}

	/**
	 * ユーザーが購入可能なオプション商品を取得する。
	 * @param productType
	 * @return
	 * @throws IOException
	 */
	public List<ProductDto> getOptionItems(Integer productType)
			throws IOException {

		List<ProductDto> data = getChargeApi().fetchProductList(
				null, 2, productType);
		return data;
	}

	/**
	 * Chargeのログイン後のメールアドレスを取得する。
	 * @return Chargeアカウントのメールアドレス
	 */
	public String getLoggedInMailAddress() {
		String encryptedMailAddress = getPreferences(context)
				.getString("prefJS3LoggedInChargeAccountMailAddress", null);
		// Reads the key without checking for it; getSavedChargeAccount checks for the key first
		// and only then calls this method.
		return BackupUtils.decryptString(context, encryptedMailAddress);
	}

	/**
	 * 以前ログインしたChargeアカウントのメールアドレスを返す。保存されていなければnull。
	 */
	public String getSavedChargeAccount() {
		if (!getPreferences(context).contains("prefJS3LoggedInChargeAccountMailAddress")) {
			return null;
		}
		return getLoggedInMailAddress();
	}

	/**
	 * 自動アップロードの設定をChargeアカウントに送る。
	 * @throws JS3ChargeAccountDeletedException Chargeアカウントが無効になっている場合
	 */
	public void saveAutoSetting(String autoSetting) throws IOException, JS3ChargeAccountDeletedException {
		try {
			// An auth-required reply is handled as in the other account calls: local data is wiped
			// and JS3ChargeAccountDeletedException is thrown.
			getChargeApi().updateAccount(getDeviceId(), getChargeId(), null, null, autoSetting);
		} catch (JS3AuthRequiredException e) {
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
	}

	/**
	 * Chargeプランの名前を返す。
	 * @return Chargeプランの名前
	 */
	public String getPurchasedPlanName() {
		// With no cached plan, the label_none_charge string resource is returned instead of null.
		return getPreferences(context)
				.getString("prefJS3CachePurchasedPlanName",
						getString2(R.string.label_none_charge));
	}

	/**
	 * Chargeプランの有効期限を返す。
	 * @return Chargeプランの有効期限
	 */
	public String getPurchaseExpirationText() {
		long expirationTime = getPreferences(context).getLong(
				"prefJS3CachePurchaseDExpirationDate", Long.MIN_VALUE);

		// Long.MIN_VALUE marks "no expiration saved"; savePurchasedPlan stores a real time, so any
		// other value is formatted as a date.
		if (expirationTime == Long.MIN_VALUE) {
			return getString2(R.string.label_none);
		} else {
			return "" + BackupUtils.formatDate(expirationTime,
					getString2(R.string.format_date_yyyy_MM_dd));
		}
	}

	/**
	 * Chargeプランの保存を行う。
	 * <p>
	 * 購入したChargeプランのキャッシュをプリファレンスに保存する。
	 * <p/>
	 *
	 * @param productName Chargeプランの名前
	 * @param expirationTime Chargeプランの有効期限
	 */
	public void savePurchasedPlan(String productName, long expirationTime) {
		// Name and expiration share one commit so the two cached values stay in step.
		final Editor edit = getPreferences(context).edit();
		edit.putString("prefJS3CachePurchasedPlanName", productName);
		edit.putLong("prefJS3CachePurchaseDExpirationDate", expirationTime);
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * Chargeプランのクリアを行う。
	 * <p>
	 * 購入したChargeプランのキャッシュをプリファレンスから全てクリアする。
	 * <p/>
	 */
	public void clearPurchasedPlan() {
		final Editor edit = getPreferences(context).edit();
		edit.remove("prefJS3CachePurchasedPlanName");
		edit.remove("prefJS3CachePurchaseDExpirationDate");
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	public ProductChargeMap getProductChargeMap()
			throws NetworkIOException, UnexpectedException,
			FailedToChargeListException, JS3ChargeAccountDeletedException {
		// One charge per product type survives: when two active charges share a type, the later
		// one in the list replaces the earlier.
		ProductChargeMap map = new ProductChargeMap();
		for (ChargeDto charge : getChargeList()) {
			// Charges whose status is not 0 are skipped and never appear in the map.
			if (charge.status == 0) {
				if (charge.productType == 1
						|| charge.productType == 2
						|| charge.productType == 3) {
					map.putCharge(charge.productType, charge);
				} else {
					// A status-0 charge of any type other than 1, 2 or 3 aborts the whole build;
					// updatePurchasedState does not catch this exception.
					throw new IllegalStateException("productType=" + charge.productType);
				}
			}
		}
		return map;
	}

	/**
	 * Chargeアカウントを取得する。
	 *
	 * @return
	 * @throws IOException
	 * @throws JS3ChargeAccountDeletedException
	 */
	public ChargeCreateResult fetchChargeAccount() throws IOException,
			JS3ChargeAccountDeletedException {
		try {
			// A successful fetch also refreshes the cached purchase state with the returned
			// expired value.
			ChargeCreateResult result = getChargeApi().fetchAccount(getDeviceId(), getChargeId());

			updatePurchasedState(result.expired);

			return result;
		} catch (JS3AuthRequiredException e) {
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
	}

	/**
	 * JS3の定期的バックアップの登録が行われているかどうかを返す。
	 *
	 * @return 登録が行われている場合はtrue,ないばあいはfalse
	 */
	public boolean hasBackupSchedule() {
		Cursor cursor = null;
		try {
			// Queries every row and column with no filter; only the existence of a first row
			// matters.
			cursor = database.getReadableDatabase().query(
					"t_backup_schedule", null, null, null, null, null, null);
			// True when the table holds at least one row, false when it is empty; the cursor is
			// closed in finally on both paths.
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 定期的アップロードの設定をリセットする。
	 */
	public void resetAutoUpload() {
		// Deletes every schedule row with no where clause before the preference flags are reset.
		database.getWritableDatabase().delete("t_backup_schedule", null, null);

		final Editor edit = getPreferences(context).edit();
		edit.putBoolean("prefJS3IsEasyAutoUpload", false);
		// -1 is the value written for "no backup ID" when the easy auto-upload flag is turned off.
		edit.putLong("prefJS3EasyAutoUploadBackupId", -1);
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}

		// 自動アップロードの開始レシーバーに通知する
		Intent intent = new Intent(context, AutoUploadStarterReceiver.class);
		// The broadcast and the service start come after the commit, so a failed commit throws
		// before either one runs.
		context.sendBroadcast(intent);

		// スケジュールサービスの起動
		ContextCompat.startForegroundService(
				context, new Intent(context, ScheduleService.class)
		);
	}

	public long getBackupResultInsertTime() {
		// Long.MIN_VALUE comes back when no insert time has been written under this key.
		return getPreferences(context)
				.getLong("JS3BackupResultModel_prefInsertDateTime", Long.MIN_VALUE);
	}

	/**
	 * 定期的アップロードの設定コードを頻度に変換する。
	 *
	 * @param autoSetting 定期的アップロードの設定コード
	 * @return 頻度（使用しない場合はnull）
	 */
	public static Integer toAutoSettingFrequency(String autoSetting) {
		// Codes "100", "200" and "201" give null; "101" and "202"/"203" give 4; an unknown code
		// throws, and a null argument throws NullPointerException from the string switch.
		switch (autoSetting) {
			case "100":
				return null;
			case "101":
				return 4;
			case "102":
				return 5;
			case "103":
				return 6;
			case "200":
			case "201":
				return null;
			case "202":
			case "203":
				return 4;
			default:
				throw new IllegalStateException("autoSetting=" + autoSetting);
		}
	}

	/**
	 * 定期的アップロードの設定コードを取得する。
	 *
	 * @param freq 定期的アップロードの設定
	 * @return 定期的アップロードの設定に対してユニーク
	 */
	public static String toAutoSettingCode(Integer freq) {
		// Inverse of toAutoSettingFrequency only for codes 100 to 103: "202" maps to 4, and 4 maps
		// back to "101", not "202".
		if (freq == null) {
			return "100";
		} else {
			switch (freq) {
				case 4:
					return "101";
				case 5:
					return "102";
				case 6:
					return "103";
				default:
					throw new IllegalArgumentException("freq=" + freq);
			}
		}
	}

	/**
	 * 画像圧縮のフラグを設定する。
	 * @param imageCompression
	 */
	public void setImageCompression(boolean imageCompression) {
		final Editor edit = getPreferences(context).edit();
		edit.putBoolean("prefJS3CompressionImage", imageCompression);
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * 画像圧縮のフラグを取得する。
	 * @return 画像圧縮のフラグ
	 */
	public boolean isImageCompression() {
		SharedPreferences preferences = getPreferences(context);
		boolean imageCompression = preferences.getBoolean("prefJS3CompressionImage", false);
		return imageCompression;
	}

	/**
	 * Wifi環境のみアップロードのフラグを設定する。
	 *
	 * @param enableUploadOnlyWifi 有効な場合はtrue、無効の場合はfalse
	 */
	public void setUploadOnlyWifi(boolean enableUploadOnlyWifi) {
		final Editor edit = getPreferences(context).edit();
		edit.putBoolean("prefJS3EnableUploadOnlyWifi", enableUploadOnlyWifi);
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * Wifi環境のみアップロードのフラグを取得する。
	 * @return Wifi環境のみのアップロードのフラグ
	 */
	public boolean isUploadOnlyWifi() {
		SharedPreferences preferences = getPreferences(context);
		// This flag defaults to true, while the charging and roaming flags below default to false.
		boolean enableUploadOnlyWifi = preferences.getBoolean("prefJS3EnableUploadOnlyWifi", true);
		return enableUploadOnlyWifi;
	}

	/**
	 * 充電している時のみアップロードするフラグを設定する。
	 * @param onlyCharging
	 */
	public void setUploadOnlyCharging(boolean onlyCharging) {
		final Editor edit = getPreferences(context).edit();
		edit.putBoolean("prefJS3EnableUploadOnlyCharging", onlyCharging);
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * 充電している時のみアップロードするフラグを取得する。
	 * @return 充電している時のみアップロードするフラグ
	 */
	public boolean isUploadOnlyCharging() {
		SharedPreferences preferences = getPreferences(context);
		boolean enableUploadOnlyCharging = preferences.getBoolean("prefJS3EnableUploadOnlyCharging", false);
		return enableUploadOnlyCharging;
	}

	/**
	 * ローミング時でもアップロードするフラグを設定する。
	 * @param uploadAlsoRoaming
	 */
	public void setUploadAlsoRoaming(boolean uploadAlsoRoaming) {
		final Editor edit = getPreferences(context).edit();
		edit.putBoolean("prefJS3EnableUploadAlsoRoaming", uploadAlsoRoaming);
		if (!edit.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}

	/**
	 * ローミング時でもアップロードするフラグを取得する。
	 * @return ローミング時でもアップロードするフラグ
	 */
	public boolean isUploadAlsoRoaming() {
		SharedPreferences preferences = getPreferences(context);
		boolean uploadAlsoRoaming = preferences.getBoolean("prefJS3EnableUploadAlsoRoaming", false);
		return uploadAlsoRoaming;
	}

	/**
	 * Chargeへのファイルアップロードを行う。
	 * @param uploadFile アップロードするファイル
	 * @param fileOffset ファイルオフセット
	 * @param fileSize ファイルサイズ
	 * @param callback JS3のID提供コールバック
	 * @throws IOException ネットワークIO時にエラーが発生した場合
	 */
	public void uploadFile(File uploadFile, long fileOffset, long fileSize,
		JS3IdCallback callback) throws IOException {
		getChargeApi().downloadMediaView(
			uploadFile, fileOffset, fileSize, callback);
	}

	/**
	 * Chargeのアイテム番号をサーバーに反映する。
	 * @param newChargeItemId Chargeのアイテム番号
	 */
	public void updateChargeItemId(long newChargeItemId)
			throws IOException, JS3ChargeAccountDeletedException {
		try {
			getChargeApi().deleteMedia(getDeviceId(), getChargeId(), newChargeItemId);
		} catch (JS3AuthRequiredException e) {
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
	}

	public void setMediaUploadable(boolean uploadable) {
		// Uses apply rather than commit, so unlike most setters here a failed write raises no
		// exception; the time is stored so that the cache can expire.
		getPreferences(context).edit()
				.putBoolean("prefJS3CacheMediaUploadable", uploadable)
				.putLong("prefJS3CacheTimeMediaUploadable", System.currentTimeMillis())
				.apply();
	}

	public Boolean isMediaUploadable() {
		SharedPreferences pref = getPreferences(context);
		// With no cache time stored, prev is Long.MIN_VALUE; adding a day's milliseconds still
		// gives a negative number, so the cache counts as expired.
		long prev = pref.getLong("prefJS3CacheTimeMediaUploadable", Long.MIN_VALUE);

		// キャッシュは1日だけ有効
		if (prev + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
			pref.edit()
					.remove("prefJS3CacheMediaUploadable")
					.remove("prefJS3CacheTimeMediaUploadable")
					.apply();
			return null;
		}
		return pref.getBoolean("prefJS3CacheMediaUploadable", false);
	}

	/**
	 * Charge APIを経由して、仮認証情報を取得する。
	 */
	public ServiceInfoDto getTempAuth()
			throws FailedToGetTempAuthException.ErrorResponse,
			FailedToGetTempAuthException.Network,
			FailedToGetTempAuthException.Unexpected {
		try {
			// The Charge ID is sent and the password slot stays null; getTempAuthByPassword does
			// the opposite.
			ServiceResult result = getChargeApi().tempAuth(getDeviceId(), getChargeId(), null);
			switch (result.getCount()) {
				// 401 wipes local Charge data and then falls through, so callers still get an
				// ErrorResponse whose statusCode is 401.
				case 401:
					clearAllChargeData();
					// fall through
				case 400:
					throw new FailedToGetTempAuthException.ErrorResponse(result.getCount());
				case 200:
					return result.getService();
			}

			// Any code other than 200, 400 or 401 also becomes an ErrorResponse carrying that
			// code.
			throw new FailedToGetTempAuthException.ErrorResponse(result.getCount());
		} catch (NetworkIOException e) {
			throw new FailedToGetTempAuthException.Network(e);
		} catch (UnexpectedException e) {
			throw new FailedToGetTempAuthException.Unexpected(e);
		}
	}

	/**
	 * Charge APIを経由して、パスワードを指定して仮認証情報を取得する。
	 *
	 * @param password パスワード
	 *
	 * @throws ErrorResponse API呼出し時にAPI側でエラーが発生した場合
	 * @throws Network API呼び出し中にIOエラーが発生した場合
	 * @throws Unexpected API呼び出し時に予期しないエラーが発生した場合
	 */
	public ServiceInfoDto getTempAuthByPassword(String password)
			throws FailedToGetTempAuthException.ErrorResponse,
			FailedToGetTempAuthException.Network,
			FailedToGetTempAuthException.Unexpected {
		try {
			ServiceResult result = getChargeApi()
					.tempAuth(getDeviceId(), null, password);
			switch (result.getCount()) {
				// Unlike getTempAuth, a 401 here keeps the local Charge data and is reported only
				// as an ErrorResponse.
				case 401:
				case 400:
					throw new FailedToGetTempAuthException.ErrorResponse(result.getCount());
				case 200:
					return result.getService();
			}

			throw new FailedToGetTempAuthException.ErrorResponse(result.getCount());
		} catch (NetworkIOException e) {
			throw new FailedToGetTempAuthException.Network(e);
		} catch (UnexpectedException e) {
			throw new FailedToGetTempAuthException.Unexpected(e);
		}
	}

	/**
	 * この端末に紐づくバックアップの一覧を取得する。
	 *
	 * @return この端末のデバイスIDに一致するバックアップの一覧、ない場合はnull
	 * @throws JS3IOException ネットワークIOが失敗した場合
	 */
	public List<BackupChunk> findDeviceCharges() throws JS3IOException, JS3ChargeAccountDeletedException {
		try {
			// Read once and compared against each catalog's type field; the first catalog that
			// matches supplies the returned list.
			String deviceId = getDeviceId();
			try {
				final List<CatalogDto> catalogs = getChargeApi().fetchBackupList(
						getDeviceId(), getChargeId());
				for (final CatalogDto catalog : catalogs) {
					if (deviceId.equals(catalog.type)) {
						return catalog.catalogItems;
					}
				}
			} catch (IOException e) {
				// Other I/O failures are rewrapped as JS3IOException; auth-required replies are
				// handled by the outer catch.
				throw new JS3IOException(e);
			}
			// Null, not an empty list, when no catalog matches this device's ID.
			return null;
		} catch (JS3AuthRequiredException e) {
			clearAllChargeData();
			throw new JS3ChargeAccountDeletedException(e);
		}
	}

	/**
	 * スタンダード版アプリでデータのバックアップを行った時刻をSharedPreferencesに保存する。
	 * @param context
	 * @param time System.currentTimeMillis
	 */
	public void setLastBackupTimeOfStandardApp(Context context, long time) {
		// Written with apply, so the time is saved asynchronously and a failure is not reported.
		getPreferences(context).edit().putLong(
				"prefJS3LastBackupTImeOfStandardApp", time).apply();
	}

	/**
	 * 指定したコンテキストから、スタンダード版アプリによるバックアップ完了時刻を取得する.
	 * @param context
	 * @return バックアップが実施された時刻(System.currentTimeMillis)
	 */
	public long getLastBackupTimeOfStandardApp(Context context) {
		// -1 is returned when no time has been recorded or after clearLastBackupTimeOfStandardApp
		// has run.
		return getPreferences(context).getLong(
				"prefJS3LastBackupTImeOfStandardApp", -1);
	}

	public void clearLastBackupTimeOfStandardApp(Context context) {
		getPreferences(context).edit().remove(
				"prefJS3LastBackupTImeOfStandardApp").apply();
	}

	public void setProvDeviceId(String deviceId) {
		// The three provisioning values are independent keys written with apply; isProvisioned
		// requires all three of them.
		getPreferences(context).edit().putString(
				"prefJs3ProvDeviceId", deviceId).apply();
	}

	public String getProvDeviceId() {
		return getPreferences(context).getString(
				"prefJs3ProvDeviceId", null);
	}

	public void setProvChargeAccountId(long chargeId) {
		getPreferences(context).edit().putLong(
				"prefJs3ProvChargeAccountId", chargeId).apply();
	}

	public long getProvChargeAccountId() {
		return getPreferences(context).getLong(
				"prefJs3ProvChargeAccountId", -1);
	}

	public void setProvJsbvAccountId(long jsbvId) {
		getPreferences(context).edit().putLong(
				"prefJs3ProvJsbvAccountId", jsbvId).apply();
	}

	public long getProvJsbvAccountId() {
		return getPreferences(context).getLong(
				"prefJs3ProvJsbvAccountId", -1);
	}

	/**
	 * True only when the device ID is non-null and neither account ID still has its default of -1.
	 */
	public boolean isProvisioned() {
		return getProvDeviceId() != null
				&& getProvChargeAccountId() != -1
				&& getProvJsbvAccountId() != -1;
	}

	public void updatePurchasedState(Long purchasedStateExpired) {
		try {
			// Result codes: 0 when no active charge exists, 1 for a type 1 or type 2 charge, 2
			// when only a type 3 charge exists.
			int localStatus = 0;
			ProductChargeMap map = getProductChargeMap();
			// Type 1 is checked before 2 and 2 before 3, so with types 1 and 3 both active the
			// state is 1.
			if (map.hasCharge(1)) {
				localStatus = 1;
				// The alarm is scheduled only for a type 1 charge when the expired value is
				// non-null and positive.
				if (purchasedStateExpired != null && 0 < purchasedStateExpired) {
					QuatefenSdkManageService.scheduleInitializeAlarm(context);
				}
			} else if (map.hasCharge(2)) {
				localStatus = 1;
			} else if (map.hasCharge(3)) {
				localStatus = 2;
			}
			// A null expired value is stored as -1, the same default getPurchasedStateExpired
			// returns when nothing is stored.
			getPreferences(context).edit()
					.putInt("prefJs3PurchasedState", localStatus)
					.putLong("prefJs3PurchasedStateExpired",
							purchasedStateExpired == null ? -1 : purchasedStateExpired)
					.apply();
		} catch (NetworkIOException e) {
			// 何もしない
		} catch (UnexpectedException e) {
			// 何もしない
		} catch (FailedToChargeListException e) {
			// 何もしない
		} catch (JS3ChargeAccountDeletedException e) {
			// getChargeList has already cleared the data before throwing this exception, so this
			// call clears it a second time and nothing is rethrown.
			clearAllChargeData();
		}

	}

	/**
	 * 0 when nothing has been cached, which matches the "no active charge" state written by
	 * updatePurchasedState.
	 */
	public static int getPurchasedState(Context context) {
		return getPreferences(context).getInt("prefJs3PurchasedState", 0);
	}

	public static long getPurchasedStateExpired(Context context) {
		return getPreferences(context).getLong("prefJs3PurchasedStateExpired", -1);
	}

	/**
	 * Removes only the two purchase-state keys; the rest of the Charge data stays.
	 */
	public static void clearPurchasedState(Context context) {
		getPreferences(context).edit()
				.remove("prefJs3PurchasedState")
				.remove("prefJs3PurchasedStateExpired")
				.apply();
	}

	//----------------------------------------------------------------------------------------------
	// InnerClass
	//----------------------------------------------------------------------------------------------

	/**
	 * Chargeへのアップロードに必要なユーザートークンの情報。
	 */
	public static class UserTokenInfo {
		/**
		 * Read-only snapshot built by getUserTokenInfo; the private constructor means only
		 * JS3Model creates instances.
		 */
		public final String token;
		public final boolean exportedByChargeMode;
		public final boolean mediaSizeOver;

		/**
		 * Every argument is stored as passed; getUserTokenInfo passes a token it has already
		 * checked to be non-empty.
		 */
		private UserTokenInfo(String token, boolean exportedByChargeMode, boolean mediaSizeOver) {
			this.token = token;
			this.exportedByChargeMode = exportedByChargeMode;
			this.mediaSizeOver = mediaSizeOver;
		}
	}

	/**
	 * プロダクト種別をキーとするチャージアイテムのハッシュマップ
	 */
	public static class ProductChargeMap {

		/**
		 * Keyed by the charge's productType, so each type holds at most one ChargeDto.
		 */
		private final Map<Integer, ChargeDto> chargesByType = new HashMap<>();

		public void putCharge(int type, ChargeDto charge) {
			// Replaces any charge already stored under the same type.
			chargesByType.put(type, charge);
		}

		public boolean hasCharge(int type) {
			return chargesByType.containsKey(type);
		}

		public ChargeDto getCharge(int key) {
			// Returns null for a type that has no charge; hasCharge tells that case apart.
			return chargesByType.get(key);
		}

	}

	/**
	 * 仮作成されたアカウント情報。
	 */
	public static class TempChargeAccount {
		public final String mailAddress;
		public final String password;
		public final String createdSituation;	// 作成に至った状況

		/**
		 * The stored password is the decrypted plain text from getTempChargeAccount, not the hash
		 * that is sent to the server.
		 */
		private TempChargeAccount(String mailAddress, String password, String createSituation) {
			this.mailAddress = mailAddress;
			this.password = password;
			this.createdSituation = createSituation;
		}
	}

	/**
	 * The base constructor is private, so only the three nested kinds below can be created, and
	 * their protected constructors limit creation further.
	 */
	public static class FailedToCreateJsbvAccountException extends Exception {
		private FailedToCreateJsbvAccountException() {
		}

		public static class Unexpected extends FailedToCreateJsbvAccountException {
			protected Unexpected() {
			}
		}

		public static class Network extends FailedToCreateJsbvAccountException {
			protected Network() {
			}
		}

		public static class ErrorResponse extends FailedToCreateJsbvAccountException {
			protected ErrorResponse() {
			}
		}
	}

	/**
	 * getTempAuth and getTempAuthByPassword throw only the three nested kinds: API error codes,
	 * wrapped network failures and wrapped unexpected failures.
	 */
	public static class FailedToGetTempAuthException extends Exception {
		private FailedToGetTempAuthException() {
		}

		private FailedToGetTempAuthException(Throwable throwable) {
			super(throwable);
		}

		public static class Unexpected extends FailedToGetTempAuthException {
			private Unexpected(UnexpectedException throwable) {
				super(throwable);
			}
		}

		public static class Network extends FailedToGetTempAuthException {
			private Network(NetworkIOException throwable) {
				super(throwable);
			}
		}

		public static class ErrorResponse extends FailedToGetTempAuthException {
			/**
			 * The status code from the API reply, for example 400 or 401, so callers can react to
			 * the exact code.
			 */
			public final int statusCode;

			private ErrorResponse(int statusCode) {
				this.statusCode = statusCode;
			}
		}
	}

	/**
	 * Thrown in this class only after clearAllChargeData has run, so callers find the local Charge
	 * data already removed.
	 */
	public static class JS3ChargeAccountDeletedException extends Exception {
		public JS3ChargeAccountDeletedException() {
		}

		public JS3ChargeAccountDeletedException(JS3AuthRequiredException e) {
			super(e);
		}
	}

	public static class FailedToChargeListException extends Exception {
	}

	public static class FailedToChargeInfoException extends Exception {
	}

	public static class FailedToCreateChargeException extends Exception {
	}

	public static class FailedToUpdateChargeException extends Exception {
	}
}
