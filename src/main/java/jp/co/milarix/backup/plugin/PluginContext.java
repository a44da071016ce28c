/*
 * Context wrapper that finds the broadcast receivers able to handle the START_BACKUP action, so
 * installed backup plugins can be discovered and started.
 */
package jp.co.milarix.backup.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PluginContext extends ContextWrapper {

	public PluginContext(Context base) {
		super(base);
	}

	public List<ResolveInfo> queryStartReceivers() {
		return getPackageManager().queryBroadcastReceivers(
				new Intent("jp.co.milarix.backup.START_BACKUP"), PackageManager.GET_RECEIVERS);
	}

}
