/*
 * Holds the files URI whose authority PrivateContentProvider registers its matcher under.
 */
package jp.co.milarix.backup.provider;

import android.net.Uri;

public class PrivateContentContract {

	public static interface FilesContract {
		
		public static final Uri filesUri = Uri.parse("content://jp.co.milarix.backup.provider.privatecontentprovider/files");
		
	}
	
}
