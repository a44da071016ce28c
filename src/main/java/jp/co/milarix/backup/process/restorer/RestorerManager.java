/*
 * Picks and builds the restorer implementation for a requested restorer interface, choosing by
 * device model string and platform SDK level. getRestorer logs the outcome of getRestorer0, which
 * first consults AvailabilityManager and then dispatches on the requested Class to one private
 * factory per interface. Each factory creates its choice by reflection through newImplementation,
 * which loads a class by simple name from the impl subpackage. Extra arguments are then injected,
 * and the instance is returned only if its own isAvailable check passes. Exceptions thrown inside
 * the factories give a null result rather than propagating.
 */
package jp.co.milarix.backup.process.restorer;

import android.os.Build;
import android.util.Log;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.AvailabilityManager;
import jp.co.milarix.util.Util;

public class RestorerManager {
	/**
	 * Log tag shared by getRestorer's messages; newImplementation computes the same simple name
	 * inline.
	 */
	private static final String tag = RestorerManager.class.getSimpleName();

	/**
	 * Only static members are used, so instantiation is blocked.
	 */
	private RestorerManager() {
	}

	/**
	 * ひとつの復元要求に対して1つの実装を返す。
	 */
	public static <T extends Restorer> T getRestorer(RestoreContext context,
			Class<T> clazz, Object... args) {
		// A null here covers every rejection inside getRestorer0, so the warning below does not
		// say which step refused.
		T impl = getRestorer0(context, clazz, args);
		if (impl == null) {
			Log.w(tag, String.format("適当な実装が見つかりませんでした。 [要求:%s]",
					clazz.getSimpleName()));
		} else {
			Log.i(tag, String.format("実装が選択されました。 [要求：%s, 選択：%s]",
					clazz.getSimpleName(), impl.getClass().getSimpleName()));
		}
		return impl;
	}

	private static <T extends Restorer> T getRestorer0(RestoreContext context,
			Class<T> clazz, Object... args) {
		// This gate runs before any reflection, so a disabled restorer type is never instantiated.
		if (!AvailabilityManager.restorerAvailable(clazz)) {
			return null;
		}

		Restorer impl = null;
		try {
			// The checks are separate ifs, not else-ifs. Because clazz is one Class object, at
			// most one branch matches. A class not listed here leaves impl null, which ends as a
			// null result.
			if (clazz == AlarmsRestorer.class) {
                impl = getAlarmsRestorer(context);
            }
			if (clazz == BookmarksRestorer.class) {
                impl = getBookmarksRestorer(context);
            }
			if (clazz == CalendarsRestorer.class) {
                impl = getCalendarsRestorer(context);
            }
			if (clazz == CallLogsRestorer.class) {
                impl = getCallLogsRestorer(context);
            }
			if (clazz == ContactsRestorer.class) {
                impl = getContactsRestorer(context);
            }
			if (clazz == MediaAudiosRestorer.class) {
                impl = getMediaAudiosRestorer(context);
            }
			if (clazz == MediaImagesRestorer.class) {
                impl = getMediaImagesRestorer(context);
            }
			if (clazz == MediaVideosRestorer.class) {
                impl = getMediaVideosRestorer(context);
            }
			if (clazz == MediaDocumentsRestorer.class) {
                impl = getMediaDocumentsRestorer(context);
            }
			if (clazz == MmsRestorer.class) {
                impl = getMmsRestorer(context);
            }
			if (clazz == MusicPlaylistsRestorer.class) {
                impl = getMusicPlaylistsRestorer(context);
            }
			if (clazz == SettingsSecureRestorer.class) {
                impl = getSettingsSecureRestorer(context);
            }
			if (clazz == SettingsSystemRestorer.class) {
                impl = getSettingsSystemRestorer(context);
            }
			if (clazz == SmsRestorer.class) {
                impl = getSmsRestorer(context);
            }
			if (clazz == UserDictionaryRestorer.class) {
                impl = getUserDictionaryRestorer(context);
            }
			if (clazz == HomeShortcutsRestorer.class) {
                impl = getHomeShortcutRestorer(context);
            }
			if (clazz == UserAppDataRestorer.class) {
                impl = getUserAppDataRestorer(context);
            }
		} catch (Exception e) {
			return null;
		}
		// Injection runs before the availability check, so isAvailable can depend on injected
		// values such as a package name. A null impl passes through injectMembers harmlessly
		// because its instanceof test fails.
		if (args != null && args.length > 0) {
            injectMembers(impl, args);
        }
		// Factories that already tried fallbacks still pass through this final check. A chosen
		// implementation that reports itself unavailable is therefore discarded.
		if (impl == null || !impl.isAvailable(context)) {
            return null;
        }
		// The unchecked cast holds because impl came from the factory that matched clazz.
		return (T) impl;
	}

