/*
 * Binds the backup progress screen to a BackupProgressActivity and an observable BindingAccount,
 * and sends the cancel button's click to the activity's onBackAction. The progress object is
 * registered as observed field 0. Each of its property changes therefore arrives through
 * onFieldChange and onProgressInfoChanged, which set one dirty bit per property id.
 * executeBindings copies and clears the bits, calls only the getters whose bits are set, then
 * writes each value to its view. Bit 0x200 is the full rebind and appears in every mask. The
 * activity only chooses the icon and receives the click.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model2.BindingAccount;
import jp.co.milarix.backup.ui.activities.BackupProgressActivity;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;

public class BackupProgressBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViews = new SparseIntArray();

    static {
        // These three views sit at slots 11 to 13 by id and are never written by executeBindings.
        sViews.put(R.id.txt_progress_title, 11);
        sViews.put(R.id.label_percent, 12);
        sViews.put(R.id.label_time_left, 13);
    }

    public final Button btnCancel;
    public final TextView labelPercent;
    public final TextView labelTimeLeft;
    public final LinearLayout layoutProgress;
    public final TextView txtPercent;
    public final TextView txtProgressTitle;
    public final TextView txtRemaining;
    public final CircleProgressBar progressBar;
    public final ImageView imgIcon;
    public final TextView txtStatus;
    public final TextView txtTitle;
    public final TextView txtSummary;
    public final TextView txtDetail;
    private BackupProgressActivity activity;
    private BindingAccount progressInfo;
    /**
     * Bits: 0x1 is the whole progress object, 0x2 the activity, 0x4 to 0x100 one account property
     * each and 0x200 a full rebind. Bits 0x400 and above are set only inside executeBindings.
     */
    private long dirtyFlags = -1L;
    private final LinearLayout layoutRoot;
    private final android.view.View.OnClickListener clickListener;

    public BackupProgressBinding(DataBindingComponent bindingComponent, View view) {
        // The 1 reserves one observed-field slot, which setProgressInfo uses for the progress
        // object.
        super(bindingComponent, view, 1);
        // Fourteen slots: 0 is the root, 1 to 10 are the bound views and 11 to 13 come from
        // sViews.
        final Object[] bindings = mapBindings(bindingComponent, view, 14, sIncludes, sViews);
        this.btnCancel = (Button) bindings[10];
        this.btnCancel.setTag(null);
        this.txtProgressTitle = (TextView) bindings[5];
        this.txtProgressTitle.setTag(null);
        this.txtPercent = (TextView) bindings[4];
        this.txtPercent.setTag(null);
        this.labelPercent = (TextView) bindings[12];
        this.labelTimeLeft = (TextView) bindings[13];
        this.layoutProgress = (LinearLayout) bindings[7];
        this.layoutProgress.setTag(null);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.txtRemaining = (TextView) bindings[3];
        this.txtRemaining.setTag(null);
        this.progressBar = (CircleProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.imgIcon = (ImageView) bindings[2];
        this.imgIcon.setTag(null);
        this.txtStatus = (TextView) bindings[8];
        this.txtStatus.setTag(null);
        this.txtTitle = (TextView) bindings[11];
        this.txtSummary = (TextView) bindings[6];
        this.txtSummary.setTag(null);
        this.txtDetail = (TextView) bindings[9];
        this.txtDetail.setTag(null);
        setRootTag(view);
        // There is only one callback, so _internalCallbackOnClick ignores its source id.
        this.clickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the bits with 0x200, which every mask in executeBindings includes, so every
            // bound view is refreshed.
            dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(BackupProgressActivity activity) {
        this.activity = activity;
        synchronized (this) {
            // Bit 0x2 affects only the icon, through mask 0x202.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setProgressInfo(BindingAccount progressInfo) {
        // Registering first moves observation from the previous object to this one, so later
        // changes to a replaced object no longer mark this binding dirty.
        updateRegistration(0, progressInfo);
        this.progressInfo = progressInfo;
        synchronized (this) {
            // Bit 0x1 is in every mask except the icon's, so a new object refreshes all text, the
            // visibility and the progress bar.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    public BindingAccount getProgressInfo() {
        return progressInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only registered field; any other slot reports no change.
                return onProgressInfoChanged((BindingAccount) object, fieldId);
        }
        return false;
    }

    // maps each observed property id of the progress info to its dirty bit
    private boolean onProgressInfoChanged(BindingAccount progressInfo, int fieldId) {
        // Id 0 means the whole object changed and sets the same bit as replacing it. The other ids
        // map 66 to sort order, 26 to name, 67 to email, 70 to avatar URL, 92 to active, 84 to
        // token and 85 to region. Example: 66 sets 0x4, and only mask 0x205 contains it, so only
        // the remaining text and the progress bar update.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 66) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 67) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 70) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 92) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 84) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 85) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        // An unknown id returns false, which requests no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BackupProgressActivity activity = this.activity;
        BindingAccount progressInfo = this.progressInfo;
        int progressInfoIntValueOfProgressInfoSortOrder = 0;
        int layoutProgressJavaLangObjectNullVisibleInvisible = 0;
        java.lang.String progressInfoToken = null;
        java.lang.String progressInfoJavaLangObjectNullStringInfoName = null;
        boolean stateCompressionStorage = false;
        android.graphics.drawable.Drawable imgIconCompressionBackupProgressCloudImgIconCompressionBackupProgressSdImgIconCompressionBackupProgressCloudImgIconCompressionBackupProgressSd = null;
        java.lang.String progressInfoStringValueOfProgressInfoSortOrder = null;
        java.lang.String progressInfoRegion = null;
        java.lang.String progressInfoAvatarUrl = null;
        java.lang.String progressInfoEmail = null;
        boolean statePropertyIsActiveProgressInfoJavaLangObjectNull = false;
        // The icon depends only on the activity. Compression storage gives
        // ic_backup_progress_cloud; otherwise, including while the activity is null, it is
        // ic_backup_progress_sd.
        if ((dirtyFlags & 0x202L) != 0) {
            if (activity != null) {
                stateCompressionStorage = activity.isCompressionStorage();
            }
            if ((dirtyFlags & 0x202L) != 0) {
                if (stateCompressionStorage) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }

            if (stateCompressionStorage) {
                imgIconCompressionBackupProgressCloudImgIconCompressionBackupProgressSdImgIconCompressionBackupProgressCloudImgIconCompressionBackupProgressSd = getDrawableFromResource(imgIcon, R.drawable.ic_backup_progress_cloud);
            } else {
                imgIconCompressionBackupProgressCloudImgIconCompressionBackupProgressSdImgIconCompressionBackupProgressCloudImgIconCompressionBackupProgressSd = getDrawableFromResource(imgIcon, R.drawable.ic_backup_progress_sd);
            }
        }
        // 0x3fd is the union of all property masks. Inside, each getter is called only when its
        // own bit, 0x1 or 0x200 is set, and a null object leaves the defaults null, 0 and false.
        if ((dirtyFlags & 0x3fdL) != 0) {
            if (((dirtyFlags & 0x209L) != 0)) {
                if (progressInfo != null) {
                    progressInfoJavaLangObjectNullStringInfoName = progressInfo.getName();
                }
            }
            if (((dirtyFlags & 0x301L) != 0)) {
                if (progressInfo != null) {
                    progressInfoRegion = progressInfo.getRegion();
                }
            }
            if ((dirtyFlags & 0x241L) != 0) {
                if (progressInfo != null) {
                    statePropertyIsActiveProgressInfoJavaLangObjectNull = progressInfo.isActive();
                }
                if ((dirtyFlags & 0x241L) != 0) {
                    if (statePropertyIsActiveProgressInfoJavaLangObjectNull) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                // Inactive or missing progress makes the layout INVISIBLE, which keeps its space
                // in the layout rather than removing it as GONE would.
                if (statePropertyIsActiveProgressInfoJavaLangObjectNull) {
                    layoutProgressJavaLangObjectNullVisibleInvisible = View.VISIBLE;
                } else {
                    layoutProgressJavaLangObjectNullVisibleInvisible = View.INVISIBLE;
                }
            }
            if (((dirtyFlags & 0x281L) != 0)) {
                if (progressInfo != null) {
                    progressInfoToken = progressInfo.getToken();
                }
            }
            if (((dirtyFlags & 0x205L) != 0)) {
                if (progressInfo != null) {
                    progressInfoIntValueOfProgressInfoSortOrder = progressInfo.getSortOrder();
                }

                // Example: sort order 42 becomes the text "42" for txtRemaining and the value 42
                // for the progress bar; a null object shows "0" and progress 0.
                progressInfoStringValueOfProgressInfoSortOrder = String.valueOf(progressInfoIntValueOfProgressInfoSortOrder);
            }
            if (((dirtyFlags & 0x211L) != 0)) {
                if (progressInfo != null) {
                    progressInfoEmail = progressInfo.getEmail();
                }
            }
            if (((dirtyFlags & 0x221L) != 0)) {
                if (progressInfo != null) {
                    progressInfoAvatarUrl = progressInfo.getAvatarUrl();
                }
            }
        }
        // The cancel listener is final, so it is attached once per full rebind.
        if ((dirtyFlags & 0x200L) != 0) {
            this.btnCancel.setOnClickListener(clickListener);
        }
        // Each write uses the same mask as the read that produced its value, so a view is set only
        // when that value was fetched in this pass.
        if ((dirtyFlags & 0x211L) != 0) {
            TextViewBindingAdapter.setText(this.txtProgressTitle, progressInfoEmail);
        }
        if ((dirtyFlags & 0x209L) != 0) {
            TextViewBindingAdapter.setText(this.txtPercent, progressInfoJavaLangObjectNullStringInfoName);
        }
        if ((dirtyFlags & 0x241L) != 0) {
            this.layoutProgress.setVisibility(layoutProgressJavaLangObjectNullVisibleInvisible);
        }
        if ((dirtyFlags & 0x205L) != 0) {
            TextViewBindingAdapter.setText(this.txtRemaining, progressInfoStringValueOfProgressInfoSortOrder);
            this.progressBar.setProgress(progressInfoIntValueOfProgressInfoSortOrder);
        }
        if ((dirtyFlags & 0x202L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imgIcon, imgIconCompressionBackupProgressCloudImgIconCompressionBackupProgressSdImgIconCompressionBackupProgressCloudImgIconCompressionBackupProgressSd);
        }
        if ((dirtyFlags & 0x281L) != 0) {
            TextViewBindingAdapter.setText(this.txtStatus, progressInfoToken);
        }
        if ((dirtyFlags & 0x221L) != 0) {
            TextViewBindingAdapter.setText(this.txtSummary, progressInfoAvatarUrl);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            TextViewBindingAdapter.setText(this.txtDetail, progressInfoRegion);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Every click, whatever its source id, calls onBackAction when an activity is set and is
        // ignored otherwise.
        BackupProgressActivity activity = this.activity;
        boolean activityJavaLangObjectNull = activity != null;
        if (activityJavaLangObjectNull) {
            activity.onBackAction();
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 2 takes the activity and 46 the progress object; any other id returns false.
        if (2 == variableId) {
            setActivity((BackupProgressActivity) variable);
        }
        else if (46 == variableId) {
            setProgressInfo((BindingAccount) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
