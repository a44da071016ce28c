/*
 * Binds a restore result screen to a RestoreGalapagosDataResultActivity. When the activity is set
 * or the binding is fully invalidated, executeBindings asks the activity whether the restore
 * succeeded. That answer picks the result image, the message and the status layout's visibility.
 * Click listeners on the link text, close button and restart button all route into
 * _internalCallbackOnClick, which calls an activity method chosen by the listener's source id.
 * Nothing is observed, so a later change in the success state appears only after setActivity or
 * invalidateAll.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity;

public class RestoreGalapagosDataResultBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final Button buttonClose;
    public final LinearLayout layoutResultDetail;
    public final LinearLayout layoutStatus;
    private final LinearLayout layoutHeader;
    private final ImageView imageResult;
    private final TextView textResultMessage;
    private final Button buttonRestart;
    public final TableLayout tableResultDetail;
    public final TextView textLink;
    /**
     * The three listeners get their source ids in the constructor; _internalCallbackOnClick
     * switches on those ids.
     */
    private final View.OnClickListener callbackRestart;
    private final View.OnClickListener callbackLink;
    private final View.OnClickListener callbackClose;
    private RestoreGalapagosDataResultActivity activity;
    private long mDirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.layout_result_detail, 7);
        sViewsWithIds.put(R.id.table_result_detail, 8);
    }

    public RestoreGalapagosDataResultBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.buttonClose = ((Button) bindings[5]);
        this.buttonClose.setTag(null);
        this.layoutResultDetail = ((LinearLayout) bindings[7]);
        this.layoutStatus = ((LinearLayout) bindings[3]);
        this.layoutStatus.setTag(null);
        this.layoutHeader = ((LinearLayout) bindings[0]);
        this.layoutHeader.setTag(null);
        this.imageResult = ((ImageView) bindings[1]);
        this.imageResult.setTag(null);
        this.textResultMessage = ((TextView) bindings[2]);
        this.textResultMessage.setTag(null);
        this.buttonRestart = ((Button) bindings[6]);
        this.buttonRestart.setTag(null);
        this.tableResultDetail = ((TableLayout) bindings[8]);
        this.textLink = ((TextView) bindings[4]);
        this.textLink.setTag(null);
        setRootTag(root);
        this.callbackRestart = new OnClickListener(this, 3);
        this.callbackLink = new OnClickListener(this, 1);
        this.callbackClose = new OnClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2 is the full-invalidate bit; the activity bit is 0x1, and both are in the 0x3 mask.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setActivity(RestoreGalapagosDataResultActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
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
        boolean success = false;
        int layoutStatusVisibility = 0;
        String textResultMessageText = null;
        Drawable imageResultDrawable = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RestoreGalapagosDataResultActivity activity = this.activity;

        if ((dirtyFlags & 0x3) != 0) {
            if (activity != null) {
                // isSuccess is read once per pass. With a null activity, success stays false,
                // giving the failure image and message and a GONE status layout.
                success = activity.isSuccess();
            }

            if ((dirtyFlags & 0x3) != 0) {
                if (success) {
                    dirtyFlags |= 0x8;
                    dirtyFlags |= 0x20;
                    dirtyFlags |= 0x80;
                } else {
                    dirtyFlags |= 0x4;
                    dirtyFlags |= 0x10;
                    dirtyFlags |= 0x40;
                }
            }
            if (success) {
                imageResultDrawable = getDrawableFromResource(imageResult, R.drawable.restore_success_img);
            } else {
                imageResultDrawable = getDrawableFromResource(imageResult, R.drawable.restore_failure_img);
            }
            if (success) {
                textResultMessageText = textResultMessage.getResources().getString(R.string.message_restore_data_completed_success);
            } else {
                textResultMessageText = textResultMessage.getResources().getString(R.string.message_restore_data_completed_failure);
            }
            // the status layout is only shown after a successful restore
            if (!success) {
                layoutStatusVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0x2) != 0) {
            // All three listeners are attached only on a full invalidate.
            this.buttonClose.setOnClickListener(callbackClose);
            this.buttonRestart.setOnClickListener(callbackRestart);
            this.textLink.setOnClickListener(callbackLink);
        }
        if ((dirtyFlags & 0x3) != 0) {
            this.layoutStatus.setVisibility(layoutStatusVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.imageResult, imageResultDrawable);
            TextViewBindingAdapter.setText(this.textResultMessage, textResultMessageText);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        // sourceId is the number given in the constructor: 1 for textLink, 2 for buttonClose, 3
        // for buttonRestart. Each case reads the activity at click time and does nothing if it is
        // null.
        switch (sourceId) {
            case 1: {
                RestoreGalapagosDataResultActivity localActivity = this.activity;
                if (localActivity != null) {
                    localActivity.toggleExpand();
                }
                break;
            }
            case 2: {
                RestoreGalapagosDataResultActivity localActivity = this.activity;
                if (localActivity != null) {
                    localActivity.openCarrierMail();
                }
                break;
            }
            case 3: {
                RestoreGalapagosDataResultActivity localActivity = this.activity;
                if (localActivity != null) {
                    localActivity.closeScreen();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 2 is accepted; any other id returns false.
        if (2 == variableId) {
            setActivity((RestoreGalapagosDataResultActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
