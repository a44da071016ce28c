/*
 * Binds a layout with four buttons to an ImportApkResultActivity, so that each press reaches one
 * of the activity's click handlers. The constructor collects the views into slots, clears their
 * binding tags, builds four listeners carrying source ids 1 to 4, and calls invalidateAll. The
 * next binding pass sees bit 0x2 and attaches those listeners. On a press,
 * _internalCallbackOnClick maps the source id to a handler on whatever activity is set at that
 * moment, so setActivity may run before or after the first pass.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;

public class EasyImportApkResultBindingImpl extends EasyImportApkResultBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot index for each view found by its id: the nine such views take slots 5 to 13, while slot
     * 0 is the root layout and slots 1 to 4 are the buttons.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_result, 5);
        sViewsWithIds.put(R.id.txt_title, 6);
        sViewsWithIds.put(R.id.layout_continuation_plan_guidance, 7);
        sViewsWithIds.put(R.id.img_importance_appeal, 8);
        sViewsWithIds.put(R.id.txt_continuation_plan_guidance, 9);
        sViewsWithIds.put(R.id.layout_line_guidance, 10);
        sViewsWithIds.put(R.id.txt_click_here, 11);
        sViewsWithIds.put(R.id.layout_jsbp_guidance, 12);
        sViewsWithIds.put(R.id.txt_jsbp_guidance, 13);
    }
    /**
     * Bit 0x1 marks a new activity and bit 0x2 a full rebind; the field is only touched inside
     * synchronized(this), so a setter and the binding pass never lose each other's bits.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback76;
    /**
     * Each listener wraps this binding plus a source id and calls back into
     * _internalCallbackOnClick: mCallback73 is 1, mCallback74 is 2, mCallback75 is 3 and
     * mCallback76 is 4.
     */
    private final View.OnClickListener mCallback74;
    private final View.OnClickListener mCallback75;
    private final View.OnClickListener mCallback73;

    public EasyImportApkResultBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private EasyImportApkResultBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[6]
            );
        this.btnBack.setTag(null);
        this.btnContinueBackup.setTag(null);
        this.btnStartJsbp.setTag(null);
        this.btnStartLineApp.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback76 = new OnClickListener(this, 4);
        mCallback74 = new OnClickListener(this, 2);
        mCallback75 = new OnClickListener(this, 3);
        mCallback73 = new OnClickListener(this, 1);
        // Without this first invalidation no listener would ever be attached, since
        // executeBindings wires them only when bit 0x2 is set.
        invalidateAll();
    }

    @Override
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

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the activity, the same id setActivity passes to notifyPropertyChanged;
        // any other id returns false, and a value of another type fails the cast with
        // ClassCastException.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Sets only bit 0x1, which leaves the listeners as they are but keeps
            // hasPendingBindings true until the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags under the lock means a setter that runs during this
            // pass sets fresh bits for a later pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity activity = mActivity;
        // A new activity needs no rewiring, because the listeners look up mActivity on every
        // click; only a full invalidation attaches them again.
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnBack.setOnClickListener(mCallback76);
            this.btnContinueBackup.setOnClickListener(mCallback73);
            this.btnStartJsbp.setOnClickListener(mCallback75);
            this.btnStartLineApp.setOnClickListener(mCallback74);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity
        jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;



        // The activity was read once into a local, so the null check and the call use the same
        // reference; with no activity set, a press does nothing. Ids: 1 btnContinueBackup, 2
        // btnStartLineApp, 3 btnStartJsbp, 4 btnBack.
        switch(sourceId) {
            case 1: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickContinueBackup();
                }
                break;
            }
            case 2: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickStartLineApp();
                }
                break;
            }
            case 3: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickStartJSBP();
                }
                break;
            }
            case 4: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {




                    activity.onClickBack();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (super got a local field count of 0), so there is never
        // a field change to react to.
        return false;
    }

}
