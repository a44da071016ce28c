/*
 * Asks the user to review the app and records the answer under "rating_status" in the default
 * preferences. The review-now and not-review buttons store 2, and the next-time button stores 1.
 * Each write is committed synchronously, and a failed commit throws before the screen can close.
 * Review-now also opens the store page for the app's package. The back key is swallowed, so the
 * user must pick one of the three buttons to leave.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.common.ContextUtils;

public class RatingDialogActivity extends BaseDialogActivity2 {

    private Button doReviewNowButton;
    private Button doReviewNextTimeButton;
    private Button notReviewButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_rating_dialog);

        doReviewNowButton = (Button)findViewById(R.id.btn_do_review_for_now);
        doReviewNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = ContextUtils
                    .getDefaultPrefs(getApplicationContext()).edit();
                // The same value 2 is written for review-now and not-review, so later reads cannot
                // tell those two answers apart.
                editor.putInt("rating_status", 2);
                // commit() blocks and reports success. On failure the exception stops the handler
                // before the store opens or finish() runs.
                if (!editor.commit()) {
                    throw new PreferenceCommitFailedException();
                }
                openMarketPage("jp.co.milarix.backup");
                finish();
            }
        });

        doReviewNextTimeButton = (Button)findViewById(R.id.btn_do_review_for_next_time);
        doReviewNextTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = ContextUtils
                    .getDefaultPrefs(getApplicationContext()).edit();
                // Value 1 marks "next time". PurchaseCompleteActivity only checks whether the key
                // exists, so this answer also stops its later prompts.
                editor.putInt("rating_status", 1);
                if (!editor.commit()) {
                    throw new PreferenceCommitFailedException();
                }
                finish();
            }
        });

        notReviewButton = (Button)findViewById(R.id.btn_not_review);
        notReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = ContextUtils
                    .getDefaultPrefs(getApplicationContext()).edit();
                editor.putInt("rating_status", 2);
                if (!editor.commit()) {
                    throw new PreferenceCommitFailedException();
                }
                finish();
            }
        });
    }

    private void openMarketPage(String packageName) {
        String marketUrl = "market://details?id=" + packageName;
        // The store page opens through a market: URI with request code 5. The click handler then
        // calls finish() right away, so no result is waited for here.
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)), 5);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed. The ACTION_UP and every other key pass
        // through to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // 戻るボタン無効
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
