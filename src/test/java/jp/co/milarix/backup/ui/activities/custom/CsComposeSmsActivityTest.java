package jp.co.milarix.backup.ui.activities.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
