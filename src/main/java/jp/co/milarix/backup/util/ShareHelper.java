/*
 * Builds ACTION_SEND intents typed "message/rfc822", so only apps that handle mail resolve them.
 * The QR intent attaches one fixed content URI, and grantMailAppPermissions gives read access on
 * that same URI to every app that resolves the mail intent, so the chosen mail app can open the
 * attachment. hasMailApp uses the same intent to check whether any such app exists.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.provider.PrivateContentContract;

public class ShareHelper {
	
	/**
	 * The one URI shared by the QR intent's attachment and the read grants below.
	 */
	private static final Uri qrResultUri = 
			Uri.withAppendedPath(PrivateContentContract.FilesContract.filesUri, "qr_result.png");

	public static Intent createQrShareIntent(Context context, String expiredDate) {
		Intent i = createMailIntent();
		
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.message_qr_mail_subject));
		// Body text is the common message, a newline, then the expiration label, " : " and
		// expiredDate as given by the caller.
		i.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.message_qr_mail_text_common)
				+ "\n"
				+ context.getString(R.string.label_easy_qr_expiration_date) + " : " + expiredDate
				);
		i.putExtra(Intent.EXTRA_STREAM, qrResultUri);
		
		return i;
	}

	public static Intent createCloudAccountShareIntent(Context context, String accountId) {
		Intent i = createMailIntent();
		
		// The cloud name line always uses the Google storage label, followed by the given account
		// id on its own line.
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.message_cloud_accounts_mail_subject));
		i.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.message_account_mail_text_1)
				+ "\n\n"
				+ context.getString(R.string.label_mail_cloud_name) + context.getString(R.string.label_storage_type_google) + "\n"
				+ context.getString(R.string.label_mail_account) + accountId + "\n"
				+ "\n"
				+ context.getString(R.string.message_account_mail_text_2)
				);
		
		return i;
	}
	
	private static Intent createMailIntent() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		// The mail MIME type narrows the resolvers to mail apps; hasMailApp and
		// grantMailAppPermissions rely on this same intent.
		i.setType("message/rfc822");
		return i;
	}
	
	public static boolean hasMailApp(Context context) {
		Intent i = createMailIntent();
		// True when at least one activity resolves the mail intent; queried with no flags.
		return context.getPackageManager().queryIntentActivities(i, 0).size() > 0;
	}

	public static void grantMailAppPermissions(Context context) {
		Intent i = createMailIntent();
		List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(i, 0);
		// Grants to each package found, not just the one the user later picks in a chooser.
		for (ResolveInfo app : appList ) {
			grantUriPermission(context, app.activityInfo.applicationInfo.packageName);
		}
	}

	private static void grantUriPermission(Context context, String packageName) {
		// The grant is read-only and covers only qrResultUri.
		context.grantUriPermission(packageName, qrResultUri, Intent.FLAG_GRANT_READ_URI_PERMISSION );
	}

}
