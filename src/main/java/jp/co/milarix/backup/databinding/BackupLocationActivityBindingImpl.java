/*
 * Binds the backup location screen: the list forwards item clicks and a button forwards clicks to
 * the activity, and the button background follows a restore-theme flag. Setters OR bits into
 * mDirtyFlags (0x1 for the activity, 0x2 for the theme, 0x4 for a full refresh) and request a
 * rebind. executeBindings takes and clears those bits and applies only the updates they call for.
 * The activity is read when a click arrives, not while bindings run.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.AdapterView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.generated.callback.OnItemClickListener;

public class BackupLocationActivityBindingImpl extends BackupLocationActivityBinding implements OnItemClickListener.Listener, OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id map is needed, because the root, the list and the button are all found by layout
        // tag, at slots 0, 1 and 2.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView2;
    // listeners
    private final AdapterView.OnItemClickListener mCallback207;
    private final View.OnClickListener mCallback208;

    public BackupLocationActivityBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots hold the root, the list and the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BackupLocationActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            );
        this.list.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback207 = new OnItemClickListener(this, 1);
        mCallback208 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 lies in both masks tested in executeBindings, so it forces the listeners
                // and the background to be applied. On the first bind the theme flag is still
                // false, which gives the red button.
                mDirtyFlags = 0x4L;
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
        // Id 2 sets the activity and id 49 the theme flag; any other id returns false. A null for
        // id 49 throws NullPointerException when it is unboxed.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupLocationActivity) variable);
        }
        else if (49 == variableId) {
            setIsRestoreTheme((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsRestoreTheme(boolean IsRestoreTheme) {
        this.mIsRestoreTheme = IsRestoreTheme;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    public void setActivity(@Nullable jp.co.milarix.backup.ui.activities.BackupLocationActivity Activity) {
        this.mActivity = Activity;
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
        android.graphics.drawable.Drawable drawableBtnBlue = null;
        jp.co.milarix.backup.ui.activities.BackupLocationActivity activity = mActivity;
        boolean isRestoreTheme = mIsRestoreTheme;

        // Runs on a theme change or a full refresh. True picks sel_btn_blue and false picks
        // sel_btn_red.
        if ((dirtyFlags & 0x6L) != 0) {
                if(isRestoreTheme) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            drawableBtnBlue = AppCompatResources.getDrawable(mboundView2.getContext(), isRestoreTheme ? R.drawable.sel_btn_blue : R.drawable.sel_btn_red);
        }

        if ((dirtyFlags & 0x4L) != 0) {
            // The listeners are set only on a full refresh and persist after that.
            this.list.setOnItemClickListener(mCallback207);
            this.mboundView2.setOnClickListener(mCallback208);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView2, drawableBtnBlue);
        }
    }
    // callback impls
    public final void _internalCallbackOnItemClick(int sourceId , android.widget.AdapterView callbackArg_0, android.view.View callbackArg_1, int callbackArg_2, long callbackArg_3) {
        // activity
        jp.co.milarix.backup.ui.activities.BackupLocationActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {



            // Only the clicked position is passed on; the adapter view, item view and row id are
            // dropped. If no activity is set, the click is ignored.
            activity.onItemClick(callbackArg_2);
        }
    }
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // activity
        jp.co.milarix.backup.ui.activities.BackupLocationActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {



            // Uses the same null check as item clicks, so a button press with no activity does
            // nothing.
            activity.onClickOk();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, because no observable fields are registered.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
