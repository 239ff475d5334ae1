/*
 * Sends purchase and availability requests to the backend through ParkoClient and reads two app
 * settings. acquirePermit posts the variant id, the payment option id and the fields. When no form
 * was filled in, it sends the variant's own field definitions instead, then builds a Product from
 * the response. fetchOrderInfo posts the variant and the form's start date, and turns any failure
 * into an empty Availability instead of an error.
 */
package no.evralia.cardboard.main.product.comm

import android.content.Context
import no.evralia.cardboard.comm.ParkoClient
import no.evralia.cardboard.comm.ParkoRequestResponse
import no.evralia.cardboard.input.InputForm
import no.evralia.cardboard.main.parking.comm.ParkingFacade
import no.evralia.cardboard.main.payment.PaymentOption
import no.evralia.cardboard.main.product.Product
import no.evralia.cardboard.main.product.permit.ProductVariant
import no.evralia.cardboard.permit.domain.Availability
import no.evralia.cardboard.transport.TOrderInfoResponse
import no.evralia.cardboard.transport.TPermitAquisitionResponse
import no.evralia.parko.varberg.R

class ProductFacade(private val context: Context) {
    private val client = ParkoClient(context)

    val locationServiceConfirmation: String
        get() = context.getString(R.string.location_service_confirmation)

    fun requireLocationForPermitUnlock(): Boolean = context.resources.getBoolean(R.bool.require_location_for_permit_unlock)

    /**
     * Sends the form's values with the chosen payment option; a refusal is thrown with the
     * backend's message.
     */
    fun acquirePermit(variant: ProductVariant, inputForm: InputForm?, paymentOption: PaymentOption?): Product {
        // With no payment option, paymentOptionId is put in the map as null.
        val request = mapOf("variantId" to variant.id, "paymentOptionId" to paymentOption?.id,
                "fields" to (inputForm?.fields ?: variant.inputFieldDefinitions))
        return when (val response = client.call("acquire", request, TPermitAquisitionResponse::class.java)) {
            is ParkoRequestResponse.Success -> Product.create(response.data, ParkingFacade())
            is ParkoRequestResponse.Error -> throw response.exception
        }
    }

    /**
     * The start dates on offer from the form's start date on; none when the backend can't answer.
     */
    fun fetchOrderInfo(variantId: String, inputForm: InputForm): Availability {
        // A form without a start date field sends startDate as null.
        val request = mapOf("variantId" to variantId, "startDate" to inputForm.valueOf(InputForm.START_DATE))
        val response = client.call("orderinfo", request, TOrderInfoResponse::class.java)
        // Any error, network or refusal, gives no options, so the date picker then offers nothing.
        return Availability((response as? ParkoRequestResponse.Success)?.data?.startDateOptions ?: emptyList())
    }
}
