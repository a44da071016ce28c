/*
 * Shows a title-less dialog with the given message, in which web URLs and email addresses become
 * clickable links, sized to 90 percent of the default display's width and closed only by its own
 * close button.
 */
package jp.co.milarix.backup.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class StartupInfoDialog extends Dialog implements View.OnClickListener {
	
	private Button btnClose;
	
	public StartupInfoDialog(Context context, String message) {
		super(context, R.style.JSDialogTheme);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.startup_info); 
        
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // The width is 90 percent of the display width in pixels, truncated by the int cast, e.g.
        // 1080 px gives 972 px, while the height follows the content.
        this.getWindow().setLayout((int)(disp.getWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        
        TextView txtMessage = (TextView) findViewById(R.id.message);
        txtMessage.setText(message);
        Linkify.addLinks(txtMessage, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        
        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnClose) {
			dismiss();
		}
	}
}
