/*
 * Final step of PC initial setup: it starts the PC server while Wi-Fi is connected, shows the
 * server's address and port, and waits for a PC to connect. A running-status observer reports
 * server state; when a connection arrives, the screen saves the PC-connection preference, opens
 * PcSyncMainActivity and returns RESULT_OK. A Wi-Fi state receiver shuts the server down when
 * Wi-Fi turns off and tries again when it comes back, polling on background threads before
 * updating the UI. Leaving without a connection shuts the server down in onDestroy.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.JsBackupPcServerManager;
import jp.co.milarix.backup.pc.RunningStatusData;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.NetworkUtils;

public class InitialSettingStep3Activity extends BaseDialogActivity2
        implements JsBackupPcServerManager.RunningStatusObserver {

    private static final String TAG = "InitialSettingStep3Activity";

    private TextView ipAddressText;
    private Button mainMenuButton;
    private JsBackupPcServerManager.RunningStatus runningStatus;
    /**
     * Set when a PC connects; onDestroy leaves the server running only when this is true.
     */
    private boolean serverConnected;
    /**
     * Set at the start of onDestroy so the delayed UI update from the Wi-Fi-enabled thread skips
     * updateServerState.
     */
    private boolean destroyed;

    private static final IntentFilter wifiStateFilter;

    static {
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The Wi-Fi state action is sticky, so registering delivers the last state at
                // once; that first delivery is handled without a thread and treats disabling the
                // same as disabled.
                if (isInitialStickyBroadcast()) {
                    final WifiManager wifiManager =
                            (WifiManager)context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED
                            || wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
                        serverConnected = false;
                        JsBackupPcServerManager.shutdownServer(InitialSettingStep3Activity.this);
                    }
                    updateServerState();
                } else {
                    final WifiManager wifiManager =
                            (WifiManager)context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                        serverConnected = false;
                        JsBackupPcServerManager.shutdownServer(InitialSettingStep3Activity.this);
                        // Polls at most six times (i from 0 to 5), about a second apart, stopping
                        // early once Wi-Fi reports disconnected, so the UI update comes after at
                        // most about six seconds.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i <= 5; i++) {
                                    if (!ContextUtils.isWifiConnected(InitialSettingStep3Activity.this.context)) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                // Views may only be touched on the main thread, so the update is
                                // posted back there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateServerState();
                                    }
                                });
                            }
                        }).start();
                    } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                        // Enabled Wi-Fi does not yet mean a connection, so this waits up to six
                        // checks for one; updateServerState then starts the server or shows the
                        // failure message.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i <= 5; i++) {
                                    if (ContextUtils.isWifiConnected(InitialSettingStep3Activity.this.context)) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity may have been destroyed during the wait.
                                        if (!destroyed) {
                                            updateServerState();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_initial_setting_step3);
        // The observer is attached before updateServerState first starts the server; observation
        // itself is started in onResume and stopped in onPause.
        runningStatus = JsBackupPcServerManager.newRunningStatus();
        runningStatus.addObserver(this);
        initViews();
        updateServerState();
        // Registered last, after the views exist, and unregistered in onDestroy.
        registerReceiver(wifiStateReceiver, wifiStateFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        runningStatus.startObserve(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        runningStatus.stopObserve(context);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // A server with a connected PC is kept for PcSyncMainActivity; otherwise it is stopped
        // here.
        if (!serverConnected) {
            JsBackupPcServerManager.shutdownServer(this);
        }
        unregisterReceiver(wifiStateReceiver);
        super.onDestroy();
    }
    private void initViews() {
        setupToolbar(R.string.title_initial_setting, true);
        ipAddressText = (TextView)findViewById(R.id.txt_ip_address);
        mainMenuButton = (Button)findViewById(R.id.btn_main_menu);
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    @Override
    public void onRunningStatusChanged(RunningStatusData statusData) {
        if (statusData != null) {
            final String address =
                    NetworkUtils.formatIp(statusData.endpoint.getAddress().getAddress())
                    + " : " + statusData.endpoint.getPort();
            ipAddressText.setText(address);
            if (statusData.connected) {
                final boolean success = ContextUtils
                        .getDefaultPrefs(context)
                        .edit()
                        .putBoolean("pref_is_pc_connection", true)
                        .commit();
                // A failed commit throws rather than moving on without the preference saved.
                if (!success) {
                    throw new PreferenceCommitFailedException();
                }
                // Set before finish so onDestroy does not shut down the server that just
                // connected.
                serverConnected = true;
                startActivity(new Intent(context, PcSyncMainActivity.class));
                setResult(RESULT_OK);
                finish();
            } else {
                serverConnected = false;
                // The failure message replaces the address only when Wi-Fi itself is down.
                if (!ContextUtils.isWifiConnected(context)) {
                    ipAddressText.setText(getString(R.string.message_failure_get_ipaddress));
                }
            }
        } else {
            serverConnected = false;
            if (!ContextUtils.isWifiConnected(context)) {
                ipAddressText.setText(getString(R.string.message_failure_get_ipaddress));
            }
        }
    }
    private void updateServerState() {
        // Starts the server only when Wi-Fi is connected; otherwise the address area shows the
        // failure message.
        if (ContextUtils.isWifiConnected(this)) {
            JsBackupPcServerManager.startServer(this);
        } else {
            ipAddressText.setText(getString(R.string.message_failure_get_ipaddress));
        }
    }
}
