package no.evralia.cardboard.main.payment

import java.io.Serializable

/**
 * A payment method the user has registered.
 */
class PaymentOption(var id: String = "", var name: String = "", var category: PaymentMethod.Category? = null) : Serializable
