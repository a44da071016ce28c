/*
 * Holds one process-wide `ProfilerBroadcast`, created on the first `getInstance` call by
 * double-checked locking. The volatile field makes the new instance visible to all threads, and
 * the private constructor stops other classes creating more.
 */
package com.quatefen.platform.jortesdk;

/**
 * Broadcast の窓口.
 *
 * @see #getInstance()
 */
public final class ProfilerBroadcast extends SdkCore {
    /** Singleton. */
    private static volatile ProfilerBroadcast instance;

    /**
     * Private constructor.
     */
    @SuppressWarnings("unused")
    private ProfilerBroadcast() {
    }

    public static ProfilerBroadcast getInstance() {
        if (instance == null) {
            synchronized (ProfilerBroadcast.class) {
                if (instance == null) {
                    instance = new ProfilerBroadcast();
                }
            }
        }
        return instance;
    }
}
