/*
 * Declares the binding for one generation-selection row. It holds the row's radio button and the
 * GenerationsOfStandardAppSelectionInfo that the row shows, and it offers factory methods. The
 * inflate overloads inflate the item_generation_of_standard_app_selection layout, and the bind
 * overloads attach to a view that is already inflated. Overloads without a component use
 * DataBindingUtil's default component, and setInfo is left to the implementing subclass.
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
import android.widget.RadioButton;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.entity.GenerationsOfStandardAppSelectionInfo;

public abstract class ItemGenerationOfStandardAppSelectionBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton radioGeneration;

  @Bindable
  protected GenerationsOfStandardAppSelectionInfo mInfo;

  protected ItemGenerationOfStandardAppSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton radioGeneration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioGeneration = radioGeneration;
  }

  public abstract void setInfo(@Nullable GenerationsOfStandardAppSelectionInfo Info);

  @Nullable
  public GenerationsOfStandardAppSelectionInfo getInfo() {
    return mInfo;
  }

  @NonNull
  public static ItemGenerationOfStandardAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the root only supplies layout parameters and the caller adds the
    // view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemGenerationOfStandardAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemGenerationOfStandardAppSelectionBinding>inflateInternal(inflater, R.layout.item_generation_of_standard_app_selection, root, attachToRoot, component);
  }

  @NonNull
  public static ItemGenerationOfStandardAppSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemGenerationOfStandardAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root.
    return ViewDataBinding.<ItemGenerationOfStandardAppSelectionBinding>inflateInternal(inflater, R.layout.item_generation_of_standard_app_selection, null, false, component);
  }

  public static ItemGenerationOfStandardAppSelectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemGenerationOfStandardAppSelectionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds to a view inflated from item_generation_of_standard_app_selection, using the given
    // component.
    return (ItemGenerationOfStandardAppSelectionBinding)bind(component, view, R.layout.item_generation_of_standard_app_selection);
  }
}
