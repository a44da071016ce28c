/*
 * Maps a requested extractor interface to one concrete implementation, chosen by device model or
 * API level and loaded by class name through reflection. create delegates to resolve and logs the
 * outcome. resolve checks CompatibilityChecker, runs the single matching choose method, hands any
 * extra arguments to the instance, and keeps it only if isAvailable accepts the context. Each
 * choose method names a class that loadImplementation loads from the impl subpackage and casts to
 * the requested interface. No state is shared beyond a constant log tag, and a null result means
 * no usable implementation.
 */
package jp.co.milarix.backup.process.extractor;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import jp.co.milarix.backup.process.CompatibilityChecker;
import jp.co.milarix.common.ContextUtils;

/**
 * Extractorインターフェースから実装を取得します。
 *
 */
public class ExtractorFactory {

	/**
	 * Simple class name used as the tag for create's outcome logs; loadImplementation builds its
	 * own identical tag.
	 */
	private static final String logTag
		= ExtractorFactory.class.getSimpleName();
	
    /**
     * Private so the factory is used only through its static methods.
     */
    private ExtractorFactory() {
    }

    /**
     * Extractor実装クラスのインスタンスを取得します。
     *
     * @return 使用可能な実装。見つからない場合はnull
     */
    public static <T extends Extractor> T create(Context c, Class<T> cls,
            Object... args) {
        // All selection work happens in resolve; this method adds exactly one log line per
        // request, a warning on null or an info line naming the chosen concrete class.
        T resolved = resolve(c, cls, args);
        if (resolved == null) {
        	Log.w(logTag, String.format("適当な実装が見つかりませんでした。 [要求:%s]", 
        			cls.getSimpleName()));
        } else {
        	Log.i(logTag, String.format("実装が選択されました。 [要求：%s, 選択：%s]",
        			cls.getSimpleName(), resolved.getClass().getSimpleName()));
        }
        return resolved;
    }

    /**
     * Extractor実装クラスのインスタンスを取得します。
     *
     * @return 使用可能な実装。見つからない場合はnull
     */
	@SuppressWarnings("unchecked")
    private static <T extends Extractor> T resolve(Context c, Class<T> cls,
            Object... args) {
        // A type the compatibility check rejects returns null before any class is loaded or any
        // model string is compared.
        if (!CompatibilityChecker.isExtractorAllowed(cls)) {
            return null;
        }

        // Matching is by exact class identity, so a subtype or a parent such as MediaExtractor
        // matches no branch and leaves instance null. At most one branch matches.
        Object instance = null;
        // The try covers only choosing and loading, so any exception raised while choosing becomes
        // a null result here, including a ClassCastException from an implementation of the wrong
        // type.
        try {
            if (cls == AlarmsExtractor.class) {
                instance = chooseAlarmsExtractor(c);
            }
            if (cls == BookmarksExtractor.class) {
                instance = chooseBookmarksExtractor();
            }
            if (cls == CalendarsExtractor.class) {
                instance = chooseCalendarsExtractor();
            }
            if (cls == CallLogsExtractor.class) {
                instance = chooseCallLogsExtractor();
            }
            if (cls == ContactsExtractor.class) {
                instance = chooseContactsExtractor();
            }
            if (cls == MediaAudiosExtractor.class) {
                instance = chooseMediaAudiosExtractor();
            }
            if (cls == MediaImagesExtractor.class) {
                instance = chooseMediaImagesExtractor();
            }
            if (cls == MediaVideosExtractor.class) {
                instance = chooseMediaVideosExtractor();
            }
            if (cls == MediaDocumentsExtractor.class) {
                instance = chooseMediaDocumentsExtractor();
            }
            if (cls == MusicPlaylistsExtractor.class) {
                instance = chooseMusicPlaylistsExtractor();
            }
            if (cls == SettingsSecureExtractor.class) {
                instance = chooseSettingsSecureExtractor();
            }
            if (cls == SettingsSystemExtractor.class) {
                instance = chooseSettingsSystemExtractor();
            }
            if (cls == SmsExtractor.class) {
                instance = chooseSmsExtractor();
            }
            if (cls == MmsExtractor.class) {
                instance = chooseMmsExtractor();
            }
            if (cls == UserDictionaryExtractor.class) {
                instance = chooseUserDictionaryExtractor();
            }
            if (cls == HomeShortcutsExtractor.class) {
                instance = chooseHomeShortcutsExtractor(c);
            }
            if (cls == ApkExtractor.class) {
                instance = chooseApkExtractor();
            }
            if (cls == UserAppDataPluginExtractor.class) {
                instance = chooseUserAppDataPluginExtractor();
            }

        } catch (Exception e) {
            // Nothing is logged at this point; create's warning is the only trace unless
            // loadImplementation already logged its own failure.
            return null;
        }

        // Arguments are applied before isAvailable so that the availability check sees them. This
        // call is outside the try, so an exception from a bad argument reaches the caller of
        // create. A null instance passes through without effect.
        if (args != null && 0 < args.length) {
            // Calling create with no extra arguments yields an empty varargs array, which skips
            // this step.
            applyArguments((T) instance, args);
        }
        // Final gate: even a successfully loaded instance is discarded if it reports itself
        // unavailable for this context.
        if (instance != null && ((T) instance).isAvailable(c)) {
            return (T) instance;
        } else {
            return null;
        }
    }

