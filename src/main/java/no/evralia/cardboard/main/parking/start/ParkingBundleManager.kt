/*
 * Builds a result intent holding the Serializable parking under EXTRA_PARKING; null is allowed.
 */
package no.evralia.cardboard.main.parking.start

import android.content.Intent
import no.evralia.cardboard.main.parking.Parking

object ParkingBundleManager {
    const val EXTRA_PARKING = "EXTRA_PARKING"

    fun createResultIntent(parking: Parking?): Intent = Intent().putExtra(EXTRA_PARKING, parking)
}
