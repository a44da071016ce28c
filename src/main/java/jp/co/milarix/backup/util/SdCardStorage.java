/*
 * Works out which directory the app treats as the removable SD card and keeps the answer in
 * default shared preferences under "sdcard_path". On API 14 and later it also reconciles a card
 * path, a previous path and a status code held in a preference content provider. Callers set the
 * static context first; detectSdCardPath then tries, in order, the saved value, a SIM-dependent
 * environment directory, a path recorded in a backup file, probing of resource-listed candidates,
 * a cloud lookup and finally a guess by device model. The model guess is written three times with
 * different endings: getSdCardDir falls back to primary storage, findSdCardDir and
 * getSdCardDirOrFallback return null, and the last one skips preferences. validateSdCardPath reads
 * and rewrites the provider values and returns true on every path.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.StorageUtils;

/**
 * Every member is static, so the context field and removablePath are shared process-wide by all
 * callers.
 */
public class SdCardStorage {

	/**
	 * Models for which getStorageTypes adds code 6 even when primary storage reports removable,
	 * and for which getPrimaryStorageDir still returns primary storage.
	 */
	private static final List<String> sdCardModels = Arrays.asList("SC-01C", "SC-02B", "Nexus S", "F-05D", "F-01D", "T-01D", "SC-02D", "SO-03D", "NEC-0611", "L-02D", "ISW11F", "F-08D", "SC-06D", "F-10D", "L-05D", "N-07D", "N-08D", "SH-09D", "SO-04D", "SO-05D", "T-02D", "HW-01E", "P-08D");
	/**
	 * Read only by getStorageTypes, where a match also adds code 6.
	 */
	private static final List<String> nexusModels = Arrays.asList("L-06C", "Nexus S", "SC-01D", "Galaxy Nexus");
	
