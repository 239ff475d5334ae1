/*
 * Turns a permit acquisition response into the app's permit and receipt. A response without a
 * permit gives null, and the parking part of the response is not read here.
 */
package no.evralia.cardboard.main.product.comm

import no.evralia.cardboard.main.product.permit.AcquiredPermit
import no.evralia.cardboard.main.product.permit.Permit
import no.evralia.cardboard.main.product.permit.PermitReceipt
import no.evralia.cardboard.transport.TPermitAquisitionResponse

object PermitShopMarshaller {
    fun toAquiredPermit(response: TPermitAquisitionResponse): AcquiredPermit? {
        val permit = response.permit ?: return null
        return AcquiredPermit().apply {
            this.permit = Permit().apply {
                id = permit.id
                name = permit.name
                regNumber = permit.regNumber
                startDate = permit.startDate
            }
            // The receipt title and message come from the same transport permit as the id and name
            // above.
            permitReceipt = PermitReceipt().apply {
                permitReceiptTitle = permit.receiptTitle
                permitReceiptMessage = permit.receiptMessage
            }
        }
    }
}
