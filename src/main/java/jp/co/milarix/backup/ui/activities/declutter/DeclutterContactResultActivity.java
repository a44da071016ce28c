/*
 * Shows the outcome of a contact declutter run, chosen by the extra_result code from the progress
 * screen. Code 0 shows a success title with the deleted count. Codes 1 to 4 show a failure title
 * and image, and only code 1 also reveals a message about the work folder. The back button only
 * finishes the screen.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

/**
 * 電話帳重複データ削除＆バックアップ結果画面。
 * <ul>
 * <li>成功
 * <li>失敗
 * </ul>
 */
public class DeclutterContactResultActivity extends BaseDialogActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.declutter_contact_result_activity);
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        // Throws before any view or extra is touched when the activity has no intent.
        if (intent == null) {
            throw new RuntimeException("intent is null.");
        }
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        ImageView imgResult = (ImageView) findViewById(R.id.img_result);
        TextView txtMessage = (TextView) findViewById(R.id.txt_message);
        // A missing extra gives -1, which matches no case, so none of the three views is changed.
        int result = intent.getIntExtra("extra_result", -1);
        switch (result) {
            case 0:
                // If the count extra is absent, -1 appears in the success title.
                int deletedCount = intent.getIntExtra("extra_deleted_count", -1);
                txtTitle.setText(String.format(
                        getString(R.string.title_declutter_contact_result_success),
                        deletedCount));
                imgResult.setBackgroundResource(R.drawable.declutter_contact_success_img);
                break;
            case 1:
                txtTitle.setText(getString(R.string.title_declutter_contact_result_failure));
                imgResult.setBackgroundResource(R.drawable.declutter_contact_failure_img);
                // Only code 1 makes the message view visible and sets its text. Codes 2 and 3 show
                // the same title and image with no message.
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(getString(R.string.message_work_folder_exception));
                break;
            case 2:
                txtTitle.setText(getString(R.string.title_declutter_contact_result_failure));
                imgResult.setBackgroundResource(R.drawable.declutter_contact_failure_img);
                break;
            case 3:
                txtTitle.setText(getString(R.string.title_declutter_contact_result_failure));
                imgResult.setBackgroundResource(R.drawable.declutter_contact_failure_img);
                break;
            // Code 4 is returned when BackupApplication.tryLock() is false before any work has started.
            case 4:
                Log.d("DeclutterContactResult", "backupdata database permit was not acquired");
                txtTitle.setText(getString(R.string.title_declutter_contact_result_failure));
                imgResult.setBackgroundResource(R.drawable.declutter_contact_failure_img);
                break;
        }
        // The button only closes this screen. The list and progress screens have already finished
        // themselves.
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setupToolbar(R.string.title_declutter_contact, false);
    }

}
