/*
 * Base activity for the backup app's screens. It applies the subclass theme, sets up dialog-style
 * windows and caches common handles in onCreate. It also launches the shared message, information,
 * exclamation and help dialog activities for a result. Each show method takes a Builder from an
 * overridable onCreate…Dialog hook and stores its button listeners in fields. It copies the
 * Builder's values into intent extras and starts the dialog; onActivityResult later picks the
 * callback by request code and runs it. Dialog-style subclasses hide their own content while a
 * child dialog is up and show it again when it returns.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.DeviceUtil;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;

/**
 * Activity の基底クラスです。テーマの設定が行われます。
 */
public abstract class BaseActivity extends FragmentActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "BaseActivity";
	
	/** CommonMessageDialog で OK ボタンなどを押された時にコールバックするインターフェイス */
	public interface OnDialogButtonClickListener {
		void onClick();
	}
	
	/** DialogActivity 内の OK ボタンなどを押されたときの処理を記述するインターフェイス */
	public interface MyDialogCallback {
		/** OK ボタンが押された時の処理を実装します。 */
		void OnClickPositiveButtonListener();
		/** キャンセルボタンが押された時の処理を実装します。 */
		void OnClickNegativeButtonListener();
	}
	
	/** CommonMessageDialog を生成するときに使用するビルダークラスです。 */
	public static class Builder {

		/**
		 * Each Integer field stays null until its setter runs. The show methods test for null to
		 * decide whether to put the matching extra at all.
		 */
		private Integer mTitleResId = null;

		private Integer mMessageResId = null;

		private String mMessage = null;

		private Integer mSecondMessageResId = null;

		private String mSecondMessage = null;

		private Integer mPositiveButtonResId = null;

		private Integer mNegativeButtonResId = null;

		private OnDialogButtonClickListener mPositiveButtonOnClickListener = null;

		private OnDialogButtonClickListener mNegativeButtonOnClickListener = null;

		/**
		 * Dialogs are cancelable unless setCancelable(false) is called; the value is always sent
		 * as the "cancelable" extra.
		 */
		private boolean cancelable = true;

		private Integer mIconResId = null;

		/**
		 * タイトルのリソースID
		 */
		public Integer getTitleResId() {
			return mTitleResId;
		}

		/**
		 * タイトルのリソースIDを設定します。
		 */
		public Builder setTitleResId(int titleResId) {
			this.mTitleResId = titleResId;
			return this;
		}

		/**
		 * メッセージのリソースID
		 */
		public Integer getMessageResId() {
			return mMessageResId;
		}

		/**
		 * メッセージのリソースIDを設定します。
		 */
		public Builder setMessageResId(int messageResId) {
			this.mMessageResId = messageResId;
			return this;
		}

		/**
		 * メッセージ
		 */
		public String getMessage() {
			return mMessage;
		}

		/**
		 * メッセージを設定します。
		 */
		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		/**
		 * 第二メッセージのリソースID
		 */
		public Integer getSecondMessageResId() {
			return mSecondMessageResId;
		}

		/**
		 * 第二メッセージのリソースIDを設定します。
		 */
		public Builder setSecondMessageResId(int secondMessageResId) {
			this.mSecondMessageResId = secondMessageResId;
			return this;
		}

		/**
		 * 第二メッセージ
		 */
		public String getSecondMessage() {
			return mSecondMessage;
		}

		/**
		 * 第二メッセージを設定します。
		 */
		public Builder setSecondMessage(String secondMessage) {
			this.mSecondMessage = secondMessage;
			return this;
		}

		/**
		 * 肯定ボタンのリソースID
		 */
		public Integer getPositiveButtonResId() {
			return mPositiveButtonResId;
		}

		/**
		 * 肯定ボタンを設定します。
		 */
		public Builder setPositiveButton(int positiveButtonResId,OnDialogButtonClickListener positiveButtonOnClickListener) {
			// The id and its listener are stored together. Each show method copies the listener
			// into mCommonPositiveButtonListener, and onActivityResult runs it on RESULT_OK.
			this.mPositiveButtonResId = positiveButtonResId;
			this.mPositiveButtonOnClickListener = positiveButtonOnClickListener;
			return this;
		}

		/**
		 * 否定ボタンのリソースID
		 */
		public Integer getNegativeButtonResId() {
			return mNegativeButtonResId;
		}

		/**
		 * 否定ボタンを設定します。
		 */
		public Builder setNegativeButton(int negativeButtonResId, OnDialogButtonClickListener negativeButtonOnClickListener) {
			this.mNegativeButtonResId = negativeButtonResId;
			this.mNegativeButtonOnClickListener = negativeButtonOnClickListener;
			return this;
		}

		/**
		 * 肯定ボタンのコールバック
		 */
		public OnDialogButtonClickListener getPositiveButtonOnClickListener() {
			return mPositiveButtonOnClickListener;
		}

		/**
		 * 否定ボタンのコールバック
		 */
		public OnDialogButtonClickListener getNegativeButtonOnClickListener() {
			return mNegativeButtonOnClickListener;
		}

		/**
		 * キャンセル可能なダイアログか
		 */
		public boolean isCancelable() {
			return cancelable;
		}

		/**
		 * キャンセル可能なダイアログを設定します。
		 */
		public void setCancelable(boolean cancelable) {
			// Returns nothing, unlike the other setters, so it cannot sit in the middle of a
			// chained call.
			this.cancelable = cancelable;
		}
		
		/**
		 * アイコン用のリソースID
		 */
		public Integer getIconResId() {
			return mIconResId;
		}

		/**
		 * アイコン用のリソースIDを設定します。
		 */
		public Builder setIncoresId(int iconResId) {
			// Only showMessageDialog forwards the icon; the information and exclamation dialogs
			// ignore it.
			this.mIconResId = iconResId;
			return this;
		}

	}

	/** 現在の設定情報 */
	private Configuration mConfiguration;
	
	/**
	 * These protected fields are assigned in onCreate, after super.onCreate, so they are null
	 * before that point.
	 */
	protected DrawStyle mStyle;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected Resources mResources;
	protected boolean mDebuggable;
	protected FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, so that the window and any restored views
		// are built with it.
		applyTheme();
	    super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content view is set; subclasses set theirs
		// only after this super.onCreate returns.
		if (isDialogActivity()) {
			// タイトルバーを非表示にします
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    // ダイアログの幅の指定があれば適用します
		    Integer width = recommendDialogWidth();
		    if (width != null) {
		    	// Only the width is forced, and the height wraps its content. setDialogWidth later
		    	// resizes the content view on every onResume.
		    	getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		    }
		}
		
		// スタイルのロード
		mStyle = loadCurrentDrawStyle();
		// 現在の設定情報を取得して保持
		mConfiguration = getResources().getConfiguration();
		
		mContext = getApplicationContext();
		mResources = getResources();
		mInflater = getLayoutInflater();
		mFragmentManager = getSupportFragmentManager();
		// Masks the application flags, so mDebuggable is true only for a debuggable build of the
		// app.
		mDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
	    
	}
	
	/**
	 * ダイアログとして表示する時の幅 (px) を返します。null ならウィンドウの既定の幅のままです。
	 */
	protected Integer recommendDialogWidth() {
		// Subclasses return a pixel width to override the window's default width.
		return null;
	}

	/**
	 * Activityに適用するスタイルをロードします。
	 */
	protected DrawStyle loadCurrentDrawStyle() {
		return DrawStyleUtil.getCurrentStyle(this);
	}

	protected abstract void applyTheme();
	
	/**
	 * 自身がダイアログ用のActivityである場合にはtrue
	 * ダイアログ用のActivityではオーバーライドしてtrueを返すこと
	 * 
	 * @return ダイアログの場合はtrue, それ以外はfalse
	 */
	protected boolean isDialogActivity() {
		return false;
	}

	protected void showMe() {
		// Used together with hideMe: the content is set to GONE before a common dialog starts, and
		// made VISIBLE again in onActivityResult.
		getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.VISIBLE);	
	}

	protected void hideMe() {
		getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);	
	}

	/**
	 * Request codes 1, 11, 12 and 6 here must stay in step with the codes passed to
	 * startActivityForResult by showMessageDialog, showInformationDialog, showExclamationDialog
	 * and showHelp. Any other code goes only to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 共通ダイアログ表示時に非表示にした自身を再表示する
		switch(requestCode) {
		case 1:
		case 11:
		case 12:
			// Undoes the hideMe that the show method applied before launching.
			if(isDialogActivity()) {
				showMe();
			}
			if (resultCode == RESULT_OK) {
				// A subclass that implements MyDialogCallback takes precedence, and the listeners
				// stored from the Builder are then ignored.
				if (this instanceof MyDialogCallback) {
					((MyDialogCallback)this).OnClickPositiveButtonListener();
				} else if (mCommonPositiveButtonListener != null) {
					mCommonPositiveButtonListener.onClick();
				}
			} else {
				if (this instanceof MyDialogCallback) {
					((MyDialogCallback)this).OnClickNegativeButtonListener();
				} else if (mCommonNegativeButtonListener != null) {
					mCommonNegativeButtonListener.onClick();
				}
			}
			// A DialogResultListener also hears which message dialog closed, and how.
			if (requestCode == 1 && this instanceof DialogResultListener && data != null
					&& data.hasExtra("dialog_id")) {
				// The fallback is never used, because hasExtra was checked first.
				int dialogId = data.getIntExtra("dialog_id", Integer.MIN_VALUE);
				DialogResultListener listener = (DialogResultListener) this;
				// All three listener methods run in this order, each with the same dialog id.
				if (resultCode == RESULT_OK) {
					listener.onPositiveButtonClick(dialogId);
					listener.onDialogPositive(dialogId);
					listener.onMessageDialogButton(dialogId);
				} else {
					listener.onNegativeButtonClick(dialogId);
					listener.onDialogNegative(dialogId);
					listener.onMessageDialogDismissed(dialogId);
				}
			}
			break;
		case 6:
			if(isDialogActivity()) {
				showMe();
			}
			break;
		}

		// Every request code, including those handled above, is still passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * These two fields are shared by all three show methods and overwritten on each call. Only the
	 * most recently shown dialog's listeners can fire, whichever dialog returns.
	 */
	private OnDialogButtonClickListener mCommonPositiveButtonListener;

	private OnDialogButtonClickListener mCommonNegativeButtonListener;

	/**
	 * ダイアログを表示します。
	 * このメソッドをコールした後に onActivityResult メソッドが呼び出されます。
	 * onActivityResult メソッドでは、独自で実装することも可能ですが positive button が押された場合、
	 * Builder に渡された onClickが呼び出されます。
	 * @param dialogID
	 */
	protected final void showMessageDialog(int dialogID) {
		showMessageDialog(dialogID, null);
	}

	/**
	 * ダイアログを表示します。
	 * @param dialogID
	 * @param arg onCreateMessageDialog メソッドに渡される引数
	 * @see #showMessageDialog(int)
	 */
	protected final void showMessageDialog(int dialogID, Bundle arg) {
		
		// ダイアログの内容をビルド
		Builder builder = onCreateMessageDialog(dialogID,arg);
		// A null Builder means the id is unknown: nothing is hidden, the listeners keep their old
		// values and no dialog starts.
		if (builder!=null) {
			if(isDialogActivity()) {
				hideMe();
			}
			// コールバックを保持
			mCommonPositiveButtonListener = builder.getPositiveButtonOnClickListener();
			mCommonNegativeButtonListener = builder.getNegativeButtonOnClickListener();
			
			// ダイアログを表示
			Intent in = new Intent(mContext, CommonMessageDialogActivity.class);

			in.putExtra("cancelable", builder.isCancelable());
			// Only message dialogs carry dialog_id; onActivityResult reads it back for request
			// code 1 to notify a DialogResultListener.
			in.putExtra("dialog_id", dialogID);

			// The ids are put only when set: the dialog reads a present extra as a resource.
			if (builder.getTitleResId() != null) {
				in.putExtra("title_res_id", builder.getTitleResId().intValue());
			}

			if (builder.getMessageResId() != null) {
				in.putExtra("message_res_id", builder.getMessageResId().intValue());
			}

			// Put even when null, unlike the resource id extras.
			in.putExtra("message", builder.getMessage());

			if (builder.getPositiveButtonResId() != null) {
				in.putExtra("has_positive_button_res_id", builder.getPositiveButtonResId());
			}
			if (builder.getNegativeButtonResId() != null) {
				in.putExtra("has_negative_button_res_id", builder.getNegativeButtonResId());
			}
			
			if (builder.getIconResId() != null) {
				in.putExtra("icon_res_id", builder.getIconResId());
			}

			startActivityForResult(in, 1);
		}
	}

	/**
	 * 情報を表示するダイアログを表示します。
	 * このメソッドをコールした後に onActivityResult メソッドが呼び出されます。
	 * onActivityResult メソッドでは、独自で実装することも可能ですが positive button が押された場合、
	 * Builder に渡された onClickが呼び出されます。
	 * @param dialogID
	 */
	protected final void showInformationDialog(int dialogID, Bundle arg) {
		
		// ダイアログの内容をビルド
		Builder builder = onCreateInformationDialog(dialogID,arg);
		if (builder!=null) {
			if(isDialogActivity()) {
				hideMe();
			}
			// コールバックを保持
			mCommonPositiveButtonListener = builder.getPositiveButtonOnClickListener();
			mCommonNegativeButtonListener = builder.getNegativeButtonOnClickListener();
			
			// ダイアログを表示
			Intent in = new Intent(mContext, CommonInformationDialogActivity.class);

			in.putExtra("cancelable", builder.isCancelable());

			in.putExtra("message_res_id", builder.getMessageResId());

			if (builder.getSecondMessageResId() != null) {
				in.putExtra("second_message_res_id", builder.getSecondMessageResId());
			}
			in.putExtra("second_message", builder.getSecondMessage());
			
			if (builder.getPositiveButtonResId() != null) {
				in.putExtra("has_positive_button_res_id", builder.getPositiveButtonResId());
			}
			if (builder.getNegativeButtonResId() != null) {
				in.putExtra("has_negative_button_res_id", builder.getNegativeButtonResId());
			}
			
			// Request code 11 sends the result through the same listener branch as codes 1 and 12.
			startActivityForResult(in, 11);
		}
	}

	/**
	 * Exclamationダイアログを表示します。
	 * このメソッドをコールした後に onActivityResult メソッドが呼び出されます。
	 * @param dialogID
	 */
	protected final void showExclamationDialog(int dialogID, Bundle arg) {
		
		// ダイアログの内容をビルド
		Builder builder = onCreateExclamationDialog(dialogID,arg);
		if (builder!=null) {
			if(isDialogActivity()) {
				hideMe();
			}
			// コールバックを保持
			mCommonPositiveButtonListener = builder.getPositiveButtonOnClickListener();
			mCommonNegativeButtonListener = builder.getNegativeButtonOnClickListener();
			
			// ダイアログを表示
			Intent in = new Intent(mContext, CommonExclamationDialogActivity.class);

			in.putExtra("cancelable", builder.isCancelable());

			in.putExtra("message_res_id", builder.getMessageResId());

			if (builder.getSecondMessageResId() != null) {
				in.putExtra("second_message_res_id", builder.getSecondMessageResId());
			}
			in.putExtra("second_message", builder.getSecondMessage());
			
			if (builder.getPositiveButtonResId() != null) {
				in.putExtra("has_positive_button_res_id", builder.getPositiveButtonResId());
			}
			
			// This dialog passes only a positive button.
			startActivityForResult(in, 12);
		}
	}

	/**
	 * Subclasses override this to build their own dialogs, and can call super for id 6. Any id
	 * left unmatched returns null, so showMessageDialog shows nothing.
	 */
	protected Builder onCreateMessageDialog(int dialogID, Bundle arg) {
		Builder builder = null;
		switch(dialogID) {
		// ネットワーク未接続
		case 6:
			// MessageDialog is assigned to a Builder, so it is a Builder subtype.
			builder = new MessageDialog();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_network_not_connected);
			builder.setIncoresId(android.R.drawable.ic_dialog_alert);
			// The empty listener means OK only closes the dialog, unless the activity implements
			// MyDialogCallback.
			builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
				public void onClick() {
				}
			});
			break;
		}
		return builder;
	}
	
	/**
	 * The empty switch always returns null, so showInformationDialog does nothing unless a
	 * subclass overrides this.
	 */
	protected Builder onCreateInformationDialog(int dialogID, Bundle arg) {
		Builder builder = null;
		switch(dialogID) {
		}
		return builder;
	}

	/**
	 * The same applies here: showExclamationDialog stays inert until a subclass returns a Builder.
	 */
	protected Builder onCreateExclamationDialog(int dialogID, Bundle arg) {
		Builder builder = null;
		switch(dialogID) {
		}
		return builder;
	}

	/**
	 * Unlike the dialog methods, this leaves the stored listeners alone. Request code 6 only
	 * restores visibility in onActivityResult.
	 */
	protected void showHelp(int type){
		if(isDialogActivity()) {
			hideMe();
		}
		// ヘルプの表示
		// (these screens ask by AppUtil.getHelpFileName's numbering, 1-13, which the older dialog reads)
		Intent in = new Intent(mContext, jp.co.milarix.backup.CommonHelpDialogActivity.class);
		in.putExtra("help_file_type", type);
		startActivityForResult(in, 6);
	}

	/**
	 * ID 1 の Notification を削除する
	 */
	protected void clearNotification() {
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 1 and no tag; other ids are untouched.
		notificationManager.cancel(1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the new orientation so that setDialogWidth chooses the correct edge.
		mConfiguration = newConfig;
		setDialogWidth();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, after onCreate has set mConfiguration, so the width follows the
		// current screen size.
		setDialogWidth();
	}
	
	/**
	 * ダイアログの大きさを修正します。
	 */
	private void setDialogWidth() {
		if (isDialogActivity()) {
		    DisplayMetrics metrics = getResources().getDisplayMetrics(); 
		    int width = 0; 
		    int height = 0;
		    // For example, a 1080x1920 px screen in the 90% branches gives width 972 and height
		    // 1728, while the isOS3 branch halves each side to 540 and 960.
		    if(DeviceUtil.isOS2()) {
			    width = (int)(metrics.widthPixels*0.90);
		    	height = (int)(metrics.heightPixels*0.90);
		    } else if(DeviceUtil.isOS3()) {
			    width = (int)(metrics.widthPixels*0.50);
		    	height = (int)(metrics.heightPixels*0.50);
		    } else {
			    width = (int)(metrics.widthPixels*0.90);
		    	height = (int)(metrics.heightPixels*0.90);
		    }
		    // 縦向きでは短い辺、横向きでは長い辺に合わせてダイアログの幅を設定する
			View v = getWindow().getDecorView().findViewById(android.R.id.content);
			ViewGroup.LayoutParams viewGroupParams = v.getLayoutParams();
	    	// In portrait the smaller value is used: 972 from the 972/1728 pair above. In
	    	// landscape the metrics swap to 1920x1080, giving 1728 and 972, and the larger value,
	    	// 1728, is used.
	    	if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT){
	    		viewGroupParams.width = (height>width)?width:height;
	    	} else {
	    		viewGroupParams.width = (height>width)?height:width;
	    	}
	    	// 設定更新
	    	v.setLayoutParams(viewGroupParams);
		}
	}

}
