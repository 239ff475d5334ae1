/*
 * Fetches the registered payment options; any error from the fetch passes straight through.
 */
package no.evralia.cardboard.main.payment

import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade

class PaymentOptionSelectionFacade(private val paymentOptionsFacade: PaymentOptionsFacade) {
    fun getPaymentOptions(): List<PaymentOption> = paymentOptionsFacade.fetchPaymentOptions()
}
