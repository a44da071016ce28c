/*
 * Base for the app's fragment activities: onCreate applies the subclass theme before the
 * framework's onCreate, caches context, resources, inflater, fragment manager, draw style and the
 * debuggable flag, and drops the title bar for dialog activities. Dialogs run as separate
 * activities: a Builder from an overridable hook is turned into intent extras, its button
 * listeners are kept in two fields, and onActivityResult calls one when the request code comes
 * back. Dialog activities hide their own content while such a child is open and size their content
 * width on resume and on configuration change.
 */
package jp.co.milarix.backup;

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

import jp.co.milarix.backup.util.DeviceUtil;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;

public abstract class BaseActivity extends FragmentActivity {
    
	private static final String TAG = BaseActivity.class.getSimpleName();

    protected Context mContext;
    
    protected Resources mResources;
    
    protected FragmentManager mFragmentManager;
    
    protected DrawStyle mStyle;
    
    protected LayoutInflater mInflater;
    
    /**
     * Replaced in onConfigurationChanged; setDialogWidth reads its orientation.
     */
    private Configuration mConfiguration;
    
    /**
     * True when the installed application carries the debuggable flag.
     */
    protected boolean mDebuggable;
    
    /**
     * Listeners from the most recent showMessageDialog or showInformationDialog call; a later call
     * replaces them, so only one pending dialog's buttons can be answered.
     */
    private OnDialogButtonClickListener mCommonPositiveButtonListener;
    
    private OnDialogButtonClickListener mCommonNegativeButtonListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views created afterwards use it.
        applyTheme();
        super.onCreate(savedInstanceState);
        if (isDialogActivity()) {
            // requestWindowFeature must run before any content view is set, so it stays here ahead
            // of subclass setContentView calls.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mStyle = loadCurrentDrawStyle();
        mConfiguration = getResources().getConfiguration();
        mContext = getApplicationContext();
        mResources = getResources();
        mInflater = getLayoutInflater();
        mFragmentManager = getSupportFragmentManager();
        mDebuggable = (getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }
    
    protected DrawStyle loadCurrentDrawStyle() {
        return DrawStyleUtil.getCurrentStyle(this);
    }

    protected abstract void applyTheme();
    
    /**
     * Subclasses return true to get no title bar, hidden content while child dialogs are open, and
     * the width sizing in setDialogWidth.
     */
    protected boolean isDialogActivity() {
    	return false;
    }
    
    protected void showMe() {
        getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.VISIBLE);
    }
    
