package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

public class ServiceInterface {
    private static void sendHandlerMessage(final Handler handler, final int data2, final int data1, final int what) {
        try {
            Message obj = new Message();
            obj.arg1 = data1;
            obj.arg2 = data2;
            obj.obj = null;
            obj.what = what;
            handler.sendMessage(obj);
        }
        catch (RequestException ex) {}
    }

    public static int initialize(final Context context, final UserAgentParam param, final String s) {
        final int j = ApIds.setUserAgent(param, s);
        if (j != 0) {
            return j;
        }
        CloudStorageHelper.initLocks(context);
        WorkFolder.createDiscriminationMarker();
        return j;
    }

    public static int setAccessToken(final Context context, final String s) {
        try {
            if (s != null) {
                if (!s.equals(Const.INVALID_TOKEN)) {
                    ApIds.setEndpoint(context, s);
                }
                else {
                    return -2;
                }
            }
            else {
                return -2;
            }
        }
        catch (RequestException ex) {}
        return 0;
    }

    public static void cancel(final Context context, final Handler handler, final int n, final Object o) {
        final boolean b = true;
        boolean b2 = false;
        // Integer ids are cancelled without a completion message
        if (o instanceof Integer) {
            ApIds.cancelRequest(context, handler, n, o);
        }
        else if (o instanceof CloudRequest) {
            ((CloudRequest)o).cancel();
            b2 = b;
        }
        else if (o instanceof StorageTask) {
            ((StorageTask)o).cancel();
            b2 = b;
        }
        else {
            Logger.warning(XorStringDecoder.indexOf(3, "") + o);
            b2 = b;
        }
        if (handler != null) {
            if (b2) {
                sendHandlerMessage(handler, n, 0, 1);
            }
        }
    }

