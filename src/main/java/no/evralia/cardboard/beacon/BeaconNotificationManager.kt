package no.evralia.cardboard.beacon

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import no.evralia.cardboard.beacon.domain.BeaconEvent
import no.evralia.cardboard.main.product.purchase.ProductPurchaseActivity

object BeaconNotificationManager {
    /** A zone's notification is posted with this id, tagged with the variant id it sells. */
    const val ENTERED_PARKING_ZONE_NOTIFICATION_ID = 3001
    const val ACTION_BEACON_PRODUCT_PURCHASED = "no.evralia.cardboard.beacon.ACTION_BEACON_PRODUCT_PURCHASED"
    const val EXTRA_PRODUCT_VARIANT_ID = "EXTRA_PRODUCT_VARIANT_ID"

    fun createProductPurchaseActivityIntent(context: Context, beaconEvent: BeaconEvent): PendingIntent {
        val intent = ProductPurchaseActivity.createLaunchIntentFromBeaconZone(context, beaconEvent, "notification")
        // The variant id's hash is the request code, so each zone keeps its own pending intent.
        // FLAG_UPDATE_CURRENT refreshes its extras when the same zone fires again.
        return PendingIntent.getActivity(context, beaconEvent.productVariantId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Removes the zone's notification and tells the app's own receivers that its variant was bought.
     */
    fun cancelNotificationAndBroadcastIntent(context: Context, productVariantId: String) {
        // The variant id is the tag, so only that zone's notification goes; others posted under
        // the same id stay.
        NotificationManagerCompat.from(context).cancel(productVariantId, ENTERED_PARKING_ZONE_NOTIFICATION_ID)
        context.sendBroadcast(Intent(ACTION_BEACON_PRODUCT_PURCHASED)
                .setPackage(context.packageName)
                .putExtra(EXTRA_PRODUCT_VARIANT_ID, productVariantId))
    }
}
