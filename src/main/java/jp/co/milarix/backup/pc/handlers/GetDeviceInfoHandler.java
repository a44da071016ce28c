/*
 * Handles the GetDeviceInfo command by gathering device facts into a DeviceInfo object and
 * returning it as the response body. The stored device id is included only when the request named
 * one. verifyDeviceId is relaxed so that requests without an id are still served. Version code,
 * model, phone number, storage paths, the sync path from the preferences provider and the OS
 * release are read fresh on each request.
 */
package jp.co.milarix.backup.pc.handlers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

import jp.co.milarix.backup.pc.DeviceIdStore;
import jp.co.milarix.backup.pc.DroidCommandHandler;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.backup.pc.structs.BaseRequestHeader;
import jp.co.milarix.backup.pc.structs.DeviceInfo;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.jhp.core.ChannelBody;
import jp.co.milarix.jhp.core.JHPReadableBody;
import jp.co.milarix.jhp.core.JhpProtocol;
import jp.co.milarix.jhp.core.ResponseHeader;
import jp.co.milarix.jhp.core.ResponseSender;
import jp.co.milarix.jhp.core.ResponseStatus;

public class GetDeviceInfoHandler extends DroidCommandHandler<BaseRequestHeader> {

	public GetDeviceInfoHandler(Context context) {
		super(context);
	}

	@Override
	public String command() {
		return "GetDeviceInfo";
	}

	@Override
	protected boolean continueRunning() {
		return false;
	}

	@Override
	public Class<BaseRequestHeader> getRequestHeaderClass() {
		return BaseRequestHeader.class;
	}

	// A request without a device id is accepted so that an unpaired client can query the device,
	// but such a request is not given the stored device id.
	@Override
	protected boolean verifyDeviceId(String anotherDeviceId) {
		if (TextUtils.isEmpty(anotherDeviceId)) return true;
		return super.verifyDeviceId(anotherDeviceId);
	}

	@Override
	protected void doHandle(BaseRequestHeader header, JHPReadableBody body,
			ResponseSender sender) {
		DeviceInfo deviceInfo = new DeviceInfo();
		// A non-empty id here has passed verifyDeviceId.
		deviceInfo.deviceId = TextUtils.isEmpty(header.deviceId) ? null : DeviceIdStore.load(mContext);
		deviceInfo.appVersion = getMyVersionCode();
		// serverVersion is a fixed 2 and does not follow appVersion.
		deviceInfo.serverVersion = 2;
		deviceInfo.model = android.os.Build.MODEL;
		deviceInfo.telNumber = getMyTelNumber();
		File defaultDir = Environment.getExternalStorageDirectory();
		// A null directory leaves the path null instead of throwing.
		deviceInfo.defaultStoragePath = defaultDir != null ? defaultDir.getAbsolutePath() : null;
		// The storage list is stored as a JSON string produced by JhpProtocol.
		deviceInfo.storages = JhpProtocol.toJson(BackupUtils.getCanonicalStorageDirs());
		deviceInfo.syncPath = getSyncPath(mContext);
		deviceInfo.osVersion = "Android " + Build.VERSION.RELEASE;
		sender.send(new ResponseHeader(ResponseStatus.OK), ChannelBody.ofObject(deviceInfo));
	}

	private int getMyVersionCode() {
		PackageManager pm = mContext.getPackageManager();

		try {
			return pm.getPackageInfo(
					mContext.getApplicationInfo().packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 marks that the app's own package could not be looked up.
			return -1;
		}
	}

	private String getMyTelNumber() {
		// Returns whatever TelephonyManager reports, which may be null or empty when the number is
		// unknown.
		return ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}

	private static String getSyncPath(Context context) {
		Uri pref_uri = JsBackupPcPrefProvider
				.getUriFor("sync_settings");
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(pref_uri, null, null, null, null);
			// A missing provider result or an empty settings row gives a null sync path.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// If the column is absent, getColumnIndexOrThrow throws IllegalArgumentException,
			// which leaves doHandle uncaught after the cursor is closed.
			return cursor.getString(cursor.getColumnIndexOrThrow(WifiSchedule.syncPath.name));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
