/*
 * Response shapes that ParkoClient reads with Gson. Each top-level response extends TBaseResponse,
 * so the client can check its result code before the facades map the data. Defaults give every
 * class a no-argument constructor.
 */
package no.evralia.cardboard.transport

import no.evralia.cardboard.main.payment.PaymentOption
import no.evralia.cardboard.main.product.permit.PermitProduct
import no.evralia.cardboard.main.product.permit.ProductVariant
import no.evralia.cardboard.permit.domain.PermitCategory
import no.evralia.columbia.transport.TBaseResponse

class TPermitAquisitionResponse(var permit: TPermit? = null, var parking: TParking? = null) : TBaseResponse()

class TPermit(
    var id: String? = null,
    var name: String? = null,
    var regNumber: String? = null,
    var startDate: String? = null,
    var receiptTitle: String? = null,
    var receiptMessage: String? = null
)

/**
 * endDate is in milliseconds, which ParkingFacade turns into a Date.
 */
class TParking(var regNumber: String = "", var displayZoneId: String = "", var endDate: Long = 0)

class TProductDetailsResponse(
    var product: PermitProduct? = null,
    var variant: ProductVariant? = null,
    var category: PermitCategory? = null
) : TBaseResponse()

class TOrderInfoResponse(var startDateOptions: List<TStartDateOption> = ArrayList()) : TBaseResponse()

class TPaymentOptionsResponse(var paymentOptions: List<PaymentOption> = ArrayList()) : TBaseResponse()
