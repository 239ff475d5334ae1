package no.evralia.cardboard.main.payment.comm

import android.content.Context
import no.evralia.cardboard.comm.ParkoClient
import no.evralia.cardboard.comm.ParkoRequestResponse
import no.evralia.cardboard.main.payment.PaymentOption
import no.evralia.cardboard.transport.TPaymentOptionsResponse

class PaymentOptionsFacade(context: Context) {
    private val client = ParkoClient(context)

    /**
     * The user's registered payment options; a failed call is thrown, so it isn't taken for none.
     */
    fun fetchPaymentOptions(): List<PaymentOption> {
        // No body makes this a GET. A result code other than SUCCESS also comes back as Error.
        return when (val response = client.call("paymentoptions", null, TPaymentOptionsResponse::class.java)) {
            is ParkoRequestResponse.Success -> response.data.paymentOptions
            is ParkoRequestResponse.Error -> throw response.exception
        }
    }
}
