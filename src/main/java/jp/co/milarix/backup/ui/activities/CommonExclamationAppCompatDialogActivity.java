/*
 * Shows a dialog-styled screen built entirely from Intent extras: a message, an optional second
 * message and an optional single positive button. Every result it sets carries the caller's
 * "dialog_id", so the caller can tell which dialog answered. onCreate fills the views and presets
 * an OK result, so the caller gets RESULT_OK with the id however the screen is closed.
 * dispatchKeyEvent swallows Back when the "cancelable" extra is false.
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

public class CommonExclamationAppCompatDialogActivity extends BaseDialogActivity2 {

    /**
     * Id supplied by the caller and echoed in every result Intent; Integer.MIN_VALUE when the
     * extra is absent.
     */
    private int dialogId;
    private TextView messageView;
    private TextView secondMessageView;
    private Button positiveButton;
    /**
     * Defaults to true, so Back closes the screen unless the caller passes false.
     */
    private boolean cancelable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_compat_dialog_exclamation);

        Intent intent = getIntent();
        dialogId = intent.getIntExtra("dialog_id", Integer.MIN_VALUE);
        cancelable = intent.getBooleanExtra("cancelable", true);

        messageView = (TextView) findViewById(R.id.message);
        if (intent.hasExtra("message_res_id")) {
            messageView.setText(
                    getString(intent.getIntExtra("message_res_id", 0)));
        }
        secondMessageView = (TextView) findViewById(R.id.second_message);
        // A literal "second_message" string wins over the resource id: when both extras are set,
        // this branch is skipped and the next one uses the string.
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
        // The extra holds the button's label resource id, and its presence alone decides whether
        // the button is shown.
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
            // findViewById returns null when the layout has no view with that id, so the spacer is
            // hidden only if it exists.
            if (space!=null) {
                space.setVisibility(View.GONE);
            }
        }

        // Presetting RESULT_OK means that leaving by Back also reports OK with the dialog id, not
        // the default cancelled result.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("dialog_id", dialogId);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && !cancelable) {
            // Returning true consumes the press, so the superclass never sees Back and the
            // activity stays open.
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }
}
