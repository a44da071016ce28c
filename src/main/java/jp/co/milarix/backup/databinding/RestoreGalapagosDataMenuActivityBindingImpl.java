/*
 * Binds the restore menu: a LinearLayout root, five TextViews and a Button whose click calls
 * onClickStartRestore on the bound activity. Setters and observed changes in
 * OnMemoryGalapagosRestoreInfo OR bits into mDirtyFlags and request a rebind. executeBindings then
 * takes and clears those bits under the object's lock and recomputes only the label, colours, top
 * drawables and visibilities whose inputs changed. Bit 0x1 marks the whole info object, 0x2 the
 * activity, 0x4 to 0x20 the four select states, and 0x40 a full refresh. Bits from 0x80 upward
 * only record which branch a value took within a single pass.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataMenuActivity;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

public class RestoreGalapagosDataMenuActivityBindingImpl extends RestoreGalapagosDataMenuActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    /**
     * Both stay null because the layout has no included layouts and no extra id-only views, so
     * mapBindings finds the seven views through their binding tags alone.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll replaces the value with 0x40.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.Button mboundView6;
    /**
     * The only click listener, created once. Its id 1 comes back as sourceId in
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback93;

    public RestoreGalapagosDataMenuActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the number of bound views. The resulting array is indexed 0 to 6, matching
        // mboundView0 to mboundView6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private RestoreGalapagosDataMenuActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot: only OnMemoryGalapagosRestoreInfo is observed, and it uses slot 0.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing each tag removes the marker that mapBindings used to locate the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag(null);
        // Links the root view to this binding so that a later bind() on the same root can find it.
        setRootTag(root);
        // listeners
        mCallback93 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Runs last so that mCallback93 is already set when the first pass attaches it to the
        // button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, because 0x40 alone passes every view mask in
                // executeBindings: 0x7d, 0x49, 0x45, 0x51, 0x41, 0x61 and 0x40 all contain it.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, even the activity bit 0x2, which changes no view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2: activity
        if (2 == variableId) {
            setActivity((RestoreGalapagosDataMenuActivity) variable);
        }
        // 61: onMemoryGalapagosRestoreInfo
        else if (61 == variableId) {
            setOnMemoryGalapagosRestoreInfo((OnMemoryGalapagosRestoreInfo) variable);
        }
        else {
            // Unknown ids return false so that the caller can tell the variable does not belong to
            // this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable RestoreGalapagosDataMenuActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setOnMemoryGalapagosRestoreInfo(@Nullable OnMemoryGalapagosRestoreInfo OnMemoryGalapagosRestoreInfo) {
        // Moves the observer in slot 0 from the old info object to the new one, so that its
        // property changes reach onFieldChange with localFieldId 0; passing null only drops the
        // old listener.
        updateRegistration(0, OnMemoryGalapagosRestoreInfo);
        this.mOnMemoryGalapagosRestoreInfo = OnMemoryGalapagosRestoreInfo;
        synchronized(this) {
            // 0x1 is part of every mask except the click one, so a new info object refreshes the
            // label, visibilities, colours and drawables.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, so any other id returns false and schedules no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeOnMemoryGalapagosRestoreInfo((OnMemoryGalapagosRestoreInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a changed property id to its dirty bit. Returning true makes the framework schedule a
     * rebind. Ids not listed return false, so a change to the storage type alone only shows after
     * a whole-object change or a full refresh.
     */
    private boolean onChangeOnMemoryGalapagosRestoreInfo(OnMemoryGalapagosRestoreInfo OnMemoryGalapagosRestoreInfo, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // contactSelectState
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // calendarSelectState
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // bookmarkSelectState
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // mailSelectState
        else if (fieldId == 57) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags inside the lock means a change that arrives during
            // the pass sets fresh bits and gets its own pass, rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RestoreGalapagosDataMenuActivity activity = mActivity;
        OnMemoryGalapagosRestoreInfo onMemoryGalapagosRestoreInfo = mOnMemoryGalapagosRestoreInfo;
        int calendarTextColor = 0;
        Drawable calendarDrawable = null;
        int contactTextColor = 0;
        Drawable contactDrawable = null;
        int bookmarkTextColor = 0;
        Drawable bookmarkDrawable = null;
        int galapagosPhoneStorageType = 0;
        boolean galapagosPhoneStorageTypeIsFoma = false;
        int mailVisibility = 0;
        int mailTextColor = 0;
        Drawable mailDrawable = null;
        java.lang.String storageLabel = null;
        int calendarBookmarkVisibility = 0;

        // 0x7d is 0x1, 0x4, 0x8, 0x10, 0x20 and 0x40 together. When only the activity bit is set,
        // nothing is computed.
        if ((dirtyFlags & 0x7dL) != 0) {
            if ((dirtyFlags & 0x49L) != 0) {
                    // read (onMemoryGalapagosRestoreInfo.calendarSelectState) == (0)
                    boolean calendarSelected = ((onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getPhotoVisibility() : 0) == 0;
                if ((dirtyFlags & 0x49L) != 0) {
                    if (calendarSelected) {
                            // These bits only record the branch taken; nothing later in the pass
                            // tests 0x400 or 0x10000.
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x8000L;
                    }
                }
                // Colour and icon follow the same flag: restore_text_color with the on_blue icon
                // when selected, and text_dark_disabled with the off icon otherwise.
                calendarTextColor = calendarSelected ? getColorFromResource(mboundView3, R.color.restore_text_color) : getColorFromResource(mboundView3, R.color.text_dark_disabled);
                calendarDrawable = AppCompatResources.getDrawable(mboundView3.getContext(), calendarSelected ? R.drawable.ic_calendar_on_blue : R.drawable.ic_calendar_off);
            }
            if ((dirtyFlags & 0x45L) != 0) {
                    // read (onMemoryGalapagosRestoreInfo.contactSelectState) == (0)
                    boolean contactSelected = ((onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getContentVisibility() : 0) == 0;
                if ((dirtyFlags & 0x45L) != 0) {
                    if (contactSelected) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x800L;
                    }
                }
                contactTextColor = contactSelected ? getColorFromResource(mboundView2, R.color.restore_text_color) : getColorFromResource(mboundView2, R.color.text_dark_disabled);
                contactDrawable = AppCompatResources.getDrawable(mboundView2.getContext(), contactSelected ? R.drawable.ic_contact_on_blue : R.drawable.ic_contact_off);
            }
            if ((dirtyFlags & 0x51L) != 0) {
                    // read (onMemoryGalapagosRestoreInfo.bookmarkSelectState) == (0)
                    boolean bookmarkSelected = ((onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getVideoVisibility() : 0) == 0;
                if ((dirtyFlags & 0x51L) != 0) {
                    if (bookmarkSelected) {
                            dirtyFlags |= 0x40000L;
                            dirtyFlags |= 0x100000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x80000000L;
                    }
                }
                bookmarkDrawable = AppCompatResources.getDrawable(mboundView4.getContext(), bookmarkSelected ? R.drawable.ic_bookmark_on_blue : R.drawable.ic_bookmark_off);
                bookmarkTextColor = bookmarkSelected ? getColorFromResource(mboundView4, R.color.restore_text_color) : getColorFromResource(mboundView4, R.color.text_dark_disabled);
            }
            if ((dirtyFlags & 0x41L) != 0) {
                    // read onMemoryGalapagosRestoreInfo.galapagosPhoneStorageType
                    galapagosPhoneStorageType = (onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getRestoreId() : 0;
                    // 2: FOMA
                    galapagosPhoneStorageTypeIsFoma = galapagosPhoneStorageType == 2;
                if ((dirtyFlags & 0x41L) != 0) {
                    if (galapagosPhoneStorageTypeIsFoma) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x400000L;
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            // 0x2000 gates the au or soft bank label below, and 0x200000 gates the
                            // test for type 4.
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x20000000L;
                    }
                }
                // mail is only offered for FOMA
                mailVisibility = galapagosPhoneStorageTypeIsFoma ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x61L) != 0) {
                    // read (onMemoryGalapagosRestoreInfo.mailSelectState) == (0)
                    boolean mailSelected = ((onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getDocVisibility() : 0) == 0;
                if ((dirtyFlags & 0x61L) != 0) {
                    if (mailSelected) {
                            dirtyFlags |= 0x1000000L;
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                            dirtyFlags |= 0x8000000L;
                    }
                }
                mailTextColor = mailSelected ? getColorFromResource(mboundView5, R.color.restore_text_color) : getColorFromResource(mboundView5, R.color.text_dark_disabled);
                mailDrawable = AppCompatResources.getDrawable(mboundView5.getContext(), mailSelected ? R.drawable.ic_mail_on_blue : R.drawable.ic_mail_off);
            }
        }

        // read (galapagosPhoneStorageType) == (4), only when the type is not FOMA
        boolean galapagosPhoneStorageTypeIs4 = ((dirtyFlags & 0x200000L) != 0) && galapagosPhoneStorageType == 4;
        // Reached only when the type was recomputed and is not FOMA: 3 picks the au label, and any
        // other value, including 0 from a null info, picks the soft bank label.
        if ((dirtyFlags & 0x2000L) != 0) {
                // 3: au
                boolean galapagosPhoneStorageTypeIsAu = galapagosPhoneStorageType == 3;
            if ((dirtyFlags & 0x2000L) != 0) {
                    dirtyFlags |= galapagosPhoneStorageTypeIsAu ? 0x100000L : 0x80000L;
            }
            storageLabel = mboundView1.getResources().getString(galapagosPhoneStorageTypeIsAu ? R.string.label_au_data : R.string.label_soft_bank_data);
        }
        // For FOMA this sets the label; for other types the value from the branch above is kept.
        if ((dirtyFlags & 0x41L) != 0) {
            if (galapagosPhoneStorageTypeIsFoma) {
                    storageLabel = mboundView1.getResources().getString(R.string.label_foma_data);
            }
            // Calendar and bookmark are shown for types 2 and 4 and hidden for every other type;
            // for example, type 3 hides both.
            boolean calendarBookmarkShown = galapagosPhoneStorageTypeIsFoma || galapagosPhoneStorageTypeIs4;
            if ((dirtyFlags & 0x41L) != 0) {
                    dirtyFlags |= calendarBookmarkShown ? 0x4000000L : 0x2000000L;
            }
            calendarBookmarkVisibility = calendarBookmarkShown ? View.VISIBLE : View.INVISIBLE;
        }
        else {
            // Clearing the label here has no effect on the screen, because setText below is also
            // gated by 0x41.
            storageLabel = null;
        }
        // batch finished
        if ((dirtyFlags & 0x41L) != 0) {
            // api target 1

            TextViewBindingAdapter.setText(this.mboundView1, storageLabel);
            this.mboundView3.setVisibility(calendarBookmarkVisibility);
            this.mboundView4.setVisibility(calendarBookmarkVisibility);
            this.mboundView5.setVisibility(mailVisibility);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            // api target 1

            TextViewBindingAdapter.setDrawableTop(this.mboundView2, contactDrawable);
            this.mboundView2.setTextColor(contactTextColor);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // api target 1

            TextViewBindingAdapter.setDrawableTop(this.mboundView3, calendarDrawable);
            this.mboundView3.setTextColor(calendarTextColor);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            // api target 1

            TextViewBindingAdapter.setDrawableTop(this.mboundView4, bookmarkDrawable);
            this.mboundView4.setTextColor(bookmarkTextColor);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // api target 1

            TextViewBindingAdapter.setDrawableTop(this.mboundView5, mailDrawable);
            this.mboundView5.setTextColor(mailTextColor);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // api target 1

            this.mboundView6.setOnClickListener(mCallback93);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        RestoreGalapagosDataMenuActivity activity = mActivity;
        // sourceId is not checked because callback 1 is the only one. A click before setActivity,
        // or after it is set to null, does nothing.
        boolean activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.onClickStartRestore();
        }
    }
}
