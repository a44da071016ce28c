/*
 * Contract for one app's backup provider: set its package, check its URI-list address, then
 * collect the target URIs.
 */
package jp.co.milarix.backup.plugin;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.List;

public interface UserAppDataPlugin {
	void setPackageName(String packageName);
	
	boolean checkQueryUrisUri(final ContentResolver cr);
	
	Uri getUriForQueryUris();

	List<Uri> collectUris(final ContentResolver cr);
}
