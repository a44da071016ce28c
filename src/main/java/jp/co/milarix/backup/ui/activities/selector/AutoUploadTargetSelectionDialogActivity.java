/*
 * Shows a dialog where the user picks which of four media types (image, audio, video and document)
 * automatic upload covers. Each type arrives as a nullable Boolean extra. A null value hides that
 * type's row and underline, and a non-null value presets its check box. The row listeners toggle a
 * box and copy its new state into the matching field, and onRestoreInstanceState copies the boxes
 * back into the fields after a recreation. The Setting button sends all four fields back under the
 * same keys with RESULT_OK, and the Back button only finishes.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.FinishActivityClickListener;

public class AutoUploadTargetSelectionDialogActivity extends CustomBaseActivity {

    /**
     * Boxed Boolean so that null can mean "type not offered". A null flag stays null for the
     * screen's life: its row is GONE, so taps never reach its listener, and onRestoreInstanceState
     * writes only non-null flags.
     */
    Boolean autoUploadImage;
    Boolean autoUploadAudio;
    Boolean autoUploadVideo;
    Boolean autoUploadDocument;
    
    /**
     * These boxes are package-visible because the static row listeners read and write them through
     * their activity reference.
     */
    CheckBox imageCheckBox;
    CheckBox audioCheckBox;
    CheckBox videoCheckBox;
    CheckBox documentCheckBox;
    
    private Button backButton;
    private Button settingButton;

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_upload_target_selection_dialog);
        
        // The launching intent must carry an extras bundle. Any of the four keys may be absent,
        // because getSerializable then yields null and that type is hidden.
        Bundle extras = getIntent().getExtras();
        // The cast requires each present value to be a Boolean, which is what putExtra(String,
        // Boolean) stores as a Serializable.
        autoUploadImage = (Boolean) extras.getSerializable("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_IMAGE");
        autoUploadAudio = (Boolean) extras.getSerializable("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_AUDIO");
        autoUploadVideo = (Boolean) extras.getSerializable("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_VIDEO");
        autoUploadDocument = (Boolean) extras.getSerializable("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_DOCUMENT");
        
        LinearLayout imageRow = (LinearLayout) findViewById(R.id.row_image_data);
        imageRow.setOnClickListener(new AutoUploadImageRowClickListener(this));
        imageCheckBox = (CheckBox) findViewById(R.id.chk_image_data);
        ImageView imageUnderline = (ImageView) findViewById(R.id.img_image_data_underline);
        
        LinearLayout audioRow = (LinearLayout) findViewById(R.id.row_audio_data);
        audioRow.setOnClickListener(new AutoUploadAudioRowClickListener(this));
        audioCheckBox = (CheckBox) findViewById(R.id.chk_audio_data);
        ImageView audioUnderline = (ImageView) findViewById(R.id.img_audio_data_underline);
        
        LinearLayout videoRow = (LinearLayout) findViewById(R.id.row_video_data);
        videoRow.setOnClickListener(new AutoUploadVideoRowClickListener(this));
        videoCheckBox = (CheckBox) findViewById(R.id.chk_video_data);
        ImageView videoUnderline = (ImageView) findViewById(R.id.img_video_data_underline);

        LinearLayout documentRow = (LinearLayout) findViewById(R.id.row_document_data);
        documentRow.setOnClickListener(new AutoUploadDocumentRowClickListener(this));
        documentCheckBox = (CheckBox) findViewById(R.id.chk_document_data);
        ImageView documentUnderline = (ImageView) findViewById(R.id.img_document_data_underline);
        
        // Each row and its underline are hidden together. For example, if only the image and video
        // flags are passed, the audio and document rows and both of their underlines are GONE.
        imageRow.setVisibility(
                autoUploadImage==null ? View.GONE : View.VISIBLE);
        imageUnderline.setVisibility(
                autoUploadImage==null ? View.GONE : View.VISIBLE);
        audioRow.setVisibility(
                autoUploadAudio==null ? View.GONE : View.VISIBLE);
        audioUnderline.setVisibility(
                autoUploadAudio==null ? View.GONE : View.VISIBLE);
        videoRow.setVisibility(
                autoUploadVideo==null ? View.GONE : View.VISIBLE);
        videoUnderline.setVisibility(
                autoUploadVideo==null ? View.GONE : View.VISIBLE);
        documentRow.setVisibility(
                autoUploadDocument==null ? View.GONE : View.VISIBLE);
        documentUnderline.setVisibility(
                autoUploadDocument==null ? View.GONE : View.VISIBLE);
        
        // Boolean.TRUE.equals treats null as unchecked without unboxing, so hidden types cannot
        // throw here.
        imageCheckBox.setChecked(Boolean.TRUE.equals(autoUploadImage));
        audioCheckBox.setChecked(Boolean.TRUE.equals(autoUploadAudio));
        videoCheckBox.setChecked(Boolean.TRUE.equals(autoUploadVideo));
        documentCheckBox.setChecked(Boolean.TRUE.equals(autoUploadDocument));
        
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new AutoUploadBackClickListener(this));
        
        settingButton = (Button) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new AutoUploadSettingClickListener(this));
    }

    /**
     * This runs after onCreate, which has just reset the fields from the launch extras. Without
     * it, a recreated screen would show the user's toggled boxes but return the original launch
     * values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The check boxes get their saved state back here, so the offered flags follow them.
        if (autoUploadImage != null) autoUploadImage = imageCheckBox.isChecked();
        if (autoUploadAudio != null) autoUploadAudio = audioCheckBox.isChecked();
        if (autoUploadVideo != null) autoUploadVideo = videoCheckBox.isChecked();
        if (autoUploadDocument != null) autoUploadDocument = documentCheckBox.isChecked();
    }

    /** A row click flips its check box. */
    static final class AutoUploadImageRowClickListener implements View.OnClickListener {
        private final AutoUploadTargetSelectionDialogActivity activity;

        AutoUploadImageRowClickListener(AutoUploadTargetSelectionDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The box is flipped first and then read back, so the field always equals what the box
            // shows after the click.
            activity.imageCheckBox.setChecked(!activity.imageCheckBox.isChecked());
            activity.autoUploadImage = activity.imageCheckBox.isChecked();
        }
    }

    /**
     * Same pattern as the image row: flip the audio box, then store its state in autoUploadAudio.
     */
    static final class AutoUploadAudioRowClickListener implements View.OnClickListener {
        private final AutoUploadTargetSelectionDialogActivity activity;

        AutoUploadAudioRowClickListener(AutoUploadTargetSelectionDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.audioCheckBox.setChecked(!activity.audioCheckBox.isChecked());
            activity.autoUploadAudio = activity.audioCheckBox.isChecked();
        }
    }

    /**
     * Same pattern for the video row and autoUploadVideo.
     */
    static final class AutoUploadVideoRowClickListener implements View.OnClickListener {
        private final AutoUploadTargetSelectionDialogActivity activity;

        AutoUploadVideoRowClickListener(AutoUploadTargetSelectionDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.videoCheckBox.setChecked(!activity.videoCheckBox.isChecked());
            activity.autoUploadVideo = activity.videoCheckBox.isChecked();
        }
    }

    /**
     * Same pattern for the document row and autoUploadDocument.
     */
    static final class AutoUploadDocumentRowClickListener implements View.OnClickListener {
        private final AutoUploadTargetSelectionDialogActivity activity;

        AutoUploadDocumentRowClickListener(AutoUploadTargetSelectionDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.documentCheckBox.setChecked(!activity.documentCheckBox.isChecked());
            activity.autoUploadDocument = activity.documentCheckBox.isChecked();
        }
    }

    /** Back closes the dialog without a result. */
    static final class AutoUploadBackClickListener extends FinishActivityClickListener {
        AutoUploadBackClickListener(AutoUploadTargetSelectionDialogActivity activity) {
            super(activity);
        }
    }

    /**
     * Setting returns the four flags under the keys they came in with; a type that was not
     * offered goes back as null.
     */
    static final class AutoUploadSettingClickListener implements View.OnClickListener {
        private final AutoUploadTargetSelectionDialogActivity activity;

        AutoUploadSettingClickListener(AutoUploadTargetSelectionDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent result = new Intent();
            // The Boolean overload stores the value as a Serializable. A null flag is stored as
            // null, so the caller reading it with getSerializable sees the same null it sent.
            result.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_IMAGE", activity.autoUploadImage);
            result.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_AUDIO", activity.autoUploadAudio);
            result.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_VIDEO", activity.autoUploadVideo);
            result.putExtra("AutoUploadTargetSelectionDialogActivity.extra.AUTO_UPLOAD_DOCUMENT", activity.autoUploadDocument);
            // RESULT_OK is reachable from this static nested class because it is a static constant
            // inherited from Activity.
            activity.setResult(RESULT_OK, result);
            activity.finish();
        }
    }
}
