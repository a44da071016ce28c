/*
 * Binds a restore-result screen to a PcRestoreResultActivity and reads two booleans from it:
 * isRestoreOk and hasRestoredData. setActivity marks bit 0x1 and schedules a rebind.
 * executeBindings then picks the success or failure image and message, and sets the visibility of
 * the status row, detail label, detail layout and primary button from those two values. Three
 * click callbacks, numbered 1 to 3, pass through _internalCallbackOnClick to the activity's
 * handlers, each checking for a null activity at click time. No observable object is registered,
 * so the screen refreshes only when setActivity or invalidateAll is called.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity;

public class PcRestoreResultBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slots 9 and 10 are found by resource id; they get no bound values and are exposed only
        // for code to use directly.
        sViewsWithIds.put(R.id.layout_result_detail, 9);
        sViewsWithIds.put(R.id.table_result_detail, 10);
    }
    // views
    public final android.widget.Button primaryButton;
    public final android.widget.LinearLayout detailLayout;
    public final android.widget.LinearLayout resultDetailLayout;
    public final android.widget.LinearLayout statusLayout;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.ImageView resultImage;
    private final android.widget.TextView resultMessage;
    private final android.widget.Button secondaryButton;
    public final android.widget.TableLayout resultTable;
    public final android.widget.TextView detailLabel;
    public final android.widget.TextView actionLabel;
    // variables
    private PcRestoreResultActivity result;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;

    public PcRestoreResultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // No observed local fields, so onFieldChange has nothing to dispatch.
        super(bindingComponent, root, 0);
        // Eleven slots: 0 to 8 are tagged views whose tags are cleared, and 9 and 10 come from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.primaryButton = (android.widget.Button) bindings[8];
        this.primaryButton.setTag(null);
        this.detailLayout = (android.widget.LinearLayout) bindings[5];
        this.detailLayout.setTag(null);
        this.resultDetailLayout = (android.widget.LinearLayout) bindings[9];
        this.statusLayout = (android.widget.LinearLayout) bindings[3];
        this.statusLayout.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.resultImage = (android.widget.ImageView) bindings[1];
        this.resultImage.setTag(null);
        this.resultMessage = (android.widget.TextView) bindings[2];
        this.resultMessage.setTag(null);
        this.secondaryButton = (android.widget.Button) bindings[6];
        this.secondaryButton.setTag(null);
        this.resultTable = (android.widget.TableLayout) bindings[10];
        this.detailLabel = (android.widget.TextView) bindings[7];
        this.detailLabel.setTag(null);
        this.actionLabel = (android.widget.TextView) bindings[4];
        this.actionLabel.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        invalidateAll();
    }

    /**
     * 0x2 selects the listener block, and because 0x2 is also inside mask 0x3, the value block
     * runs too, so a full refresh recomputes every view.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Stores the activity in the field named result. Bit 0x1 makes the next pass query isRestoreOk
     * and hasRestoredData again, so this or invalidateAll must be called again after those answers
     * change.
     */
    public void setActivity(PcRestoreResultActivity Activity) {
        this.result = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int activityProgressDetailsVisibilityIntValue = 0;
        int resultImageDrawableResultImageResourceId = 0;
        int progressDetailsVisibilityInt0 = 0;
        java.lang.String resultMessageResourcesStringMessageIdCompleted = null;
        boolean activityProgressDetailOK = false;
        jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity activity = this.result;
        android.graphics.drawable.Drawable resultImageDrawable = null;
        int progressDetailsVisibilityInt8 = 0;
        int isOkVisibilityGone = 0;
        boolean activityProgressDetailError = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no activity, both flags stay false: the failure image and message are
                // shown, statusLayout and detailLayout are hidden, and detailLabel and
                // primaryButton are shown.
                if (activity != null) {
                    activityProgressDetailOK = activity.isRestoreOk();
                    activityProgressDetailError = activity.hasRestoredData();
                }
            // these bits are recorded but not read below
            if((dirtyFlags & 0x3L) != 0) {
                if(activityProgressDetailOK) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(activityProgressDetailError) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // These values follow isRestoreOk. Success shows restore_success_img, the success
                // message and statusLayout, and hides detailLabel; failure does the reverse.
                isOkVisibilityGone = ((!activityProgressDetailOK) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                resultImageDrawableResultImageResourceId = ((activityProgressDetailOK) ? (R.drawable.restore_success_img) : (R.drawable.restore_failure_img));
                // The drawable is resolved through the image view, then set by the adapter below.
                resultImageDrawable = getDrawableFromResource(this.resultImage, resultImageDrawableResultImageResourceId);
                resultMessageResourcesStringMessageIdCompleted = ((activityProgressDetailOK) ? (resultMessage.getResources().getString(R.string.message_restore_data_completed_success)) : (resultMessage.getResources().getString(R.string.message_restore_data_completed_failure)));
                progressDetailsVisibilityInt0 = ((activityProgressDetailOK) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // These values follow hasRestoredData. True shows detailLayout and hides
                // primaryButton; false does the opposite, so exactly one of the two is visible.
                activityProgressDetailsVisibilityIntValue = ((activityProgressDetailError) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                progressDetailsVisibilityInt8 = ((activityProgressDetailError) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Worked case: isRestoreOk true and hasRestoredData false give statusLayout VISIBLE,
        // detailLabel GONE, detailLayout GONE and primaryButton VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {

            this.primaryButton.setVisibility(progressDetailsVisibilityInt8);
            this.detailLayout.setVisibility(activityProgressDetailsVisibilityIntValue);
            this.statusLayout.setVisibility(progressDetailsVisibilityInt0);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.resultImage, resultImageDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.resultMessage, resultMessageResourcesStringMessageIdCompleted);
            this.detailLabel.setVisibility(isOkVisibilityGone);
        }
        // The three listeners never change, so they are attached only on a full refresh.
        if ((dirtyFlags & 0x2L) != 0) {

            // primaryButton maps to callback 3 (onDoneClick), secondaryButton to 2
            // (onApplicationListClick) and actionLabel to 1 (onToggleDetails).
            this.primaryButton.setOnClickListener(mCallback3);
            this.secondaryButton.setOnClickListener(mCallback2);
            this.actionLabel.setOnClickListener(mCallback1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // sourceId is the number each OnClickListener was built with; an unlisted id does nothing.
        switch(sourceId) {
            case 1: {
                // activity
                jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity activity = this.result;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onToggleDetails();
                }
                break;
            }
            case 2: {
                // activity
                jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity activity = this.result;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onApplicationListClick();
                }
                break;
            }
            case 3: {
                // activity
                jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity activity = this.result;
                // activity != null
                boolean activityJavaLangObjectNull = false;



                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activity.onDoneClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered, so no field change can arrive here.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 2 is known; the value must be a PcRestoreResultActivity or the cast
        // throws.
        if (2 == variableId) {
            setActivity((PcRestoreResultActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
