/*
 * Sends three purchase events to Firebase Analytics, each through log with a fresh Bundle of
 * parameters. The purchase event and the beacon event both put secondsInSession under the
 * session_seconds key.
 */
package no.evralia.cardboard.firebaseanalytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object FbAnalytics {
    fun logShowProductForm(context: Context) = log(context, "show_product_form", Bundle())

    fun logDoPurchaseProduct(context: Context, price: Double, secondsInSession: Int) = log(context, "do_purchase_product", Bundle().apply {
        putDouble(FirebaseAnalytics.Param.PRICE, price)
        putInt(SESSION_SECONDS, secondsInSession)
    })

    /**
     * A null string is still put under its key, holding null.
     */
    fun logBeaconAssistedPurchase(context: Context, beaconId: String?, productName: String?, scope: String?, secondsInSession: Int, triggerEvent: String?) =
        log(context, "beacon_assisted_purchase", Bundle().apply {
            putString("beacon_id", beaconId)
            putString("product_name", productName)
            putString("scope", scope)
            putInt(SESSION_SECONDS, secondsInSession)
            putString("trigger_event", triggerEvent)
        })

    private fun log(context: Context, event: String, params: Bundle) = FirebaseAnalytics.getInstance(context).logEvent(event, params)

    private const val SESSION_SECONDS = "session_seconds"
}
