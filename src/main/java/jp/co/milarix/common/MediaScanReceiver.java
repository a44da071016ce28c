/*
 * Calls onMediaScanFinished when the media scanner reports it has finished; other actions
 * delivered to the receiver are ignored.
 */
package jp.co.milarix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * MediaScannerのスキャンが終了したイベントを拾うレシーバ
 *
 */
public abstract class MediaScanReceiver extends BroadcastReceiver {

	protected abstract void onMediaScanFinished();
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
			onMediaScanFinished();
		}
	}

	public static void register(Context context, MediaScanReceiver receiver) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// With a data scheme on the filter, only broadcasts whose data URI uses the file scheme
		// match.
		filter.addDataScheme("file");
		context.registerReceiver(receiver, filter);
	}
}
