/*
 * Base activity that closes every screen except TopActivity when the availability check reports
 * true, sets up an optional toolbar and an optional ad banner bound to an IDprofilerService, and
 * shows common message, information, exclamation and help dialogs as separate activities. A dialog
 * is requested through a show*Dialog method. That method asks an overridable onCreate*Dialog hook
 * for a Builder, stores the dialog id in mDialogId and starts the dialog activity for a result.
 * onActivityResult then reports that result to MyDialogCallback using the id. settingToolbar and
 * addAdView look up views by id, so they only work after the content view is set.
 */
package jp.co.milarix.backup.ui.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.dprofiler.recommend.gbl.RecommendLinearLayout;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.CheckApplicationAvailabilityService;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
  /**
   * Dialog id that the base onCreateMessageDialog(int, Bundle) answers with a non-cancelable
   * network error message; subclasses can use it too.
   */
  protected static final int REQUEST_CODE_FIRST = 5;

  static {
    // Runs once when the class loads, before any instance exists, so AppCompat can inflate vector
    // drawable resources on older platforms.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  private static final String TAG = BaseAppCompatActivity.class.getSimpleName();

  /**
   * Request codes for the four common dialog activities; onActivityResult switches on them, so
   * each must stay distinct.
   */
  private static final int REQUEST_COMMON_MESSAGE = 1;
  private static final int REQUEST_COMMON_INFORMATION = 2;
  private static final int REQUEST_COMMON_EXCLAMATION = 3;
  private static final int REQUEST_COMMON_HELP = 4;

  /**
   * Id of the dialog most recently started by a show*Dialog method. onActivityResult falls back to
   * it when the result carries no Intent, and onSaveInstanceState keeps it across recreation.
   */
  private int mDialogId;
  protected Context mContext;
  protected LayoutInflater mInflater;
  private Toolbar mToolbar;
  /**
   * Non-null only while a progress dialog is shown; showProgress and dismissProgress use it as the
   * shown/not-shown flag.
   */
  protected JSDialogFragment mProgressDialog = null;
  private AdView mAdView;
  /**
   * Stays null unless addAdView runs, so the lifecycle forwards below skip it on screens without a
   * banner.
   */
  private RecommendLinearLayout mAdViewContainer;

  private IDprofilerService dprofilerService;
  /**
   * True once addAdView's bindService call has returned true; onDestroy reads it.
   */
  private boolean mDprofilerBound = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The dialog and help Intents are built from this application context.
    mContext = getApplicationContext();
    mInflater = getLayoutInflater();

    // When the availability check reports true, every screen except TopActivity closes at once,
    // and the return skips the remaining setup.
    if (CheckApplicationAvailabilityService.isAvailable() && !((Object) this instanceof TopActivity)) {
      finish();
      return;
    }
    // Touches outside a dialog-themed window do not close the activity.
    setFinishOnTouchOutside(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Forwards resume to the banner only when addAdView has created it; onPause does the same for
    // pause.
    if (mAdViewContainer != null) {
      mAdViewContainer.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mAdViewContainer != null) {
      mAdViewContainer.onPause();
    }
  }

  /** Called before the activity is destroyed. */
  @Override
  protected void onDestroy() {
    // Releases the banner first when addAdView set one up.
    if (mAdViewContainer != null) {
      mAdViewContainer.onDestroy();
    }
    // The unbind happens only when bindService succeeded.
    if (mDprofilerBound) {
      unbindService(dprofilerServiceConnection);
    }
    super.onDestroy();
  }

  /**
   * Needs R.id.toolbar and R.id.title in the current layout and throws IllegalStateException if
   * either is missing. The title text goes into the separate TextView, and the Toolbar's own title
   * is blanked so the text is not drawn twice. With displayHomeAsUp true the up arrow appears, and
   * onOptionsItemSelected finishes the activity when it is tapped.
   */
  @SuppressLint("PrivateResource")
  protected void settingToolbar(int title, boolean displayHomeAsUp) {
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView titleTextView = (TextView) findViewById(R.id.title);
    if (mToolbar  == null || titleTextView == null) {
      throw new IllegalStateException("toolbar is nothing.");
    }

    titleTextView.setText(title);
    mToolbar.setTitle("");

    setSupportActionBar(mToolbar);

    if (displayHomeAsUp) {
      final ActionBar actionBar = getSupportActionBar();
      if(actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item is the up arrow enabled by settingToolbar; it closes this screen, and all
    // other items go to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
  /**
   * Returns the current Toolbar.
   */
  protected Toolbar getToolbar() {
    return mToolbar;
  }

  /**
   * A dialog-themed subclass hides its own content while the help activity is on top, and the
   * REQUEST_COMMON_HELP result restores it in onActivityResult.
   */
  protected void showHelp(int helpFileType) {
    if (isDialogActivity()) {
      hideMe();
    }

    Intent intent = new Intent(mContext, CommonHelpDialogActivity.class);
    intent.putExtra("help_file_type", helpFileType);
    startActivityForResult(intent, REQUEST_COMMON_HELP);
  }

  /**
   * Needs R.id.layout_ad_view in the current layout. Default banner parameters (ad unit id and
   * colors from resources) are applied only when none were set, and then the banner is refreshed.
   */
  protected void addAdView() {
    mAdViewContainer = (RecommendLinearLayout) findViewById(R.id.layout_ad_view);
    if (!mAdViewContainer.isSetParams()) {
      /* デフォルトを表示 */
      mAdViewContainer.setParams(null, getString(R.string.banner_ad_unit_id), -1, ContextCompat.getColor(mContext, R.color.ad_text_color), ContextCompat.getColor(mContext, R.color.ad_background_color));
    }
    mAdViewContainer.refresh();

    // Jorte広告バナーの表示
    Intent intent = new Intent(IDprofilerService.class.getName());
    // Looks up services whose action is the IDprofilerService interface name and prefers one in
    // this app's own package, otherwise the first match. Component and package are set so that
    // bindService gets an explicit Intent, as newer Android versions require.
    PackageManager pm = getPackageManager();
    List<ResolveInfo> riList = pm.queryIntentServices(intent, 0);
    ResolveInfo ri = riList.get(0);

    String pname = getPackageName(); //アプリへバインードするためのパッケージ名
    for(ResolveInfo info:riList){
      if(pname.equals(info.serviceInfo.packageName)) {
        ri = info;
        break;
      }
    }

    if (ri != null) {
      String cname = ri.serviceInfo.name; //アプリへバインードするためのクラス名
      intent.setComponent(new ComponentName(ri.serviceInfo.packageName, cname));
      intent.setPackage(ri.serviceInfo.packageName);
      mDprofilerBound = bindService(intent, dprofilerServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * The banner is visible only while this connection is live and is hidden again on disconnect.
   * Stub.asInterface wraps the raw binder as the AIDL interface that the banner uses.
   */
  private ServiceConnection dprofilerServiceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName name,
                                   IBinder binder) {
      // Jorte広告掲載状態の取得
      dprofilerService
          = IDprofilerService.Stub.asInterface(binder);
      mAdViewContainer.setDprofilerService(dprofilerService);
      mAdViewContainer.setVisibility(View.VISIBLE);
    }

    public void onServiceDisconnected(ComponentName name) {
      mAdViewContainer.setVisibility(View.GONE);
      dprofilerService = null;
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each common dialog result first restores a hidden dialog-themed screen, then reports to
    // MyDialogCallback if this activity implements it. Example: showMessageDialog(5) stores
    // mDialogId 5, and a RESULT_OK Intent with dialog_id 5 calls OnClickPositiveButtonListener(5),
    // while any other result code calls the negative listener. A null Intent uses the stored
    // mDialogId, and an Intent without the extra gives Integer.MIN_VALUE.
    switch (requestCode) {
      case REQUEST_COMMON_MESSAGE: {
        if (isDialogActivity()) {
          showMe();
        }

        int dialogId = mDialogId;
        if (data != null) {
          dialogId = data.getIntExtra("dialog_id", Integer.MIN_VALUE);
        }

        if (resultCode == RESULT_OK) {
          if (this instanceof BaseAppCompatActivity.MyDialogCallback) {
            ((BaseAppCompatActivity.MyDialogCallback) this).OnClickPositiveButtonListener(dialogId);
          }
        } else {
          if (this instanceof BaseAppCompatActivity.MyDialogCallback) {
            ((BaseAppCompatActivity.MyDialogCallback) this).OnClickNegativeButtonListener(dialogId);
          }
        }
        break;
      }

      case REQUEST_COMMON_INFORMATION: {
        if (isDialogActivity()) {
          showMe();
        }

        int dialogId = mDialogId;
        if (data != null) {
          dialogId = data.getIntExtra("dialog_id", Integer.MIN_VALUE);
        }

        if (resultCode == RESULT_OK) {
          if (this instanceof MyDialogCallback) {
            ((MyDialogCallback) this).OnClickPositiveButtonListener(dialogId);
          }
        } else {
          if (this instanceof MyDialogCallback) {
            ((MyDialogCallback) this).OnClickNegativeButtonListener(dialogId);
          }
        }
        break;
      }

      case REQUEST_COMMON_EXCLAMATION: {
        if (isDialogActivity()) {
          showMe();
        }

        int dialogId = mDialogId;
        if (data != null) {
          dialogId = data.getIntExtra("dialog_id", Integer.MIN_VALUE);
        }

        // The exclamation dialog reports only the positive case; any other result code produces no
        // callback.
        if (resultCode == RESULT_OK) {
          if (this instanceof BaseAppCompatActivity.MyDialogCallback) {
            ((BaseAppCompatActivity.MyDialogCallback) this).OnClickPositiveButtonListener(dialogId);
          }
        }
        break;
      }

      // Help has no callback; this only undoes the hideMe done in showHelp.
      case REQUEST_COMMON_HELP: {
        if (isDialogActivity()) {
          showMe();
        }
        break;
      }
    }

    // Runs for every request code, including ones not handled above.
    super.onActivityResult(requestCode, resultCode, data);
  }

  protected void showMe() {
    // android.R.id.content is the parent of the layout set by setContentView, so hiding it blanks
    // the screen while keeping the window.
    View root = getWindow().getDecorView().findViewById(android.R.id.content);
    root.setVisibility(View.VISIBLE);
  }

  protected void hideMe() {
    View root = getWindow().getDecorView().findViewById(android.R.id.content);
    root.setVisibility(View.GONE);
  }

  protected final void showMessageDialog(int dialogId) {
    showMessageDialog(dialogId, null);
  }

  /**
   * The one-argument hook is asked first, and the two-argument one only when the first returns
   * null. If both return null, nothing is shown and mDialogId is unchanged. Example: dialogId 5
   * gets null from the base one-argument hook, then a non-cancelable error dialog with title,
   * message and an OK button.
   */
  protected final void showMessageDialog(int dialogId, Bundle extras) {
    Builder dialogBuilder = onCreateMessageDialog(dialogId);
    if (dialogBuilder == null) {
      dialogBuilder = onCreateMessageDialog(dialogId, extras);
    }
    if (dialogBuilder == null) {
      return;
    }
    if(isDialogActivity()) {
      hideMe();
    }

    Intent intent = new Intent(mContext, CommonMessageAppCompatDialogActivity.class);
    intent.putExtra("dialog_id", dialogId);
    intent.putExtra("cancelable", dialogBuilder.isCancelable());
    intent.putExtra("title_res_id", dialogBuilder.getTitleResId());
    intent.putExtra("message_res_id", dialogBuilder.getMessageResId());
    intent.putExtra("message", dialogBuilder.getMessage());
    // Button and icon extras are added only when set on the Builder, while title, message id and
    // message are added even when null.
    if (dialogBuilder.getPositiveButtonResId() != null) {
      intent.putExtra("has_positive_button_res_id", dialogBuilder.getPositiveButtonResId());
    }
    if (dialogBuilder.getNegativeButtonResId() != null) {
      intent.putExtra("has_negative_button_res_id", dialogBuilder.getNegativeButtonResId());
    }
    if (dialogBuilder.getIconResId() != null) {
      intent.putExtra("icon_res_id", dialogBuilder.getIconResId());
    }
    intent.putExtra("linkable", dialogBuilder.isLinkable());

    // Stored just before starting so onActivityResult can fall back to it.
    this.mDialogId = dialogId;
    startActivityForResult(intent, REQUEST_COMMON_MESSAGE);
  }

  /**
   * Same flow as showMessageDialog but with a single hook, a second message instead of a title,
   * and no icon or link flag.
   */
  protected final void showInformationDialog(int dialogId) {
    Builder dialogBuilder = onCreateInformationDialog(dialogId);
    if (dialogBuilder == null) {
      return;
    }
    if(isDialogActivity()) {
      hideMe();
    }

    Intent intent = new Intent(mContext, CommonInformationAppCompatDialogActivity.class);
    intent.putExtra("dialog_id", dialogId);
    intent.putExtra("cancelable", dialogBuilder.isCancelable());
    intent.putExtra("message_res_id", dialogBuilder.getMessageResId());
    if (dialogBuilder.getSecondMessageResId() != null) {
      intent.putExtra("second_message_res_id", dialogBuilder.getSecondMessageResId());
    }
    intent.putExtra("second_message", dialogBuilder.getSecondMessage());
    if (dialogBuilder.getPositiveButtonResId() != null) {
      intent.putExtra("has_positive_button_res_id", dialogBuilder.getPositiveButtonResId());
    }
    if (dialogBuilder.getNegativeButtonResId() != null) {
      intent.putExtra("has_negative_button_res_id", dialogBuilder.getNegativeButtonResId());
    }

    this.mDialogId = dialogId;
    startActivityForResult(intent, REQUEST_COMMON_INFORMATION);
  }

  /**
   * Like showInformationDialog, but only a positive button is passed, matching the positive-only
   * handling in onActivityResult.
   */
  protected final void showExclamationDialog(int dialogId) {
    Builder dialogBuilder = onCreateExclamationDialog(dialogId);
    if (dialogBuilder == null) {
      return;
    }
    if(isDialogActivity()) {
      hideMe();
    }

    Intent intent = new Intent(mContext, CommonExclamationAppCompatDialogActivity.class);
    intent.putExtra("dialog_id", dialogId);
    intent.putExtra("cancelable", dialogBuilder.isCancelable());
    intent.putExtra("message_res_id", dialogBuilder.getMessageResId());
    if (dialogBuilder.getSecondMessageResId() != null) {
      intent.putExtra("second_message_res_id", dialogBuilder.getSecondMessageResId());
    }
    intent.putExtra("second_message", dialogBuilder.getSecondMessage());
    if (dialogBuilder.getPositiveButtonResId() != null) {
      intent.putExtra("has_positive_button_res_id", dialogBuilder.getPositiveButtonResId());
    }

    this.mDialogId = dialogId;
    startActivityForResult(intent, REQUEST_COMMON_EXCLAMATION);
  }

  /**
   * @see #showMessageDialog(int, Bundle)
   */
  protected Builder onCreateMessageDialog(int dialogId, Bundle extras) {
    switch (dialogId) {
      case REQUEST_CODE_FIRST: {
        Builder dialogBuilder = new Builder();
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitleResId(R.string.title_error);
        dialogBuilder.setMessageResId(R.string.message_network_not_connected);
        dialogBuilder.setPositiveButton(R.string.button_ok);
        return dialogBuilder;
      }
      default:
        return null;
    }
  }

  /**
   * @see #showMessageDialog(int, Bundle)
   */
  protected Builder onCreateMessageDialog(int dialogId) {
    return null;
  }

  /**
   * @see #showInformationDialog(int)
   */
  protected Builder onCreateInformationDialog(int dialogId) {
    return null;
  }

  /**
   * @see #showExclamationDialog(int)
   */
  protected Builder onCreateExclamationDialog(int dialogId) {
    return null;
  }

  /**
   * Returns whether this Activity is specified dialog theme.
   */
  protected boolean isDialogActivity() {
    return false;
  }

  /**
   * Shows progress indicator unless one is already shown.
   */
  protected void showProgress(int message) {
    // A second call while a dialog is shown is ignored, even with a different message.
    if (mProgressDialog == null) {
      final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
      builder.setSpinnerVisible(true)
          .setMessageResId(message)
          .setCancelable(false);
      mProgressDialog = builder.build();
      mProgressDialog.showDialog(getSupportFragmentManager(), TAG, true);
    }
  }
  /**
   * Shows progress indicator with a title unless one is already shown.
   */
  protected void showProgress(int title, int message) {
    // Same guard as the single-argument version, so an already shown dialog keeps its old title
    // and message.
    if (mProgressDialog == null) {
      final JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
      builder.setSpinnerVisible(true)
          .setTitleResId(title)
          .setMessageResId(message)
          .setCancelable(false);
      mProgressDialog = builder.build();
      mProgressDialog.showDialog(getSupportFragmentManager(), TAG, true);
    }
  }

  /**
   * Dismisses progress indicator.
   */
  protected void dismissProgress() {
    // Clearing the field lets the next showProgress create a fresh dialog; with nothing shown this
    // does nothing.
    if (mProgressDialog != null) {
      mProgressDialog.onDismiss(mProgressDialog.getDialog());
      mProgressDialog = null;
    }
  }

  /**
   * クリアNotification.
   */
  protected void clearNotification() {
    // Only the notification posted with id 1 is removed.
    NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    manager.cancel(1);
  }

  /**
   * Holds dialog content for the show*Dialog methods. Integer fields stay null until set, which is
   * how optional extras are skipped; cancelable defaults to true and linkable to false. Most
   * setters return this for chaining, but setCancelable and setLinkable return void.
   */
  public static class Builder {
    private Integer mTitleResId = null;
    private Integer mMessageResId = null;
    private String mMessage = null;
    private Integer mSecondMessageResId = null;
    private String mSecondMessage = null;
    private Integer mPositiveButtonResId = null;
    private Integer mNegativeButtonResId = null;
    private boolean cancelable = true;
    private Integer mIconResId = null;
    private boolean linkable = false;

    public Integer getTitleResId() {
      return mTitleResId;
    }

    public Builder setTitleResId(int titleResId) {
      this.mTitleResId = titleResId;
      return this;
    }

    public Integer getMessageResId() {
      return mMessageResId;
    }

    public Builder setMessageResId(int messageResId) {
      this.mMessageResId = messageResId;
      return this;
    }

    public String getMessage() {
      return mMessage;
    }

    public Builder setMessage(String message) {
      this.mMessage = message;
      return this;
    }


    public Integer getSecondMessageResId() {
      return mSecondMessageResId;
    }

    public Builder setSecondMessageResId(int secondMessageResId) {
      this.mSecondMessageResId = secondMessageResId;
      return this;
    }

    public String getSecondMessage() {
      return mSecondMessage;
    }

    public Builder setSecondMessage(String secondMessage) {
      this.mSecondMessage = secondMessage;
      return this;
    }

    public Integer getPositiveButtonResId() {
      return mPositiveButtonResId;
    }

    public Builder setPositiveButton(int positiveButtonResId) {
      this.mPositiveButtonResId = positiveButtonResId;
      return this;
    }

    public Integer getNegativeButtonResId() {
      return mNegativeButtonResId;
    }

    public Builder setNegativeButton(int negativeButtonResId) {
      this.mNegativeButtonResId = negativeButtonResId;
      return this;
    }

    public boolean isCancelable() {
      return cancelable;
    }

    public void setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
    }

    public Integer getIconResId() {
      return mIconResId;
    }

    public Builder setIconResId(int iconResId) {
      this.mIconResId = iconResId;
      return this;
    }

    public boolean isLinkable() {
      return linkable;
    }

    public void setLinkable(boolean linkable) {
      this.linkable = linkable;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // mDialogId goes into a nested bundle under a key built from this base class's name, so the
    // key is the same whichever subclass is saving.
    Bundle myState = new Bundle();
    myState.putInt("mDialogId", mDialogId);
    outState.putBundle(BaseAppCompatActivity.class.getName().concat(".myState"), myState);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // When the nested bundle is absent, mDialogId is left as it is.
    Bundle myState = savedInstanceState.getBundle(BaseAppCompatActivity.class.getName().concat(".myState"));
    if (myState != null) {
      mDialogId = myState.getInt("mDialogId");
    }
  }

  /**
   * Subclasses implement this to receive dialog button results; onActivityResult finds it with
   * instanceof, so no registration is needed. The int is the id the dialog was shown with, or the
   * fallback described in onActivityResult.
   */
  public interface MyDialogCallback {
    void OnClickPositiveButtonListener(int dialogId);
    void OnClickNegativeButtonListener(int dialogId);
  }
}
