/*
 * Binds to the `IDprofilerService` and tracks progress in a shared volatile state field. `connect`
 * sets CONNECTING and starts an asynchronous bind. The system later calls `onServiceConnected`,
 * which stores the proxy and sets CONNECTED. `getService` returns null until then, so a caller
 * that needs the proxy waits with `awaitState(CONNECTED)` after `connect`. `disconnect` unbinds
 * and resets both fields itself.
 */
package com.quatefen.platform.jortesdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.quatefen.dprofiler.IDprofilerService;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Dprofiler サービスに接続します.
 *
 */
final class DprofilerServiceConnection implements ServiceConnection {
    /**
     * The callbacks are not synchronized, so they can update the state while another thread holds
     * the monitor inside `awaitState`.
     */
    @Override
    public final void onServiceConnected(ComponentName cls, IBinder service) {
        // `asInterface` turns the raw binder into the AIDL interface type used by `getService`.
        this.service = IDprofilerService.Stub.asInterface(service);
        this.connectionState = ConnectionState.CONNECTED;
    }

    @Override
    public final void onServiceDisconnected(ComponentName cls) {
        service = null;
        this.connectionState = ConnectionState.DISCONNECTED;
    }

    /**
     * Volatile so that a thread polling in `awaitState` sees writes made by the binding callbacks.
     */
    volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    volatile IDprofilerService service;

    /**
     * Dprofilerサービスに接続します.
     */
    synchronized void connect(final Application context) {
        // The state is set before resolving; if no service is found, it stays CONNECTING and
        // `awaitState(CONNECTED)` ends in a timeout.
        connectionState = ConnectionState.CONNECTING;
        Intent intent = new Intent(IDprofilerService.class.getName());
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        // 自パッケージのサービスがあればそれを優先する.
        ResolveInfo info = list.isEmpty() ? null : list.get(0);
        String packageName = context.getPackageName();
        for (ResolveInfo resolveInfo : list) {
            if (packageName.equals(resolveInfo.serviceInfo.packageName)) {
                info = resolveInfo;
                break;
            }
        }

        // `query` stays null when nothing resolved, and then no bind is attempted.
        Intent query = null;
        if (info != null) {
            String serviceName = info.serviceInfo.name;
            query = intent;
            // The component is built with the resolved service's package, so the bind targets the
            // resolved class name within that package.
            query.setComponent(new ComponentName(info.serviceInfo.packageName, serviceName));
            query.setPackage(info.serviceInfo.packageName);
        }

        if (query != null) {
            // `bindService` returns at once; the connection result arrives later through
            // `onServiceConnected`.
            context.bindService(query, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Dprofilerサービスから切断します.
     */
    synchronized void disconnect(Application context) {
        connectionState = ConnectionState.DISCONNECTING;
        // `unbindService` throws `IllegalArgumentException` if this connection is not currently
        // bound.
        context.unbindService(this);
        // `onServiceDisconnected` is not called for an explicit unbind, so the fields are reset
        // here.
        service = null;
        connectionState = ConnectionState.DISCONNECTED;
    }

    /**
     * 接続待ち.
     * @param nextState 待機する状態
     */
    synchronized void awaitState(ConnectionState nextState) throws InterruptedException, TimeoutException {
        // Polls every 10 ms. For example, if the callback lands after 250 ms the loop exits after
        // about 25 sleeps; past 1000 ms it throws a `TimeoutException` naming the awaited state.
        // The monitor is held throughout, so `connect`, `disconnect` and `getService` block
        // meanwhile.
        long startTime = System.currentTimeMillis();
        while (connectionState != nextState) {
            if (System.currentTimeMillis() - startTime > 1000L) {
                throw new TimeoutException("timeout of the wait for dprofiler connection status change: " + nextState.name());
            }
            Thread.sleep(10);
        }
    }

    public synchronized IDprofilerService getService() {
        return this.service;
    }
}
