/*
 * Shows an extras-driven message dialog built on BaseDialogActivity with the dialog_default
 * layout, and returns true from shouldSizeDialog. It reads the title, message (a string or a
 * resource), icon, linkability and up to two button labels from the Intent. It answers with
 * RESULT_OK from the positive button and RESULT_CANCELED from the negative button, Back or any
 * other exit. Every result it sets carries "dialog_id". A spacer view is hidden whenever either
 * button is missing.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class CommonMessageDialogActivity extends BaseDialogActivity {

    /**
     * Holds the "dialog_id" extra, Integer.MIN_VALUE if absent, and is put into every result
     * Intent.
     */
    private int dialogId2;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private boolean cancelable;
    private ImageView iconView;
    private boolean linkable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_default);

        Intent intent = getIntent();
        dialogId2 = intent.getIntExtra("dialog_id", Integer.MIN_VALUE);
        // Back is honoured unless the caller passes false.
        cancelable = intent.getBooleanExtra("cancelable", true);
        linkable = intent.getBooleanExtra("linkable", false);

        titleView = (TextView) findViewById(R.id.title);
        if (intent.hasExtra("title_res_id")) {
            titleView.setText(getString(intent.getIntExtra("title_res_id", 0)));
        }

        // The layout must define this view: it is dereferenced without a check whenever a button
        // extra is missing.
        Space space = (Space) findViewById(R.id.space);

        messageView = (TextView) findViewById(R.id.message);
        // Set before setText, because TextView applies the auto-link mask only when text is
        // assigned.
        if(linkable) {
            messageView.setAutoLinkMask(Linkify.ALL);
        }
        // A literal "message" string takes precedence over "message_res_id". With neither extra,
        // the layout's text stays.
        if (intent.hasExtra("message_res_id")
            && intent.getStringExtra("message") == null ) {
            messageView.setText(getString(intent.getIntExtra("message_res_id", 0)));
        } else if (intent.getStringExtra("message")!=null ){
            messageView.setText(intent.getStringExtra("message"));
        }

        positiveButton = (Button) findViewById(R.id.positive_button);
        // The label resource id's presence is what makes the button visible and clickable.
        if (intent.hasExtra("has_positive_button_res_id")) {
            positiveButton.setText( getString(intent.getIntExtra("has_positive_button_res_id", 0)));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("dialog_id", dialogId2);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
            // The spacer is hidden when either button is absent, so a single button is shown
            // without it.
            space.setVisibility(View.GONE);
        }

        negativeButton = (Button) findViewById(R.id.negative_button);
        if (intent.hasExtra("has_negative_button_res_id")) {
            negativeButton.setText(  getString(intent.getIntExtra("has_negative_button_res_id", 0)));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("dialog_id", dialogId2);
                    // The negative button reports the same RESULT_CANCELED code as Back, so
                    // callers tell them apart only by which button was offered.
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        }

        iconView = (ImageView) findViewById(R.id.icon);
        // The extra is a drawable resource id. Without it the icon is removed from the layout.
        if (intent.hasExtra("icon_res_id")) {
            iconView.setImageResource(intent.getIntExtra("icon_res_id", 0));
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Preset so that leaving without a button still returns RESULT_CANCELED with the id.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("dialog_id", dialogId2);
        setResult(RESULT_CANCELED, resultIntent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!cancelable) {
                // Consuming Back keeps a non-cancelable dialog open until a button is pressed.
                return true;
            } else {
                // Reasserts the cancelled result with the id before the superclass handles the
                // key.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("dialog_id", dialogId2);
                setResult(RESULT_CANCELED, resultIntent);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean shouldSizeDialog() {
        return true;
    }
}
