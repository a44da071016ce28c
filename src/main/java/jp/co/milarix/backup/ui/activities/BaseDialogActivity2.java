/*
 * Launches message, information and exclamation dialog activities for result and routes each
 * outcome, keyed by a dialog ID, to subclasses that implement DialogResultListener. Each show
 * method gets its parameters from an overridable hook, may hide the window content, stores the ID
 * in a field that survives instance-state saving, and starts the dialog with request code 1, 2 or
 * 3. onActivityResult shows the content again and prefers the ID returned in the result Intent
 * over the stored one. The class also sets up a toolbar, a help screen (request code 4), a spinner
 * dialog fragment, and an ad layout whose visibility follows a bound IDprofilerService connection.
 */
package jp.co.milarix.backup.ui.activities;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.dprofiler.recommend.gbl.RecommendLinearLayout;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.CheckApplicationAvailabilityService;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;

/**
 * メッセージダイアログを表示するアクティビティの基底クラスです。
 */
public abstract class BaseDialogActivity2 extends AppCompatActivity {

	/** コンテキスト */
	protected Context context;

	/** LayoutInflater */
	protected LayoutInflater layoutInflater;
	/** ツールバー */
	private Toolbar toolbar;
	/** フラグメントダイアログ */
	protected JSDialogFragment dialogFragment = null;

	/** iProfService */
	private IDprofilerService dprofilerService;

	/** iProfServiceにバインド済みか */
	private boolean dprofilerBound;

	/** 広告 */
	private RecommendLinearLayout adLayout;

