/*
 * Chooses and builds the Extractor implementation for a requested extractor interface, based on
 * the device model, the platform API level and an optional storage type. getExtractor first asks
 * AvailabilityManager whether the interface is allowed. It then routes to a per-interface chooser,
 * which names an implementation class that newImplementation loads by reflection from the impl
 * subpackage. Optional arguments are then injected, and the instance's own isAvailable check
 * decides whether it is returned. Failures while choosing or creating give null rather than an
 * exception, and the outcome is logged.
 */
package jp.co.milarix.backup.process.extractor;

import android.os.Build;
import android.util.Log;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.AvailabilityManager;
import jp.co.milarix.util.Util;

public class ExtractorManager {

	private static final String tag = ExtractorManager.class.getSimpleName();

	/**
	 * Private constructor, because every member is static.
	 */
	private ExtractorManager() {
	}

	/**
	 * Returns the chosen implementation or null. When nothing fits it logs a warning naming the
	 * requested interface; otherwise it logs an info line naming both the interface and the chosen
	 * class. storageType may be null, and only the value 8 changes the choice, for call logs,
	 * contacts, images, audio, video and documents.
	 */
	public static <T extends Extractor> T getExtractor(BackupContext context,
			Integer storageType, Class<T> extractor, Object... args) {
		T ret = getExtractor0(context, storageType, extractor, args);
		if (ret == null) {
			Log.w(tag, String.format(
					"適当な実装が見つかりませんでした。 [要求:%s]",
					extractor.getSimpleName()));
		} else {
			Log.i(tag, String.format(
					"実装が選択されました。 [要求：%s, 選択：%s]",
					extractor.getSimpleName(), ret.getClass().getSimpleName()));
		}
		return ret;
	}

	/**
	 * Same as the overload above with a null storage type, so the DocomoBackup variants are never
	 * chosen through this entry point.
	 */
	public static <T extends Extractor> T getExtractor(BackupContext context,
			Class<T> extractor, Object... args) {
		return getExtractor(context, null, extractor, args);
	}

	private static <T extends Extractor> T getExtractor0(BackupContext context,
			Class<T> extractor, Object... args) {
		return getExtractor0(context, null, extractor, args);
	}

	/**
	 * Resolves the implementation in four steps: the availability gate, creation, argument
	 * injection, and the instance's own availability check. The class tests below are separate ifs
	 * compared by identity, so at most one matches. A class with no branch leaves instance null,
	 * and the method then returns null.
	 */
	private static <T extends Extractor> T getExtractor0(BackupContext context,
			Integer storageType, Class<T> extractor, Object... args) {

		// 利用可能ではないなら -> null
		if (!AvailabilityManager.extractorAvailable(extractor)) {
			return null;
		}

		// インスタンス化
		Extractor instance = null;
		try {
			if (extractor == AlarmsExtractor.class) {
				instance = getAlarmsExtractor(context);
			}
			if (extractor == BookmarksExtractor.class) {
				instance = getBookmarksExtractor(context);
			}
			if (extractor == CalendarsExtractor.class) {
				instance = getCalendarsExtractor(context);
			}
			if (extractor == CallLogsExtractor.class) {
				instance = getCallLogsExtractor(context, storageType);
			}
			if (extractor == ContactsExtractor.class) {
				instance = getContactsExtractor(context, storageType);
			}
			if (extractor == MediaAudiosExtractor.class) {
				instance = getMediaAudiosExtractor(context, storageType);
			}
			if (extractor == MediaImagesExtractor.class) {
				instance = getMediaImagesExtractor(context, storageType);
			}
			if (extractor == MediaVideosExtractor.class) {
				instance = getMediaVideosExtractor(context, storageType);
			}
			if (extractor == MediaDocumentsExtractor.class) {
				instance = getMediaDocumentsExtractor(context, storageType);
			}
			if (extractor == MusicPlaylistsExtractor.class) {
				instance = getMusicPlaylistsExtractor(context);
			}
			if (extractor == SettingsSecureExtractor.class) {
				instance = getSettingsSecureExtractor(context);
			}
			if (extractor == SettingsSystemExtractor.class) {
				instance = getSettingsSystemExtractor(context);
			}
			if (extractor == SmsExtractor.class) {
				instance = getSmsExtractor(context);
			}
			if (extractor == MmsExtractor.class) {
				instance = getMmsExtractor(context);
			}
			if (extractor == UserDictionaryExtractor.class) {
				instance = getUserDictionaryExtractor(context);
			}
			if (extractor == HomeShortcutsExtractor.class) {
				instance = getHomeShortcutsExtractor(context);
			}
			if (extractor == ApkExtractor.class) {
				instance = getApkExtractor(context);
			}
			if (extractor == UserAppDataExtractor.class) {
				instance = getUserAppDataExtractor(context);
			}
		} catch (Exception e) {
			// Any exception during choosing or creating becomes a null result here, for example
			// the UnsupportedOperationException for documents with storage type 8.
			return null;
		}

		// プロパティを注入
		if (args != null && args.length > 0) {
			// Injection happens before isAvailable below, so that check sees the injected values.
			// Because this runs outside the try, exceptions thrown here are not turned into null.
			injectMembers(instance, args);
		}

		// 利用可能なら返す
		if (instance == null || !instance.isAvailable(context)) {
			return null;
		}
		// Unchecked cast; the chooser was selected by the requested class, so the instance is that
		// interface's implementation.
		return (T) instance;
	}

