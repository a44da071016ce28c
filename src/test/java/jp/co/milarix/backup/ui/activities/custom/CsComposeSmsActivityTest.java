package jp.co.milarix.backup.ui.activities.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.milarix.backup.receiver.MmsReceiver;
import jp.co.milarix.backup.receiver.SmsReceiver;

/**
 * The default-SMS role: the phone finds in the app what it asks of an SMS app (the receivers of
 * delivered SMS and MMS, a screen for "send to"); another app's "send to smsto:" opens the app's
 * compose screen, which closes at once, cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class CsComposeSmsActivityTest {

	@Test
	public void theAppHasWhatTheSmsRoleAsksFor() {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		String pkg = app.getPackageName();
		assertEquals(SmsReceiver.class.getName(), pm.queryBroadcastReceivers(
				new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setPackage(pkg), 0).get(0).activityInfo.name);
		assertEquals(MmsReceiver.class.getName(), pm.queryBroadcastReceivers(
				new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setPackage(pkg)
						.setType("application/vnd.wap.mms-message"), 0).get(0).activityInfo.name);

		Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:0123456789")).setPackage(pkg);
		assertEquals(CsComposeSmsActivity.class.getName(), pm.resolveActivity(compose, 0).activityInfo.name);
		Activity screen = Robolectric.buildActivity(CsComposeSmsActivity.class, compose).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	/** A long SMS from 1234 comes as two parts in one delivery; the inbox gets one message. */
	@Test
	public void aLongSmsIsStoredAsOneMessage() {
		Application app = RuntimeEnvironment.getApplication();
		Intent delivered = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
				.putExtra("pdus", new Object[] { smsPart(1, "Hello, "), smsPart(2, "world") })
				.putExtra("format", "3gpp");
		new SmsReceiver().onReceive(app, delivered);

		List<ShadowContentResolver.InsertStatement> inserts =
				shadowOf(app.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		ContentValues message = inserts.get(0).getContentValues();
		assertEquals("Hello, world", message.getAsString("body"));
		assertEquals("1234", message.getAsString("address"));
	}

	/** Part seq of 2 of a GSM SMS-DELIVER from 1234, UCS-2 text with a concatenation header. */
	private static byte[] smsPart(int seq, String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] head = {
				0x00, // no SMSC address
				0x44, // SMS-DELIVER, user data header present
				0x04, (byte) 0x81, 0x21, 0x43, // originating address 1234
				0x00, 0x08, // protocol id, UCS-2
				0x52, 0x10, 0x21, 0x21, 0x43, 0x00, 0x00, // timestamp
				(byte) (6 + body.length), // user data length in octets
				0x05, 0x00, 0x03, 0x01, 0x02, (byte) seq, // concatenated part seq of 2
		};
		byte[] pdu = new byte[head.length + body.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		return pdu;
	}
}
