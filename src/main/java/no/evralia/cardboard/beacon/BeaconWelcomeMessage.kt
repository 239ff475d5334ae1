package no.evralia.cardboard.beacon

import android.app.Activity
import android.view.View
import no.evralia.parko.varberg.R

/**
 * Shows the beacon zone's welcome message on the screen; its close button hides it again.
 */
fun configureBeaconWelcomeMessage(activity: Activity) {
    val container = activity.findViewById<View>(R.id.beacon_welcome_information_container)
    container.visibility = View.VISIBLE
    // GONE rather than INVISIBLE, so the closed message gives its space back to the layout.
    activity.findViewById<View>(R.id.close_beacon_welcome_message_button).setOnClickListener { container.visibility = View.GONE }
}