    public static Object getCloudStorageFile(final Context context, final Handler handler, final int n, final StorageData[] array) {
        try {
            final Object o = ApIds.listFiles(context, handler, n, array);
            if (o != null) {
                return o;
            }
            Logger.error(XorOffsetDecoder.insert("", 549));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object getDeviceStorageFile(final Context context, final Handler handler, final int n, final StorageData[] array) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startUpdateState(handler, n, array)) {
                return deviceRequest;
            }
            Logger.error(XorStringDecoder.indexOf(2379, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object uploadCreateCloudStorage(final Context context, final Handler handler, final int n, final StorageData[] array, final StorageData storageData, final boolean b) {
        try {
            final Object g = ApIds.moveFiles(context, handler, n, array, storageData, b);
            if (g != null) {
                return g;
            }
            Logger.error(XorOffsetDecoder.insert("", -37));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object uploadChangeCloudStorage(final Context context, final Handler handler, final int n, final StorageData[] array, final boolean b) {
        try {
            final Object b2 = ApIds.deleteFiles(context, handler, n, array, b);
            if (b2 != null) {
                return b2;
            }
            Logger.error(XorStringDecoder.indexOf(88, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object createCloudStorageFolder(final Context context, final Handler handler, final int n, final StorageData storageData, final String s) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.createFolder(context, handler, n, storageData, s)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.indexOf(-39, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object downloadCloudStorage(final Context context, final Handler handler, final int n, final int n2, final StorageData[] array, final boolean b) {
        try {
            final Object f = ApIds.scanFiles(context, handler, n, n2, array, b);
            if (f != null) {
                return f;
            }
            Logger.error(XorOffsetDecoder.insert("", 121));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object moveCloudStorageFile(final Context context, final Handler handler, final int n, final StorageData[] array, final StorageData storageData) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.move(context, handler, n, array, storageData)) {
                return cloudRequest;
            }
            Logger.error(XorOffsetDecoder.insert("", 2));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object changeCloudStorageFile(final Context context, final Handler handler, final int n, final StorageData storageData, final String s) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.change(context, handler, n, storageData, s)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.indexOf(2491, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object copyCloudStorageFile(final Context context, final Handler handler, final int n, final StorageData[] array, final StorageData storageData) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.copy(context, handler, n, array, storageData)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.indexOf(96, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object getCloudStorageCapacity(final Context context, final Handler handler, final int n) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.getCapacity(context, handler, n)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.indexOf(75, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object searchCloudStorageFile(final Context context, final Handler handler, final int n, final String s, final StorageData storageData) {
        try {
            final Object u = ApIds.searchFile(context, handler, n, s, storageData);
            if (u != null) {
                return u;
            }
            Logger.error(XorStringDecoder.indexOf(76, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object getCloudStorageInfo(final Context context, final Handler handler, final int n, final int n2, final boolean b, final StorageData storageData, final int n3) {
        try {
            Object o;
            if (storageData == null || StorageData.isNotRootAp(storageData.getOwnerApCode(1))) {
                o = ApIds.downloadFiles(context, handler, n, n2, true, storageData, n3);
            }
            else {
                o = ApIds.copyFiles(context, handler, n, n2, b, storageData, n3);
            }
            if (o != null) {
                return o;
            }
            Logger.error(XorOffsetDecoder.insert("", 2067));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object uploadEjectCloudStorage(final Context context, final Handler handler, final int n, final UploadQueueData[] array) {
        try {
            final Object y = ApIds.queueItems(context, handler, n, array);
            if (y != null) {
                return y;
            }
            Logger.error(XorStringDecoder.indexOf(4, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object uploadRestartQueueData(final Context context, final Handler handler, final int n, final UploadQueueData[] array) {
        try {
            final Object f = ApIds.uploadItems(context, handler, n, array);
            if (f != null) {
                return f;
            }
            Logger.error(XorOffsetDecoder.insert("", 58));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object uploadRestartCloudStorage(final Context context, final Handler handler, final int n) {
        try {
            final Object restarted = ApIds.startQueue(context, handler, n);
            if (restarted != null) {
                return restarted;
            }
            Logger.error(XorOffsetDecoder.insert("", 120));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object uploadStopCloudStorage(final Context context, final Handler handler, final int n) {
        try {
            final Object o = ApIds.cancelTask(context, handler, n);
            if (o != null) {
                return o;
            }
            Logger.error(XorStringDecoder.indexOf(179, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object getUploadList(final Context context, final Handler handler, final int n, final int n2) {
        try {
            final Object u = ApIds.requestStatus(context, handler, n, n2);
            if (u != null) {
                return u;
            }
            Logger.error(XorOffsetDecoder.insert("", 35));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object getDownloadedFileInfo(final Context context, final Handler handler, final int n, final int n2) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startScanUploads(handler, n, n2)) {
                return deviceRequest;
            }
            Logger.error(XorStringDecoder.indexOf(38, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object deleteCloudStorageFile(final Context context, final Handler handler, final int n, final StorageData[] array) {
        try {
            final CloudRequest cloudRequest = new CloudRequest();
            if (cloudRequest.delete(context, handler, n, array)) {
                return cloudRequest;
            }
            Logger.error(XorStringDecoder.indexOf(5, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object deleteDeviceStorageFile(final Context context, final Handler handler, final int n, final StorageData[] array) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startComputeSizes(handler, n, array)) {
                return deviceRequest;
            }
            Logger.error(XorOffsetDecoder.insert("", 41));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object deleteWorkFolder(final Context context, final Handler handler, final int n) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (!deviceRequest.startCleanDirs(handler, n)) {
                Logger.error(XorStringDecoder.indexOf(125, ""));
                return null;
            }
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.remove(PrefKeys.PREF_KEY_MOVE_DATE);
            edit.commit();
            ApIds.clearQueue();
            return deviceRequest;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object getDeviceStorageInfo(final Context context, final Handler handler, final int n, final int n2, final StorageData storageData, final int n3) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startListFolder(handler, n, n2, storageData, n3)) {
                return deviceRequest;
            }
            Logger.error(XorStringDecoder.indexOf(100, ""));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object moveDeviceStorageFile(final Context context, final Handler handler, final int n, final StorageData[] array, final StorageData storageData) {
        try {
            final StorageTask deviceRequest = new StorageTask();
            if (deviceRequest.startMoveFiles(handler, n, array, storageData)) {
                return deviceRequest;
            }
            Logger.error(XorOffsetDecoder.insert("", 2));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }

    public static Object getDownloadStatus(final Context context, final Handler handler, final int n) {
        try {
            final Object a = ApIds.checkScanRunning(context, handler, n);
            if (a != null) {
                return a;
            }
            Logger.error(XorOffsetDecoder.insert("", 57));
            return null;
        }
        catch (RequestException ex) {
            return null;
        }
    }
}
