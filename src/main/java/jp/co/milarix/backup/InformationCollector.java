/*
 * Gathers device status: OS release and model, RAM figures from /proc/meminfo, network connections
 * mapped to the CONNECTION_* codes, storage sizes, time since boot, and battery level and scale.
 * The constructor registers a receiver; each battery broadcast updates the cached level and scale
 * and then calls the callback, so both getters return -1 until the first one arrives. dispose
 * unregisters the receiver and drops the context, which the connectivity methods need, so they
 * belong before it.
 */
package jp.co.milarix.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.backup.ui.activities.custom.CsStorageSelectionDialogActivity;

public class InformationCollector {
	public static final int CONNECTION_NONE = 0;
	public static final int CONNECTION_WIFI = 1;
	public static final int CONNECTION_MOBILE = 2;
	public static final int CONNECTION_WIMAX = 3;

	/**
	 * Registered without a handler, so it runs on the main thread; screen on/off broadcasts also
	 * arrive here but change nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

				// The callback runs after both fields are set, so it reads a matching level and
				// scale through the getters.
				mBatteryCallback.onChangeBatteryInfo(InformationCollector.this);
			}
		}
	};

	private IBatteryCallback mBatteryCallback;
	private Context mContext;
	private int mBatteryLevel;
	private int mBatteryScale;

	/**
	 * A null argument throws before anything is registered, so a failed construction leaves no
	 * receiver to dispose.
	 */
	public InformationCollector(Context context, IBatteryCallback callback) {
		if (context == null) {
			throw new NullPointerException("context must not be null");
		}
		if (callback == null) {
			throw new NullPointerException("callback must not be null");
		}

		mContext = context;
		mBatteryCallback = callback;

		/*
		 * Register the broadcast receiver
		 */
		mBatteryLevel = -1;
		mBatteryScale = -1;

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Battery-changed is a sticky broadcast, so the last known state is delivered soon after
		// registering, not only on the next change.
		mContext.registerReceiver(mReceiver, filter);
	}

	public void dispose() {
		if (mContext != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		mReceiver = null;
		mContext = null;
		mBatteryCallback = null;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getModelNumber() {
		return Build.MODEL;
	}

	/**
	 * Returns free plus inactive RAM in bytes, each kB value times 1024; e.g. MemFree 200000 kB
	 * and Inactive 300000 kB give 512000000. A missing line counts as 0, and a read or parse error
	 * logs and returns 0.
	 */
	public long getInternalMemoryAvailable() {
		long memory = 0;
		File MEM_INFO_FILE = new File("/proc/meminfo");
		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new InputStreamReader(
					new FileInputStream(MEM_INFO_FILE)));
			String str;
			String mem;
			long mem1 = 0;
			long mem2 = 0;
			while ((str = buffer.readLine()) != null) {
				// Inactive(anon) and Inactive(file) also contain the word, but the pattern needs a
				// colon right after it, so only the plain Inactive: line sets mem1.
				if (str.contains("Inactive")) {
					mem = "Inactive:\\s+(\\d+) kB";
					Pattern p = Pattern.compile(mem);
					Matcher m = p.matcher(str);
					if (m.find()) {
						mem1 = Long.parseLong(m.group(1)) * 1024l;
					}
				}
				if (str.contains("MemFree")) {
					mem = "MemFree:\\s+(\\d+) kB";
					Pattern p = Pattern.compile(mem);
					Matcher m = p.matcher(str);
					if (m.find()) {
						mem2 = Long.parseLong(m.group(1)) * 1024l;
					}
				}
			}
			memory = mem1 + mem2;
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		} finally {
			IoUtils.closeQuietly(buffer);
		}
		return memory;
	}

	/**
	 * Each call rereads /proc/meminfo, and a failing read counts as 0 in the difference.
	 */
	public long getInternalMemoryUsed() {
		return getInternalMemorySize() - getInternalMemoryAvailable();
	}

	public long getInternalMemorySize() {
		long memory = 0;
		File MEM_INFO_FILE = new File("/proc/meminfo");
		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new InputStreamReader(
					new FileInputStream(MEM_INFO_FILE)));
			String str;
			String mem;
			while ((str = buffer.readLine()) != null) {
				if (str.contains("MemTotal")) {
					mem = "MemTotal:\\s+(\\d+) kB";
					Pattern p = Pattern.compile(mem);
					Matcher m = p.matcher(str);
					m.find();
					memory = Long.parseLong(m.group(1)) * 1024l;
					break;
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		} finally {
			IoUtils.closeQuietly(buffer);
		}
		return memory;
	}

