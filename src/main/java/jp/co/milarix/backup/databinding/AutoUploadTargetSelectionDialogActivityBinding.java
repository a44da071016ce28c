/*
 * Declares the binding for the auto-upload target dialog layout. It holds final references to four
 * data rows (image, audio, video and document), each with a checkbox, an underline image and a row
 * container, plus four nullable Boolean values and the dialog activity. Setters are abstract so
 * the concrete subclass can record the change and schedule a rebind, while getters only return the
 * stored field. Every static inflate and bind overload ends in inflateInternal or the base bind
 * with the same layout resource, and fills in the default component when none is passed.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.AutoUploadTargetSelectionDialogActivity;

public abstract class AutoUploadTargetSelectionDialogActivityBinding extends ViewDataBinding {
  /**
   * View references are final and non-null, assigned once in the constructor; each of the four
   * data types has a matching checkbox, underline image and row container.
   */
  @NonNull
  public final CheckBox chkAudioData;

  @NonNull
  public final CheckBox chkDocumentData;

  @NonNull
  public final CheckBox chkImageData;

  @NonNull
  public final CheckBox chkVideoData;

  @NonNull
  public final ImageView imgAudioDataUnderline;

  @NonNull
  public final ImageView imgDocumentDataUnderline;

  @NonNull
  public final ImageView imgImageDataUnderline;

  @NonNull
  public final ImageView imgVideoDataUnderline;

  @NonNull
  public final LinearLayout rowAudioData;

  @NonNull
  public final LinearLayout rowDocumentData;

  @NonNull
  public final LinearLayout rowImageData;

  @NonNull
  public final LinearLayout rowVideoData;

  /**
   * Bindable values are written only by the subclass setters and stay null until set; a null
   * Boolean later hides that row and leaves its checkbox unchecked.
   */
  @Bindable
  protected AutoUploadTargetSelectionDialogActivity mActivity;

  @Bindable
  protected Boolean mAutoUploadImage;

  @Bindable
  protected Boolean mAutoUploadAudio;

  @Bindable
  protected Boolean mAutoUploadVideo;

  @Bindable
  protected Boolean mAutoUploadDocument;

  /**
   * The twelve views arrive in a fixed order supplied by the subclass from its mapped bindings
   * array; two arguments of the same type swapped here would still compile but bind the wrong
   * views.
   */
  protected AutoUploadTargetSelectionDialogActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox chkAudioData, CheckBox chkDocumentData, CheckBox chkImageData,
      CheckBox chkVideoData, ImageView imgAudioDataUnderline, ImageView imgDocumentDataUnderline,
      ImageView imgImageDataUnderline, ImageView imgVideoDataUnderline, LinearLayout rowAudioData,
      LinearLayout rowDocumentData, LinearLayout rowImageData, LinearLayout rowVideoData) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chkAudioData = chkAudioData;
    this.chkDocumentData = chkDocumentData;
    this.chkImageData = chkImageData;
    this.chkVideoData = chkVideoData;
    this.imgAudioDataUnderline = imgAudioDataUnderline;
    this.imgDocumentDataUnderline = imgDocumentDataUnderline;
    this.imgImageDataUnderline = imgImageDataUnderline;
    this.imgVideoDataUnderline = imgVideoDataUnderline;
    this.rowAudioData = rowAudioData;
    this.rowDocumentData = rowDocumentData;
    this.rowImageData = rowImageData;
    this.rowVideoData = rowVideoData;
  }

  /**
   * The concrete subclass stores the activity, marks it dirty and schedules a rebind.
   */
  public abstract void setActivity(@Nullable AutoUploadTargetSelectionDialogActivity activity);

  /**
   * Returns whatever was last passed to the setter, or null if nothing was.
   */
  @Nullable
  public AutoUploadTargetSelectionDialogActivity getActivity() {
    return mActivity;
  }

  public abstract void setAutoUploadImage(@Nullable Boolean AutoUploadImage);

  @Nullable
  public Boolean getAutoUploadImage() {
    return mAutoUploadImage;
  }

  public abstract void setAutoUploadAudio(@Nullable Boolean AutoUploadAudio);

  @Nullable
  public Boolean getAutoUploadAudio() {
    return mAutoUploadAudio;
  }

  public abstract void setAutoUploadVideo(@Nullable Boolean AutoUploadVideo);

  @Nullable
  public Boolean getAutoUploadVideo() {
    return mAutoUploadVideo;
  }

  public abstract void setAutoUploadDocument(@Nullable Boolean AutoUploadDocument);

  @Nullable
  public Boolean getAutoUploadDocument() {
    return mAutoUploadDocument;
  }

  /**
   * Same as the four-argument overload, using the default binding component.
   */
  @NonNull
  public static AutoUploadTargetSelectionDialogActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.auto_upload_target_selection_dialog_activity, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static AutoUploadTargetSelectionDialogActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The layout is inflated and its binding returned in one call, optionally attached to the
    // given parent.
    return ViewDataBinding.<AutoUploadTargetSelectionDialogActivityBinding>inflateInternal(inflater, R.layout.auto_upload_target_selection_dialog_activity, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root view is neither attached nor given layout parameters
   * from a parent.
   */
  @NonNull
  public static AutoUploadTargetSelectionDialogActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.auto_upload_target_selection_dialog_activity, null, false, component)
   */
  @NonNull
  @Deprecated
  public static AutoUploadTargetSelectionDialogActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<AutoUploadTargetSelectionDialogActivityBinding>inflateInternal(inflater, R.layout.auto_upload_target_selection_dialog_activity, null, false, component);
  }

  /**
   * Wraps a view that is already inflated instead of inflating a new one, using the default
   * component.
   */
  @NonNull
  public static AutoUploadTargetSelectionDialogActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static AutoUploadTargetSelectionDialogActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this same layout resource.
    return (AutoUploadTargetSelectionDialogActivityBinding)bind(component, view, R.layout.auto_upload_target_selection_dialog_activity);
  }
}
