/*
 * Shows the outcome of a restore as a table with one row per data category, read from the
 * launching intent, and lets the user expand or collapse that table, launch an external mail app
 * or close the screen. onCreate reads the extras, inflates a row per ResultItem, then measures the
 * finished table once and hides it so it starts collapsed. toggleExpand animates the table between
 * zero and that measured height. openCarrierMail starts the mail app, or shows a non-cancelable
 * error dialog whose result callbacks finish the activity.
 */
package jp.co.milarix.backup.ui.activities.galapagos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreGalapagosDataResultBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class RestoreGalapagosDataResultActivity extends BaseDialogActivity2 implements
        BaseDialogActivity2.DialogResultListener {

    /**
     * One category's restore outcome; Serializable so a list of them can travel as an intent
     * extra. When uncorrespondence is true, onCreate reads the field directly and shows a red
     * message in place of the counts.
     */
    public static class ResultItem implements Serializable {
        private final String label;
        private final int successCount;
        private final int failureCount;
        private boolean uncorrespondence;

        public ResultItem(String label, int successCount, int failureCount,boolean uncorrespondence) {
            this.label = label;
            this.successCount = successCount;
            this.failureCount = failureCount;
            this.uncorrespondence = uncorrespondence;
        }

        public String getLabel() {
            return label;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public int getFailureCount() {
            return failureCount;
        }
    }
    
    private RestoreGalapagosDataResultBinding binding;

    /**
     * Read from the EXTRA_IS_SUCCESS extra (false when absent) and exposed through isSuccess; the
     * activity is also handed to the layout binding.
     */
    private boolean success = true;
    /**
     * False at start because the layout listener hides the table after measuring it.
     */
    private boolean expanded = false;
    /**
     * Full table height captured on the first layout pass and used as the expand target; stays 0
     * until that pass runs.
     */
    private int contentHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this, R.layout.restore_galapagos_data_result_activity);
        this.binding.setActivity(this);
        
        setupToolbar(R.string.title_restore_galapagos_phone_data, false);
        
        success = readIsSuccessExtra();

        LayoutInflater inflater = getLayoutInflater();
        for (ResultItem item : getResultItems()) {
            // Rows are inflated against the table for its layout params but not attached (false);
            // addView attaches each one after its text is set.
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.restore_galapagos_data_result_row,
                    binding.layoutResultDetail, false);
            TextView txtItem = (TextView) tableRow.findViewById(R.id.txt_item);
            TextView txtCount = (TextView) tableRow.findViewById(R.id.txt_count);
            txtItem.setText(item.getLabel());
            if(item.uncorrespondence){
                txtCount.setText(R.string.message_uncorrespondence);
                txtCount.setTextColor(ContextCompat.getColor(this,R.color.Red));
            }else{
                // The format string receives the failure count first, then the success count, in
                // that argument order.
                txtCount.setText(getString(R.string.label_sync_account_result, item.getFailureCount(),
                        item.getSuccessCount()));
            }
            binding.layoutResultDetail.addView(tableRow);
        }
        // The table has to be laid out visible once so its full height can be measured. The
        // listener stores that height, then hides the table to give the collapsed start state. It
        // removes itself after the first call so later layouts, including those driven by the
        // animations, neither overwrite contentHeight nor hide the table again.
        binding.layoutResultDetail.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        contentHeight = binding.layoutResultDetail.getHeight();
                        
                        binding.layoutResultDetail.setVisibility(View.GONE);
                        
                        // removeOnGlobalLayoutListener exists only from API 16; older devices need
                        // the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            binding.layoutResultDetail.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            binding.layoutResultDetail.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        
        // The close button shows only when EXTRA_IS_RESTORE_MAIL is true; a missing extra reads as
        // false and hides it.
        if(readIsRestoreMailExtra()){
            binding.buttonClose.setVisibility(View.VISIBLE);
        }else{
            binding.buttonClose.setVisibility(View.GONE);
        }
    }

    /**
     * DLG_MAIL builds a non-cancelable error dialog whose only button is a negative close button;
     * every other id falls through to the base class.
     */
    @Override
    protected DialogParams createDialogParams(int id, Bundle args) {
        switch (id) {
            case DLG_MAIL:
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_docomo_mail_error);
                params.setNegativeButtonResId(R.string.button_close);
                return params;
            default:
                return super.createDialogParams(id, args);
        }
    }

    /**
     * Shared by dialog creation, both result callbacks and openCarrierMail.
     */
    private static final int DLG_MAIL = 136;

    @Override
    public void onPositiveResult(int id) {
        switch (id) {
            case DLG_MAIL:
                finish();
                break;
        }
    }

    @Override
    public void onNegativeResult(int id) {
        switch (id) {
            case DLG_MAIL:
                finish();
                break;
        }
    }

    /**
     * A null intent means the package manager found no launchable activity for the mail package,
     * and that case gets the same error dialog as a failed start. After a successful start the
     * activity finishes, so back navigation does not return to this result.
     */
    public void openCarrierMail() {
        Intent intent = getCarrierMailIntent();
        if (intent == null) {
            showMessage(DLG_MAIL);
        } else {
            try {
                startActivity(intent);

                finish();
            } catch (ActivityNotFoundException e) {
                showMessage(DLG_MAIL);
            }
        }
    }

    public void closeScreen() {
        finish();
    }

    /**
     * Swaps the arrow drawable, runs the matching animation and flips the flag.
     */
    public void toggleExpand() {
        if (expanded) {
            binding.textLink.setBackgroundResource(R.drawable.common_expand_close);
            collapseList(binding.layoutResultDetail);
            expanded = false;
        } else {
            binding.textLink.setBackgroundResource(R.drawable.common_expand_open);
            expandList(binding.layoutResultDetail);
            expanded = true;
        }
    }

    /**
     * Starts the table one pixel tall and grows it over 500 ms as contentHeight times the
     * interpolated time; for example, 400 px at 0.25 gives 100 px. At time 1 the height becomes
     * WRAP_CONTENT so the final size follows the content instead of the stored number.
     */
    private void expandList(final View view) {
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(contentHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        view.startAnimation(a);
    }

    /**
     * Shrinks from the height measured at the start; for example, 400 px at 0.5 gives 400 - 200 =
     * 200 px. At time 1 the view is set to GONE instead of 0 px; the last partial height stays in
     * its layout params until expandList resets it to 1.
     */
    private void collapseList(final View view) {
        final int height = view.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = height - (int)(height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        view.startAnimation(a);
    }

    public boolean isSuccess(){
        return success;
    }

    private Intent getCarrierMailIntent() {
        // Returns null when the package is not installed or has no launcher entry.
        return getPackageManager().getLaunchIntentForPackage("jp.co.ixvano.carriermail");
    }
    
    private boolean readIsSuccessExtra(){
        return getIntent().getBooleanExtra("EXTRA_IS_SUCCESS",false);
    }
    
    /**
     * Unchecked cast: the caller must put an ArrayList<ResultItem> under EXTRA_RESULT.
     */
    private ArrayList<ResultItem> getResultItems(){
        return (ArrayList<ResultItem>) getIntent().getSerializableExtra("EXTRA_RESULT");
    }
    
    private boolean readIsRestoreMailExtra(){
        return getIntent().getBooleanExtra("EXTRA_IS_RESTORE_MAIL",false);
    }
}
