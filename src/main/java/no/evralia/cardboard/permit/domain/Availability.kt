package no.evralia.cardboard.permit.domain

import no.evralia.cardboard.transport.TStartDateOption

/**
 * The start dates that can still be chosen for a variant, as the backend computed them.
 */
class Availability(val startDateOptions: List<TStartDateOption>)