	/**
	 * Loads the class named name from the impl subpackage of this class's package, through its
	 * public no-argument constructor. For example, SmsExtractor4 resolves to SmsExtractor4 inside
	 * impl. A missing class, a missing constructor, a failed construction or a class that is not
	 * an Extractor is logged and returns null.
	 */
	static Extractor newImplementation(String name) {
		Extractor ret = null;
		String usuallyPackageName = Util.getPackage(ExtractorManager.class)
				+ ".impl.";
		try {
			ret = (Extractor) Class
					.forName(usuallyPackageName + name)
					.getConstructor()
					.newInstance();
		} catch (Exception e) {
			Log.e(ExtractorManager.class.getSimpleName(),
					"failed to create implementation instance.", e);
		}
		return ret;
	}

	/**
	 * Picks a clock app implementation by exact Build.MODEL. Other models try Deskclock and then
	 * Alarmclock, keeping the first whose isAvailable passes, or null when neither does.
	 * Model-specific picks are not checked here; getExtractor0 checks them afterwards.
	 */
	private static AlarmsExtractor getAlarmsExtractor(BackupContext context) {
		AlarmsExtractor alarmsExtractor = null;
		if ("SC-02B".equals(Build.MODEL) || "SC-02C".equals(Build.MODEL)) {
			alarmsExtractor = (AlarmsExtractor) newImplementation("AlarmsExtractorSecClockpackage");

		} else if ("SH-12C".equals(Build.MODEL)
				|| "SH-13C".equals(Build.MODEL)
				|| "SBM003SH".equals(Build.MODEL)
				|| "SH-02D".equals(Build.MODEL)) {
			alarmsExtractor = (AlarmsExtractor) newImplementation("AlarmsExtractorTimerapps");

		} else if ("INFOBAR A01".equals(Build.MODEL)) {
			alarmsExtractor = (AlarmsExtractor) newImplementation("AlarmsExtractorIidaClock");

		} else if ("L-01D".equals(Build.MODEL)) {
			alarmsExtractor = (AlarmsExtractor) newImplementation("AlarmsExtractorLGAlarmclock");

		} else { // Default

			alarmsExtractor = (AlarmsExtractor) newImplementation("AlarmsExtractorDeskclock");
			if (!alarmsExtractor.isAvailable(context)) {
				alarmsExtractor = (AlarmsExtractor) newImplementation("AlarmsExtractorAlarmclock");
				if (!alarmsExtractor.isAvailable(context)) {
					// 対応するExtractorがない
					alarmsExtractor = null;
				}
			}
		}
		return alarmsExtractor;
	}

	private static BookmarksExtractor getBookmarksExtractor(BackupContext context) {
		return (BookmarksExtractor) newImplementation("BookmarksExtractor4");
	}

	private static CalendarsExtractor getCalendarsExtractor(BackupContext context) {
		// Takes the highest API threshold reached. For example, SDK_INT 10 fails 14, passes 8 and
		// gives CalendarsExtractor8, while anything below 5 gives CalendarsExtractor4.
		return 14 <= Build.VERSION.SDK_INT
				? (CalendarsExtractor) newImplementation("CalendarsExtractor14")
				: 8 <= Build.VERSION.SDK_INT
						? (CalendarsExtractor) newImplementation("CalendarsExtractor8")
						: 5 <= Build.VERSION.SDK_INT
								? (CalendarsExtractor) newImplementation("CalendarsExtractor5")
								: (CalendarsExtractor) newImplementation("CalendarsExtractor4");
	}

