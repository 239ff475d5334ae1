/*
 * A payment method by category; PaymentUtils picks its icon by that category.
 */
package no.evralia.cardboard.main.payment

import java.io.Serializable

class PaymentMethod(val category: Category, val methodName: String, val allowMultiple: Boolean) : Serializable {
    enum class Category { CARD, INVOICE, MOBILE }
}
