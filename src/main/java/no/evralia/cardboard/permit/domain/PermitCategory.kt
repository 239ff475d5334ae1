/*
 * A permit category's action texts and its type string.
 */
package no.evralia.cardboard.permit.domain

class PermitCategory(var startActionText: String? = null, var aquireActionText: String = "", var type: String? = null)
