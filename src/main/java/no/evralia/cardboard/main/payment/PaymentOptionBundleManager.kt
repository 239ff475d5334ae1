/*
 * Writes and reads a payment option under one private key, so both sides must use this object;
 * missing extras give null.
 */
package no.evralia.cardboard.main.payment

import android.content.Intent
import android.os.Bundle

object PaymentOptionBundleManager {
    private const val EXTRA_PAYMENT_OPTION = "EXTRA_PAYMENT_OPTION"

    fun createResultIntent(paymentOption: PaymentOption?): Intent = Intent().putExtra(EXTRA_PAYMENT_OPTION, paymentOption)

    fun extractPaymentOption(extras: Bundle?): PaymentOption? = extras?.getSerializable(EXTRA_PAYMENT_OPTION) as PaymentOption?
}
