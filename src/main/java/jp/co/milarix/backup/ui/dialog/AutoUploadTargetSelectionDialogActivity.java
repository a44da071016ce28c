/*
 * Lets the user choose which media kinds (image, audio, video, document) are auto-uploaded and
 * hands that choice back to the caller. onCreate copies four Boolean extras into fields and into
 * the layout binding. Each toggle method flips one checkbox and copies its new state into the
 * matching field. confirm returns the four fields under the same keys with RESULT_OK, and cancel
 * finishes without setting a result. Each kind is paired with a binding value and checkbox named
 * differently from it: image with onlyCharging, audio with alsoRoaming, video with onlyWifi and
 * document with onlyNotRoaming.
 */
package jp.co.milarix.backup.ui.dialog;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.AutoUploadTargetSelectionBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class AutoUploadTargetSelectionDialogActivity extends BaseDialogActivity2 {

    private AutoUploadTargetSelectionBinding binding;
    private Boolean autoUploadImage;
    private Boolean autoUploadAudio;
    private Boolean autoUploadVideo;
    private Boolean autoUploadDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras, or the calls below dereference null.
        // getSerializable plus a cast means a missing key gives a null field rather than false.
        final Bundle bundle = getIntent().getExtras();
        autoUploadImage = (Boolean) bundle.getSerializable(AUTO_UPLOAD_IMAGE);
        autoUploadAudio = (Boolean) bundle.getSerializable(AUTO_UPLOAD_AUDIO);
        autoUploadVideo = (Boolean) bundle.getSerializable(AUTO_UPLOAD_VIDEO);
        autoUploadDocument = (Boolean) bundle.getSerializable(AUTO_UPLOAD_DOCUMENT);

        binding = DataBindingUtil.setContentView(this, R.layout.auto_upload_target_selection_dialog_activity);
        binding.setActivity(this);

        binding.setOnlyChargingValue(autoUploadImage);
        binding.setAlsoRoamingValue(autoUploadAudio);
        binding.setOnlyWifiValue(autoUploadVideo);
        binding.setOnlyNotRoamingValue(autoUploadDocument);
    }

    public void toggleImage() {
        // Flips the view first and then reads the state back, instead of negating the field, so
        // the field follows the checkbox even when it started out null.
        binding.onlyChargingCheck.setChecked(!binding.onlyChargingCheck.isChecked());
        autoUploadImage = binding.onlyChargingCheck.isChecked();
    }

    public void toggleAudio() {
        binding.alsoRoamingCheck.setChecked(!binding.alsoRoamingCheck.isChecked());
        autoUploadAudio = binding.alsoRoamingCheck.isChecked();
    }

    public void toggleVideo() {
        binding.onlyWifiCheck.setChecked(!binding.onlyWifiCheck.isChecked());
        autoUploadVideo = binding.onlyWifiCheck.isChecked();
    }

    public void toggleDocument() {
        binding.onlyNotRoamingCheck.setChecked(!binding.onlyNotRoamingCheck.isChecked());
        autoUploadDocument = binding.onlyNotRoamingCheck.isChecked();
    }

    public void cancel() {
        finish();
    }

    public void confirm() {
        Intent result = new Intent();
        // Every field is returned, changed or not, so the caller always gets the full set of four
        // values.
        result.putExtra(AUTO_UPLOAD_IMAGE, autoUploadImage);
        result.putExtra(AUTO_UPLOAD_AUDIO, autoUploadAudio);
        result.putExtra(AUTO_UPLOAD_VIDEO, autoUploadVideo);
        result.putExtra(AUTO_UPLOAD_DOCUMENT, autoUploadDocument);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The same keys serve as the request extras read in onCreate and the result extras written in
     * confirm.
     */
    public static final String AUTO_UPLOAD_IMAGE
            = "AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_IMAGE";

    public static final String AUTO_UPLOAD_AUDIO
            = "AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_AUDIO";

    public static final String AUTO_UPLOAD_VIDEO
            = "AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_VIDEO";
    
    public static final String AUTO_UPLOAD_DOCUMENT
            = "AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_DOCUMENT";
}
