/*
 * Binds the restore result screen to its activity: on each rebind it reads activity.isSuccess()
 * and from it picks the status image, the message string and whether the success layout is
 * visible. Three clickable views share one listener type, and each listener is created with its
 * own source id; _internalCallbackOnClick switches on that id to call onClickDetail,
 * onClickRestoreMail or onClickTop on the activity. Bit 0x1 marks an activity change and 0x2 a
 * full invalidation; no fields are observed, so nothing but setActivity and invalidateAll starts a
 * rebind.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import jp.co.milarix.backup.R;

public class RestoreGalapagosDataResultActivityBindingImpl extends RestoreGalapagosDataResultActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with an id but no expression, placed in slots 7 and 8 after the expression-bound
        // slots 0 to 6.
        sViewsWithIds.put(R.id.layout_result_detail, 7);
        sViewsWithIds.put(R.id.table_result_detail, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.Button mboundView6;
    /**
     * mCallback34 has source id 3 and is set on mboundView6, which leads to onClickTop.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback34;
    /**
     * mCallback32 has source id 1 and is set on txtResultDetail, which leads to onClickDetail.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback32;
    /**
     * mCallback33 has source id 2 and is set on btnContinueRestoreMail, which leads to
     * onClickRestoreMail.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback33;

    public RestoreGalapagosDataResultActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: slots 0 to 6 hold the tagged views and slots 7 and 8 come from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private RestoreGalapagosDataResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields: the activity is read on each pass but not observed for changes.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TableLayout) bindings[8]
            , (android.widget.TextView) bindings[4]
            );
        this.btnContinueRestoreMail.setTag(null);
        this.layoutSuccess.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag(null);
        this.txtResultDetail.setTag(null);
        setRootTag(root);
        // listeners
        mCallback34 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback32 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback33 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 lies inside both update masks (0x3 and 0x2), so the first pass attaches the
                // listeners and fills the success or failure views.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2: activity
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 refreshes the image, the message and the visibility, but not the listeners,
            // which do not depend on the activity.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No cases because no fields are observed, so this always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity activity = mActivity;
        // activity.isSuccess()
        boolean activitySuccess = false;
        // activity
        jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity activityJavaLangObjectNullMActivity = null;
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity.isSuccess() ? View.VISIBLE : View.GONE
        int activitySuccessLayoutSuccessAndroidViewViewVisibleAndroidViewViewGone = 0;
        // activity.isSuccess() ? R.string.message_restore_data_completed_success : R.string.message_restore_data_completed_failure
        int activitySuccessEMsgRstoreDataCompleSuccEMsgRstoreDataCompleFaiue = 0;
        // activity.isSuccess() ? R.drawable.restore_success_img : R.drawable.restore_failure_img
        int activitySuccessTDrawbleRestoreSuccessImgTDrawbleRestoreFailureImg = 0;

        // Mask 0x3 means the activity changed or a full invalidation is pending; a null activity
        // leaves activitySuccess false, so the failure image and message are shown and the success
        // layout is GONE.
        if ((dirtyFlags & 0x3L) != 0) {



                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    activityJavaLangObjectNullMActivity = activity;

                    activitySuccess = activityJavaLangObjectNullMActivity.isSuccess();
                }
            // Bits 0x8, 0x20 and 0x80 record the success branch of the three choices, and 0x4,
            // 0x10 and 0x40 the failure branch.
            if((dirtyFlags & 0x3L) != 0) {
                if(activitySuccess) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // activity.isSuccess() ? View.VISIBLE : View.GONE
                activitySuccessLayoutSuccessAndroidViewViewVisibleAndroidViewViewGone = ((activitySuccess) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // activity.isSuccess() ? R.string.message_restore_data_completed_success : R.string.message_restore_data_completed_failure
                activitySuccessEMsgRstoreDataCompleSuccEMsgRstoreDataCompleFaiue = ((activitySuccess) ? (R.string.message_restore_data_completed_success) : (R.string.message_restore_data_completed_failure));
                // activity.isSuccess() ? R.drawable.restore_success_img : R.drawable.restore_failure_img
                activitySuccessTDrawbleRestoreSuccessImgTDrawbleRestoreFailureImg = ((activitySuccess) ? (R.drawable.restore_success_img) : (R.drawable.restore_failure_img));
        }
        // The three listeners are fixed objects, so they are attached only on a full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnContinueRestoreMail.setOnClickListener(mCallback33);
            this.mboundView6.setOnClickListener(mCallback34);
            this.txtResultDetail.setOnClickListener(mCallback32);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // GONE removes the success layout from the layout entirely, so it takes no space on
            // failure.
            this.layoutSuccess.setVisibility(activitySuccessLayoutSuccessAndroidViewViewVisibleAndroidViewViewGone);
            // The drawable id is resolved through the image view's context, and AppCompatResources
            // also handles vector drawables on older platform versions.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, AppCompatResources.getDrawable(mboundView1.getContext(), activitySuccessTDrawbleRestoreSuccessImgTDrawbleRestoreFailureImg));
            // The message is looked up as a string resource id chosen above and set as plain text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, mboundView2.getResources().getString(activitySuccessEMsgRstoreDataCompleSuccEMsgRstoreDataCompleFaiue));
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // Each case calls the activity only if one is set; a source id outside 1 to 3 does
        // nothing.
        switch(sourceId) {
            case 3: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickTop();
                }
                break;
            }
            case 1: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickDetail();
                }
                break;
            }
            case 2: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickRestoreMail();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
