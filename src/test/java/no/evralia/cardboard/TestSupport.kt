package no.evralia.cardboard

import android.os.Looper
import no.evralia.cardboard.backend.ParkoBackendStub
import no.evralia.parko.varberg.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds: background work posts its results there.
 */
fun idleUntil(condition: () -> Boolean) {
    // Ten seconds, so a stuck condition fails the test instead of hanging it.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Condition not met in time" }
        shadowOf(Looper.getMainLooper()).idle()
        // The pause lets background threads progress between idles.
        Thread.sleep(10)
    }
}

/**
 * Serves the URL the app reads from its own resources, so the app reaches the stub unchanged.
 */
fun startBackend(): ParkoBackendStub =
    ParkoBackendStub(RuntimeEnvironment.getApplication().getString(R.string.backend_base_url)).start()