	/**
	 * Creates an implementation by class name using its public no-argument constructor. Any
	 * reflective failure, such as a missing class, a missing constructor or a throwing
	 * constructor, is logged and gives null. Callers cast the result to their interface, and a
	 * class of the wrong type fails at that cast.
	 */
	static Restorer newImplementation(String name) {
		Restorer impl = null;
		// For example, the name "SmsRestorer4" resolves to the package returned by Util.getPackage
		// for this class, followed by ".impl.SmsRestorer4".
		String packageName = Util.getPackage(RestorerManager.class) + ".impl.";
		try {
			impl = (Restorer) Class.forName(packageName + name).getConstructor()
					.newInstance();
		} catch (Exception e) {
			Log.e(RestorerManager.class.getSimpleName(),
					"failed to create implementation instance.", e);
		}
		return impl;
	}

	private static AlarmsRestorer getAlarmsRestorer(RestoreContext context) {
		AlarmsRestorer impl = null;
		// Build.MODEL is compared with equals, so the match is exact and case-sensitive. A model
		// not listed goes to the default branch.
		if ("SC-02B".equals(Build.MODEL) || "SC-02C".equals(Build.MODEL)) {
			impl = (AlarmsRestorer) newImplementation("AlarmsRestorerSecClockpackage");
		} else if ("L-01D".equals(Build.MODEL)) {
			impl = (AlarmsRestorer) newImplementation("AlarmsRestorerLGAlarmclock");
		} else if ("SH-02D".equals(Build.MODEL)) {
			impl = (AlarmsRestorer) newImplementation("AlarmsRestorerTimerapps");
		} else {
			// On unlisted models, the first implementation is tried and the second is used only as
			// a fallback. If neither is available, null is returned.
			impl = (AlarmsRestorer) newImplementation("AlarmsRestorerDeskclock");
			if (!impl.isAvailable(context)) {
				AlarmsRestorer impl0 = (AlarmsRestorer) newImplementation("AlarmsRestorerAlarmclock");
				impl = impl0.isAvailable(context) ? impl0 : null;
			}
		}
		return impl;
	}

	private static BookmarksRestorer getBookmarksRestorer(RestoreContext context) {
		BookmarksRestorer impl = null;
		if ("SC-02B".equals(Build.MODEL) || "SC-01C".equals(Build.MODEL)
				|| "SC-02C".equals(Build.MODEL) || "SC-03D".equals(Build.MODEL)) {
			impl = (BookmarksRestorer) newImplementation("BookmarksRestorerHasFolder");
		} else if ("SO-01C".equals(Build.MODEL) || "L-04C".equals(Build.MODEL)) {
			impl = (BookmarksRestorer) newImplementation("BookmarksRestorerHistoryInfluential");
		} else if (("SO-01B".equals(Build.MODEL) && 7 <= Build.VERSION.SDK_INT)) {
			impl = (BookmarksRestorer) newImplementation("BookmarksRestorerHistoryInfluential");
		} else if ("Galaxy Nexus".equals(Build.MODEL)
				|| "F-01D".equals(Build.MODEL)) {
			impl = (BookmarksRestorer) newImplementation("BookmarksRestorerGalaxyNexus");
		} else if ("FORTIUS".equals(Build.MODEL)
				|| "SC-04E".equals(Build.MODEL)) {
			impl = (BookmarksRestorer) newImplementation("BookmarksRestorerGalaxyS4");
		} else {
			impl = (BookmarksRestorer) newImplementation("BookmarksRestorer4");
		}
		return impl;
	}

