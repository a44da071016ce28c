/*
 * Maps the time-edit dialog's views into public fields and binds nothing else: it creates no click
 * listeners, and executeBindings only clears the dirty flags. Apart from the root, all twenty-two
 * views are matched by id through sViewsWithIds, and only the root has its tag cleared.
 * setActivity stores the activity without marking flags or requesting a rebind, and setVariable
 * passes id 2 to it. Whatever the buttons and the time label do has to be attached by the code
 * that holds these fields.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.TimeEditDialogActivity;

public class TimeEditDialogBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Indices follow the order of these put calls, not digit values. One is 9, before sits at
        // 12 between three (11) and four (13), now is 16 and zero is 20, so match fields to views
        // by index rather than by digit.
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
    public final android.widget.TableLayout tableLayout;
    public final jp.co.milarix.widget.ButtonView buttonBefore;
    public final jp.co.milarix.widget.ButtonView buttonZero;
    public final jp.co.milarix.widget.ButtonView buttonOne;
    public final jp.co.milarix.widget.ButtonView buttonTwo;
    public final jp.co.milarix.widget.ButtonView buttonThree;
    public final jp.co.milarix.widget.ButtonView buttonFour;
    public final jp.co.milarix.widget.ButtonView buttonFive;
    public final jp.co.milarix.widget.ButtonView buttonSix;
    public final jp.co.milarix.widget.ButtonView buttonSeven;
    public final jp.co.milarix.widget.ButtonView buttonEight;
    public final jp.co.milarix.widget.ButtonView buttonNine;
    public final android.widget.Button buttonAmPm;
    public final android.widget.Button buttonBack;
    public final android.widget.Button buttonHour1;
    public final android.widget.Button buttonHour2;
    public final android.widget.Button buttonMinute1;
    public final android.widget.Button buttonMinute2;
    public final android.widget.Button buttonSetting;
    public final android.widget.TextView labelTime;
    private final android.widget.LinearLayout rootLayout;
    public final jp.co.milarix.widget.ButtonView buttonNow;
    /**
     * Typed as a plain View, so a caller needs a cast to use it as anything more specific.
     */
    public final android.view.View viewTitle;
    // variables
    private TimeEditDialogActivity activity;
    // dirty flags: 0x2 full rebind requested
    private long dirtyFlags = -1L;

    public TimeEditDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 23 slots: the root at 0 plus the 22 ids at 1 to 22. An id the layout lacks leaves its
        // slot null, and its field null with it.
        final Object[] bindings = android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.tableLayout = (android.widget.TableLayout) bindings[8];
        this.buttonBefore = (jp.co.milarix.widget.ButtonView) bindings[12];
        this.buttonZero = (jp.co.milarix.widget.ButtonView) bindings[20];
        this.buttonOne = (jp.co.milarix.widget.ButtonView) bindings[9];
        this.buttonTwo = (jp.co.milarix.widget.ButtonView) bindings[10];
        this.buttonThree = (jp.co.milarix.widget.ButtonView) bindings[11];
        this.buttonFour = (jp.co.milarix.widget.ButtonView) bindings[13];
        this.buttonFive = (jp.co.milarix.widget.ButtonView) bindings[14];
        this.buttonSix = (jp.co.milarix.widget.ButtonView) bindings[15];
        this.buttonSeven = (jp.co.milarix.widget.ButtonView) bindings[17];
        this.buttonEight = (jp.co.milarix.widget.ButtonView) bindings[18];
        this.buttonNine = (jp.co.milarix.widget.ButtonView) bindings[19];
        this.buttonAmPm = (android.widget.Button) bindings[2];
        this.buttonBack = (android.widget.Button) bindings[22];
        this.buttonHour1 = (android.widget.Button) bindings[3];
        this.buttonHour2 = (android.widget.Button) bindings[4];
        this.buttonMinute1 = (android.widget.Button) bindings[5];
        this.buttonMinute2 = (android.widget.Button) bindings[6];
        this.buttonSetting = (android.widget.Button) bindings[21];
        this.labelTime = (android.widget.TextView) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Only the root's tag is cleared. Every other view here is matched by id and not through a
        // binding tag.
        this.rootLayout.setTag(null);
        this.buttonNow = (jp.co.milarix.widget.ButtonView) bindings[16];
        this.viewTitle = (android.view.View) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Sets 0x2 and schedules a pass. In this class the pass does nothing but clear the
                // flags.
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Becomes false once that pass has run. Since setActivity sets no bits, it stays false
            // after that.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only stores the reference. Unlike setActivity in the other bindings shown, it marks no flag,
     * sends no property notification and requests no rebind.
     */
    public void setActivity(TimeEditDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so the copied flags are never tested. The method only resets the
        // pending state that hasPendingBindings reports.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so this always reports no change.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Returns true for id 2 even though accepting the variable changes no view.
        if (2 == variableId) {
            setActivity((TimeEditDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
