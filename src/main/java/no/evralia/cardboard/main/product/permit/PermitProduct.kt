/*
 * A product as the backend names it; the name may be absent.
 */
package no.evralia.cardboard.main.product.permit

class PermitProduct(var name: String? = null)
