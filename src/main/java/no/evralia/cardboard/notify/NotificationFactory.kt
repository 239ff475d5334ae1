/*
 * Builds the Android notifications for push messages, active and ending parkings, card expiry,
 * entering a beacon zone and background beacon scanning. Each public builder starts from
 * getDefaultNotification, picks its own channel id, and adds texts, a tap intent and sometimes an
 * expanded BigTextStyle. Tap targets are StartupActivity launch intents, some naming a destination
 * screen, which are wrapped by createPendingIntent. The object keeps no state, but on API 26 and
 * later a notification is only shown if a channel with the given id has already been created.
 */
package no.evralia.cardboard.notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import no.evralia.cardboard.StartupActivity
import no.evralia.cardboard.beacon.BeaconNotificationManager
import no.evralia.cardboard.beacon.BeaconPayManager
import no.evralia.cardboard.beacon.domain.BeaconEvent
import no.evralia.cardboard.main.parking.Parking
import no.evralia.cardboard.push.message.PushMessage
import no.evralia.cardboard.push.message.PushMessageType
import no.evralia.cardboard.utils.date.DateFormatter
import no.evralia.parko.varberg.R
import java.util.Date

object NotificationFactory {
    /**
     * Shared base for every builder: DEFAULT_ALL turns on default sound, vibration and lights, and
     * the large icon bitmap is decoded anew on each call. A later setDefaults call on the builder
     * replaces this value instead of adding to it.
     */
    private fun getDefaultNotification(context: Context, channelId: String): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(context, R.color.brandColor))
                //show as small icon left to the title
                .setSmallIcon(R.drawable.ic_notify_parking)
                //show as icon within expanded view to right
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
    }

    internal fun buildPushNotification(context: Context, pushMessage: PushMessage): Notification {
        // An empty subject counts as missing, so a subject of "" also falls back to the app name.
        val title = if (!pushMessage.subject.isNullOrEmpty()) pushMessage.subject else context.getString(R.string.app_name)
        val text = pushMessage.body
        // Auto-cancel removes the notification when tapped, and BigTextStyle shows the full body
        // once expanded. The tap target depends on the push type.
        val builder = getDefaultNotification(context, "no.evralia.parko.varbergNotificationChannelCreator.PUSH_CHANNEL_ID_v2")
                .setAutoCancel(true)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(createStartupFromPushIntent(context, pushMessage.pushEvent.type))
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        return builder.build()
    }

    @JvmStatic
    fun buildParkingStatusNotification(context: Context, parking: Parking): Notification {
        val appName = context.getString(R.string.app_name)
        val expires = DateFormatter.getFormattedDateTime(parking.endDate.time, true)
        val text = context.getString(R.string.active_parking_endtime_label_expires, expires)
        val summaryText = context.getString(R.string.notification_parking_vehicle_label, parking.regNumber, parking.displayZoneId)
        // setDefaults(DEFAULT_VIBRATE) replaces the DEFAULT_ALL set in the base builder, and
        // setSilent(true) keeps updates to this notification from making sound or vibrating.
        val builder = getDefaultNotification(context, "no.evralia.parko.varbergNotificationChannelCreator.PARKING_STATUS_CHANNEL_ID_v2")
                .setContentTitle(appName)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSilent(true)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText(text)
                .setContentIntent(createStartupIntent(context))
                .setStyle(createRichNotificationStyleForParking(appName, text, summaryText))
        return builder.build()
    }

    @JvmStatic
    fun buildParkingReminderNotification(context: Context, parking: Parking, expiresSoon: Boolean): Notification {
        val appName = context.getString(R.string.app_name)
        // When expiresSoon is true, the text always says "10" minutes, whatever parking.endDate
        // holds. Otherwise it shows the formatted end time. Both format strings take the
        // registration number first.
        val text: String = if (expiresSoon) {
            val minutes = "10"
            String.format(context.getString(R.string.notification_parking_expires_in), parking.regNumber, minutes)
        } else {
            val time = DateFormatter.getFormattedDateTime(parking.endDate.time, true)
            String.format(context.getString(R.string.notification_parking_expires_at), parking.regNumber, time)
        }
        val builder = getDefaultNotification(context, "no.evralia.parko.varbergNotificationChannelCreator.PARKING_REMINDER_CHANNEL_ID_v2")
                .setAutoCancel(false)
                .setContentTitle(appName)
                .setContentText(text)
                .addAction(0, context.getString(R.string.card_extend_cap), createStartupIntent(context))
        return builder.build()
    }

    @JvmStatic
    fun buildParkingEndedNotification(context: Context, parking: Parking): Notification {
        val appName = context.getString(R.string.app_name)
        val time = DateFormatter.getFormattedDateTime(parking.endDate.time, true)
        val text = context.getString(R.string.notification_parking_expired, time)
        val summaryText = context.getString(R.string.notification_parking_vehicle_label, parking.regNumber, parking.displayZoneId)
        val builder = getDefaultNotification(context, "no.evralia.parko.varbergNotificationChannelCreator.PARKING_ENDED_CHANNEL_ID_v2")
                .setAutoCancel(false)
                .setContentTitle(appName)
                .setContentText(text)
                .setContentIntent(createStartupIntent(context))
                .setStyle(createRichNotificationStyleForParking(appName, text, summaryText))
        return builder.build()
    }

    @JvmStatic
    fun buildCreditCardReminderNotification(context: Context, sourceName: String, expiryDate: Date): Notification {
        val text = createNotifyTextForCreditCardReminder(context, sourceName, expiryDate)
        val builder = getDefaultNotification(context, "no.evralia.parko.varbergNotificationChannelCreator.CREDIT_CARD_EXPIRY_CHANNEL_ID_v2")
                .setAutoCancel(false)
                .setContentTitle(sourceName)
                .setContentText(text)
                .setContentIntent(createPaymentIntent(context))
                .setStyle(createRichNotificationStyleForCreditCard(sourceName, text))
        return builder.build()
    }

    @JvmStatic
    fun buildCreditCardExpiredNotification(context: Context, sourceName: String): Notification {
        val text = String.format(context.getString(R.string.payment_card_expired), sourceName)
        val builder = getDefaultNotification(context, "no.evralia.parko.varbergNotificationChannelCreator.CREDIT_CARD_EXPIRY_CHANNEL_ID_v2")
                .setAutoCancel(false)
                .setContentTitle(sourceName)
                .setContentText(text)
                .setContentIntent(createPaymentIntent(context))
                .setStyle(createRichNotificationStyleForCreditCard(sourceName, text))
        return builder.build()
    }

    @JvmStatic
    fun buildEnteredParkingZoneNotification(context: Context, beaconEvent: BeaconEvent): Notification {
        val title = beaconEvent.subject
        val text = beaconEvent.text
        val notificationIntent = BeaconNotificationManager.createProductPurchaseActivityIntent(context, beaconEvent)
        val builder = getDefaultNotification(context, "no.evralia.parko.varbergNotificationChannelCreator.ENTERED_PARKING_ZONE_CHANNEL_ID_v2")
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(notificationIntent)
        return builder.build()
    }

    @JvmStatic
    fun buildBeaconScanningInForegroundNotification(context: Context, pendingIntent: PendingIntent): Notification {
        val builder = getDefaultNotification(context, "no.evralia.parko.varbergNotificationChannelCreator.BACKGROUND_SCANNING_CHANNEL_ID_v2")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.notification_channel_scanning_for_beacons))
                .setContentIntent(pendingIntent)
                .addAction(createOpenParkingAssistantSettingsAction(context))
        return builder.build()
    }

    /**
     * Fills the card expiration format string with the name first and then the date, formatted
     * without a time part.
     */
    private fun createNotifyTextForCreditCardReminder(context: Context, nameOnCard: String, expirationDate: Date): String {
        val date = DateFormatter.getFormattedDate(expirationDate.time)
        return String.format(context.getString(R.string.payment_card_expiration), nameOnCard, date)
    }

    private fun createPaymentIntent(context: Context): PendingIntent {
        return createPendingIntent(context, StartupActivity.createLaunchIntent(context, "PaymentListActivity"))
    }

    private fun createStartupIntent(context: Context): PendingIntent {
        return createPendingIntent(context, StartupActivity.createLaunchIntent(context))
    }

    private fun createOpenParkingAssistantSettingsAction(context: Context): NotificationCompat.Action {
        val intent = StartupActivity.createLaunchIntent(context, "ParkingAssistantSettingsActivity")
        return BeaconPayManager.createStopScanningNotificationAction(createPendingIntent(context, intent))
    }

    /**
     * A null type is allowed and leads to the plain startup intent.
     */
    private fun createStartupFromPushIntent(context: Context, type: PushMessageType?): PendingIntent {
        return createPendingIntent(context, getIntendedDestinationForPushType(context, type))
    }

    private fun createPendingIntent(context: Context, launchIntent: Intent): PendingIntent {
        // Every PendingIntent here uses request code 0. Launch intents that differ only in extras
        // therefore resolve to the same PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras
        // with those of the latest call. From Android 12 (S) onward a mutability flag is required,
        // so FLAG_IMMUTABLE is added there.
        return PendingIntent.getActivity(context, 0, launchIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getIntendedDestinationForPushType(context: Context, type: PushMessageType?): Intent {
        // Only PAYMENT_FAILING and PAYMENT_FAILED open the payment list; every other type, and
        // null, opens the default startup screen.
        return if (type === PushMessageType.PAYMENT_FAILING ||
                type === PushMessageType.PAYMENT_FAILED) {
            StartupActivity.createLaunchIntent(context, "PaymentListActivity")
        } else StartupActivity.createLaunchIntent(context)
    }

    /**
     * Card styles pass no summary text, so the expanded view has no summary line.
     */
    private fun createRichNotificationStyleForCreditCard(title: String, text: String): NotificationCompat.BigTextStyle {
        return createRichNotificationStyle(title, text, null)
    }

    private fun createRichNotificationStyleForParking(title: String, text: String, summaryText: String): NotificationCompat.BigTextStyle {
        return createRichNotificationStyle(title, text, summaryText)
    }

    private fun createRichNotificationStyle(bigContentTitle: String, bigText: String, summaryText: String?): NotificationCompat.BigTextStyle {
        val style = NotificationCompat.BigTextStyle()
        style.setBigContentTitle(bigContentTitle)
        style.bigText(bigText)
        // The summary line is set only when a summary is given. The parking builders always pass
        // one, and the card builders pass null.
        summaryText?.let { style.setSummaryText(it) }
        return style
    }
}
