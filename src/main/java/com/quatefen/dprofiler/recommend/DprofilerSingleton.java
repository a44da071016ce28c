/*
 * Keeps one process-wide connection state to the profiler service, shared by the recommendation
 * views. It holds the bound service interface, a Session that watches the binder for death, and a
 * map of slots keyed by a counter. The ServiceConnection fills and clears these fields. On connect
 * it releases any earlier Session before linking a new one, and on disconnect or binder death it
 * clears service. Callers read and write the public fields directly.
 */
package com.quatefen.dprofiler.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quatefen.dprofiler.DprofilerService;
import com.quatefen.dprofiler.IDprofilerService;

import java.util.HashMap;
import java.util.Map;

/**
 * レコメンドビューが共有するプロファイラサービスへの接続.
 * <p>
 * ビューごとに {@link #slots} に枠を取り、最初の枠でサービスに接続し、最後の枠が外れたときに切断します。
 * </p>
 */
public final class DprofilerSingleton {

    public static DprofilerSingleton instance;

    /** 払い出した枠の番号 */
    public int counter;

    /** 枠番号ごとの枠 */
    public Map<Integer, Placeholder> slots = new HashMap<Integer, Placeholder>();

    /** 接続中のサービス */
    public IDprofilerService service;

    /** サービスとの接続 */
    public Session session;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface gives a local object or a proxy for the binder; the old Session is
            // released first, so only one death link stays registered.
            service = IDprofilerService.Stub.asInterface(binder);
            if (session != null) {
                session.release();
            }
            session = new Session(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears both the interface and the death link, so the next connect starts with a new
            // Session.
            service = null;
            if (session != null) {
                session.release();
                session = null;
            }
        }
    };

    private DprofilerSingleton() {
    }

    /**
     * Created lazily under the class lock.
     */
    public static synchronized DprofilerSingleton getInstance() {
        if (instance == null) {
            instance = new DprofilerSingleton();
        }
        return instance;
    }

    /**
     * プロファイラサービスに接続するインテントを返します。
     */
    public static Intent createServiceIntent(Context context) {
        // The action is the AIDL interface name, and the explicit class targets DprofilerService
        // in this application's package.
        Intent intent = new Intent(IDprofilerService.class.getName());
        intent.setClass(context.getApplicationContext(), DprofilerService.class);
        return intent;
    }

    /**
     * ビュー1つ分の枠.
     */
    public final class Placeholder {
        /** 取得した時刻 */
        public final long createdTime = System.currentTimeMillis();
    }

    /**
     * サービスのバインダーの監視. バインダーが切れたらサービスを外します。
     */
    public final class Session implements IBinder.DeathRecipient {
        private IBinder binder;

        Session(IBinder binder) {
            this.binder = binder;
            try {
                // linkToDeath throws RemoteException if the binder has already died, in which case
                // the service reference is dropped at once.
                binder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                service = null;
            }
        }

        @Override
        public void binderDied() {
            // Called on a binder thread when the remote process dies; clears the service and drops
            // the death link.
            service = null;
            release();
        }

        public void release() {
            // The null check makes release safe to call more than once, so connect, disconnect and
            // binderDied can each call it.
            if (binder != null) {
                binder.unlinkToDeath(this, 0);
                binder = null;
            }
        }
    }

    /**
     * 表示したレコメンドのコンテンツログ.
     */
    public static final class ContentLog {
        public String type;
        public String category;
        public String source;
        public boolean flag;
        public String extra;
        public int action;
        public long timestamp;
        public int retryCount;
    }
}
