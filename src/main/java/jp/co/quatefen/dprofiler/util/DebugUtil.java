/*
 * Starts a logcat process that writes time-stamped output, filtered to one tag at verbose level,
 * into a file in a folder named after the package under external storage. The returned Process is
 * that running logcat; null means starting it threw IOException.
 */
package jp.co.quatefen.dprofiler.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * デバッグ系ユーティリティ
 */
public final class DebugUtil {

    /**
     * デフォルトコンストラクタ
     */
    private DebugUtil() {}

	/**
	 * LogCatの内容をファイルリダイレクトします。
	 *
	 * @param context	コンテキスト
	 * @param name		出力ファイル名
	 * @param tag		表示対象のタグ。全ては"*"
	 * @return Process
	 */
	public static Process logcatRedirectToFile(Context context, String name, String tag){

		try {
			File logFile = new File(Environment.getExternalStorageDirectory().getPath() +"/"+ context.getPackageName()+"/", name);
			if(!logFile.getParentFile().exists()) {
				logFile.getParentFile().mkdirs();
			}

			List<String> exec = new ArrayList<String>();
			exec.addAll(Arrays.asList("logcat", "-f", logFile.getAbsolutePath()));
			exec.addAll(Arrays.asList("-v", "time"));
			// Example: tag "dprofiler" gives the filter "dprofiler:V", and "*" gives "*:V" for
			// every tag.
			exec.addAll(Arrays.asList(tag+":V"));
			return Runtime.getRuntime().exec(exec.toArray(new String[exec.size()]));

		} catch (IOException e) {
			Log.d("DEBUG", "Failed to set logcat configuration.", e);
		}

		return null;
	}
}