	static {
		// Runs once when the class loads, before any subclass's onCreate, so vector drawables
		// referenced from resources work in every activity built on this base.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// コンテキストを取得しておく
		context = getApplicationContext();
		// context holds the application context, not this activity; the show methods build their
		// Intents from it and initAdView reads colours through it.
		layoutInflater = getLayoutInflater();

		// When isAvailable() returns true, every subclass except TopActivity closes at once, and
		// the return skips setFinishOnTouchOutside. finish() does not stop a subclass's own
		// onCreate from running on after super.onCreate returns.
		if (CheckApplicationAvailabilityService.isAvailable() && !(this instanceof TopActivity)) {
			finish();
			return;
		}

		// Keeps a dialog-themed activity open when the user touches outside its window.
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adLayout stays null until initAdView runs, so activities that never call it skip this
		// forwarding.
		if (adLayout != null) {
			adLayout.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adLayout != null) {
			adLayout.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// The ad layout is torn down before the service binding is released and before
		// super.onDestroy.
		if (adLayout != null) {
			adLayout.onDestroy();
		}
		if (dprofilerBound) {
			// The binding made in initAdView is released whether or not the service is
			// currently connected.
			unbindService(dprofilerConnection);
			dprofilerBound = false;
		}
		super.onDestroy();
	}

	/**
	 * ツールバーの初期化を行います。
	 * @param title ツールバータイトル
	 * @param homeAsUpEnabled trueの場合は戻るボタンを表示します。falseの場合は戻るボタンを表示しません。
	 */
	protected void setupToolbar(int title, boolean homeAsUpEnabled) {
		// Call this after setContentView. The layout must contain both R.id.toolbar and
		// R.id.title, otherwise an IllegalStateException is thrown.
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		final TextView titleView = (TextView) findViewById(R.id.title);
		if (this.toolbar == null || titleView == null) {
			throw new IllegalStateException("toolbar is nothing.");
		}
		titleView.setText(title);
		// The title is drawn by the separate TextView, so the toolbar's own title is cleared to
		// keep the action bar from showing it a second time.
		this.toolbar.setTitle("");
		setSupportActionBar(this.toolbar);
		// Pressing the up arrow arrives in onOptionsItemSelected as android.R.id.home, and that
		// closes this activity.
		if (homeAsUpEnabled) {
			final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	protected Toolbar getToolbar() {
		return this.toolbar;
	}

	/**
	 * Helpを表示します。<br />
	 * ヘルプを表示する際に非表示とすべきUIがアクティビティ内に存在する場合は、shouldHideContentをオーバーライドすることでUIを隠せます。
	 * @param helpFileType ヘルプファイルの種別
	 */
	protected void showHelp(int helpFileType) {
        // 必要に応じてコンテンツを非表示とする。
        if (shouldHideContent()) {
            hideContent();
        }

		// アクティビティ起動
		Intent intent = new Intent(context, CommonHelpDialogActivity.class);
		intent.putExtra("help_file_type", helpFileType);
		// Request code 4 only makes onActivityResult show the content again. No listener method is
		// called for help.
		startActivityForResult(intent, 4);
    }

    /**
     * アドビュー初期化
     *
     */
    protected void initAdView(){

        // The current layout must contain a RecommendLinearLayout with id layout_ad_view. Its
        // parameters are set only once per view, so later calls only refresh it.
        adLayout = (RecommendLinearLayout) findViewById(R.id.layout_ad_view);
        if (!adLayout.isSetParams()) {
            adLayout.setParams(
                    null,
                    getString(R.string.banner_ad_unit_id),
                    -1,
                    ContextCompat.getColor(context, R.color.ad_text_color),
                    ContextCompat.getColor(context, R.color.ad_background_color));
        }
        adLayout.refresh();
        /*
         * build profiler service
         */
        Intent serviceIntent = new Intent(IDprofilerService.class.getName());
        final List<ResolveInfo> serviceInfoList = getPackageManager().queryIntentServices(serviceIntent, 0);
        // The first match is the default. The loop swaps in a match from this app's own package if
        // one exists, so when several apps offer the service, the local one wins.
        ResolveInfo selectedServiceInfo = serviceInfoList.get(0);
        final String packageName = getPackageName();
        // 自パッケージのサービスを優先する
        for (ResolveInfo info : serviceInfoList) {
            if (packageName.equals(info.serviceInfo.packageName)) {
                selectedServiceInfo = info;
                break;
            }
        }
        if (selectedServiceInfo != null) {
            String className = selectedServiceInfo.serviceInfo.name;
            // Setting both the component and the package makes the Intent explicit, which recent
            // Android versions require for bindService.
            serviceIntent.setComponent(new ComponentName(selectedServiceInfo.serviceInfo.packageName, className));
            serviceIntent.setPackage(selectedServiceInfo.serviceInfo.packageName);
            // The OR-assignment keeps dprofilerBound true once any bind in this instance has
            // succeeded, so onDestroy still unbinds even if a later call returns false.
            dprofilerBound |= bindService(serviceIntent, dprofilerConnection, BIND_AUTO_CREATE);
        }

    }
	/**
	 * The toolbar's up button just finishes the activity, so the user returns to whatever screen
	 * started it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * ダイアログから結果を受け取るリスナ。<br />
	 * サブクラスでこのインターフェースを実装すれば結果を受け取ることができます。
	 */
	public interface DialogResultListener {

		/** ダイアログでpositiveが選択された場合に呼ばれます。 */
		void onPositiveResult(int dialogId);
		/** ダイアログでpositive以外の結果となった場合に呼ばれます。 */
		void onNegativeResult(int dialogId);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 to 3 match the ones used by showMessageDialog, showInformationDialog and
		// showExclamationDialog, and 4 matches showHelp. Any other code falls to default and
		// reaches only super.
		switch (requestCode) {
		case 1:
			// メッセージダイアログ
			// 必要に応じて隠されたコンテンツを表示する
			if (shouldHideContent()) {
				showContent();
			}
			// まず渡しておいたダイアログIDを取得
			int dialogId;
			if (data != null) {
				// A result Intent without dialog_id yields Integer.MIN_VALUE. A null Intent, as
				// when the dialog finishes without setResult, uses the stored field instead.
				// Example: showMessageDialog(5, null) stores 5, so a cancelled dialog with no data
				// calls onNegativeResult(5).
				dialogId = data.getIntExtra("dialog_id", Integer.MIN_VALUE);
			} else {
				dialogId = this.dialogId;
			}
			// Every result other than RESULT_OK, including RESULT_CANCELED, counts as negative.
			if (resultCode == RESULT_OK) {
				// この場合Positive値を渡したことになるのでリスナに渡す。
				if (this instanceof DialogResultListener) {
					((DialogResultListener)this).onPositiveResult(dialogId);
				}
			} else {
				// この場合Negative値を渡したことになるのでリスナに渡す。
				if (this instanceof DialogResultListener) {
					((DialogResultListener)this).onNegativeResult(dialogId);
				}
			}
			break;
		case 2:
			// インフォメーションダイアログ
			// 必要に応じて隠されたコンテンツを表示する
			if (shouldHideContent()) {
				showContent();
			}
			if (data != null) {
				dialogId = data.getIntExtra("dialog_id", Integer.MIN_VALUE);
			} else {
				dialogId = this.dialogId;
			}
			if (resultCode == RESULT_OK) {
				if (this instanceof DialogResultListener) {
					((DialogResultListener)this).onPositiveResult(dialogId);
				}
			} else {
				if (this instanceof DialogResultListener) {
					((DialogResultListener)this).onNegativeResult(dialogId);
				}
			}
			break;
		case 3:
			// エクスクラメーションダイアログ
			// 必要に応じて隠されたコンテンツを表示する
			if (shouldHideContent()) {
				showContent();
			}
			if (data != null) {
				dialogId = data.getIntExtra("dialog_id", Integer.MIN_VALUE);
			} else {
				dialogId = this.dialogId;
			}
			// For exclamation dialogs a result other than RESULT_OK calls no listener method at
			// all.
			if (resultCode == RESULT_OK) {
				if (this instanceof DialogResultListener) {
					((DialogResultListener)this).onPositiveResult(dialogId);
				}
			}
			// ExclamationではNegativeはない
			break;
		case 4:
			// Helpは戻り値はない
			// 必要に応じて隠されたコンテンツを表示する
			if (shouldHideContent()) {
				showContent();
			}
			break;
		default:
			break;
		}

		// super runs for every request code after dispatch, including codes this switch does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
	 * コンテンツを表示します。
	 */
    protected void showContent() {
        // android.R.id.content is the container that holds the layout given to setContentView, so
        // the whole activity UI shows or hides while the window itself stays.
        getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * コンテンツを非表示にします。
     */
    protected void hideContent() {
        getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
    }

	/**
	 * ダイアログを表示する際にコンテンツを隠すかどうかを返します。<br />
	 * このメソッドがtrueを返す場合は、ダイアログを表示する前にhideContent()が呼ばれ、
	 * ダイアログの結果を受け取った際にshowContent()が呼ばれます。
	 * falseを返す場合はhideContent()は呼ばれません。
	 * @return trueの場合はhideContent，showContentを呼び出す
	 */
	protected boolean shouldHideContent() {
		// The default false skips both hideContent and showContent. An override must answer the
		// same way when a dialog is shown and when its result arrives, or the content stays
		// hidden.
		return false;
	}

	// ---

	/**
	 * メッセージダイアログを表示します。<br />
	 * 表示内容など詳細を設定する必要がある場合は{@link #showMessageDialog(int, android.os.Bundle)}を呼び出してください。
	 * @param dialogId ダイアログID
	 */
	protected final void showMessage(int dialogId) {
		// The null bundle is passed on to createDialogParams.
		showMessageDialog(dialogId, null);
	}

	/**
	 * メッセージダイアログを表示します。<br />
	 * bundleはサブクラスのパラメータが無い場合に{@link #createDialogParams(int, android.os.Bundle)}へ渡されます。
	 * @param dialogId ダイアログID
	 */
	protected final void showMessageDialog(int dialogId, Bundle bundle) {
		// ダイアログパラメータを取得
		DialogParams params = getMessageDialogParams(dialogId);
		// Subclass parameters take priority and the built-in defaults are used only when they are
		// null. If both are null nothing is shown and the stored dialog ID is left unchanged.
		if (params == null) {
			params = createDialogParams(dialogId, bundle);
		}
		if (params == null) {
			return;
		}

		// 必要に応じてコンテンツを非表示とする。
		if (shouldHideContent()) {
			hideContent();
		}

		// アクティビティ起動
		Intent intent = new Intent(context, CommonMessageAppCompatDialogActivity.class);
		intent.putExtra("dialog_id", dialogId);
		intent.putExtra("cancelable", params.isCancelable());
		intent.putExtra("title_res_id", params.getTitleResId());
		intent.putExtra("message_res_id", params.getMessageResId());
		intent.putExtra("message", params.getMessage());
		// Optional Integer values are put only when set, so the dialog activity can tell that one
		// is missing from the absent key. The booleans and the message string are always put, even
		// when the message is null.
		if (params.getPositiveButtonResId() != null) intent.putExtra("has_positive_button_res_id", params.getPositiveButtonResId());
		if (params.getNegativeButtonResId() != null) intent.putExtra("has_negative_button_res_id", params.getNegativeButtonResId());
		if (params.getIconResId() != null) intent.putExtra("icon_res_id", params.getIconResId());
		intent.putExtra("linkable", params.isLinkable());
		// The ID is stored just before launch so that onActivityResult can fall back to it and
		// onSaveInstanceState can keep it across recreation.
		this.dialogId = dialogId;
		startActivityForResult(intent, 1);
	}

	/**
	 * インフォメーションダイアログを表示します。<br />
	 * @param dialogId ダイアログID
	 */
	protected final void showInformationDialog(int dialogId) {
		// ダイアログパラメータを取得
		DialogParams params = getInformationDialogParams(dialogId);
		// Unlike message dialogs there is no built-in default here, so a null from the hook means
		// nothing happens. Information dialogs carry neither a title nor an icon.
		if (params == null) {
			return;
		}

		// 必要に応じてコンテンツを非表示とする。
		if (shouldHideContent()) {
			hideContent();
		}

		// アクティビティ起動
		Intent intent = new Intent(context, CommonInformationAppCompatDialogActivity.class);
		intent.putExtra("dialog_id", dialogId);
		intent.putExtra("cancelable", params.isCancelable());
		intent.putExtra("message_res_id", params.getMessageResId());
		if (params.getSecondMessageResId() != null) intent.putExtra("second_message_res_id", params.getSecondMessageResId());
		intent.putExtra("second_message", params.getSecondMessage());
		if (params.getPositiveButtonResId() != null) intent.putExtra("has_positive_button_res_id", params.getPositiveButtonResId());
		if (params.getNegativeButtonResId() != null) intent.putExtra("has_negative_button_res_id", params.getNegativeButtonResId());
		this.dialogId = dialogId;
		startActivityForResult(intent, 2);
	}

	/**
	 * エクスクラメーションダイアログを表示します。<br />
	 * @param dialogId ダイアログID
	 */
	protected final void showExclamationDialog(int dialogId) {
		// ダイアログパラメータを取得
		DialogParams params = getExclamationDialogParams(dialogId);
		if (params == null) {
			return;
		}

		// 必要に応じてコンテンツを非表示とする。
		if (shouldHideContent()) {
			hideContent();
		}

		// アクティビティ起動
		Intent intent = new Intent(context, CommonExclamationAppCompatDialogActivity.class);
		intent.putExtra("dialog_id", dialogId);
		intent.putExtra("cancelable", params.isCancelable());
		intent.putExtra("message_res_id", params.getMessageResId());
		// Exclamation dialogs are given only a positive button, which matches onActivityResult
		// reporting only positive results for request code 3.
		if (params.getSecondMessageResId() != null) intent.putExtra("second_message_res_id", params.getSecondMessageResId());
		intent.putExtra("second_message", params.getSecondMessage());
		if (params.getPositiveButtonResId() != null) intent.putExtra("has_positive_button_res_id", params.getPositiveButtonResId());
		this.dialogId = dialogId;
		startActivityForResult(intent, 3);
	}

	/**
	 * ダイアログIDからダイアログの情報・パラメータを取得します。<br />
	 * サブクラスでこのメソッドをオーバーライドした場合、ダイアログ表示時の情報を設定して返してください。<br />
	 * このメソッドがnullを返す場合は{@link #createDialogParams(int, android.os.Bundle)}の結果を使用します。<br />
	 * ここではメッセージダイアログのみをサポートします。
	 * @param dialogId ダイアログID
	 * @return ダイアログパラメータ<br />サブクラスで無ければnullを返す
	 */
	protected DialogParams getMessageDialogParams(int dialogId) {
		return null;
	}

	/**
	 * ダイアログIDからインフォメーションダイアログの情報・パラメータを取得します。<br />
	 * サブクラスでこのメソッドをオーバーライドした場合、ダイアログ表示時の情報を設定して返してください。<br />
	 * このメソッドがnullを返す場合はダイアログの表示処理は実行しません。<br />
	 * ここではインフォメーションダイアログのみをサポートします。
	 * @param dialogId ダイアログID
	 * @return インフォメーションダイアログパラメータ<br />サブクラスで無ければnullを返す
	 */
	protected DialogParams getInformationDialogParams(int dialogId) {
		return null;
	}

	/**
	 * ダイアログIDからエクスクラメーションダイアログの情報・パラメータを取得します。<br />
	 * サブクラスでこのメソッドをオーバーライドした場合、ダイアログ表示時の情報を設定して返してください。<br />
	 * このメソッドがnullを返す場合はダイアログの表示処理は実行しません。<br />
	 * ここではエクスクラメーションダイアログのみをサポートします。
	 * @param dialogId ダイアログID
	 * @return エクスクラメーションダイアログパラメータ<br />サブクラスで無ければnullを返す
	 */
	protected DialogParams getExclamationDialogParams(int dialogId) {
		return null;
	}

	/**
	 * メッセージダイアログのデフォルトパラメータを取得します。<br />
	 * サブクラスがパラメータを返さなかった場合に使用されます。
	 * @param dialogId ダイアログID
	 * @param bundle showMessageDialogに渡されたBundle
	 * @return ダイアログパラメータ<br />該当するものが無ければnullを返す
	 */
	protected DialogParams createDialogParams(int dialogId, Bundle bundle) {
		// ネットワーク未接続
		if (dialogId == 5) {
			// Dialog ID 5 is the only built-in default: an error dialog that cannot be cancelled
			// and has just an OK button. Every other ID returns null.
			DialogParams params = new DialogParams();
			params.setCancelable(false);
			params.setTitleResId(R.string.title_error);
			params.setMessageResId(R.string.message_network_not_connected);
			params.setPositiveButtonResId(R.string.button_ok);
			return params;
		} else {
			return null;
		}
	}

	/**
	 * Activityの表示中に表示するFragmentダイアログ<br />
	 * ダイアログの生成、表示をまとめて実行します。<br />
	 * 既にダイアログを表示している場合は何もしません。表示中のダイアログを変更する場合は、呼び出し側でdismissDialogFragment()を呼んだ後にこのメソッドを呼び出してください。
	 */
	protected void showFragmentDialog(int titleRes){
		// Only one fragment dialog exists at a time. A second call while one is showing is ignored
		// even if it asks for a different message.
		if(dialogFragment == null){
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setSpinnerVisible(true).setMessageResId(titleRes).setCancelable(false);
			dialogFragment = builder.build();
			// Both fragment dialog methods use the same tag and always make a spinner dialog that
			// cannot be cancelled.
			dialogFragment.showDialog(getSupportFragmentManager(), "BaseAppCompatActivity", true);
		}
	}

	/**
	 * Activityの表示中に表示するFragmentダイアログ（タイトルあり）<br />
	 * ダイアログの生成、表示をまとめて実行します。<br />
	 * 既にダイアログを表示している場合は何もしません。表示中のダイアログを変更する場合は、呼び出し側でdismissDialogFragment()を呼んだ後にこのメソッドを呼び出してください。
	 */
	protected void showTitledFragmentDialog(int titleRes, int contentRes){
		if(dialogFragment == null){
			JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
			builder.setSpinnerVisible(true).setTitleResId(titleRes).setMessageResId(contentRes).setCancelable(false);
			dialogFragment = builder.build();
			dialogFragment.showDialog(getSupportFragmentManager(), "BaseAppCompatActivity", true);
		}
	}

	/**
	 * Activityの表示中に表示したFragmentダイアログを消す
	 */
	protected void dismissDialogFragment(){
		if(dialogFragment != null){
			// Dismissal goes through the fragment's onDismiss with its current dialog, and
			// clearing the field lets the next show call build a new one.
			dialogFragment.onDismiss(dialogFragment.getDialog());
			dialogFragment = null;
		}
	}

	/**
	 * ID 1の通知をキャンセルします。
	 */
	protected void cancelNotification() {
		// Cancels the notification posted with ID 1 and no tag.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Remove the notification
        notificationManager.cancel(1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The dialog ID is nested in its own Bundle under a key prefixed with this class name, so
		// it cannot clash with keys that subclasses put into outState.
		Bundle myState = new Bundle();
		myState.putInt("mDialogId", dialogId);
		outState.putBundle(BaseDialogActivity2.class.getName() + ".myState", myState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If that Bundle is absent, the field keeps its current value, which is 0 on a freshly
		// recreated activity.
		Bundle myState = savedInstanceState.getBundle(BaseDialogActivity2.class.getName() + ".myState");
		if (myState != null) {
			dialogId = myState.getInt("mDialogId");
		}
	}

	/** メッセージダイアログＩＤ */
	private int dialogId;

	// ---

    /** iProfServiceConnect */
    private ServiceConnection dprofilerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped as the interface, handed to the ad layout, and the layout is
            // shown, so the ads are visible only while the service is connected.
            dprofilerService = IDprofilerService.Stub.asInterface(service);
            adLayout.setDprofilerService(dprofilerService);
			adLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
            // Disconnection hides the ads and drops the reference but keeps the binding. The
            // system may later call onServiceConnected again, which shows them once more.
            adLayout.setVisibility(View.GONE);
            dprofilerService = null;
		}
	};

	/**
	 * メッセージダイアログのパラメータの格納・管理を行うクラスです。<br />
	 * パラメータがセットされていないものは、nullとなっています。
	 */
	public static class DialogParams {

		/** タイトル文字列ID */
		private Integer titleResId = null;
		/** メッセージ文字列ID */
		private Integer messageResId = null;
		/** メッセージ（文字列） */
		private String message = null;
		/** ２つめメッセージ文字列ID */
		private Integer secondMessageResId = null;
		/** ２つめメッセージ（文字列） */
		private String secondMessage = null;
		/** Positiveボタン文字列ID */
		private Integer positiveButtonResId = null;
		/** Negativeボタン文字列ID */
		private Integer negativeButtonResId = null;
		/** キャンセル可能か否か */
		private boolean cancelable = true;
		/** アイコン・リソースID */
		private Integer iconResId = null;
		/** メッセージ内のURLからのリンクを貼るか */
		private boolean linkable = false;

		/**
		 * Getters return Integer so that null can mean "not set", and the show methods skip the
		 * matching Intent extra in that case.
		 */
		public Integer getTitleResId() {
			return titleResId;
		}

		/**
		 * Setters take a primitive int, box it and return this, so calls can be chained.
		 */
		public DialogParams setTitleResId(int titleResId) {
			this.titleResId = titleResId;
			return this;
		}

		public Integer getMessageResId() {
			return messageResId;
		}

		public DialogParams setMessageResId(int messageResId) {
			this.messageResId = messageResId;
			return this;
		}

		public String getMessage() {
			return message;
		}

		public DialogParams setMessage(String message) {
			this.message = message;
			return this;
		}

		public Integer getSecondMessageResId() {
			return secondMessageResId;
		}

		public String getSecondMessage() {
			return secondMessage;
		}

		public DialogParams setSecondMessage(String message) {
			this.secondMessage = message;
			return this;
		}

		public Integer getPositiveButtonResId() {
			return positiveButtonResId;
		}

		public DialogParams setPositiveButtonResId(int value) {
			this.positiveButtonResId = value;
			return this;
		}

		public Integer getNegativeButtonResId() {
			return negativeButtonResId;
		}

		public DialogParams setNegativeButtonResId(int value) {
			this.negativeButtonResId = value;
			return this;
		}

		/**
		 * cancelable defaults to true and linkable to false when their setters are never called.
		 */
		public boolean isCancelable() {
			return cancelable;
		}

		/**
		 * Unlike the other setters this one returns void, so it has to stand as its own statement
		 * rather than in a chain.
		 */
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public Integer getIconResId() {
			return iconResId;
		}

		public boolean isLinkable() {
			return linkable;
		}

	}

}