	private static CallLogsExtractor getCallLogsExtractor(BackupContext context,
			Integer storageType) {
		// The null check must come first, because comparing the Integer with 8 unboxes it. Storage
		// type 8 selects the DocomoBackup variant here and in the choosers below.
		return storageType != null && storageType == 8
				? (CallLogsExtractor) newImplementation("CallLogsExtractorDocomoBackup4")
				: (CallLogsExtractor) newImplementation("CallLogsExtractor4");
	}

	private static ContactsExtractor getContactsExtractor(BackupContext context,
			Integer storageType) {
		// Storage type picks the DocomoBackup or plain family, then the API level picks 11, 5 or 4
		// within it. For example, type 8 on SDK_INT 9 gives ContactsExtractorDocomoBackup5.
		return storageType != null && storageType == 8
				? (11 <= Build.VERSION.SDK_INT
						? (ContactsExtractor) newImplementation("ContactsExtractorDocomoBackup11")
						: 5 <= Build.VERSION.SDK_INT
								? (ContactsExtractor) newImplementation("ContactsExtractorDocomoBackup5")
								: (ContactsExtractor) newImplementation("ContactsExtractorDocomoBackup4"))
				: (11 <= Build.VERSION.SDK_INT
						? (ContactsExtractor) newImplementation("ContactsExtractor11")
						: 5 <= Build.VERSION.SDK_INT
								? (ContactsExtractor) newImplementation("ContactsExtractor5")
								: (ContactsExtractor) newImplementation("ContactsExtractor4"));
	}

	private static MediaAudiosExtractor getMediaAudiosExtractor(BackupContext context,
			Integer storageType) {
		// The SO-01B case needs both that model and SDK_INT exactly 4, and it has its own class in
		// both the DocomoBackup and plain families.
		return storageType != null && storageType == 8
				? ("SO-01B".equals(Build.MODEL) && Build.VERSION.SDK_INT == 4
						? (MediaAudiosExtractor) newImplementation("MediaAudiosExtractor_SO01B_APIDocomoBackup4")
						: (MediaAudiosExtractor) newImplementation("MediaAudiosExtractorDocomoBackup4"))
				: ("SO-01B".equals(Build.MODEL) && Build.VERSION.SDK_INT == 4
						? (MediaAudiosExtractor) newImplementation("MediaAudiosExtractor_SO01B_API4")
						: (MediaAudiosExtractor) newImplementation("MediaAudiosExtractor4"));
	}

	private static MediaImagesExtractor getMediaImagesExtractor(BackupContext context,
			Integer storageType) {
		return storageType != null && storageType == 8
				? (MediaImagesExtractor) newImplementation("MediaImagesExtractorDocomoBackup4")
				: (MediaImagesExtractor) newImplementation("MediaImagesExtractor4");
	}

	private static MediaVideosExtractor getMediaVideosExtractor(BackupContext context,
			Integer storageType) {
		return storageType != null && storageType == 8
				? (MediaVideosExtractor) newImplementation("MediaVideosExtractorDocomoBackup4")
				: (MediaVideosExtractor) newImplementation("MediaVideosExtractor4");
	}

	private static MusicPlaylistsExtractor getMusicPlaylistsExtractor(BackupContext context) {
		// SO-01B on SDK_INT 4 is tested first. Otherwise F-01D and Galaxy Nexus get the
		// GoogleMusic implementation, and every other model gets MusicPlaylistsExtractor4.
		return "SO-01B".equals(Build.MODEL) && Build.VERSION.SDK_INT == 4
				? (MusicPlaylistsExtractor) newImplementation("MusicPlaylistsExtractor4_SO01B_API4")
				: !"F-01D".equals(Build.MODEL) && !"Galaxy Nexus".equals(Build.MODEL)
						? (MusicPlaylistsExtractor) newImplementation("MusicPlaylistsExtractor4")
						: (MusicPlaylistsExtractor) newImplementation("MusicPlaylistsExtractorGoogleMusic");
	}

