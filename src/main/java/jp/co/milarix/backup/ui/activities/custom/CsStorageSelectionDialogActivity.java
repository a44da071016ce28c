/*
 * Runs a dialog-style screen where the user picks one backup destination from three cloud services
 * and up to three SD card options, and returns the choice as a "storage_type" int extra with
 * RESULT_OK. onCreate reads the mode and the current type from the Intent, wires every row and
 * checkbox, and shows the docomo and FOMA rows only when the mode, SIM, device and local-storage
 * checks all pass. Checkbox listeners call checkOffOther so that only one destination stays
 * checked, and the Decision button turns that checkbox into a number through getStorageType.
 * Choosing a cloud that has no stored token first opens a certification activity, and
 * onActivityResult then either finishes with that type or unchecks it again. A second state,
 * entered with Modify and left with Cancel or Reset, swaps in separate cloud checkboxes that are
 * used only to clear stored tokens.
 */
package jp.co.milarix.backup.ui.activities.custom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.CommonCloudCertificationActivity;
import jp.co.milarix.backup.ui.activities.DocomoBackupImformationActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.util.Util;

public class CsStorageSelectionDialogActivity extends BaseCustomModeActivity {

	// インナークラス----------------------------------------
	public static class StorageInfo {
		/**
		 * Free space in bytes: available blocks times block size.
		 */
		public long availableSize;
		/**
		 * Whole capacity of the file system in bytes: total blocks times block size.
		 */
		public long totalSize;
	}

	/**
	 * Each getter builds a StorageInfo from StatFs, multiplying block counts by the block size;
	 * for example, 1000 available blocks of 4096 bytes give 4,096,000 bytes.
	 */
	public static class StorageUtil {
	    /**
	     * 内部ストレージの容量を取得する
	     */
	    public static StorageInfo getInternalInfo() {
	        // Measures the file system that holds the directory from
	        // Environment.getExternalStorageDirectory(), whatever the method name says.
	        String dir = Environment.getExternalStorageDirectory().getPath();

	        StatFs statFs = new StatFs(dir);
	        long availableBlocks = statFs.getAvailableBlocks();
	        long totalBlocks = statFs.getBlockCount();
	        long blockSize = statFs.getBlockSize();

	        StorageInfo info = new StorageInfo();
	        info.availableSize = availableBlocks * blockSize;
	        info.totalSize = totalBlocks * blockSize;
	        return info;
	    }

	    /**
	     * 外部ストレージの容量を取得する
	     */
	    public static StorageInfo getExternalInfo() {
	        // The directory comes from StorageHelper; returning null here is what
	        // isLocalStorageAvailable treats as "storage type 1 cannot be used".
	        File file = StorageHelper.getExternalDir();
	        if (file == null) {
	            return null;
	        }
	        String dir = file.getPath();

	        StatFs statFs = new StatFs(dir);
	        long availableBlocks = statFs.getAvailableBlocks();
	        long totalBlocks = statFs.getBlockCount();
	        long blockSize = statFs.getBlockSize();

	        StorageInfo info = new StorageInfo();
	        info.availableSize = availableBlocks * blockSize;
	        info.totalSize = totalBlocks * blockSize;
	        return info;
	    }

	    /**
	     * 固定の外部ストレージの容量を取得する
	     */
	    public static StorageInfo getFixedExternalInfo() {
	        // Same calculation as getExternalInfo, but on StorageHelper's fixed external
	        // directory; null makes storage type 6 count as unavailable.
	        File file = StorageHelper.getFixedExternalDir();
	        if (file == null) {
	            return null;
	        }
	        String dir = file.getPath();

	        StatFs statFs = new StatFs(dir);
	        long availableBlocks = statFs.getAvailableBlocks();
	        long totalBlocks = statFs.getBlockCount();
	        long blockSize = statFs.getBlockSize();

	        StorageInfo info = new StorageInfo();
	        info.availableSize = availableBlocks * blockSize;
	        info.totalSize = totalBlocks * blockSize;
	        return info;
	    }
	}

