package no.evralia.cardboard.main.payment.comm

import android.content.Context
import no.evralia.cardboard.comm.ParkoClient
import no.evralia.cardboard.comm.ParkoRequestResponse
import no.evralia.cardboard.main.payment.PaymentOption
import no.evralia.cardboard.transport.TPaymentOptionsResponse

class PaymentOptionsFacade(context: Context) {
    private val client = ParkoClient(context)

    /**
     * The user's registered payment options; none when the backend can't answer.
     */
    fun fetchPaymentOptions(): List<PaymentOption> {
        val response = client.call("paymentoptions", null, TPaymentOptionsResponse::class.java)
        return (response as? ParkoRequestResponse.Success)?.data?.paymentOptions ?: emptyList()
    }
}
