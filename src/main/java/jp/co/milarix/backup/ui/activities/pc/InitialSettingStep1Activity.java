/*
 * First step of PC initial setup: it shows whether Wi-Fi is connected, offers the system Wi-Fi
 * settings while it is not, and reveals the next button only once it is. Returning from the
 * settings screen rechecks the state, and any return from step 2 closes this screen.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.common.ContextUtils;

public class InitialSettingStep1Activity extends BaseDialogActivity2 {

    private ImageView wifiImage;
    private Button connectWifiButton;
    private Button nextButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_initial_setting_step1);
        initViews();
        updateWifiState();
    }
    private void initViews() {
        setupToolbar(R.string.title_initial_setting, true);
        wifiImage = (ImageView)findViewById(R.id.img_wifi);
        connectWifiButton = (Button)findViewById(R.id.btn_connect_wifi);
        connectWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 5 brings control back to onActivityResult, which rechecks Wi-Fi
                // because the user may have changed it in settings.
                startActivityForResult(intent, 5);
            }
        });
        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InitialSettingStep2Activity.class);
                // Request code 6; whatever step 2 returns, this activity then finishes.
                startActivityForResult(intent, 6);
            }
        });
    }
    private void updateWifiState() {
        if (ContextUtils.isWifiConnected(this)) {
            // Connected Wi-Fi disables the connect button and shows the next button; the else
            // branch reverses both.
            wifiImage.setBackgroundResource(R.drawable.ic_pc_no_pairing);
            connectWifiButton.setEnabled(false);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            wifiImage.setBackgroundResource(R.drawable.ic_pc_no_wifi_no_pairing);
            connectWifiButton.setEnabled(true);
            // INVISIBLE hides the button but keeps its space in the layout.
            nextButton.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 5:
            updateWifiState();
            break;
        case 6:
            finish();
            break;
        }
    }

}
