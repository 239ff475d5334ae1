package no.evralia.cardboard.beacon.domain

import java.io.Serializable

/**
 * A beacon zone the user entered, with the product variant it sells and the notification's texts.
 */
class BeaconEvent(val productVariantId: String, val beaconId: String?, val subject: String?, val text: String?) : Serializable
