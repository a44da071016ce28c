/*
 * Rebuilds an incoming SMS from the broadcast's PDUs and writes it into the system SMS provider as
 * one row. A multi-part message arrives as several PDUs whose bodies are joined in order. The
 * stored address is the one from the last PDU.
 */
package jp.co.milarix.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		ContentResolver cr = context.getContentResolver();
		
		// An empty PDU array writes nothing.
		if (pdus.length == 0) {
			return;
		}
		StringBuilder body = new StringBuilder();
		String address = null;
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			body.append(message.getMessageBody());
			address = message.getOriginatingAddress();
		}
		ContentValues cv = new ContentValues();
		cv.put("address", address);
		cv.put("body", body.toString());
		cr.insert(Uri.parse("content://sms/"), cv);
	}
}