    /**
     * GONE rather than INVISIBLE, so the hidden content also takes no space.
     */
    protected void hideMe() {
        getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request codes 1 and 11 come from showMessageDialog and showInformationDialog and 6 from
    	// showHelp; each restores hidden content for dialog activities.
    	switch (requestCode) {
    	case 1:
    	case 11:
    		if (isDialogActivity()) {
    		    showMe();
    		}
    		// Any result other than RESULT_OK goes to the negative listener, and a null listener
    		// is skipped.
    		if (resultCode == RESULT_OK) {
    			if (mCommonPositiveButtonListener != null) {
    				mCommonPositiveButtonListener.onClick();
    			}
    		} else {
    			if (mCommonNegativeButtonListener != null) {
    				mCommonNegativeButtonListener.onClick();
    			}
    		}
    		break;
    	case 6:
    		if (isDialogActivity()) {
    		    showMe();
    		}
    		break;	
    	}
    	// Passed on so that fragments still receive their own results.
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	protected final void showMessageDialog(int dialogID) {
		showMessageDialog(dialogID, null);
	}
    
	protected final void showMessageDialog(int dialogID, Bundle bundle) {
		// A null builder from the hook means the id is not handled, so nothing is shown and the
		// stored listeners stay as they were.
		Builder builder = onCreateMessageDialog(dialogID, bundle);
		if (builder != null) {
		    if (isDialogActivity()) {
                hideMe();
		    }
			mCommonPositiveButtonListener = builder.getPositiveButtonOnClickListener();
			mCommonNegativeButtonListener = builder.getNegativeButtonOnClickListener();
			Intent intent = new Intent(mContext, CommonMessageDialogActivity.class);
			// Only flags, resource ids and text go into the intent; the listeners stay in this
			// activity's fields.
			intent.putExtra("cancelable", builder.isCancelable());
			intent.putExtra("title_res_id", builder.getTitleResId());
			intent.putExtra("message_res_id", builder.getMessageResId());
			intent.putExtra("message", builder.getMessage());
			// Button and icon extras are added only when set, so absent keys mark parts the
			// builder did not define.
			if (builder.getPositiveButtonResId() != null) {
				intent.putExtra("has_positive_button_res_id", builder.getPositiveButtonResId());
			}
			if (builder.getNegativeButtonResId() != null) {
				intent.putExtra("has_negative_button_res_id", builder.getNegativeButtonResId());
			}
			if (builder.getIconResId() != null) {
				intent.putExtra("icon_res_id", builder.getIconResId());
			}
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Same flow as showMessageDialog, with a second message and no title or icon; its result comes
	 * back under request code 11.
	 */
	protected final void showInformationDialog(int dialogID, Bundle bundle) {
		Builder builder = onCreateInformationDialog(dialogID, bundle);
		if (builder != null) {
		    if (isDialogActivity()) {
		        hideMe();
		    }

			mCommonPositiveButtonListener = builder.getPositiveButtonOnClickListener();
			mCommonNegativeButtonListener = builder.getNegativeButtonOnClickListener();
			Intent intent = new Intent(mContext, CommonInformationDialogActivity.class);
			intent.putExtra("cancelable", builder.isCancelable());
			intent.putExtra("message_res_id", builder.getMessageResId());
			if (builder.getSecondMessageResId() != null) {
				intent.putExtra("second_message_res_id", builder.getSecondMessageResId());	
			}
			intent.putExtra("second_message", builder.getSecondMessage());
			if (builder.getPositiveButtonResId() != null) {
				intent.putExtra("has_positive_button_res_id", builder.getPositiveButtonResId());
			}
			if (builder.getNegativeButtonResId() != null) {
				intent.putExtra("has_negative_button_res_id", builder.getNegativeButtonResId());
			}
			startActivityForResult(intent, 11);
		}
	}
	
	/**
	 * Default hook: id 6 builds a non-cancelable network error dialog whose OK listener does
	 * nothing, and every other id returns null; overrides can add ids.
	 */
	protected Builder onCreateMessageDialog(int dialogID, Bundle bundle) {
		Builder builder = null;
		switch (dialogID) {
		case 6:
			builder = new Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_error);
			builder.setMessageResId(R.string.message_network_not_connected);
			builder.setIncoresId(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					
				}
			});
			break;
		default:
			break;
		}
		return builder;
	}
	
	/**
	 * Returns null, so showInformationDialog shows nothing unless a subclass overrides this.
	 */
	protected Builder onCreateInformationDialog(int dialogID, Bundle bundle) {
		return null;
	}
    
	protected void showHelp(int type) {
		if (isDialogActivity()) {
		    hideMe();
		}
		Intent intent = new Intent(mContext, CommonHelpDialogActivity.class);
		intent.putExtra("help_file_type", type);
		// Request code 6 only restores content in onActivityResult; no listener is called.
		startActivityForResult(intent, 6);
	}
    
    protected void clearNotification() {
    	NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// Cancels the notification posted with id 1.
    	manager.cancel(1);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The new configuration is stored before resizing so setDialogWidth sees the new
    	// orientation.
    	mConfiguration = newConfig;
    	setDialogWidth();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	setDialogWidth();
    }

