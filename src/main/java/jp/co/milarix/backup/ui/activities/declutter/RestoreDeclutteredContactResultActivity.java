/*
 * Shows the final outcome of a decluttered contact restore, using the int code passed under
 * EXTRA_RESULT to choose a title and image. The screen closes when its back button is pressed.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class RestoreDeclutteredContactResultActivity extends BaseDialogActivity2 {
    /**
     * Codes set by the progress screen's task: 0 is success and 1 to 3 are failures.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_EXCEPTION_NO_WORK_FOLDER = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_ANOTHER_APP_RUNNING = 3;

    public static final String EXTRA_RESULT = "extra_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_decluttered_contact_result_activity);
        showResultContent();
    }

    private void showResultContent() {
        Intent intent = getIntent();
        // A null intent throws a RuntimeException instead of showing an empty result.
        if (intent == null) {
            throw new RuntimeException("intent is null.");
        }
        TextView title = (TextView) findViewById(R.id.txt_title);
        ImageView image = (ImageView) findViewById(R.id.img_result);
        TextView message = (TextView) findViewById(R.id.txt_message);

        // A missing extra reads as -1 and falls to default, which leaves the layout's own title
        // and image. Code 1 shows the failure title and image plus the work folder message, and it
        // is the only case that makes the message view visible. Codes 2 and 3 show the same
        // failure view without the message.
        switch (intent.getIntExtra(EXTRA_RESULT, -1)) {
            case RESULT_OK:
                title.setText(getString(R.string.title_restore_decluttered_contact_result_success));
                image.setBackgroundResource(R.drawable.restore_declutter_contact_success_img);
                break;
            case RESULT_EXCEPTION_NO_WORK_FOLDER:
                title.setText(getString(R.string.title_restore_decluttered_contact_result_failure));
                image.setBackgroundResource(R.drawable.restore_declutter_contact_failure_img);
                message.setVisibility(View.VISIBLE);
                message.setText(getString(R.string.message_work_folder_exception));
                break;
            case RESULT_FAILED:
                title.setText(getString(R.string.title_restore_decluttered_contact_result_failure));
                image.setBackgroundResource(R.drawable.restore_declutter_contact_failure_img);
                break;
            case RESULT_ANOTHER_APP_RUNNING:
                title.setText(getString(R.string.title_restore_decluttered_contact_result_failure));
                image.setBackgroundResource(R.drawable.restore_declutter_contact_failure_img);
                break;
            default:
                break;
        }

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupToolbar(R.string.title_restore_decluttered_contact, false);
    }
}