	private static CalendarsRestorer getCalendarsRestorer(
			RestoreContext context) {
		CalendarsRestorer impl = null;
		// The SDK tiers are tested from highest to lowest, so the first threshold met wins. For
		// example, level 10 selects CalendarsRestorer9, level 7 selects CalendarsRestorer5, and
		// level 4 or lower selects CalendarsRestorer4.
		if (14 <= Build.VERSION.SDK_INT) {
			impl = (CalendarsRestorer) newImplementation("CalendarsRestorer14");
		} else if (9 <= Build.VERSION.SDK_INT) {
			impl = (CalendarsRestorer) newImplementation("CalendarsRestorer9");
		} else if (8 <= Build.VERSION.SDK_INT) {
			impl = (CalendarsRestorer) newImplementation("CalendarsRestorer8");
		} else if (5 <= Build.VERSION.SDK_INT) {
			impl = (CalendarsRestorer) newImplementation("CalendarsRestorer5");
		} else {
			impl = (CalendarsRestorer) newImplementation("CalendarsRestorer4");
		}
		return impl;
	}

	private static CallLogsRestorer getCallLogsRestorer(RestoreContext context) {
		CallLogsRestorer impl = null;
		impl = (CallLogsRestorer) newImplementation("CallLogsRestorer4");
		return impl;
	}

	private static ContactsRestorer getContactsRestorer(RestoreContext context) {
		ContactsRestorer impl = null;
		// For this one model no contacts restorer is offered at all. The null result makes
		// getRestorer log a warning.
		if ("SH-12C".equals(Build.MODEL)) {
			return null;
		} else if (5 <= Build.VERSION.SDK_INT) {
			impl = (ContactsRestorer) newImplementation("ContactsRestorer5");
		} else {
			impl = (ContactsRestorer) newImplementation("ContactsRestorer4");
		}
		return impl;
	}

	private static MediaAudiosRestorer getMediaAudiosRestorer(
			RestoreContext context) {
		MediaAudiosRestorer impl = null;
		impl = (MediaAudiosRestorer) newImplementation("MediaAudiosRestorer4");
		return impl;
	}

	private static MediaImagesRestorer getMediaImagesRestorer(
			RestoreContext context) {
		MediaImagesRestorer impl = null;
		impl = (MediaImagesRestorer) newImplementation("MediaImagesRestorer4");
		return impl;
	}

	private static MediaVideosRestorer getMediaVideosRestorer(
			RestoreContext context) {
		MediaVideosRestorer impl = null;
		impl = (MediaVideosRestorer) newImplementation("MediaVideosRestorer4");
		return impl;
	}

	private static MediaDocumentsRestorer getMediaDocumentsRestorer(
			RestoreContext context) {
		MediaDocumentsRestorer impl = null;
		impl = (MediaDocumentsRestorer) newImplementation("MediaDocumentsRestorer4");
		return impl;
	}

	private static MmsRestorer getMmsRestorer(RestoreContext context) {
		MmsRestorer impl = null;
		impl = (MmsRestorer) newImplementation("MmsRestorer4");
		return impl;
	}

	private static MusicPlaylistsRestorer getMusicPlaylistsRestorer(
			RestoreContext context) {
		MusicPlaylistsRestorer impl = null;
		// Two listed models get a separate playlist implementation, and all other models get the
		// default one.
		if ("F-01D".equals(Build.MODEL) || "Galaxy Nexus".equals(Build.MODEL)) {
			impl = (MusicPlaylistsRestorer) newImplementation("MusicPlaylistsRestorerGoogleMusic");
		} else {
			impl = (MusicPlaylistsRestorer) newImplementation("MusicPlaylistsRestorer4");
		}
		return impl;
	}