	/**
	 * Base directory for the "MicroSD" child probed near the end of each model-based resolver. API
	 * 11 and later use "/Removable" and API 10 uses "/data/Removable". Older levels set null, so
	 * that probe is skipped.
	 */
	private static String removablePath;
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			removablePath = "/Removable";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			removablePath = "/data/Removable";
		} else {
			removablePath = null;
		}
		
	}
	
	/**
	 * Returns storage type codes in insertion order: six fixed codes, then 6 when internal storage
	 * qualifies, then 1 when a card directory is found. For example, non-removable primary storage
	 * plus an existing card folder gives [3, 4, 7, 5, 12, 10, 6, 1]. A removable primary on an
	 * unlisted model with no card folder gives only the six fixed codes.
	 */
	public static List<Integer> getStorageTypes() {
		List<Integer> storageTypes = new ArrayList<Integer>();
		storageTypes.add(3);
		storageTypes.add(4);
		storageTypes.add(7);
		storageTypes.add(5);
		storageTypes.add(12);
		storageTypes.add(10);
		
		// 内蔵ストレージの種類を判定する
		if (!StorageUtils.isStorageRemovable()) {
			storageTypes.add(6);
		} else if (nexusModels.contains(Build.MODEL)) {
			storageTypes.add(6);
		} else if (sdCardModels.contains(Build.MODEL)) {
			storageTypes.add(6);
		}
		
		
		// Both branches resolve through getSdCardDir, so a saved "sdcard_path" decides dir
		// whenever the context is set.
		File dir = null;
		if(StorageUtils.isStorageRemovable()){
			dir = getSdCardDir();
		} else {
			dir = getSdCardDir();
		}
		if(dir != null) {
			try{
				// A directory that is not itself a mount point still counts if it exists, which
				// covers a card folder reached through a subdirectory. An IOException from running
				// mount is logged and code 1 is left out.
				if(isMounted(dir)){
					storageTypes.add(1);
				} else {
					if( dir.exists() && dir.isDirectory()) {
						storageTypes.add(1);
					}
				}
			} catch(IOException e) {
				Log.e("storage", e.getMessage(), e);
			}
			
		}
		
        return storageTypes;
	}
	
	
	/**
	 * Application context used for preferences, resources, connectivity and the content resolver.
	 * It is set through setContext, and the methods that read preferences without a null check
	 * depend on it being set first.
	 */
	public static Context context;
	
	/**
	 * Tries the saved preference first, then per-model paths, then environment variables, then
	 * removablePath, then getFallbackSdCardDir. It therefore returns primary storage rather than
	 * null when nothing else matches.
	 */
	public static File getSdCardDir() {
		if(context != null) {
			SharedPreferences pref = ContextUtils.getDefaultPrefs(context);
			// Only the key's presence counts, not whether the path still exists. detectSdCardPath
			// removes a stale key so that this method falls through to the model checks.
			if(pref.contains("sdcard_path")){
				return new File(pref.getString("sdcard_path", ""));
			}
		}
		
		// For this model an existing model-specific path wins. The next check repeats the
		// existence test, so a missing path goes to the fallback and this model never reaches the
		// later branches.
		if("SC-02D".equals(Build.MODEL)){
			File dir = new File("mnt/sdcard/extStorages/SdCard");
			if(dir.exists()){
				return dir;
			}
		}
		if("SC-02D".equals(Build.MODEL) && new File("mnt/sdcard/extStorages/SdCard").exists() == false) {
			return getFallbackSdCardDir();
		}
		// This model and the next look for "/mnt/sdcard/external_sd" and otherwise take the
		// fallback.
		if("SO-03D".equals(Build.MODEL)){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDir();
			}
		}
		if("L-02D".equals(Build.MODEL)){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDir();
			}
		}
		// Each model matched from here through the grouped list returns its own path or the
		// fallback, so it never reaches the environment-variable checks below.
		if("IS12S".equals(Build.MODEL)){
			File dir = new File("/mnt/ext_card");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDir();
			}
		}
		if("SC-06D".equals(Build.MODEL)){
			File dir = new File("/mnt/extSdCard");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDir();
			}
		}
		if(
				"F-10D".equals(Build.MODEL) ||
				"L-05D".equals(Build.MODEL) ||
				"N-07D".equals(Build.MODEL) ||
				"N-08D".equals(Build.MODEL) ||
				"SH-09D".equals(Build.MODEL) ||
				"SO-04D".equals(Build.MODEL) ||
				"SO-05D".equals(Build.MODEL) ||
				"T-02D".equals(Build.MODEL) ||
				"HW-01E".equals(Build.MODEL) ||
				"P-08D".equals(Build.MODEL)
				){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDir();
			}
		}
		
		// A non-empty EXTERNAL_STORAGE2 is returned without checking that the directory exists.
		if(!TextUtils.isEmpty(System.getenv("EXTERNAL_STORAGE2")) ) {
			return new File(System.getenv("EXTERNAL_STORAGE2"));
		} else {
			// Models in this list that an earlier branch matched have already returned, so only
			// the remaining ones get EXTERNAL_STORAGE here, again without an existence check.
			if(Build.MODEL.equals("SC-01C") ||
					Build.MODEL.equals("SC-02B") ||
					Build.MODEL.equals("F-05D") ||
					Build.MODEL.equals("F-01D") ||
					Build.MODEL.equals("T-01D") ||
					Build.MODEL.equals("SC-02D") ||
					Build.MODEL.equals("SO-03D") ||
					Build.MODEL.equals("NEC-0611") ||
					Build.MODEL.equals("L-02D") ||
					Build.MODEL.equals("ISW11F") ||
					Build.MODEL.equals("F-08D") ||
					Build.MODEL.equals("SC-06D") ||
					Build.MODEL.equals("F-10D") ||
					Build.MODEL.equals("L-05D") ||
					Build.MODEL.equals("N-07D") ||
					Build.MODEL.equals("N-08D") ||
					Build.MODEL.equals("SH-09D") ||
					Build.MODEL.equals("SO-04D") ||
					Build.MODEL.equals("SO-05D") ||
					Build.MODEL.equals("T-02D") ||
					Build.MODEL.equals("HW-01E") ||
					Build.MODEL.equals("P-08D")
					){
				return new File(System.getenv("EXTERNAL_STORAGE"));
			} else {
				// On API 10 and later, an existing "MicroSD" folder under removablePath is taken
				// before the fallback.
				if(removablePath != null) {
					File removable = new File(removablePath, "MicroSD");
					if(removable.exists()){
						return removable;
					} 
				}

				// All three branches call the same fallback, so the result here does not depend on
				// removability or the model list.
				if(StorageUtils.isStorageRemovable()){
					return getFallbackSdCardDir();
				} else if(sdCardModels.contains(Build.MODEL)) {
					return getFallbackSdCardDir();
				} else {
					return getFallbackSdCardDir();
				}
			}
		}
	}
	
	/**
	 * Returns "/mnt/sdcard/external_sd" when it exists, else primary external storage. The OrNull
	 * and Nullable variants differ only in returning null instead.
	 */
	private static File getFallbackSdCardDir() {
		File file = new File("/mnt/sdcard/external_sd");
		if(file.exists()){
			return file;
		}
		
		return Environment.getExternalStorageDirectory();
	}
	
	/**
	 * Returns null on devices whose primary storage is removable unless the model is in
	 * sdCardModels, so callers must handle null.
	 */
	public static File getPrimaryStorageDir()
	{
		if (!StorageUtils.isStorageRemovable()) {
			return Environment.getExternalStorageDirectory();
		} else if (sdCardModels.contains(Build.MODEL)) {
			return Environment.getExternalStorageDirectory();
		} else {
			return null;
		}
	}
	
	/**
	 * Wraps an environment variable's value as a File. When the variable is unset, new File(null)
	 * throws NullPointerException, which both callers in this class catch.
	 */
	public static File getDocomoStorageDir()
    {
        return new File(System.getenv("EXTERNAL_STORAGE_DOCOMO"));
    }
	
	public static boolean isMounted(File dir) throws IOException {
        return isMounted(dir.getAbsolutePath());
	}
	
	/**
	 * A path equal to primary storage is judged by its storage state alone. Any other path counts
	 * as mounted only if it equals, character for character, the second space-separated field of
	 * some line printed by the mount command. For example, the line "/dev/x /mnt/card vfat rw"
	 * matches "/mnt/card" but not "/mnt/card/".
	 */
	public static boolean isMounted(String path) throws IOException {
		if(Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) {
			String state = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(state)) {
				return true;
			} else {
				return false;
			}
		}
		
		/* look for the path among the mount points listed by `mount` */
		Process mount = Runtime.getRuntime().exec("mount");
		try {

		InputStream is = mount.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		boolean isFound = false;
		while((line = reader.readLine()) != null) {
			// Lines with fewer than two fields are skipped, and the scan stops at the first match.
			String[] mp = line.split(" ");
			if(mp.length >= 2) {
				if(mp[1].equals(path)) {
					isFound = true;
					break;
				}
			}
		}
		
		is = mount.getInputStream();
		reader = new BufferedReader(new InputStreamReader(is));
		while( reader.readLine() != null);
		
		return isFound;
		} finally {
			mount.destroy();
			mount.getInputStream().close();
			mount.getOutputStream().close();
			mount.getErrorStream().close();
		}
	} 

    /**
     * Must run before detectSdCardPath, validateSdCardPath and the other preference helpers, which
     * use this field.
     */
    public static void setContext(Context context) {
		SdCardStorage.context = context;
	}
    
    /**
     * True only when the saved path names an existing directory. A missing key reads as an empty
     * path, and any exception gives false. Unlike checkSavedSdCardPath, nothing is written back.
     */
    public static boolean isSavedSdCardValid() {
    	try {
    		SharedPreferences pref = ContextUtils.getDefaultPrefs(context);
        	String savedSdCardPath = pref.getString("sdcard_path", "");
        	File file = new File(savedSdCardPath);
        	if(file.exists() && file.isDirectory()) {
        		return true;
        	} else {
        		return false;
        	}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * Reads a resource array whose items are two-element arrays holding a directory path and an
     * integer flag. Each existing, writable directory is kept, keyed by absolute path, so
     * duplicates collapse with the last flag winning. Among entries with flag bit 0 clear, the
     * first gets a probe file in a "jsbackup" subdirectory; a second such entry must show the same
     * file, or the result is false. A single qualifying entry is saved as is, and none gives
     * false. HashMap iteration order decides which entry counts as first.
     */
    private static boolean findAndSaveSdCardPath(){
    	try {
    		Map<String, Integer> map = new HashMap<String, Integer>();
        	Resources res = context.getResources();
        	TypedArray outerArray = res.obtainTypedArray(R.array.list_sdcard_paths);
        	for (int i = 0, n = outerArray.length(); i < n; ++i) {
        	    // A non-reference item yields -1 and is skipped without obtaining an inner array.
        	    int id = outerArray.getResourceId(i, -1);
        	    TypedArray innerArray = null;
        	    if (id != -1) {
        	    	innerArray = res.obtainTypedArray(id);
        	    }
        	    if(innerArray == null) continue;
        	    // Only pairs are used: index 0 is the path and index 1 the flag, read as 0 when
        	    // missing.
        	    if(innerArray.length() == 2) {
            	    File dir = new File(innerArray.getString(0));
            	    if(dir.exists() && dir.isDirectory() && dir.canWrite()){
            	    	map.put(dir.getAbsolutePath(), innerArray.getInteger(1, 0));
            	    }
        	    }
        	    // Each inner array is recycled after use, including those of the wrong length.
        	    innerArray.recycle();
        	}
        	outerArray.recycle();
        	// A millisecond timestamp, seventeen digits plus ".txt", keeps the probe name from
        	// matching an existing file.
        	String fn = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".txt";
        	String path = null;
    		File jsDir = null;
    		File tmpFile = null;
    		boolean isCreateCreated = false;
    		try {
        		for(Map.Entry<String, Integer> entry : map.entrySet()) {
        			// Entries with bit 0 set are never chosen or compared.
        			if((entry.getValue() & 1) == 0) {
        				if(TextUtils.isEmpty(path)) {
        					path = entry.getKey();
        					jsDir = new File(path, "jsbackup");
        					// Records whether this call created the directory, so cleanup removes
        					// only what it made.
        					isCreateCreated = jsDir.mkdir();
        					tmpFile = new File(jsDir, fn);
        					tmpFile.createNewFile();
        				} else {
        					// Seeing the probe name under a second entry means both entries reach
        					// the same storage; otherwise path is cleared. The loop stops after
        					// the second qualifying entry either way.
        					if(new File(entry.getKey() + File.separator 
        							+ "jsbackup" + File.separator
        							+ fn).exists() == false) {
        						path = null;
        					}
        					break;
        				}
        			}
        		}
    		} finally {
    			// Cleanup runs even when mkdir or createNewFile throws, and the outer catch then
    			// returns false.
    			if(tmpFile != null && tmpFile.exists()) {
    				tmpFile.delete();
    			}
    			if(isCreateCreated){
    				jsDir.delete();
    			}
    		}
    		// The canonical form of the chosen path is committed without checking the commit
    		// result. A failure to canonicalize lands in the outer catch and returns false.
    		if(TextUtils.isEmpty(path)){
    			return false;
    		} else {
    			File file = new File(path);
            	ContextUtils.getDefaultPrefs(context).edit()
            			.putString("sdcard_path", file.getCanonicalPath())
            			.commit();
    			return true;
    		}
		} catch(Exception e) {
			return false;
		}
    }
    
    /**
     * Asks the cloud client for a path for this device model only when a network is connected. Its
     * canonical form is saved only if it is an existing directory here; an empty reply gives
     * false, and any exception is printed and gives false.
     */
    private static boolean fetchSdCardPathFromCloud() {
    	try {
    		if(ContextUtils.isNetworkConnected(context)) {
        		JsCloudClient client = new JsCloudClient(context);
        		String sdCardInfo = client.getSdCardInfo(Build.MODEL);
				if(TextUtils.isEmpty(sdCardInfo) == false) {
					File file = new File(sdCardInfo);
					if(file.exists() && file.isDirectory()) {
						ContextUtils.getDefaultPrefs(context).edit()
                    			.putString("sdcard_path", file.getCanonicalPath())
                    			.commit();
						return true;
					}
				}
        	}
		} catch(Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    public static void detectSdCardPath() {
    	// A true result means the saved value was an existing directory and has already been
    	// rewritten in canonical form.
    	if(checkSavedSdCardPath()) return;
    	// A saved path that is no directory is dropped, so that getSdCardDir below gives the
    	// device's own path and not the stale one.
    	ContextUtils.getDefaultPrefs(context).edit().remove("sdcard_path").commit();
    	// On API 17 and later, when the SIM check passes, a writable canonical environment
    	// directory is saved and ends detection. Any exception in this block, such as from an
    	// unset variable, is swallowed and detection continues.
    	if(BackupUtils.isDocomoSim(context)) {
    		if(Build.VERSION.SDK_INT >= 17) {
    			try {
    				File docomoDir = SdCardStorage.getDocomoStorageDir().getCanonicalFile();
    				if(docomoDir.canWrite()) {
    					if(ContextUtils.getDefaultPrefs(context).edit()
    	                    	.putString("sdcard_path", docomoDir.getPath())
    	                    	.commit()){
    					} else {
    						throw new PreferenceCommitFailedException();
    					}
    					return;
    				}
    			} catch(Exception e) {
    			}
    		}
    	}
    	// Each source writes the preference itself and returns true only on success, so the first
    	// one that succeeds ends detection.
    	if(restoreSdCardPathFromBackup()) return;
    	if(findAndSaveSdCardPath()) return;
    	if(fetchSdCardPathFromCloud()) return;
    	
    	// The stale key was dropped above, so getSdCardDir gives the model-based guess. If
    	// canonicalizing fails, nothing is saved. A failed commit here propagates to the caller.
    	String path = null;
    	try {
			path = SdCardStorage.getSdCardDir().getCanonicalPath();
		} catch (IOException e) {
			// ignore
		}
        if(path != null){
            if(ContextUtils.getDefaultPrefs(context).edit()
                    .putString("sdcard_path", path)
                    .commit()){
            	return;
			} else {
				throw new PreferenceCommitFailedException();
			}
        }
    }
    
    /**
     * Works like isSavedSdCardValid but also rewrites the stored value as its canonical path. A
     * missing directory or any exception, such as a canonicalization error, gives false.
     */
    private static boolean checkSavedSdCardPath() {
    	try {
    		SharedPreferences pref = ContextUtils.getDefaultPrefs(context);
        	String savedSdCardPath = pref.getString("sdcard_path", "");
        	File file = new File(savedSdCardPath);
        	if(file.exists() && file.isDirectory()) {
        		if(pref.edit().putString("sdcard_path", file.getCanonicalPath()).commit()){
        			return true;
        		} else {
        			throw new PreferenceCommitFailedException();
        		}
        	} else {
        		return false;
        	}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * The "external" path read from a backup file is stored as given, without an existence check
     * or canonicalization, and the commit result is not checked.
     */
    private static boolean restoreSdCardPathFromBackup() {
    	String sdCardPathFromBackupFile = BackupFileEnumerator.create().getSdCardPathFromBackupFile(context, "external");
		if(!TextUtils.isEmpty(sdCardPathFromBackupFile)) {
			ContextUtils.getDefaultPrefs(context).edit()
			.putString("sdcard_path", sdCardPathFromBackupFile)
			.commit();
			return true;
		}
		
		return false;
    }
    
    /**
     * Uses the same resolution order as getSdCardDir, but the fallback returns null when
     * "/mnt/sdcard/external_sd" is absent, so callers can tell that no card was found. The
     * environment-variable branches still return a File without checking that it exists.
     */
    public static File findSdCardDir() {
		if(context != null) {
			SharedPreferences pref = ContextUtils.getDefaultPrefs(context);
			if(pref.contains("sdcard_path")) {
				return new File(pref.getString("sdcard_path", ""));
			}
		}
		
		// The per-model branches mirror getSdCardDir, each ending in the null-returning fallback.
		if("SC-02D".equals(Build.MODEL)){
			File dir = new File("mnt/sdcard/extStorages/SdCard");
			if(dir.exists()) {
				return dir;
			}
		}
		if("SC-02D".equals(Build.MODEL) && new File("mnt/sdcard/extStorages/SdCard").exists() == false) {
			return getFallbackSdCardDirOrNull();
		}
		if("SO-03D".equals(Build.MODEL)){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirOrNull();
			}
		}
		if("L-02D".equals(Build.MODEL)){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirOrNull();
			}
		}
		if("IS12S".equals(Build.MODEL)){
			File dir = new File("/mnt/ext_card");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirOrNull();
			}
		}
		if("SC-06D".equals(Build.MODEL)){
			File dir = new File("/mnt/extSdCard");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirOrNull();
			}
		}
		if(
				"F-10D".equals(Build.MODEL) ||
				"L-05D".equals(Build.MODEL) ||
				"N-07D".equals(Build.MODEL) ||
				"N-08D".equals(Build.MODEL) ||
				"SH-09D".equals(Build.MODEL) ||
				"SO-04D".equals(Build.MODEL) ||
				"SO-05D".equals(Build.MODEL) ||
				"T-02D".equals(Build.MODEL) ||
				"HW-01E".equals(Build.MODEL) ||
				"P-08D".equals(Build.MODEL)
				){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirOrNull();
			}
		}
		
		if(!TextUtils.isEmpty(System.getenv("EXTERNAL_STORAGE2")) ) {
			return new File(System.getenv("EXTERNAL_STORAGE2"));
		} else {
			if(Build.MODEL.equals("SC-01C") ||
					Build.MODEL.equals("SC-02B") ||
					Build.MODEL.equals("F-05D") ||
					Build.MODEL.equals("F-01D") ||
					Build.MODEL.equals("T-01D") ||
					Build.MODEL.equals("SC-02D") ||
					Build.MODEL.equals("SO-03D") ||
					Build.MODEL.equals("NEC-0611") ||
					Build.MODEL.equals("L-02D") ||
					Build.MODEL.equals("ISW11F") ||
					Build.MODEL.equals("F-08D") ||
					Build.MODEL.equals("SC-06D") ||
					Build.MODEL.equals("F-10D") ||
					Build.MODEL.equals("L-05D") ||
					Build.MODEL.equals("N-07D") ||
					Build.MODEL.equals("N-08D") ||
					Build.MODEL.equals("SH-09D") ||
					Build.MODEL.equals("SO-04D") ||
					Build.MODEL.equals("SO-05D") ||
					Build.MODEL.equals("T-02D") ||
					Build.MODEL.equals("HW-01E") ||
					Build.MODEL.equals("P-08D")
					){
				return new File(System.getenv("EXTERNAL_STORAGE"));
			} else {
				if(removablePath != null) {
					File removable = new File(removablePath, "MicroSD");
					if(removable.exists()){
						return removable;
					} 
				}

				if(StorageUtils.isStorageRemovable()){
					return getFallbackSdCardDirOrNull();
				} else if(sdCardModels.contains(Build.MODEL)) {
					return getFallbackSdCardDirOrNull();
				} else {
					return getFallbackSdCardDirOrNull();
				}
			}
		}
	}
    
    /**
     * Same as getFallbackSdCardDirNullable.
     */
    private static File getFallbackSdCardDirOrNull() {
		File file = new File("/mnt/sdcard/external_sd");
		if(file.exists()){
			return file;
		}
		
		return null;
	}

    
    
    /**
	 * 保存済みのSDカードのパスを確認し、
	 * 問題がある場合はバックアップフォルダを関連づける<br/>
	 * <br/>
	 * * 確認する内容は以下の３点<br/>
	 * ・ SDカードのパスが保存されているか<br/>
	 * ・ SDカードのパスがエミュレートされたものか<br/>
	 * ・ バックアップファイルにSDカードのパスが保存されているか<br/>
	 */
	public static boolean validateSdCardPath() {
		// 現在登録されているSDカードのパスを用意しておく
		/*
		 * SDカードのパスをContentProviderに登録する
		 */
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On API 19 and later, the stored current card path is read from the
			// "preferences_value_string" column. When there is no row, it stays null.
			Uri sdcardPathUri = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
			String savedSdcardPath = null;
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(sdcardPathUri, null, null, null, null);
				if(cursor != null && cursor.moveToNext()) {
					savedSdcardPath = cursor.getString(
								cursor.getColumnIndex("preferences_value_string"));
				}
			} finally {
				if(cursor != null) cursor.close();
			}
			
			Uri sdcardProblemStatusUri = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
			// 以前のValidateの結果を取得
			int sdcardProblemStatus = 0;
			cursor = null;
			try {
				cursor = context.getContentResolver().query(sdcardProblemStatusUri, null, null, null, null);
				if(cursor != null && cursor.moveToNext()) {
					sdcardProblemStatus = cursor.getInt(cursor.getColumnIndex("preferences_value_int"));
				}
			} finally {
				if(cursor != null) cursor.close();
			}
			
			// A stored status of 1 ends validation at once, before any path is examined. Elsewhere
			// this method only ever writes 2, and always together with "kitkat_prev_sdcard_path".
			if(sdcardProblemStatus == 1) {
				return true;
			}
			
			// If canonicalization fails, the raw stored value is kept.
			if(!TextUtils.isEmpty(savedSdcardPath)) {
				try {
					savedSdcardPath = new File(savedSdcardPath).getCanonicalPath();
				} catch(IOException e) {
				}
			}
			
			// 利用できるSDカードのパスを確認する
			String primaryExternalFilesDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// Takes the first app-specific external files directory outside primary storage,
			// trimmed to its parent. For example, "/storage/CARD/Android/data/<pkg>/files" becomes
			// "/storage/CARD/Android/data/<pkg>". Null entries are skipped, and the value stays
			// null when every entry is null or under primary storage.
			String availableSdcardPath = null;
			for(File file : StorageUtil.getExternalFilesDirs(context)) {
				if(file != null && !file.getAbsolutePath().startsWith(primaryExternalFilesDirPath)) {
					// primaryは除き、最初のものを利用する
					availableSdcardPath = file.getParentFile().getAbsolutePath();
					break;
				}
			}
			
			// SDカードのパスが未登録の場合
			if(TextUtils.isEmpty(savedSdcardPath)) {
				// バックアップファイルから取得する
				String sdcardPathFromBackup = BackupFileEnumerator.create().getSdCardPathFromBackupFile(context, "external");
				if(!TextUtils.isEmpty(sdcardPathFromBackup)){ 
					// backupfile has external dir
					
					if(sdcardPathFromBackup.startsWith(primaryExternalFilesDirPath)) {
						Uri sdcardPathUriTmp = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
						ContentValues values = new ContentValues();
						values.put("preferences_value_string", primaryExternalFilesDirPath);
						context.getContentResolver().update(sdcardPathUriTmp, values, null, null);
						
						boolean isDefaultSdcardExists = StorageUtil.findExternalStorageForPath(
								context, sdcardPathFromBackup).first;
						if(isDefaultSdcardExists) {
							Uri uri = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
							values = new ContentValues();
							values.put("preferences_value_int", 2);
							context.getContentResolver().update(uri, values, null, null);
							// バックアップ時のSDカードパスを保存しておく
							uri = JsBackupPcPrefProvider.getUriFor("kitkat_prev_sdcard_path");
							values = new ContentValues();
							values.put("preferences_value_string", sdcardPathFromBackup);
							context.getContentResolver().update(uri, values, null, null);
						}
						
						return true;
					}
					
					else if(!sdcardPathFromBackup.endsWith("/Android/data/jp.co.milarix.backup/files")
							&& !sdcardPathFromBackup.endsWith("/Android/data/jp.co.milarix.backup")
							&& TextUtils.isEmpty(availableSdcardPath)){
						Uri sdcardPathUriTmp = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
						ContentValues values = new ContentValues();
						values.put("preferences_value_string", primaryExternalFilesDirPath);
						context.getContentResolver().update(sdcardPathUriTmp, values, null, null);
						
						boolean isDefaultSdcardExists = StorageUtil.findExternalStorageForPath(
								context, sdcardPathFromBackup).first;
						if(isDefaultSdcardExists) {
							Uri uri = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
							values = new ContentValues();
							values.put("preferences_value_int", 2);
							context.getContentResolver().update(uri, values, null, null);
							// バックアップ時のSDカードパスを保存しておく
							uri = JsBackupPcPrefProvider.getUriFor("kitkat_prev_sdcard_path");
							values = new ContentValues();
							values.put("preferences_value_string", sdcardPathFromBackup);
							context.getContentResolver().update(uri, values, null, null);
						}
												
						return true;
					}
					else {
						// Otherwise the available secondary path, or primary storage when none is
						// available, is written as current.
						Uri sdcardPathUriTmp = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
						ContentValues values = new ContentValues();
						values.put("preferences_value_string", TextUtils.isEmpty(availableSdcardPath)
								? primaryExternalFilesDirPath : availableSdcardPath);
						context.getContentResolver().update(sdcardPathUriTmp, values, null, null);
						
						boolean isDefaultSdcardExists = StorageUtil.findExternalStorageForPath(
								context, sdcardPathFromBackup).first;
						if(isDefaultSdcardExists) {
							Uri uri = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
							values = new ContentValues();
							values.put("preferences_value_int", 2);
							context.getContentResolver().update(uri, values, null, null);
							// バックアップ時のSDカードパスを保存しておく
							uri = JsBackupPcPrefProvider.getUriFor("kitkat_prev_sdcard_path");
							values = new ContentValues();
							values.put("preferences_value_string", sdcardPathFromBackup);
							context.getContentResolver().update(uri, values, null, null);
						}
						
						return true;
					}
				}
				else { // backupfile has not external dir
					
					// With no path anywhere, the secondary volume becomes current when one exists,
					// else primary storage, and no status is written.
					if(TextUtils.isEmpty(availableSdcardPath)) {
						// カレントバックアップフォルダの参照先はprimary_sdcardにする
						Uri sdcardPathUriTmp = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
						ContentValues values = new ContentValues();
						values.put("preferences_value_string", primaryExternalFilesDirPath);
						context.getContentResolver().update(sdcardPathUriTmp, values, null, null);
					} else {
						// カレントバックアップフォルダの参照先は利用可能なSDカードのパスにする
						Uri sdcardPathUriTmp = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
						ContentValues values = new ContentValues();
						values.put("preferences_value_string", availableSdcardPath);
						context.getContentResolver().update(sdcardPathUriTmp, values, null, null);
					}
					
					return true;
				}
			}
			
			// SDカードのパスが保存されているが、エミュレートフォルダに保存されているとき
			else if(savedSdcardPath.startsWith(primaryExternalFilesDirPath)) {
				Pair<Boolean, String> mediaPath = StorageUtil.findExternalStorageForPath(
							context, savedSdcardPath);
				if(mediaPath.first) {
					Uri uri = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
					ContentValues values = new ContentValues();
					values.put("preferences_value_int", 2);
					context.getContentResolver().update(uri, values, null, null);
					
					// 既存のSDカードのパスを保存しておく
					uri = JsBackupPcPrefProvider.getUriFor("kitkat_prev_sdcard_path");
					values = new ContentValues();
					values.put("preferences_value_string", savedSdcardPath);
					context.getContentResolver().update(uri, values, null, null);
					
					uri = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
					values = new ContentValues();
					values.put("preferences_value_string", mediaPath.second);
					context.getContentResolver().update(uri, values, null, null);
					
					return true;
				} else {
					return true;
				}
			}
			
			else if(TextUtils.isEmpty(availableSdcardPath)){
				// カレントバックアップフォルダの参照先はprimary_sdcardにする
				Uri sdcardPathUriTmp = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
				ContentValues values = new ContentValues();
				values.put("preferences_value_string", primaryExternalFilesDirPath);
				context.getContentResolver().update(sdcardPathUriTmp, values, null, null);

				Pair<Boolean, String> mediaPath = StorageUtil.findExternalStorageForPath(
							context, savedSdcardPath);
				if(mediaPath.first) {
					Uri uri = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
					values = new ContentValues();
					values.put("preferences_value_int", 2);
					context.getContentResolver().update(uri, values, null, null);
					
					// 以前のSDカードパスを保存しておく
					uri = JsBackupPcPrefProvider.getUriFor("kitkat_prev_sdcard_path");
					values = new ContentValues();
					values.put("preferences_value_string", savedSdcardPath);
					context.getContentResolver().update(uri, values, null, null);
				}
				
				return true;
			}
			
			else if(savedSdcardPath.endsWith("/Android/data/jp.co.milarix.backup/files")
					|| savedSdcardPath.endsWith("/Android/data/jp.co.milarix.backup")){
				
				Pair<Boolean, String> result = StorageUtil.findExternalStorageForPath(
						context, savedSdcardPath);
				
				if(result.first){
					Uri uri = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
					ContentValues values = new ContentValues();
					values.put("preferences_value_int", 2);
					context.getContentResolver().update(uri, values, null, null);
					
					// 既存のSDカードのパスを保存しておく
					uri = JsBackupPcPrefProvider.getUriFor("kitkat_prev_sdcard_path");
					values = new ContentValues();
					values.put("preferences_value_string", savedSdcardPath);
					context.getContentResolver().update(uri, values, null, null);
					
					uri = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
					values = new ContentValues();
					values.put("preferences_value_string", result.second);
					context.getContentResolver().update(uri, values, null, null);
				}
				
				return true;
			}
			
			
			// プライマリストレージに検査用ファイルを作成し、保存済みのパスから見えるか確認する
			String path = primaryExternalFilesDirPath;
			File mydir = new File(path, "jsbackup");
			try {
				String dateStr = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
				String filename = dateStr + ".txt";
				
				File file = new File(mydir, filename);
				
				boolean isMkdir = false;
				try {
					isMkdir = mydir.mkdir();
					file.createNewFile();
					// 検査用ファイルが存在するかチェック
					File testfile = new File(savedSdcardPath + File.separator + "jsbackup" + File.separator + filename);
					// A visible probe means the stored path is another name for primary storage,
					// so primary storage becomes current.
					if (testfile.exists()) {
						
						Uri deleteUri = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
						ContentValues values = new ContentValues();
						values.put("preferences_value_string", path);
						context.getContentResolver().update(deleteUri, values, null, null);
						
						return true;
					}
					else {
						// kitkat_sdcard_path に現在利用可能なSDカードのパスを登録しておく
						Uri deleteUri = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
						ContentValues values = new ContentValues();
						values.put("preferences_value_string", availableSdcardPath);
						context.getContentResolver().update(deleteUri, values, null, null);
						
						// Status 2 and the old path as previous are recorded only if the stored
						// path still resolves to a media path.
						boolean isDefaultSdcardExists = StorageUtil.findExternalStorageForPath(
								context, savedSdcardPath).first;
						if(isDefaultSdcardExists) {
							Uri uri = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
							values = new ContentValues();
							values.put("preferences_value_int", 2);
							context.getContentResolver().update(uri, values, null, null);
							
							uri = JsBackupPcPrefProvider.getUriFor("kitkat_prev_sdcard_path");
							values = new ContentValues();
							values.put("preferences_value_string", savedSdcardPath);
							context.getContentResolver().update(uri, values, null, null);
							
						}
					}
				}  finally {
					// Cleanup runs on every exit, including the early return above. An IOException
					// from creating the probe is printed, and the method still returns true.
					file.delete();
					if(isMkdir){
						mydir.delete();
					}
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			return true;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// API 14 to 18 read the same key, but there is no status-1 check here. A failed query
			// or a missing value returns true without writing anything.
			Uri uri = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
    		Pair<Boolean, String> result = null;
    		Cursor cursor = null;
    		String kitkatSdcardPath = null;
    		try {
    			cursor = context.getContentResolver().query(uri, null, null, null, null);
        		if( cursor != null && cursor.moveToNext()) {
        			kitkatSdcardPath = cursor.getString(cursor.getColumnIndex(
        					"preferences_value_string"));
        		}
    		} catch(Throwable e) {
    			return true;
    		} finally {
    			if(cursor != null) cursor.close();
    		}
    		if(kitkatSdcardPath != null) {
    			// SDカードのパスが正常であるかチェック
    			result = StorageUtil.findExternalStorageForPath(
            			context, kitkatSdcardPath);
    		}
    		else {
    			return true;
    		}
    		
    		// When the stored path resolves, the resolved path becomes current, the old one
    		// becomes previous, and status 2 is written.
    		if (result != null && result.first) {
    			Uri uri0 = JsBackupPcPrefProvider.getUriFor("kitkat_sdcard_path");
    			ContentValues values0 = new ContentValues();
				values0.put("preferences_value_string", result.second);
				context.getContentResolver().update(uri0, values0, null, null);
				Uri uri1 = JsBackupPcPrefProvider.getUriFor("kitkat_prev_sdcard_path");
				ContentValues values1 = new ContentValues();
				values1.put("preferences_value_string", kitkatSdcardPath);
				context.getContentResolver().update(uri1, values1, null, null);
				
				Uri uri2 = JsBackupPcPrefProvider.getUriFor("sdcard_problem_status");
    			ContentValues values = new ContentValues();
    			values.put("preferences_value_int", 2);
    			context.getContentResolver().update(uri2, values, null, null);
			}
    		return true;
		} else {
			// Below API 14 nothing is checked.
			return true;
		}
	}
	
	
	/**
	 * SDカードのディレクトリを取得する。<br/>
	 * 
	 * @return SDカードのディレクトリ(見つからない場合はnull)
	 */
	public static File getSdCardDirOrFallback() {
		// Unlike findSdCardDir, an existing environment-variable directory is tried first and
		// preferences are never read. Any exception there, including from an unset variable, falls
		// through to the model checks.
		try {
        	File docomoDir = SdCardStorage.getDocomoStorageDir();
        	if(docomoDir.exists()){
        		return docomoDir;
    		}
		} catch(Exception e) {
		}

		// From here the logic matches findSdCardDir branch for branch, with
		// getFallbackSdCardDirNullable as the fallback.
		if("SC-02D".equals(Build.MODEL)){
			File dir = new File("mnt/sdcard/extStorages/SdCard");
			if(dir.exists()){
				return dir;
			}
		}
		if("SC-02D".equals(Build.MODEL) && new File("mnt/sdcard/extStorages/SdCard").exists() == false) {
			return getFallbackSdCardDirNullable();
		}
		if("SO-03D".equals(Build.MODEL)){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirNullable();
			}
		}
		if("L-02D".equals(Build.MODEL)){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirNullable();
			}
		}
		if("IS12S".equals(Build.MODEL)){
			File dir = new File("/mnt/ext_card");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirNullable();
			}
		}
		if("SC-06D".equals(Build.MODEL)){
			File dir = new File("/mnt/extSdCard");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirNullable();
			}
		}
		if(
				"F-10D".equals(Build.MODEL) ||
				"L-05D".equals(Build.MODEL) ||
				"N-07D".equals(Build.MODEL) ||
				"N-08D".equals(Build.MODEL) ||
				"SH-09D".equals(Build.MODEL) ||
				"SO-04D".equals(Build.MODEL) ||
				"SO-05D".equals(Build.MODEL) ||
				"T-02D".equals(Build.MODEL) ||
				"HW-01E".equals(Build.MODEL) ||
				"P-08D".equals(Build.MODEL)
				){
			File dir = new File("/mnt/sdcard/external_sd");
			if(dir.exists()){
				return dir;
			} else {
				return getFallbackSdCardDirNullable();
			}
		}
		if(!TextUtils.isEmpty(System.getenv("EXTERNAL_STORAGE2")) ) {
			return new File(System.getenv("EXTERNAL_STORAGE2"));
		} else {
			if(Build.MODEL.equals("SC-01C") ||
					Build.MODEL.equals("SC-02B") ||
					Build.MODEL.equals("F-05D") ||
					Build.MODEL.equals("F-01D") ||
					Build.MODEL.equals("T-01D") ||
					Build.MODEL.equals("SC-02D") ||
					Build.MODEL.equals("SO-03D") ||
					Build.MODEL.equals("NEC-0611") ||
					Build.MODEL.equals("L-02D") ||
					Build.MODEL.equals("ISW11F") ||
					Build.MODEL.equals("F-08D") ||
					Build.MODEL.equals("SC-06D") ||
					Build.MODEL.equals("F-10D") ||
					Build.MODEL.equals("L-05D") ||
					Build.MODEL.equals("N-07D") ||
					Build.MODEL.equals("N-08D") ||
					Build.MODEL.equals("SH-09D") ||
					Build.MODEL.equals("SO-04D") ||
					Build.MODEL.equals("SO-05D") ||
					Build.MODEL.equals("T-02D") ||
					Build.MODEL.equals("HW-01E") ||
					Build.MODEL.equals("P-08D")
					){
				return new File(System.getenv("EXTERNAL_STORAGE"));
			} else {
				if(removablePath != null) {
					File removable = new File(removablePath, "MicroSD");
					if(removable.exists()){
						return removable;
					} 
				}

				if(StorageUtils.isStorageRemovable()){
					return getFallbackSdCardDirNullable();
				} else if(sdCardModels.contains(Build.MODEL)) {
					return getFallbackSdCardDirNullable();
				} else {
					return getFallbackSdCardDirNullable();
				}
			}
		}
	}
	
	/**
	 * Used by getSdCardDirOrFallback; returns null rather than primary storage when
	 * "/mnt/sdcard/external_sd" is absent.
	 */
	private static File getFallbackSdCardDirNullable() {
		File file = new File("/mnt/sdcard/external_sd");
		if(file.exists()){
			return file;
		}
		
		return null;
	}
	
	/**
	 * Logs the raw state at verbose level, then returns true only for MEDIA_MOUNTED, so a card
	 * mounted read-only gives false.
	 */
	public static boolean isExternalStorageMounted () {
		String externalStorageState = Environment.getExternalStorageState();
        Log.v("storage", "externalStorageState="+externalStorageState);
        if(Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
        	return true;
        } else {
        	return false;
        }
	}
	
	
}
