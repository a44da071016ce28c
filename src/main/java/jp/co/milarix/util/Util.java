/*
 * Static helpers used across the app: language and SIM-country checks, a one-row dump of a Cursor,
 * preference access, bounded random numbers, SQLite change counts, parsing of comma-separated
 * colour strings, CSV joining, network and running-service state, the purchase-check expiry, hex
 * encoding and reading text assets. None of the helpers keeps state between calls except the
 * shared RANDOM generator.
 */
package jp.co.milarix.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;

public final class Util {
	/**
	 * Seeded once from the clock and shared by every getRandomInt call.
	 */
	private static final Random						RANDOM	= new Random(System.currentTimeMillis());

	/**
	 * Used as the character buffer size of the BufferedReader in getAssetFileContents.
	 */
	public static final int							DEFAULT_BUFFER_SIZE = 64;

	private Util() {
	}
	
	/**
	 * ロケール情報を取得
	 * @param context
	 * @return 言語コード　ISO639-2に準じます
	 */
	public static String getLocale(Context context){
		// Only the language part is returned, so both zh_CN and zh_TW give "zh", and both count as
		// Chinese in isChinese.
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * 中国語圏かどうか判定する
	 */
	public static boolean isChinese(Context context){
		final String locale = getLocale(context);
		return locale.equals(Locale.CHINESE.getLanguage());
	}	
	
	/**
	 * 日本語圏かどうか判定する
	 */
	public static boolean isJapanase(Context context){
		final String locale = getLocale(context);
		return locale.equals(Locale.JAPANESE.getLanguage());
	}

	/**
	 * 日本のSIMかどうか判定する
	 */
	public static boolean isJapaneseSIM(Context context){
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Comparing the literal first makes a null ISO code give false instead of throwing.
		return "jp".equals(tm.getSimCountryIso());
	}
	
	/**
	 * 漢字圏かどうか判定する
	 */
	public static boolean isKanji(Context context){
		return (isJapanase(context) || isChinese(context));
	}
	
	/**
	 * カーソルの内容を文字列で取得します。
	 * 
	 * @param cursor カーソル
	 * @param converters 変換アダプタ
	 * @return 内容
	 */
	public static String toString(Cursor cursor, Map<String, Converter<String, String>> converters) {

		final int pos = cursor.getPosition();
		// The cursor must already sit on a real row; a cursor before the first row or after the
		// last is rejected.
		if (pos < 0 || pos >= cursor.getCount()) {
			throw new IllegalArgumentException("The position of the cursor is illegal.");
		}

		StringBuilder sb = new StringBuilder();

		final int columns = cursor.getColumnCount();
		for (int i = 0; i < columns; i++) {
			String columnName = cursor.getColumnName(i);
			String value = cursor.getString(i);
			Converter<String, String> converter = converters.get(columnName);
			if (converter != null) {
				// A converter is looked up by column name, and the map must not be null. Columns
				// with no entry keep their raw getString value.
				value = converter.convert(value);
			}
			sb.append(columnName).append('=').append(value).append(", ");
		}
		// Drops the trailing ", " so that columns id and name give "id=1, name=x".
		return sb.substring(0, sb.length() - 2);
	}

	/**
	 * 指定パッケージのプリファレンスを取得します。
	 * 
	 * @param pkgName パッケージ
	 * @param prefName プリファレンス名
	 * @return 指定のプリファレンス
	 * @throws NameNotFoundException コンテキストが取得できない場合
	 */
	public static SharedPreferences getExtPref(Context context, String pkgName, String prefName)
			throws PackageManager.NameNotFoundException {
		Context baseContext;
		if (context instanceof ContextWrapper) {
			// Only one level of wrapping is removed before createPackageContext; it throws
			// NameNotFoundException if pkgName is not installed.
			baseContext = ((ContextWrapper) context).getBaseContext();
		} else {
			baseContext = context;
		}
		Context targetContext = baseContext.createPackageContext(pkgName,
				Context.CONTEXT_RESTRICTED);
		return targetContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	/**
	 * システムの設定を取得します。
	 * @return
	 */
	public static SharedPreferences getPref(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * ランダムな整数を取得します。
	 * 
	 * @param min 最小
	 * @param n 個数
	 * @return ランダム
	 */
	public static int getRandomInt(int min, int n) {
		// nの桁数分のランダムな値を生成した後に，
		// それをnで余算，最後にminを加算することで
		// min以上 min+n未満の乱数を生成する
		int t = (int) Math.pow(10.0, String.valueOf(n).length());
		// t is 10 raised to the digit count of n, so n=6 gives t=10: nextDouble*10 truncates to
		// 0..9, then %6 gives 0..5, and min is added.
		return (int) (RANDOM.nextDouble() * t) % n + min;
	}

	/**
	 * SDKバージョンを取得します。
	 * 
	 * @return SDKバージョン
	 */
	public static int getSDKVersion() {
		// Build.VERSION.SDK is a string, so it is parsed to an int here.
		return Integer.parseInt(Build.VERSION.SDK);
	}

	/**
	 * SQLiteの最終の変更レコード数を取得
	 * @return 最終の変更レコード数
	 */
	public static long getSQLiteLastChanges(SQLiteDatabase database) {
		SQLiteStatement statement = null;
		long result = 0;
		try {
			// changes() reports the rows touched by the most recent INSERT, UPDATE or DELETE on
			// this database connection; the statement is closed in finally even if the query
			// throws.
			statement = database.compileStatement("SELECT changes()");
			result = statement.simpleQueryForLong();
		}
		finally {
			if (statement != null) {
				statement.close();
			}
		}
		return result;
	}

	/**
	 * カラーコードを取得します。
	 * @param value カラーコード
	 * @return 色
	 * @throws IllegalArgumentException フォーマットに誤りがある場合
	 */
	public static int getColor(String value) throws IllegalArgumentException{
		char[] str = value.toCharArray();

		char buff[] = new char[50];
		int pos = 0;
		int buf_pos = 0;
		int f = 0;
		
		int[] argb = new int[4];
		int argb_pos = 0;
		
		while(true){
			// Digits are collected into buff, a comma ends one component, and spaces, tabs and any
			// other characters are skipped.
			char wk = str[pos++];
			switch(wk){
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9': {
				f = 1;
				buff[buf_pos++] = wk;
				break;
				}
			case ',' : {
				// A comma with no digits before it, as in a leading or repeated comma, is rejected.
				if(buf_pos == 0){
					throw new IllegalArgumentException("color format error [" + value + "]");
				} else {
					argb[argb_pos++] = Integer.parseInt(new String(buff, 0,buf_pos));
				}
				buf_pos=0;
				break;
				}
			case '\t':
			case ' ' : {
				f = 0;
				break;
				}
			default:
				break;
			}
			if(pos >= str.length){
				break;
			}
		}
		
		if(buf_pos > 0){
			// The last component has no comma after it, so it is flushed here: "255, 128, 0" gives
			// 255, 128 and 0.
			argb[argb_pos++] = Integer.parseInt(new String(buff, 0,buf_pos));
		}
		
		if(argb_pos < 4){
			// Three values are read as red, green and blue; with four, the first is alpha, so
			// "128,255,0,0" gives Color.argb(128,255,0,0).
			return Color.rgb(argb[0], argb[1],argb[2]);
		} else {
			return Color.argb(argb[0], argb[1],argb[2],argb[3]);
		}
	}

	/**
	 * クラスのパッケージを取得します。
	 * @param cls クラス
	 */
	public static String getPackage(Class<?> cls){
		int pos = cls.getName().lastIndexOf(".");
		if(pos >= 0){
			// "a.b.C" gives "a.b"; a class in the default package has no dot and gives "".
			return cls.getName().substring(0,pos);
		} else {
			return "";
		}
	}

	/**
	 * CSV文字列を作成します。
	 * @param str 配列文字列
	 * @param buff 作業エリア
	 */
	public static String toCsv(String[] str, StringBuffer buff){
		if(str == null || str.length == 0){
			return "";
		}
		
		// The caller's buffer is cleared and reused. The first element is appended as is and every
		// later one is wrapped in quotes, so {"a","b"} gives a,"b".
		buff.setLength(0);
		buff.append(str[0]);
		for(int i = 1; i < str.length; i++){
			buff.append(',').append('\"').append(str[i]).append('\"');
		}
		return buff.toString();
	}
	
	/**
	 * エンコード処理を行う。
	 * @param str 文字列
	 * @return "をエスケープした文字列
	 */
	public static String encodeCsv(String str){
		// Each double quote is doubled, so a"b becomes a""b.
		return str.replaceAll("\"", "\"\"");
	}
	
	/**
	 * 時間を文字列で取得する。
	 * @param time 時間
	 * @param is24 24時間表記の場合
	 * @return 常に"00:00"
	 */
	public static String toString(Time time,boolean is24) {
		return "00:00";
	}
	
	/**
	 * インターネット接続チェック
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context){
		final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, so the result is false.
		return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;		
	}

	/**
	 * 無線LAN接続されているかチェックを行う。
	 */
	public static boolean isConnectedToWifi(Context context) {
		final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi NetworkInfo may be null on devices without Wi-Fi, which also gives false.
		final NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return ni != null && ni.isConnected();
	}
	/**
	 * サービスが実行されているか判定する。
	 * @param context
	 * @param serviceClass
	 * @return
	 */
	public static boolean isServiceRunning(Context context, Class<? extends Service> serviceClass) {
	    // The ComponentName is built from the application context's package and the service class,
	    // so it can be matched against running-service entries.
	    ComponentName cn = new ComponentName(context.getApplicationContext(), serviceClass);
	    return isServiceRunning(context, cn);
	}
	
	/**
	 * サービスが実行されているか判定する。
	 * @param context
	 * @param cn
	 * @return
	 */
	public static boolean isServiceRunning(Context context, ComponentName cn) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
	    // Integer.MAX_VALUE asks for the whole list, so no running service is left out of the
	    // comparison.
	    List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE); 
	    boolean isServiceRunning = false;
	    for (ActivityManager.RunningServiceInfo rs : services) {
	      // A match needs both the package and the class name to be equal.
	      if (rs.service.equals(cn)) {
	        isServiceRunning = true;
	        break;
	      }
	    }
	    
	    return isServiceRunning;
	}

