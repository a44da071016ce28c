/*
 * Shows app dialogs as a support-library DialogFragment built through the nested Builder. The
 * builder fills a DialogParams holder, and create hands it to its fragment and copies the
 * cancelable flag. onCreateDialog then either inflates the default layout and sets its icon,
 * title, spinner, message and buttons from the holder, or uses a caller-supplied view as is. After
 * the activity is created, and again on every configuration change, fitDisplay sets the window
 * width from the screen width and starts a timer that caps the height once the dialog is laid out.
 */
package jp.co.milarix.backup.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.DeviceUtil;
import jp.co.milarix.backup.util.StringUtil;

/**
 * 本アプリ用のダイアログのクラスです。
 */
public final class JSDialogFragment extends DialogFragment {
	private static final String TAG = "JSDialogFragment";
	
	/**
	 * Plain holder for what a dialog shows: string fields start null and resource-ID fields start
	 * at Integer.MIN_VALUE, which equals RESOURCE_ID_NOT_DEFINED, so a field that is never set
	 * counts as unset.
	 */
	private static class DialogParams {
		/**
		 * Same value as Integer.MIN_VALUE, so passing that value to a resource-ID setter acts like
		 * never calling the setter.
		 */
		private static final int RESOURCE_ID_NOT_DEFINED = -2147483648;
		
		private int iconResId = Integer.MIN_VALUE; // アイコンリソースID（アイコン非使用時はRESOURCE_ID_NOT_DEFINEDのまま）
		private String title; // タイトル
		private int titleResId = Integer.MIN_VALUE; // タイトルリソースID（未指定時はRESOURCE_ID_NOT_DEFINEDのまま）
		private boolean spinnerVisible = false; // スピナーの表示・非表示設定
		private String message; // メッセージ
		private int messageResId = Integer.MIN_VALUE; // メッセージリソースID（未指定時はRESOURCE_ID_NOT_DEFINEDのまま）
		private String positiveButtonText; // 肯定ボタンテキスト文字列
		private int positiveButtonTextResId = Integer.MIN_VALUE; // 肯定ボタンテキスト文字列リソースID（未指定時はRESOURCE_ID_NOT_DEFINEDのまま）
		private String negativeButtonText; // 否定ボタンテキスト文字列
		private int negativeButtonTextResId = Integer.MIN_VALUE; // 否定ボタンテキスト文字列リソースID（未指定時はRESOURCE_ID_NOT_DEFINEDのまま）
		private OnClickListener positiveButtonClickListener; // 肯定ボタンクリックリスナー
		private OnClickListener negativeButtonClickListener; // 否定ボタンクリックリスナー
		/**
		 * Default true; it takes effect only when Builder.create copies it onto the fragment.
		 */
		private boolean cancelable = true; // キャンセル可能か否か
		private OnCancelListener cancelListener; // キャンセルリスナー
		/**
		 * When non-null, onCreateDialog uses this view as the whole content and ignores the icon,
		 * title, spinner, message, button text and click-listener settings.
		 */
		private View view;
		public int getIconResId() {
			return iconResId;
		}
		public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int getTitleResId() {
			return titleResId;
		}
		public void setTitleResId(int titleResId) {
			this.titleResId = titleResId;
		}
		public boolean getSpinnerVisible() {
			return spinnerVisible;
		}
		public void setSpinnerVisible(boolean spinnerVisible) {
			this.spinnerVisible = spinnerVisible;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public int getMessageResId() {
			return messageResId;
		}
		public void setMessageResId(int messageResId) {
			this.messageResId = messageResId;
		}
		public String getPositiveButtonText() {
			return positiveButtonText;
		}
		public void setPositiveButtonText(String positiveButtonText) {
			this.positiveButtonText = positiveButtonText;
		}
		public int getPositiveButtonTextResId() {
			return positiveButtonTextResId;
		}
		public void setPositiveButtonTextResId(int positiveButtonTextResId) {
			this.positiveButtonTextResId = positiveButtonTextResId;
		}
		public String getNegativeButtonText() {
			return negativeButtonText;
		}
		public void setNegativeButtonText(String negativeButtonText) {
			this.negativeButtonText = negativeButtonText;
		}
		public int getNegativeButtonTextResId() {
			return negativeButtonTextResId;
		}
		public void setNegativeButtonTextResId(int negativeButtonTextResId) {
			this.negativeButtonTextResId = negativeButtonTextResId;
		}
		public OnClickListener getPositiveButtonClickListener() {
			return positiveButtonClickListener;
		}
		public void setPositiveButtonClickListener(
				OnClickListener positiveButtonClickListener) {
			this.positiveButtonClickListener = positiveButtonClickListener;
		}
		public OnClickListener getNegativeButtonClickListener() {
			return negativeButtonClickListener;
		}
		public void setNegativeButtonClickListener(
				OnClickListener negativeButtonClickListener) {
			this.negativeButtonClickListener = negativeButtonClickListener;
		}
		public boolean isCancelable() {
			return cancelable;
		}
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}
		public OnCancelListener getCancelListener() {
			return cancelListener;
		}
		public void setCancelListener(OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
		}
		public View getView() {
			return view;
		}
		public void setView(View view) {
			this.view = view;
		}
	}
	
