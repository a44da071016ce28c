/*
 * Base activity for screens shown as dialogs. It hands each message dialog to
 * CommonMessageDialogActivity and help to CommonHelpDialogActivity, then routes their results
 * back. A subclass supplies a DialogBuilder per id through buildDialog, and showDialog2 turns it
 * into intent extras and starts the message activity with request code 1. onActivityResult maps
 * that result to DialogResultListener or to the stored builder callbacks. The dialogId field links
 * each launch to its result and is kept across recreation in the saved state. When
 * shouldSizeDialog returns true, the content view is hidden while a child dialog is open and is
 * resized to the screen on resume and on configuration change.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.CheckApplicationAvailabilityService;

public abstract class BaseDialogActivity extends FragmentActivity {

	protected Context context;
	protected LayoutInflater inflater;

	/**
	 * Id of the last dialog launched by showDialog2; it is used as the result's id when the child
	 * returns no intent data, and it is saved in onSaveInstanceState so it survives recreation.
	 */
	private int dialogId;
	
	/**
	 * Callbacks copied from the last DialogBuilder; each successful showDialog2 call overwrites
	 * both, and they run only when the activity does not implement DialogResultListener.
	 */
	@Deprecated
	private DialogCallback positiveCallback;
	
	@Deprecated
	private DialogCallback negativeCallback;

	/**
	 * Last known configuration; resizeDialog reads its orientation, so onConfigurationChanged
	 * replaces it before resizing.
	 */
	private Configuration configuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		configuration = getResources().getConfiguration();
		context = getApplicationContext();
		inflater = getLayoutInflater();
		
		// When the availability check returns true, the activity finishes at once and none of the
		// dialog setup below runs.
		if (CheckApplicationAvailabilityService.isAvailable()) {
			finish();
		} else {
			// Touches outside the window do not close it; requestWindowFeature has to come before
			// any content is set, or the framework throws.
			setFinishOnTouchOutside(false);
			if (shouldSizeDialog()) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
	}

	/**
	 * Shows the framework content container again after a child dialog returns; this and
	 * hideContent are called only when shouldSizeDialog is true.
	 */
	protected void showContent() {
		Window window = getWindow();
		View decor = window.getDecorView();
		View content = decor.findViewById(android.R.id.content);
		content.setVisibility(View.VISIBLE);
	}

	protected void hideContent() {
		Window window = getWindow();
		View decor = window.getDecorView();
		View content = decor.findViewById(android.R.id.content);
		content.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the message dialog started by showDialog2 and 2 is the help screen
		// from showHelp; other codes only reach the superclass.
		switch (requestCode) {
			case 1: {
				if (shouldSizeDialog()) {
					showContent();
				}
				int dialogId;
				// An intent without a dialog_id extra yields Integer.MIN_VALUE, while a null
				// intent falls back to the id stored when the dialog was launched.
				if (data != null) {
					dialogId = data.getIntExtra("dialog_id", Integer.MIN_VALUE);
				} else {
					dialogId = this.dialogId;
				}
				// Any code other than RESULT_OK, including RESULT_CANCELED, takes the negative
				// path; a listener implementation takes precedence, and the deprecated callbacks
				// are then ignored.
				if (resultCode == RESULT_OK) {
					if (this instanceof DialogResultListener) {
						((DialogResultListener) this).onPositive(dialogId);
					} else if (positiveCallback != null) {
						positiveCallback.onDialogAction();
					}
				} else {
					if (this instanceof DialogResultListener) {
						((DialogResultListener) this).onNegative(dialogId);
					} else if (negativeCallback != null) {
						negativeCallback.onDialogAction();
					}
				}
				break;
			}
			case 2: {
				if (shouldSizeDialog()) {
					showContent();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a dialog with no arguments, so buildDialog receives a null Bundle.
	 */
	protected final void showDialog3(int dialogId) {
		showDialog2(dialogId, null);
	}
	
	protected final void showDialog2(int dialogId, Bundle args) {
		// A null builder means the id is unknown, so nothing is hidden or launched, and the stored
		// id and callbacks keep their earlier values.
		DialogBuilder builder = buildDialog(dialogId, args);
		if (builder == null) {
			return;
		}
		if (shouldSizeDialog()) {
			hideContent();
		}

		positiveCallback = builder.getPositiveCallback();
		negativeCallback = builder.getNegativeCallback();

		Intent intent = new Intent(context, CommonMessageDialogActivity.class);
		intent.putExtra("dialog_id", dialogId);
		intent.putExtra("cancelable", builder.isCancelable());
		intent.putExtra("title_res_id", builder.getTitleResId());
		intent.putExtra("message_res_id", builder.getMessageResId());
		intent.putExtra("message", builder.getMessage());
		// Button and icon extras are added only when set, so the receiving activity can tell an
		// absent value from a resource id.
		if (builder.getPositiveButtonResId() != null) {
			intent.putExtra("has_positive_button_res_id",
					builder.getPositiveButtonResId());
		}
		if (builder.getNegativeButtonResId() != null) {
			intent.putExtra("has_negative_button_res_id"
					, builder.getNegativeButtonResId());
		}
		if (builder.getIconResId() != null) {
			intent.putExtra("icon_res_id"
					, builder.getIconResId());
		}
		intent.putExtra("linkable", builder.isLinkable());

		// Stored just before launch so that onActivityResult can recover the id when the child
		// returns no data.
		this.dialogId = dialogId;

		startActivityForResult(intent, 1);
	}

	/**
	 * Only id 5 is known here: a non-cancelable network error with one OK button whose callback
	 * does nothing. Subclasses can override this for their own ids and return null or defer here
	 * for the rest.
	 */
	protected DialogBuilder buildDialog(int dialogId, Bundle args) {
		DialogBuilder builder;
		switch (dialogId) {
			case 5: {
				builder = new DialogBuilder();
				builder.setCancelable(false);
				builder.setTitleResId(R.string.title_error);
				builder.setMessageResId(R.string.message_network_not_connected);
				builder.setIconResId(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(R.string.button_ok, new DialogCallback() {
					@Override
					public void onDialogAction() {
					}
				});
				break;
			}
			default: {
				builder = null;
			}
		}
		return builder;
	}

	/**
	 * Opens the help screen with request code 2, whose result only restores the hidden content.
	 */
	protected void showHelp(int helpFileType) {
		if (shouldSizeDialog()) {
			hideContent();
		}
		Intent intent = new Intent(context, CommonHelpDialogActivity.class);
		intent.putExtra("help_file_type", helpFileType);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configuration = newConfig;
		resizeDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resizeDialog();
	}

	/**
	 * Sets the content width, not its height, from 90% of each screen side: portrait takes the
	 * smaller value and other orientations the larger. On a 1080 by 1920 portrait screen the
	 * values are 972 and 1728, giving a width of 972; rotated to 1920 by 1080 they are 1728 and
	 * 972, giving 1728.
	 */
	private void resizeDialog() {
		if (shouldSizeDialog()) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int largerDimen = (int) (displayMetrics.widthPixels * 0.9);
			int smallerDimen = (int) (displayMetrics.heightPixels * 0.9);

			Window window = getWindow();
			View decor = window.getDecorView();
			View content = decor.findViewById(android.R.id.content);
			ViewGroup.LayoutParams params = content.getLayoutParams();
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				params.width = largerDimen < smallerDimen ? largerDimen : smallerDimen;
			} else {
				params.width = largerDimen < smallerDimen ? smallerDimen : largerDimen;
			}
			content.setLayoutParams(params);
		}
	}

	/**
	 * An IllegalStateException from the framework's back handling is caught and dropped, so the
	 * press then has no effect instead of ending the process.
	 */
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (IllegalStateException e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The id is nested in its own Bundle under a key built from this base class's name, so
		// every subclass uses the same key.
		Bundle state = new Bundle();
		state.putInt("mDialogId", dialogId);
		outState.putBundle(BaseDialogActivity.class.getName().concat(".myState"), state);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Bundle state = savedInstanceState.getBundle(BaseDialogActivity.class.getName().concat(".myState"));
		// The nested bundle is missing when this class saved nothing, and the id then keeps its
		// default of 0.
		if (state != null) {
			dialogId = state.getInt("mDialogId");
		}
	}

	/**
	 * Subclasses return true to remove the title bar, hide the content while a child dialog is
	 * open, and resize it in resizeDialog.
	 */
	protected boolean shouldSizeDialog() {
		return false;
	}

	/**
	 * Collects the settings that showDialog2 copies into intent extras; a null Integer means the
	 * value was not set, and for buttons and icon the extra is then left out.
	 */
	protected static class DialogBuilder {

		private Integer titleResId = null;
		private Integer messageResId = null;
		private String message = null;
		
		private Integer positiveButtonResId = null;
		private Integer negativeButtonResId = null;
		
		private DialogCallback positiveCallback = null;
		
		private DialogCallback negativeCallback = null;

		/**
		 * Defaults to true; setCancelable and setLinkable return nothing, so they cannot be
		 * chained like the other setters.
		 */
		private boolean cancelable = true;
		private Integer iconResId = null;
		
		//HTMLなどリンクを出したい場合
		private boolean linkable = false;
		
		public DialogBuilder() {
		}
		
		public Integer getTitleResId() {
			return titleResId;
		}

		public DialogBuilder setTitleResId(int titleResId) {
			this.titleResId = titleResId;
			return this;
		}

		public Integer getMessageResId() {
			return messageResId;
		}
		
		public DialogBuilder setMessageResId(int messageResId) {
			this.messageResId = messageResId;
			return this;
		}
		
		/**
		 * ダイアログに直接設定されたメッセージを返す。
		 * @return メッセージ
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * ダイアログに表示するメッセージを直接設定する。
		 * @param message メッセージ
		 * @return this
		 */
		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Integer getPositiveButtonResId() {
			return positiveButtonResId;
		}

		/**
		 * Sets both the label and the callback that onActivityResult runs on a positive result
		 * when the activity is not a DialogResultListener.
		 */
		@Deprecated
		public DialogBuilder setPositiveButton(int positiveButtonResId, DialogCallback callback) {
			this.positiveButtonResId = positiveButtonResId;
			this.positiveCallback = callback;
			return this;
		}
		
		public Integer getNegativeButtonResId() {
			return negativeButtonResId;
		}

		public DialogCallback getPositiveCallback() {
			return positiveCallback;
		}

		public DialogCallback getNegativeCallback() {
			return negativeCallback;
		}

		public boolean isCancelable() {
			return cancelable;
		}

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public Integer getIconResId() {
			return iconResId;
		}

		public DialogBuilder setIconResId(int iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public boolean isLinkable() {
			return linkable;
		}

		public void setLinkable(boolean linkable) {
			this.linkable = linkable;
		}
		
	}
	
	/**
	 * Per-button action stored by DialogBuilder and run by onActivityResult only when the activity
	 * does not implement DialogResultListener.
	 */
	public interface DialogCallback {
		void onDialogAction();
	}
	
	/**
	 * Implemented by the activity itself to receive the dialog id of each positive or negative
	 * result from the message dialog.
	 */
	public interface DialogResultListener {
		void onPositive(int dialogId);
		void onNegative(int dialogId);
	}
	
}
