package jp.co.milarix.backup.ui.widget;

import android.view.View;

/**
 * The builder of a {@link JSDialogFragment} under the names the v3 screens call it by.
 */
public class DialogBuilder extends JSDialogFragment.Builder {

	/** The dialog shows this view in place of the standard layout. */
	@SuppressWarnings("deprecation")
	public DialogBuilder setView(View view) {
		setContentView(view);
		return this;
	}

	/** Whether the back key closes the dialog. */
	public DialogBuilder setDismissible(boolean dismissible) {
		setCancelable(dismissible);
		return this;
	}

	/** Whether the standard layout shows its spinner. */
	public DialogBuilder setIndeterminate(boolean indeterminate) {
		setSpinnerVisible(indeterminate);
		return this;
	}

	public DialogBuilder setMessage(int messageResId) {
		setMessageResId(messageResId);
		return this;
	}

	public JSDialogFragment create() {
		return build();
	}
}
