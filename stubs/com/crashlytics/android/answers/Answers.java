package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Answers (the second kit of com.crashlytics.sdk.android, not served); it collects
 * nothing.
 */
public class Answers extends Kit {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }
}