    /**
     * Only the width is set. Example for a 1080x1920 portrait screen in a 0.9 branch: paramX is
     * 972, paramY is 1728, and portrait takes the smaller, 972. Rotated to 1920x1080 landscape,
     * paramX is 1728 and paramY is 972, and landscape takes the larger, 1728. The isOS3 branch
     * uses 0.5 instead.
     */
    private void setDialogWidth() {
    	if (isDialogActivity()) {
    	    DisplayMetrics metrics = getResources().getDisplayMetrics();
    	    int width = metrics.widthPixels;
    	    int height = metrics.heightPixels;
    	    int paramX = 0;
    	    int paramY = 0;
    	    if (DeviceUtil.isOS2()) {
    	        paramX = (int) (width * 0.9);
    	        paramY = (int) (height * 0.9);
    	    } else if (DeviceUtil.isOS3()) {
    	        paramX = (int) (width * 0.5);
    	        paramY = (int) (height * 0.5);
    	    } else {
    	        paramX = (int) (width * 0.9);
    	        paramY = (int) (height * 0.9);
    	    }
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Portrait takes the smaller scaled side and landscape the larger, so the width
            // follows the screen's short or long edge.
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (paramX < paramY) {
                    params.width = paramX;
                } else {
                    params.width = paramY;
                }
            } else {
                if (paramX < paramY) {
                    params.width = paramY;
                } else {
                    params.width = paramX;
                }
            }
            view.setLayoutParams(params);
    	}
    }
	
    /**
     * Holder of dialog settings read by showMessageDialog and showInformationDialog; unset Integer
     * and String fields stay null, and cancelable defaults to true.
     */
    protected static class Builder {

    	private Integer mTitleResId = null;
    	
    	private Integer mMessageResId = null;
    	
    	private String mMessage = null;
    	
    	private Integer mSecondMessageResId = null;
    	
    	private String mSecondMessage = null;
    	
    	private Integer mPositiveButtonResId = null; 
    	
    	private Integer mNegativeButtonResId = null;
    	
    	private OnDialogButtonClickListener mPositiveButtonOnClickListener = null;
    	
    	private OnDialogButtonClickListener mNegativeButtonOnClickListener = null;
    	
    	private boolean cancelable = true;
    	
    	private Integer mIconResId = null;
    	
    	public Integer getTitleResId() {
			return mTitleResId;
		}

		public Builder setTitleResId(int titleResId) {
			mTitleResId = titleResId;
			return this;
		}

		public Integer getMessageResId() {
			return mMessageResId;
		}

		public Builder setMessageResId(int messageResId) {
			mMessageResId = messageResId;
			return this;
		}

		public String getMessage() {
			return mMessage;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Integer getSecondMessageResId() {
			return mSecondMessageResId;
		}

		public Builder setSecondMessageResId(int secondMessageResId) {
			mSecondMessageResId = secondMessageResId;
			return this;
		}

		public String getSecondMessage() {
			return mSecondMessage;
		}

		public Builder setSecondMessage(String secondMessage) {
			mSecondMessage = secondMessage;
			return this;
		}

		public Integer getPositiveButtonResId() {
			return mPositiveButtonResId;
		}

		/**
		 * Label and listener are stored together; the listener becomes
		 * mCommonPositiveButtonListener when the dialog is shown.
		 */
		public Builder setPositiveButton(int positiveButtonResId, OnDialogButtonClickListener positiveButtonOnClickListener) {
			mPositiveButtonResId = positiveButtonResId;
			mPositiveButtonOnClickListener = positiveButtonOnClickListener;
			return this;
		}

		public Integer getNegativeButtonResId() {
			return mNegativeButtonResId;
		}

		public Builder setNegativeButton(int negativeButtonResId, OnDialogButtonClickListener negativeButtonOnClickListener) {
			mNegativeButtonResId = negativeButtonResId;
			mNegativeButtonOnClickListener = negativeButtonOnClickListener;
			return this;
		}

		public OnDialogButtonClickListener getPositiveButtonOnClickListener() {
			return mPositiveButtonOnClickListener;
		}

		public OnDialogButtonClickListener getNegativeButtonOnClickListener() {
			return mNegativeButtonOnClickListener;
		}

		public boolean isCancelable() {
			return cancelable;
		}

		/**
		 * Returns void, unlike the other setters, so it cannot be chained.
		 */
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public Integer getIconResId() {
			return mIconResId;
		}

		/**
		 * Sets the icon resource sent as icon_res_id; only showMessageDialog passes it on.
		 */
		public Builder setIncoresId(int iconResId) {
			mIconResId = iconResId;
			return this;
		}
    	
    }
    
    /**
     * Callback without arguments for dialog buttons, run from onActivityResult after the dialog
     * activity returns.
     */
    public static interface OnDialogButtonClickListener {
    	void onClick();
    }

}
