/*
 * Binds a BackupLocationInfo and an isRestoreTheme flag to a location row: an icon chosen by
 * storage type and theme, the storage name, a recommended marker, an account prompt and a radio
 * button. Setters and observed-field callbacks OR bits into mDirtyFlags and request a rebind, and
 * executeBindings snapshots and clears those bits and updates only the views whose mask overlaps.
 * Bit 0x1 is the info object, 0x2 the theme flag, 0x4 a field change with id 18 and 0x8
 * invalidateAll. So mask 0xb drives the icon, 0x9 the texts and visibilities, and 0xd the radio's
 * checked state. Bits from 0x10 upward record condition outcomes within one pass.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.entity.BackupLocationInfo;
import jp.co.milarix.common.CollectionUtils;

/**
 * LayoutBinder for ItemBackupLocation
 */
public class ItemBackupLocationBindingImpl extends ItemBackupLocationBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final RelativeLayout mboundView0;
    private final ImageView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;

    // state
    private long mDirtyFlags = -1L;

    public ItemBackupLocationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // There are six slots: the five views held here plus the RadioButton at slot 5, which the
        // superclass keeps as radioLocation.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemBackupLocationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable local fields; only the location info at id 0 is
        // registered, because the theme flag is a plain boolean.
        super(bindingComponent, root, 1
            , (RadioButton) bindings[5]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        // radioLocation is the superclass field filled from bindings[5] above, so its tag is
        // cleared like the others.
        this.radioLocation.setTag(null);
        setRootTag(root);
        // Makes the first pass bind every view before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in all three masks (0xb, 0x9 and 0xd), so it refreshes the icon, the
                // texts and the radio.
                mDirtyFlags = 0x8L;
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
        // Id 56 routes to setLocationInfo and 49 to setIsRestoreTheme, matching the ids each
        // setter announces. A null passed for 49 throws NullPointerException when the Boolean is
        // unboxed.
        if (56 == variableId) {
            setLocationInfo((BackupLocationInfo) variable);
        }
        else if (49 == variableId) {
            setIsRestoreTheme((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLocationInfo(BackupLocationInfo LocationInfo) {
        // Moves observation to the new info object at local id 0, so its change events arrive in
        // onFieldChange.
        updateRegistration(0, LocationInfo);
        this.mLocationInfo = LocationInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    @Override
    public void setIsRestoreTheme(boolean IsRestoreTheme) {
        // A boolean cannot be observed, so this setter only records the value and sets 0x2. That
        // bit is in the icon mask 0xb but in neither 0x9 nor 0xd, so a theme change redraws only
        // the icon.
        this.mIsRestoreTheme = IsRestoreTheme;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLocationInfo((BackupLocationInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Id 0 means the whole info changed and sets 0x1. Id 18 sets only 0x4, which only mask 0xd
     * contains, so it refreshes the radio's checked state without touching the icon or the texts.
     * Other ids return false and cause no rebind.
     */
    private boolean onChangeLocationInfo(BackupLocationInfo LocationInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and zeroing under the lock keeps changes made during this pass for the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BackupLocationInfo locationInfo = mLocationInfo;
        boolean isCloudStorage = false;
        java.lang.String locationInfoStorageName = null;
        List<java.lang.String> locationInfoAccountList = null;
        boolean isRestoreTheme = mIsRestoreTheme;
        int locationInfoAccountListEmptyViewGONEViewVISIBLE = 0;
        java.lang.String formatenterAccountNextPageCollectionUtilToStringEncloseInDoubleQuotesAndSeparateByCommaLocationInfoAccountList = null;

        boolean locationInfoRecommendedStorage = false;
        int locationInfoRecommendedStorageViewGONEViewVISIBLE = 0;
        boolean locationInfoAccountListEmpty = false;
        Drawable mboolean0boolean2mboundView1AndroidDrawableBackupLocationSdMboolean0boolean2mboundView1AndroidDrawableBackupLocationCloud = null;
        java.lang.String utilCollectionToStringEncloseInDoubleQuotesAndSeparateByCommaLocationInfoAccountList = null;
        Drawable mboolean1mboundView1AndroidDrawableRestoreLocationSdMboolean1mboundView1AndroidDrawableBackupLocationSd = null;
        boolean locationInfoChecked = false;
        Drawable mboolean1mboundView1AndroidDrawableRestoreLocationCloudMboolean1mboundView1AndroidDrawableBackupLocationCloud = null;

        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xbL) != 0) {
                    // A null info leaves isCloudStorage false, so an SD icon variant is chosen.
                    if (locationInfo != null) {
                        // read locationInfo.cloudStorage
                        isCloudStorage = locationInfo.isCloudStorage();
                    }
                if((dirtyFlags & 0xbL) != 0) {
                    // 0x80 marks cloud storage and 0x40 SD storage; the 0xc0 block reads these so
                    // only the one needed drawable is loaded.
                    if(isCloudStorage) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
            }
            if ((dirtyFlags & 0x9L) != 0) {
                    // A null info leaves the name and list null and recommendedStorage false,
                    // which hides the recommended marker.
                    if (locationInfo != null) {
                        // read locationInfo.storageName
                        locationInfoStorageName = locationInfo.getStorageName();
                        // read locationInfo.accountList
                        locationInfoAccountList = locationInfo.getAccountList();
                        // read locationInfo.recommendedStorage
                        locationInfoRecommendedStorage = locationInfo.isRecommendedStorage();
                    }

                if((dirtyFlags & 0x9L) != 0) {
                    if(locationInfoRecommendedStorage) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                // A null list leaves the empty flag false, so mboundView4 stays VISIBLE and
                // quoteJoin receives null.
                if (locationInfoAccountList != null) {
                    // read locationInfo.accountList.empty
                    locationInfoAccountListEmpty = locationInfoAccountList.isEmpty();
                }
            if((dirtyFlags & 0x9L) != 0) {
                if((locationInfoAccountListEmpty)) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read CollectionUtils.quoteJoin(locationInfo.accountList)
                utilCollectionToStringEncloseInDoubleQuotesAndSeparateByCommaLocationInfoAccountList = CollectionUtils.quoteJoin(locationInfoAccountList);
                // read locationInfo.recommendedStorage ? View.VISIBLE : View.GONE
                locationInfoRecommendedStorageViewGONEViewVISIBLE = ((locationInfoRecommendedStorage) ? (View.VISIBLE) : (View.GONE));
                // read locationInfo.accountList.empty ? View.GONE : View.VISIBLE
                locationInfoAccountListEmptyViewGONEViewVISIBLE = ((locationInfoAccountListEmpty) ? (View.GONE) : (View.VISIBLE));
                // quoteJoin's result is the only format argument to
                // format_enter_account_next_page. The text is built even for an empty list,
                // although that view is then hidden.
                formatenterAccountNextPageCollectionUtilToStringEncloseInDoubleQuotesAndSeparateByCommaLocationInfoAccountList = mboundView4.getResources().getString(R.string.format_enter_account_next_page, utilCollectionToStringEncloseInDoubleQuotesAndSeparateByCommaLocationInfoAccountList);
            }
            // Because 0xd includes the field-18 bit 0x4, a change to that field rereads only
            // checked and skips the other getters.
            if ((dirtyFlags & 0xdL) != 0) {
                    if (locationInfo != null) {
                        // read locationInfo.checked
                        locationInfoChecked = locationInfo.isChecked();
                    }
            }
        }
        // Entered only when a storage-type bit was set above, which happens only when mask 0xb
        // matched.
        if ((dirtyFlags & 0xc0L) != 0) {
                if((dirtyFlags & 0x40L) != 0) {
                    if(isRestoreTheme) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if((dirtyFlags & 0x80L) != 0) {
                    if(isRestoreTheme) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }

                    if ((dirtyFlags & 0x40L) != 0) {
                        // read isRestoreTheme ? @drawable/restore_location_sd : @drawable/backup_location_sd
                        if (isRestoreTheme) {
                            mboolean1mboundView1AndroidDrawableRestoreLocationSdMboolean1mboundView1AndroidDrawableBackupLocationSd = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.restore_location_sd);
                        }
                        else {
                            mboolean1mboundView1AndroidDrawableRestoreLocationSdMboolean1mboundView1AndroidDrawableBackupLocationSd = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.backup_location_sd);
                        }
                    }
                    if ((dirtyFlags & 0x80L) != 0) {

                            // read isRestoreTheme ? @drawable/restore_location_cloud : @drawable/backup_location_cloud
                        if (isRestoreTheme) {
                            mboolean1mboundView1AndroidDrawableRestoreLocationCloudMboolean1mboundView1AndroidDrawableBackupLocationCloud = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.restore_location_cloud);
                        }
                        else {
                            mboolean1mboundView1AndroidDrawableRestoreLocationCloudMboolean1mboundView1AndroidDrawableBackupLocationCloud = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.backup_location_cloud);
                           }
                    }
        }
        // Chooses between the two drawables above; only the one matching isCloudStorage was
        // loaded, and the other stays null.
        if ((dirtyFlags & 0xbL) != 0) {

            if (isCloudStorage) {
                                mboolean0boolean2mboundView1AndroidDrawableBackupLocationSdMboolean0boolean2mboundView1AndroidDrawableBackupLocationCloud = mboolean1mboundView1AndroidDrawableRestoreLocationCloudMboolean1mboundView1AndroidDrawableBackupLocationCloud;
            } else {
                                mboolean0boolean2mboundView1AndroidDrawableBackupLocationSdMboolean0boolean2mboundView1AndroidDrawableBackupLocationCloud = mboolean1mboundView1AndroidDrawableRestoreLocationSdMboolean1mboundView1AndroidDrawableBackupLocationSd;
                            }
        }
        if ((dirtyFlags & 0xbL) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, mboolean0boolean2mboundView1AndroidDrawableBackupLocationSdMboolean0boolean2mboundView1AndroidDrawableBackupLocationCloud);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, locationInfoStorageName);
            // The recommended marker shows only when recommendedStorage is true; the account
            // prompt hides only for an empty, non-null list.
            this.mboundView3.setVisibility(locationInfoRecommendedStorageViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView4, formatenterAccountNextPageCollectionUtilToStringEncloseInDoubleQuotesAndSeparateByCommaLocationInfoAccountList);
            this.mboundView4.setVisibility(locationInfoAccountListEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Sets the radio from checked, so a null info leaves it unchecked.
            CompoundButtonBindingAdapter.setChecked(this.radioLocation, locationInfoChecked);
        }
    }
}
