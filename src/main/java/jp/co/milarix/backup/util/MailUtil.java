/*
 * Builds mail intents that share a QR code image or a cloud account name, and finds the apps that
 * can handle them. Every intent comes from createSendMailIntent, so the availability check and the
 * permission grant query the same set of mail apps. The grant gives those apps read access to the
 * QR image URI that the QR intent attaches.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.provider.PrivateContentContract;

public class MailUtil {
	
	/**
	 * Points into the app's own provider and is shared by the attachment and the grants.
	 */
	private static final Uri QR_FILE_CONTENT_URI = Uri.withAppendedPath(
			PrivateContentContract.FilesContract.filesUri,
			"qr_result.png");

	public static Intent createSendQrCodeMailIntent(Context context, String expirationDate) {
		Intent intent = createSendMailIntent();
		intent.putExtra(Intent.EXTRA_SUBJECT, context
				.getString(R.string.message_qr_mail_subject));
		// Gives "common text\nlabel : date", with expirationDate inserted as passed.
		String body = new StringBuilder()
				.append(context.getString(R.string.message_qr_mail_text_common))
				.append("\n")
				.append(context.getString(R.string.label_easy_qr_expiration_date))
				.append(" : ")
				.append(expirationDate)
				.toString();
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_STREAM, QR_FILE_CONTENT_URI);
		return intent;
	}

	public static Intent createSendAccountMailIntent(Context context, String accountName) {
		Intent intent = createSendMailIntent();
		intent.putExtra(Intent.EXTRA_SUBJECT, context
				.getString(R.string.message_cloud_accounts_mail_subject));
		// Two opening paragraphs, a cloud line fixed to the Google label, an account line, then a
		// closing paragraph; no attachment.
		String body = new StringBuilder()
				.append(context.getString(R.string.message_account_mail_text_1))
				.append("\n")
				.append("\n")
				.append(context.getString(R.string.label_mail_cloud_name))
				.append(context.getString(R.string.label_storage_type_google))
				.append("\n")
				.append(context.getString(R.string.label_mail_account))
				.append(accountName)
				.append("\n")
				.append("\n")
				.append(context.getString(R.string.message_account_mail_text_2))
				.toString();
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	private static Intent createSendMailIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// Limits resolution to apps that accept mail messages.
		intent.setType("message/rfc822");
		return intent;
	}

	public static boolean isSendableMailIntent(Context context) {
		Intent intent = createSendMailIntent();
		PackageManager manager = context.getPackageManager();
		// Flags 0 apply no filter; an empty list gives false.
		List<ResolveInfo> infoList = manager.queryIntentActivities(intent, 0);
		return infoList.size() > 0;
	}

	public static void grantQrCodeReadPermissionToMailApplications(Context context) {
		Intent intent = createSendMailIntent();
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> infoList = manager.queryIntentActivities(intent, 0);
		for (ResolveInfo info : infoList) {
			String packageName = info.activityInfo.applicationInfo.packageName;
			// A package with several matching activities is simply granted again.
			grantReadPermission(context, packageName);
		}
	}

	private static void grantReadPermission(Context context, String packageName) {
		context.grantUriPermission(packageName, QR_FILE_CONTENT_URI,
				Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

}