	/**
	 * Whether the date to end the easy plan's purchase checks has passed: the end of the purchased
	 * state that JS3Model keeps (the charge list's expiry); with none kept, it has.
	 */
	public static boolean checkPurchasesCheckingLimitDate() {
		return JS3Model.getPurchasedStateExpired(BackupApplication.getInstance()) < System.currentTimeMillis();
	}

	/**
	 * NULLまたは空の場合は空文字、それ以外はオリジナルを返す
	 * @param str
	 * @return
	 */
	public static String null2blank(String str){
		// Null and "" both give "", so callers can append the result without a null check.
		if(TextUtils.isEmpty(str) == true){
			return "";
		} else {
			return str;
		}
	}

	/**
	 * バイト配列をHEX形式の文字列に変換する
	 * @param a
	 * @return
	 */
	public static String toHexString(byte[] a) {
		final StringBuilder s = new StringBuilder();
		for (byte b : a) {
			// The & 0xf masks undo sign extension, so each byte gives two lowercase hex digits,
			// high nibble first: -1 gives "ff" and 10 gives "0a".
			s.append(Integer.toHexString((b >> 4) & 0xf));
			s.append(Integer.toHexString(b & 0xf));
		}
		return s.toString();
	}
	
	/**
	 * Assetフォルダーのテキストファイル内容を取得します。
	 * @param assets AssetMaanger
	 * @param filename ファイル名
	 * @return ファイルの内容
	 */
	public static String getAssetFileContents(AssetManager assets,String filename) {
		InputStream is = null;
		BufferedReader reader = null;
		String str = null;
		StringBuilder sentence = new StringBuilder();
		try {
			is = assets.open(filename);
			reader = new BufferedReader(new InputStreamReader(is), DEFAULT_BUFFER_SIZE);
			while ((str = reader.readLine()) != null) {
				// readLine strips line endings and each line gets "\n" back, so CRLF files come
				// back with LF only.
				sentence.append(str + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		// An IOException is caught silently, so a missing asset gives "" and a read failure
		// returns whatever lines were read before it.
		return sentence.toString();
	}
	
	/**
	 * RRULE項目
	 */
	public static class RRule {
		/**
		 * Frequency codes for freq; its default of 0 is not one of them.
		 */
		public static final int SECONDLY = 1;
		public static final int MINUTELY = 2;
		public static final int HOURLY = 3;
		public static final int DAILY = 4;
		public static final int WEEKLY = 5;
		public static final int MONTHLY = 6;
		public static final int YEARLY = 7;

		public int freq = 0;
	}	
}
