package app.settings2

import android.content.Intent
import android.util.Log
import androidx.preference.Preference
import app.notifications.NotificationPolicyAccess
import app.util.AndroidVersion
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Each override casts owner to the type its callback expects, so an instance only works for the
 * callback matching its owner.
 */
class SettingsCallbackAdapter(val owner: Any) : Preference.OnPreferenceChangeListener,
    a4.b_2.a_2<Any?>, q7.a_2.a_3<Any?>, a6.a_2<Any?, Any?>, v6.d_2<Any> {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        owner as StoragePreferencesFragment
        // Turning the option on needs notification policy access. If access is missing, the
        // settings screen opens and false rejects the change; onActivityResult stores it later.
        if (newValue as Boolean && AndroidVersion.supportsNotificationPolicyAccess() && !NotificationPolicyAccess.isGranted(owner.l())) {
            val intent: Intent = Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS")
            owner.startActivityForResult(intent, StoragePreferencesFragment.NOTIFICATION_POLICY_ACCESS)
            return false
        }
        return true
    }

    override fun a(provider: q7.b_2<Any?>) {
        owner as w6.a_2

        val logger = d.a_2.q
        logger.e("AnalyticsConnector now available.")

        val analyticsConnector = provider.get() as t6.a_2
        val analyticsConnectorHandle: d4.l_2 = d4.l_2(analyticsConnector)

        val handler: w6.b_2 = w6.b_2()
        var subscriber: t6.a_2.a_3? =
            analyticsConnector.a(
                "clx",
                handler
            )
        // "clx" is tried first and "crash" is the fallback. The warning is logged only when the
        // fallback registers.
        if (subscriber == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)
            ) {
                Log.d(
                    "FirebaseCrashlytics",
                    "Could not register AnalyticsConnectorListener with Crashlytics origin.",
                    null
                )
            }
            subscriber = analyticsConnector.a("crash", handler)
            if (subscriber != null) {
                Log.w(
                    "FirebaseCrashlytics",
                    "A new version of the Google Analytics for Firebase SDK is now available. "
                            + "For improved performance and compatibility with Crashlytics, "
                            + "please update to the latest version.",
                    null
                )
            }
        }
        // Both registrations failed, so no queue or handle is created or stored.
        if (subscriber == null) {
            logger.p("Could not register Firebase Analytics listener; a listener is already registered.")
            return
        }
        logger.e("Registered Firebase Analytics listener.")

        val blockingQueueRemovePolicy = w7.c_2(4)
        val subscriberHandle = y6.c_2(analyticsConnectorHandle, 500, TimeUnit.MILLISECONDS)

        // The queue is filled from owner.d, then both handles are stored on handler and owner
        // under one lock.
        synchronized(owner) {
            for (breadcrumbHandler in owner.d) {
                blockingQueueRemovePolicy.a(breadcrumbHandler)
            }
            handler.b = blockingQueueRemovePolicy
            handler.a = subscriberHandle
            owner.c = blockingQueueRemovePolicy
            owner.b = subscriberHandle
        }
    }

    override fun f(task: a6.h_2<Any?>): Any? {
        owner as a6.i_2<Any?>
        val executor: ExecutorService = a7.l0_2.a
        // Success forwards the result and failure forwards the exception to owner. The return
        // value is always null.
        if (task.k()) {
            owner.b(task.h())
        } else {
            val exception: Exception = task.g()
            owner.a(exception)
        }
        return null
    }

    override fun h(): Any? {
        owner as y3.o
        owner.i.e()
        return null
    }

    override fun b(container: v6.b_2): Any {
        return owner
    }
}
