/*
 * Holds the device and backup facts stored with each backup and moves them between the app's
 * forms. createFromDatabase fills a new instance from the running device (build values, time zone,
 * locale, networks, SIM operator, storage paths, zip encoding) and gives it a uid not yet used in
 * t_history. toContentValues and fillFromContentValues map every field to and from a ContentValues
 * under fixed keys. The Parcelable methods go through that same ContentValues, so a key changed on
 * one side must change on the other. isCurrentDevice compares the stored model and SDK level with
 * the running device.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.common.ContextUtils;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * バックアップファイルのメタデータを表すクラス。
 */
public class BackupMetadata implements Parcelable {
	/** プロトコルバージョン。 */
	protected int backupDataVersion;
	/** SDKレベル。 */
	protected int apiLevel;
	/**
	 * The Build values from sdkCodeName to user are copied unchanged by createFromDatabase and
	 * stored under keys equal to their field names.
	 */
	protected String sdkCodeName;
	protected String sdkIncremental;
	protected String sdkRelease;
	protected String board;
	protected String brand;
	protected String cpuAbi;
	protected String device;
	protected String display;
	protected String fingerPrint;
	protected String host;
	protected String id;
	protected String manufacturer;
	protected String model;
	protected String product;
	protected long time;
	protected String type;
	protected String user;
	protected String timezoneId;
	protected String timezoneDisplayName;
	/**
	 * Raw offset in milliseconds from UTC without daylight saving, as TimeZone.getRawOffset gives
	 * it; UTC+9 gives 32400000.
	 */
	protected int timezoneOffset;
	protected boolean timezoneUseDaylightTime;
	protected String localeCountry;
	protected String localeLanguage;
	/**
	 * When made by newUid, a random UUID string that no t_history row held when it was chosen.
	 */
	protected String uid;

	/** キャリア識別のためのSIMオペレータ名。 */
	protected String simOperator;

	/**
	 * アクティブな端末の接続状況。
	 */
	protected String activeNetworkType;

    /**
     * RRULEとスケジュール開始日時からバックアップファイルを識別するためのスケジュール開始日時。
     */
	protected Long scheduleDtStart;

    /**
     * スケジュール開始日時とバックアップファイルを識別するためのRRULE。
     */
	protected String scheduleRRule;

    /**
     * 内部ストレージ及び外部SDカードのディレクトリ。
     */
	protected Map<Integer, String> externalStoragePaths;

	/**
	 * ZIPエンコーディング
	 */
	protected String zipEncoding;

	/**
	 * The backup's type (1: a full backup of everything, 2: the selected data); null in older
	 * backups.
	 */
	protected Integer backupType;

	/**
	 * SDKレベルを取得します。
	 */
	public int getApiLevel() {
		return apiLevel;
	}

	/**
	 * リリースを取得します。
	 * @return SDKリリース。
	 */
	public String getSdkRelease() {
		return sdkRelease;
	}

	public String getModel() {
		return model;
	}

	public int getTimezoneOffset() {
		return timezoneOffset;
	}

	public String getUid() {
		return uid;
	}

	public String getLocaleCountry() {
		return localeCountry;
	}

	public String getLocaleLanguage() {
		return localeLanguage;
	}

	/**
	 * @return キャリア識別のためのSIMオペレータ名を返します。
	 */
	public String getSimOperator() {
		return this.simOperator;
	}

	/**
	 * @return アクティブな端末の接続状況文字列を返します。
	 */
	public String getActiveNetworkType() {
		return this.activeNetworkType;
	}

    /**
     * @return RRULEとスケジュール開始日時からバックアップファイルを識別するためのスケジュール開始日時。
     */
    public Long getScheduleDtStart() {
        return scheduleDtStart;
    }

    /**
     * @return スケジュール開始日時とバックアップファイルを識別するためのRRULE。
     */
    public String getScheduleRRule() {
        return scheduleRRule;
    }

    /**
     * @return 内部ストレージ及び外部SDカードのディレクトリ。
     */
    public Map<Integer, String> getExternalStoragePaths() {
        return externalStoragePaths;
    }

