/*
 * Builds the close-icon notification action that sends the given pending intent to stop beacon
 * scanning.
 */
package no.evralia.cardboard.beacon

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import no.evralia.parko.varberg.R

object BeaconPayManager {
    fun createStopScanningNotificationAction(pendingIntent: PendingIntent): NotificationCompat.Action =
        NotificationCompat.Action(R.drawable.ic_btn_close, "Stop scanning", pendingIntent)
}