    // 定数定義---------------------------------------------
	public static final String EXTRA_KEY_MODE = "key_mode";
    /**
     * Backup and restore are the only modes with extra row logic in onCreate; in any other mode
     * the docomo and FOMA rows stay hidden.
     */
    public static final String MODE_BACKUP = "backup";
    public static final String MODE_RESTORE = "restore";
    public static final String MODE_SCHEDULE = "schedule";
    public static final String MODE_DELETE = "delete";
    /**
     * getStorageType returns this when no destination checkbox is checked, and the Decision button
     * then shows message 15 instead of finishing.
     */
    private static final int STORAGE_TYPE_SELECTION_NONE = -1;
    private static final String TAG = CsStorageSelectionDialogActivity.class.getSimpleName();

    // 変数定義---------------------------------------------
    // ボタン
    private Button mBtnModify;
    private Button mBtnReset;
    private Button mBtnCancel;
    private ImageButton mBtnHelp;
    private Button mBtnClose;
    private Button mBtnDecision;
    // チェックボックス
    private CheckBox mChkDropBox;
    private CheckBox mChkDropBoxModify;
    private CheckBox mChkGoogleDocs;
    private CheckBox mChkGoogleDocsModify;
    private CheckBox mChkSugarSync;
    private CheckBox mChkSugarSyncModify;
    private CheckBox mChkSdJsBackup;
    private CheckBox mChkSdDocomoBackup;
    private CheckBox mChkSdFoma;
    // 表示行
    private LinearLayout mRowDropbox;
    private LinearLayout mRowGoogleDocs;
    private LinearLayout mRowSugarSync;
    private LinearLayout mRowSD;
    private LinearLayout mRowDocomoBackup;
    private LinearLayout mRowFoma;
    // その他
    private String mMode;
    /**
     * Starts as the "storage_type" extra and pre-checks the matching checkbox; the Decision button
     * overwrites it with the user's choice.
     */
    private int mStorageType;
    /**
     * True while the token-reset state is shown; row clicks, checkOffOther and changeViewState all
     * branch on it.
     */
    private boolean mIsCloudModifying;
    /**
     * Remembers which cloud type is waiting on the certification activity, so onActivityResult can
     * return it or uncheck it.
     */
    private int mTmpCloudStorageType;
    /**
     * Registered in onResume only when the FOMA detect state equals 3; when the detect-end
     * broadcast arrives it shows the FOMA row, but only in restore mode.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("jp.co.milarix.backup.ACTION_FOMA_DATA_DETECT_END".equals(action)) {
				if (MODE_RESTORE.equals(mMode)) {
					mRowFoma.setVisibility(View.VISIBLE);
				}
			}
		}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cs_storage_selection_dialog);

        // Intentから情報を取得
        Intent intent = getIntent();
        mMode = intent.getStringExtra(EXTRA_KEY_MODE);
        // When the extra is missing, the default of 1 pre-checks the SD JSBackup checkbox further
        // down.
        mStorageType = intent.getIntExtra("storage_type", 1);

        // 行の追加
        mRowDropbox = (LinearLayout)findViewById(R.id.row_dropbox);
        // Row click listeners run only after onCreate returns, so checkbox fields assigned later
        // in this method are already set when a click arrives.
        mRowDropbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While modifying, a tap on a cloud row toggles the token-reset checkbox instead
                // of the destination checkbox.
                if (mIsCloudModifying) {
                    mChkDropBoxModify.setChecked(!mChkDropBoxModify.isChecked());
                } else {
                    mChkDropBox.setChecked(!mChkDropBox.isChecked());
                }
            }
        });

        mRowGoogleDocs = (LinearLayout)findViewById(R.id.row_google);
        mRowGoogleDocs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mIsCloudModifying) {
                    mChkGoogleDocsModify.setChecked(!mChkGoogleDocsModify.isChecked());
                } else {
                    mChkGoogleDocs.setChecked(!mChkGoogleDocs.isChecked());
                }
            }
        });

        mRowSugarSync = (LinearLayout)findViewById(R.id.row_sugarsync);
        mRowSugarSync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mIsCloudModifying) {
                    mChkSugarSyncModify.setChecked(!mChkSugarSyncModify.isChecked());
                } else {
                    mChkSugarSync.setChecked(!mChkSugarSync.isChecked());
                }
            }
        });

        mRowSD = (LinearLayout)findViewById(R.id.row_sd);
        mRowSD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mChkSdJsBackup.setChecked(!mChkSdJsBackup.isChecked());
            }
        });
        mRowDocomoBackup = (LinearLayout)findViewById(R.id.row_sd_docomo_backup);
        mRowDocomoBackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               mChkSdDocomoBackup.setChecked(!mChkSdDocomoBackup.isChecked());
            }
        });

        mRowFoma = (LinearLayout) findViewById(R.id.row_sd_foma);
        mRowFoma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChkSdFoma.setChecked(!mChkSdFoma.isChecked());
			}
        });
        // Both optional rows start hidden and become visible only through the mode checks below or
        // the broadcast receiver.
        mRowDocomoBackup.setVisibility(View.GONE);
        mRowFoma.setVisibility(View.GONE);

        // 指定モードで表示出来る場合のみ行を表示する
        List<Integer> storageTypes = StorageHelper.getStorageTypes();
        // In backup mode the docomo row needs a Japanese SIM, at least one usable local storage,
        // and storage type 1 in StorageHelper's list.
        if (MODE_BACKUP.equals(mMode)) {
            if (jp.co.milarix.util.Util.isJapaneseSIM(this)) {  // docomoモード ？
                if (isLocalStorageAvailable(storageTypes)) {

                	 if (storageTypes != null) {
                      if (storageTypes.contains(1)) {
                    	  mRowDocomoBackup.setVisibility(View.VISIBLE);
                      }
                	 }

                }
            }
        } else if (MODE_RESTORE.equals(mMode)) {
        	// Restore mode also requires a SIM operator name containing "docomo"; the FOMA row is
        	// shown too when the detect state equals 2.
        	if (isDocomoDevice()) {// docomo端末かどうか
                if (jp.co.milarix.util.Util.isJapaneseSIM(mContext)) { // シムカードが日本向けか
                    if (isLocalStorageAvailable(storageTypes)) {
                        if (storageTypes != null && storageTypes.contains(1)) {
                            mRowDocomoBackup.setVisibility(View.VISIBLE);
                            if (AppUtil.getFomaDetectState(mContext) == 2) {
                            	mRowFoma.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        	}
        }

        // Modify button
        mBtnModify = (Button)findViewById(R.id.btn_modify);
        // Entering the reset state clears all three reset checkboxes first, so a reset never
        // carries over an earlier selection.
        mBtnModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// チェックをすべて落す
				mChkDropBoxModify.setChecked(false);
				mChkGoogleDocsModify.setChecked(false);
				mChkSugarSyncModify.setChecked(false);

				// 状態遷移を行う
				mIsCloudModifying = true;
				changeViewState();
			}
		});

        // Reset button
        mBtnReset = (Button)findViewById(R.id.btn_reset);
        mBtnReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// チェックがひとつでも入っているか？
				if (!mChkDropBoxModify.isChecked() &&
					!mChkGoogleDocsModify.isChecked() &&
					!mChkSugarSyncModify.isChecked()) {
					showMessageDialog(16);
					return;
				}

				// 各種トークンをクリア
				if (mChkDropBoxModify.isChecked()) {
					// Tokens are cleared by storing an empty string through AppUtil.
					AppUtil.setAccessTokenDropbox(mContext, "");
				}
				if (mChkGoogleDocsModify.isChecked()) {
					AppUtil.setRefreshTokenGoogleDocs(mContext, "");
				}
				if (mChkSugarSyncModify.isChecked()) {
					AppUtil.setRefreshTokenSugarSync(mContext, "");
				}

				// 状態遷移を行う
				mChkDropBox.setChecked(false);
				mChkGoogleDocs.setChecked(false);
				mChkSugarSync.setChecked(false);
				mIsCloudModifying = false;
				changeViewState();

				// ユーザー情報を更新
				refreshLoginUserInfo();
			}
		});

        // Cancel button
        mBtnCancel = (Button)findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves the reset state without touching tokens; the reset checkboxes keep their
				// marks until Modify clears them again.
				mIsCloudModifying = false;
                changeViewState();
			}
		});

        // ヘルプボタン
        mBtnHelp = (ImageButton)findViewById(R.id.btn_help);
        mBtnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(7);
			}
		});

        // Close ボタン
        mBtnClose = (Button)findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

        // Decison ボタン
        mBtnDecision = (Button)findViewById(R.id.btn_decision);
        // Decision flow: read the single checked type, reject an empty selection, make sure a
        // cloud choice has a token, then return the type to the caller.
        mBtnDecision.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mStorageType = getStorageType();

				// どれもチェックがされていなければエラー
				if (mStorageType == STORAGE_TYPE_SELECTION_NONE) {
					showMessageDialog(15);
					return;
				}

				// クラウドの場合、トークンの取得を行う
				if (AppUtil.isOnlineStorageType(mStorageType)) {
					switch (mStorageType) {
						case 5:
							// With no token and no network, message 6 is shown and the checkbox is
							// unchecked so the user has to choose again.
							if (!AppUtil.hasRefreshTokenSugarSync(mContext)) {
								if (!Util.isNetworkConnected(mContext)) {
									showMessageDialog(6);
									checkCloudStorageOff(5);
									return;
								}
								// 認証ページを表示
								mTmpCloudStorageType = 5;
								Intent intent = new Intent(mContext, CommonCloudCertificationActivity.class);
								intent.putExtra("storage_type", mTmpCloudStorageType);
								startActivityForResult(intent, 13);
								return;
							}
							break;
						case 4:
							if (!AppUtil.hasAccessTokenDropbox(mContext)) {
								if (!Util.isNetworkConnected(mContext)) {
									showMessageDialog(6);
									checkCloudStorageOff(4);
									return;
								}
								// 認証ページを表示
								mTmpCloudStorageType = 4;
								Intent intent = new Intent(mContext, CommonCloudCertificationActivity.class);
								intent.putExtra("storage_type", mTmpCloudStorageType);
								startActivityForResult(intent, 13);
								return;
							}
							break;
						case 7:
							if (!AppUtil.hasRefreshTokenGoogleDocs(mContext)) {
								if (!Util.isNetworkConnected(mContext)) {
									showMessageDialog(6);
									checkCloudStorageOff(7);
									return;
								}
								// 認証ページを表示
								mTmpCloudStorageType = 7;
								Intent intent = new Intent(mContext, CommonCloudCertificationActivity.class);
								intent.putExtra("storage_type", mTmpCloudStorageType);
								startActivityForResult(intent, 13);
								return;
							}
							break;
					}
				}

                Intent data = new Intent();
                data.putExtra("storage_type", mStorageType);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // Storage 選択チェックボックスの設定
        // DropBox
        mChkDropBox = (CheckBox)findViewById(R.id.chk_dropbox);
        // Each initial check is applied before its listener is attached, so checkOffOther does not
        // run during setup while later checkbox fields are still null.
        if (mStorageType == 4) {
            mChkDropBox.setChecked(true);
        }
        // Checking a destination unchecks the others, which keeps at most one selected; unchecking
        // does nothing more.
        mChkDropBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkOffOther(buttonView);
				}
			}
		});
        // GoogleDocs
        mChkGoogleDocs = (CheckBox)findViewById(R.id.chk_google);
        if (mStorageType == 7) {
            mChkGoogleDocs.setChecked(true);
        }
        mChkGoogleDocs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkOffOther(buttonView);
				}
			}
		});
        // SugarSync
        mChkSugarSync = (CheckBox)findViewById(R.id.chk_sugarsync);
        if (mStorageType == 5) {
            mChkSugarSync.setChecked(true);
        }
        mChkSugarSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkOffOther(buttonView);
				}
			}
		});
        // SD カード JSBackup
        mChkSdJsBackup = (CheckBox)findViewById(R.id.chk_sd_jsbackup);
        if (mStorageType == 1) {
            mChkSdJsBackup.setChecked(true);
        }
        mChkSdJsBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkOffOther(buttonView);
				}
			}
		});
        // SD カード docomoBackup
        mChkSdDocomoBackup  = (CheckBox)findViewById(R.id.chk_sd_docomo_backup);
        if(mStorageType == 8) {
            mChkSdDocomoBackup.setChecked(true);
        }
        mChkSdDocomoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				//チェックがついたらバックアップフォルダについての表示

				if (isChecked) {
					checkOffOther(buttonView);
					if (MODE_BACKUP.equals(mMode)) {
						SharedPreferences pref = Util.getPref(getApplicationContext());
						if (pref.getBoolean("pref_docomo_backup_imformation", false) == false) {
							startActivityForResult(new Intent(mContext, DocomoBackupImformationActivity.class), 32);
						}
					}
				}
			}
		});
        // SD フォマ自動検出
        mChkSdFoma = (CheckBox)findViewById(R.id.chk_sd_foma);
        if (mStorageType == 9) {
        	mChkSdFoma.setChecked(true);
        }
        mChkSdFoma.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkOffOther(buttonView);
				}
			}
        });

        // 各クラウドの変更時のチェックボックス
        mChkDropBoxModify = (CheckBox)findViewById(R.id.chk_dropbox_modify);
        // These reset checkboxes have no listeners, so several can be ticked at once, and Reset
        // reads them all.
        mChkGoogleDocsModify = (CheckBox)findViewById(R.id.chk_google_modify);
        mChkSugarSyncModify = (CheckBox)findViewById(R.id.chk_sugarsync_modify);

        // ローカルストレージが有効か判定
        if (!isLocalStorageAvailable(storageTypes)) {
        	showMessageDialog(1);
        }

        // ログインユーザーを更新
        refreshLoginUserInfo();
	}

    /**
     * 各クラウドのユーザー情報等の表示をする
     */
    private void refreshLoginUserInfo() {
        // Each cloud row shows " (user name)" and " : yyyy/MM/dd" of the last login while a token
        // exists, and empty labels otherwise; the three blocks differ only in which AppUtil
        // getters they use.
        if (AppUtil.hasAccessTokenDropbox(mContext)) {
            TextView userName = (TextView)mRowDropbox.findViewById(R.id.txt_user_name);
            TextView lastLogin = (TextView)mRowDropbox.findViewById(R.id.txt_last_login);
            userName.setText(" (" + AppUtil.getUserNameDropbox(mContext) + ")");
            lastLogin.setText(" : " + AppUtil.formatDateMils(AppUtil.getDropboxLastLogin(mContext), "yyyy/MM/dd"));
        } else{
           TextView userName = (TextView)mRowDropbox.findViewById(R.id.txt_user_name);
           TextView lastLogin = (TextView)mRowDropbox.findViewById(R.id.txt_last_login);
           userName.setText("");
           lastLogin.setText("");
        }

        if (AppUtil.hasRefreshTokenGoogleDocs(mContext)) {
            TextView userName = (TextView)mRowGoogleDocs.findViewById(R.id.txt_user_name);
            TextView lastLogin = (TextView)mRowGoogleDocs.findViewById(R.id.txt_last_login);
            userName.setText(" (" + AppUtil.getUserNameGoogleDocs(mContext) + ")");
            lastLogin.setText(" : " + AppUtil.formatDateMils(AppUtil.getGoogleDocsLastLogin(mContext), "yyyy/MM/dd"));
        } else{
           TextView userName = (TextView)mRowGoogleDocs.findViewById(R.id.txt_user_name);
           TextView lastLogin = (TextView)mRowGoogleDocs.findViewById(R.id.txt_last_login);
           userName.setText("");
           lastLogin.setText("");
        }

        if (AppUtil.hasRefreshTokenSugarSync(mContext)) {
            TextView userName = (TextView)mRowSugarSync.findViewById(R.id.txt_user_name);
            TextView lastLogin = (TextView)mRowSugarSync.findViewById(R.id.txt_last_login);
            userName.setText(" (" + AppUtil.getUserNameSugarSync(mContext) + ")");
            lastLogin.setText(" : " + AppUtil.formatDateMils(AppUtil.getSugarSyncLastLogin(mContext), "yyyy/MM/dd"));
        } else{
           TextView userName = (TextView)mRowSugarSync.findViewById(R.id.txt_user_name);
           TextView lastLogin = (TextView)mRowSugarSync.findViewById(R.id.txt_last_login);
           userName.setText("");
           lastLogin.setText("");
        }
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    /**
     * 該当以外のストレージを選択している場合にはチェックを外す
     * @param chkbox チェックされたチェックボックス
     */
    private void checkOffOther(CompoundButton chkbox) {
        // クラウド登録中はこのチェックは行わない
        if (mIsCloudModifying) {
            // In the reset state, destination checkboxes must not clear each other.
            return;
        }
        // equals is identity for views, so every box except the one just checked is unchecked;
        // calling setChecked(false) on an already unchecked box changes nothing and does not fire
        // its listener.
        if (!(chkbox.equals(mChkDropBox))) {
            mChkDropBox.setChecked(false);
        }
        if (!(chkbox.equals(mChkGoogleDocs))) {
            mChkGoogleDocs.setChecked(false);
        }
        if (!(chkbox.equals(mChkSugarSync))) {
            mChkSugarSync.setChecked(false);
        }
        if (!(chkbox.equals(mChkSdJsBackup))) {
            mChkSdJsBackup.setChecked(false);
        }
        if (!(chkbox.equals(mChkSdDocomoBackup))) {
        	mChkSdDocomoBackup.setChecked(false);
        }
        if (!(chkbox.equals(mChkSdFoma))) {
        	mChkSdFoma.setChecked(false);
        }
    }

    /**
     * Normal state shows the destination checkboxes and the Modify button and enables the SD rows;
     * the reset state shows the reset checkboxes with Reset and Cancel and disables the SD rows,
     * so their clicks no longer toggle anything.
     */
    private void changeViewState() {
        if (!mIsCloudModifying) {
            mChkDropBox.setVisibility(View.VISIBLE);
            mChkDropBoxModify.setVisibility(View.GONE);
            mChkGoogleDocs.setVisibility(View.VISIBLE);
            mChkGoogleDocsModify.setVisibility(View.GONE);
            mChkSugarSync.setVisibility(View.VISIBLE);
            mChkSugarSyncModify.setVisibility(View.GONE);
            mBtnModify.setVisibility(View.VISIBLE);
            mBtnReset.setVisibility(View.GONE);
            mBtnCancel.setVisibility(View.GONE);
            mChkSdJsBackup.setEnabled(true);
            mChkSdDocomoBackup.setEnabled(true);
            mChkSdFoma.setEnabled(true);
            mRowSD.setEnabled(true);
            mRowDocomoBackup.setEnabled(true);
            mRowFoma.setEnabled(true);
        } else {
            mChkDropBox.setVisibility(View.GONE);
            mChkDropBoxModify.setVisibility(View.VISIBLE);
            mChkGoogleDocs.setVisibility(View.GONE);
            mChkGoogleDocsModify.setVisibility(View.VISIBLE);
            mChkSugarSync.setVisibility(View.GONE);
            mChkSugarSyncModify.setVisibility(View.VISIBLE);
            mBtnModify.setVisibility(View.GONE);
            mBtnReset.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
            mChkSdJsBackup.setEnabled(false);
            mChkSdDocomoBackup.setEnabled(false);
            mChkSdFoma.setEnabled(false);
            mRowSD.setEnabled(false);
            mRowDocomoBackup.setEnabled(false);
            mRowFoma.setEnabled(false);
        }
    }

    /**
     * ローカルストレージ先が使用出来るかの参照フラグ
     * @param storageTypeList バックアップデフォルトストレージ
     * @return true : 一つでも使用できるローカルストレージ有り<br>
     * false : 使用不可
     */
    private boolean isLocalStorageAvailable(List<Integer> storageTypeList) {
        // Stops at the first usable storage; only types 1 and 6 can make the result true, and only
        // through a non-null StorageUtil result.
        boolean bool = false;
        for (int type : storageTypeList) {
            // 種類3以外はルートディレクトリへ書き込めるか確認する
            if (type != 3) {
                File file = AppUtil.getRootDirectoryOf(type);
                // A type whose root directory is missing or cannot be written is skipped before
                // its StatFs check.
                if (file == null || !file.canWrite()) {
                    continue ;
                }
            }
            switch (type) {
            case 1:
                bool = StorageUtil.getExternalInfo() != null ? true : false;
                break;
            case 6:
                bool = StorageUtil.getFixedExternalInfo() != null ? true : false;
                break;
            default:
                break;
            }
            if (bool) {
                break;
            }
        }
        return bool;
    }

    @Override
    protected Builder onCreateMessageDialog(int id, Bundle args) {
        Builder builder = null;
        switch (id) {
        // Raised at the end of onCreate when no local storage is usable; OK closes the whole
        // dialog.
        case 1:
            builder = new Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.title_confirm);
            builder.setMessageResId(R.string.message_available_storage_not_found);
            builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
            break;
        // Shown by the Decision button when nothing is checked; OK only dismisses it.
        case 15:
            builder = new Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.title_confirm);
            builder.setMessageResId(R.string.message_storage_no_selected);
            builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
                @Override
                public void onClick() {
                }
            });
            break;
        // Shown by Reset when no reset checkbox is ticked; OK only dismisses it.
        case 16:
            builder = new Builder();
            builder.setCancelable(false);
            builder.setTitleResId(R.string.title_confirm);
            builder.setMessageResId(R.string.message_clear_token_no_selected);
            builder.setPositiveButton(R.string.button_ok, new OnDialogButtonClickListener() {
                @Override
                public void onClick() {
                }
            });
            break;
        default:
            // Any other id, such as message 6 from the Decision flow, is built by the base class.
            builder = super.onCreateMessageDialog(id, args);
            break;
        }
        return builder;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// The receiver is registered only in this state, so the FOMA row can appear while this
    	// dialog is open and detection is still running.
    	if (AppUtil.getFomaDetectState(mContext) == 3) {
    		IntentFilter filter = new IntentFilter();
    		filter.addAction("jp.co.milarix.backup.ACTION_FOMA_DATA_DETECT_END");
    		registerReceiver(mReceiver, filter);
    	}
    }

    @Override
    public void onPause() {
    	super.onPause();
    	try {
    		// The receiver may never have been registered in onResume, and unregistering it then
    		// throws; the exception is swallowed so onPause always completes.
    		unregisterReceiver(mReceiver);
    	} catch (Exception e) {
    		// Do nothing.
    	}
    }

    /**
     * チェックされているチェックボックスからStorageTypeを取得する
     * @return STORAGE_TYPE
     */
    private int getStorageType() {
        int storageType = STORAGE_TYPE_SELECTION_NONE;
        // The checks run in a fixed order and the first checked box wins; checkOffOther normally
        // keeps only one checked. Example: only SD JSBackup checked gives 1, and nothing checked
        // gives -1.
        if (mChkDropBox.isChecked()) {
            storageType = 4;
        } else if (mChkGoogleDocs.isChecked()) {
            storageType = 7;
        } else if (mChkSugarSync.isChecked()) {
            storageType = 5;
        } else if (mChkSdJsBackup.isChecked()) {
            storageType = 1;
        } else if (mChkSdDocomoBackup.isChecked()) {
        	storageType = 8;
        } else if (mChkSdFoma.isChecked()) {
        	storageType = 9;
        }
        return storageType;
    }

    /**
     * クラウドで使用出来ない場合に選択されているcheckboxをはずす
     * @param cloudStorageType クラウドストレージ種類
     */
    private void checkCloudStorageOff(int cloudStorageType) {
        // Types other than 4, 7 and 5 change nothing.
        switch (cloudStorageType) {
        case 4:
            mChkDropBox.setChecked(false);
            break;
        case 7:
            mChkGoogleDocs.setChecked(false);
            break;
        case 5:
            mChkSugarSync.setChecked(false);
            break;
        default:
            break;
        }
    }

    /**
     * クラウドストレージ種類からチェックボックスを取得する
     * @param cloudStorageType クラウドストレージ種類
     */
    private CheckBox getCheckBox(int cloudStorageType) {
        CheckBox checkBox = null;
        // Returns null for any type other than 5, 4 or 7.
        switch (cloudStorageType) {
        case 5:
            checkBox = mChkSugarSync;
            break;
        case 4:
            checkBox = mChkDropBox;
            break;
        case 7:
            checkBox = mChkGoogleDocs;
            break;
        }
        return checkBox;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
      // クラウドストレージへの接続
      case 13:
          switch (resultCode) {
          // 認証成功時は結果を返して終了する
          case Activity.RESULT_OK:
              // After a successful certification the pending cloud type becomes the result, and
              // the dialog closes exactly as in the direct Decision path.
              mStorageType = mTmpCloudStorageType;
              Intent intent = new Intent();
              intent.putExtra("storage_type", mStorageType);
              setResult(Activity.RESULT_OK, intent);
              finish();
              break;
          // ユーザーキャンセル時は状態の復帰を行う
          case Activity.RESULT_CANCELED:
              // A cancel or a result code of 2 unchecks the pending cloud, so the dialog stays
              // open with no cloud selected.
              checkCloudStorageOff(mTmpCloudStorageType);
              break;
          // 認証失敗時も同様に状態復帰
          case 2:
              checkCloudStorageOff(mTmpCloudStorageType);
              break;
          }
          break;
      }
      // Called for every request code after the handling above, including 32 from the docomo
      // information screen.
      super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * docomo端末かどうかを判定する
	 * @return boolean
	 */
	protected boolean isDocomoDevice() {
		boolean isDocomoDevice = false;
		// The SIM operator name is compared in lower case, so any name containing "docomo" in any
		// case counts.
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		try{
			String simName = manager.getSimOperatorName();
			if(!TextUtils.isEmpty(simName)) {
				if(simName.toLowerCase().contains("docomo")) {
					isDocomoDevice = true;
				}
			}
		} catch (Exception e) {
			//何もしない
		}

		return isDocomoDevice;
	}
}
