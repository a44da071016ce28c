/*
 * Serves as the declutter menu screen, where each of four buttons opens another activity. Two of
 * those activities are started for a result, which this screen turns into its own result before
 * closing. The image compression and image restore buttons appear only on API level 19 and up. The
 * button for restoring contacts decluttered last time is re-enabled or disabled in onResume, so
 * its state is rechecked each time the screen returns to the front.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.ImageCompressUtil;

public class DeclutterDataTopActivity extends BaseDialogActivity2 {
    /**
     * Held as a field so onResume can toggle it; setupViews assigns it during onCreate, which
     * always runs before the first onResume.
     */
    private LinearLayout restoreLastTimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.declutter_data_top);
        setupViews();
        setupToolbar(R.string.title_declutter_data, true);
    }

    private void setupViews() {
        findViewById(R.id.btn_declutter_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactsDuplicatedListActivity.class);
                startActivity(intent);
            }
        });

        restoreLastTimeButton = (LinearLayout) findViewById(R.id.btn_restore_contact_decluttered_last_time);
        restoreLastTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RestoreDeclutteredContactProgressActivity.class);
                // Passes a fixed backup id; the progress screen reads it under the same key and
                // falls back to Long.MIN_VALUE when it is absent.
                intent.putExtra("EXTRA_BACKUP_ID",
                        1111L);
                startActivity(intent);
            }
        });

        LinearLayout compressButton = (LinearLayout) findViewById(R.id.btn_compress_image);
        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompressionActivity.class);
                startActivityForResult(intent, REQUEST_COMPRESSION);
            }
        });
        // Compression and image restore are offered only when SDK_INT >= 19; below that both
        // buttons are GONE and take no layout space.
        compressButton.setVisibility(Build.VERSION.SDK_INT >= 19 ?
                View.VISIBLE : View.GONE);

        LinearLayout restoreImageButton = (LinearLayout) findViewById(R.id.btn_restore_image);
        restoreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConfirmRestoreImageDialogActivity.class);
                startActivityForResult(intent, REQUEST_CONFIRM_RESTORE_IMAGE);
            }
        });
        restoreImageButton.setVisibility(Build.VERSION.SDK_INT >= 19 ?
                View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreLastTimeButton.setEnabled(hasPendingWipeData());
    }

    private static final int REQUEST_COMPRESSION = 6;
    private static final int REQUEST_CONFIRM_RESTORE_IMAGE = 7;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_COMPRESSION:
                // Compression results 1 and 2 are passed through with their data, so the caller
                // sees the same code; any other result code leaves this screen open.
                if (resultCode == 1) {
                    setResult(1, data);
                    finish();
                } else if (resultCode == 2) {
                    setResult(2, data);
                    finish();
                }
                break;
            case REQUEST_CONFIRM_RESTORE_IMAGE:
                // Confirm-restore results are remapped: 1 becomes 3 and 2 becomes 4, each with the
                // extra_from_restore_image flag set. For 2, image compression is switched off
                // before the result is sent.
                if (resultCode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_from_restore_image", true);
                    setResult(3, intent);
                    finish();
                } else if (resultCode == 2) {
                    ImageCompressUtil.setCompressionEnabled(context, false);
                    Intent intent = new Intent();
                    intent.putExtra("extra_from_restore_image", true);
                    setResult(4, intent);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Returns true only when temp/.data_wipe under the external files directory exists, is a
     * directory and has at least one entry; a null external directory, a missing folder or a plain
     * file all give false.
     */
    private boolean hasPendingWipeData() {
        File dir = context.getExternalFilesDir("temp");
        if (dir == null) {
            return false;
        }
        File workFolder = new File(dir, ".data_wipe");
        if (!workFolder.exists()) {
            return false;
        }
        if (workFolder.isDirectory()) {
            return workFolder.listFiles().length != 0;
        }
        return false;
    }

}
