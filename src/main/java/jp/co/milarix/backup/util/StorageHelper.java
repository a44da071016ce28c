/*
 * Works out which directory serves as the SD card and which storage codes are available.
 * getExternalDir resolves a path in a fixed order: first a saved "sdcard_path" preference, then
 * mount points for specific models, then environment variables, and finally getExternalDirSub. The
 * renew methods fill that preference from existing backup folders, a resource path dictionary or
 * an index server, and fall back to getExternalDir when none of these succeeds. They and the
 * saved-preference lookup read the static context, so setContext must be called before them;
 * isMounted checks a path against the system mount table.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.util.Invoker;
import jp.co.milarix.util.MethodDef;
import jp.co.milarix.util.Util;

/**
 * ストレージ関係へのアクセスを行うクラス
 */
public class StorageHelper {
	
	private static final String TAG = "storage";

	/**
	 * The ENV_ values and EXTERNAL_STORAGE_DOCOMO are environment variable names read with
	 * System.getenv, while the EXT_ values are directory paths that getExternalDir tests with
	 * File.exists.
	 */
	private static final String ENV_REMOVABLE_STORAGE = "EXTERNAL_STORAGE";
	private static final String ENV_REMOVABLE_STORAGE2 ="EXTERNAL_STORAGE2";
	private static final String EXT_REMOVEBLE_STORAGE = "mnt/sdcard/extStorages/SdCard";
	private static final String EXT_REMOVEBLE_STORAGE_EXTERNAL_SD ="/mnt/sdcard/external_sd";
	private static final String EXT_REMOVABLE_STORAGE_EXTSDCARD ="/mnt/extSdCard";
	private static final String EXT_REMOVABLE_STORAGE_EXT_CARD = "/mnt/ext_card";	
	private static final String EXTERNAL_STORAGE_DOCOMO  = "EXTERNAL_STORAGE_DOCOMO";
	
	private static final String TF101_REMOVABLE_10 = "/data/Removable";
	private static final String TF101_REMOVABLE_11 = "/Removable";
	private static final String TF101_MICROSD = "MicroSD";
	private static final String MODEL_GALAT = "SC-01C";
	private static final String MODEL_GALAT_LTE = "SC-01D";
	private static final String MODEL_GALAT_SC02D = "SC-02D";
	private static final String MODEL_GALAS = "SC-02B";
	private static final String MODEL_SO_03D = "SO-03D";
	private static final String MODEL_NEC_0611 = "NEC-0611";
	private static final String MODEL_L_02D = "L-02D";
	private static final String MODEL_IS_12S = "IS12S";
	private static final String MODEL_ISW11F = "ISW11F";
	private static final String MODEL_SC_06D = "SC-06D";
	private static final String MODEL_F_10D = "F-10D";
	private static final String MODEL_L_05D = "L-05D";
	private static final String MODEL_N_07D = "N-07D";
	private static final String MODEL_N_08D = "N-08D";
	private static final String MODEL_SH_09D = "SH-09D";
	private static final String MODEL_SO_04D = "SO-04D";
	private static final String MODEL_SO_05D = "SO-05D";
	private static final String MODEL_T_02D = "T-02D";
	private static final String MODEL_P_08D = "P-08D";
	private static final String MODEL_HW_01E = "HW-01E";
	/**
	 * For models in this list, getStorageTypes adds code 6, getFixedExternalDir returns the
	 * primary external storage, and getStorageTypes still checks the removable directory for code
	 * 1.
	 */
	private static final List<String> EXTERNAL_NO_REMOVABLE_DEVICES  = Arrays.asList("SC-01C", "SC-02B", "Nexus S", "F-05D","F-01D","T-01D","SC-02D","SO-03D","NEC-0611","L-02D","ISW11F","F-08D","SC-06D","F-10D","L-05D","N-07D","N-08D","SH-09D","SO-04D","SO-05D","T-02D","HW-01E","P-08D");
	/**
	 * Only getStorageTypes reads this list, where membership adds code 6.
	 */
	private static final List<String> NO_REMOVABLE_DEVICES  = Arrays.asList("L-06C", "Nexus S","SC-01D","Galaxy Nexus");
	private static final String MODEL_ARRS_F05D = "F-05D";
	private static final String MODEL_F_08D = "F-08D";
	
