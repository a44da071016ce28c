/*
 * Binds the import result screen to an ImportResultActivity through Android data binding. The
 * constructor maps twenty-three views, fifteen of them by resource id through viewIds, and creates
 * seven click listeners with source ids 1 to 7. The first executeBindings() pass attaches them to
 * six buttons and the finish text. Each click then returns through _internalCallbackOnClick, which
 * switches on the id and calls the matching method on the current activity. No bound value changes
 * the views, so setActivity only changes who receives later clicks.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class ImportResultBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Resource-id map for the fifteen views that have no binding tag, placing them in slots 8 to
     * 22.
     */
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    // views
    public final android.widget.Button appInstallButton;
    public final android.widget.Button sizeOverButton;
    public final android.widget.Button continuationButton;
    public final android.widget.Button photoAppInstallButton;
    public final android.widget.Button lineButton;
    public final android.widget.Button jsbpButton;
    public final android.widget.ImageView resultImage;
    public final android.widget.LinearLayout appInstallLayout;
    public final android.widget.LinearLayout continuationGuidanceLayout;
    public final android.widget.LinearLayout guidanceLayout;
    public final android.widget.LinearLayout jsbpGuidanceLayout;
    public final android.widget.LinearLayout lineGuidanceLayout;
    public final android.widget.LinearLayout resultDetailLayout;
    private final android.widget.LinearLayout rootLayout;
    public final android.support.v4.widget.Space spaceView;
    public final android.widget.TableLayout resultDetailTable;
    public final android.widget.TextView appInstallSummaryText;
    public final android.widget.TextView clickHereText;
    public final android.widget.TextView hasErrorText;
    public final android.widget.TextView photoAppInstallSummaryText;
    public final android.widget.TextView finishText;
    public final android.widget.TextView sizeOverErrorText;
    public final android.widget.TextView titleText;
    // variables
    private jp.co.milarix.backup.ui.activities.easy.ImportResultActivity activity;
    // listeners
    private final android.view.View.OnClickListener finishClickListener;
    private final android.view.View.OnClickListener retryClickListener;
    private final android.view.View.OnClickListener installClickListener;
    private final android.view.View.OnClickListener closeClickListener;
    private final android.view.View.OnClickListener detailClickListener;
    private final android.view.View.OnClickListener helpClickListener;
    private final android.view.View.OnClickListener continueClickListener;
    // dirty flags
    private long dirtyFlags = -1L;

    static {
        viewIds.put(R.id.img_result, 8);
        viewIds.put(R.id.txt_title, 9);
        viewIds.put(R.id.txt_has_error, 10);
        viewIds.put(R.id.txt_size_over_error, 11);
        viewIds.put(R.id.layout_app_install, 12);
        viewIds.put(R.id.txt_app_install_summary, 13);
        viewIds.put(R.id.layout_guidance, 14);
        viewIds.put(R.id.layout_continuation_guidance, 15);
        viewIds.put(R.id.layout_line_guidance, 16);
        viewIds.put(R.id.txt_click_here, 17);
        viewIds.put(R.id.layout_jsbp_guidance, 18);
        viewIds.put(R.id.txt_photo_app_install_summary, 19);
        viewIds.put(R.id.layout_result_detail, 20);
        viewIds.put(R.id.table_result_detail, 21);
        viewIds.put(R.id.space, 22);
    }

    public ImportResultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Twenty-three slots: 0 to 7 come from binding tags, and 8 to 22 come from viewIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, includes, viewIds);
        this.appInstallButton = (android.widget.Button) bindings[1];
        this.appInstallButton.setTag(null);
        this.sizeOverButton = (android.widget.Button) bindings[6];
        this.sizeOverButton.setTag(null);
        this.continuationButton = (android.widget.Button) bindings[2];
        this.continuationButton.setTag(null);
        this.photoAppInstallButton = (android.widget.Button) bindings[4];
        this.photoAppInstallButton.setTag(null);
        this.lineButton = (android.widget.Button) bindings[3];
        this.lineButton.setTag(null);
        this.jsbpButton = (android.widget.Button) bindings[5];
        this.jsbpButton.setTag(null);
        this.resultImage = (android.widget.ImageView) bindings[8];
        this.appInstallLayout = (android.widget.LinearLayout) bindings[12];
        this.continuationGuidanceLayout = (android.widget.LinearLayout) bindings[15];
        this.guidanceLayout = (android.widget.LinearLayout) bindings[14];
        this.jsbpGuidanceLayout = (android.widget.LinearLayout) bindings[18];
        this.lineGuidanceLayout = (android.widget.LinearLayout) bindings[16];
        this.resultDetailLayout = (android.widget.LinearLayout) bindings[20];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.spaceView = (android.support.v4.widget.Space) bindings[22];
        this.resultDetailTable = (android.widget.TableLayout) bindings[21];
        this.appInstallSummaryText = (android.widget.TextView) bindings[13];
        this.clickHereText = (android.widget.TextView) bindings[17];
        this.hasErrorText = (android.widget.TextView) bindings[10];
        this.photoAppInstallSummaryText = (android.widget.TextView) bindings[19];
        // finishText is the only tagged view that is not a button, and it still gets a click
        // listener in executeBindings().
        this.finishText = (android.widget.TextView) bindings[7];
        this.finishText.setTag(null);
        this.sizeOverErrorText = (android.widget.TextView) bindings[11];
        this.titleText = (android.widget.TextView) bindings[9];
        setRootTag(root);
        // listeners
        finishClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
        retryClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
        installClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        closeClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        detailClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        helpClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        continueClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Full-rebind bit. It is the only bit that makes executeBindings() attach listeners.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, including 0x1 alone.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false; 
    }

    public void setActivity(jp.co.milarix.backup.ui.activities.easy.ImportResultActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            // Bit 0x1 is never tested in executeBindings(), yet it keeps hasPendingBindings() true
            // until the next pass clears it.
            dirtyFlags |= 0x1L;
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
        synchronized(this) {
            // Snapshot and clear under the lock, so setter calls made during the pass are kept for
            // the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variables
        jp.co.milarix.backup.ui.activities.easy.ImportResultActivity activity = this.activity;
        // Button-to-id pairing: appInstall is 1, continuation is 2, line is 3, photoAppInstall is
        // 4, jsbp is 5, sizeOver is 6 and finishText is 7.
        if ((dirtyFlags & 0x2L) != 0) {
            this.appInstallButton.setOnClickListener(continueClickListener);
            this.sizeOverButton.setOnClickListener(retryClickListener);
            this.continuationButton.setOnClickListener(helpClickListener);
            this.photoAppInstallButton.setOnClickListener(closeClickListener);
            this.lineButton.setOnClickListener(detailClickListener);
            this.jsbpButton.setOnClickListener(installClickListener);
            this.finishText.setOnClickListener(finishClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        boolean activityBoolean0 = false;
        boolean activityBoolean1 = false;
        boolean activityBoolean2 = false;
        boolean activityBoolean3 = false;
        boolean activityBoolean4 = false;
        boolean activityBoolean5 = false;
        boolean activityBoolean6 = false;
        // Read once into a local, so each case checks and calls the same reference.
        jp.co.milarix.backup.ui.activities.easy.ImportResultActivity activity = this.activity;

        // An id outside 1 to 7 matches no case and the click is dropped. Each case also does
        // nothing while the activity is null.
        switch(sourceId) {
            // Id 1, appInstallButton.
            case 1: {
                activityBoolean0 = (activity) != (null);
                if (activityBoolean0) {
                    activity.openApplicationList();
                }
                break;
            }
            // Id 2, continuationButton, calls onPurchaseClicked.
            case 2: {
                activityBoolean1 = (activity) != (null);
                if (activityBoolean1) {
                    activity.onPurchaseClicked();
                }
                break;
            }
            // Id 3, lineButton, calls openLineApp.
            case 3: {
                activityBoolean2 = (activity) != (null);
                if (activityBoolean2) {
                    activity.openLineApp();
                }
                break;
            }
            // Id 4, used by photoAppInstallButton, calls the same openApplicationList as id 1, so
            // both install buttons share one handler.
            case 4: {
                activityBoolean3 = (activity) != (null);
                if (activityBoolean3) {
                    activity.openApplicationList();
                }
                break;
            }
            // Id 5, jsbpButton, calls finishOrProceed.
            case 5: {
                activityBoolean4 = (activity) != (null);
                if (activityBoolean4) {
                    activity.finishOrProceed();
                }
                break;
            }
            // Id 6, sizeOverButton, calls proceedAfterRestore.
            case 6: {
                activityBoolean5 = (activity) != (null);
                if (activityBoolean5) {
                    activity.proceedAfterRestore();
                }
                break;
            }
            // Id 7, finishText, calls toggleDetails.
            case 7: {
                activityBoolean6 = (activity) != (null);
                if (activityBoolean6) {
                    activity.toggleDetails();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 is accepted. Other ids return false so the caller can tell the variable is not
        // handled here, and a value of the wrong type fails the cast.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.easy.ImportResultActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
