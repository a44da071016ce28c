/*
 * Shows a themed dialog described by a parcelable DialogParams. Builder fills the params, and
 * build stores them in the fragment's arguments under the key "DialogParams". onCreateDialog reads
 * them back and either inflates the standard layout, filling its icon, title, spinner and message
 * views found by tag, or uses a supplied content view. After creation and on each configuration
 * change, the window is sized to 80% of the screen width with wrapped height. showDialog can
 * commit with state loss allowed during activity-result handling, and dismissal errors from a
 * destroyed activity are logged instead of thrown.
 */
package jp.co.milarix.backup.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.FragmentManagerWrapper;
import jp.co.milarix.common.StringUtils;

public final class JSDialogFragment extends DialogFragment {
	
	/**
	 * Resource ids that are not set keep Integer.MIN_VALUE, which onCreateDialog reads as "not
	 * given". A non-empty title or message string takes priority over its resource id.
	 */
	private static class DialogParams implements Parcelable {
		private int flags;
		private int iconResId = Integer.MIN_VALUE;
		private String title;
		private int titleResId = Integer.MIN_VALUE;
		private boolean spinnerVisible = false;
		private String message;
		private int messageResId = Integer.MIN_VALUE;
		private boolean cancelable = true;
		
		@Deprecated
		private View contentView;
		
		public DialogParams() {}
		
		/**
		 * Fields must be read in exactly the order writeToParcel writes them. contentView is not
		 * parcelled, so a copy rebuilt from a Parcel has none and falls back to the standard
		 * layout.
		 */
		private DialogParams(Parcel in) {
			flags = in.readInt();
			iconResId = in.readInt();
			title = in.readString();
			titleResId = in.readInt();
			// Booleans travel as ints, 1 for true and 0 for false.
			spinnerVisible = in.readInt() != 0;
			message = in.readString();
			messageResId = in.readInt();
			cancelable = in.readInt() != 0;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.flags);
			dest.writeInt(iconResId);
			dest.writeString(title);
			dest.writeInt(titleResId);
			dest.writeInt(spinnerVisible ? 1 : 0);
			dest.writeString(message);
			dest.writeInt(messageResId);
			dest.writeInt(cancelable ? 1 : 0);
		}
		
		public static final Parcelable.Creator<DialogParams> CREATOR
		= new Parcelable.Creator<DialogParams>() {
			@Override
			public DialogParams createFromParcel(Parcel in) {
				return new DialogParams(in);
			}
	
			@Override
			public DialogParams[] newArray(int size) {
				return new DialogParams[size];
			}
		};