	private static final String MODEL_ARRS_TAB = "F-01D";
	private static final String MODEL_REGZA_T01D = "T-01D";
	private static final String MODEL_GALAXY_NEXUS ="Galaxy Nexus";

	private static String TF101_REMOVABLE ;
	
	static {
		// Picks the parent folder for the MicroSD probe in getExternalDir by SDK level: 11 or
		// higher gives "/Removable", 10 gives "/data/Removable", and anything lower gives null,
		// which skips that probe.
		int verSdk = Util.getSDKVersion();
		if (verSdk >= 11) {
			TF101_REMOVABLE = TF101_REMOVABLE_11;
		} else if (verSdk >= 10) {
			TF101_REMOVABLE = TF101_REMOVABLE_10;
		} else {
			TF101_REMOVABLE = null;
		}
	}
	/**
	 * Shared by all static methods and set only through setContext; while it is null,
	 * getExternalDir ignores the saved preference.
	 */
	private static Context context = null;

	/**
	 * Codes 3, 4, 7 and 5 are added unconditionally and in that order, code 6 is added when
	 * primary storage counts as non-removable, and code 1 is added when the directory from
	 * getExternalDir is mounted or exists.
	 */
	public static List<Integer> getStorageTypes() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		Invoker<Boolean> inv = null;
		// isExternalStorageRemovable is reached by reflection, and only from SDK 9, so on older
		// versions inv stays null and only the model lists decide code 6.
		if (Util.getSDKVersion() >= 9) {
			inv = new MethodDef.Builder<Boolean>(Environment.class)
				.setName("isExternalStorageRemovable").create().newInvoker();
		}
		list.add(3);
		list.add(4);
		list.add(7);
		list.add(5);
		// invokeStatic returning true means the reflective call succeeded and result holds its
		// value, so a failed call falls through to the model lists.
		if (inv != null && inv.invokeStatic() && !inv.result) {
			list.add(6);
		} else if (NO_REMOVABLE_DEVICES.contains(Build.MODEL)) {
			list.add(6);
		} else if (EXTERNAL_NO_REMOVABLE_DEVICES.contains(Build.MODEL)) {
			list.add(6);
		}
		File f = null;
		if (inv != null && inv.invokeStatic() && inv.result) {
			f = getExternalDir();
		} else {
			
			f = getExternalDir();
		}
		
