/*
 * A parking session: end time, vehicle registration and display zone.
 */
package no.evralia.cardboard.main.parking

import java.io.Serializable
import java.util.Date

class Parking(val endDate: Date, val regNumber: String, val displayZoneId: String) : Serializable
