/*
 * Formats epoch milliseconds as short day-and-month text in the device's default locale and time
 * zone.
 */
package no.evralia.cardboard.utils.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /**
     * A new SimpleDateFormat is built on each call, so no instance is shared between threads.
     */
    fun getFormattedDateTime(millis: Long, showWeekday: Boolean): String =
        SimpleDateFormat(if (showWeekday) "EEE d MMM HH:mm" else "d MMM HH:mm", Locale.getDefault()).format(Date(millis))

    fun getFormattedDate(millis: Long): String = SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(millis))
}
