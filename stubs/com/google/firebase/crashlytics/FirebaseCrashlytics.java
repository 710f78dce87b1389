/*
 * Stand-in for Firebase Crashlytics, a crash reporting service that is not served here: it keeps
 * the one call the app makes, recordException, and writes the exception to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    /**
     * Unlike Firebase, this stub needs no initialized FirebaseApp; the real getInstance throws
     * without one.
     */
    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Non-fatal exception", throwable);
    }
}
