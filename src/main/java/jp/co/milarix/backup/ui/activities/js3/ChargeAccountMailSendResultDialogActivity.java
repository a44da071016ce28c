/*
 * Shows the address that a mail was sent to, using extra_mail_address in the message text. Close
 * finishes the screen. The register button appears only when extra_register_account is true, which
 * defaults to false; it opens ChargeAccountCreateTempDialogActivity with extra_create_situation
 * forwarded unchanged and then finishes this screen.
 */
package jp.co.milarix.backup.ui.activities.js3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class ChargeAccountMailSendResultDialogActivity extends
		BaseDialogActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_account_mail_send_result_dialog);
		Intent intent = getIntent();
		String address = intent.getStringExtra("extra_mail_address");
		boolean register = intent.getBooleanExtra("extra_register_account",false);
		// Kept final so the register listener can forward it; when the extra is absent it is null
		// and is forwarded as null.
		final String param = intent.getStringExtra("extra_create_situation");

		TextView txtAddress = (TextView) findViewById(R.id.txt_js3_account_mail_transmission_result);
		txtAddress.setText(getString(
				R.string.message_js3_account_mail_transmission_result, address));

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnRegister = (Button) findViewById(R.id.btn_register_new_account);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ChargeAccountCreateTempDialogActivity.class);
				intent.putExtra("extra_create_situation", param);
				startActivity(intent);
				finish();
			}
		});

		if (register) {
			btnRegister.setVisibility(View.VISIBLE);
		} else {
			// GONE also removes the button's space from the layout.
			btnRegister.setVisibility(View.GONE);
		}
	}
}
