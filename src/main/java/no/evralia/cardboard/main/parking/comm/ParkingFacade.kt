/*
 * Maps a transport parking to the domain one, turning milliseconds into a Date; null stays null.
 */
package no.evralia.cardboard.main.parking.comm

import java.util.Date
import no.evralia.cardboard.main.parking.Parking
import no.evralia.cardboard.transport.TParking

class ParkingFacade {
    fun toDomainParking(parking: TParking?): Parking? =
        parking?.let { Parking(Date(it.endDate), it.regNumber, it.displayZoneId) }
}