    /**
     * Loads the class whose name is the package prefix from ContextUtils, then ".impl.", then
     * name; for example "SmsExtractor4" becomes that prefix followed by ".impl.SmsExtractor4", and
     * the class needs a public no-argument constructor.
     */
    static Extractor loadImplementation(String name) {
        String packName = ContextUtils.getPackageName(ExtractorFactory.class)
                + ".impl.";
        try {
            Class<?> cls = Class.forName(packName + name);
            return (Extractor) cls.getConstructor().newInstance();
        } catch (Exception e) {
            String tag = ExtractorFactory.class.getSimpleName();
            // A missing class, a missing constructor, a failing constructor or a class that is not
            // an Extractor is logged with its stack trace and reported as null instead of thrown.
            Log.e(tag, "failed to create implementation instance.", e);
            return null;
        }
    }

    private static AlarmsExtractor chooseAlarmsExtractor(Context c) {
        // Models are matched by exact, case-sensitive string; any model not listed falls through
        // to the probing chain in the final branch.
        if ("SC-02B".equals(Build.MODEL) || "SC-02C".equals(Build.MODEL)) {
            return (AlarmsExtractor) loadImplementation("AlarmsExtractorSecClockpackage");
        } else if ("SH-12C".equals(Build.MODEL) || "SH-13C".equals(Build.MODEL)
                || "SBM003SH".equals(Build.MODEL) || "SH-02D".equals(Build.MODEL)) {
            return (AlarmsExtractor) loadImplementation("AlarmsExtractorTimerapps");
        } else if ("INFOBAR A01".equals(Build.MODEL)) {
            return (AlarmsExtractor) loadImplementation("AlarmsExtractorIidaClock");
        } else if ("L-01D".equals(Build.MODEL)) {
            return (AlarmsExtractor) loadImplementation("AlarmsExtractorLGAlarmclock");
        } else {
            {
                // Probes the two generic implementations in order and returns the first that is
                // available, so isAvailable runs once here and again in resolve; if loading fails,
                // the resulting exception ends in resolve's catch and yields null.
                AlarmsExtractor extractor = (AlarmsExtractor) loadImplementation("AlarmsExtractorDeskclock");
                if (extractor.isAvailable(c)) {
                    return extractor;
                }
            }
            {
                AlarmsExtractor extractor = (AlarmsExtractor) loadImplementation("AlarmsExtractorAlarmclock");
                if (extractor.isAvailable(c)) {
                    return extractor;
                }
            }
            // Neither generic implementation is available, so resolve returns null and create logs
            // a warning.
            return null;
        }
    }

    private static BookmarksExtractor chooseBookmarksExtractor() {
        // Two models use a dedicated implementation; every other model gets BookmarksExtractor4.
        if (Build.MODEL.equals("SC-01F") || Build.MODEL.equals("SC-02F")) {
            return (BookmarksExtractor) loadImplementation("BookmarksExtractorSbrowser");
        } else {
            return (BookmarksExtractor) loadImplementation("BookmarksExtractor4");
        }
    }

    private static CalendarsExtractor chooseCalendarsExtractor() {
        return (CalendarsExtractor) loadImplementation("CalendarsExtractor14");
    }

