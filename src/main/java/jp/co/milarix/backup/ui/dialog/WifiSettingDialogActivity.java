/*
 * Edits three upload conditions: Wi-Fi only, charging only and roaming allowed. Each is shown as a
 * pair of opposite checks that are kept as mirror images. onCreate reads the three booleans from
 * the extras and checks exactly one box of each pair. The set and clear methods update both boxes
 * and the matching field. saveAndClose returns the fields under the same keys with RESULT_OK.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.WifiSettingDialogBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

/**
 * WifiSettingDialog
 */
public class WifiSettingDialogActivity extends BaseDialogActivity2 {
    private WifiSettingDialogBinding binding;

    /**
     * These fields, not the checkbox states, are what saveAndClose returns. A change made only to
     * a checkbox is therefore not returned unless it goes through the set and clear methods.
     */
    private boolean wifiOnly;
    private boolean chargingOnly;
    private boolean roamingAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (WifiSettingDialogBinding) DataBindingUtil.setContentView(this, R.layout.wifi_setting_dialog_activity);
        binding.setActivity(this);

        // 呼び出し元
        Bundle extras = getIntent().getExtras();
        // Bundle.getBoolean returns false for a missing key, so an absent extra means the
        // condition is off.
        wifiOnly = extras.getBoolean("extra_enable_upload_only_wifi");
        chargingOnly = extras.getBoolean("extra_enable_upload_only_charging");
        roamingAllowed = extras.getBoolean("extra_enable_upload_also_roaming");

        // Each pair starts opposite, so exactly one box of the pair is checked.
        binding.onlyWifiCheck.setChecked(wifiOnly);
        binding.evenIfNotWifiCheck.setChecked(!wifiOnly);

        binding.onlyChargingCheck.setChecked(chargingOnly);
        binding.evenIfNotChargingCheck.setChecked(!chargingOnly);

        binding.alsoRoamingCheck.setChecked(roamingAllowed);
        binding.onlyNotRoamingCheck.setChecked(!roamingAllowed);
    }


    /**
     * Each set and clear method changes both boxes of its pair together with the field, so the
     * pair and the returned value stay in step.
     */
    public void setWifiOnly() {
        binding.onlyWifiCheck.setChecked(true);
        binding.evenIfNotWifiCheck.setChecked(false);
        wifiOnly = true;
    }
    public void clearWifiOnly() {
        binding.onlyWifiCheck.setChecked(false);
        binding.evenIfNotWifiCheck.setChecked(true);
        wifiOnly = false;
    }

    public void setChargingOnly() {
        binding.onlyChargingCheck.setChecked(true);
        binding.evenIfNotChargingCheck.setChecked(false);
        chargingOnly = true;
    }
    public void clearChargingOnly() {
        binding.onlyChargingCheck.setChecked(false);
        binding.evenIfNotChargingCheck.setChecked(true);
        chargingOnly = false;
    }

    public void setRoamingAllowed() {
        binding.alsoRoamingCheck.setChecked(true);
        binding.onlyNotRoamingCheck.setChecked(false);
        roamingAllowed = true;
    }
    public void clearRoamingAllowed() {
        binding.alsoRoamingCheck.setChecked(false);
        binding.onlyNotRoamingCheck.setChecked(true);
        roamingAllowed = false;
    }

    /**
     * Returns all three values, including those the user did not change, so the caller can take
     * the result as a whole.
     */
    public void saveAndClose() {
        Intent intent = new Intent();
        intent.putExtra("extra_enable_upload_only_wifi", wifiOnly);
        intent.putExtra("extra_enable_upload_only_charging", chargingOnly);
        intent.putExtra("extra_enable_upload_also_roaming", roamingAllowed);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED and no extras.
     */
    public void cancel15() {
        finish();
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }

}
