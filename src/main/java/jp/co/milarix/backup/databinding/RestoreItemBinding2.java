/*
 * Binds a restore-item header (an icon ImageView, a label TextView, a check ImageButton, a Button
 * and a ListView) to an integer type, an integer mode and a RestoreItemActivity. Each setter
 * stores its value, sets its own dirty bit and requests a rebind. executeBindings turns those bits
 * into extra bits, one per outcome of each type or mode comparison, so it looks up only the icon,
 * label and check drawable the current values need. Icon and label are applied when the type or
 * the whole binding is dirty, and the check background when the mode or the whole binding is.
 * Clicks on the check button and the other button go by callback id to toggleSelectState and
 * closeScreen on the activity held at click time.
 */
package jp.co.milarix.backup.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreItemActivity;

public class RestoreItemBinding2 extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.list, 5);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.ImageView mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.ImageButton mboundView3;
    private final android.widget.Button mboundView4;
    public final android.widget.ListView list;
    // variables
    private int mType;
    private RestoreItemActivity mActivity;
    /**
     * Only the values 0 and 1 are compared; any other mode shows the indeterminate check drawable.
     */
    private int mMode;
    /**
     * Bits 0x1, 0x2 and 0x4 mark a new type, activity and mode, and 0x8 a full rebind. The higher
     * bits that executeBindings adds exist only in its local copy.
     */
    private long mDirtyFlags = -1;
    // listeners
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    public RestoreItemBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six views are expected: the root at 0, the icon, label, check button and button at 1 to
        // 4 by tag, and the ListView at 5 through the id mapping.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.list = (android.widget.ListView) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageButton) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Ids 1 and 2 let _internalCallbackOnClick tell the check button apart from the other
        // button.
        mCallback2 = new OnClickListener(this, 2);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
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

    public void setType(int Type) {
        this.mType = Type;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public int getType() {
        return this.mType;
    }
    public void setActivity(RestoreItemActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setMode(int Mode) {
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }
    public int getMode() {
        return this.mMode;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final int Type = mType;
        final RestoreItemActivity Activity = mActivity;
        final int Mode = mMode;

        // getType() == 2
        long typeDirtyFlags = dirtyFlags & 0x9L;
        boolean typeSystemApp;
        if (typeDirtyFlags != 0L) {
            typeSystemApp = Type == 2;
            if (typeDirtyFlags != 0L) {
                if (typeSystemApp) {
                    dirtyFlags = dirtyFlags | 0x2000000L | 0x8000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x1000000L | 0x4000000L;
                }
            }
        } else {
            typeSystemApp = false;
        }
        // getMode() == 0
        long modeDirtyFlags = dirtyFlags & 0xcL;
        boolean modeCheckOn;
        if (modeDirtyFlags != 0L) {
            modeCheckOn = Mode == 0;
            if (modeDirtyFlags != 0L) {
                if (modeCheckOn) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
        } else {
            modeCheckOn = false;
        }
        // getType() == 8
        boolean typeImage;
        // This test is reached only when the type is not 2. A match sets 0x20 and 0x80000, which
        // ends the search on both paths. A miss sets 0x10 (icon) and 0x40000 (label) to continue
        // with the audio and video tests.
        if ((dirtyFlags & 0x5000000L) != 0L) {
            typeImage = Type == 8;
            if ((dirtyFlags & 0x4000000L) != 0L) {
                if (typeImage) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x1000000L) != 0L) {
                if (typeImage) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
        } else {
            typeImage = false;
        }
        // getMode() == 1
        long checkOffDirtyFlags = dirtyFlags & 0x400000L;
        Drawable checkDrawable;
        if (checkOffDirtyFlags != 0L) {
            boolean modeCheckOff = Mode == 1;
            if (checkOffDirtyFlags != 0L) {
                dirtyFlags = modeCheckOff ? dirtyFlags | 0x80L : dirtyFlags | 0x40L;
            }
            ImageButton checkButton;
            int checkResId;
            if (modeCheckOff) {
                checkButton = this.mboundView3;
                checkResId = R.drawable.chk_off_normal_blue;
            } else {
                checkButton = this.mboundView3;
                checkResId = R.drawable.chk_indeterminate_normal_blue;
            }
            checkDrawable = getDrawableFromResource(checkButton, checkResId);
        } else {
            checkDrawable = null;
        }
        // Mode 0 replaces the drawable with chk_on_normal_blue. When neither the mode nor the full
        // rebind is dirty, the drawable is dropped, and the check background is not applied below
        // in that case either.
        if ((dirtyFlags & 0xcL) != 0L) {
            if (modeCheckOn) {
                checkDrawable = getDrawableFromResource(this.mboundView3, R.drawable.chk_on_normal_blue);
            }
        } else {
            checkDrawable = null;
        }
        // getType() == 16 and getType() == 32
        boolean typeAudio;
        boolean typeVideo;
        // The label path tests audio before video (0x40000, then 0x1000), while the icon path
        // tests video before audio (0x10, then 0x10000). This block and the next one fill in
        // whichever test on each path the earlier block could not yet reach.
        if ((dirtyFlags & 0x40010L) != 0L) {
            if ((dirtyFlags & 0x40000L) != 0L) {
                typeAudio = Type == 16;
                if ((dirtyFlags & 0x10000L) != 0L) {
                    if (typeAudio) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0x40000L) != 0L) {
                    if (typeAudio) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
            } else {
                typeAudio = false;
            }
            long videoDirtyFlags = dirtyFlags & 0x10L;
            if (videoDirtyFlags != 0L) {
                typeVideo = Type == 32;
                if (videoDirtyFlags != 0L) {
                    if (typeVideo) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x1000L) != 0L) {
                    if (typeVideo) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
            } else {
                typeVideo = false;
            }
        } else {
            typeAudio = false;
            typeVideo = false;
        }
        // In this second pass, a video miss on the icon path (0x10000) now reaches the audio test,
        // and an audio miss on the label path (0x1000) reaches the video test.
        if ((dirtyFlags & 0x11000L) != 0L) {
            long audioDirtyFlags = dirtyFlags & 0x10000L;
            if (audioDirtyFlags != 0L) {
                typeAudio = Type == 16;
                if (audioDirtyFlags != 0L) {
                    if (typeAudio) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0x40000L) != 0L) {
                    if (typeAudio) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1000L) != 0L) {
                typeVideo = Type == 32;
                if ((dirtyFlags & 0x10L) != 0L) {
                    if (typeVideo) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x1000L) != 0L) {
                    if (typeVideo) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                }
            }
        }
        // getType() == 128
        Drawable iconDrawable;
        String typeLabel;
        // Document is the last type tested by value. Any Type other than 2, 8, 16, 32 or 128 falls
        // through to the quatefen resources; for example, Type 5 gives ic_quatefen_on_blue and
        // label_quatefen_data.
        if ((dirtyFlags & 0x100400L) != 0L) {
            boolean typeDocument = Type == 128;
            if ((dirtyFlags & 0x400L) != 0L) {
                if (typeDocument) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x100000L) != 0L) {
                dirtyFlags = typeDocument ? dirtyFlags | 0x8000L : dirtyFlags | 0x4000L;
            }
            // 0x400 is the icon-path miss of the audio test and 0x100000 the label-path miss of
            // the video test. Each lookup here therefore runs only when every earlier test on its
            // own path has failed.
            if ((dirtyFlags & 0x400L) != 0L) {
                ImageView iconView;
                int iconResId;
                if (typeDocument) {
                    iconView = this.mboundView1;
                    iconResId = R.drawable.ic_document_on_blue;
                } else {
                    iconView = this.mboundView1;
                    iconResId = R.drawable.ic_quatefen_on_blue;
                }
                iconDrawable = getDrawableFromResource(iconView, iconResId);
            } else {
                iconDrawable = null;
            }
            if ((dirtyFlags & 0x100000L) != 0L) {
                Resources resources;
                int labelResId;
                if (typeDocument) {
                    resources = this.mboundView2.getResources();
                    labelResId = R.string.label_document_data;
                } else {
                    resources = this.mboundView2.getResources();
                    labelResId = R.string.label_quatefen_data;
                }
                typeLabel = resources.getString(labelResId);
            } else {
                typeLabel = null;
            }
        } else {
            iconDrawable = null;
            typeLabel = null;
        }
        // From here on, each path's earlier result is overwritten only when its own type matches.
        // A branch whose bit is unset resets the value to null, which a later match on the same
        // path can still replace. Example with Type 16 on the icon path: 0x10000 is set, so the
        // audio icon survives the video and image checks, whose types do not match.
        if ((dirtyFlags & 0x10000L) != 0L) {
            if (typeAudio) {
                iconDrawable = getDrawableFromResource(this.mboundView1, R.drawable.ic_audio_on_blue);
            }
        } else {
            iconDrawable = null;
        }
        if ((dirtyFlags & 0x1000L) != 0L) {
            if (typeVideo) {
                typeLabel = this.mboundView2.getResources().getString(R.string.label_video_data);
            }
        } else {
            typeLabel = null;
        }
        // When the label path reaches the audio test, that test decides the text. Otherwise the
        // video or document/quatefen label in typeLabel passes through, or null when the image
        // test matched and bit 0x40000 was never set.
        String mediaLabel = (dirtyFlags & 0x40000L) != 0L
                ? typeAudio ? this.mboundView2.getResources().getString(R.string.label_audio_data) : typeLabel
                : null;
        if ((dirtyFlags & 0x10L) != 0L) {
            if (typeVideo) {
                iconDrawable = getDrawableFromResource(this.mboundView1, R.drawable.ic_video_on_blue);
            }
        } else {
            iconDrawable = null;
        }
        if ((dirtyFlags & 0x4000000L) != 0L) {
            if (typeImage) {
                iconDrawable = getDrawableFromResource(this.mboundView1, R.drawable.ic_image_on_blue);
            }
        } else {
            iconDrawable = null;
        }
        if ((dirtyFlags & 0x1000000L) != 0L) {
            if (typeImage) {
                mediaLabel = this.mboundView2.getResources().getString(R.string.label_image_data);
            }
        } else {
            mediaLabel = null;
        }
        // Type 2 overrides both values here with label_system_app_data and
        // ic_standard_app_on_blue. Because the system-app case set no image bits, the icon and
        // media label above were already null.
        long labelDirtyFlags = dirtyFlags & 0x9L;
        String label;
        if (labelDirtyFlags != 0L) {
            label = typeSystemApp ? this.mboundView2.getResources().getString(R.string.label_system_app_data) : mediaLabel;
            if (typeSystemApp) {
                iconDrawable = getDrawableFromResource(this.mboundView1, R.drawable.ic_standard_app_on_blue);
            }
        } else {
            iconDrawable = null;
            label = null;
        }

        // Icon and label are written only when the type or the full binding is dirty, so a
        // mode-only change leaves them as they were.
        if (labelDirtyFlags != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, iconDrawable);
            TextViewBindingAdapter.setText(this.mboundView2, label);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            ViewBindingAdapter.setBackground(this.mboundView3, checkDrawable);
        }
        // Listeners are attached only on a full rebind. A later setActivity needs no rebind,
        // because the callbacks read mActivity when clicked.
        if ((dirtyFlags & 0x8L) != 0) {
            this.mboundView3.setOnClickListener(mCallback1);
            this.mboundView4.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int idx, View view) {
        final RestoreItemActivity activity = mActivity;
        // Id 2 comes from the Button (mCallback2) and id 1 from the check ImageButton
        // (mCallback1). Any other id, and any click while no activity is set, is ignored.
        switch (idx) {
            case 2 : {
                if (activity != null) {
                    activity.closeScreen();
                }
                break;
            }
            case 1 : {
                // Activity.toggleSelectState
                if (activity != null) activity.toggleSelectState();
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The ids tested here match the ones the setters pass to notifyPropertyChanged; an unknown id
     * returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (15 == variableId) {
            setType((Integer) variable);
        }
        else if (2 == variableId) {
            setActivity((RestoreItemActivity) variable);
        }
        else if (68 == variableId) {
            setMode((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
