/*
 * Shows message_js3_media_size_over filled with two byte sizes taken from the Intent. Back closes
 * the dialog without setting a result. Keep executing returns RESULT_OK with the extra_product_id
 * it was started with.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.BackupUtils;

public class MediaSizeOverDialogActivity extends BaseDialogActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_media_size_over_dialog);
        bindViews();
    }

    private void bindViews() {
        final TextView text = (TextView) findViewById(R.id.text_message);
        // Long.MIN_VALUE is the fallback when a size extra is missing, and it reaches
        // formatFileSize unchanged.
        long productMediaUsageAmount = getIntent().getLongExtra("extra_media_size", Long.MIN_VALUE);
        long productUploadableSize = getIntent().getLongExtra("extra_product_media_uploadable_size", Long.MIN_VALUE);
        text.setText(Html.fromHtml(getString(R.string.message_js3_media_size_over,
                BackupUtils.formatFileSize(productMediaUsageAmount),
                BackupUtils.formatFileSize(productUploadableSize))));
        
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_keep_executing)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String productId = getIntent().getStringExtra("extra_product_id");
                Intent intent = new Intent();
                intent.putExtra("extra_product_id", productId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected boolean shouldHideContent() {
        return true;
    }
}