	private static SettingsSecureRestorer getSettingsSecureRestorer(
			RestoreContext context) {
		SettingsSecureRestorer impl = null;
		impl = (SettingsSecureRestorer) newImplementation("SettingsSecureRestorer4");
		return impl;
	}

	private static SettingsSystemRestorer getSettingsSystemRestorer(
			RestoreContext context) {
		SettingsSystemRestorer impl = null;
		// Null is returned only when both conditions hold: settings restore is not requested and
		// the backup metadata is not from the current device. If either one is true, the restorer
		// is created.
		if (!context.doesRestoreSettings()
				&& !context.getMetadata().isCurrentDevice()) {
			return null;
		}

		impl = (SettingsSystemRestorer) newImplementation("SettingsSystemRestorer4");

		return impl;
	}

	private static SmsRestorer getSmsRestorer(RestoreContext context) {
		SmsRestorer impl = null;
		impl = (SmsRestorer) newImplementation("SmsRestorer4");
		return impl;
	}

	private static UserDictionaryRestorer getUserDictionaryRestorer(
			RestoreContext context) {
		UserDictionaryRestorer impl = null;
		// On this model user dictionary restore is refused, and every other model gets the single
		// default implementation.
		if ("SC-02B".equals(Build.MODEL)) {
			return null;
		} else {
			impl = (UserDictionaryRestorer) newImplementation("UserDictionaryRestorer4");
		}
		return impl;
	}

	private static HomeShortcutsRestorer getHomeShortcutRestorer(
			RestoreContext context) {
		HomeShortcutsRestorer impl = null;
		// Several model groups map to fixed implementations. Two separate branches select the same
		// class.
		if ("SC-02B".equals(Build.MODEL) || "SC-02C".equals(Build.MODEL)
				|| "SC-03D".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecTwLauncher");
		} else if ("SC-01C".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecTwLauncher");
		} else if ("SH-12C".equals(Build.MODEL)
				|| "SH-13C".equals(Build.MODEL)
				|| "SBM003SH".equals(Build.MODEL)
				|| "SH-02D".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecSharpLauncher");
		} else if ("L-07C".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecLGLauncher");
		} else if ("F-12C".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecFujitsuLauncher");
		} else if ("L-01D".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecLGLauncher2");

		} else if ("P-01D".equals(Build.MODEL) || "P-02D".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerPanaSimpleLauncher");
		} else if ("F-01D".equals(Build.MODEL) || "F-05D".equals(Build.MODEL)
				|| "T-01D".equals(Build.MODEL)
				|| "F-03D".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerSecFujitsuLauncher00");
		} else if ("Galaxy Nexus".equals(Build.MODEL)) {
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerLauncher2ICS");
		} else {
			// The fallback works as in getAlarmsRestorer: the second implementation is tried only
			// when the first reports unavailable, and null results if neither is available.
			impl = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerLauncher");
			if (!impl.isAvailable(context)) {
				HomeShortcutsRestorer impl0 = (HomeShortcutsRestorer) newImplementation("HomeShortcutsRestorerLauncher2");

				impl = impl0.isAvailable(context) ? impl0 : null;
			}
		}
		return impl;
	}

	private static UserAppDataRestorer getUserAppDataRestorer(
			RestoreContext context) {
		// There is no device or SDK branching here. The package-specific setup happens afterwards
		// in injectMembers.
		return (UserAppDataRestorer) newImplementation("UserAppDataPluginRestorer");
	}

	/**
	 * Only UserAppDataRestorer takes injected values: args[0] is cast to String and set as its
	 * package name. Any further arguments, and arguments passed for other types, are ignored.
	 */
	private static <T> void injectMembers(T instance, Object... args) {
		if (instance instanceof UserAppDataRestorer) {
			((UserAppDataRestorer) instance).setPackageName((String) args[0]);
		}
	}
}
