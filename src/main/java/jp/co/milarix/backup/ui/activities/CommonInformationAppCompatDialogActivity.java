/*
 * Shows a dialog-styled screen with a message, an optional second message and up to two buttons,
 * all configured from Intent extras. The positive button finishes with RESULT_OK and the negative
 * one with RESULT_CANCELED. Both carry the "dialog_id" extra, so the caller can tell which dialog
 * answered. onCreate presets a cancelled result and dispatchKeyEvent sets it again on Back, so any
 * exit other than the positive button reads as a cancel. When "cancelable" is false, Back is
 * consumed and the screen stays open.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class CommonInformationAppCompatDialogActivity extends BaseDialogActivity2 {

    private int dialogId;
    private TextView messageView;
    private TextView secondMessageView;
    private Button positiveButton;
    private Button negativeButton;
    private boolean cancelable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_compat_dialog_information);
        Intent intent = getIntent();
        // Defaults to Integer.MIN_VALUE when the caller sets no id; the value is copied into every
        // result Intent.
        dialogId = intent.getIntExtra("dialog_id", Integer.MIN_VALUE);
        cancelable = intent.getBooleanExtra("cancelable", true);

        messageView = (TextView) findViewById(R.id.message);
        if (intent.hasExtra("message_res_id")) {
            messageView.setText(
                    getString(intent.getIntExtra("message_res_id", 0)));
        }
        secondMessageView = (TextView) findViewById(R.id.second_message);
        // The string extra takes precedence: the resource id is used only when no "second_message"
        // string was passed.
        if (intent.hasExtra("second_message_res_id")
            && intent.getStringExtra("second_message") == null ) {
            secondMessageView.setText(
                    getString(intent.getIntExtra("second_message_res_id", 0)));
        } else if (intent.getStringExtra("second_message")!=null ){
            secondMessageView.setText(
                    intent.getStringExtra("second_message"));
        } else {
            // With neither extra the second line is removed from the layout rather than left
            // blank.
            secondMessageView.setVisibility(View.GONE);
        }

        Space space = (Space) findViewById(R.id.space);
        positiveButton = (Button) findViewById(R.id.positive_button);
        // The presence of the label resource id is what enables the button; the same id supplies
        // its text.
        if (intent.hasExtra("has_positive_button_res_id")) {
            positiveButton.setText(
                    getString(intent.getIntExtra("has_positive_button_res_id", 0)));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("dialog_id", dialogId);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
            // The spacer is hidden whenever either button is absent. With both absent it is simply
            // hidden twice.
            space.setVisibility(View.GONE);

        }
        negativeButton = (Button) findViewById(R.id.negative_button);
        if (intent.hasExtra("has_negative_button_res_id")) {
            negativeButton.setText(
                    getString(intent.getIntExtra("has_negative_button_res_id", 0)));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("dialog_id", dialogId);
                    // The negative choice reports RESULT_CANCELED, the same code as the preset
                    // result, but still carries the id.
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    finish();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        }

        // Default result for leaving without pressing a button; only the positive button replaces
        // it with RESULT_OK.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("dialog_id", dialogId);
        setResult(Activity.RESULT_CANCELED, resultIntent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!cancelable) {
                // Consuming the press keeps a non-cancelable dialog open.
                return true;
            } else {
                // Sets the cancelled result with the id again before the superclass handles the
                // key.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("dialog_id", dialogId);
                setResult(Activity.RESULT_CANCELED, resultIntent);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }
}
