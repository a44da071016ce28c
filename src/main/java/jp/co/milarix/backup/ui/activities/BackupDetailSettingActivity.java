/*
 * Edits an in-memory backup configuration (OnMemoryBackupInfo) handed in by the caller and returns
 * the edited object when the screen closes. The info is bound to the layout. Click handlers either
 * change it directly, such as the mode and the six selection states, or open a dialog or list
 * activity whose result onActivityResult writes back into it. Two settings, the save-generation
 * limit and image compression, are stored in preferences instead and shown through text labels.
 * The info survives recreation through onSaveInstanceState, and the overridden finish returns it
 * with RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.BackupDetailSettingBinding;
import jp.co.milarix.backup.ui.dialog.BackupFileNameInputDialogActivity;
import jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity;
import jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity;
import jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.CloudInfo;
import jp.co.milarix.backup.util.OnMemoryBackupInfo;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.ObjectUtils;

public class BackupDetailSettingActivity extends BaseDialogActivity2 {
    private BackupDetailSettingBinding binding;
    
    /**
     * Shared by all six item-selection screens; onActivityResult tells their results apart by the
     * returned EXTRA_BACKUP_ENTRY_TYPE rather than by request code.
     */
    private static final int REQUEST_CHECK_ENTRY = 5;
    /**
     * Each remaining code pairs one launcher method below with one branch of onActivityResult.
     */
    private static final int REQUEST_PASSWD_INPUT = 6;
    
    private static final int REQUEST_FILE_NAME_INPUT = 7;
    private static final int REQUEST_GENERATION_INPUT = 8;
    private static final int REQUEST_COMPRESSION_INPUT = 9;
    private static final int REQUEST_CLOUD_SETTING = 10;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        OnMemoryBackupInfo info;
        // A fresh start takes the info from the launching intent. After recreation the copy saved
        // in onSaveInstanceState is used, so edits made before recreation are kept.
        if (savedInstanceState == null) {
            info = loadBackupInfo();
        } else {
            info = savedInstanceState.getParcelable("onMemoryBackupInfo");
        }
        
        binding = DataBindingUtil.setContentView(this, R.layout.backup_detail_setting_activity);
        binding.setActivity(this);
        binding.setInfo(info);
        
        // save_limit is stored as a string, with "0" as the default, which formatGenerations shows
        // as no limit. A non-numeric stored value would make parseInt throw here.
        int generations = Integer.parseInt(
                ContextUtils.getDefaultPrefs(context).getString("save_limit", "0"));
        binding.mLabelSaveLimitStandard.setText(formatGenerations(generations));
        binding.mLabelCompressImage.setText(formatCompression(ImageCompressUtil.isCompressionEnabled(context)));
        
        setupToolbar(R.string.title_settings, true);
    }
    
    /**
     * Sets the mode on the bound info; openFileNameInput later passes this same mode to the
     * file-name dialog as the storage type.
     */
    public void selectDataGroupA(){
        binding.getInfo().setMode(14);
    }
    
    public void selectDataGroupB(){
        binding.getInfo().setMode(1);
    }
    
    public void openCloudLocation(){
        Intent intent = new Intent(context, BackupCloudLocationActivity.class);
        intent.putExtra("extra_is_restore_theme", false);
        startActivityForResult(intent, REQUEST_CLOUD_SETTING);
    }
    
    /**
     * Flips only the select mode of state 1 and keeps its selection; see invertSelectState.
     */
    public void toggleFlagA(){
        OnMemoryBackupInfo info = binding.getInfo();
        info.setState1(invertSelectState(info.getState1()));
    }
    /**
     * Each item-selection screen gets an entry type and its matching state. The values 2, 8, 32,
     * 16, 128 and 64 for states 1 to 6 must match the switch in onActivityResult, which routes the
     * returned state by the same value.
     */
    public void openItemSelectionA(){
        Intent i = new Intent(context, BackupItemActivity.class);
        i.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
        i.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
        i.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 2);
        i.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE",
                binding.getInfo().getState1());
        startActivityForResult(i, REQUEST_CHECK_ENTRY);
    }
    
    public void toggleFlagB(){
        OnMemoryBackupInfo info = binding.getInfo();
        info.setState2(invertSelectState(info.getState2()));
    }
    public void openItemSelectionB(){
        Intent i = new Intent(context, BackupItemActivity.class);
        i.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
        i.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
        i.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 8);
        i.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE",
                binding.getInfo().getState2());
        startActivityForResult(i, REQUEST_CHECK_ENTRY);
    }
    
    public void toggleFlagC(){
        OnMemoryBackupInfo info = binding.getInfo();
        info.setState3(invertSelectState(info.getState3()));
    }
    public void openItemSelectionC(){
        Intent i = new Intent(context, BackupItemActivity.class);
        i.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
        i.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
        i.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 32);
        i.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE",
                binding.getInfo().getState3());
        startActivityForResult(i, REQUEST_CHECK_ENTRY);
    }
    
    public void toggleFlagD(){
        OnMemoryBackupInfo info = binding.getInfo();
        info.setState4(invertSelectState(info.getState4()));
    }
    
    public void openItemSelectionD(){
        Intent i = new Intent(context, BackupItemActivity.class);
        i.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
        i.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
        i.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 16);
        i.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE",
                binding.getInfo().getState4());
        startActivityForResult(i, REQUEST_CHECK_ENTRY);
    }
    
    public void toggleFlagE(){
        OnMemoryBackupInfo info = binding.getInfo();
        info.setState5(invertSelectState(info.getState5()));
    }
    
    public void openItemSelectionE(){
        Intent i = new Intent(context, BackupItemActivity.class);
        i.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
        i.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
        i.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 128);
        i.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE",
                binding.getInfo().getState5());
        startActivityForResult(i, REQUEST_CHECK_ENTRY);
    }
    
    public void toggleFlagF(){
        OnMemoryBackupInfo info = binding.getInfo();
        info.setState6(invertSelectState(info.getState6()));
    }
    
    public void openItemSelectionF(){
        Intent i = new Intent(context, BackupItemActivity.class);
        i.putExtra("EXTRA_BACKUP_ID", binding.getInfo().getBackupId());
        i.putExtra("EXTRA_PREVIOUS_BACKUP_ID", binding.getInfo().getStartTime());
        i.putExtra("EXTRA_BACKUP_ENTRY_TYPE", 64);
        i.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE",
                binding.getInfo().getState6());
        startActivityForResult(i, REQUEST_CHECK_ENTRY);
    }
    
    /**
     * The current getPath value is sent as the password extra, and onActivityResult stores the
     * returned password back through setPath.
     */
    public void openPasswordInput() {
        Intent intent = new Intent(context, BackupPasswordInputDialogActivity.class);
        intent.putExtra("extra_password", binding.getInfo().getPath());
        startActivityForResult(intent, REQUEST_PASSWD_INPUT);
    }
    
    /**
     * The dialog receives the current mode as its storage type, and the chosen name is stored
     * through setName.
     */
    public void openFileNameInput() {
        Intent intent = new Intent(context, BackupFileNameInputDialogActivity.class);
        intent.putExtra("extra_storage_type", binding.getInfo().getMode());
        startActivityForResult(intent, REQUEST_FILE_NAME_INPUT);
    }
    
    /**
     * Reads save_limit so the dialog opens on the current value; onActivityResult writes the
     * chosen value back to preferences.
     */
    public void openGenerationsSelection() {
        int generations = Integer.parseInt(
                PreferenceHelper.getString(context, "save_limit", "0"));
        Intent intent = new Intent(
                context, GenerationsOfStandardAppSelectionDialogActivity.class);
        intent.putExtra("extra_generations_of_standard_application", generations);
        startActivityForResult(intent, REQUEST_GENERATION_INPUT);
    }
    
    /**
     * The dialog opens on the current compression flag; the result is saved through
     * ImageCompressUtil.setCompressionEnabled.
     */
    public void openCompressionSelection() {
        Intent intent = new Intent(
                context, CompressionSelectDialogActivity.class);
        intent.putExtra("extra_enabled_compression", ImageCompressUtil.isCompressionEnabled(context));
        startActivityForResult(intent, REQUEST_COMPRESSION_INPUT);
    }
    
    public void closeScreen(){
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CHECK_ENTRY:
            if (resultCode == RESULT_OK) {
                // Becomes -1 when the extra is absent, which falls to the default branch and
                // throws.
                int backupEntryType = data.getIntExtra(
                        "EXTRA_BACKUP_ENTRY_TYPE", -1);
                BackupDataSelectState backupDataSelectState = (BackupDataSelectState) data.getParcelableExtra(
                        "EXTRA_BACKUP_DATA_SELECT_STATE");
                switch (backupEntryType) {
                case 2:
                    binding.getInfo().setState1(backupDataSelectState);
                    break;
                case 8:
                    binding.getInfo().setState2(backupDataSelectState);
                    break;
                case 32:
                    binding.getInfo().setState3(backupDataSelectState);
                    break;
                case 16:
                    binding.getInfo().setState4(backupDataSelectState);
                    break;
                case 128:
                    binding.getInfo().setState5(backupDataSelectState);
                    break;
                case 64:
                    binding.getInfo().setState6(backupDataSelectState);
                    break;
                default:
                    throw new IllegalStateException(
                            "backupEntryType=" + backupEntryType);
                }
            } else {
                // Any non-OK return closes this screen through super.finish, skipping the override
                // below, so no RESULT_OK or edited info is set on this path.
                super.finish();
            }
            break;
        case REQUEST_PASSWD_INPUT:
            if (resultCode == RESULT_OK) {
                String password = data.getStringExtra("extra_password");
                binding.getInfo().setPath(password);
            }
            break;
        case REQUEST_FILE_NAME_INPUT:
            if (resultCode == RESULT_OK) {
                String fileName = data.getStringExtra("extra_file_name");
                binding.getInfo().setName(fileName);
            }
            break;
        case REQUEST_GENERATION_INPUT:
            if (resultCode == RESULT_OK) {
                int generations = data.getIntExtra(
                        "extra_generations_of_standard_application", 0);
                // Stored back as a string, matching how onCreate and openGenerationsSelection
                // parse it, and then the label is refreshed.
                PreferenceHelper.putString(context, "save_limit", String.valueOf(generations));
                binding.mLabelSaveLimitStandard.setText(formatGenerations(generations));
            }
            break;
        case REQUEST_COMPRESSION_INPUT:
            if (resultCode == RESULT_OK) {
                boolean isEnabled = data.getBooleanExtra("extra_enabled_compression", false);
                ImageCompressUtil.setCompressionEnabled(context, isEnabled);
                binding.mLabelCompressImage.setText(formatCompression(isEnabled));
            }
            break;
        case REQUEST_CLOUD_SETTING:
            if(resultCode == RESULT_OK){
                // Replaces the info's cloud list with the list returned by the cloud location
                // screen.
                ArrayList<CloudInfo> clouds = data.getParcelableArrayListExtra(
                        "EXTRA_CLOUD_INFO_LIST");
                binding.getInfo().setClouds(clouds);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private OnMemoryBackupInfo loadBackupInfo() {
        return ObjectUtils.requireNonNull((OnMemoryBackupInfo) getIntent()
                .getParcelableExtra("EXTRA_ON_MEMORY_BACKUP_INFO"));
    }
    
    /**
     * Every close through this finish, including closeScreen, returns the current info with
     * RESULT_OK under the same key the caller used to pass it in.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_ON_MEMORY_BACKUP_INFO", binding.getInfo());
        setResult(RESULT_OK, intent);
        super.finish();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads when savedInstanceState is not null.
        outState.putParcelable("onMemoryBackupInfo", binding.getInfo());
    }
    
    /**
     * Select mode 0 becomes 1 and any other mode becomes 0. For example, mode 1 gives 0, and mode
     * 2 also gives 0. The selection is passed unchanged into the new object.
     */
    private static BackupDataSelectState invertSelectState(
            BackupDataSelectState selectState) {
        return new BackupDataSelectState(selectState.getSelectMode() == 0 ? 1 : 0,
                selectState.getSelection());
    }
    
    /**
     * 0 shows the no-limit label, and any other value is shown as its digits, for example 3
     * becomes "3".
     */
    private String formatGenerations(int generations) {
        String label;
        if (generations == 0) {
            label = getString(R.string.label_generations_of_standard_application_not_limit);
        } else {
            label = Integer.toString(generations);
        }
        return label;
    }
    
    /**
     * Maps the compression flag to the do or do-not label shown next to the setting.
     */
    private String formatCompression(boolean isCompression) {
        String label;
        if (isCompression) {
            label = getString(R.string.label_do);
        } else {
            label = getString(R.string.label_do_not);
        }
        return label;
    }
    
}
