/*
 * Binds the backup menu screen's views to an OnMemoryBackupInfo model and sends two button clicks
 * to BackupMenuActivity. Setters and property-change notices from the model set bits in
 * mDirtyFlags, one bit per model property, and request a rebind. executeBindings then takes and
 * clears those bits under the lock and refreshes only the view groups whose masks match. The
 * storage type picks a local or cloud icon and label and shows or hides the cloud rows. The cloud
 * list fills up to two account labels plus a count of the rest, and each of six selection states
 * picks an on or off icon and text colour. A full invalidation (bit 0x400) also attaches the click
 * listeners and reads the schedule-backup setting.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupMenuActivity;
import jp.co.milarix.backup.util.AutoBackupUtil2;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryBackupInfo;
import jp.co.milarix.util.StringUtil;

/**
 * Implements the callback Listener so that both click listeners built in the constructor call back
 * into _internalCallbackOnClick with their own source id.
 */
public class BackupMenuActivityBindingImpl extends BackupMenuActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both are null, so mapBindings finds the views without any included layouts or a separate
        // id table.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Each mboundViewN holds bindings slot N: 1 is the storage label, 2 is the clickable
     * cloud-update image, 3 is the container of cloud rows, 4 to 6 are cloud one, cloud two and
     * the others count, and 7 to 12 are the standard app, image, video, audio, document and user
     * app items.
     */
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView10;
    private final android.widget.TextView mboundView11;
    private final android.widget.TextView mboundView12;
    private final android.widget.ImageView mboundView2;
    private final android.widget.LinearLayout mboundView3;
    private final android.widget.TextView mboundView4;
    private final android.widget.TextView mboundView5;
    private final android.widget.TextView mboundView6;
    private final android.widget.TextView mboundView7;
    private final android.widget.TextView mboundView8;
    private final android.widget.TextView mboundView9;
    // listeners
    private final android.view.View.OnClickListener mCallback132;
    /**
     * mCallback132 carries source id 1 and is attached to mboundView2; mCallback133 carries source
     * id 2 and is attached to the start-backup button.
     */
    private final android.view.View.OnClickListener mCallback133;
    // dirty flags
    private long mDirtyFlags = -1L;

    public BackupMenuActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 15 is the number of view slots, indices 0 to 14, in the bindings array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private BackupMenuActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed objects: only the model, under local field id 0, is
        // observed. The button and checkbox come from slots 14 and 13.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[14]
            , (android.widget.CheckBox) bindings[13]
            );
        // Clears the layout tags that mapBindings used to locate each view.
        this.btnStartBackup.setTag(null);
        this.chkUseAutoBackup.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        // Links the root view to this binding object.
        setRootTag(root);
        // listeners
        mCallback132 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback133 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Schedules the first pass with every view group marked for refresh.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x400 is part of every section mask in
                // executeBindings, so any single bits still pending are covered by it.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 60 and 2 are the variable ids of the model and the activity. Any other id returns false,
        // which tells the caller that this layout has no such variable.
        if (60 == variableId) {
            setOnMemoryBackupInfo((OnMemoryBackupInfo) variable);
        }
        else if (2 == variableId) {
            setActivity((BackupMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnMemoryBackupInfo(OnMemoryBackupInfo OnMemoryBackupInfo) {
        // Moves the property-change listener to the new model under local id 0. This is what later
        // makes onFieldChange receive case 0 for its notices.
        updateRegistration(0, OnMemoryBackupInfo);
        this.mOnMemoryBackupInfo = OnMemoryBackupInfo;
        synchronized(this) {
            // 0x1 is in every section mask, so a new model refreshes all model-driven views in the
            // next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(60);
        super.requestRebind();
    }
    @Override
    public void setActivity(BackupMenuActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // 0x2 lies outside the mask 0x7fd, so setting the activity alone changes no view. The
            // activity is read only when a click arrives.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0 is registered. Any other id returns false, so no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeOnMemoryBackupInfo((OnMemoryBackupInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeOnMemoryBackupInfo(OnMemoryBackupInfo OnMemoryBackupInfo, int fieldId) {
        // Field id 0 announces that all properties changed, so it maps to 0x1, which refreshes
        // every model-driven group. Returning true makes the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // storage type
        else if (fieldId == 81) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // cloud info list
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // standard app select state
        else if (fieldId == 79) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // image select state
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // video select state
        else if (fieldId == 91) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // audio select state
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // document select state
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // user app select state
        else if (fieldId == 89) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // A property id not listed above returns false and leaves the views as they are.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnMemoryBackupInfo onMemoryBackupInfo = mOnMemoryBackupInfo;
        Drawable videoDrawable = null;
        int videoTextColor = 0;
        Drawable storageTypeDrawable = null;
        String storageTypeLabel = null;
        int updateCloudButtonVisibility = 0;
        int cloudListVisibility = 0;
        Drawable audioDrawable = null;
        int audioTextColor = 0;
        Drawable userAppDrawable = null;
        int userAppTextColor = 0;
        List<CloudInfo> cloudInfoList = null;
        boolean hasCloud1 = false;
        boolean hasCloud2 = false;
        int cloud1Visibility = 0;
        int cloud2Visibility = 0;
        int otherCloudVisibility = 0;
        String otherCloudCountLabel = null;
        Drawable standardAppDrawable = null;
        int standardAppTextColor = 0;
        Drawable documentDrawable = null;
        int documentTextColor = 0;
        Drawable imageDrawable = null;
        int imageTextColor = 0;
        int autoBackupVisibility = 0;
        String cloud1Label = null;
        String cloud2Label = null;
        String cloud1Text = null;
        String cloud2Text = null;

        // 0x7fd covers every model bit plus 0x400 but not 0x2, so a pass caused only by
        // setActivity skips all of these computations.
        if ((dirtyFlags & 0x7fdL) != 0) {
            // Each section is guarded by 0x400, 0x1 and its own property bit. For example, a video
            // notice sets 0x40, which matches 0x441 but no other section mask, so only the video
            // icon and colour are recomputed and applied.
            if ((dirtyFlags & 0x441L) != 0) {
                BackupDataSelectState videoSelectState = null;
                if (onMemoryBackupInfo != null) {
                    videoSelectState = onMemoryBackupInfo.getVideoSelectState();
                }
                // A display state of exactly 1 selects the off icon and the disabled text colour.
                // Any other value selects the on icon and the normal colour, including the 0 used
                // when the model or the state is null.
                boolean videoOut = ((videoSelectState != null) ? videoSelectState.getInDisplayState() : 0) == 1;
                if (videoOut) {
                    // These higher bits only mark which branch was taken. They are set on the
                    // local copy and never written back to mDirtyFlags.
                    dirtyFlags |= 0x100000000000L;
                    dirtyFlags |= 0x40000000000000L;
                }
                else {
                    dirtyFlags |= 0x80000000000L;
                    dirtyFlags |= 0x20000000000000L;
                }
                videoDrawable = AppCompatResources.getDrawable(mboundView9.getContext(), videoOut ? R.drawable.ic_backup_menu_video_off : R.drawable.ic_backup_menu_video_on);
                videoTextColor = videoOut ? getColorFromResource(mboundView9, R.color.text_dark_disabled) : getColorFromResource(mboundView9, R.color.backup_text_color);
            }
            if ((dirtyFlags & 0x405L) != 0) {
                // storage type 14 is the cloud storage
                boolean storageIsCloud = ((onMemoryBackupInfo != null) ? onMemoryBackupInfo.getStorageType() : 0) == 14;
                if (storageIsCloud) {
                    dirtyFlags |= 0x10000000L;
                    dirtyFlags |= 0x400000000L;
                    dirtyFlags |= 0x1000000000L;
                    dirtyFlags |= 0x4000000000000L;
                }
                else {
                    dirtyFlags |= 0x8000000L;
                    dirtyFlags |= 0x200000000L;
                    dirtyFlags |= 0x800000000L;
                    dirtyFlags |= 0x2000000000000L;
                }
                storageTypeDrawable = AppCompatResources.getDrawable(mboundView1.getContext(), storageIsCloud ? R.drawable.backup_location_cloud : R.drawable.backup_location_sd);
                // When the storage is not the cloud, the cloud rows collapse with GONE, while the
                // update button becomes INVISIBLE and so keeps its space in the layout.
                cloudListVisibility = storageIsCloud ? View.VISIBLE : View.GONE;
                storageTypeLabel = mboundView1.getResources().getString(storageIsCloud ? R.string.label_storage_group_type_cloud : R.string.label_storage_group_type_local);
                updateCloudButtonVisibility = storageIsCloud ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x481L) != 0) {
                BackupDataSelectState audioSelectState = null;
                if (onMemoryBackupInfo != null) {
                    audioSelectState = onMemoryBackupInfo.getAudioSelectState();
                }
                boolean audioOut = ((audioSelectState != null) ? audioSelectState.getInDisplayState() : 0) == 1;
                if (audioOut) {
                    dirtyFlags |= 0x1000000000000L;
                    dirtyFlags |= 0x10000000000000L;
                }
                else {
                    dirtyFlags |= 0x800000000000L;
                    dirtyFlags |= 0x8000000000000L;
                }
                audioTextColor = audioOut ? getColorFromResource(mboundView10, R.color.text_dark_disabled) : getColorFromResource(mboundView10, R.color.backup_text_color);
                audioDrawable = audioOut ? AppCompatResources.getDrawable(mboundView10.getContext(), R.drawable.ic_backup_menu_audio_off) : AppCompatResources.getDrawable(mboundView10.getContext(), R.drawable.ic_backup_menu_audio_on);
            }
            if ((dirtyFlags & 0x601L) != 0) {
                BackupDataSelectState userAppSelectState = null;
                if (onMemoryBackupInfo != null) {
                    userAppSelectState = onMemoryBackupInfo.getUserAppSelectState();
                }
                boolean userAppOut = ((userAppSelectState != null) ? userAppSelectState.getInDisplayState() : 0) == 1;
                if (userAppOut) {
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x40000000000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x20000000000L;
                }
                userAppDrawable = userAppOut ? AppCompatResources.getDrawable(mboundView12.getContext(), R.drawable.ic_backup_menu_quatefen_off) : AppCompatResources.getDrawable(mboundView12.getContext(), R.drawable.ic_backup_menu_quatefen_on);
                userAppTextColor = getColorFromResource(mboundView12, userAppOut ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            if ((dirtyFlags & 0x409L) != 0) {
                if (onMemoryBackupInfo != null) {
                    cloudInfoList = onMemoryBackupInfo.getCloudInfoList();
                }
                // Worked example: three clouds give hasCloud1, hasCloud2 and hasOtherClouds all
                // true, and a count of 1 in the others label. With two or fewer clouds the others
                // view is GONE, so a count of zero or below is never shown.
                int cloudCount = (cloudInfoList != null) ? cloudInfoList.size() : 0;
                boolean hasOtherClouds = cloudCount > 2;
                hasCloud2 = cloudCount > 1;
                // clouds beyond the first two are shown as a count
                int otherCloudCount = cloudCount - 2;
                hasCloud1 = cloudCount > 0;
                if (hasOtherClouds) {
                    dirtyFlags |= 0x10000000000L;
                }
                else {
                    dirtyFlags |= 0x8000000000L;
                }
                // 0x100000000 is set only when a second cloud exists and 0x4000 only when a first
                // one does. Later these two bits decide whether each account label is built, so no
                // label is built for a missing entry.
                if (hasCloud2) {
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x100000000L;
                }
                else {
                    dirtyFlags |= 0x8000L;
                    dirtyFlags |= 0x80000000L;
                }
                if (hasCloud1) {
                    dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x40000000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x20000000L;
                }
                otherCloudVisibility = hasOtherClouds ? View.VISIBLE : View.GONE;
                cloud2Visibility = hasCloud2 ? View.VISIBLE : View.GONE;
                // The label is formatted each time the list changes, even when its view is about
                // to be hidden.
                otherCloudCountLabel = mboundView6.getResources().getString(R.string.label_other_cloud_count, Integer.valueOf(otherCloudCount));
                cloud1Visibility = hasCloud1 ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x411L) != 0) {
                BackupDataSelectState standardAppSelectState = null;
                if (onMemoryBackupInfo != null) {
                    standardAppSelectState = onMemoryBackupInfo.getStandardAppSelectState();
                }
                int standardAppSelectStateInDisplayState = (standardAppSelectState != null) ? standardAppSelectState.getInDisplayState() : 0;
                boolean standardAppOut = standardAppSelectStateInDisplayState == 1;
                if (standardAppOut) {
                    dirtyFlags |= 0x100000L;
                    dirtyFlags |= 0x400000L;
                }
                else {
                    dirtyFlags |= 0x80000L;
                    dirtyFlags |= 0x200000L;
                }
                standardAppDrawable = standardAppOut ? AppCompatResources.getDrawable(mboundView7.getContext(), R.drawable.ic_backup_menu_standard_app_off) : AppCompatResources.getDrawable(mboundView7.getContext(), R.drawable.ic_backup_menu_standard_app_on);
                standardAppTextColor = getColorFromResource(mboundView7, standardAppOut ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            if ((dirtyFlags & 0x501L) != 0) {
                BackupDataSelectState documentSelectState = null;
                if (onMemoryBackupInfo != null) {
                    documentSelectState = onMemoryBackupInfo.getDocumentSelectState();
                }
                int documentSelectStateInDisplayState = (documentSelectState != null) ? documentSelectState.getInDisplayState() : 0;
                boolean documentOut = documentSelectStateInDisplayState == 1;
                if (documentOut) {
                    dirtyFlags |= 0x1000000L;
                    dirtyFlags |= 0x400000000000L;
                }
                else {
                    dirtyFlags |= 0x800000L;
                    dirtyFlags |= 0x200000000000L;
                }
                documentDrawable = documentOut ? AppCompatResources.getDrawable(mboundView11.getContext(), R.drawable.ic_backup_menu_document_off) : AppCompatResources.getDrawable(mboundView11.getContext(), R.drawable.ic_backup_menu_document_on);
                documentTextColor = getColorFromResource(mboundView11, documentOut ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
            if ((dirtyFlags & 0x421L) != 0) {
                BackupDataSelectState imageSelectState = null;
                if (onMemoryBackupInfo != null) {
                    imageSelectState = onMemoryBackupInfo.getImageSelectState();
                }
                int imageSelectStateInDisplayState = (imageSelectState != null) ? imageSelectState.getInDisplayState() : 0;
                boolean imageOut = imageSelectStateInDisplayState == 1;
                if (imageOut) {
                    dirtyFlags |= 0x4000000L;
                    dirtyFlags |= 0x4000000000L;
                }
                else {
                    dirtyFlags |= 0x2000000L;
                    dirtyFlags |= 0x2000000000L;
                }
                imageDrawable = imageOut ? AppCompatResources.getDrawable(mboundView8.getContext(), R.drawable.ic_backup_menu_image_off) : AppCompatResources.getDrawable(mboundView8.getContext(), R.drawable.ic_backup_menu_image_on);
                imageTextColor = getColorFromResource(mboundView8, imageOut ? R.color.text_dark_disabled : R.color.backup_text_color);
            }
        }
        if ((dirtyFlags & 0x400L) != 0) {
            // The setting is read only on a full rebind, so a later change to it shows only after
            // invalidateAll. The checkbox is hidden while a schedule is set.
            boolean settingScheduleBackup = AutoBackupUtil2.isSettingScheduleBackup();
            if (settingScheduleBackup) {
                dirtyFlags |= 0x40000L;
            }
            else {
                dirtyFlags |= 0x20000L;
            }
            autoBackupVisibility = settingScheduleBackup ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x100000000L) != 0) {
            // Takes the entry at index 1 of the list read in the 0x409 section above. The label is
            // the service name, a colon, and the account name, so a service name S with account a
            // gives "S:a".
            CloudInfo cloud2 = (cloudInfoList != null) ? getFromList(cloudInfoList, 1) : null;
            String serviceType = null;
            String accountName = null;
            if (cloud2 != null) {
                serviceType = cloud2.getServiceType();
                accountName = cloud2.getAccountName();
            }
            cloud2Label = MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), serviceType, true) + ":" + StringUtil.nullToEmpty(accountName);
        }
        if ((dirtyFlags & 0x4000L) != 0) {
            // Same label format as above, for the entry at index 0.
            CloudInfo cloud1 = (cloudInfoList != null) ? getFromList(cloudInfoList, 0) : null;
            String serviceType = null;
            String accountName = null;
            if (cloud1 != null) {
                serviceType = cloud1.getServiceType();
                accountName = cloud1.getAccountName();
            }
            cloud1Label = MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), serviceType, true) + ":" + StringUtil.nullToEmpty(accountName);
        }
        if ((dirtyFlags & 0x409L) != 0) {
            // When fewer clouds exist, the texts fall back to empty strings. The matching rows are
            // also set to GONE below.
            cloud1Text = hasCloud1 ? cloud1Label : "";
            cloud2Text = hasCloud2 ? cloud2Label : "";
        }
        // batch finished
        if ((dirtyFlags & 0x400L) != 0) {
            // These three settings depend on no model property, so they are applied only on a full
            // rebind.
            this.btnStartBackup.setOnClickListener(mCallback133);
            this.chkUseAutoBackup.setVisibility(autoBackupVisibility);
            this.mboundView2.setOnClickListener(mCallback132);
        }
        if ((dirtyFlags & 0x405L) != 0) {
            // The storage icon goes on the left of the label. mboundView2, the update button, and
            // mboundView3, the cloud rows, follow the storage type.
            TextViewBindingAdapter.setDrawableLeft(this.mboundView1, storageTypeDrawable);
            TextViewBindingAdapter.setText(this.mboundView1, storageTypeLabel);
            this.mboundView2.setVisibility(updateCloudButtonVisibility);
            this.mboundView3.setVisibility(cloudListVisibility);
        }
        if ((dirtyFlags & 0x481L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mboundView10, audioDrawable);
            this.mboundView10.setTextColor(audioTextColor);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mboundView11, documentDrawable);
            this.mboundView11.setTextColor(documentTextColor);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mboundView12, userAppDrawable);
            this.mboundView12.setTextColor(userAppTextColor);
        }
        if ((dirtyFlags & 0x409L) != 0) {
            // Rows 4 and 5 show the first two accounts, and row 6 shows how many accounts remain
            // beyond them.
            TextViewBindingAdapter.setText(this.mboundView4, cloud1Text);
            this.mboundView4.setVisibility(cloud1Visibility);
            TextViewBindingAdapter.setText(this.mboundView5, cloud2Text);
            this.mboundView5.setVisibility(cloud2Visibility);
            TextViewBindingAdapter.setText(this.mboundView6, otherCloudCountLabel);
            this.mboundView6.setVisibility(otherCloudVisibility);
        }
        if ((dirtyFlags & 0x411L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mboundView7, standardAppDrawable);
            this.mboundView7.setTextColor(standardAppTextColor);
        }
        if ((dirtyFlags & 0x421L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mboundView8, imageDrawable);
            this.mboundView8.setTextColor(imageTextColor);
        }
        if ((dirtyFlags & 0x441L) != 0) {
            TextViewBindingAdapter.setDrawableTop(this.mboundView9, videoDrawable);
            this.mboundView9.setTextColor(videoTextColor);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.co.milarix.backup.ui.activities.BackupMenuActivity activity = mActivity;

        // Source 1 is the cloud-update image and source 2 is the start-backup button. While no
        // activity is set, a click does nothing.
        switch(sourceId) {
            case 1: {
                if (activity != null) {
                    activity.onUpdateCloudButtonClick();
                }
                break;
            }
            case 2: {
                if (activity != null) {
                    activity.onStartBackupClick();
                }
                break;
            }
        }
    }
}
