/*
 * Fills the PC restore result screen from the bound activity and routes its three clickable views
 * back to that activity. Pending work is kept as bits in mDirtyFlags: setActivity sets 0x1 and
 * invalidateAll sets 0x2. executeBindings takes and clears these bits under the object lock, then
 * reads isApplicationRestoration and isSuccess to choose visibilities, the result image and the
 * message. Clicks pass through OnClickListener wrappers, each carrying a source id, into
 * _internalCallbackOnClick, which looks up the current activity at click time.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity;

public class PcRestoreResultActivityBindingImpl extends PcRestoreResultActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // layout_result_detail and table_result_detail have ids but no binding expressions, so
        // they are located by id into slots 9 and 10 of the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_result_detail, 9);
        sViewsWithIds.put(R.id.table_result_detail, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * These are views that bindings touch but that are not exposed publicly: the result image
     * here, the result message below, and a second button at slot 6.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.Button mboundView6;
    /**
     * Each wrapper reports a fixed source id to _internalCallbackOnClick: mCallback142 carries 2,
     * mCallback143 carries 3 and mCallback141 carries 1. The suffixes do not match the ids.
     */
    private final android.view.View.OnClickListener mCallback142;
    private final android.view.View.OnClickListener mCallback143;
    private final android.view.View.OnClickListener mCallback141;

    public PcRestoreResultActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 11 must cover the highest slot used, which is 10. mapBindings walks the
        // hierarchy and fills each slot with its view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private PcRestoreResultActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the count of observed fields because nothing observable is watched. It then
        // maps slots to fields; for example, slot 8 becomes btnTop and slot 4 becomes
        // txtResultDetail.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TableLayout) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the marker tags mapBindings used to locate each bound view. The two views found
        // only by id are left untouched.
        this.btnTop.setTag(null);
        this.layoutAppInstall.setTag(null);
        this.layoutSuccess.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag(null);
        this.txtErrorMessage.setTag(null);
        this.txtResultDetail.setTag(null);
        // Stores this binding on the root view, which is how DataBindingUtil.getBinding finds it
        // later.
        setRootTag(root);
        // listeners
        mCallback142 = new OnClickListener(this, 2);
        mCallback143 = new OnClickListener(this, 3);
        mCallback141 = new OnClickListener(this, 1);
        // Schedules the first binding pass. Until that pass runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is replaced. Nothing is lost, because
                // the 0x3 test in executeBindings makes 0x2 alone refresh the activity-derived
                // views too.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, from setActivity or invalidateAll, means executeBindings still
            // has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the activity variable, the same id setActivity notifies. Any other id is
        // refused with false, so callers can tell the variable does not belong to this layout.
        if (2 == variableId) {
            setActivity((PcRestoreResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable PcRestoreResultActivity Activity) {
        // The field is written before the flag is set, so a pass triggered by the flag sees the
        // new activity.
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers that property 2 (activity) changed, then schedules a pass. The views are
        // not updated synchronously.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and resets the bits under the lock. A setActivity call that lands after the reset
        // sets its bit again and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String activityMessageRestoreDataCompletedFailureGetResourcesGetStringMessageRestoreDataCompletedFailure2 = null;
        int layoutSuccessVISIBLEInvisible = 0;
        jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity activity = mActivity;
        boolean activityIsSuccess = false;
        android.graphics.drawable.Drawable activityIsSuccessImgRestoreDrawableRestoreFailureImg1 = null;
        boolean activityIsApplicationRestoration = false;
        int layoutAppInstallVISIBLEInvisible = 0;
        int btnTopVisible8VISIBLE = 0;
        int txtErrorMessageVISIBLEInvisible = 0;

        // Runs for either bit, so both a new activity and a full invalidation recompute every
        // derived value.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null activity both booleans stay false. That shows the failure image and
                // message, shows txtErrorMessage and btnTop, and hides layoutSuccess and
                // layoutAppInstall.
                if (activity != null) {
                    // read activity.isApplicationRestoration()
                    activityIsApplicationRestoration = activity.isApplicationRestoration();
                    // read activity.isSuccess()
                    activityIsSuccess = activity.isSuccess();
                }
            if((dirtyFlags & 0x3L) != 0) {
                // layoutAppInstall and btnTop later take opposite visibilities from this one
                // boolean, so exactly one of them is shown.
                if(activityIsApplicationRestoration) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
            }
            // Every visibility, the image and the text below depend only on the two booleans. For
            // example, application restoration true with success true gives layoutAppInstall
            // VISIBLE, btnTop GONE, the success drawable and success string, txtErrorMessage GONE
            // and layoutSuccess VISIBLE.
            if((dirtyFlags & 0x3L) != 0) {
                if(activityIsSuccess) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x1000L;
                }
            }


                // read activity.isApplicationRestoration() ? View.VISIBLE : View.GONE
                layoutAppInstallVISIBLEInvisible = ((activityIsApplicationRestoration) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read activity.isApplicationRestoration() ? View.GONE : View.VISIBLE
                btnTopVisible8VISIBLE = ((activityIsApplicationRestoration) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read activity.isSuccess() ? R.drawable.restore_success_img : R.drawable.restore_failure_img
                activityIsSuccessImgRestoreDrawableRestoreFailureImg1 = ((activityIsSuccess) ? (AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.restore_success_img)) : (AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.restore_failure_img)));
                // read activity.isSuccess() ? View.GONE : View.VISIBLE
                txtErrorMessageVISIBLEInvisible = ((activityIsSuccess) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read activity.isSuccess() ? mboundView2.getResources().getString(R.string.message_restore_data_completed_success) : mboundView2.getResources().getString(R.string.message_restore_data_completed_failure)
                activityMessageRestoreDataCompletedFailureGetResourcesGetStringMessageRestoreDataCompletedFailure2 = ((activityIsSuccess) ? (mboundView2.getResources().getString(R.string.message_restore_data_completed_success)) : (mboundView2.getResources().getString(R.string.message_restore_data_completed_failure)));
                // read activity.isSuccess() ? View.VISIBLE : View.GONE
                layoutSuccessVISIBLEInvisible = ((activityIsSuccess) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners are attached only on a full invalidation, not on an activity change. The
        // wrappers read mActivity when clicked, so they need no rebinding.
        if ((dirtyFlags & 0x2L) != 0) {
            this.btnTop.setOnClickListener(mCallback143);
            this.mboundView6.setOnClickListener(mCallback142);
            this.txtResultDetail.setOnClickListener(mCallback141);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.btnTop.setVisibility(btnTopVisible8VISIBLE);
            this.layoutAppInstall.setVisibility(layoutAppInstallVISIBLEInvisible);
            this.layoutSuccess.setVisibility(layoutSuccessVISIBLEInvisible);
            // The drawable was loaded through AppCompatResources with this ImageView's context,
            // which also resolves vector drawables on older platform versions.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, activityIsSuccessImgRestoreDrawableRestoreFailureImg1);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, activityMessageRestoreDataCompletedFailureGetResourcesGetStringMessageRestoreDataCompletedFailure2);
            this.txtErrorMessage.setVisibility(txtErrorMessageVISIBLEInvisible);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Reads mActivity at click time, so a click after setActivity reaches the new activity
        // even though the listeners were attached earlier. With no activity bound, the click does
        // nothing.
        jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        switch(sourceId) {
            // Source 2 comes from mboundView6 and calls onClickRestoreApk, source 3 comes from
            // btnTop and calls onClickTop, and source 1 comes from txtResultDetail and calls
            // onClickDetail. Any other id matches no case and does nothing.
            case 2: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickRestoreApk();
                }
                break;
            }
            case 3: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickTop();
                }
                break;
            }
            case 1: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickDetail();
                }
                break;
            }
        }
    }
    // dirty flag: 0x1L activity changed, 0x2L click listeners to bind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
