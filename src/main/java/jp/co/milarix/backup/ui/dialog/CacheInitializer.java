/*
 * Shows a given message in a dialog with no title bar, set to 90% of the screen width, with web
 * and email addresses made tappable. The constructor does all the setup, so the message cannot
 * change after the dialog is built. onClick dismisses the dialog only when the click comes from
 * the close button.
 */
package jp.co.milarix.backup.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public class CacheInitializer extends Dialog implements View.OnClickListener {

	private Button closeButton;

	public CacheInitializer(Context context, String message){
		super(context, R.style.JSDialogTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startup_info);
		WindowManager m = (WindowManager)context.getSystemService("window");
        Display d = m.getDefaultDisplay();  // 画面幅の取得用
        // 幅は画面の0.9倍
        getWindow().setLayout((int) (d.getWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv = (TextView)findViewById(R.id.message);
        tv.setText(message);
        // URL, email
        Linkify.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);


        closeButton =(Button)findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view == closeButton){
			dismiss();
		}
	}

}
