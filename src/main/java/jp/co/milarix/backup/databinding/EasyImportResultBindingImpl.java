/*
 * Binds a result layout with six buttons and a clickable detail text to an ImportResultActivity.
 * The constructor fills 23 view slots, clears the binding tags of the root and the seven clickable
 * views, builds seven listeners with source ids 1 to 7, and calls invalidateAll, so the first
 * executeBindings pass attaches them. A click then arrives in _internalCallbackOnClick, which
 * reads the activity once and calls the handler for that id, ignoring the click while no activity
 * is set. setActivity only sets bit 0x1, so changing the activity never rewires listeners.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;

public class EasyImportResultBindingImpl extends EasyImportResultBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots for the 15 views found by id, numbered 8 to 22; slot 0 is the root, slots 1 to 6 are
     * the buttons and slot 7 is txtResultDetail.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_result, 8);
        sViewsWithIds.put(R.id.txt_title, 9);
        sViewsWithIds.put(R.id.txt_has_error, 10);
        sViewsWithIds.put(R.id.txt_size_over_error, 11);
        sViewsWithIds.put(R.id.layout_app_install, 12);
        sViewsWithIds.put(R.id.txt_app_install_summary, 13);
        sViewsWithIds.put(R.id.layout_guidance, 14);
        sViewsWithIds.put(R.id.layout_continuation_guidance, 15);
        sViewsWithIds.put(R.id.layout_line_guidance, 16);
        sViewsWithIds.put(R.id.txt_click_here, 17);
        sViewsWithIds.put(R.id.layout_jsbp_guidance, 18);
        sViewsWithIds.put(R.id.txt_photo_app_install_summary, 19);
        sViewsWithIds.put(R.id.layout_result_detail, 20);
        sViewsWithIds.put(R.id.table_result_detail, 21);
        sViewsWithIds.put(R.id.space, 22);
    }
    /**
     * Bit 0x1 marks a new activity and bit 0x2 a full rebind; every method that touches it does so
     * under this object's monitor.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback259;
    /**
     * mCallback254 through mCallback260 carry source ids 1 through 7 in order.
     */
    private final View.OnClickListener mCallback257;
    private final View.OnClickListener mCallback255;
    private final View.OnClickListener mCallback258;
    private final View.OnClickListener mCallback256;
    private final View.OnClickListener mCallback254;
    private final View.OnClickListener mCallback260;

    public EasyImportResultBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 23 slots, indices 0 to 22, the highest being the space view's slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private EasyImportResultBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast and passed in the order EasyImportResultBinding's constructor lists
        // its parameters, e.g. slot 6 becomes btnBack and slot 7 txtResultDetail; a slot holding a
        // different view type would throw ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[20]
            , (android.support.v4.widget.Space) bindings[22]
            , (android.widget.TableLayout) bindings[21]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            );
        this.btnAppInstall.setTag(null);
        this.btnBack.setTag(null);
        this.btnContinueBackup.setTag(null);
        this.btnPhotoAppInstall.setTag(null);
        this.btnStartLineApp.setTag(null);
        this.btnTop.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // txtResultDetail sits in a tagged slot like the buttons because it too takes a click
        // listener.
        this.txtResultDetail.setTag(null);
        setRootTag(root);
        // listeners
        mCallback259 = new OnClickListener(this, 6);
        mCallback257 = new OnClickListener(this, 4);
        mCallback255 = new OnClickListener(this, 2);
        mCallback258 = new OnClickListener(this, 5);
        mCallback256 = new OnClickListener(this, 3);
        mCallback254 = new OnClickListener(this, 1);
        mCallback260 = new OnClickListener(this, 7);
        // Without this, no listener would be attached, since executeBindings wires them only when
        // bit 0x2 is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so a pending 0x1 is discarded; executeBindings does
                // not read it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including a lone 0x1 from setActivity that the next pass
            // will not act on.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 is the activity variable, matching notifyPropertyChanged(2) in setActivity; a value
        // of another type throws ClassCastException in the cast.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.easy.ImportResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.easy.ImportResultActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        // requestRebind schedules executeBindings rather than running it now, so several setter
        // calls can share one pass.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing together under the lock means bits set by a setter during this
            // pass survive for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.easy.ImportResultActivity activity = mActivity;
        // Attaching is tied to a full invalidation only; the listeners look up mActivity on each
        // click, so a new activity needs no rewiring.
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnAppInstall.setOnClickListener(mCallback254);
            this.btnBack.setOnClickListener(mCallback259);
            this.btnContinueBackup.setOnClickListener(mCallback255);
            this.btnPhotoAppInstall.setOnClickListener(mCallback257);
            this.btnStartLineApp.setOnClickListener(mCallback256);
            this.btnTop.setOnClickListener(mCallback258);
            this.txtResultDetail.setOnClickListener(mCallback260);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.activities.easy.ImportResultActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // Ids as assigned in executeBindings: 1 btnAppInstall, 2 btnContinueBackup, 3
        // btnStartLineApp, 4 btnPhotoAppInstall, 5 btnTop, 6 btnBack, 7 txtResultDetail. The local
        // copy of mActivity keeps the null check and the call on the same object if setActivity
        // runs meanwhile.
        switch(sourceId) {
            case 1: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickAppInstall();
                }
                break;
            }
            case 2: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickContinueBackup();
                }
                break;
            }
            case 3: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickStartLineApp();
                }
                break;
            }
            case 4: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickAppInstall();
                }
                break;
            }
            case 5: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickTop();
                }
                break;
            }
            case 6: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickBack();
                }
                break;
            }
            case 7: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickResultDetail();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered (local field count 0), so no field change is ever
        // handled.
        return false;
    }

}
