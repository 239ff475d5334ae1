/*
 * Robolectric checks of the notifications that NotificationFactory builds: their title, text and
 * summary extras, and which activity and destination a tap or action opens. Most notifications
 * open StartupActivity with an optional destination extra, and the last test shows StartupActivity
 * passing that destination on to MainActivity. One fixed Parking and its formatted end time serve
 * all parking cases.
 */
package no.evralia.cardboard.notify

import android.app.Notification
import android.app.PendingIntent
import java.util.Date
import no.evralia.cardboard.StartupActivity
import no.evralia.cardboard.beacon.domain.BeaconEvent
import no.evralia.cardboard.main.MainActivity
import no.evralia.cardboard.main.parking.Parking
import no.evralia.cardboard.main.product.purchase.ProductPurchaseActivity
import no.evralia.cardboard.push.message.PushEvent
import no.evralia.cardboard.push.message.PushMessage
import no.evralia.cardboard.push.message.PushMessageType
import no.evralia.cardboard.utils.date.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationFactoryTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The expected end time is produced with DateFormatter rather than written out, so the
     * expected strings follow the locale and time zone the test runs in.
     */
    private val parking = Parking(Date(1_800_000_000_000), "ABC123", "4101")
    /**
     * The weekday form is used, for example "EEE d MMM HH:mm".
     */
    private val endTime = DateFormatter.getFormattedDateTime(parking.endDate.time, true)

    /**
     * A missing extra becomes the text "null" through toString() on a null CharSequence.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** The activity a tap opens and the destination it carries. */
    private fun opens(pendingIntent: PendingIntent) =
        shadowOf(pendingIntent).savedIntent.let { it.component!!.className to it.getStringExtra(StartupActivity.EXTRA_DESTINATION) }

    @Test
    fun pushMessageOpensThePaymentListForPaymentTypesOnly() {
        // A PAYMENT_FAILED push keeps the body in the big-text style, and a tap opens
        // StartupActivity with destination PaymentListActivity.
        val failed = NotificationFactory.buildPushNotification(context, PushMessage("Payment failed", "Card declined", PushEvent(PushMessageType.PAYMENT_FAILED)))
        assertEquals("Payment failed", failed.title())
        assertEquals("Card declined", failed.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(StartupActivity::class.java.name to "PaymentListActivity", opens(failed.contentIntent))

        // With an empty title, the title falls back to "Parking Permits". With a null type, the
        // tap opens StartupActivity with no destination.
        val plain = NotificationFactory.buildPushNotification(context, PushMessage("", "News", PushEvent(null)))
        assertEquals("Parking Permits", plain.title())
        assertEquals("News", plain.text())
        assertEquals(StartupActivity::class.java.name to null, opens(plain.contentIntent))
    }

    @Test
    fun parkingNotificationsTellTheEndTimeAndVehicle() {
        // The status notification shows "Expires" plus the end time, and its summary pairs plate
        // and zone, for example "ABC123 in zone 4101".
        val status = NotificationFactory.buildParkingStatusNotification(context, parking)
        assertEquals("Expires $endTime", status.text())
        assertEquals("ABC123 in zone 4101", status.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString())
        assertEquals(StartupActivity::class.java.name to null, opens(status.contentIntent))

        // true selects the fixed "expires in 10 minutes" wording.
        assertEquals("Parking for ABC123 expires in 10 minutes", NotificationFactory.buildParkingReminderNotification(context, parking, true).text())
        // false names the end time instead and adds an EXTEND action, whose tap opens
        // StartupActivity with no destination.
        val reminder = NotificationFactory.buildParkingReminderNotification(context, parking, false)
        assertEquals("Parking for ABC123 expires at $endTime", reminder.text())
        assertEquals("EXTEND", reminder.actions[0].title.toString())
        assertEquals(StartupActivity::class.java.name to null, opens(reminder.actions[0].actionIntent))

        // The ended notification prints the same formatted end time after "Parking ended".
        val ended = NotificationFactory.buildParkingEndedNotification(context, parking)
        assertEquals("Parking ended $endTime", ended.text())
        assertEquals(StartupActivity::class.java.name to null, opens(ended.contentIntent))
    }

    @Test
    fun creditCardNotificationsOpenThePaymentList() {
        val expiry = Date(1_800_000_000_000)
        // The title is the card name. The expiry uses getFormattedDate, which gives day, month and
        // year without a time.
        val reminder = NotificationFactory.buildCreditCardReminderNotification(context, "Visa", expiry)
        assertEquals("Visa", reminder.title())
        assertEquals("Your card Visa expires ${DateFormatter.getFormattedDate(expiry.time)}", reminder.text())
        assertEquals(StartupActivity::class.java.name to "PaymentListActivity", opens(reminder.contentIntent))

        // An expired card gets no date, and its tap also opens the payment list.
        val expired = NotificationFactory.buildCreditCardExpiredNotification(context, "Visa")
        assertEquals("Your card Visa has expired", expired.text())
        assertEquals(StartupActivity::class.java.name to "PaymentListActivity", opens(expired.contentIntent))
    }

    @Test
    fun beaconNotificationsOpenThePurchaseAndTheAssistantSettings() {
        // The event's zone name and message become the notification's title and text.
        val entered = NotificationFactory.buildEnteredParkingZoneNotification(context, BeaconEvent("v-day-harbour", "beacon-7", "Harbour", "Buy a day permit"))
        assertEquals("Harbour", entered.title())
        assertEquals("Buy a day permit", entered.text())
        val purchase = shadowOf(entered.contentIntent).savedIntent
        assertEquals(ProductPurchaseActivity::class.java.name, purchase.component!!.className)
        val extras = purchase.extras!!
        // No extra key is assumed: the single BeaconEvent among all extras is found by type, and
        // its variant id is checked.
        assertEquals("v-day-harbour", extras.keySet().map { extras.get(it) }.filterIsInstance<BeaconEvent>().single().productVariantId)

        // The scanning notification is given a PendingIntent (here, the zone notification's). Its
        // first action opens the parking assistant settings through StartupActivity.
        val scanning = NotificationFactory.buildBeaconScanningInForegroundNotification(context, entered.contentIntent)
        assertEquals("Looking for parking zones", scanning.title())
        assertEquals(StartupActivity::class.java.name to "ParkingAssistantSettingsActivity", opens(scanning.actions[0].actionIntent))
    }

    @Test
    fun launcherOpensMainWithTheDestination() {
        // Given a destination, StartupActivity starts MainActivity, passes the destination on, and
        // finishes.
        val startup = Robolectric.buildActivity(StartupActivity::class.java, StartupActivity.createLaunchIntent(context, "PaymentListActivity")).setup().get()
        val main = shadowOf(startup).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("PaymentListActivity", main.getStringExtra(StartupActivity.EXTRA_DESTINATION))
        assertTrue(startup.isFinishing)
        // Launched without extras, it starts MainActivity with no destination extra.
        assertNull(shadowOf(Robolectric.buildActivity(StartupActivity::class.java).setup().get()).nextStartedActivity.getStringExtra(StartupActivity.EXTRA_DESTINATION))
    }
}
