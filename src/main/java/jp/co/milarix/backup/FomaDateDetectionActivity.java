/*
 * Shows a notice built by inserting the button_to_foma_import label into the
 * message_foma_data_detected format, with three buttons. Settle returns RESULT_OK to the caller,
 * and notShow stores false under the preference key "foma_date_detection". Every click then closes
 * the activity, so cancel and notShow leave Android's default canceled result.
 */
package jp.co.milarix.backup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.util.Util;

/**
 * フォマのインポートの通知
 * 
 * <li>メッセージの表示
 * <li>フォマのインポート実行
 * <li>今後表示しない
 * <li>つぎへ
 *
 */
public class FomaDateDetectionActivity extends AbstractActivity implements View.OnClickListener {
    private TextView mTxtFomaMessage;
    private Button mBtnSettle;
    private Button mBtnCancel;
    private Button mBtnNotShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foma_date_detection);
        mTxtFomaMessage = (TextView) findViewById(R.id.txtFomaMessage);
        String button_to_foma_import = getString(R.string.button_to_foma_import);
        String format = getString(R.string.message_foma_data_detected);
        // The button label fills the format's placeholder, so the message shows the label as it is
        // localized.
        String message = String.format(format,button_to_foma_import);
        mTxtFomaMessage.setText(message);
        mBtnSettle = (Button) findViewById(R.id.settle);
        mBtnSettle.setOnClickListener(this);
        mBtnCancel = (Button) findViewById(R.id.cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnNotShow = (Button) findViewById(R.id.notShow);
        mBtnNotShow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.settle:
            // Only this branch sets a result, so only settle tells the caller to run the import.
            setResult(RESULT_OK);
            break;
        case R.id.notShow:
            SharedPreferences pref = Util.getPref(this);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("foma_date_detection", false);
            // commit writes the preference synchronously, so it is stored before finish below
            // runs.
            edit.commit();
            break;
        default:
            break;
        }
        // Reached from every branch, including unknown view ids.
        finish();
    }
    
}
