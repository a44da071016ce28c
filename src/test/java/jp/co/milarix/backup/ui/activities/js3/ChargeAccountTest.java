package jp.co.milarix.backup.ui.activities.js3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.billing.PaidStore;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.service.Js3Phone;
import jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity;
import jp.co.milarix.backup.ui.activities.CommonMessageAppCompatDialogActivity;
import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.easy.ContinuationPlanPurchaseActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportResultActivity;
import jp.co.milarix.backup.ui.activities.easy.PurchaseCompleteActivity;
import jp.co.milarix.backup.ui.activities.easy.SelectProductActivity;
import jp.co.milarix.backup.ui.activities.easy.WifiConfirmDialogActivity;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;
import jp.co.milarix.common.DateFormats;

/**
 * The paid-plan ("charge") account against the JS3 server (its stand-in), which keeps accounts as
 * the app sends them; the store sells nothing to an unpaid user: the account is created from the export screen's paid plan
 * (the mailed token opens the export screen again), then, on a phone that has not logged in, its password reissued,
 * logged in to, its password changed and deleted from the top screen's transfer menu, which shows the account and
 * its entries as the account state implies. The plan stays unpaid throughout. A paying user
 * (the store set to paid by test code) buys the continuation plan, and the history check shows its export.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeAccountTest {

	private static final String MAIL = "taro@example.com";

	private final Js3Phone phone = new Js3Phone();

	private final Application app = phone.app;

	private Js3ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = Js3Phone.startJs3(app);
	}

	@After
	public void tearDown() throws Exception {
		Js3Phone.stopJs3(server);
	}

	private static String sha256(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Signs up from the top screen as a new user of the paid plan: the export screen's paid-plan
	 * button (the store works and nothing is bought) opens the temporary sign-up dialog, then the
	 * mail-sent notice; the mail's link (its token) opens the export screen, which completes the
	 * sign-up and, the store selling nothing and the server's catalogue holding only the
	 * continuation plan, offers no plan to buy.
	 */
	private void signUp(String password) throws Exception {
		phone.openTop();
		phone.click(R.id.button_export);
		phone.waitFor(ExportActivity.class);
		phone.click(R.id.btn_charge_plan);
		phone.waitFor(ChargeAccountCreateTempDialogActivity.class);
		phone.type(R.id.edit_mail_address, MAIL);
		phone.type(R.id.edit_password, password);
		phone.click(R.id.btn_create_account);
		phone.waitFor(ChargeAccountMailSendResultDialogActivity.class);
		assertTrue(phone.text(R.id.txt_js3_account_mail_transmission_result).contains(MAIL));
		phone.click(R.id.btn_close);
		phone.waitFor(ExportActivity.class).onBackPressed();
		phone.waitFor(TopActivity.class);
		String token = server.getMailedToken(MAIL);
		assertNotNull(token);

		phone.open(new Intent(app, ExportActivity.class).putExtra("EXTRA_CHARGE_ACCOUNT_TOKEN", token));
		phone.waitFor(SelectProductActivity.class);
		for (long until = System.currentTimeMillis() + 30000L; shown(R.id.card_all_media)
				&& System.currentTimeMillis() < until; ) {
			phone.idle(50);
		}
		assertFalse(shown(R.id.card_all_media));
		assertFalse(shown(R.id.card_image_video));
		phone.current().onBackPressed();
		phone.waitFor(ExportActivity.class).onBackPressed();
		phone.waitFor(TopActivity.class);
	}

	private boolean shown(int id) {
		return phone.current().findViewById(id).isShown();
	}

	@Test
	public void signUpCreatesTheAccountAndLogsTheAppIn() throws Exception {
		signUp("pass1234");

		Js3ServerStandIn.ChargeAccount account = server.getAccount(MAIL);
		assertNotNull(account);
		assertEquals(sha256("pass1234"), account.password);
		JS3Model model = new JS3Model();
		model.isDeviceIdMissing(app);
		assertEquals(account.chargeId, model.getChargeId());
		// a second sign-up with the address is refused
		phone.open(new Intent(app, ChargeAccountCreateTempDialogActivity.class)
				.putExtra("extra_create_situation", "CREATE_SITUATION_EXPORT"));
		phone.type(R.id.edit_mail_address, MAIL);
		phone.type(R.id.edit_password, "pass1234");
		phone.click(R.id.btn_create_account);
		phone.waitFor(CommonMessageAppCompatDialogActivity.class);
		assertEquals(app.getString(R.string.message_duplicate_js3_account_mail_address), phone.text(R.id.message));
	}

	/** The transfer's auto-backup setting is for the continuation plan: an unpaid user is told so. */
	@Test
	public void autoBackupSettingTellsAnUnpaidUserThePlanIsNotBought() throws Exception {
		phone.openTop();
		phone.click(R.id.setting_easy_backup);
		phone.waitFor(CommonMessageAppCompatDialogActivity.class);
		assertEquals(app.getString(R.string.message_not_purchased_continuation_plan), phone.text(R.id.message));
		phone.click(R.id.positive_button);
		phone.waitFor(TopActivity.class);
	}

	@Test
	public void loginChangePasswordAndDeleteFromTheTopScreen() throws Exception {
		signUp("pass1234");
		// another phone: nothing of the account is kept on it
		JS3Model.getPreferences(app).edit().clear().commit();
		phone.openTop();
		assertTrue(shown(R.id.login_charge_account));
		assertTrue(shown(R.id.reissue_charge_account_password));
		assertFalse(shown(R.id.delete_charge_account));
		assertFalse(shown(R.id.update_charge_account_password));
		assertFalse(shown(R.id.txt_account_name));

		// a wrong password is refused
		phone.click(R.id.login_charge_account);
		phone.waitFor(ChargeAccountLoginDialogActivity.class);
		phone.type(R.id.edit_account_email_address, MAIL);
		phone.type(R.id.edit_account_password, "wrong123");
		phone.click(R.id.btn_login);
		phone.waitFor(CommonMessageAppCompatDialogActivity.class);
		assertEquals(app.getString(R.string.message_error_js3_login_authentication), phone.text(R.id.message));
		phone.click(R.id.positive_button);
		phone.waitFor(ChargeAccountLoginDialogActivity.class);
		phone.click(R.id.btn_back);
		phone.waitFor(TopActivity.class);

		// the forgotten password is reissued: the request mails a token, whose link opens the reissue
		phone.click(R.id.reissue_charge_account_password);
		phone.waitFor(ChargeAccountReissuePasswordReqDialogActivity.class);
		phone.type(R.id.edit_account_email_address, MAIL);
		phone.click(R.id.btn_send);
		phone.waitFor(TopActivity.class);
		assertEquals(app.getString(R.string.message_complete_js3_charge_account_reissue_password_request),
				ShadowToast.getTextOfLatestToast());
		phone.open(new Intent(app, ChargeAccountReissuePasswordDialogActivity.class)
				.putExtra("extra_token", server.getMailedToken(MAIL)));
		phone.type(R.id.edit_account_password, "pass5678");
		phone.click(R.id.btn_reissue);
		phone.waitFor(TopActivity.class);
		assertEquals(app.getString(R.string.message_complete_js3_charge_account_reissue_password),
				ShadowToast.getTextOfLatestToast());
		assertEquals(sha256("pass5678"), server.getAccount(MAIL).password);

		phone.click(R.id.login_charge_account);
		phone.waitFor(ChargeAccountLoginDialogActivity.class);
		phone.type(R.id.edit_account_email_address, MAIL);
		phone.type(R.id.edit_account_password, "pass5678");
		phone.click(R.id.btn_login);
		phone.waitFor(TopActivity.class);
		assertEquals(app.getString(R.string.message_complete_js3_login), ShadowToast.getTextOfLatestToast());
		// logged in: the account and its plan (none bought) show, with the entries for an account
		assertEquals(MAIL, phone.text(R.id.txt_account_name));
		assertEquals(app.getString(R.string.label_none_charge), phone.text(R.id.txt_contract_plan));
		assertEquals(app.getString(R.string.label_none), phone.text(R.id.txt_expiration_date));
		assertFalse(shown(R.id.login_charge_account));
		assertTrue(shown(R.id.update_charge_account_password));
		assertEquals(0, JS3Model.getPurchasedState(app));

		phone.click(R.id.update_charge_account_password);
		phone.waitFor(ChargeAccountChangePasswordDialogActivity.class);
		phone.type(R.id.edit_new_password, "newpass99");
		phone.click(R.id.btn_change);
		phone.waitFor(TopActivity.class);
		assertEquals(app.getString(R.string.message_complete_js3_charge_account_update_password),
				ShadowToast.getTextOfLatestToast());
		assertEquals(sha256("newpass99"), server.getAccount(MAIL).password);

		phone.click(R.id.delete_charge_account);
		phone.waitFor(ChargeAccountDeleteDialogActivity.class);
		phone.click(R.id.btn_keep_executing);
		phone.waitFor(TopActivity.class);
		assertEquals(app.getString(R.string.message_complete_js3_charge_account_delete), ShadowToast.getTextOfLatestToast());
		assertNull(server.getAccount(MAIL));
		assertTrue(shown(R.id.login_charge_account));
		assertFalse(shown(R.id.txt_account_name));
		assertEquals(0, JS3Model.getPurchasedState(app));
	}

	/**
	 * A paying user (the store set to paid by test code) buys the continuation plan on its screen,
	 * opened as the import result opens it, then exports from the top screen: the transfer's
	 * history check shows the export.
	 */
	@Test
	@Config(shadows = PaidStore.class)
	public void theHistoryCheckShowsTheExportOfAContinuationPlanBuyer() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, android.provider.CallLog.AUTHORITY);
		Robolectric.setupContentProvider(TableProvider.class, android.provider.ContactsContract.AUTHORITY);
		org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
		android.content.ContentValues call = new android.content.ContentValues();
		call.put(android.provider.CallLog.Calls.NUMBER, "0312345678");
		call.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE);
		call.put(android.provider.CallLog.Calls.DATE, 1700000000000L);
		app.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, call);
		PaidStore.sell(Js3ServerStandIn.CONTINUATION_PLAN, "300 JPY");
		signUp("pass1234");

		phone.open(new Intent(app, ContinuationPlanPurchaseActivity.class).putExtra("EXTRA_IMPORT_FLOW", true));
		for (long until = System.currentTimeMillis() + 30000L; !shown(R.id.btn_purchase_plan)
				&& System.currentTimeMillis() < until; ) {
			phone.idle(50);
		}
		phone.click(R.id.btn_purchase_plan);
		phone.waitFor(PurchaseCompleteActivity.class);
		assertEquals(1, server.getAccount(MAIL).charges.size());

		phone.openTop();
		phone.click(R.id.button_export);
		phone.waitFor(ExportActivity.class);
		for (long until = System.currentTimeMillis() + 30000L; phone.current().findViewById(R.id.btn_free_plan).isEnabled()
				&& System.currentTimeMillis() < until; ) {
			phone.idle(50);
		}
		long exported = System.currentTimeMillis();
		phone.click(R.id.btn_charge_plan);
		// the phone is on a mobile network: the user goes on without Wi-Fi
		phone.waitFor(WifiConfirmDialogActivity.class);
		phone.click(R.id.button_continue);
		phone.waitFor(ExportResultActivity.class);
		phone.openTop();
		phone.click(R.id.backup_history_check);
		phone.waitFor(BackupHistoryCheckActivity.class);
		// the export's date, where an unpaid user's history shows "----"
		String texts = String.join("|", LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()));
		String slash = "|" + phone.current().getString(R.string.label_date_separator) + "|";
		assertTrue(texts, texts.contains(DateFormats.format2("yyyy", exported) + slash + DateFormats.format2("MM", exported)
				+ slash + DateFormats.format2("dd", exported)));
	}
}
