/*
 * Keeps the auto backup settings screen in step with an OnMemoryAutoBackupInfo and sends the
 * screen's clicks to AutoBackupSettingActivity. setInfo, setActivity and the observer callbacks in
 * onFieldChange only OR bits into dirtyFlagsLow and ask for a rebind. executeBindings later takes
 * the flags under the lock and recomputes only the blocks whose masks meet them. Each block that
 * reads the info tests bit 0 (the whole info), its own field bit and bit 14, and records the
 * branch it took as higher bits in its local copy of the flags; later steps test those bits to
 * load only the drawable or text they will use. Clicks pass through numbered OnClickListener
 * wrappers into _internalCallbackOnClick, which calls whatever activity is set at that moment.
 */
package jp.co.milarix.backup.databinding;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.AutoBackupSettingActivity;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.OnMemoryAutoBackupInfo;
import jp.co.milarix.common.StringUtils;

/**
 * Binds the auto backup settings screen to an OnMemoryAutoBackupInfo and forwards clicks to
 * AutoBackupSettingActivity. Pending changes are kept as bits in two long words and applied in
 * executeBindings().
 */
public class AutoBackupSettingBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

	/**
	 * With no included layouts, mapBindings has no nested bindings to create and fills slots only
	 * from tagged views and viewIdIndexes.
	 */
	private static final ViewDataBinding.IncludedLayouts includes = null;
	/**
	 * Maps view ids to binding slots 52 to 59. Those views carry no binding tag, so mapBindings
	 * finds them by id, and the constructor leaves their tags alone.
	 */
	private static final SparseIntArray viewIdIndexes = new SparseIntArray();
	/**
	 * Both words start at -1, marking every bit pending, until resetDirtyFlags at the end of the
	 * constructor replaces them with bit 14 alone. Bits 0 to 14 record real changes. Higher bits
	 * of the low word, and the high word, are only set on the local copies inside executeBindings().
	 */
	private long dirtyFlagsLow = -1;
	private long dirtyFlagsHigh = -1;

	/**
	 * Receives every click. It may stay null, and then clicks are dropped, because each case in
	 * _internalCallbackOnClick checks it first.
	 */
	private AutoBackupSettingActivity activity;
	/**
	 * The only data source for executeBindings. When it is null, every derived value falls back to
	 * the defaults that a null info gives: state type 0, mode 0, no clouds and an empty path.
	 */
	private OnMemoryAutoBackupInfo info;

	/**
	 * executeBindings never writes switchUseAutoBackup, layoutAutoBackupSetting,
	 * layoutUseAutoBackup or the five label fields. They are public so outside code can work with
	 * them directly.
	 */
	public final TextView txtDestinationA;
	public final TextView txtDestinationB;
	public final SwitchCompat switchUseAutoBackup;
	public final ImageView imgAudio;
	public final ImageView imgDocument;
	public final ImageView imgImage;
	public final ImageView imgStandardApp;
	public final ImageView imgUserApp;
	public final ImageView imgVideo;
	public final LinearLayout layoutAutoBackupSetting;
	public final LinearLayout layoutUseAutoBackup;
	private final LinearLayout layoutRowZero;
	private final TextView txtStandardLimit;
	private final ImageButton btnStandardLimitEdit;
	private final LinearLayout layoutStandardLimit;
	private final TextView txtAudioStatus;
	private final ImageButton btnAudioEdit;
	private final LinearLayout layoutAudio;
	private final TextView txtVideoStatus;
	private final ImageButton btnVideoEdit;
	private final LinearLayout layoutVideo;
	private final TextView txtStandardAppStatus;
	private final ImageButton btnStandardAppEdit;
	private final LinearLayout layoutStandardApp;
	private final TextView txtDocumentStatus;
	private final ImageButton btnDocumentEdit;
	private final LinearLayout layoutDocument;
	private final TextView txtBackupDestination;
	private final TextView txtUserAppStatus;
	private final ImageButton btnUserAppEdit;
	private final LinearLayout layoutUserApp;
	private final TextView txtIntervalAndTime;
	private final LinearLayout layoutCompressImage;
	private final TextView txtAutoUploadTarget;
	private final LinearLayout layoutAutoUploadTarget;
	private final TextView txtPasswordStatus;
	private final LinearLayout layoutPassword;
	private final View dividerOne;
	private final TextView txtFilename;
	private final TextView txtUploadInfo;
	private final View dividerTwo;
	private final LinearLayout layoutFilename;
	private final TextView txtWifiConnect;
	private final View dividerThree;
	private final LinearLayout layoutWifiConnect;
	private final TextView txtSaveLimit;
	private final LinearLayout layoutSaveLimit;
	private final TextView txtCompressImage;
	private final LinearLayout layoutBackupDestination;
	private final View dividerFour;
	private final Button btnSave;
	private final TextView txtCloudOne;
	private final TextView txtCloudTwo;
	private final TextView txtCloudCount;
	private final LinearLayout layoutCloudTarget;
	public final TextView txtIntervalLabel;
	public final TextView txtCompressLabel;
	public final TextView txtTimeLabel;
	public final TextView txtLimitLabel;
	public final TextView txtWifiLabel;
	/**
	 * Each wrapper holds this binding and a fixed sourceId. They are built once in the constructor
	 * and attached only when bit 14 is set, so a normal data change never reattaches them.
	 */
	private final android.view.View.OnClickListener videoEditListener;
	private final android.view.View.OnClickListener videoRowListener;
	private final android.view.View.OnClickListener saveLimitRowListener;
	private final android.view.View.OnClickListener audioEditListener;
	private final android.view.View.OnClickListener saveListener;
	private final android.view.View.OnClickListener audioRowListener;
	private final android.view.View.OnClickListener standardLimitEditListener;
	private final android.view.View.OnClickListener standardLimitRowListener;
	private final android.view.View.OnClickListener userAppEditListener;
	private final android.view.View.OnClickListener userAppRowListener;
	private final android.view.View.OnClickListener cloudTargetRowListener;
	private final android.view.View.OnClickListener filenameRowListener;
	private final android.view.View.OnClickListener destinationBListener;
	private final android.view.View.OnClickListener documentRowListener;
	private final android.view.View.OnClickListener destinationAListener;
	private final android.view.View.OnClickListener wifiRowListener;
	private final android.view.View.OnClickListener backupDestinationRowListener;
	private final android.view.View.OnClickListener autoUploadTargetRowListener;
	private final android.view.View.OnClickListener standardAppEditListener;
	private final android.view.View.OnClickListener passwordRowListener;
	private final android.view.View.OnClickListener documentEditListener;
	private final android.view.View.OnClickListener standardAppRowListener;

	static {
		// Slots 52 to 59 follow the 52 tagged views in slots 0 to 51. Together they make the 60
		// slots passed to mapBindings.
		viewIdIndexes.put(R.id.layout_use_auto_backup, 52);
		viewIdIndexes.put(R.id.btn_use_auto_backup, 53);
		viewIdIndexes.put(R.id.layout_auto_backup_setting, 54);
		viewIdIndexes.put(R.id.txt_interval_and_time, 55);
		viewIdIndexes.put(R.id.txt_auto_upload_target, 56);
		viewIdIndexes.put(R.id.txt_wifi_connect, 57);
		viewIdIndexes.put(R.id.txt_save_limit_of_standard_app, 58);
		viewIdIndexes.put(R.id.txt_compress_image_after_backup, 59);
	}

	public AutoBackupSettingBinding(android.databinding.DataBindingComponent bindingComponent, View view) {
		// The 2 is the number of observed local fields: id 0 for the info and id 1 for its upload
		// status, matching the switch in onFieldChange(int, Object, int).
		super(bindingComponent, view, 2);
		// The returned array is indexed by slot. The casts below assume the layout puts a view of
		// the matching type in each slot, or they throw ClassCastException.
		final Object[] bindings = mapBindings(bindingComponent, view, 60, includes, viewIdIndexes);
		this.txtDestinationA = (TextView) bindings[1];
		// Clearing the tag removes the binding marker that mapBindings used to find this view,
		// leaving the tag free for other use.
		this.txtDestinationA.setTag(null);
		this.txtDestinationB = (TextView) bindings[2];
		this.txtDestinationB.setTag(null);
		// Slot 53 comes from viewIdIndexes rather than from a tag, so there is no binding tag to
		// clear.
		this.switchUseAutoBackup = (SwitchCompat) bindings[53];
		this.imgAudio = (ImageView) bindings[22];
		this.imgAudio.setTag(null);
		this.imgDocument = (ImageView) bindings[26];
		this.imgDocument.setTag(null);
		this.imgImage = (ImageView) bindings[14];
		this.imgImage.setTag(null);
		this.imgStandardApp = (ImageView) bindings[10];
		this.imgStandardApp.setTag(null);
		this.imgUserApp = (ImageView) bindings[30];
		this.imgUserApp.setTag(null);
		this.imgVideo = (ImageView) bindings[18];
		this.imgVideo.setTag(null);
		this.layoutAutoBackupSetting = (LinearLayout) bindings[54];
		this.layoutUseAutoBackup = (LinearLayout) bindings[52];
		this.layoutRowZero = (LinearLayout) bindings[0];
		this.layoutRowZero.setTag(null);
		this.txtStandardLimit = (TextView) bindings[11];
		this.txtStandardLimit.setTag(null);
		this.btnStandardLimitEdit = (ImageButton) bindings[12];
		this.btnStandardLimitEdit.setTag(null);
		this.layoutStandardLimit = (LinearLayout) bindings[13];
		this.layoutStandardLimit.setTag(null);
		this.txtAudioStatus = (TextView) bindings[15];
		this.txtAudioStatus.setTag(null);
		this.btnAudioEdit = (ImageButton) bindings[16];
		this.btnAudioEdit.setTag(null);
		this.layoutAudio = (LinearLayout) bindings[17];
		this.layoutAudio.setTag(null);
		this.txtVideoStatus = (TextView) bindings[19];
		this.txtVideoStatus.setTag(null);
		this.btnVideoEdit = (ImageButton) bindings[20];
		this.btnVideoEdit.setTag(null);
		this.layoutVideo = (LinearLayout) bindings[21];
		this.layoutVideo.setTag(null);
		this.txtStandardAppStatus = (TextView) bindings[23];
		this.txtStandardAppStatus.setTag(null);
		this.btnStandardAppEdit = (ImageButton) bindings[24];
		this.btnStandardAppEdit.setTag(null);
		this.layoutStandardApp = (LinearLayout) bindings[25];
		this.layoutStandardApp.setTag(null);
		this.txtDocumentStatus = (TextView) bindings[27];
		this.txtDocumentStatus.setTag(null);
		this.btnDocumentEdit = (ImageButton) bindings[28];
		this.btnDocumentEdit.setTag(null);
		this.layoutDocument = (LinearLayout) bindings[29];
		this.layoutDocument.setTag(null);
		this.txtBackupDestination = (TextView) bindings[3];
		this.txtBackupDestination.setTag(null);
		this.txtUserAppStatus = (TextView) bindings[31];
		this.txtUserAppStatus.setTag(null);
		this.btnUserAppEdit = (ImageButton) bindings[32];
		this.btnUserAppEdit.setTag(null);
		this.layoutUserApp = (LinearLayout) bindings[33];
		this.layoutUserApp.setTag(null);
		this.txtIntervalAndTime = (TextView) bindings[34];
		this.txtIntervalAndTime.setTag(null);
		this.layoutCompressImage = (LinearLayout) bindings[35];
		this.layoutCompressImage.setTag(null);
		this.txtAutoUploadTarget = (TextView) bindings[36];
		this.txtAutoUploadTarget.setTag(null);
		this.layoutAutoUploadTarget = (LinearLayout) bindings[37];
		this.layoutAutoUploadTarget.setTag(null);
		this.txtPasswordStatus = (TextView) bindings[38];
		this.txtPasswordStatus.setTag(null);
		this.layoutPassword = (LinearLayout) bindings[39];
		this.layoutPassword.setTag(null);
		this.dividerOne = (View) bindings[4];
		this.dividerOne.setTag(null);
		this.txtFilename = (TextView) bindings[40];
		this.txtFilename.setTag(null);
		this.txtUploadInfo = (TextView) bindings[41];
		this.txtUploadInfo.setTag(null);
		this.dividerTwo = (View) bindings[42];
		this.dividerTwo.setTag(null);
		this.layoutFilename = (LinearLayout) bindings[43];
		this.layoutFilename.setTag(null);
		this.txtWifiConnect = (TextView) bindings[44];
		this.txtWifiConnect.setTag(null);
		this.dividerThree = (View) bindings[45];
		this.dividerThree.setTag(null);
		this.layoutWifiConnect = (LinearLayout) bindings[46];
		this.layoutWifiConnect.setTag(null);
		this.txtSaveLimit = (TextView) bindings[47];
		this.txtSaveLimit.setTag(null);
		this.layoutSaveLimit = (LinearLayout) bindings[48];
		this.layoutSaveLimit.setTag(null);
		this.txtCompressImage = (TextView) bindings[49];
		this.txtCompressImage.setTag(null);
		this.layoutBackupDestination = (LinearLayout) bindings[5];
		this.layoutBackupDestination.setTag(null);
		this.dividerFour = (View) bindings[50];
		this.dividerFour.setTag(null);
		this.btnSave = (Button) bindings[51];
		this.btnSave.setTag(null);
		this.txtCloudOne = (TextView) bindings[6];
		this.txtCloudOne.setTag(null);
		this.txtCloudTwo = (TextView) bindings[7];
		this.txtCloudTwo.setTag(null);
		this.txtCloudCount = (TextView) bindings[8];
		this.txtCloudCount.setTag(null);
		this.layoutCloudTarget = (LinearLayout) bindings[9];
		this.layoutCloudTarget.setTag(null);
		// These labels are located by id, like the switch, and none of their tags are cleared for
		// the same reason.
		this.txtIntervalLabel = (TextView) bindings[56];
		this.txtCompressLabel = (TextView) bindings[59];
		this.txtTimeLabel = (TextView) bindings[55];
		this.txtLimitLabel = (TextView) bindings[58];
		this.txtWifiLabel = (TextView) bindings[57];
		// Links the root view to this binding so the binding can later be retrieved from the view.
		setRootTag(view);
		// The number given to each listener is the sourceId that _internalCallbackOnClick(int, View) switches on.
		// Changing one means changing the matching case there too.
		this.videoEditListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 9);
		this.videoRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 10);
		this.saveLimitRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 21);
		this.audioEditListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 7);
		this.saveListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 22);
		this.audioRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 8);
		this.standardLimitEditListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
		this.standardLimitRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 6);
		this.userAppEditListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 15);
		this.userAppRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 16);
		this.cloudTargetRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
		this.filenameRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 19);
		this.destinationBListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
		this.documentRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 14);
		this.destinationAListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
		this.wifiRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 20);
		this.backupDestinationRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
		this.autoUploadTargetRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 17);
		this.standardAppEditListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 11);
		this.passwordRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 18);
		this.documentEditListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 13);
		this.standardAppRowListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 12);
		// Runs last, once every view and listener field is assigned. The first executeBindings,
		// with bit 14 set, attaches the listeners and computes every info-derived block, even
		// while info is still null.
		invalidateAll();
	}

	/**
	 * Bit 14 is the "bind everything" flag. Every mask in executeBindings() includes 0x4000, and the listeners
	 * and fixed labels are set only when it is on, so they are written once per reset rather than
	 * on each change.
	 */
	public void invalidateAll() {
		synchronized (this) {
			// Bit 14 alone is enough to refresh everything. Every mask that reads the info (0x4009
			// through 0x6003) contains 0x4000, and the listener block tests that bit by itself.
			dirtyFlagsLow = 1l << 14;
			dirtyFlagsHigh = 0;
		}
		// Only schedules executeBindings. Views change when the rebind runs, not during this call.
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// True from construction until the first executeBindings, because invalidateAll leaves
			// bit 14 set.
			return !(dirtyFlagsLow == 0 && dirtyFlagsHigh == 0);
		}
	}

	/**
	 * Only bit 2 is set, and no value in executeBindings() depends on it. The new activity takes effect on the
	 * next click, because _internalCallbackOnClick(int, View) reads the field at that moment.
	 */
	public void setActivity(AutoBackupSettingActivity activity) {
		this.activity = activity;
		synchronized (this) {
			dirtyFlagsLow |= 1L << 2;
		}
		// Property id 2 matches the id that setVariable routes to this setter, so observers of
		// this binding see the same id either way.
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	public void setInfo(OnMemoryAutoBackupInfo info) {
		// Moves the observer from any previous info to the new one, so only the current object's
		// property changes arrive as localFieldId 0. Passing null only removes the old
		// registration.
		updateRegistration(0, info);
		this.info = info;
		synchronized (this) {
			// Bit 0 appears in every per-field mask in executeBindings, so a new info refreshes
			// every info-derived view. It does not rerun the listener block, which needs bit 14.
			dirtyFlagsLow |= 1L << 0;
		}
		// Id 59 is the same variable id that setVariable accepts for the info.
		notifyPropertyChanged(59);
		super.requestRebind();
	}
	
	public OnMemoryAutoBackupInfo getInfo() {
		return info;
	}
	
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// The id is the slot given to updateRegistration: 0 for the info, 1 for the upload config
		// found inside it. Any other id returns false, and nothing is rebound.
		switch (localFieldId) {
		case 0:
			return onChangeInfo((OnMemoryAutoBackupInfo) object, fieldId);
		case 1:
			return onChangeUploadStatus((AutoUploadUtil2.AutoUploadConfig) object, fieldId);
		}
		return false;
	}

	/**
	 * Turns a changed property id of the info into one dirty bit. Returning true makes the
	 * framework request a rebind. Example: fieldId 45 sets bit 6, and of the masks only 0x4041
	 * (the image block) and those with bit 6 react, so only the image icon and its status colour
	 * are redone.
	 */
	private boolean onChangeInfo(OnMemoryAutoBackupInfo object, int fieldId) {
		// Field id 0 signals a change to the whole object, so it sets bit 0, the bit that every
		// per-field mask shares.
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 0;
			}
			return true;
		} else if (fieldId == 81) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 3;
			}
			return true;
		} else if (fieldId == 20) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 4;
			}
			return true;
		} else if (fieldId == 79) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 5;
			}
			return true;
		} else if (fieldId == 45) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 6;
			}
			return true;
		} else if (fieldId == 91) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 7;
			}
			return true;
		} else if (fieldId == 6) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 8;
			}
			return true;
		} else if (fieldId == 25) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 9;
			}
			return true;
		} else if (fieldId == 89) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 10;
			}
			return true;
		} else if (fieldId == 9) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 1;
			}
			return true;
		} else if (fieldId == 65) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 11;
			}
			return true;
		} else if (fieldId == 26) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 12;
			}
			return true;
		}
		// Properties not listed here do not affect this screen, and returning false avoids a
		// rebind.
		return false;
	}

	/**
	 * Reports changes of the nested config registered under slot 1. Both ids it handles lead only
	 * to the 0x6003 block.
	 */
	private boolean onChangeUploadStatus(AutoUploadUtil2.AutoUploadConfig object, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 1;
			}
			return true;
		} else if (fieldId == 7) {
			synchronized (this) {
				dirtyFlagsLow |= 1L << 13;
			}
			return true;
		}
		return false;
	}

	/**
	 * Applies the pending changes of the bound info to the views.
	 * A selection state value of 1 means nothing is selected, 2 means it is partly selected.
	 */
	@Override
	protected void executeBindings() {
		long dirtyFlagsHigh;
		long dirtyFlagsLow;
		synchronized (this) {
			// The fields are read and zeroed together under the lock. A change that arrives while
			// the views are being written sets fresh bits, makes hasPendingBindings true again and
			// leads to another pass, so it is not lost.
			dirtyFlagsLow = this.dirtyFlagsLow;
			this.dirtyFlagsLow = 0L;
			dirtyFlagsHigh = this.dirtyFlagsHigh;
			this.dirtyFlagsHigh = 0L;
		}

		// Reading the fields once means the whole pass works on one info and one activity, even if
		// a setter runs meanwhile.
		final AutoBackupSettingActivity activity = this.activity;
		final OnMemoryAutoBackupInfo info = this.info;
		// Never reassigned. It is the document drawable used when the document block is not dirty.
		Drawable drawable = null;
		List<CloudInfo> cloudTargets;
		Boolean autoUploadEnabled;
		String destinationText;
		String passwordText;
		String fileName;
		String otherCloudCountText;
		int imageState;
		int audioState;
		int standardAppState;
		int documentState;
		int videoState;
		int hasSecondCloud;
		int imageOff;
		int userAppState;
		int userAppOff;
		int hasFirstCloud;
		int standardAppOff;
		int uploadStatusMissing;
		int videoOff;
		int audioOff;
		int documentOff;
		boolean sdSelectable;
		int sdTextColor;
		int cloudTextColor;
		int audioTextColor;
		int documentTextColor;
		int imageTextColor;
		int standardAppTextColor;
		int userAppTextColor;
		int videoTextColor;
		int firstCloudVisibility;
		int secondCloudVisibility;
		int otherCloudCountVisibility;
		boolean cloudSelectable;
		int sdVisibility;
		int cloudVisibility;
		int compressImageVisibility;

		// 0x7ffb covers bits 0 to 14 except bit 2. A call to setActivity alone therefore skips
		// every computation, and the defaults in the else branch are never written, because each
		// write below is guarded by a mask within these bits.
		if ((dirtyFlagsLow & 0x7ffbL) != 0L) {
			// 0x5001 is bit 0, bit 12 (info field 26) and bit 14. When info is null the name stays
			// null.
			if ((dirtyFlagsLow & 0x5001L) != 0L && info != null) {
				fileName = info.getName();
			} else {
				fileName = null;
			}

			// 0x4801 is bit 0, bit 11 (info field 65) and bit 14. The status depends only on
			// whether info.getPath() is null or empty, so a null info shows the not-input label.
			long passwordDirty = dirtyFlagsLow & 0x4801L;
			if (passwordDirty != 0L) {
				boolean passwordEmpty = TextUtils.isEmpty(info != null ? info.getPath() : null);
				if (passwordDirty != 0L) {
					dirtyFlagsLow = passwordEmpty ? dirtyFlagsLow | 0x400000000000000L : dirtyFlagsLow | 0x200000000000000L;
				}
				Resources resources;
				int statusResId;
				if (passwordEmpty) {
					resources = txtPasswordStatus.getResources();
					statusResId = R.string.label_password_not_input;
				} else {
					resources = txtPasswordStatus.getResources();
					statusResId = R.string.label_password_already_input;
				}
				String passwordStatus = resources.getString(statusResId);
				// Built as three resource strings: the restore password word, the item separator,
				// then the status label.
				passwordText = txtPasswordStatus.getResources().getString(R.string.word_restore_passwd)
						+ txtPasswordStatus.getResources().getString(R.string.word_separator_backup_item_info)
						+ passwordStatus;
			} else {
				passwordText = null;
			}

			// 0x4041 is bit 0, bit 6 (info field 45) and bit 14. The image row reads getState2.
			long imageDirty = dirtyFlagsLow & 0x4041L;
			int userAppColorResId = R.color.text_dark_disabled;
			if (imageDirty != 0L) {
				BackupDataSelectState imageSelectState;
				if (info != null) {
					imageSelectState = info.getState2();
				} else {
					imageSelectState = null;
				}
				// A missing state counts as type 0. That is neither off (1) nor part (2), so the
				// row shows the on icon and the normal colour.
				if (imageSelectState != null) {
					imageState = imageSelectState.getType();
				} else {
					imageState = 0;
				}
				if (imageState == 1) {
					imageOff = 1;
				} else {
					imageOff = 0;
				}
				if (imageDirty != 0L) {
					// Bit 0x80000 is set only when the row is not off. The image block after the
					// main section tests it, so the part or on drawable is loaded only when it
					// will be shown, and the off drawable is loaded only in the other case.
					if (imageOff != 0) {
						dirtyFlagsLow |= 0x100000L;
						dirtyFlagsHigh |= 0x10000L;
					} else {
						dirtyFlagsLow |= 0x80000L;
						dirtyFlagsHigh |= 0x8000L;
					}
				}
				if (imageOff != 0) {
					imageTextColor = getColorFromResource(txtAudioStatus, R.color.text_dark_disabled);
				} else {
					imageTextColor = getColorFromResource(txtAudioStatus, R.color.backup_text_color);
				}
			} else {
				imageState = 0;
				imageOff = 0;
				imageTextColor = 0;
			}

			// 0x4401 is bit 0, bit 10 (info field 89) and bit 14. The user app row reads
			// getState6.
			long userAppDirty = dirtyFlagsLow & 0x4401L;
			if (userAppDirty != 0L) {
				BackupDataSelectState userAppSelectState;
				if (info != null) {
					userAppSelectState = info.getState6();
				} else {
					userAppSelectState = null;
				}
				if (userAppSelectState != null) {
					userAppState = userAppSelectState.getType();
				} else {
					userAppState = 0;
				}
				if (userAppState == 1) {
					userAppOff = 1;
				} else {
					userAppOff = 0;
				}
				if (userAppDirty != 0L) {
					// 0x200000000000 marks "not off". It gates the part or on drawable lookup for
					// the user app icon after the main section.
					dirtyFlagsLow = userAppOff != 0 ? dirtyFlagsLow | 0x400000000000L | 0x4000000000000L
							: dirtyFlagsLow | 0x200000000000L | 0x2000000000000L;
				}
				TextView statusView;
				if (userAppOff != 0) {
					statusView = txtUserAppStatus;
				} else {
					statusView = txtUserAppStatus;
					userAppColorResId = R.color.backup_text_color;
				}
				userAppTextColor = getColorFromResource(statusView, userAppColorResId);
			} else {
				userAppTextColor = 0;
				userAppState = 0;
				userAppOff = 0;
			}

			// 0x6003 is bit 0, bit 1, bit 13 and bit 14. That covers a new info, info field 9, and
			// config field 0 or 7.
			long uploadStatusDirty = dirtyFlagsLow & 0x6003L;
			if (uploadStatusDirty != 0L) {
				AutoUploadUtil2.AutoUploadConfig uploadStatus;
				if (info != null) {
					uploadStatus = info.getClientState();
				} else {
					uploadStatus = null;
				}
				// Moves the slot 1 observer to whichever config the info now holds. Passing null
				// drops the old one. Later changes inside that config then come back through
				// onFieldChange with localFieldId 1.
				updateRegistration(1, uploadStatus);
				if (uploadStatus != null) {
					autoUploadEnabled = uploadStatus.getAutoUpload();
				} else {
					autoUploadEnabled = null;
				}
				// A null flag and a null config both count as missing. That sets 0x10000000, and
				// the missing case hides the compress row below. Otherwise 0x8000000 is set, which
				// enables the visibility computed from the flag.
				if (autoUploadEnabled == null) {
					uploadStatusMissing = 1;
				} else {
					uploadStatusMissing = 0;
				}
				if (uploadStatusDirty != 0L) {
					if (uploadStatusMissing != 0) {
						dirtyFlagsLow |= 0x10000000L;
					} else {
						dirtyFlagsLow |= 0x8000000L;
					}
				}
			} else {
				autoUploadEnabled = null;
				uploadStatusMissing = 0;
			}

			// 0x4011 is bit 0, bit 4 (info field 20) and bit 14. A null info or a null list counts
			// as zero clouds.
			long cloudTargetsDirty = dirtyFlagsLow & 0x4011L;
			if (cloudTargetsDirty != 0L) {
				if (info != null) {
					cloudTargets = info.getClouds();
				} else {
					cloudTargets = null;
				}
				int cloudTargetsSize;
				if (cloudTargets != null) {
					cloudTargetsSize = cloudTargets.size();
				} else {
					cloudTargetsSize = 0;
				}
				// Example: with 3 clouds, the first and second names show and the count row shows
				// 3 - 2 = 1. With 1 cloud, only the first shows. With 0 clouds, all three rows are
				// GONE.
				if (1 < cloudTargetsSize) {
					hasSecondCloud = 1;
				} else {
					hasSecondCloud = 0;
				}
				// This is negative for 0 or 1 cloud. The count text is still formatted but stays
				// hidden, because hasOtherClouds is then 0.
				int otherCloudCount = cloudTargetsSize - 2;
				if (cloudTargetsSize > 0) {
					hasFirstCloud = 1;
				} else {
					hasFirstCloud = 0;
				}
				int hasOtherClouds;
				if (2 < cloudTargetsSize) {
					hasOtherClouds = 1;
				} else {
					hasOtherClouds = 0;
				}
				if (cloudTargetsDirty != 0L) {
					// 0x40000 gates building the second name and 0x4000000000 gates the first, so
					// CloudInfo entries are read only for rows that will be visible.
					if (hasSecondCloud != 0) {
						dirtyFlagsLow = dirtyFlagsLow | 0x40000L | 0x40000000L;
					} else {
						dirtyFlagsLow = dirtyFlagsLow | 0x20000L | 0x20000000L;
					}
				}
				if ((dirtyFlagsLow & 0x4011L) != 0L) {
					if (hasFirstCloud != 0) {
						dirtyFlagsLow = dirtyFlagsLow | 0x1000000L | 0x4000000000L;
					} else {
						dirtyFlagsLow = dirtyFlagsLow | 0x800000L | 0x2000000000L;
					}
				}
				if ((dirtyFlagsLow & 0x4011L) != 0L) {
					dirtyFlagsHigh = hasOtherClouds != 0 ? dirtyFlagsHigh | 0x400L : dirtyFlagsHigh | 0x200L;
				}
				secondCloudVisibility = hasSecondCloud != 0 ? View.VISIBLE : View.GONE;
				// The count is passed as the single format argument of label_other_cloud_count.
				otherCloudCountText = txtCloudCount.getResources()
						.getString(R.string.label_other_cloud_count, Integer.valueOf(otherCloudCount));
				if (hasFirstCloud != 0) {
					firstCloudVisibility = View.VISIBLE;
				} else {
					firstCloudVisibility = View.GONE;
				}
				if (hasOtherClouds != 0) {
					otherCloudCountVisibility = View.VISIBLE;
				} else {
					otherCloudCountVisibility = View.GONE;
				}
			} else {
				otherCloudCountText = null;
				cloudTargets = null;
				firstCloudVisibility = 0;
				otherCloudCountVisibility = 0;
				hasSecondCloud = 0;
				hasFirstCloud = 0;
				secondCloudVisibility = 0;
			}

			// 0x4009 is bit 0, bit 3 (info field 81) and bit 14. getMode picks the destination,
			// and a null info gives mode 0.
			long destinationDirty = dirtyFlagsLow & 0x4009L;
			if (destinationDirty != 0L) {
				int backupDestination;
				if (info != null) {
					backupDestination = info.getMode();
				} else {
					backupDestination = 0;
				}
				int isCloud;
				// Mode 14 selects the cloud layout and mode 1 the SD layout. Any other mode, 0
				// included, hides both sets of rows and leaves both destination texts enabled.
				if (backupDestination == 14) {
					isCloud = 1;
				} else {
					isCloud = 0;
				}
				int isSdCard;
				if (backupDestination == 1) {
					isSdCard = 1;
				} else {
					isSdCard = 0;
				}
				// These flags go to setEnabled on txtDestinationA and txtDestinationB. The text
				// for the destination already chosen is disabled, and the other stays clickable.
				if (backupDestination != 14) {
					cloudSelectable = true;
				} else {
					cloudSelectable = false;
				}
				if (backupDestination != 1) {
					sdSelectable = true;
				} else {
					sdSelectable = false;
				}
				if (destinationDirty != 0L) {
					if (isCloud != 0) {
						dirtyFlagsLow = dirtyFlagsLow | 0x400000000L | 0x100000000000L;
						dirtyFlagsHigh |= 1L;
					} else {
						dirtyFlagsLow = dirtyFlagsLow | 0x200000000L | 0x80000000000L | 0x8000000000000000L;
					}
				}
				if ((dirtyFlagsLow & 0x4009L) != 0L) {
					if (isSdCard != 0) {
						dirtyFlagsLow |= 0x1000000000L;
					} else {
						dirtyFlagsLow |= 0x800000000L;
					}
				}
				if ((dirtyFlagsLow & 0x4009L) != 0L) {
					if (cloudSelectable) {
						dirtyFlagsLow |= 0x1000000000000000L;
					} else {
						dirtyFlagsLow |= 0x800000000000000L;
					}
				}
				if ((dirtyFlagsLow & 0x4009L) != 0L) {
					if (sdSelectable) {
						dirtyFlagsLow |= 0x10000000000000L;
					} else {
						dirtyFlagsLow |= 0x8000000000000L;
					}
				}
				Resources resources;
				int destinationResId;
				if (isCloud != 0) {
					resources = txtBackupDestination.getResources();
					destinationResId = R.string.label_backup_to_below_cloud;
				} else {
					resources = txtBackupDestination.getResources();
					destinationResId = R.string.label_backup_to_sd;
				}
				destinationText = resources.getString(destinationResId);
				int compressImageAvailable;
				// The compress row and its divider need both a cloud destination and API 19 or
				// higher. In SD mode they stay GONE on every API level.
				if (isCloud != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					compressImageAvailable = 1;
				} else {
					compressImageAvailable = 0;
				}
				if (isCloud != 0) {
					cloudVisibility = View.VISIBLE;
				} else {
					cloudVisibility = View.GONE;
				}
				if (isSdCard != 0) {
					sdVisibility = View.VISIBLE;
				} else {
					sdVisibility = View.GONE;
				}
				if (cloudSelectable) {
					cloudTextColor = getColorFromResource(txtDestinationA, R.color.text_dark_disabled);
				} else {
					cloudTextColor = getColorFromResource(txtDestinationA, R.color.backup_text_color);
				}
				if (sdSelectable) {
					sdTextColor = getColorFromResource(txtDestinationB, R.color.text_dark_disabled);
				} else {
					sdTextColor = getColorFromResource(txtDestinationB, R.color.backup_text_color);
				}
				if ((dirtyFlagsLow & 0x4009L) != 0L) {
					if (compressImageAvailable != 0) {
						dirtyFlagsLow |= 0x4000000000000000L;
					} else {
						dirtyFlagsLow |= 0x2000000000000000L;
					}
				}
				if (compressImageAvailable != 0) {
					compressImageVisibility = View.VISIBLE;
				} else {
					compressImageVisibility = View.GONE;
				}
			} else {
				destinationText = null;
				sdTextColor = 0;
				cloudTextColor = 0;
				compressImageVisibility = 0;
				sdVisibility = 0;
				cloudSelectable = false;
				cloudVisibility = 0;
				sdSelectable = false;
			}

			// 0x4081 is bit 0, bit 7 (info field 91) and bit 14. The video row reads getState3 and
			// marks 0x2000000 when not off.
			long videoDirty = dirtyFlagsLow & 0x4081L;
			if (videoDirty != 0L) {
				BackupDataSelectState videoSelectState;
				if (info != null) {
					videoSelectState = info.getState3();
				} else {
					videoSelectState = null;
				}
				if (videoSelectState != null) {
					videoState = videoSelectState.getType();
				} else {
					videoState = 0;
				}
				if (videoState == 1) {
					videoOff = 1;
				} else {
					videoOff = 0;
				}
				if (videoDirty != 0L) {
					if (videoOff != 0) {
						dirtyFlagsLow |= 0x4000000L;
						dirtyFlagsHigh |= 4L;
					} else {
						dirtyFlagsLow |= 0x2000000L;
						dirtyFlagsHigh |= 2L;
					}
				}
				TextView statusView;
				int colorResId;
				if (videoOff != 0) {
					statusView = txtVideoStatus;
					colorResId = R.color.text_dark_disabled;
				} else {
					statusView = txtVideoStatus;
					colorResId = R.color.backup_text_color;
				}
				videoTextColor = getColorFromResource(statusView, colorResId);
			} else {
				videoTextColor = 0;
				videoState = 0;
				videoOff = 0;
			}

			// 0x4101 is bit 0, bit 8 (info field 6) and bit 14. The audio row reads getState4 and
			// marks 0x80000000 when not off.
			long audioDirty = dirtyFlagsLow & 0x4101L;
			if (audioDirty != 0L) {
				BackupDataSelectState audioSelectState;
				if (info != null) {
					audioSelectState = info.getState4();
				} else {
					audioSelectState = null;
				}
				if (audioSelectState != null) {
					audioState = audioSelectState.getType();
				} else {
					audioState = 0;
				}
				if (audioState == 1) {
					audioOff = 1;
				} else {
					audioOff = 0;
				}
				if (audioDirty != 0L) {
					if (audioOff != 0) {
						dirtyFlagsLow |= 0x100000000L;
						dirtyFlagsHigh |= 0x4000L;
					} else {
						dirtyFlagsLow |= 0x80000000L;
						dirtyFlagsHigh |= 0x2000L;
					}
				}
				TextView statusView;
				int colorResId;
				if (audioOff != 0) {
					statusView = txtStandardAppStatus;
					colorResId = R.color.text_dark_disabled;
				} else {
					statusView = txtStandardAppStatus;
					colorResId = R.color.backup_text_color;
				}
				audioTextColor = getColorFromResource(statusView, colorResId);
			} else {
				audioTextColor = 0;
				audioOff = 0;
				audioState = 0;
			}

			// 0x4021 is bit 0, bit 5 (info field 79) and bit 14. This row reads getState1 and
			// marks 0x20000000000000 when not off.
			long standardAppDirty = dirtyFlagsLow & 0x4021L;
			if (standardAppDirty != 0L) {
				BackupDataSelectState standardAppSelectState;
				if (info != null) {
					standardAppSelectState = info.getState1();
				} else {
					standardAppSelectState = null;
				}
				if (standardAppSelectState != null) {
					standardAppState = standardAppSelectState.getType();
				} else {
					standardAppState = 0;
				}
				if (standardAppState == 1) {
					standardAppOff = 1;
				} else {
					standardAppOff = 0;
				}
				if (standardAppDirty != 0L) {
					if (standardAppOff != 0) {
						dirtyFlagsLow |= 0x40000000000000L;
						dirtyFlagsHigh |= 0x40L;
					} else {
						dirtyFlagsLow |= 0x20000000000000L;
						dirtyFlagsHigh |= 0x20L;
					}
				}
				TextView statusView;
				int colorResId;
				if (standardAppOff != 0) {
					statusView = this.txtStandardLimit;
					colorResId = R.color.text_dark_disabled;
				} else {
					statusView = this.txtStandardLimit;
					colorResId = R.color.backup_text_color;
				}
				standardAppTextColor = getColorFromResource(statusView, colorResId);
			} else {
				standardAppState = 0;
				standardAppOff = 0;
				standardAppTextColor = 0;
			}

			// 0x4201 is bit 0, bit 9 (info field 25) and bit 14. The document row reads getState5.
			long documentDirty = dirtyFlagsLow & 0x4201L;
			if (documentDirty != 0L) {
				BackupDataSelectState documentSelectState;
				if (info != null) {
					documentSelectState = info.getState5();
				} else {
					documentSelectState = null;
				}
				if (documentSelectState != null) {
					documentState = documentSelectState.getType();
				} else {
					documentState = 0;
				}
				if (documentState == 1) {
					documentOff = 1;
				} else {
					documentOff = 0;
				}
				if (documentDirty != 0L) {
					// The document row keeps its "not off" marker in the high word as 8L, and that
					// is what gates its part or on drawable below.
					dirtyFlagsHigh = documentOff != 0 ? dirtyFlagsHigh | 0x10L | 0x100L : dirtyFlagsHigh | 8L | 0x80L;
				}
				if (documentOff != 0) {
					documentTextColor = getColorFromResource(txtDocumentStatus, R.color.text_dark_disabled);
				} else {
					documentTextColor = getColorFromResource(txtDocumentStatus, R.color.backup_text_color);
				}
			} else {
				documentState = 0;
				documentOff = 0;
				documentTextColor = 0;
			}
		} else {
			// Reached only when the pass was triggered by bit 2 alone. These defaults just satisfy
			// definite assignment and never reach a view.
			cloudTargets = null;
			autoUploadEnabled = null;
			destinationText = null;
			passwordText = null;
			fileName = null;
			otherCloudCountText = null;
			imageState = 0;
			audioState = 0;
			standardAppState = 0;
			documentState = 0;
			videoState = 0;
			hasSecondCloud = 0;
			imageOff = 0;
			cloudSelectable = false;
			userAppState = 0;
			userAppOff = 0;
			hasFirstCloud = 0;
			standardAppOff = 0;
			uploadStatusMissing = 0;
			videoOff = 0;
			audioOff = 0;
			documentOff = 0;
			sdSelectable = false;
			sdTextColor = 0;
			sdVisibility = 0;
			cloudTextColor = 0;
			compressImageVisibility = 0;
			cloudVisibility = 0;
			audioTextColor = 0;
			documentTextColor = 0;
			imageTextColor = 0;
			standardAppTextColor = 0;
			userAppTextColor = 0;
			videoTextColor = 0;
			firstCloudVisibility = 0;
			secondCloudVisibility = 0;
			otherCloudCountVisibility = 0;
		}

		// Loads the image row's part or on drawable only when the row was computed and found not
		// off.
		long imageOnDirty = dirtyFlagsLow & 0x80000L;
		Drawable imageOnDrawable;
		if (imageOnDirty != 0L) {
			int imagePart;
			// Type 2 shows the part icon. Any other type that is not off, including 0 from a
			// missing state, shows the on icon.
			if (imageState == 2) {
				imagePart = 1;
			} else {
				imagePart = 0;
			}
			if (imageOnDirty != 0L) {
				dirtyFlagsLow = imagePart != 0 ? dirtyFlagsLow | 0x100000000000000L : dirtyFlagsLow | 0x80000000000000L;
			}
			ImageView imageView;
			int drawableResId;
			if (imagePart != 0) {
				imageView = imgImage;
				drawableResId = R.drawable.backup_image_part;
			} else {
				imageView = imgImage;
				drawableResId = R.drawable.backup_image_on;
			}
			imageOnDrawable = getDrawableFromResource(imageView, drawableResId);
		} else {
			imageOnDrawable = null;
		}

		long audioOnDirty = dirtyFlagsLow & 0x80000000L;
		Drawable audioDrawable;
		if (audioOnDirty != 0L) {
			int audioPart;
			if (audioState == 2) {
				audioPart = 1;
			} else {
				audioPart = 0;
			}
			if (audioOnDirty != 0L) {
				dirtyFlagsLow = audioPart != 0 ? dirtyFlagsLow | 0x1000000000000L : dirtyFlagsLow | 0x800000000000L;
			}
			ImageView imageView;
			int drawableResId;
			if (audioPart != 0) {
				imageView = this.imgAudio;
				drawableResId = R.drawable.backup_audio_part;
			} else {
				imageView = this.imgAudio;
				drawableResId = R.drawable.backup_audio_on;
			}
			audioDrawable = getDrawableFromResource(imageView, drawableResId);
		} else {
			audioDrawable = null;
		}

		long videoOnDirty = dirtyFlagsLow & 0x2000000L;
		Drawable videoOnDrawable;
		if (videoOnDirty != 0L) {
			int videoPart;
			if (videoState == 2) {
				videoPart = 1;
			} else {
				videoPart = 0;
			}
			if (videoOnDirty != 0L) {
				dirtyFlagsLow = videoPart != 0 ? dirtyFlagsLow | 0x40000000000L : dirtyFlagsLow | 0x20000000000L;
			}
			ImageView imageView;
			int drawableResId;
			if (videoPart != 0) {
				imageView = imgVideo;
				drawableResId = R.drawable.backup_video_part;
			} else {
				imageView = imgVideo;
				drawableResId = R.drawable.backup_video_on;
			}
			videoOnDrawable = getDrawableFromResource(imageView, drawableResId);
		} else {
			videoOnDrawable = null;
		}

		String firstCloudText;
		// Runs only when at least one cloud exists. The text is the storage type label for the
		// first entry, a colon, then its account name.
		if ((dirtyFlagsLow & 0x4000000000L) != 0L) {
			CloudInfo cloudInfo;
			if (cloudTargets != null) {
				cloudInfo = getFromList(cloudTargets, 0);
			} else {
				cloudInfo = null;
			}
			String accountName;
			String cloudType;
			if (cloudInfo != null) {
				cloudType = cloudInfo.getCloudType();
				accountName = cloudInfo.getAccountName();
			} else {
				accountName = null;
				cloudType = null;
			}
			// The root view's context supplies resources for the label. cloudType may be null here
			// when the entry is null.
			String cloudName = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudType, true);
			String account = StringUtils.nullToEmpty(accountName);
			String prefix = cloudName + ":";
			firstCloudText = prefix + account;
		} else {
			firstCloudText = null;
		}

		long userAppOnDirty = dirtyFlagsLow & 0x200000000000L;
		Drawable userAppOnDrawable;
		if (userAppOnDirty != 0L) {
			int userAppPart;
			if (userAppState == 2) {
				userAppPart = 1;
			} else {
				userAppPart = 0;
			}
			if (userAppOnDirty != 0L) {
				dirtyFlagsLow = userAppPart != 0 ? dirtyFlagsLow | 0x10000L : dirtyFlagsLow | 0x8000L;
			}
			ImageView imageView;
			int drawableResId;
			if (userAppPart != 0) {
				imageView = imgUserApp;
				drawableResId = R.drawable.backup_user_app_part;
			} else {
				imageView = imgUserApp;
				drawableResId = R.drawable.backup_user_app_on;
			}
			userAppOnDrawable = getDrawableFromResource(imageView, drawableResId);
		} else {
			userAppOnDrawable = null;
		}

		String secondCloudText;
		// Same format as the first name, built from entry 1. It runs only when the list has two or
		// more clouds.
		if ((dirtyFlagsLow & 0x40000L) != 0L) {
			CloudInfo cloudInfo;
			if (cloudTargets != null) {
				cloudInfo = getFromList(cloudTargets, 1);
			} else {
				cloudInfo = null;
			}
			String cloudType;
			String accountName;
			if (cloudInfo != null) {
				accountName = cloudInfo.getAccountName();
				cloudType = cloudInfo.getCloudType();
			} else {
				cloudType = null;
				accountName = null;
			}
			String account = StringUtils.nullToEmpty(accountName);
			Context context = getRoot().getContext();
			String prefix = MultiCloudUtil2.getStorageTypeLabel(context, cloudType, true) + ":";
			secondCloudText = prefix + account;
		} else {
			secondCloudText = null;
		}

		long standardAppOnDirty = dirtyFlagsLow & 0x20000000000000L;
		Drawable standardAppDrawable;
		if (standardAppOnDirty != 0L) {
			int standardAppPart;
			if (standardAppState == 2) {
				standardAppPart = 1;
			} else {
				standardAppPart = 0;
			}
			if (standardAppOnDirty != 0L) {
				dirtyFlagsLow = standardAppPart != 0 ? dirtyFlagsLow | 0x10000000000L : dirtyFlagsLow | 0x8000000000L;
			}
			ImageView imageView;
			int drawableResId;
			if (standardAppPart != 0) {
				imageView = imgStandardApp;
				drawableResId = R.drawable.backup_standard_app_part;
			} else {
				imageView = imgStandardApp;
				drawableResId = R.drawable.backup_standard_app_on;
			}
			standardAppDrawable = getDrawableFromResource(imageView, drawableResId);
		} else {
			standardAppDrawable = null;
		}

		Drawable documentOnDrawable;
		// Document follows the same part or on choice as the other rows, but tests state 2
		// directly.
		if ((dirtyFlagsHigh & 8L) != 0L) {
			ImageView imageView;
			int drawableResId;
			if (documentState == 2) {
				imageView = imgDocument;
				drawableResId = R.drawable.backup_document_part;
			} else {
				imageView = imgDocument;
				drawableResId = R.drawable.backup_document_on;
			}
			documentOnDrawable = getDrawableFromResource(imageView, drawableResId);
		} else {
			documentOnDrawable = null;
		}

		// Runs only when the config and its flag were present. Then VISIBLE follows the flag: true
		// shows the compress row, false hides it.
		long uploadStatusPresentDirty = dirtyFlagsLow & 0x8000000L;
		int autoUploadVisibility;
		if (uploadStatusPresentDirty != 0L) {
			// safeUnbox turns a null Boolean into false, so this can never throw during unboxing.
			boolean enabled = ViewDataBinding.safeUnbox(autoUploadEnabled);
			if (uploadStatusPresentDirty != 0L) {
				dirtyFlagsLow = enabled ? dirtyFlagsLow | 0x400000L : dirtyFlagsLow | 0x200000L;
			}
			autoUploadVisibility = enabled ? View.VISIBLE : View.GONE;
		} else {
			autoUploadVisibility = 0;
		}

		// Rows for clouds that are not present get an empty string rather than null, so a name
		// left from a longer list is cleared even while the row is hidden.
		long cloudTargetsDirty = dirtyFlagsLow & 0x4011L;
		if (cloudTargetsDirty != 0L) {
			if (hasSecondCloud == 0) {
				secondCloudText = "";
			}
			if (hasFirstCloud == 0) {
				firstCloudText = "";
			}
		} else {
			firstCloudText = null;
			secondCloudText = null;
		}

		// The final icon is the off drawable for type 1, otherwise the part or on drawable loaded
		// above. It is null when the block was not dirty, and then it is not written.
		long imageDirty = dirtyFlagsLow & 0x4041L;
		Drawable imageDrawable = imageDirty != 0L
				? imageOff != 0 ? getDrawableFromResource(imgImage, R.drawable.backup_image_off) : imageOnDrawable : null;
		long videoDirty = dirtyFlagsLow & 0x4081L;
		Drawable videoDrawable = videoDirty != 0L
				? videoOff != 0 ? getDrawableFromResource(imgVideo, R.drawable.backup_video_off) : videoOnDrawable : null;
		// A missing config forces GONE over the earlier default of 0, which equals VISIBLE.
		// Outside this mask the value is unused.
		long uploadStatusDirty = dirtyFlagsLow & 0x6003L;
		if (uploadStatusDirty != 0L) {
			if (uploadStatusMissing != 0) {
				autoUploadVisibility = View.GONE;
			}
		} else {
			autoUploadVisibility = 0;
		}
		// audioDrawable already holds the part or on icon from above. It is replaced only when the
		// row is off.
		long audioDirty = dirtyFlagsLow & 0x4101L;
		if (audioDirty != 0L) {
			if (audioOff != 0) {
				audioDrawable = getDrawableFromResource(this.imgAudio, R.drawable.backup_audio_off);
			}
		} else {
			audioDrawable = null;
		}
		long userAppDirty = dirtyFlagsLow & 0x4401L;
		Drawable userAppDrawable = userAppDirty != 0L
				? userAppOff != 0 ? getDrawableFromResource(imgUserApp, R.drawable.backup_user_app_off) : userAppOnDrawable : null;
		long standardAppDirty = dirtyFlagsLow & 0x4021L;
		if (standardAppDirty != 0L) {
			if (standardAppOff != 0) {
				standardAppDrawable = getDrawableFromResource(imgStandardApp, R.drawable.backup_standard_app_off);
			}
		} else {
			standardAppDrawable = null;
		}
		long documentDirty = dirtyFlagsLow & 0x4201L;
		// When the block is clean this takes the null drawable from the top of the method, and the
		// write below is skipped.
		Drawable documentDrawable = documentDirty != 0L
				? documentOff != 0 ? getDrawableFromResource(imgDocument, R.drawable.backup_document_off) : documentOnDrawable : drawable;

		// layoutPassword and dividerTwo follow SD mode. layoutFilename, layoutBackupDestination
		// and dividers one and three follow cloud mode. layoutSaveLimit and dividerFour follow the
		// cloud-and-API-19 rule.
		if ((dirtyFlagsLow & 0x4009L) != 0L) {
			txtDestinationA.setEnabled(cloudSelectable);
			txtDestinationA.setTextColor(cloudTextColor);
			txtDestinationB.setEnabled(sdSelectable);
			txtDestinationB.setTextColor(sdTextColor);
			android.databinding.adapters.TextViewBindingAdapter.setText(txtBackupDestination, destinationText);
			layoutPassword.setVisibility(sdVisibility);
			dividerOne.setVisibility(cloudVisibility);
			dividerTwo.setVisibility(sdVisibility);
			layoutFilename.setVisibility(cloudVisibility);
			dividerThree.setVisibility(cloudVisibility);
			layoutSaveLimit.setVisibility(compressImageVisibility);
			layoutBackupDestination.setVisibility(cloudVisibility);
			dividerFour.setVisibility(compressImageVisibility);
		}
		// Bit 14 comes only from invalidateAll, so listeners and fixed labels are set at
		// construction and after each later invalidateAll, not on data changes.
		if ((dirtyFlagsLow & 0x4000L) != 0L) {
			txtDestinationA.setOnClickListener(destinationAListener);
			txtDestinationB.setOnClickListener(destinationBListener);
			btnStandardLimitEdit.setOnClickListener(standardLimitEditListener);
			layoutStandardLimit.setOnClickListener(standardLimitRowListener);
			btnAudioEdit.setOnClickListener(audioEditListener);
			layoutAudio.setOnClickListener(audioRowListener);
			btnVideoEdit.setOnClickListener(videoEditListener);
			layoutVideo.setOnClickListener(videoRowListener);
			btnStandardAppEdit.setOnClickListener(standardAppEditListener);
			layoutStandardApp.setOnClickListener(standardAppRowListener);
			btnDocumentEdit.setOnClickListener(documentEditListener);
			layoutDocument.setOnClickListener(documentRowListener);
			btnUserAppEdit.setOnClickListener(userAppEditListener);
			layoutUserApp.setOnClickListener(userAppRowListener);
			// Each fixed label is a resource word followed by the shared item separator.
			android.databinding.adapters.TextViewBindingAdapter.setText(txtIntervalAndTime,
					txtIntervalAndTime.getResources().getString(R.string.label_interval_and_time_of_day)
					+ txtIntervalAndTime.getResources().getString(R.string.word_separator_backup_item_info));
			android.databinding.adapters.TextViewBindingAdapter.setText(txtAutoUploadTarget,
					txtAutoUploadTarget.getResources().getString(R.string.word_auto_upload_target_data)
					+ txtAutoUploadTarget.getResources().getString(R.string.word_separator_backup_item_info));
			layoutAutoUploadTarget.setOnClickListener(autoUploadTargetRowListener);
			layoutPassword.setOnClickListener(passwordRowListener);
			android.databinding.adapters.TextViewBindingAdapter.setText(txtFilename,
					txtFilename.getResources().getString(R.string.word_filename)
					+ txtFilename.getResources().getString(R.string.word_separator_backup_item_info));
			layoutFilename.setOnClickListener(filenameRowListener);
			android.databinding.adapters.TextViewBindingAdapter.setText(txtWifiConnect,
					txtWifiConnect.getResources().getString(R.string.label_wifi_connect_setting)
					+ txtWifiConnect.getResources().getString(R.string.word_separator_backup_item_info));
			layoutWifiConnect.setOnClickListener(wifiRowListener);
			android.databinding.adapters.TextViewBindingAdapter.setText(txtSaveLimit,
					txtSaveLimit.getResources().getString(R.string.label_save_limit_of_standard_app)
					+ txtSaveLimit.getResources().getString(R.string.word_separator_backup_item_info));
			layoutSaveLimit.setOnClickListener(saveLimitRowListener);
			android.databinding.adapters.TextViewBindingAdapter.setText(txtCompressImage,
					txtCompressImage.getResources().getString(R.string.label_compress_image_after_backup)
					+ txtCompressImage.getResources().getString(R.string.word_separator_backup_item_info));
			layoutBackupDestination.setOnClickListener(backupDestinationRowListener);
			btnSave.setOnClickListener(saveListener);
			layoutCloudTarget.setOnClickListener(cloudTargetRowListener);
		}
		// Each category writes its icon and a status colour together. Both come from the same
		// state read, so they cannot disagree within a pass.
		if (audioDirty != 0L) {
			android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgAudio, audioDrawable);
			txtStandardAppStatus.setTextColor(audioTextColor);
		}
		if (documentDirty != 0L) {
			android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(imgDocument, documentDrawable);
			txtDocumentStatus.setTextColor(documentTextColor);
		}
		if (imageDirty != 0L) {
			android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(imgImage, imageDrawable);
			txtAudioStatus.setTextColor(imageTextColor);
		}
		if (standardAppDirty != 0L) {
			android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(imgStandardApp, standardAppDrawable);
			this.txtStandardLimit.setTextColor(standardAppTextColor);
		}
		if (userAppDirty != 0L) {
			android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(imgUserApp, userAppDrawable);
			txtUserAppStatus.setTextColor(userAppTextColor);
		}
		if (videoDirty != 0L) {
			android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(imgVideo, videoDrawable);
			txtVideoStatus.setTextColor(videoTextColor);
		}
		// Visibility of layoutCompressImage depends only on the upload config: missing or false
		// means GONE.
		if (uploadStatusDirty != 0L) {
			layoutCompressImage.setVisibility(autoUploadVisibility);
		}
		if ((dirtyFlagsLow & 0x4801L) != 0L) {
			android.databinding.adapters.TextViewBindingAdapter.setText(txtPasswordStatus, passwordText);
		}
		// txtUploadInfo shows info.getName(). A null info gives null text.
		if ((dirtyFlagsLow & 0x5001L) != 0L) {
			android.databinding.adapters.TextViewBindingAdapter.setText(txtUploadInfo, fileName);
		}
		// All three cloud rows are written together, so their texts and visibilities always come
		// from the same list size.
		if (cloudTargetsDirty != 0L) {
			android.databinding.adapters.TextViewBindingAdapter.setText(txtCloudOne, firstCloudText);
			txtCloudOne.setVisibility(firstCloudVisibility);
			android.databinding.adapters.TextViewBindingAdapter.setText(txtCloudTwo, secondCloudText);
			txtCloudTwo.setVisibility(secondCloudVisibility);
			android.databinding.adapters.TextViewBindingAdapter.setText(txtCloudCount, otherCloudCountText);
			txtCloudCount.setVisibility(otherCloudCountVisibility);
		}
	}

	@Override
	public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
		switch (sourceId) {
		// Id 1 belongs to the listener on txtDestinationA.
		case 1: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.resetStandardAppBackup();
			}
			break;
		}
		// Id 2 belongs to the listener on txtDestinationB.
		case 2: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.resetToLocalTarget();
			}
			break;
		}
		// Id 3 belongs to the layoutBackupDestination row, and id 4 to layoutCloudTarget.
		case 3: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openCloudLocation();
			}
			break;
		}
		case 4: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.toggleType2State();
			}
			break;
		}
		// Ids 5 to 16 come in pairs: the odd id is the edit button and the even id is its row, in
		// the order standard limit, audio, video, standard app, document, user app.
		case 5: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openItemSelectionType2();
			}
			break;
		}
		case 6: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.toggleType8State();
			}
			break;
		}
		case 7: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openItemSelectionType8();
			}
			break;
		}
		case 8: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.toggleType32State();
			}
			break;
		}
		case 9: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openItemSelectionType32();
			}
			break;
		}
		case 10: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.toggleType16State();
			}
			break;
		}
		case 11: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openItemSelectionType16();
			}
			break;
		}
		case 12: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.toggleType128State();
			}
			break;
		}
		case 13: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openItemSelectionType128();
			}
			break;
		}
		case 14: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.toggleType64State();
			}
			break;
		}
		case 15: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openItemSelectionType64();
			}
			break;
		}
		case 16: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openScheduleSettings();
			}
			break;
		}
		// Ids 17 to 21 are the auto upload target, password, filename, Wi-Fi and save limit rows,
		// in that order.
		case 17: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openPasswordInput();
			}
			break;
		}
		case 18: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openFileNameInput();
			}
			break;
		}
		case 19: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openWifiSettings();
			}
			break;
		}
		case 20: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openGenerationsSelection();
			}
			break;
		}
		case 21: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.openCompressionSelection();
			}
			break;
		}
		// Id 22 is the save button. Its listener is attached in the bit 14 block like the rest.
		case 22: {
			final AutoBackupSettingActivity activity = this.activity;
			final boolean activityJavaLangObjectNull = activity != null;
			if (activityJavaLangObjectNull) {
				activity.onSaveClicked();
			}
			break;
		}
		}
	}

	/**
	 * Id 2 sets the activity and id 59 the info. Any other id returns false and changes nothing. A
	 * value of the wrong type throws ClassCastException at the cast.
	 */
	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		if (2 == variableId) {
			setActivity((AutoBackupSettingActivity) variable);
		}
		else if (59 == variableId) {
			setInfo((OnMemoryAutoBackupInfo) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}
}