    private static CallLogsExtractor chooseCallLogsExtractor() {
        // KITKAT is API level 19: a device on API 18 gets CallLogsExtractor4, and one on 19 or
        // later gets CallLogsExtractor19.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            return (CallLogsExtractor) loadImplementation("CallLogsExtractor19");
        } else {
            return (CallLogsExtractor) loadImplementation("CallLogsExtractor4");
        }
    }

    private static ContactsExtractor chooseContactsExtractor() {
        return (ContactsExtractor) loadImplementation("ContactsExtractor11");
    }

    private static MediaAudiosExtractor chooseMediaAudiosExtractor() {
        // The SDK level must equal 4 exactly, so the same model on a later API level takes the
        // general implementation.
        if ("SO-01B".equals(Build.MODEL) && Build.VERSION.SDK_INT == 4) {
            return (MediaAudiosExtractor) loadImplementation("MediaAudiosExtractor_SO01B_API4");
        }
        return (MediaAudiosExtractor) loadImplementation("MediaAudiosExtractor4");
    }

    private static MediaImagesExtractor chooseMediaImagesExtractor() {
        return (MediaImagesExtractor) loadImplementation("MediaImagesExtractor4");
    }

    private static MediaVideosExtractor chooseMediaVideosExtractor() {
        return (MediaVideosExtractor) loadImplementation("MediaVideosExtractor4");
    }

    private static MusicPlaylistsExtractor chooseMusicPlaylistsExtractor() {
        // The model and API 4 check comes first, so SO-01B on API 4 never reaches the later
        // branches; F-01D and Galaxy Nexus get the GoogleMusic variant.
        if ("SO-01B".equals(Build.MODEL) && Build.VERSION.SDK_INT == 4) {
            return (MusicPlaylistsExtractor) loadImplementation("MusicPlaylistsExtractor4_SO01B_API4");
        } else if ("F-01D".equals(Build.MODEL) || "Galaxy Nexus".equals(Build.MODEL)) {
            return (MusicPlaylistsExtractor) loadImplementation("MusicPlaylistsExtractorGoogleMusic");
        } else {
            return (MusicPlaylistsExtractor) loadImplementation("MusicPlaylistsExtractor4");
        }
    }

    private static MediaDocumentsExtractor chooseMediaDocumentsExtractor() {
        return (MediaDocumentsExtractor) loadImplementation("MediaDocumentsExtractor11");
    }

    private static SettingsSecureExtractor chooseSettingsSecureExtractor() {
        return (SettingsSecureExtractor) loadImplementation("SettingsSecureExtractor4");
    }

    private static SettingsSystemExtractor chooseSettingsSystemExtractor() {
        return (SettingsSystemExtractor) loadImplementation("SettingsSystemExtractor4");
    }

    private static SmsExtractor chooseSmsExtractor() {
        return (SmsExtractor) loadImplementation("SmsExtractor4");
    }

    private static MmsExtractor chooseMmsExtractor() {
        return (MmsExtractor) loadImplementation("MmsExtractor4");
    }

    private static UserDictionaryExtractor chooseUserDictionaryExtractor() {
        if ("SC-02B".equals(Build.MODEL)) {
            // Returning null here skips loading entirely, so on this model the user dictionary
            // type always resolves to null.
            return null;
        }
        return (UserDictionaryExtractor) loadImplementation("UserDictionaryExtractor4");
    }

    private static UserAppDataPluginExtractor chooseUserAppDataPluginExtractor() {
        return (UserAppDataPluginExtractor) loadImplementation("UserAppDataPluginExtractor");
    }

    private static HomeShortcutsExtractor chooseHomeShortcutsExtractor(Context c) {
        if ("SC-02B".equals(Build.MODEL) || "SC-02C".equals(Build.MODEL)
                || "SC-03D".equals(Build.MODEL)) {
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorSecTwLauncher");
        } else if ("SC-01C".equals(Build.MODEL)) {
            // This model loads the same implementation as the branch above.
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorSecTwLauncher");
        } else if ("SH-12C".equals(Build.MODEL) || "SH-13C".equals(Build.MODEL)
                || "SBM003SH".equals(Build.MODEL) || "SH-02D".equals(Build.MODEL)) {
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorSecSharpLauncher");
        } else if ("L-07C".equals(Build.MODEL)) {
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorSecLGLauncher");
        } else if ("F-12C".equals(Build.MODEL)) {
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorSecFujitsuLauncher");
        } else if ("L-01D".equals(Build.MODEL)) {
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorSecLGLauncher2");
        } else if ("P-01D".equals(Build.MODEL) || "P-02D".equals(Build.MODEL)) {
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorPanaSimpleLauncher");
        } else if ("F-01D".equals(Build.MODEL) || "F-05D".equals(Build.MODEL)
                || "T-01D".equals(Build.MODEL) || "F-03D".equals(Build.MODEL)) {
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorSecFujitsuLauncher00");
        } else if ("Galaxy Nexus".equals(Build.MODEL)) {
            return (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorLauncher2ICS");
        } else {
            {
                // Same probing pattern as the alarm fallback: HomeShortcutsExtractorLauncher is
                // tried before HomeShortcutsExtractorLauncher2, and the first available one wins.
                HomeShortcutsExtractor extractor = (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorLauncher");
                if (extractor.isAvailable(c)) {
                    return extractor;
                }
            }
            {
                HomeShortcutsExtractor extractor = (HomeShortcutsExtractor) loadImplementation("HomeShortcutsExtractorLauncher2");
                if (extractor.isAvailable(c)) {
                    return extractor;
                }
            }
            return null;
        }
    }

    private static ApkExtractor chooseApkExtractor() {
        return (ApkExtractor) loadImplementation("ApkExtractor4");
    }

    /**
     * Only UserAppDataPluginExtractor takes an argument: args[0] is cast to String and passed as
     * the package name, later arguments are ignored, and other types ignore all arguments; a
     * non-String first argument throws ClassCastException to create's caller.
     */
    private static <T> void applyArguments(T extractor, Object... args) {
        if (extractor instanceof UserAppDataPluginExtractor) {
            ((UserAppDataPluginExtractor) extractor).setPackageName((String) args[0]);
        }
    }

}
