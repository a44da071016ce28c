/*
 * Lets the user choose where to import from, and reports the choice to the caller as a bare result
 * code: 1 for the QR tile and 2 for the account-info tile. Leaving any other way keeps Android's
 * default RESULT_CANCELED. Depending on the stored purchase state, it also either stops the SDK
 * service or shows ads and starts that service.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;

public class SelectImportSourceActivity extends BaseDialogActivity2 {

    private LinearLayout qrLayout;
    private LinearLayout accountInfoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_select_import_source);

        qrLayout = (LinearLayout) findViewById(R.id.btn_qr);
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 and 2 are plain ints, not RESULT_OK, so the caller must compare resultCode
                // against these exact values.
                setResult(1);
                finish();
            }
        });

        accountInfoLayout = (LinearLayout) findViewById(R.id.btn_account_info);
        accountInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });

        // A purchased state of 1 skips the ad view and stops the service. Any other value
        // initializes both.
        if (JS3Model.getPurchasedState(context) == 1) {
            QuatefenSdkManageService.requestStop(context);
        } else {
            initAdView();

            QuatefenSdkManageService.startInitialize(context);
        }

        setupToolbar(R.string.title_easy_restore, true);
    }

}