		if (f != null) {
			try {
				// The mount table is checked first, and an existing directory that is not listed
				// as mounted still counts; an IOException from running "mount" is logged and code
				// 1 is omitted.
				if (isMounted(f)) {
					list.add(1);
				} else if (f.exists() && f.isDirectory()) {
					list.add(1);
				}
			} catch(IOException ioe) {
				Log.e(TAG, ioe.getMessage(), ioe);
			}
		}
		return list;
	}

	public static File getExternalDir() {
		
		if(context != null) {
			SharedPreferences pref = Util.getPref(context);  
			// A saved path is returned without checking that it exists; isConfiguredSdcardPath
			// does that check.
			if(pref.contains("sdcard_path")){
				return new File(pref.getString("sdcard_path", ""));
			}
		}
		File f;
		// For this model the fixed path is returned when it exists, otherwise the result of
		// getExternalDirSub.
		if(MODEL_GALAT_SC02D.equals(Build.MODEL)) {
			f = new File(EXT_REMOVEBLE_STORAGE);
			if (f.exists()) {
				return f;
			}
		}
		
		if(MODEL_GALAT_SC02D.equals(Build.MODEL)) {
			f = new File(EXT_REMOVEBLE_STORAGE);
			if (!f.exists()) {
				return getExternalDirSub();
			}
		}
		
		// Each model branch tries one fixed mount point and falls back to getExternalDirSub only
		// when that path is missing, so the result is never null here.
		if(MODEL_SO_03D.equals(Build.MODEL)) {
			/* SO-03D対応 */
			f = new File(EXT_REMOVEBLE_STORAGE_EXTERNAL_SD);
			if (!f.exists()) {
				f = getExternalDirSub();
			}
		}else if(MODEL_L_02D.equals(Build.MODEL)){
			/*L-02D対応 */
			f =new File(EXT_REMOVEBLE_STORAGE_EXTERNAL_SD);
			if(!f.exists()){
				f = getExternalDirSub();
			}
			
		}else if(MODEL_IS_12S.equals(Build.MODEL)){
			/*12S対応 */
			f =new File(EXT_REMOVABLE_STORAGE_EXT_CARD);
			if(!f.exists()){
				f = getExternalDirSub();
			}
			
		}else if(MODEL_SC_06D.equals(Build.MODEL)){
			/*SC-06D対応 */
			f =new File(EXT_REMOVABLE_STORAGE_EXTSDCARD);
			if(!f.exists()){
				f = getExternalDirSub();
			}
		}else if( MODEL_F_10D.equals(Build.MODEL) ||
				  MODEL_L_05D.equals(Build.MODEL) ||
				  MODEL_N_07D.equals(Build.MODEL) ||
				  MODEL_N_08D.equals(Build.MODEL) ||
				  MODEL_SH_09D.equals(Build.MODEL)||
				  MODEL_SO_04D.equals(Build.MODEL)||
				  MODEL_SO_05D.equals(Build.MODEL)||
				  MODEL_T_02D.equals(Build.MODEL) ||
				  MODEL_HW_01E.equals(Build.MODEL)||
				  MODEL_P_08D.equals(Build.MODEL)){
			/* F-10D対応・N−07Dも*/
			f = new File(EXT_REMOVEBLE_STORAGE_EXTERNAL_SD);
			if (!f.exists()) {
				f = getExternalDirSub();
			}
		} else {
			Invoker<Boolean> inv = null;
			if(Util.getSDKVersion() >= 9) {
				inv = new MethodDef.Builder<Boolean>(Environment.class)
					.setName("isExternalStorageRemovable").create().newInvoker();
			}
			
			/* ２か所のSDカード対応 */
			if (!TextUtils.isEmpty(System.getenv(ENV_REMOVABLE_STORAGE2))){
				// A non-empty EXTERNAL_STORAGE2 value takes precedence over every model check
				// below and is used without an existence check.
				f = new File(System.getenv(ENV_REMOVABLE_STORAGE2));
			}else {
				/* GALAXY Tab対応 */
				if(Build.MODEL.equals(MODEL_GALAT) ||
				   Build.MODEL.equals(MODEL_GALAS)||
				   Build.MODEL.equals(MODEL_ARRS_F05D) ||
				   Build.MODEL.equals(MODEL_ARRS_TAB) ||
				   Build.MODEL.equals(MODEL_REGZA_T01D)||
				   Build.MODEL.equals(MODEL_GALAT_SC02D)||
				   Build.MODEL.equals(MODEL_SO_03D)||
				   Build.MODEL.equals(MODEL_NEC_0611)||
				   Build.MODEL.equals(MODEL_L_02D)||
				   Build.MODEL.equals(MODEL_ISW11F)||
				   Build.MODEL.equals(MODEL_F_08D)||
				   Build.MODEL.equals(MODEL_SC_06D)||
				   Build.MODEL.equals(MODEL_F_10D)||
				   Build.MODEL.equals(MODEL_L_05D)||
				   Build.MODEL.equals(MODEL_N_07D)||
				   Build.MODEL.equals(MODEL_N_08D)||
				   Build.MODEL.equals(MODEL_SH_09D)||
				   Build.MODEL.equals(MODEL_SO_04D)||
				   Build.MODEL.equals(MODEL_SO_05D)||
				   Build.MODEL.equals(MODEL_T_02D)||
				   Build.MODEL.equals(MODEL_HW_01E)||
				   Build.MODEL.equals(MODEL_P_08D)){
						// Listed models take the EXTERNAL_STORAGE variable's value directly,
						// without an existence check.
						f = new File(System.getenv(ENV_REMOVABLE_STORAGE));
				} else if(TF101_REMOVABLE != null) {
					// For example, on SDK 11 this tests "/Removable/MicroSD", which is returned
					// only if it exists.
					f = new File(TF101_REMOVABLE, TF101_MICROSD);
					if (f.exists()) {
						return f;
					}
					// When that folder is missing, each branch returns the result of
					// getExternalDirSub.
					if (inv != null && inv.invokeStatic() && inv.result) {
						return getExternalDirSub();
					} else if (EXTERNAL_NO_REMOVABLE_DEVICES.contains(Build.MODEL)) {
						return getExternalDirSub();
					} else {
						return getExternalDirSub();
					}
				} else if (inv != null && inv.invokeStatic() && inv.result) {
					return getExternalDirSub();
				} else if (EXTERNAL_NO_REMOVABLE_DEVICES.contains(Build.MODEL)) {
					return getExternalDirSub();
				} else {
					return getExternalDirSub();
				}
			}
			
		}
		return f;
	}
	
	/**
	 * Prefers "/mnt/sdcard/external_sd" when it exists, otherwise the platform's primary external
	 * storage directory.
	 */
	private static File getExternalDirSub() {
		File f = new File(EXT_REMOVEBLE_STORAGE_EXTERNAL_SD);
		if (!f.exists()) {
			f = Environment.getExternalStorageDirectory();
		}
		return f;
	}

	/**
	 * Returns the primary external storage only when it is known to be non-removable, from the
	 * reflective check or the model list; in every other case, including a failed reflective call
	 * for an unlisted model, it returns null.
	 */
	public static File getFixedExternalDir() {
		Invoker<Boolean> inv = null;
		if (Util.getSDKVersion() >= 9) {
			inv = new MethodDef.Builder<Boolean>(Environment.class)
				.setName("isExternalStorageRemovable").create().newInvoker();
		}
		if (inv != null && inv.invokeStatic() && !inv.result) {
			return Environment.getExternalStorageDirectory();
		} else if (EXTERNAL_NO_REMOVABLE_DEVICES.contains(Build.MODEL)) {
			return Environment.getExternalStorageDirectory();
		}
		
		return null;
	}	
	
	
