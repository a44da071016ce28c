/*
 * Picks and builds the Restorer implementation that fits a requested restorer interface on the
 * running device. create logs the outcome of createIfAvailable, which first asks
 * CompatibilityChecker. It then dispatches on the requested class to a per-type creator, which
 * chooses an implementation class name from Build.MODEL, Build.VERSION.SDK_INT or the task's
 * settings and metadata. newImplementation loads that name from the impl subpackage by reflection
 * and calls its no-argument constructor. A UserAppDataPluginRestorer then gets its package name
 * from the extra arguments, and a restorer is handed back only if its isAvailable returns true.
 */
package jp.co.milarix.backup.process.restorer;

import java.lang.reflect.Constructor;

import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.CompatibilityChecker;
import jp.co.milarix.common.ContextUtils;

/**
 * 適当な実装を選択する Factory です。
 */
public class RestorerFactory {
	
	private static final String LOG_TAG = "p";
	
	/**
	 * Only static methods are used, and the private constructor keeps the class from being
	 * instantiated outside itself.
	 */
	private RestorerFactory() {
	}
	
	/**
	 * 適当な実装を選択します。
	 * @param task
	 * @param restorerClass 復元処理の種類
	 * @param args
	 * @return 適当な復元処理の実装が存在する場合はそのインスタンス、存在しない場合は null
	 */
	public static <T extends Restorer> T create(final RestoreContext task, 
			final Class<T> restorerClass, final Object... args) {
		// A null here covers every way of not finding one: a type CompatibilityChecker rejects, a
		// creator that returns null, an exception while creating, or isAvailable returning false.
		Restorer result = createIfAvailable(task, restorerClass, args);
		if (result == null) {
			Log.w(LOG_TAG, String.format("適当な実装が見つかりませんでした。 [要求:%s]", restorerClass.getSimpleName()));
		} else {
			Log.i(LOG_TAG, String.format("実装が選択されました。 [要求：%s, 選択：%s]", 
					restorerClass.getSimpleName(), result.getClass().getSimpleName()));
		}
		// This cast is unchecked, but createIfAvailable only returns an object built by the
		// creator matched to restorerClass, so the caller receives it as T.
		return (T)result;
	}
	
	/**
	 * 適当な実装を選択し、利用可能な場合のみそのインスタンスを返します。
	 * @param task
	 * @param restorerClass 復元処理の種類
	 * @param args
	 * @return 適当な復元処理の実装が存在する場合はそのインスタンス、存在しない場合は null
	 */
	private static <T extends Restorer> T createIfAvailable(RestoreContext task, 
			Class<T> restorerClass, final Object... args) {
		// The compatibility gate runs before any implementation is built, so a rejected type never
		// reaches reflection or isAvailable.
		if (!CompatibilityChecker.isRestorerAllowed(restorerClass)) return null;
		
		// 第一引数のタスクを見て判断する
		Restorer result = null;
		try {
			// These are plain if statements rather than else-if. Each compares against a different
			// class literal, so at most one branch assigns result, and a class that matches none
			// leaves it null.
			if (restorerClass == AlarmsRestorer.class) {
				result = createAlarmsRestorer(task);
			}
			if (restorerClass == BookmarksRestorer.class) {
				result = createBookmarksRestorer(task);
			}
			if (restorerClass == CalendarsRestorer.class) {
				result = createCalendarsRestorer(task);
			}
			if (restorerClass == CallLogsRestorer.class) {
				result = createCallLogsRestorer(task);
			}
			if (restorerClass == ContactsRestorer.class) {
				result = createContactsRestorer(task);
			}
			if (restorerClass == MediaAudiosRestorer.class) {
				result = createMediaAudiosRestorer(task);
			}
			if (restorerClass == MediaImagesRestorer.class) {
				result = createMediaImagesRestorer(task);
			}
			if (restorerClass == MediaVideosRestorer.class) {
				result = createMediaVideosRestorer(task);
			}
			if (restorerClass == MediaDocumentsRestorer.class) {
				result = createMediaDocumentsRestorer(task);
			}
			if (restorerClass == MmsRestorer.class) {
				result = createMmsRestorer(task);
			}
			if (restorerClass == MusicPlaylistsRestorer.class) {
				result = createMusicPlaylistsRestorer(task);
			}
			if (restorerClass == SettingsSecureRestorer.class) {
				result = createSettingsSecureRestorer(task);
			}
			if (restorerClass == SettingsSystemRestorer.class) {
				result = createSettingsSystemRestorer(task);
			}
			if (restorerClass == SmsRestorer.class) {
				result = createSmsRestorer(task);
			}
			if (restorerClass == UserDictionaryRestorer.class) {
				result = createUserDictionaryRestorer(task);
			}
			if (restorerClass == HomeShortcutsRestorer.class) {
				result = createHomeShortcutsRestorer(task);
			}
			if (restorerClass == UserAppDataPluginRestorer.class) {
				result = createUserAppDataPluginRestorer(task);
			}
			if (restorerClass == ApplicationListRestorer.class) {
				result = createApplicationListRestorer(task);
			}
		} catch (Exception e) {
			// 実装の生成や判定に失敗した場合は実装なしとする
			return null;
		}
		
		// 必要な場合は setPackageNameIfNeeded() する
		if (args != null && args.length > 0) setPackageNameIfNeeded(result, args);
		
		// isAvailable runs outside the try, so an exception it throws reaches the caller of create
		// instead of becoming null. On the alarm and home shortcut fallbacks, it is called here a
		// second time.
		return result != null && result.isAvailable(task) ? 
				(T)result : null;
	}
	
