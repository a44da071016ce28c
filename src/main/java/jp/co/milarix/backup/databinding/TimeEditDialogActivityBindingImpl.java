/*
 * Binds the time edit dialog layout without any expressions. mapBindings places the root and 22
 * views looked up by id into 23 slots, and the constructor hands them to the base class fields. No
 * listeners are set, setActivity only stores the value, and executeBindings only clears
 * mDirtyFlags, which is guarded by synchronizing on this. As a result, hasPendingBindings reports
 * true only between an invalidateAll and the next executeBindings.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class TimeEditDialogActivityBindingImpl extends TimeEditDialogActivityBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Every non-root view is found by id; slot 0 is reserved for the root LinearLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.lblTime, 1);
        sViewsWithIds.put(R.id.btnAmPm, 2);
        sViewsWithIds.put(R.id.btnHour1, 3);
        sViewsWithIds.put(R.id.btnHour2, 4);
        sViewsWithIds.put(R.id.btnMinute1, 5);
        sViewsWithIds.put(R.id.btnMinute2, 6);
        sViewsWithIds.put(R.id.sprTitle, 7);
        sViewsWithIds.put(R.id.TableLayout03, 8);
        sViewsWithIds.put(R.id.btn1, 9);
        sViewsWithIds.put(R.id.btn2, 10);
        sViewsWithIds.put(R.id.btn3, 11);
        sViewsWithIds.put(R.id.before, 12);
        sViewsWithIds.put(R.id.btn4, 13);
        sViewsWithIds.put(R.id.btn5, 14);
        sViewsWithIds.put(R.id.btn6, 15);
        sViewsWithIds.put(R.id.now, 16);
        sViewsWithIds.put(R.id.btn7, 17);
        sViewsWithIds.put(R.id.btn8, 18);
        sViewsWithIds.put(R.id.btn9, 19);
        sViewsWithIds.put(R.id.btn0, 20);
        sViewsWithIds.put(R.id.btn_setting, 21);
        sViewsWithIds.put(R.id.btn_back, 22);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public TimeEditDialogActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots: the root in slot 0 plus the 22 ids above in slots 1 to 22.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private TimeEditDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, so slot numbers jump; for
        // example, btn0 is slot 20 yet comes right after before, which is slot 12.
        super(bindingComponent, root, 0
            , (android.widget.TableLayout) bindings[8]
            , (jp.co.milarix.widget.ButtonView) bindings[12]
            , (jp.co.milarix.widget.ButtonView) bindings[20]
            , (jp.co.milarix.widget.ButtonView) bindings[9]
            , (jp.co.milarix.widget.ButtonView) bindings[10]
            , (jp.co.milarix.widget.ButtonView) bindings[11]
            , (jp.co.milarix.widget.ButtonView) bindings[13]
            , (jp.co.milarix.widget.ButtonView) bindings[14]
            , (jp.co.milarix.widget.ButtonView) bindings[15]
            , (jp.co.milarix.widget.ButtonView) bindings[17]
            , (jp.co.milarix.widget.ButtonView) bindings[18]
            , (jp.co.milarix.widget.ButtonView) bindings[19]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[21]
            , (android.widget.TextView) bindings[1]
            , (jp.co.milarix.widget.ButtonView) bindings[16]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Only the root was tagged, so only its tag is cleared.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the flags at 0x2 so a first executeBindings pass is scheduled, even though it
        // binds nothing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any earlier bits are dropped, which changes nothing here because no bit drives a
                // binding in this layout.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Right after construction the flags are 0x2 and this returns true; after
            // executeBindings it returns false, and setActivity never makes it true again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the activity variable id; other ids return false, and a value of another type fails
        // the cast.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.TimeEditDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.TimeEditDialogActivity Activity) {
        // Sets no flag, sends no notification and requests no rebind, because nothing in this
        // layout reads the activity; getActivity just returns this value.
        this.mActivity = Activity;
    }

    @Override
    protected void executeBindings() {
        // nothing is bound in this layout; only clear the pending flags
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
        flag mapping end*/
}