/******
 * 
 *sp-mode時のSDカードパスを取得
 * 
 * 
 ******/
	public static File getSpModeMailDir(){
		
		// The variable must be set, because File(String) throws NullPointerException when getenv
		// returns null.
		return new File(System.getenv(EXTERNAL_STORAGE_DOCOMO)); 
	}	

	public static String getDisplayText(Context context, int storageType) {
		ResourceHelper rs = new ResourceHelper(context);
		String storageTypeName = rs.getStorageTypeName(storageType);
		// The "%1$s" format inserts the single name unchanged.
		return String.format("%1$s", storageTypeName);
	}

	public static boolean isMounted(File f) throws IOException {
		// Delegates using the absolute path, so relative File paths are compared in resolved form.
		return isMounted(f.getAbsolutePath());
	}

	public static boolean isMounted(String path) throws IOException {
		// The primary storage path is judged by the platform's storage state; any other path is
		// looked up in the output of the "mount" command.
		String getExternalState = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!getExternalState.equals(path)) {
			Process proc = Runtime.getRuntime().exec("mount");
			BufferedReader readerIn = null;
			BufferedReader readerErr = null;
			try {
				InputStream in = proc.getInputStream();
				readerIn = new BufferedReader(new InputStreamReader(in));
				String line;
				boolean mounted = false;
				while((line=readerIn.readLine()) != null) {
					// The second space-separated field is the mount point, so a line "/dev/x
					// /mnt/extSdCard vfat rw" matches the path "/mnt/extSdCard"; matching is
					// exact, so a trailing slash prevents a match.
					String[] part = line.split(" ");
					if(part.length < 2) continue;
					String s = part[1];
					if(s.equals(path)) {
						mounted = true;
						break;
					}
				}
				// Drains the output left after an early break, then the error output, so the
				// child process is not left writing to an unread pipe.
				while(readerIn.readLine() != null)
					;
				InputStream err = proc.getErrorStream();
				readerErr = new BufferedReader(new InputStreamReader(err));
				while(readerErr.readLine() != null)
					;
				
				return mounted;
			} finally {
				// Runs even when reading throws, so the process is destroyed and both readers are
				// closed; an exec failure propagates as IOException.
				proc.destroy();
				if(readerIn != null) readerIn.close();
				if(readerErr != null) readerErr.close();
			}
		} else {
			String state = Environment.getExternalStorageState();
			return Environment.MEDIA_MOUNTED.equals(state);
		}
	}
	
	public static void setContext(Context setContext){
		// Must be called before isConfiguredSdcardPath and the renew methods, because they read
		// this context.
		context = setContext;
	}
	
	/**									
	 * SDカードのパス設定があるか
	 * @return	設定があればtrue、なければfalse
	 */
	public static boolean isConfiguredSdcardPath() {
		try {
			
			// An unset key falls back to the default value, which must then pass the same
			// directory test.
			String currentSdCardPath = Util.getPref(context).getString("sdcard_path", "");
			
			File currentDir = new File(currentSdCardPath);
			
			if(!currentDir.exists() || !currentDir.isDirectory()) return false;
			
			return true;
			
		
		} catch(Exception e) {
			
			// Any failure, such as a null context, is reported as "not configured", so
			// renewSdcardPath goes on to search for a path.
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * SDPath再設定
	 * 
	 * @return	再設定を行えばtrue,設定されていればfalse
	 */
	public static boolean renewSdcardPath() {
		/*
		 * すでにパス設定がある場合
		 */
		if(isConfiguredSdcardPath()) return false;
		
		// A saved path that is no directory is dropped, so that getExternalDir below gives the
		// device's own path and not the stale one.
		Util.getPref(context).edit().remove("sdcard_path").commit();
		
		/*
		 * デフォルトから
		 */
		if(renewSdcardPathFromDefault()) return true;
		
		/*
		 * パス辞書から
		 */
		if(renewSdcardPathFromDictionary()) return true;
		
		/*
		 * クラウドから
		 */
		if(renewSdcardPathFromIndexServer()) return true;
		
		
		/*
		 * デフォルトのSD設定から
		 */
		String externalDir = getExternalDir().getPath();
		
		// Reached only after the default, dictionary and index server steps all return false; the
		// getExternalDir result is saved even if that path does not exist, so the method returns
		// true.
		Util.getPref(context).edit().
			putString("sdcard_path", externalDir).commit();
		
		return true;
	}
	
	/**
	 * パス辞書から取得
	 * 
	 * @return	更新を行えばtrue、それ以外false
	 */
	private static boolean renewSdcardPathFromDictionary() {
		// Reads R.array.list_sdcard_paths, whose items each reference a two-element array holding
		// a path and integer flags, and keeps the entries whose path is an existing directory.
		try {
			String externalDir = null;
			
			Map<String, Integer> validPaths = new HashMap<String, Integer>();
		
			// 辞書からSDパスを取得する
			Resources res = context.getResources();
			
			TypedArray typedArray = res.obtainTypedArray(R.array.list_sdcard_paths);
			
			try {
				for(int i = 0; i < typedArray.length(); i++) {
					
					// -1 marks an item that is not a resource reference, and such an item is
					// skipped.
					int resId = typedArray.getResourceId(i, -1);
					
					TypedArray values = null;
					
					if(resId != -1) {
						values = res.obtainTypedArray(resId);
					}
					
					if(values == null) {
						continue;
					}
					
					try {
						// Arrays without exactly two elements are skipped, and the finally block
						// still recycles them.
						if(values.length() != 2) {
							continue;
						}
						
						File sdPath = new File(values.getString(0));
						
						if(!sdPath.exists() || !sdPath.isDirectory()) {
							continue;
						}
						
						// Keying by absolute path merges duplicate paths, with the last flag value
						// read winning; a missing flag defaults to 0, which counts as no flag.
						validPaths.put(sdPath.getAbsolutePath(), values.getInteger(1, 0));
					} finally {
						values.recycle();
					}
				}
			} finally {
				typedArray.recycle();
			}
			
			// フラグのないパスが一つだけの場合に採用する
			for(Map.Entry<String, Integer> value : validPaths.entrySet()) {
				
				// フラグ1が立っているパスは対象外
				if((value.getValue() & 1) == 1) {
					continue;
				}
				
				// A second unflagged path clears the choice. For example, A with flag 0 and B with
				// flag 1 selects A, while A and C both with flag 0 select nothing, so HashMap
				// iteration order cannot change the outcome.
				if(!TextUtils.isEmpty(externalDir)) {
					externalDir = null;
					break;
				}
				
				externalDir = value.getKey();
			}
			
			if(!TextUtils.isEmpty(externalDir)) {
				
				Util.getPref(context).edit().
					putString("sdcard_path", externalDir).commit();
				
				return true;
			}
			
		} catch (Exception e) {
			// Any exception, such as a missing resource or a null context, returns false so the
			// next source is tried.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * デフォルトのSDパスから設定
	 * 
	 * @return	設定を行えばtrue,それ以外false
	 */
	private static boolean renewSdcardPathFromDefault() {
		try {
			// Runs after renewSdcardPath removed the preference, so this is the device-derived
			// path; it is saved on the first file under jsbackup/data ending in "zip", for example
			// "a.zip".
			String externalDir = getExternalDir().getPath();
			
			File specifiedDir = new File(externalDir, "/jsbackup/data");
			
			if(specifiedDir.exists() && specifiedDir.isDirectory()) {
				String[] listFile = specifiedDir.list();
				if (listFile != null && listFile.length != 0) {
					for(final String s : listFile) {
						if (s.endsWith("zip")) {
							Util.getPref(context).edit().
								putString("sdcard_path", externalDir).commit();
							return true;
						}
					}
				}
			}
			
			// The apk folder is checked only when no zip file was found.
			specifiedDir = new File(externalDir, "/jsbackup/apk");
			
			if(specifiedDir.exists() && specifiedDir.isDirectory()) {
				String[] listFile = specifiedDir.list();
				if (listFile != null && listFile.length != 0) {
					for(final String s : listFile) {
						if (s.endsWith("apk")) {
							Util.getPref(context).edit().
								putString("sdcard_path", externalDir).commit();
							return true;
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * クラウドから取得
	 * 
	 * @return	設定できればtrue,それ以外false
	 */
	private static boolean renewSdcardPathFromIndexServer() {
		try {
			// Returns false without a request when the network is down, so renewSdcardPath moves
			// on to its fallback.
			if(!Util.isNetworkConnected(context)) {
				return false;
			}
			
			IndexClient client = new IndexClient();
			
			String sdCardParh = client.requestModelInfo(context);
			
			if(TextUtils.isEmpty(sdCardParh)) {
				return false;
			}
			
			File dir = new File(sdCardParh);
			
			// The server's string is accepted only if it names an existing local directory.
			if(!dir.exists() || !dir.isDirectory()) {
				return false;
			}
			
			Util.getPref(context).edit().
				putString("sdcard_path", sdCardParh).commit();
			
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
