package jp.co.milarix.backup;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import jp.co.milarix.backup.service.ThumbnailRegistrationService;

/**
 * Registers the thumbnails of the media not registered yet: starts the registration service (a
 * foreground service), which does the work in the background.
 */
public class ThumbnailRegistry {

	public void register(Context context) {
		ContextCompat.startForegroundService(context, new Intent(context, ThumbnailRegistrationService.class));
	}
}