	/**
	 * 実装クラスのインスタンスを作成します。
	 * @param implName バックアップパッケージ下にあるクラス名
	 * @return 失敗した場合は null を返却
	 */
	static Restorer newImplementation(final String implName) {
		// Implementations live in the impl subpackage of the package name ContextUtils returns for
		// this class. For example, implName CalendarsRestorer14 resolves to that package plus
		// .impl.CalendarsRestorer14.
		final String packageName = ContextUtils.getPackageName(RestorerFactory.class) + ".impl.";
		try {
			@SuppressWarnings("unchecked")
			Class<Restorer> clazz = (Class<Restorer>)Class.forName(packageName + implName);
			// getConstructor finds only a public no-argument constructor, so every implementation
			// class must have one.
			Constructor<Restorer> c = clazz.getConstructor();
			return c.newInstance();
		} catch (Exception e) {
			// Any reflection failure, such as a missing class or a constructor that throws, is
			// logged and returns null. A creator that then calls isAvailable on that null throws,
			// and createIfAvailable turns this into null.
			Log.e(RestorerFactory.class.getSimpleName(), "failed to create implementation instance.", e);
			return null;
		}
	}
	
	private static AlarmsRestorer createAlarmsRestorer(RestoreContext task) {
		// Listed models get a fixed implementation with no isAvailable check here. Other models
		// try two implementations in turn and take the first whose isAvailable returns true, or
		// get null if neither does.
		if ("SC-02B".equals(Build.MODEL) || "SC-02C".equals(Build.MODEL)) {
			return (AlarmsRestorer) newImplementation("AlarmsRestorerSecClockpackage");
		}
		else if ("L-01D".equals(Build.MODEL)) {
			return (AlarmsRestorer) newImplementation("AlarmsRestorerLGAlarmclock");
		}
		else if ("SH-02D".equals(Build.MODEL)) {
			return (AlarmsRestorer) newImplementation("AlarmsRestorerTimerapps");
		}
		
		AlarmsRestorer ar = (AlarmsRestorer) newImplementation("AlarmsRestorerDeskclock");
		if (ar.isAvailable(task)) return ar;
		ar = (AlarmsRestorer) newImplementation("AlarmsRestorerAlarmclock");
		if (ar.isAvailable(task)) return ar;
		return null;
	}
	private static BookmarksRestorer createBookmarksRestorer(RestoreContext task) {
		// The model checks run top to bottom and the first match wins; a model in no list falls
		// through to the default implementation.
		if ("SC-02B".equals(Build.MODEL)
				|| "SC-01C".equals(Build.MODEL)
				|| "SC-02C".equals(Build.MODEL)
				|| "SC-03D".equals(Build.MODEL)) {
			return (BookmarksRestorer) newImplementation("BookmarksRestorerHasFolder");
		}
		// One model in this group qualifies only from ECLAIR_MR1 (API level 7) upward. On lower
		// levels it falls through to the later checks and then to the default.
		if ("SO-01C".equals(Build.MODEL)
				|| "L-04C".equals(Build.MODEL)
				|| ("SO-01B".equals(Build.MODEL) && Build.VERSION_CODES.ECLAIR_MR1 <= Build.VERSION.SDK_INT)) {
			return (BookmarksRestorer) newImplementation("BookmarksRestorerHistoryInfluential");
		}
		if ("Galaxy Nexus".equals(Build.MODEL)
				|| "F-01D".equals(Build.MODEL)
				|| "SO-01F".equals(Build.MODEL)) {
			return (BookmarksRestorer) newImplementation("BookmarksRestorerGalaxyNexus");
		}
		if ("FORTIUS".equals(Build.MODEL)
				|| "SC-04E".equals(Build.MODEL)) {
			return (BookmarksRestorer) newImplementation("BookmarksRestorerGalaxyS4");
		}
		if ("SC-01F".equals(Build.MODEL)
				|| "SC-02F".equals(Build.MODEL)) {
			return (BookmarksRestorer) newImplementation("BookmarksRestorerSbrowser");	
		}
		
		// デフォルト
		return (BookmarksRestorer) newImplementation("BookmarksRestorer4");
	}
	private static CalendarsRestorer createCalendarsRestorer(RestoreContext task) {
		return (CalendarsRestorer) newImplementation("CalendarsRestorer14");
	}
	private static CallLogsRestorer createCallLogsRestorer(RestoreContext task) {
		// API level 19 and above gets CallLogsRestorer19; level 18, for example, takes the else
		// branch.
		if (19 <= Build.VERSION.SDK_INT) { // Android4.4以上
			return (CallLogsRestorer) newImplementation("CallLogsRestorer19");
		} else {
			return (CallLogsRestorer) newImplementation("CallLogsRestorer4");
		}
	}
	private static ContactsRestorer createContactsRestorer(RestoreContext task) {
		// On this one model no contacts restorer exists, so create returns null for it.
		if ("SH-12C".equals(Build.MODEL)) {
			return null;
		} else {
			return (ContactsRestorer) newImplementation("ContactsRestorer5");
		}
	}
	private static MediaAudiosRestorer createMediaAudiosRestorer(RestoreContext task) {
		return (MediaAudiosRestorer) newImplementation("MediaAudiosRestorer4");
	}
	private static MediaImagesRestorer createMediaImagesRestorer(RestoreContext task) {
		return (MediaImagesRestorer) newImplementation("MediaImagesRestorer4");
	}
	private static MediaVideosRestorer createMediaVideosRestorer(RestoreContext task) {
		return (MediaVideosRestorer) newImplementation("MediaVideosRestorer4");
	}
	private static MediaDocumentsRestorer createMediaDocumentsRestorer(RestoreContext task) {
		return (MediaDocumentsRestorer) newImplementation("MediaDocumentsRestorer4");
	}
	private static MmsRestorer createMmsRestorer(RestoreContext task) {
		// From API level 19, if getDefaultSmsPackage reports no default SMS app for the task, used
		// here as a Context, no MMS restorer is built. Below level 19 that method is never called.
		if (19 <= Build.VERSION.SDK_INT && Telephony.Sms.getDefaultSmsPackage(task) == null)
			return null;
		else
			return (MmsRestorer) newImplementation("MmsRestorer4");
	}
	private static MusicPlaylistsRestorer createMusicPlaylistsRestorer(RestoreContext task) {
		if ("F-01D".equals(Build.MODEL)
				|| "Galaxy Nexus".equals(Build.MODEL)) {
			return (MusicPlaylistsRestorer) newImplementation("MusicPlaylistsRestorerGoogleMusic");
		}
		else {
			return (MusicPlaylistsRestorer) newImplementation("MusicPlaylistsRestorer4");
		}
	}
	private static SettingsSecureRestorer createSettingsSecureRestorer(RestoreContext task) {
		return (SettingsSecureRestorer) newImplementation("SettingsSecureRestorer4");
	}
	/**
	 * When doesRestoreSettings returns true, getMetadata is not called, because the ||
	 * short-circuits.
	 */
	private static SettingsSystemRestorer createSettingsSystemRestorer(RestoreContext task) {
		// This is created only when the task asks for settings or the backup comes from this
		// device. Otherwise null is returned.
		if (task.doesRestoreSettings() || task.getMetadata().isCurrentDevice()) {
			return (SettingsSystemRestorer) newImplementation("SettingsSystemRestorer4");
		} else {
			return null;
		}
	}
	private static SmsRestorer createSmsRestorer(RestoreContext task) {
		// The same rule as for MMS applies: on API level 19 or later with no default SMS app, this
		// returns null.
		if (19 <= Build.VERSION.SDK_INT && Telephony.Sms.getDefaultSmsPackage(task) == null)
			return null;
		else
			return (SmsRestorer) newImplementation("SmsRestorer4");
	}
	private static UserDictionaryRestorer createUserDictionaryRestorer(RestoreContext task) {
		if ("SC-02B".equals(Build.MODEL)) {
			return null;
		}
		else {
			return (UserDictionaryRestorer) newImplementation("UserDictionaryRestorer4");
		}
	}
	private static HomeShortcutsRestorer createHomeShortcutsRestorer(RestoreContext task) {
		// The first matching model group wins, and two adjacent branches choose the same
		// implementation.
		if ("SC-02B".equals(Build.MODEL)
				|| "SC-02C".equals(Build.MODEL)
				|| "SC-03D".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecTwLauncher");
		}
		else if ("SC-01C".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecTwLauncher");
		}
		else if ("SH-12C".equals(Build.MODEL)
				|| "SH-13C".equals(Build.MODEL)
				|| "SBM003SH".equals(Build.MODEL)
				|| "SH-02D".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecSharpLauncher");
		}
		else if ("L-07C".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecLGLauncher");
		}
		else if ("F-12C".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecFujitsuLauncher");
		}
		else if ("L-01D".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecLGLauncher2");
		}
		else if ("P-01D".equals(Build.MODEL)
				|| "P-02D".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerPanaSimpleLauncher");
		}
		else if ("F-01D".equals(Build.MODEL)
				|| "F-05D".equals(Build.MODEL)
				|| "T-01D".equals(Build.MODEL)
				|| "F-03D".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecFujitsuLauncher00");
		}
		else if ("Galaxy Nexus".equals(Build.MODEL)) {
			return (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerLauncher2ICS");
		}

		// デフォルトランチャの判定
		HomeShortcutsRestorer hr = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerLauncher");
		// The fallback order matters: the first launcher implementation is taken when it is
		// available, and the second is built and checked only otherwise, giving null when neither
		// is available.
		if (hr.isAvailable(task)) return hr;
		
		hr = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerLauncher2");
		if (hr.isAvailable(task)) return hr;
		
		return null;
	}
	private static UserAppDataPluginRestorer createUserAppDataPluginRestorer(RestoreContext task) {
		return (UserAppDataPluginRestorer) newImplementation("UserAppDataPluginRestorer");
	}
	
	private static ApplicationListRestorer createApplicationListRestorer(RestoreContext task) {
		return (ApplicationListRestorer) newImplementation("ApplicationListRestorer4");
	}
	
	/**
	 * This is called only when args is non-empty, and a null restorer or a non-plugin type makes
	 * it a no-op. args[0] must be a String, otherwise the cast throws ClassCastException outside
	 * createIfAvailable's try and reaches create's caller.
	 */
	private static <T> void setPackageNameIfNeeded(T restorer, final Object... args) {
		if (restorer instanceof UserAppDataPluginRestorer) { // First argument: packageName
			((UserAppDataPluginRestorer)restorer).setPackageName((String)args[0]);
		}
	}
}
