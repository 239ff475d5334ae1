/*
 * Picks the icon for a payment category and tells whether any registered option shares a method's
 * category.
 */
package no.evralia.cardboard.main.payment

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import no.evralia.parko.varberg.R

object PaymentUtils {
    /**
     * The when is exhaustive, so adding a category forces an icon choice here.
     */
    fun getPaymentMethodIcon(context: Context, category: PaymentMethod.Category): Drawable? =
        ContextCompat.getDrawable(context, when (category) {
            PaymentMethod.Category.CARD -> R.drawable.ic_payment_card
            PaymentMethod.Category.INVOICE -> R.drawable.ic_payment_invoice
            PaymentMethod.Category.MOBILE -> R.drawable.ic_payment_mobile
        })

    fun hasRegisteredOption(method: PaymentMethod, options: List<PaymentOption>): Boolean =
        options.any { it.category == method.category }
}
