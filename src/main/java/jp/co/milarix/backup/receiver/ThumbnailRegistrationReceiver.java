/*
 * Re-registers thumbnails after the device boots or the app package is replaced, but only when an
 * auth token is stored.
 */
package jp.co.milarix.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import jp.co.milarix.backup.ThumbnailRegistry;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;

public class ThumbnailRegistrationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored. Other actions are logged and, if a token exists,
        // pass through the switch without doing any work.
        String action = intent.getAction();
        if (action != null) {
        	Log.d("ThumbnailRegistrationReceiver", "onReceive:" + action);
        	JS3Model model = new JS3Model();
        	model.isDeviceIdMissing(context);
        	if (TextUtils.isEmpty(model.getAuthToken())) {
        		return;
        	}
        	
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                	registerThumbnails(context);
                	break;
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                	registerThumbnails(context);
                	break;
            }
        }
    }

    /**
     * Builds a new ThumbnailRegistry for each broadcast and calls register directly from
     * onReceive.
     */
    private void registerThumbnails(Context context) {
    	ThumbnailRegistry registry = new ThumbnailRegistry();
    	registry.register(context);
    }
}
