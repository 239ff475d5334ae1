/*
 * A purchasable variant priced in cents; every parameter has a default, so a no-argument
 * constructor exists.
 */
package no.evralia.cardboard.main.product.permit

import no.evralia.cardboard.input.field.InputFieldDefinition

class ProductVariant(
    var id: String = "",
    var scope: String? = null,
    var priceCents: Int = 0,
    var description: String? = null,
    var inputFieldDefinitions: List<InputFieldDefinition> = ArrayList(),
    var termsUrl: String? = null
)
