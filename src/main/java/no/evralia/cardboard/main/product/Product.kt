/*
 * Holds an optional acquired permit and an optional parking, built together from one
 * permit-acquisition response; the two flags report which of them is present.
 */
package no.evralia.cardboard.main.product

import no.evralia.cardboard.main.parking.Parking
import no.evralia.cardboard.main.parking.comm.ParkingFacade
import no.evralia.cardboard.main.product.comm.PermitShopMarshaller
import no.evralia.cardboard.main.product.permit.AcquiredPermit
import no.evralia.cardboard.transport.TPermitAquisitionResponse

class Product private constructor(val permit: AcquiredPermit?, val parking: Parking?) {
    val isPermitProduct: Boolean get() = (permit != null)
    val isParkingProduct: Boolean get() = (parking != null)

    companion object {
        @JvmStatic
        fun create(
            response: TPermitAquisitionResponse,
            parkingFacade: ParkingFacade
        ): Product {
            // The constructor is private, so this is the only way outside the class to build a
            // Product, and both flags can be true for one instance.
            return Product(
                permit = PermitShopMarshaller.toAquiredPermit(response),
                parking = parkingFacade.toDomainParking(response.parking)
            )
        }
    }
}
