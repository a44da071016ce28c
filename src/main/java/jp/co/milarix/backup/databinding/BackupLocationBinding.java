package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupLocationActivity;

/**
 * Binds the location screen: list item clicks, one button, and the button image chosen by
 * `checked`. Dirty bits: 1 activity, 2 checked, 4 full pass.
 */
public class BackupLocationBinding extends ViewDataBinding implements android.databinding.b.a.c.a_2, android.databinding.b.a.d.a_2 {
    private static final ViewDataBinding.b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private BackupLocationActivity activity;
    private boolean checked;
    private long dirtyFlags = -1L;
    public final ListView listView;
    private final LinearLayout container;
    private final Button button;
    private final View.OnClickListener clickListener;
    private final AdapterView.OnItemClickListener itemClickListener;

    public void markAllDirty() {
        synchronized(this) {
            dirtyFlags = 4L;
        }
        this.f();
    }

    @Override
    public boolean d() {
        synchronized(this) {
            return dirtyFlags != 0L;
        }
    }

    public BackupLocationBinding(android.databinding.e bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 container, 1 list, 2 button.
        Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.listView = (ListView)bindings[1];
        this.listView.setTag((Object)null);
        this.container = (LinearLayout)bindings[0];
        this.container.setTag((Object)null);
        this.button = (Button)bindings[2];
        this.button.setTag((Object)null);
        this.a(root);
        this.clickListener = new android.databinding.b.a.c(this, 2);
        this.itemClickListener = new android.databinding.b.a.d(this, 1);
        this.markAllDirty();
    }

    /**
     * Bit 1 is tested by no mask in c(). The activity is only read when a click arrives.
     */
    public void setActivity(BackupLocationActivity activity) {
        this.activity = activity;
        synchronized(this) {
            dirtyFlags |= 1L;
        }

        this.a(2);
        super.f();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        synchronized(this) {
            dirtyFlags |= 2L;
        }

        this.a(49);
        super.f();
    }

    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected void c() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        BackupLocationActivity activity = this.activity;
        boolean checked = this.checked;
        Drawable buttonDrawable = null;
        // Mask 6 means either `checked` changed or this is a full pass. True picks the blue button
        // image and false the red one.
        long checkedDirty = (dirtyFlags & 6L);
        if(checkedDirty != 0L) {
            if(checkedDirty != 0L) {
                if(checked) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }

            Button buttonView;
            int drawableId;
            if(checked) {
                buttonView = this.button;
                drawableId = R.drawable.sel_btn_blue;
            } else {
                buttonView = this.button;
                drawableId = R.drawable.sel_btn_red;
            }

            buttonDrawable = this.b(buttonView, drawableId);
        }

        // Listeners are attached once, on the full pass the constructor triggers.
        if((dirtyFlags & 4L) != 0L) {
            this.listView.setOnItemClickListener(this.itemClickListener);
            this.button.setOnClickListener(this.clickListener);
        }

        if((dirtyFlags & 6L) != 0L) {
            android.databinding.a.e.a(this.button, buttonDrawable);
        }

    }

    /**
     * sourceId is ignored: every click from this listener goes to onButtonClick(). A click is
     * dropped while no activity is set.
     */
    @Override
    public final void a(int sourceId, View callbackArg) {
        BackupLocationActivity activity = this.activity;
        boolean activityGetResult = activity != null;
        if(activityGetResult) {
            activity.onButtonClick();
        }

    }

    /**
     * Only the int argument is forwarded; the adapter view, the row view and the long id are
     * dropped.
     */
    @Override
    public final void a(int sourceId, AdapterView adapterViewArg, View callbackArg, int callbackArg_2, long callbackArg_3) {
        BackupLocationActivity activity = this.activity;
        boolean activityGetResult = activity != null;
        if(activityGetResult) {
            activity.onItemClick(callbackArg_2);
        }

    }

    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