		public int getIconResId() {
			return iconResId;
		}
		public String getTitle() {
			return title;
		}
		public int getTitleResId() {
			return titleResId;
		}
		public void setTitleResId(int titleResId) {
			this.titleResId = titleResId;
		}
		public boolean isSpinnerVisible() {
			return spinnerVisible;
		}
		public void setSpinnerVisible(boolean spinnerVisible) {
			this.spinnerVisible = spinnerVisible;
		}
		public String getMessage() {
			return message;
		}
		public int getMessageResId() {
			return messageResId;
		}
		public void setMessageResId(int messageResId) {
			this.messageResId = messageResId;
		}
		public boolean isCancelable() {
			return cancelable;
		}
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}
		@Deprecated
		public View getContentView() {
			return contentView;
		}
		@Deprecated
		public void setContentView(View contentView) {
			this.contentView = contentView;
		}
		
	}

	/**
	 * Each setter writes into one shared DialogParams, and build returns the same fragment
	 * instance on every call.
	 */
	public static class Builder {
		private DialogParams params;
		private JSDialogFragment dialog;
		
		public Builder() {
			dialog = new JSDialogFragment();
			params = new DialogParams();
		}
		
		public Builder setTitleResId(int titleResId) {
			params.setTitleResId(titleResId);
			return this;
		}
		
		public Builder setSpinnerVisible(boolean visible) {
			params.setSpinnerVisible(visible);
			return this;
		}
		
		public Builder setMessageResId(int messageResId) {
			params.setMessageResId(messageResId);
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			params.setCancelable(cancelable);
			return this;
		}
		
		@Deprecated
		public Builder setContentView(View contentView) {
			params.setContentView(contentView);
			return this;
		}
		
		public JSDialogFragment build() {
			dialog.setParams(params);
			// Copies cancelable onto DialogFragment itself, which decides whether back press
			// closes the dialog; the params copy is not read again in this class.
			dialog.setCancelable(params.isCancelable());
			return dialog;
		}
	}
	
	private DialogParams params;
	private View contentView;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The wrapper gives the inflater the dialog theme, so the standard layout's views pick up
		// its styles.
		ContextThemeWrapper ctx = new ContextThemeWrapper(getActivity(), R.style.JSDialogTheme);
		Dialog dialog = new Dialog(getActivity(), R.style.JSDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// This relies on setParams having stored the arguments first, as build does; with no
		// params stored, no dialog is made here.
		params = getArguments().getParcelable("DialogParams");
		if (params == null) return null;
		
		if (params.getContentView() == null) {
			// 標準レイアウト
			contentView = LayoutInflater.from(ctx).inflate(R.layout.js_dialog_fragment, null, false);
			
			ImageView iconView = (ImageView) contentView.findViewWithTag("icon");
			TextView titleView = (TextView) contentView.findViewWithTag("title");
			ProgressBar spinner = (ProgressBar) contentView.findViewWithTag("spinner");
			TextView messageView = (TextView) contentView.findViewWithTag("message");
			
			if (params.getIconResId() != Integer.MIN_VALUE) {
				iconView.setImageResource(params.getIconResId());
			} else {
				iconView.setVisibility(View.GONE);
			}
			// A non-empty string wins over the id: with title "Backup" and a title id both set,
			// "Backup" is shown. With neither set, the title view is removed from the layout.
			if (!StringUtils.isEmpty(params.getTitle())) {
				titleView.setText(params.getTitle());
			} else if (params.getTitleResId() != Integer.MIN_VALUE) {
				titleView.setText(params.getTitleResId());
			} else {
				titleView.setVisibility(View.GONE);
			}
			if (params.isSpinnerVisible()) {
				spinner.setVisibility(View.VISIBLE);
			} else {
				spinner.setVisibility(View.GONE);
			}
			// Unlike the title, a message with neither a string nor an id keeps whatever the
			// layout defines and stays visible.
			if (!StringUtils.isEmpty(params.getMessage())) {
				messageView.setText(params.getMessage());
			} else if (params.getMessageResId() != Integer.MIN_VALUE) {
				messageView.setText(params.getMessageResId());
			}
		} else {
			// カスタムレイアウト
			contentView = params.getContentView();
		}
		
		// A view can have only one parent, and a custom view reused from an earlier dialog may
		// still be attached; without detaching it first, setContentView would throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		dialog.setContentView(contentView);
		
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Outside touches never dismiss the dialog, even when it is cancelable; the back key still
		// follows setCancelable.
		getDialog().setCanceledOnTouchOutside(false);
		
		// This runs here because the dialog and its window exist by now.
		updateWindowSize();
	}

	public void setParams(DialogParams params) {
		Bundle args = new Bundle();
		args.putParcelable("DialogParams", params);
		setArguments(args);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateWindowSize();
	}
	
	/**
	 * A 1080 px wide display gives (int)(1080 * 0.80) = 864 px, and the height wraps the content.
	 * Because the width follows widthPixels, rotation changes it, hence the call from
	 * onConfigurationChanged.
	 */
	private void updateWindowSize() {
		Dialog dialog = getDialog();
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int newWidth = (int)(displayMetrics.widthPixels * 0.80);
		
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = newWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
	}
	
	public void showDialog(FragmentManager fm, String tag, boolean isInActivityResult) {
		// After state is saved, a plain commit throws. The anonymous subclass routes the commit
		// made by DialogFragment.show to commitAllowingStateLoss, trading possible loss of the
		// dialog on restore for not crashing.
		if (isInActivityResult) {
			final FragmentTransaction fragmentManager = fm.beginTransaction();
			FragmentManagerWrapper wrappedFm = new FragmentManagerWrapper(fragmentManager) {
				@Override
				public int commit() {
					return super.commitAllowingStateLoss();
				}
			};
			// If the activity is already gone, the show is dropped and only logged.
			try {
				super.show(wrappedFm, tag);
			} catch (IllegalStateException e) {
				Log.d("JSDialogFragment", "アクティビティが破棄されました", e);
			}
		} else {
			super.show(fm, tag);
		}
	}

	/** {@link #showDialog(FragmentManager, String, boolean)} under the names the v3 screens call. */
	public void show(FragmentManager fm, String tag, boolean isInActivityResult) {
		showDialog(fm, tag, isInActivityResult);
	}

	/**
	 * Another alias for showDialog with identical behaviour.
	 */
	public void display(FragmentManager fm, String tag, boolean isInActivityResult) {
		showDialog(fm, tag, isInActivityResult);
	}

	/** The dialog shown, or null before it is created. */
	public DialogInterface getDialogInterface() {
		return getDialog();
	}

	/**
	 * Same result as getDialogInterface.
	 */
	public DialogInterface getShownDialog() {
		return getDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Exceptions from super.onDismiss while the activity is being torn down are logged and
		// swallowed, so dismissal does not propagate them to the caller.
		try {
			super.onDismiss(dialog);
		} catch (IllegalStateException e) {
			Log.d("JSDialogFragment", "アクティビティが破棄されました", e);
		} catch (IllegalArgumentException e) {
			Log.d("JSDialogFragment", "アクティビティの破棄時に問題が発生しました", e);
		}
	}

}
