/*
 * Shows a general message dialog with an optional title, message, icon and up to two buttons, all
 * driven by Intent extras. The positive button returns RESULT_OK, and the negative button or any
 * other exit returns RESULT_CANCELED. Each result Intent carries the caller's "dialog_id". The
 * message may be a literal string or a string resource. The "linkable" extra turns on auto-linking
 * of web addresses, e-mail addresses, phone numbers and map addresses in the message. Back is
 * swallowed when "cancelable" is false.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class CommonMessageAppCompatDialogActivity extends BaseDialogActivity2 {

    private int dialogId;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private boolean cancelable;
    private ImageView iconView;
    /**
     * False by default; when true, the message text is auto-linked.
     */
    private boolean linkable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_compat_dialog_default);

        Intent intent = getIntent();
        dialogId = intent.getIntExtra("dialog_id", Integer.MIN_VALUE);
        cancelable = intent.getBooleanExtra("cancelable", true);
        linkable = intent.getBooleanExtra("linkable", false);

        titleView = (TextView) findViewById(R.id.title);
        // Without this extra the title keeps whatever text the layout gives it.
        if (intent.hasExtra("title_res_id")) {
            titleView.setText(getString(intent.getIntExtra("title_res_id", 0)));
        }

        messageView = (TextView) findViewById(R.id.message);
        // The mask is set before setText because TextView applies auto-linking when the text is
        // set, not to text already shown.
        if(linkable) {
            messageView.setAutoLinkMask(Linkify.ALL);
        }
        // A "message" string overrides "message_res_id". With neither extra, the message keeps the
        // layout's own text.
        if (intent.hasExtra("message_res_id")
            && intent.getStringExtra("message") == null ) {
            messageView.setText(getString(intent.getIntExtra("message_res_id", 0)));
        } else if (intent.getStringExtra("message")!=null ){
            messageView.setText(intent.getStringExtra("message"));
        }

        positiveButton = (Button) findViewById(R.id.positive_button);
        // The label resource id's presence decides whether the button is shown at all.
        if (intent.hasExtra("has_positive_button_res_id")) {
            positiveButton.setText( getString(intent.getIntExtra("has_positive_button_res_id", 0)));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("dialog_id", dialogId);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        negativeButton = (Button) findViewById(R.id.negative_button);
        // Same rule as the positive button. Without this extra only the positive button, if any,
        // remains.
        if (intent.hasExtra("has_negative_button_res_id")) {
            negativeButton.setText(  getString(intent.getIntExtra("has_negative_button_res_id", 0)));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("dialog_id", dialogId);
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        iconView = (ImageView) findViewById(R.id.icon);
        // The icon extra is a drawable resource id passed straight to setImageResource. Without it
        // the icon is removed from the layout.
        if (intent.hasExtra("icon_res_id")) {
            iconView.setImageResource(intent.getIntExtra("icon_res_id", 0));
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Preset cancelled result, so leaving by Back or any path other than the positive button
        // returns RESULT_CANCELED with the id.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("dialog_id", dialogId);
        setResult(RESULT_CANCELED, resultIntent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!cancelable) {
                // Returning true consumes Back, so a non-cancelable dialog can only be closed by
                // its buttons.
                return true;
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("dialog_id", dialogId);
                setResult(RESULT_CANCELED, resultIntent);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }
}
