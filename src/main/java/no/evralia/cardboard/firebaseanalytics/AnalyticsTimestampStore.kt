/*
 * Keeps the timestamp in a private preferences file. setSessionStartedNow writes the current clock
 * time and clear removes it, so the getter reads 0 again.
 */
package no.evralia.cardboard.firebaseanalytics

import android.content.Context

/**
 * Keeps when the current purchase session started, in milliseconds, 0 when none has.
 */
class AnalyticsTimestampStore(context: Context) {
    private val preferences = context.getSharedPreferences("analytics_timestamps", Context.MODE_PRIVATE)

    val sessionStartedTimestamp: Long
        get() = preferences.getLong(KEY_SESSION_STARTED, 0)

    /**
     * apply updates the in-memory value at once and writes to disk in the background.
     */
    fun setSessionStartedNow() = preferences.edit().putLong(KEY_SESSION_STARTED, System.currentTimeMillis()).apply()

    fun clear() = preferences.edit().remove(KEY_SESSION_STARTED).apply()

    companion object {
        private const val KEY_SESSION_STARTED = "session_started"
    }
}
