/*
 * Drives a restore detail-settings screen from an info object and a select-all state, showing four
 * selectable rows (contact, calendar, bookmark, mail), a select-all image button, two storage-type
 * labels and an OK button. Setters store a value, set a bit in mDirtyFlags and request a rebind.
 * Change notices from the observed info object set per-row bits through onFieldChange.
 * executeBindings then takes and clears those bits under the lock and touches only the views whose
 * inputs changed. Six views share numbered click listeners that report back to
 * _internalCallbackOnClick, which forwards each click to whatever activity is set at that moment.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

public class RestoreGalapagosDataDetailSettingActivityBindingImpl extends RestoreGalapagosDataDetailSettingActivityBinding implements OnClickListener.Listener {

    /**
     * With no included layouts and no id-only views listed, mapBindings locates every bound view
     * through its layout tag alone.
     */
    private static final  ViewDataBinding.IncludedLayouts sIncludes;
    private static final  SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Each view's field number is its slot in the bindings array. Each row is a container, icon,
     * label, check box and trailing view in that order. For example, the calendar row is slots 10
     * to 14 and the mail row is slots 20 to 24.
     */
    private final android.widget.TextView mboundView1;
    private final android.widget.LinearLayout mboundView10;
    private final android.widget.ImageView mboundView11;
    private final android.widget.TextView mboundView12;
    private final android.widget.CheckBox mboundView13;
    private final android.view.View mboundView14;
    private final android.widget.LinearLayout mboundView15;
    private final android.widget.ImageView mboundView16;
    private final android.widget.TextView mboundView17;
    private final android.widget.CheckBox mboundView18;
    private final android.view.View mboundView19;
    private final android.widget.TextView mboundView2;
    private final android.widget.LinearLayout mboundView20;
    private final android.widget.ImageView mboundView21;
    private final android.widget.TextView mboundView22;
    private final android.widget.CheckBox mboundView23;
    private final android.view.View mboundView24;
    private final android.widget.Button mboundView25;
    private final android.widget.LinearLayout mboundView3;
    private final android.widget.ImageButton mboundView4;
    private final android.widget.LinearLayout mboundView5;
    private final android.widget.ImageView mboundView6;
    private final android.widget.TextView mboundView7;
    private final android.widget.CheckBox mboundView8;
    private final android.view.View mboundView9;
    // listeners
    private final android.view.View.OnClickListener mCallback43;
    /**
     * The number in a field's name is not its source id. The constructor gives mCallback40 through
     * mCallback45 the ids 1 through 6, and those ids pick the case in _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback42;
    private final android.view.View.OnClickListener mCallback44;
    private final android.view.View.OnClickListener mCallback45;
    private final android.view.View.OnClickListener mCallback40;
    private final android.view.View.OnClickListener mCallback41;

    public RestoreGalapagosDataDetailSettingActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Asks mapBindings for 26 views, held in slots 0 to 25. The private constructor then casts
        // each slot to a fixed widget type, so the layout must keep those types at those
        // positions.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private RestoreGalapagosDataDetailSettingActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 1 reserves one observed-object slot. It is local field id 0, which
        // updateRegistration and onFieldChange both use for the info object.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag removes the marker mapBindings used to find the view, once the view is
        // held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.ImageView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.CheckBox) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.view.View) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.LinearLayout) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.ImageView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.CheckBox) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.view.View) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView20 = (android.widget.LinearLayout) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.ImageView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (android.widget.TextView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (android.widget.CheckBox) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView24 = (android.view.View) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (android.widget.Button) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageButton) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.CheckBox) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.view.View) bindings[9];
        this.mboundView9.setTag(null);
        // Attaches this binding to the root view so the view can later be mapped back to its
        // binding.
        setRootTag(root);
        // listeners
        mCallback43 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        // Source id 3 is the calendar click. It is attached to the calendar row container
        // (mboundView10) during binding.
        mCallback42 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback44 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback45 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        mCallback40 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback41 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // Runs last, after every view and listener field is assigned, so the first binding pass
        // finds them all ready.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the full-refresh bit, and every mask tested in executeBindings includes
                // it, so the next pass recomputes and pushes every view. Plain assignment also
                // replaces the all-ones starting value.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left over from a setter or a field change counts as pending, even 0x4, which
            // no binding step reads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns false for ids this layout does not declare, so a caller setting variables by id
        // can tell they were not accepted.
        boolean variableSet = true;
        // 72: selectAllDataState, 2: activity, 61: onMemoryGalapagosRestoreInfo
        if (72 == variableId) {
            // The value is cast to Integer and then unboxed for the int setter.
            setSelectAllDataState((java.lang.Integer) variable);
        }
        else if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity) variable);
        }
        else if (61 == variableId) {
            setOnMemoryGalapagosRestoreInfo((jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelectAllDataState(int SelectAllDataState) {
        // The field is written before the bit is set, so a pass that sees the 0x2 bit also sees
        // the new value.
        this.mSelectAllDataState = SelectAllDataState;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that the variable changed. It is separate from
        // refreshing the views, which requestRebind schedules.
        notifyPropertyChanged(72);
        super.requestRebind();
    }
    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No step in executeBindings tests 0x4. The activity is read only when a click
            // arrives, so changing it needs no view update.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setOnMemoryGalapagosRestoreInfo(jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo OnMemoryGalapagosRestoreInfo) {
        // Moves observation in slot 0 from the previous info object to this one. Later property
        // changes on the new object then arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, OnMemoryGalapagosRestoreInfo);
        this.mOnMemoryGalapagosRestoreInfo = OnMemoryGalapagosRestoreInfo;
        synchronized(this) {
            // 0x1 is part of every row mask and the storage-type mask, so a new info object
            // refreshes all rows and both labels.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered. Anything else returns false and requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeOnMemoryGalapagosRestoreInfo((jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeOnMemoryGalapagosRestoreInfo(jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo OnMemoryGalapagosRestoreInfo, int fieldId) {
        // 0: whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    // A change to the whole object sets the same bit as replacing it, so every row
                    // and both labels are recomputed.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // contact select state
        else if (fieldId == 22) {
            synchronized(this) {
                    // Only the 0x8 bit is set here, so only the contact step (mask 0x89) runs. The
                    // other rows keep their current views.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // calendar select state
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // bookmark select state
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // mail select state
        else if (fieldId == 57) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // Property ids other than the four rows and the whole object are ignored and trigger no
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing happen together under the lock. A change that arrives while
            // this pass runs sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both fields are read once into locals, so every step in this pass works from the same
        // snapshot.
        int selectAllDataState = mSelectAllDataState;
        OnMemoryGalapagosRestoreInfo onMemoryGalapagosRestoreInfo = mOnMemoryGalapagosRestoreInfo;
        boolean selectAllDataStateAllChecked = false;
        Drawable selectAllDataStateOtherDrawable = null;
        Drawable selectAllDataStateDrawable = null;
        int calendarVisibility = 0;
        Drawable calendarDrawable = null;
        int calendarTextColor = 0;
        boolean calendarChecked = false;
        int contactVisibility = 0;
        Drawable contactDrawable = null;
        int contactTextColor = 0;
        boolean contactChecked = false;
        int bookmarkVisibility = 0;
        Drawable bookmarkDrawable = null;
        int bookmarkTextColor = 0;
        boolean bookmarkChecked = false;
        int mailVisibility = 0;
        Drawable mailDrawable = null;
        int mailTextColor = 0;
        boolean mailChecked = false;
        int galapagosPhoneStorageType = 0;
        boolean galapagosPhoneStorageTypeFoma = false;
        String mboundView1OtherDataLabel = null;
        String mboundView2OtherDataLabel = null;
        String dataLabel = null;
        String sdCardLabel = null;

        // select state 0 means checked, select state 4 hides the row
        if ((dirtyFlags & 0x82L) != 0) {
                // A state of 0 alone counts as all checked. Any other value falls through to the
                // 0x40000 path further down.
                selectAllDataStateAllChecked = selectAllDataState == 0;
            if ((dirtyFlags & 0x82L) != 0) {
                if(selectAllDataStateAllChecked) {
                        // Bits from 0x100 upward exist only in this local copy and record which
                        // branch was taken. Later steps read only 0x40000, 0x100000 and
                        // 0x10000000.
                        dirtyFlags |= 0x80000L;
                } else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }

        if ((dirtyFlags & 0x91L) != 0) {
                // The calendar row is driven by getPhotoVisibility(). A null info object gives 0,
                // so the row shows as checked and visible.
                int calendarSelectState = (onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getPhotoVisibility() : 0;
                calendarChecked = calendarSelectState == 0;
                boolean calendarHidden = calendarSelectState == 4;
            if ((dirtyFlags & 0x91L) != 0) {
                if(calendarChecked) {
                        dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x80000000000L;
                } else {
                        dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x40000000000L;
                }
            }
            if ((dirtyFlags & 0x91L) != 0) {
                if(calendarHidden) {
                        dirtyFlags |= 0x80000000L;
                } else {
                        dirtyFlags |= 0x40000000L;
                }
            }

                // For example, a state of 4 leaves calendarChecked false and calendarHidden true,
                // giving gray text, the off icon and GONE on both the container and the trailing
                // view.
                calendarTextColor = calendarChecked ? getColorFromResource(mboundView12, R.color.text_dark_normal) : getColorFromResource(mboundView12, R.color.text_gray);
                calendarDrawable = AppCompatResources.getDrawable(mboundView11.getContext(), calendarChecked ? R.drawable.calendar_on_blue : R.drawable.calendar_off);
                calendarVisibility = calendarHidden ? View.GONE : View.VISIBLE;
        }

        if ((dirtyFlags & 0x89L) != 0) {
                // The contact row is driven by getContentVisibility(). It follows the same rules
                // as the calendar row: 0 is checked, 4 is hidden, and a null info object counts as
                // 0.
                int contactSelectState = (onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getContentVisibility() : 0;
                contactChecked = contactSelectState == 0;
                boolean contactHidden = contactSelectState == 4;
            if ((dirtyFlags & 0x89L) != 0) {
                if(contactChecked) {
                        dirtyFlags |= 0x200000000L;
                    dirtyFlags |= 0x20000000000L;
                } else {
                        dirtyFlags |= 0x100000000L;
                    dirtyFlags |= 0x10000000000L;
                }
            }
            if ((dirtyFlags & 0x89L) != 0) {
                if(contactHidden) {
                        dirtyFlags |= 0x800L;
                } else {
                        dirtyFlags |= 0x400L;
                }
            }

                // The color resource is resolved against mboundView7's context, so the text
                // follows that view's theme.
                contactTextColor = contactChecked ? getColorFromResource(mboundView7, R.color.text_dark_normal) : getColorFromResource(mboundView7, R.color.text_gray);
                contactDrawable = AppCompatResources.getDrawable(mboundView6.getContext(), contactChecked ? R.drawable.contact_on_blue : R.drawable.contact_off);
                contactVisibility = contactHidden ? View.GONE : View.VISIBLE;
        }

        if ((dirtyFlags & 0xa1L) != 0) {
                // The bookmark row is driven by getVideoVisibility(). It is recomputed on bit
                // 0x20, 0x1 or 0x80.
                int bookmarkSelectState = (onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getVideoVisibility() : 0;
                boolean bookmarkHidden = bookmarkSelectState == 4;
                bookmarkChecked = bookmarkSelectState == 0;
            if ((dirtyFlags & 0xa1L) != 0) {
                if(bookmarkHidden) {
                        dirtyFlags |= 0x800000L;
                } else {
                        dirtyFlags |= 0x400000L;
                }
            }
            if ((dirtyFlags & 0xa1L) != 0) {
                if(bookmarkChecked) {
                        dirtyFlags |= 0x8000L;
                    dirtyFlags |= 0x20000L;
                } else {
                        dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x10000L;
                }
            }

                bookmarkVisibility = bookmarkHidden ? View.GONE : View.VISIBLE;
                bookmarkDrawable = AppCompatResources.getDrawable(mboundView16.getContext(), bookmarkChecked ? R.drawable.bookmark_on_blue : R.drawable.bookmark_off);
                // Same result as the calendar and contact rows. Here the resource id is chosen
                // first and resolved with a single call.
                bookmarkTextColor = getColorFromResource(mboundView17, bookmarkChecked ? R.color.text_dark_normal : R.color.text_gray);
        }

        if ((dirtyFlags & 0x81L) != 0) {
                // The storage type comes from getRestoreId(). This step runs only on a full
                // refresh or a whole-object change (mask 0x81), because no single-field notice
                // marks the storage type.
                galapagosPhoneStorageType = (onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getRestoreId() : 0;
                // storage type 2 uses the FOMA label
                galapagosPhoneStorageTypeFoma = galapagosPhoneStorageType == 2;
            // Types other than 2 set 0x100000 and 0x10000000. Those bits are the only way the
            // alternate-label step below can run.
            if ((dirtyFlags & 0x81L) != 0) {
                if(galapagosPhoneStorageTypeFoma) {
                        dirtyFlags |= 0x200000L;
                    dirtyFlags |= 0x20000000L;
                } else {
                        dirtyFlags |= 0x100000L;
                    dirtyFlags |= 0x10000000L;
                }
            }
        }

        if ((dirtyFlags & 0xc1L) != 0) {
                // The mail row is driven by getDocVisibility(). It is recomputed on bit 0x40, 0x1
                // or 0x80.
                int mailSelectState = (onMemoryGalapagosRestoreInfo != null) ? onMemoryGalapagosRestoreInfo.getDocVisibility() : 0;
                boolean mailHidden = mailSelectState == 4;
                mailChecked = mailSelectState == 0;
            if ((dirtyFlags & 0xc1L) != 0) {
                if(mailHidden) {
                        dirtyFlags |= 0x8000000L;
                } else {
                        dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0xc1L) != 0) {
                if(mailChecked) {
                        dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x800000000L;
                } else {
                        dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x400000000L;
                }
            }

                mailVisibility = mailHidden ? View.GONE : View.VISIBLE;
                mailDrawable = AppCompatResources.getDrawable(mboundView21.getContext(), mailChecked ? R.drawable.mail_on_blue : R.drawable.mail_off);
                mailTextColor = getColorFromResource(mboundView22, mailChecked ? R.color.text_dark_normal : R.color.text_gray);
        }

        // Runs only when the storage type is not 2. For example, type 3 sets both gate bits,
        // galapagosPhoneStorageTypeAu becomes true, and both labels take the label_au_data string.
        // Types 0, 1 or 4 take label_soft_bank_data instead.
        if ((dirtyFlags & 0x10100000L) != 0) {
                // storage type 3 uses the au label, anything else the SoftBank label
                boolean galapagosPhoneStorageTypeAu = galapagosPhoneStorageType == 3;
            if ((dirtyFlags & 0x100000L) != 0) {
                if(galapagosPhoneStorageTypeAu) {
                        dirtyFlags |= 0x2000000L;
                } else {
                        dirtyFlags |= 0x1000000L;
                }
            }
            if ((dirtyFlags & 0x10000000L) != 0) {
                if(galapagosPhoneStorageTypeAu) {
                        dirtyFlags |= 0x8000000000L;
                } else {
                        dirtyFlags |= 0x4000000000L;
                }
            }

            if ((dirtyFlags & 0x100000L) != 0) {
                    // The same string is looked up twice, through mboundView1 and mboundView2,
                    // because each label is resolved from its own view's resources.
                    mboundView1OtherDataLabel = galapagosPhoneStorageTypeAu ? mboundView1.getResources().getString(R.string.label_au_data) : mboundView1.getResources().getString(R.string.label_soft_bank_data);
            }
            if ((dirtyFlags & 0x10000000L) != 0) {
                    mboundView2OtherDataLabel = mboundView2.getResources().getString(galapagosPhoneStorageTypeAu ? R.string.label_au_data : R.string.label_soft_bank_data);
            }
        }

        // Reached only when the select-all state is not 0. A state of 2 picks the indeterminate
        // drawable, and any other value, such as 1, picks the off drawable.
        if ((dirtyFlags & 0x40000L) != 0) {
                boolean selectAllDataStateIndeterminate = selectAllDataState == 2;
            if ((dirtyFlags & 0x40000L) != 0) {
                if(selectAllDataStateIndeterminate) {
                        dirtyFlags |= 0x2000000000L;
                } else {
                        dirtyFlags |= 0x1000000000L;
                }
            }

                selectAllDataStateOtherDrawable = AppCompatResources.getDrawable(mboundView4.getContext(), selectAllDataStateIndeterminate ? R.drawable.chk_indeterminate_normal_blue : R.drawable.chk_off_normal_blue);
        }

        if ((dirtyFlags & 0x82L) != 0) {
                // When the state is 0, selectAllDataStateOtherDrawable was never computed and
                // stays null. It is used only in the not-checked branch, where the step above has
                // filled it.
                selectAllDataStateDrawable = selectAllDataStateAllChecked ? AppCompatResources.getDrawable(mboundView4.getContext(), R.drawable.chk_on_normal_blue) : selectAllDataStateOtherDrawable;
        }

        if ((dirtyFlags & 0x81L) != 0) {
                // With type 2 both labels use label_foma_data, and the alternate-label step was
                // skipped, so its null values are never read.
                dataLabel = galapagosPhoneStorageTypeFoma ? mboundView1.getResources().getString(R.string.label_foma_data) : mboundView1OtherDataLabel;
                String sdCardDataLabel = galapagosPhoneStorageTypeFoma ? mboundView2.getResources().getString(R.string.label_foma_data) : mboundView2OtherDataLabel;
                // The chosen data label is passed as the format argument of the SD-card string, so
                // mboundView2 shows it embedded in a sentence, while mboundView1 shows it alone.
                sdCardLabel = mboundView2.getResources().getString(R.string.label_restore_from_galapagos_sd_card, sdCardDataLabel);
        }

        if ((dirtyFlags & 0x81L) != 0) {
            // Both texts are set only under mask 0x81, the same mask that computed them. A pass
            // triggered only by a row change leaves the labels as they are.
            TextViewBindingAdapter.setText(this.mboundView1, dataLabel);
            TextViewBindingAdapter.setText(this.mboundView2, sdCardLabel);
        }
        if ((dirtyFlags & 0x80L) != 0) {
            // The listeners are fixed objects, so they are attached only on a full refresh. Other
            // passes leave them in place.
            this.mboundView10.setOnClickListener(mCallback42);
            this.mboundView15.setOnClickListener(mCallback43);
            this.mboundView20.setOnClickListener(mCallback44);
            this.mboundView25.setOnClickListener(mCallback45);
            this.mboundView3.setOnClickListener(mCallback40);
            this.mboundView5.setOnClickListener(mCallback41);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            // Visibility goes to both the container and the trailing view, so a hidden row takes
            // no space for either one.
            this.mboundView10.setVisibility(calendarVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView11, calendarDrawable);
            this.mboundView12.setTextColor(calendarTextColor);
            // The check box is set from the same state as the icon and text color, so the three
            // always agree after a pass.
            CompoundButtonBindingAdapter.setChecked(this.mboundView13, calendarChecked);
            this.mboundView14.setVisibility(calendarVisibility);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            this.mboundView15.setVisibility(bookmarkVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView16, bookmarkDrawable);
            this.mboundView17.setTextColor(bookmarkTextColor);
            CompoundButtonBindingAdapter.setChecked(this.mboundView18, bookmarkChecked);
            this.mboundView19.setVisibility(bookmarkVisibility);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.mboundView20.setVisibility(mailVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView21, mailDrawable);
            this.mboundView22.setTextColor(mailTextColor);
            CompoundButtonBindingAdapter.setChecked(this.mboundView23, mailChecked);
            this.mboundView24.setVisibility(mailVisibility);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            // The select-all drawable goes on the image button mboundView4, while its click
            // listener (id 1) sits on the container mboundView3.
            ImageViewBindingAdapter.setImageDrawable(this.mboundView4, selectAllDataStateDrawable);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            // The contact row's views are slots 5 to 9, placed before the calendar row in the
            // layout even though its writes come last here.
            this.mboundView5.setVisibility(contactVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView6, contactDrawable);
            this.mboundView7.setTextColor(contactTextColor);
            CompoundButtonBindingAdapter.setChecked(this.mboundView8, contactChecked);
            this.mboundView9.setVisibility(contactVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids 1 to 6 map to select-all, contact, calendar, bookmark, mail and OK. An
        // unknown id matches no case and does nothing.
        switch(sourceId) {
            case 1: {
                // activity.onClickSelectAll()
                jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                activity = mActivity;

                // mActivity is read when the click happens. If no activity has been set, the click
                // is dropped without error.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickSelectAll();
                }
                break;
            }
            case 2: {
                // activity.onClickContact()
                jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                activity = mActivity;

                // Same null guard as select-all. A contact click before setActivity does nothing.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickContact();
                }
                break;
            }
            case 3: {
                // activity.onClickCalendar()
                jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                activity = mActivity;

                // Same null guard. It forwards the calendar row click.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickCalendar();
                }
                break;
            }
            case 4: {
                // activity.onClickBookmark()
                jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                activity = mActivity;

                // Same null guard. It forwards the bookmark row click.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickBookmark();
                }
                break;
            }
            case 5: {
                // activity.onClickMail()
                jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                activity = mActivity;

                // Same null guard. It forwards the mail row click.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickMail();
                }
                break;
            }
            case 6: {
                // activity.onClickOk()
                jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                activity = mActivity;

                // Same null guard. It forwards the click on the button in slot 25.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClickOk();
                }
                break;
            }
        }
    }
    /**
     * All bits start set. The constructor's invalidateAll then replaces this with 0x80 before any
     * binding pass reads it.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