	/**
	 * Uses the active network when it is connected or connecting; with none active, the first
	 * fully connected entry in getAllNetworkInfo wins, so that list's order decides among several.
	 */
	public int getConnectionState() {
		int state = CONNECTION_NONE;
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		if (info == null) {
			// アクティブなネットワークではないけど、つながっている場合もある
			// 例：アクティブはmobileだけど、wifiも接続されている場合
			for (NetworkInfo connected : getConnectivityManager().getAllNetworkInfo()) {
				if(isConnected(connected)) {
					state = convertNetworkInfo(connected);
					break;
				}
			}
		} else {
			if (info.isConnectedOrConnecting()) {
				state = convertNetworkInfo(info);
			}
		}
		return state;
	}

	/**
	 * All mobile subtypes fold into CONNECTION_MOBILE; any other type maps to CONNECTION_NONE.
	 */
	private int convertNetworkInfo(NetworkInfo networkInfo) {
		int ret;
		switch (networkInfo.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			ret = CONNECTION_WIFI;
			break;
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
		case ConnectivityManager.TYPE_MOBILE_DUN:
			ret = CONNECTION_MOBILE;
			break;
		case ConnectivityManager.TYPE_WIMAX:
			ret = CONNECTION_WIMAX;
			break;
		default:
			ret = CONNECTION_NONE;
			break;
		}
		return ret;
	}

	/**
	 * Collects each distinct connected kind other than the current one, skipping CONNECTION_NONE;
	 * e.g. Wi-Fi current with mobile also up gives [CONNECTION_MOBILE]. At most two codes come
	 * back when a current connection exists.
	 */
	public List<Integer> getOtherConnectionState() {
		final ConnectivityManager cm = getConnectivityManager();
		final int currentType = getConnectionState();
		List<Integer> ret = new ArrayList<Integer>();
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			int type = convertNetworkInfo(info);
			if (type != currentType && type != CONNECTION_NONE
					&& isConnected(info) && !ret.contains(type)) {
				ret.add(type);
			}
		}
		return ret;
	}

	public boolean isConnectedMobile() {
		boolean ret = false;
		for (NetworkInfo info : getConnectivityManager().getAllNetworkInfo()) {
			if (isConnected(info) && convertNetworkInfo(info) == CONNECTION_MOBILE) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private boolean isConnected(NetworkInfo info) {
		return info.isConnected();
	}

	/**
	 * The product is taken in long, e.g. 4096-byte blocks times 250000 free blocks gives
	 * 1024000000 bytes; a null directory gives 0.
	 */
	private long getAvailableSize(File dir) {
		if (dir == null) {
			return 0;
		} else {
			StatFs statFs = new StatFs(dir.getPath());
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();

			return blockSize * availableBlocks;
		}
	}

	private long getTotalSize(File dir) {
		if (dir == null) {
			return 0;
		} else {
			StatFs statFs = new StatFs(dir.getPath());
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();

			return blockSize * blockCount;
		}
	}

	/**
	 * When StorageHelper's type list contains 6, the helper's internal info is used; otherwise
	 * StatFs reads the data directory.
	 */
	public long getAvailableInternalStorageSize() {
		long availableSize;
		if (StorageHelper.getStorageTypes().contains(6)) {
			CsStorageSelectionDialogActivity.StorageInfo internalInfo = CsStorageSelectionDialogActivity.StorageUtil.getInternalInfo();
			availableSize = internalInfo.availableSize;
		} else {
			availableSize = getAvailableSize(Environment.getDataDirectory());
		}
		return availableSize;
	}

	public long getTotalInternalStorageSize() {
		long total;
		if (StorageHelper.getStorageTypes().contains(6)) {
			CsStorageSelectionDialogActivity.StorageInfo internalInfo = CsStorageSelectionDialogActivity.StorageUtil.getInternalInfo();
			total = internalInfo.totalSize;
		} else {
			total = getTotalSize(Environment.getDataDirectory());
		}
		return total;
	}

	/**
	 * External sizes always come from the helper, with no StorageHelper check.
	 */
	public long getAvailableExternalStorageSize() {
		CsStorageSelectionDialogActivity.StorageInfo externalInfo = CsStorageSelectionDialogActivity.StorageUtil.getExternalInfo();
		return externalInfo.availableSize;
	}

	public long getTotalExternalStorageSize() {
		CsStorageSelectionDialogActivity.StorageInfo externalInfo = CsStorageSelectionDialogActivity.StorageUtil.getExternalInfo();
		return externalInfo.totalSize;
	}

	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	public int getBatteryScale() {
		return mBatteryScale;
	}

	/**
	 * Milliseconds since boot, counting deep sleep and unaffected by wall-clock changes.
	 */
	public long getElapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}

	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public interface IBatteryCallback {
		public void onChangeBatteryInfo(InformationCollector informationCollector);
	}
}