	/**
	 * Created along with the fragment, so it posts to the looper of the thread that built the
	 * fragment; fitDisplay uses it to move from the timer thread back to that thread.
	 */
	private Handler mHandler = new Handler();
	
	private DialogParams mDialogParams; // ダイアログ表示設定値
	/**
	 * Content given to the dialog, either inflated or supplied by the caller; the fitDisplay timer
	 * reads its height.
	 */
	private View mView; // ダイアログの画面
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates has no parameters (listeners and views cannot be
		// saved), so it shows no dialog and goes away.
		if (mDialogParams == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The themed wrapper makes the inflated layout pick up JSDialogTheme attributes, matching
		// the theme given to the dialog itself.
		Context context = new ContextThemeWrapper(this.getActivity(), R.style.JSDialogTheme);
		JSDialog dialog = new JSDialog(this.getActivity(), R.style.JSDialogTheme);
		// The platform title bar is removed; any title appears in the layout's own title view.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (mDialogParams.getView() == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.dialog_default, null, false);
			// Parts are found by tag rather than by ID, so dialog_default must carry these exact
			// tags on views of these types or the casts fail.
			ImageView icon = (ImageView) mView.findViewWithTag("icon");
			TextView title = (TextView) mView.findViewWithTag("title");
			ProgressBar spinner = (ProgressBar) mView.findViewWithTag("spinner");
			TextView message = (TextView) mView.findViewWithTag("message");
			JSPositiveButton positiveButton = (JSPositiveButton) mView.findViewWithTag("positive_button");
			JSNegativeButton negativeButton = (JSNegativeButton) mView.findViewWithTag("negative_button");
			Space space = (Space) mView.findViewWithTag("space");
			
			if (mDialogParams.getIconResId() != DialogParams.RESOURCE_ID_NOT_DEFINED) {
				icon.setImageResource(mDialogParams.getIconResId());
			} else {
				icon.setVisibility(View.GONE);
			}
			
			// For the title, the message and both buttons, a non-empty string wins over a resource
			// ID, e.g. setTitle("A") together with setTitleResId(R.string.x) shows A.
			if (!StringUtil.isEmpty(mDialogParams.getTitle())) {
				title.setText(mDialogParams.getTitle());
			} else if (mDialogParams.getTitleResId() != DialogParams.RESOURCE_ID_NOT_DEFINED) {
				title.setText(mDialogParams.getTitleResId());
			} else {
				title.setVisibility(View.GONE);
			}
			
			if (mDialogParams.getSpinnerVisible()) {
				spinner.setVisibility(View.VISIBLE);
			} else {
				spinner.setVisibility(View.GONE);
			}
			
			// Unlike the title, the message has no branch that hides it: with neither value set it
			// stays visible with whatever text the layout gives it.
			if (!StringUtil.isEmpty(mDialogParams.getMessage())) {
				message.setText(mDialogParams.getMessage());
			} else if (mDialogParams.getMessageResId() != DialogParams.RESOURCE_ID_NOT_DEFINED) {
				message.setText(mDialogParams.getMessageResId());
			}
			
			if (!StringUtil.isEmpty(mDialogParams.getPositiveButtonText())) {
				positiveButton.setText(mDialogParams.getPositiveButtonText());
			} else if (mDialogParams.getPositiveButtonTextResId() != DialogParams.RESOURCE_ID_NOT_DEFINED) {
				positiveButton.setText(mDialogParams.getPositiveButtonTextResId());
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			
			if (!StringUtil.isEmpty(mDialogParams.getNegativeButtonText())) {
				negativeButton.setText(mDialogParams.getNegativeButtonText());
			} else if (mDialogParams.getNegativeButtonTextResId() != DialogParams.RESOURCE_ID_NOT_DEFINED) {
				negativeButton.setText(mDialogParams.getNegativeButtonTextResId());
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			
			// A button without a listener is still shown when it has text, but clicking it does
			// nothing here and does not close the dialog.
			if (mDialogParams.getPositiveButtonClickListener() != null) {
				positiveButton.setOnClickListener(mDialogParams.getPositiveButtonClickListener());
			}
			
			if (mDialogParams.getNegativeButtonClickListener() != null) {
				negativeButton.setOnClickListener(mDialogParams.getNegativeButtonClickListener());
			}
			
			// The space is hidden when at least one button is hidden; the button area only when both are.
			if (positiveButton.getVisibility() == View.GONE || negativeButton.getVisibility() == View.GONE) {
				space.setVisibility(View.GONE);
			}
			if (positiveButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE) {
				mView.findViewWithTag("lyt_btn_area").setVisibility(View.GONE);
			}
			
			// Asks for initial focus on the negative button, including in touch mode.
			negativeButton.requestFocusFromTouch();
			negativeButton.requestFocus();
		} else {
			// The same view object is placed in the dialog, so it must not already have a parent
			// when setContentView runs.
			mView = mDialogParams.getView();
		}
		
		dialog.setContentView(mView);
		
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// No dialog exists when onCreate turned off showsDialog for a fragment without parameters,
		// so there is nothing to size.
		if (getDialog() == null) {
			return;
		}
		
		// 背景タッチでもキャンセルされないようにする
		this.getDialog().setCanceledOnTouchOutside(false);
		
		// 画面サイズに合わせたダイアログ表示を行う
		fitDisplay();
	}
	
	/**
	 * Calling cancel listener.
	 * 
	 * @see DialogFragment#onCancel(DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the listener stored in the parameters is told, and it receives the dialog that was
		// cancelled.
		if (mDialogParams.getCancelListener() != null) {
			mDialogParams.getCancelListener().onCancel(dialog);
		}
	}
	
	/**
	 * Set dialog parameters.
	 * Use only Builder class. Don't call this directly except for the Builder class.
	 * 
	 * @param dialogParams
	 */
	public void setDialogParams(DialogParams dialogParams) {
		// The holder is kept by reference, so Builder setter calls made after create still change
		// what the next onCreateDialog shows.
		mDialogParams = dialogParams;
	}
	
	/**
	 * 画面の回転を検知した場合にもダイアログのサイズを変更するように対応しています。<br>
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs the whole sizing again: the width is recomputed, the height returns to wrap
		// content, and a new polling timer starts.
		fitDisplay();
	}
	
	/**
	 * 画面サイズに合わせたダイアログの設定を行います。
	 */
	private void fitDisplay() {
		final Dialog dialog = getDialog();
		// Metrics are read once here, so the timer compares against the screen size as it was when
		// fitDisplay was called.
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dialogWidth;
		// Width is 80% of the screen width except on OS3.x, where it is 50%; a 720-pixel-wide
		// screen gives 576 pixels, or 360 on OS3.x.
		if (DeviceUtil.isOS2()) { // OS2.x
			dialogWidth = (int) (metrics.widthPixels * 0.8);
		} else if (DeviceUtil.isOS3()) { // OS3.x
			dialogWidth = (int) (metrics.widthPixels * 0.5);
		} else { // OS4.0以降
			dialogWidth = (int) (metrics.widthPixels * 0.8);
		}

    	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
    	// The height is left to the content here; only the timer below may later set a fixed
    	// height.
    	lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高さは指定させない
    	dialog.getWindow().setAttributes(lp);

		final Timer timer = new Timer();
		// Polls every 10 ms after a 100 ms delay. It keeps running until the view has a height and
		// the visible frame has a non-zero top, or until the dialog is gone.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				Rect rect = new Rect();
				Dialog dialog = getDialog();
				// Once the dialog is gone, the timer stops itself instead of polling forever.
				if (dialog == null) {
					timer.cancel();
					return;
				}
				if (dialog != null) {
					Window window = dialog.getWindow();
					if (window != null) {
						View view = window.getDecorView();
						if (view != null) {
							// The rect stays all zero when there is no window or decor view, which
							// keeps the timer polling.
							view.getWindowVisibleDisplayFrame(rect);
						}
					}
				}

				// ダイアログが表示されている場合
				if (mView.getHeight() != 0 && rect.top != 0) {
					// ダイアログサイズが画面サイズを超えている場合
			    	if (metrics.heightPixels <= mView.getHeight() + rect.top) {
			    		// Window attributes are changed on the handler's thread, not on the timer
			    		// thread.
			    		mHandler.post(new Runnable() {
							@Override
							public void run() {
						    	// ダイアログの高さを画面の8割に抑える
				        		Dialog dialog = getDialog();
						    	LayoutParams lp = dialog.getWindow().getAttributes();
						    	lp.height = (int)(metrics.heightPixels * 0.8);
						    	dialog.getWindow().setAttributes(lp);
							}
			    		});
			    	}

			    	// The timer stops after the first usable measurement, whether or not the
			    	// height was capped.
			    	timer.cancel();
				}
			}
			
		}, 100, 10);
	}
	
	/**
	 * Builder class for {@link JSDialogFragment}.
	 */
	public static class Builder {
		/**
		 * Each Builder owns one fragment and one parameter holder, so every call to create returns
		 * the same fragment.
		 */
		private JSDialogFragment mmFragment = new JSDialogFragment();
		private DialogParams mmDialogParams = new DialogParams();
		
		/**
		 * 引数で渡した値をダイアログのアイコンリソースとして指定します。<br>
		 * 未指定時はアイコンを非表示にします。<br>
		 * 
		 * @param iconResId アイコンリソース(R.drawble.XXX)のId。
		 * @return
		 */
		public Builder setIconResId(int iconResId) {
			mmDialogParams.setIconResId(iconResId);
			return this;
		}
		
		/**
		 * 引数で渡した値をダイアログのタイトルとして指定します。<br>
		 * 未指定時はタイトル部分を非表示にします。<br>
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			mmDialogParams.setTitle(title);
			return this;
		}
		
		/**
		 * 引数で渡した値をダイアログのタイトルとして指定します。<br>
		 * 未指定時はタイトル部分を非表示にします。<br>
		 * 
		 * @param titleResId タイトル文字列リソース(R.string.XXX)のId。
		 * @return
		 */
		public Builder setTitleResId(int titleResId) {
			mmDialogParams.setTitleResId(titleResId);
			return this;
		}
		
		/**
		 * スピナーの表示・非表示設定を行います。
		 * 未指定時は非表示になります。
		 * 
		 * @param spinnerVisible スピナー表示設定。
		 * @return
		 */
		public Builder setSpinnerVisible(boolean spinnerVisible) {
			mmDialogParams.setSpinnerVisible(spinnerVisible);
			return this;
		}
		
		/**
		 * 引数で渡した値をダイアログのメッセージとして指定します。<br>
		 * 未指定時はメッセージは表示されません。<br>
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			mmDialogParams.setMessage(message);
			return this;
		}
		
		/**
		 * 引数で渡した値をダイアログのメッセージとして指定します。<br>
		 * 未指定時はメッセージは表示されません。<br>
		 * 
		 * @param messageResId メッセージ文字列リソース(R.string.XXX)のId。
		 * @return
		 */
		public Builder setMessageResId(int messageResId) {
			mmDialogParams.setMessageResId(messageResId);
			return this;
		}
		
		/**
		 * 肯定ボタンに設定する文字列を設定します。
		 * 肯定ボタンはデフォルトでは非表示になっております。
		 * 
		 * @param positiveButtonText 文字列。
		 * @return
		 */
		public Builder setPositiveButtonText(String positiveButtonText) {
			mmDialogParams.setPositiveButtonText(positiveButtonText);
			return this;
		}
		
		/**
		 * 肯定ボタンに設定する文字列を設定します。
		 * 肯定ボタンはデフォルトでは非表示になっております。
		 * 
		 * @param positiveButtonTextResId 文字列リソースのリソースID。
		 * @return
		 */
		public Builder setPositiveButtonTextResId(int positiveButtonTextResId) {
			mmDialogParams.setPositiveButtonTextResId(positiveButtonTextResId);
			return this;
		}
		
		/**
		 * 否定ボタンに設定する文字列を設定します。
		 * 否定ボタンはデフォルトでは非表示になっております。
		 * 
		 * @param negativeButtonText 文字列。
		 * @return
		 */
		public Builder setNegativeButtonText(String negativeButtonText) {
			mmDialogParams.setNegativeButtonText(negativeButtonText);
			return this;
		}
		
		/**
		 * 否定ボタンに設定する文字列を設定します。
		 * 否定ボタンはデフォルトでは非表示になっております。
		 * 
		 * @param negativeButtonTextResId 文字列リソースのリソースID。
		 * @return
		 */
		public Builder setNegativeButtonTextResId(int negativeButtonTextResId) {
			mmDialogParams.setNegativeButtonTextResId(negativeButtonTextResId);
			return this;
		}
		
		/**
		 * 肯定ボタンのクリックリスナーを指定をします。
		 * 未指定時はクリックイベントは取得しません。
		 * 
		 * @param positiveButtonClickListener 指定するクリックリスナー。
		 * @return
		 */
		public Builder setPositiveButtonClickListener(OnClickListener positiveButtonClickListener) {
			mmDialogParams.setPositiveButtonClickListener(positiveButtonClickListener);
			return this;
		}
		
		/**
		 * 否定ボタンのクリックリスナーを指定をします。
		 * 未指定時はクリックイベントは取得しません。
		 * 
		 * @param negativeButtonClickListener 指定するクリックリスナー。
		 * @return
		 */
		public Builder setNegativeButtonClickListener(OnClickListener negativeButtonClickListener) {
			mmDialogParams.setNegativeButtonClickListener(negativeButtonClickListener);
			return this;
		}
		
		/**
		 * ダイアログがキャンセル可能か否かを設定します。
		 * ダイアログはデフォルトでキャンセル可能になっております。
		 * キャンセル不可にしたい場合にはfalseを指定してください。
		 * 
		 * @param cancelable キャンセル可能か否か。
		 * @return
		 */
		public Builder setCancelable(boolean cancelable) {
			mmDialogParams.setCancelable(cancelable);
			return this;
		}
		
		/**
		 * ダイアログのキャンセルリスナーを指定をします。
		 * 未指定時はキャンセルイベントは取得しません。
		 * 
		 * @param cancelListener 指定するキャンセルリスナー。
		 * @return
		 */
		public Builder setCancelListener(OnCancelListener cancelListener) {
			mmDialogParams.setCancelListener(cancelListener);
			return this;
		}
		
		/**
		 * Set view.
		 * 
		 * @param view View.
		 * 
		 * @return This instance.
		 */
		public Builder setView(View view) {
			mmDialogParams.setView(view);
			return this;
		}
		
		/**
		 * Create and return dialog instance.
		 * 
		 * @return {@link JSDialogFragment} instance.
		 */
		public JSDialogFragment create() {
			// Set dialog parameters.
			mmFragment.setDialogParams(mmDialogParams);
			// Set cancelable.
			mmFragment.setCancelable(mmDialogParams.isCancelable());
			// Cancelable is copied onto the fragment only here, so changing it on this builder
			// later has no effect until create is called again.
			return mmFragment;
		}
	}
	
}