	/**
	 * @return ZIPエンコーディング。
	 */
	public boolean isFullBackup() {
		// Only a stored type of exactly 1 counts; a null from older backups or a 2 gives false.
		return backupType != null && backupType == 1;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public String getZipEncoding() {
		return zipEncoding;
	}

	public static BackupMetadata createFromDatabase(Context context,
			SQLiteDatabase db) {
		// Without a schedule, scheduleDtStart and scheduleRRule stay null.
		return createFromDatabase(context, db, null, null);
	}

    public static BackupMetadata createFromDatabase(Context context,
            SQLiteDatabase db, Long scheduleDtStart, String scheduleRRule) {
    	// Returns an anonymous subclass filled by an instance initializer that can read the
    	// method's parameters; after parceling it comes back as a plain BackupMetadata with the
    	// same fields.
    	return new BackupMetadata() {
    		{
    			// The uid is checked against the given database's t_history table.
    			this.uid = newUid(db);
        		// New metadata is always written as backup data version 5.
        		this.backupDataVersion = 5;
        		this.apiLevel = Build.VERSION.SDK_INT;
        		this.sdkCodeName = Build.VERSION.CODENAME;
        		this.sdkIncremental = Build.VERSION.INCREMENTAL;
        		this.sdkRelease = Build.VERSION.RELEASE;
        		this.board = Build.BOARD;
        		this.brand = Build.BRAND;
        		this.cpuAbi = Build.CPU_ABI;
        		this.device = Build.DEVICE;
        		this.display = Build.DISPLAY;
        		this.fingerPrint = Build.FINGERPRINT;
        		this.host = Build.HOST;
        		this.id = Build.ID;
        		this.manufacturer = Build.MANUFACTURER;
        		this.model = Build.MODEL;
        		this.product = Build.PRODUCT;
        		this.time = Build.TIME;
        		this.type = Build.TYPE;
        		this.user = Build.USER;

        		TimeZone tz = TimeZone.getDefault();
        		this.timezoneId = tz.getID();
        		this.timezoneDisplayName = tz.getDisplayName();
        		this.timezoneOffset = tz.getRawOffset();
        		this.timezoneUseDaylightTime = tz.useDaylightTime();

        		Locale locale = Locale.getDefault();
        		this.localeCountry = locale.getCountry();
        		this.localeLanguage = locale.getLanguage();

        		// Lists every network the device reports, not only the active one.
        		NetworkInfo[] networks =
        		        ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
        		        .getAllNetworkInfo();
                StringBuilder netTypes = null;
                for (NetworkInfo network : networks) {
                    if (!network.isAvailable()) {
                        continue;
                    }
                    // Unavailable networks and the MMS, SUPL, DUN and HIPRI mobile sub-types are
                    // skipped.
                    switch (network.getType()) {
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    break;
                    default:
                        // A comma goes before every entry but the first.
                        if (netTypes == null)
                            netTypes = new StringBuilder();
                        else
                            netTypes.append(",");
                        // A leading star marks a connected network; an available, connected WIFI
                        // and an available, unconnected MOBILE give "*WIFI,MOBILE".
                        if (network.isConnected())
                            netTypes.append("*");
                        netTypes.append(StringUtils.nullToEmpty(network.getTypeName()));
                        break;
                    }
                }
                // With no entry the builder is still null, isEmpty treats it as empty, and
                // activeNetworkType stays null.
                if (!TextUtils.isEmpty(netTypes))
                    this.activeNetworkType = netTypes.toString();

                // The SIM's operator code from TelephonyManager; it can be empty when no SIM is
                // ready.
                this.simOperator =
                        ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                        .getSimOperator();

                this.scheduleDtStart = scheduleDtStart;
                this.scheduleRRule = scheduleRRule;
                this.externalStoragePaths = BackupUtils.getStorageDirs();
                // An empty string when the preference is unset; onCreate normally stores UTF-8 on
                // each start.
                this.zipEncoding =
                        ContextUtils.getDefaultPrefs(context).getString(
                                "zip_encoding", "");
        	}
    	};
    }

	public static BackupMetadata fromContentValues(ContentValues values) {
		BackupMetadata metadata = new BackupMetadata();

		metadata.fillFromContentValues(values);

		return metadata;
	}

	public void fillFromContentValues(ContentValues values) {
		// backupDataVersion, time, timezoneOffset and timezoneUseDaylightTime are unboxed into
		// primitives, so these keys must be present or a NullPointerException is thrown.
		backupDataVersion = values.getAsInteger("backupDataVersion");
		
		// Accepts the level with or without a fraction: "19" and "19.0" both give 19; the key must
		// be present because the string is used directly.
		String sapiLevel = values.getAsString("apiLevel");
		int dotOffset = sapiLevel.indexOf(".");
		if (dotOffset == -1)
			apiLevel = Integer.parseInt(sapiLevel);
		else
			apiLevel = Integer.parseInt(sapiLevel.substring(0, dotOffset));
		sdkCodeName = values.getAsString("sdkCodeName");
		sdkIncremental = values.getAsString("sdkIncremental");
		sdkRelease = values.getAsString("sdkRelease");
		board = values.getAsString("board");
		brand = values.getAsString("brand");
		cpuAbi = values.getAsString("cpuAbi");
		device = values.getAsString("device");
		display = values.getAsString("display");
		fingerPrint = values.getAsString("fingerPrint");
		host = values.getAsString("host");
		id = values.getAsString("id");
		manufacturer = values.getAsString("manufacturer");
		model = values.getAsString("model");
		product = values.getAsString("product");
		time = values.getAsLong("time");
		type = values.getAsString("type");
		user = values.getAsString("user");
		this.timezoneId = values.getAsString("timezoneId");
		this.timezoneDisplayName = values.getAsString("timezoneDisplayName");
		this.timezoneOffset = values.getAsInteger("timezoneOffset");
		this.timezoneUseDaylightTime = values.getAsBoolean("timezoneUseDaylightTime");
		this.uid = values.getAsString("uid");
		this.localeCountry = values.getAsString("localeCountry");
		this.localeLanguage = values.getAsString("localeLanguage");
		this.simOperator = values.getAsString("simOperator");
		// The key is read exactly as toContentValues writes it; spelled any other way the value
		// would be lost.
		this.activeNetworkType = values.getAsString("activeNetowrkType");
		// Boxed type, so a backup without a schedule keeps null here.
		this.scheduleDtStart = values.getAsLong("scheduleDtStart");
		this.scheduleRRule = values.getAsString("scheduleRRule");
		Map<Integer, String> storages = new HashMap<Integer, String>();
		String s = values.getAsString("externalStoragePaths");
		if (!TextUtils.isEmpty(s)) {
			// JSON object keys are strings and are turned back into ints: {"1":"/a"} maps storage
			// 1 to "/a".
			JSONObject json = (JSONObject)JSONValue.parse(s);
			for (Object _k : json.keySet()) {
				int k = Integer.parseInt(_k.toString());
				storages.put(k, json.get(_k).toString());
			}
		}
		// The map is unmodifiable and empty when the key is missing or empty.
		this.externalStoragePaths = Collections.unmodifiableMap(storages);
		this.zipEncoding = values.getAsString("zipEncoding");
		// Null for backups stored before the type existed.
		this.backupType = values.getAsInteger("backupType");
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put("backupDataVersion", backupDataVersion);
		// Stored as an int; fillFromContentValues reads it back through a string.
		values.put("apiLevel", apiLevel);
		values.put("sdkCodeName", sdkCodeName);
		values.put("sdkIncremental", sdkIncremental);
		values.put("sdkRelease", sdkRelease);
		values.put("board", board);
		values.put("brand", brand);
		values.put("cpuAbi", cpuAbi);
		values.put("device", device);
		values.put("display", display);
		values.put("fingerPrint", fingerPrint);
		values.put("host", host);
		values.put("id", id);
		values.put("manufacturer", manufacturer);
		values.put("model", model);
		values.put("product", product);
		values.put("time", time);
		values.put("type", type);
		values.put("user", user);
		values.put("timezoneId", this.timezoneId);
		values.put("timezoneDisplayName", this.timezoneDisplayName);
		values.put("timezoneOffset", this.timezoneOffset);
		values.put("timezoneUseDaylightTime", this.timezoneUseDaylightTime);
		values.put("uid", this.uid);
		values.put("localeCountry", this.localeCountry);
		values.put("localeLanguage", this.localeLanguage);
		values.put("simOperator", this.simOperator);
		values.put("activeNetowrkType", this.activeNetworkType);
		values.put("scheduleDtStart", this.scheduleDtStart);
		values.put("scheduleRRule", this.scheduleRRule);
		// The map becomes a JSON object whose integer keys are written as strings, the form
		// fillFromContentValues parses.
		values.put("externalStoragePaths", JSONObject.toJSONString(this.externalStoragePaths));
		values.put("zipEncoding", this.zipEncoding);
		values.put("backupType", this.backupType);

		return values;
	}

	/**
	 * 現在使用中の端末と同じ機種・SDKレベルかどうかを調べます。
	 *
	 * @return 機種名とSDKレベルが現在使用中の端末と一致すれば<code>true</code>
	 */
	public boolean isCurrentDevice() {
		// TextUtils.equals also matches two null models; both the model and the SDK level must
		// match.
		return TextUtils.equals(model, Build.MODEL)
				&& apiLevel == Build.VERSION.SDK_INT;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds only the ContentValues form, so each field must be in toContentValues
		// to survive parceling.
		toContentValues().writeToParcel(dest, flags);
	}

	public static final Creator<BackupMetadata> CREATOR =
            new Creator<BackupMetadata>() {
		@Override
		public BackupMetadata createFromParcel(Parcel source) {
			// Rebuilds through fromContentValues, which gives a plain BackupMetadata.
			return fromContentValues(ContentValues.CREATOR.createFromParcel(source));
		}

		@Override
		public BackupMetadata[] newArray(int size) {
			return new BackupMetadata[size];
		}
	};

	public static String newUid(SQLiteDatabase db) {
		// Draws a random UUID and looks it up in t_history's uid column; if no row matches it is
		// returned, otherwise the method calls itself for a new one.
		String uid = UUID.randomUUID().toString();
		Cursor c = null;
		try {
			c = db.query("t_history", null, BackupJobWithAccount.UID.name + " = ?", new String[] { uid }, null, null, null);
			if (!c.moveToNext()) {
				return uid;
			}
		} finally {
			if (c != null) c.close();
		}
		return newUid(db);
	}
}