	private static MediaDocumentsExtractor getMediaDocumentsExtractor(BackupContext context,
			Integer storageType) {
		// Storage type 8 is refused by throwing. getExtractor0 catches this and returns null, so
		// callers see it the same as having no implementation.
		if (storageType != null && storageType == 8) {
			throw new UnsupportedOperationException("Unsupported document backup for docomo backup.");
		}
		return 11 <= Build.VERSION.SDK_INT
				? (MediaDocumentsExtractor) newImplementation("MediaDocumentsExtractor11")
				: 8 <= Build.VERSION.SDK_INT
						? (MediaDocumentsExtractor) newImplementation("MediaDocumentsExtractor8")
						: (MediaDocumentsExtractor) newImplementation("MediaDocumentsExtractor4");
	}

	private static SettingsSecureExtractor getSettingsSecureExtractor(BackupContext context) {
		return (SettingsSecureExtractor) newImplementation("SettingsSecureExtractor4");
	}

	private static SettingsSystemExtractor getSettingsSystemExtractor(BackupContext context) {
		return (SettingsSystemExtractor) newImplementation("SettingsSystemExtractor4");
	}

	private static SmsExtractor getSmsExtractor(BackupContext context) {
		return (SmsExtractor) newImplementation("SmsExtractor4");
	}

	private static MmsExtractor getMmsExtractor(BackupContext context) {
		return (MmsExtractor) newImplementation("MmsExtractor4");
	}

	private static UserDictionaryExtractor getUserDictionaryExtractor(BackupContext context) {
		// SC-02B gets no user dictionary implementation, so getExtractor returns null on that
		// model.
		return "SC-02B".equals(Build.MODEL)
				? null
				: (UserDictionaryExtractor) newImplementation("UserDictionaryExtractor4");
	}

	private static UserAppDataExtractor getUserAppDataExtractor(BackupContext context) {
		return (UserAppDataExtractor) newImplementation("UserAppDataPluginExtractor");
	}

	/**
	 * Follows the same pattern as the alarm chooser: exact model matches come first, and SC-01C
	 * shares the SecTwLauncher class with SC-02B, SC-02C and SC-03D. The default tries Launcher
	 * and then Launcher2, and gives null if neither passes isAvailable.
	 */
	private static HomeShortcutsExtractor getHomeShortcutsExtractor(BackupContext context) {
		HomeShortcutsExtractor homeShortcutsExtractor = null;
		if ("SC-02B".equals(Build.MODEL) || "SC-02C".equals(Build.MODEL) || "SC-03D".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorSecTwLauncher");
		} else if ("SC-01C".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorSecTwLauncher");
		} else if ("SH-12C".equals(Build.MODEL)
				|| "SH-13C".equals(Build.MODEL)
				|| "SBM003SH".equals(Build.MODEL)
				|| "SH-02D".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorSecSharpLauncher");
		} else if ("L-07C".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorSecLGLauncher");
		} else if ("F-12C".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorSecFujitsuLauncher");
		} else if ("L-01D".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorSecLGLauncher2");
		} else if ("P-01D".equals(Build.MODEL) || "P-02D".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorPanaSimpleLauncher");
		} else if ("F-01D".equals(Build.MODEL) || "F-05D".equals(Build.MODEL)
				|| "T-01D".equals(Build.MODEL) || "F-03D".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorSecFujitsuLauncher00");
		} else if ("Galaxy Nexus".equals(Build.MODEL)) {
			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorLauncher2ICS");
		} else { // Default

			homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorLauncher");
			if (!homeShortcutsExtractor.isAvailable(context)) {
				homeShortcutsExtractor = (HomeShortcutsExtractor) newImplementation("HomeShortcutsExtractorLauncher2");
				if (!homeShortcutsExtractor.isAvailable(context)) {
					// 対応するExtractorがない
					homeShortcutsExtractor = null;
				}
			}
		}
		return homeShortcutsExtractor;
	}

	private static ApkExtractor getApkExtractor(BackupContext context) {
		return (ApkExtractor) newImplementation("ApkExtractor4");
	}

	/**
	 * Only UserAppDataExtractor takes arguments, and args[0] must be a String package name or the
	 * cast throws ClassCastException. Other extractors ignore args, and a null instance fails
	 * instanceof and is skipped.
	 */
	private static <T> void injectMembers(T instance, Object... args) {
		// Plugin
		if (instance instanceof UserAppDataExtractor) {
			((UserAppDataExtractor) instance).setPackageName((String) args[0]);
		}
	}
}
