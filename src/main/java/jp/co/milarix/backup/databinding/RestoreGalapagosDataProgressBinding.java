/*
 * Binds a restore progress screen to a RestoreGalapagosDataProgressActivity and a
 * BindingAccountForm. The form's sort order becomes both the number text and the circle progress
 * value. Its active flag shows or hides the time-left row. Its email, name, token, avatar URL and
 * region fill five text views. Each form property notification sets one dirty bit, so
 * executeBindings re-reads only that value and writes only that view. The cancel button forwards
 * clicks to the activity's onCancelClicked.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model2.BindingAccountForm;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataProgressActivity;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;

public class RestoreGalapagosDataProgressBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * Views are public so the activity can reach them directly; this includes the four id-mapped
     * views that no binding updates.
     */
    public final Button buttonCancel;
    public final TextView textSubtitle;
    public final TextView textDescription;
    public final TextView labelPercent;
    public final TextView labelTimeLeft;
    public final LinearLayout layoutTimeLeft;
    public final TextView textProgressValue;
    public final CircleProgressBar progressBar;
    public final ImageView progressImage;
    public final TextView textSummary;
    public final TextView textProgressTitle;
    public final TextView textDetail;
    public final TextView textStatus;
    private final LinearLayout layoutRoot;
    private final View.OnClickListener clickListener;
    private RestoreGalapagosDataProgressActivity activity;
    private BindingAccountForm progressInfo;
    private long mDirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views in this map are located by resource id rather than by binding tag, at indices 10 to
     * 13; no binding writes them, so their tags are not cleared in the constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.txt_progress_title, 10);
        sViewsWithIds.put(R.id.progress_image, 11);
        sViewsWithIds.put(R.id.label_percent, 12);
        sViewsWithIds.put(R.id.label_time_left, 13);
    }

    public RestoreGalapagosDataProgressBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // 14 slots: indices 0 to 9 are tagged bound views, and 10 to 13 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.buttonCancel = ((Button) bindings[9]);
        this.buttonCancel.setTag(null);
        this.textSubtitle = ((TextView) bindings[4]);
        this.textSubtitle.setTag(null);
        this.textDescription = ((TextView) bindings[3]);
        this.textDescription.setTag(null);
        this.labelPercent = ((TextView) bindings[12]);
        this.labelTimeLeft = ((TextView) bindings[13]);
        this.layoutTimeLeft = ((LinearLayout) bindings[6]);
        this.layoutTimeLeft.setTag(null);
        this.layoutRoot = ((LinearLayout) bindings[0]);
        this.layoutRoot.setTag(null);
        this.textProgressValue = ((TextView) bindings[2]);
        this.textProgressValue.setTag(null);
        this.progressBar = ((CircleProgressBar) bindings[1]);
        this.progressBar.setTag(null);
        this.progressImage = ((ImageView) bindings[11]);
        this.textSummary = ((TextView) bindings[7]);
        this.textSummary.setTag(null);
        this.textProgressTitle = ((TextView) bindings[10]);
        this.textDetail = ((TextView) bindings[5]);
        this.textDetail.setTag(null);
        this.textStatus = ((TextView) bindings[8]);
        this.textStatus.setTag(null);
        setRootTag(root);
        // The single listener uses source id 1 and is attached to buttonCancel only on a full
        // rebind.
        this.clickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 512 is 0x200, the full-invalidate bit, which is part of every mask in
            // executeBindings.
            this.mDirtyFlags = 512;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setActivity(RestoreGalapagosDataProgressActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            // 0x2 is absent from 0x3fd and every view mask, so a new activity changes no view and
            // is only read when cancel is clicked.
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setProgressInfo(BindingAccountForm ProgressInfo) {
        // Listens to the form under local field 0; the listener on a previous form is replaced.
        updateRegistration(0, ProgressInfo);
        this.progressInfo = ProgressInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    public BindingAccountForm getProgressInfo() {
        return progressInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeProgressInfo((BindingAccountForm) object, fieldId);
        }
        return false;
    }

    private boolean onChangeProgressInfo(BindingAccountForm ProgressInfo, int fieldId) {
        // Mapping: 0 means the whole form (0x1), 66→0x4 sort order, 26→0x8 name, 67→0x10 email,
        // 70→0x20 avatar URL, 92→0x40 active, 84→0x80 token, 85→0x100 region. Other ids return
        // false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        } else if (fieldId == 66) {
            synchronized (this) {
                mDirtyFlags |= 0x4;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                mDirtyFlags |= 0x8;
            }
            return true;
        } else if (fieldId == 67) {
            synchronized (this) {
                mDirtyFlags |= 0x10;
            }
            return true;
        } else if (fieldId == 70) {
            synchronized (this) {
                mDirtyFlags |= 0x20;
            }
            return true;
        } else if (fieldId == 92) {
            synchronized (this) {
                mDirtyFlags |= 0x40;
            }
            return true;
        } else if (fieldId == 84) {
            synchronized (this) {
                mDirtyFlags |= 0x80;
            }
            return true;
        } else if (fieldId == 85) {
            synchronized (this) {
                mDirtyFlags |= 0x100;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Defaults are used when progressInfo is null: 0, false and null.
        boolean active = false;
        int layoutTimeLeftVisibility = 0;
        int progressInfoSortOrder = 0;
        String stringValueOfProgressInfoSortOrder = null;
        String progressInfoEmail = null;
        String progressInfoToken = null;
        String progressInfoAvatarUrl = null;
        String progressInfoName = null;
        String progressInfoRegion = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RestoreGalapagosDataProgressActivity activity = this.activity;
        BindingAccountForm progressInfo = this.progressInfo;

        // 0x3fd covers every bit except the activity bit 0x2.
        if ((dirtyFlags & 0x3fd) != 0) {

            // Example: isActive true shows the time-left row; false, or a null form, makes it
            // INVISIBLE while keeping its space.
            if ((dirtyFlags & 0x241) != 0) {
                if (progressInfo != null) {
                    active = progressInfo.isActive();
                }

                if ((dirtyFlags & 0x241) != 0) {
                    if (active) {
                        dirtyFlags |= 0x800;
                    } else {
                        dirtyFlags |= 0x400;
                    }
                }
                layoutTimeLeftVisibility = (active) ? View.VISIBLE
                        : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x281) != 0) {
                if (progressInfo != null) {
                    progressInfoToken = progressInfo.getToken();
                }
            }
            if ((dirtyFlags & 0x205) != 0) {
                if (progressInfo != null) {
                    progressInfoSortOrder = progressInfo.getSortOrder();
                }
                // Example: sort order 42 gives the text "42" and setProgress(42); with a null form
                // both become 0, and String.valueOf of an int never returns null.
                stringValueOfProgressInfoSortOrder = String.valueOf(progressInfoSortOrder);
            }
            if ((dirtyFlags & 0x211) != 0) {
                if (progressInfo != null) {
                    progressInfoEmail = progressInfo.getEmail();
                }
            }
            if ((dirtyFlags & 0x221) != 0) {
                if (progressInfo != null) {
                    progressInfoAvatarUrl = progressInfo.getAvatarUrl();
                }
            }
            if ((dirtyFlags & 0x209) != 0) {
                if (progressInfo != null) {
                    progressInfoName = progressInfo.getName();
                }
            }
            if ((dirtyFlags & 0x301) != 0) {
                if (progressInfo != null) {
                    progressInfoRegion = progressInfo.getRegion();
                }
            }
        }
        if ((dirtyFlags & 0x200) != 0) {
            // The cancel listener is attached only on a full invalidate, normally the first pass
            // after construction.
            this.buttonCancel.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x211) != 0) {
            // Each setter runs only when its own field bit, 0x1 or 0x200 is set, so one property
            // notification touches one view.
            TextViewBindingAdapter.setText(this.textSubtitle, progressInfoEmail);
        }
        if ((dirtyFlags & 0x209) != 0) {
            TextViewBindingAdapter.setText(this.textDescription, progressInfoName);
        }
        if ((dirtyFlags & 0x241) != 0) {
            this.layoutTimeLeft.setVisibility(layoutTimeLeftVisibility);
        }
        if ((dirtyFlags & 0x205) != 0) {
            TextViewBindingAdapter.setText(this.textProgressValue, stringValueOfProgressInfoSortOrder);
            this.progressBar.setProgress(progressInfoSortOrder);
        }
        if ((dirtyFlags & 0x281) != 0) {
            TextViewBindingAdapter.setText(this.textSummary, progressInfoToken);
        }
        if ((dirtyFlags & 0x221) != 0) {
            TextViewBindingAdapter.setText(this.textDetail, progressInfoAvatarUrl);
        }
        if ((dirtyFlags & 0x301) != 0) {
            TextViewBindingAdapter.setText(this.textStatus, progressInfoRegion);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        RestoreGalapagosDataProgressActivity localActivity = this.activity;
        if (localActivity != null) {
            // The activity is read at click time; a null activity makes the click do nothing.
            localActivity.onCancelClicked();
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only ids 2 and 46 are accepted; other ids return false.
        if (2 == variableId) {
            setActivity((RestoreGalapagosDataProgressActivity) variable);
        }
        else if (46 == variableId) {
            setProgressInfo((BindingAccountForm) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
